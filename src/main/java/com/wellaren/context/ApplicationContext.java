/*
 * Reads assets/app.json once, at process start. It builds every shared manager from that JSON and
 * stores them in public fields that the screens reach by casting getApplicationContext.
 */
package com.wellaren.context;

import android.app.Application;
import android.os.Build;

import com.wellaren.data.Theme;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumStore;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleTracker;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.ThemeManager;
import com.wellaren.util.FileUtils;

import org.json.JSONObject;

/** The application: opens the app data in assets/app.json and makes every manager from it. */
public class ApplicationContext extends Application
{
    public ThemeManager themeManager;
    public DataManager dataManager;
    public ForumStore forumStore;
    public CredentialStore credentialStore;
    public FileManager fileManager;
    public Preferences preferences;
    public ModuleTracker moduleTracker;
    public MediaManager mediaManager;
    public String userAgent;

    @Override
    public void onCreate()
    {
        super.onCreate();
        JSONObject app;
        try
        {
            // readText closes the asset stream after reading it.
            app = new JSONObject(FileUtils.readText(getAssets().open("app.json")));
        }
        catch (Exception e)
        {
            // An unreadable or non-JSON app.json stops the app from starting, since no manager can
            // be built.
            throw new IllegalStateException("app.json cannot be read", e);
        }
        // app.json must hold a "theme" object and a "modules" array: optJSONObject and
        // optJSONArray give null when a key is missing, and these constructors read from what they
        // get.
        themeManager = new ThemeManager(new Theme(app.optJSONObject("theme")));
        dataManager = new DataManager(app.optJSONArray("modules"));
        // Must come after dataManager, whose module list it filters for Forum modules.
        forumStore = new ForumStore(dataManager.modules);
        credentialStore = new CredentialStore(this);
        fileManager = new FileManager();
        preferences = new Preferences(this);
        moduleTracker = new ModuleTracker(this);
        mediaManager = new MediaManager();
        // Built from the platform release and the package name; for example, release 9 gives
        // "Mozilla/5.0 (Linux; Android 9) " followed by the package name.
        userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") " + getPackageName();
    }
}
