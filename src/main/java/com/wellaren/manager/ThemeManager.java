/*
 * Holds the Theme read from app.json and derives a light or dark style from it.
 */
package com.wellaren.manager;

import com.wellaren.common.ColorUtils;
import com.wellaren.data.Theme;

public class ThemeManager
{
    public final Theme theme;

    public ThemeManager(Theme theme)
    {
        this.theme = theme;
    }

    public ColorUtils.ThemeStyle getThemeStyle()
    {
        // Only the exact text "DARK" gives DARK; anything else, including "" when the key is
        // missing, gives LIGHT.
        return "DARK".equals(theme.PrimaryBgColor) ? ColorUtils.ThemeStyle.DARK : ColorUtils.ThemeStyle.LIGHT;
    }
}
