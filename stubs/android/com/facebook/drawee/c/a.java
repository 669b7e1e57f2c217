/*
 * Stand-in for Fresco's image controller: shows a res:///id image at once and loads an http(s)
 * image on a background thread.
 */
package com.facebook.drawee.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class a
{
    private final Uri uri;

    public a(Uri uri)
    {
        this.uri = uri;
    }

    public void attach(final ImageView view)
    {
        if ("res".equals(uri.getScheme()))
        {
            view.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        // Each http(s) image is fetched on a new thread with no cache or cancellation, unlike
        // Fresco's pipeline, which caches decoded images.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try (InputStream in = new URL(uri.toString()).openStream())
                {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
                catch (Exception e)
                {
                    Log.w("SimpleDraweeView", "Image not loaded: " + uri, e);
                }
            }
        }).start();
    }
}
