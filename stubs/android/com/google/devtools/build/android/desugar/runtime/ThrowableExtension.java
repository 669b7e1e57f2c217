/*
 * Stand-in for desugar's runtime helper, which the build tools add and no served package holds.
 */
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension
{
    public static void printStackTrace(Throwable throwable)
    {
        throwable.printStackTrace();
    }
}
