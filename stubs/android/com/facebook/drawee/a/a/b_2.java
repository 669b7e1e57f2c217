/*
 * Stand-in for Fresco's entry point (obfuscated name b_2): hands out controller builders.
 */
package com.facebook.drawee.a.a;

public class b_2
{
    /** A new controller builder. */
    public static d a()
    {
        return new d();
    }
}
