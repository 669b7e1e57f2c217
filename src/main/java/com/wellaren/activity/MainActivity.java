/*
 * Picks one module from the app data and fills the whole window with that module's screen.
 * onCreate finds the module from the launching intent, sets the title and the action bar colour
 * from the theme, and on first creation calls refresh. refresh replaces the content with a forum
 * account screen or a web screen. onActivityResult calls refresh again after sign-in or sign-up so
 * the account screen is rebuilt.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

/** Shows the module whose id is in the extra "ModuleId", else the first of the app data. */
public class MainActivity extends AppCompatActivity
{
    private Module module;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // The default is read from the first module before the extra is looked at, so the app data
        // must hold at least one module even when ModuleId is given.
        long moduleId = getIntent().getLongExtra("ModuleId", appContext.dataManager.modules.get(0).getId());
        // getModule gives null for an id that matches no module, and the next line then fails, so
        // the id must be a known one.
        module = appContext.dataManager.getModule(moduleId);
        setTitle(module.getTitle());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)));
        // On recreation the fragment manager restores the fragment it already holds, so only a
        // fresh start builds one.
        if (savedInstanceState == null)
        {
            refresh();
        }
    }

    /** Shows the module anew. */
    public void refresh()
    {
        Fragment fragment;
        Bundle args = new Bundle();
        // The two fragments read their id under different argument keys: "ARG_MODULE_ID" for the
        // forum screen and "ModuleId" for the web screen.
        if ("Forum".equals(module.getType()))
        {
            fragment = new ForumAccountFragment();
            args.putLong("ARG_MODULE_ID", module.getId());
        }
        else
        {
            fragment = new WebFragment();
            args.putLong("ModuleId", module.getId());
        }
        fragment.setArguments(args);
        // replace swaps out whatever sits in the content view, so calling refresh repeatedly
        // leaves one screen, not a stack.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign in (3) and sign up (7) come back here: show the account anew.
        if (requestCode == 3 || requestCode == 7)
        {
            // resultCode is not checked, so a cancelled sign-in also rebuilds the screen.
            refresh();
        }
    }
}
