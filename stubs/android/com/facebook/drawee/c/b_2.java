/*
 * Stand-in for Fresco's controller builder (obfuscated name b_2): keeps the image to load and
 * builds the controller.
 */
package com.facebook.drawee.c;

import android.net.Uri;

public class b_2
{
    /** Tap to retry; the stand-in never retries. */
    public boolean d_3 = true;
    protected Uri uri;
    protected a oldController;

    /** Sets the controller this one replaces. */
    public b_2 a(a oldController)
    {
        this.oldController = oldController;
        return this;
    }

    /** Builds the controller. */
    public a c()
    {
        return new a(uri);
    }
}
