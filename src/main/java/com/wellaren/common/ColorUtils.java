package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils
{
    public enum ThemeStyle
    {
        LIGHT, DARK
    }

    /** White or black, whichever reads better on the given background. */
    public static int getContrastColor(int color)
    {
        // A weighted sum from 0 to 255. For example, pure red (255, 0, 0) gives 76, so the text is
        // white.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
