/*
 * Reads the user's download setting from the app's default shared preferences.
 */
package com.wellaren.manager;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's settings. */
public class Preferences
{
    private final Context context;

    public Preferences(Context context)
    {
        this.context = context;
    }

    public boolean isDownloadOverWifiOnly()
    {
        // false when the setting was never stored. The preferences are fetched on every call, so a
        // changed setting shows at once.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("download_wifi_only", false);
    }
}
