/*
 * Keeps one forum user name and password per module in private shared preferences. Every call
 * reopens the module's file by the module's id.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/** The saved forum sign-in, one preferences file per module; null clears a value. */
public class CredentialStore
{
    private final Context context;

    public CredentialStore(Context context)
    {
        this.context = context;
    }

    public String getUserName(ForumModule module)
    {
        // null when nothing was ever saved for this module.
        return preferences(module).getString("userName", null);
    }

    public String getPassword(ForumModule module)
    {
        return preferences(module).getString("password", null);
    }

    public void setUserName(ForumModule module, String userName)
    {
        // apply updates the in-memory copy at once and writes to disk in the background.
        preferences(module).edit().putString("userName", userName).apply();
    }

    public void setPassword(ForumModule module, String password)
    {
        preferences(module).edit().putString("password", password).apply();
    }

    private SharedPreferences preferences(ForumModule module)
    {
        // The module must be non-null; id 5, for example, uses the file "forum_credentials_5".
        return context.getSharedPreferences("forum_credentials_" + module.id, Context.MODE_PRIVATE);
    }
}
