/*
 * Reads one module entry of app.json into immutable fields. A nested Web object is built only when
 * the entry has a "web" key.
 */
package com.wellaren.data;

import org.json.JSONObject;

/** One module of the app data: a Web page or a Forum. */
public class Module
{
    private final long id;
    private final String guid;
    private final String type;
    private final String title;
    private final String url;
    private final Web web;

    public Module(JSONObject json)
    {
        // optLong gives 0 and optString gives "" for missing keys, so an incomplete entry still
        // builds.
        id = json.optLong("id");
        guid = json.optString("guid");
        type = json.optString("type");
        title = json.optString("title");
        url = json.optString("url");
        // getWeb returns null for entries without a "web" key, such as forum modules.
        web = json.has("web") ? new Web(json.optJSONObject("web")) : null;
    }

    public long getId()
    {
        return id;
    }

    public String getGuid()
    {
        return guid;
    }

    public String getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    public Web getWeb()
    {
        return web;
    }
}
