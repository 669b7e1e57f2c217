package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts how often each module is opened, by its guid. */
public class ModuleTracker
{
    private final SharedPreferences views;

    public ModuleTracker(Context context)
    {
        views = context.getSharedPreferences("module_views", Context.MODE_PRIVATE);
    }

    public void trackModule(String guid)
    {
        // Each guid is its own key in module_views, starting at 0; for example, a third open
        // stores 3.
        views.edit().putInt(guid, views.getInt(guid, 0) + 1).apply();
    }
}
