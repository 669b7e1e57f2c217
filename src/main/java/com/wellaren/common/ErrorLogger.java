/*
 * Writes a throwable with its stack trace to the Android log.
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger
{
    public static void log(Throwable e)
    {
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
