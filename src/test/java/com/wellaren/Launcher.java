/*
 * Starts MainActivity for the module id given in the "module" system property and lets the main
 * looper run for a while so background results arrive. It then prints the action bar title, every
 * visible non-empty text and each web view's page, and finally the visible menu items.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric and prints its screen; not a test, so a plain "mvn test" skips it.
 * mvn -B test -Dtest=Launcher -Dmodule=ID (the forum stand-in must run first for a Forum module).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void launch() throws InterruptedException
    {
        // With no property the id is 1; a value that is not a number throws NumberFormatException.
        long moduleId = Long.parseLong(System.getProperty("module", "1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ModuleId", moduleId);
        // setup takes the activity through create, start, resume and visible, so onCreate has
        // already added the module screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 40 rounds of 50 ms give about two seconds. Each round runs the posted main-thread work,
        // such as onPostExecute, and the sleep lets the background thread progress.
        for (int i = 0; i < 40; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== Action bar: " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView());
        // null when the activity created no options menu, which the loop condition allows for.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++)
        {
            if (menu.getItem(i).isVisible())
            {
                System.out.println("== Menu item: " + menu.getItem(i).getTitle());
            }
        }
    }

    private static void print(View view)
    {
        // A hidden view is skipped together with all its children.
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("== Text: " + ((TextView) view).getText());
        }
        if (view instanceof WebView)
        {
            ShadowWebView web = shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
            // When no URL was loaded, the HTML from the last loadDataWithBaseURL is printed
            // instead.
            System.out.println("== Web page: " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : data.data));
        }
        if (view instanceof ViewGroup)
        {
            // Depth-first, in child order, so the output follows the layout from top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
