package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.News.Gallery.alalam.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startShowsTheHtmlModuleInWebFragment()
    {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class).putExtra("ModuleId", 2L);
        // setup() runs the activity through create, start and resume, so the fragment and its web
        // view exist before the asserts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WebFragment);
        // The shadow records the arguments of the last loadDataWithBaseURL call, which are
        // compared with the base URL and with getWeb(2).getData().
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadDataWithBaseURL();
        assertEquals("http://wellaren_base", loaded.baseUrl);
        assertEquals(app.dataManager.getWeb(2).getData(), loaded.data);
    }
}
