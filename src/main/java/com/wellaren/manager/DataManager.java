/*
 * Turns the app data's "modules" array into Module objects, kept in array order. Modules are
 * looked up by id with a linear search.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The modules of the app data, in their order. */
public class DataManager
{
    public final List<Module> modules = new ArrayList<Module>();

    public DataManager(JSONArray json)
    {
        for (int i = 0; i < json.length(); i++)
        {
            // Each array entry becomes one Module.
            modules.add(new Module(json.optJSONObject(i)));
        }
    }

    public Module getModule(long moduleId)
    {
        for (Module module : modules)
        {
            // With duplicate ids, the first in array order wins.
            if (module.getId() == moduleId)
            {
                return module;
            }
        }
        return null;
    }

    public Web getWeb(long moduleId)
    {
        // Needs a known id, since getModule gives null otherwise. The result is null for modules
        // without web content.
        return getModule(moduleId).getWeb();
    }
}
