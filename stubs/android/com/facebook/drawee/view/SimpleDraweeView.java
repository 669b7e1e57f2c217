/*
 * Stand-in for Fresco's image view: an ImageView that shows what its controller loads.
 * No served package holds the obfuscated builder names the code calls.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.c.a;

public class SimpleDraweeView extends ImageView
{
    private a controller;

    public SimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public a getController()
    {
        return controller;
    }

    public void setController(a controller)
    {
        this.controller = controller;
        if (controller != null)
        {
            controller.attach(this);
        }
    }
}
