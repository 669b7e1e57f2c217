package com.wellaren.data;

import org.json.JSONObject;

public class Theme
{
    /** "DARK" or "LIGHT". */
    public final String PrimaryBgColor;
    /** A colour such as "#3F51B5". */
    public final String ActionBarBgColor;

    public Theme(JSONObject json)
    {
        // Missing keys give ""; getThemeStyle then reads LIGHT.
        PrimaryBgColor = json.optString("PrimaryBgColor");
        ActionBarBgColor = json.optString("ActionBarBgColor");
    }
}
