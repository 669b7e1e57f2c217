/*
 * Stand-in for Fresco's pipeline controller builder (obfuscated name d).
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public class d extends com.facebook.drawee.c.b_2
{
    /** Sets the image request. */
    public d a(Uri imageRequest)
    {
        uri = imageRequest;
        return this;
    }
}
