package com.wellaren.data;

import org.json.JSONObject;

/** A Web module's content: a URL ("Link") or HTML. */
public class Web
{
    private final String type;
    private final String data;

    public Web(JSONObject json)
    {
        // Missing keys give "" rather than null.
        type = json.optString("type");
        data = json.optString("data");
    }

    public String getType()
    {
        return type;
    }

    public String getData()
    {
        return data;
    }
}
