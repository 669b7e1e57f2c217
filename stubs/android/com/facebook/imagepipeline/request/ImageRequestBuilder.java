/*
 * Stand-in for Fresco's image request builder: the request is the image's Uri.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder
{
    private final Uri uri;

    private ImageRequestBuilder(Uri uri)
    {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri)
    {
        return new ImageRequestBuilder(uri);
    }

    /** Builds the request. */
    public Uri a()
    {
        return uri;
    }
}
