/*
 * Stand-in for Fresco's Uri helper (obfuscated name e).
 */
package com.facebook.common.util;

import android.net.Uri;

public class e
{
    /** The res:/// Uri of a resource id. */
    public static Uri a(int resourceId)
    {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
