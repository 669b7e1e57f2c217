/*
 * Drives WebFragment inside MainActivity for the link module (id 1, which loads NEWS) and the HTML
 * module (id 2). It checks the fragment through Robolectric's ShadowWebView: loaded URLs and
 * headers, title and lifecycle forwarding, history across recreation, menu visibility, the error
 * page, link routing, downloads, the JavaScript bridge and the file chooser. start builds a new
 * activity and updates the controller, activity and web fields, so tap and the menu checks act on
 * the newest one. Started activities are read from the application's queue, and each read consumes
 * one intent.
 */
package com.wellaren.web;

import static com.wellaren.TestSupport.assertStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.News.Gallery.alalam.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The Link (id 1) and HTML (id 2) modules of app.json in WebFragment. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest
{
    /**
     * The URL the link module loads.
     */
    private static final String NEWS = "https://www.example.com/news";

    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    private ShadowWebView start(long moduleId)
    {
        // setup() reaches resume, so the fragment's web view exists and has been loaded when start
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("ModuleId", moduleId)).setup();
        activity = controller.get();
        web = (WebView) activity.findViewById(R.id.web);
        return shadowOf(web);
    }

    private Intent started()
    {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linkModuleLoadsItsUrlWithTheLocalesLanguage()
    {
        ShadowWebView shadow = start(1);
        assertEquals(NEWS, shadow.getLastLoadedUrl());
        // Built from the default en-US locale: the full tag first, then the bare language with
        // weight 0.8.
        assertEquals("en-US,en;q=0.8", shadow.getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals(app.userAgent, web.getSettings().getUserAgentString());

        // A title reported through the chrome client becomes the action bar title.
        shadow.getWebChromeClient().onReceivedTitle(web, "Headlines");
        assertEquals("Headlines", activity.getSupportActionBar().getTitle());
        // Activity pause and resume are passed on to the WebView.
        controller.pause();
        assertTrue(shadow.wasOnPauseCalled());
        controller.resume();
        assertTrue(shadow.wasOnResumeCalled());

        shadow.pushEntryToHistory(NEWS);
        shadow.pushEntryToHistory(NEWS + "/today");
        // recreate destroys the activity and builds it again from saved state; with two history
        // entries, the restored view loads the newest one and can still go back.
        controller.recreate();
        WebView restored = (WebView) controller.get().findViewById(R.id.web);
        assertEquals(NEWS + "/today", shadowOf(restored).getLastLoadedUrl());
        assertTrue(restored.canGoBack());
    }

    @Test
    public void menuShowsBackAndForwardByHistoryAndRefreshOnlyForLinks()
    {
        ShadowWebView shadow = start(1);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // With empty history both arrows are hidden, while refresh shows for a link module.
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_forward).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());

        shadow.pushEntryToHistory(NEWS);
        shadow.pushEntryToHistory(NEWS + "/today");
        // The menu only reflects the new history once it is invalidated and the looper has run.
        activity.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_backward).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_backward);
        shadowOf(Looper.getMainLooper()).idle();
        // One step back makes the forward item visible.
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_forward).isVisible());

        // The HTML module has no URL to reload, so its menu hides refresh.
        start(2);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());
    }

    @Test
    public void loadErrorShowsTheNotFoundPageAndRefreshLoadsTheModuleAgain()
    {
        ShadowWebView shadow = start(1);
        web.loadUrl("https://www.example.com/gone");
        // The arguments are the error code, the description and the failing URL; the description
        // is toasted and a built-in not-found page is loaded as data.
        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", NEWS);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Refresh loads the module URL again with loadUrl rather than calling reload.
        assertEquals(NEWS, shadow.getLastLoadedUrl());
        assertEquals(0, shadow.getReloadInvocations());
    }

    /** A link tapped on a page that has finished loading. */
    private boolean tap(String url)
    {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageFinished with the base URL runs first, so the link counts as tapped on a loaded
        // page; the return value is true when the fragment handles the URL itself instead of the
        // WebView.
        client.onPageFinished(web, "http://wellaren_base");
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void linksAreRoutedByTheirSchemeAndMimeType()
    {
        start(2);
        // Store, phone and mail links become intents: market opens with ACTION_VIEW, tel with
        // ACTION_DIAL, and mailto with ACTION_SENDTO.
        assertTrue(tap("market://details?id=com.example.reader"));
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.example.reader");
        assertTrue(tap("tel:+97455501234"));
        assertStarted(Intent.ACTION_DIAL, "tel:+97455501234");
        assertTrue(tap("mailto:desk@example.com"));
        assertStarted(Intent.ACTION_SENDTO, "mailto:desk@example.com");
        // The text after the colon goes to the started intent as the VIDEO_ID extra.
        assertTrue(tap("wellaren.youtube:dQw4w9"));
        assertEquals("dQw4w9", started().getStringExtra("VIDEO_ID"));
        assertTrue(tap("wellaren.video:http://media.example.com/clip.mp4"));
        assertEquals("http://media.example.com/clip.mp4", assertStarted(ExoMediaPlayerActivity.class).getStringExtra("URL"));
        // An audio link hands its URL to the media manager with playlist mode off, then opens
        // MediaPlayerActivity.
        assertTrue(tap("wellaren.audio:http://media.example.com/talk.mp3"));
        assertStarted(MediaPlayerActivity.class);
        assertEquals("http://media.example.com/talk.mp3", app.mediaManager.mediaUrl);
        assertFalse(app.mediaManager.playlistMode);
        // A link under the base host opens in WebBrowserActivity; only the end of its URL extra is
        // checked.
        assertTrue(tap("http://wellaren_base/www.example.com/page"));
        assertTrue(assertStarted(WebBrowserActivity.class).getStringExtra("URL").endsWith("www.example.com/page"));
        // An image goes to WebActionActivity, while an .html page goes to WebBrowserActivity.
        assertTrue(tap("http://media.example.com/photo.jpg"));
        assertEquals("http://media.example.com/photo.jpg", assertStarted(WebActionActivity.class).getStringExtra("URL"));
        assertTrue(tap("https://www.example.com/story.html"));
        assertEquals("https://www.example.com/story.html", assertStarted(WebBrowserActivity.class).getStringExtra("URL"));
        assertTrue(tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertStarted(Intent.ACTION_VIEW, "market://search?q=pname:com.example.scanner");

        // the same URL again is swallowed
        assertTrue(tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        // Nothing is started for the repeated URL.
        assertNull(started());

        ShadowWebView.LoadDataWithBaseURL content = shadowOf(web).getLastLoadDataWithBaseURL();
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://comment/thread/7", null);
        assertNotSame(content, shadowOf(web).getLastLoadDataWithBaseURL());
        // Finishing a disqus logout page clears the WebView's history.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://disqus.com/logout");
        assertTrue(shadowOf(web).wasClearHistoryCalled());
    }

    private static ShadowDownloadManager.ShadowRequest lastRequest(ShadowDownloadManager downloads)
    {
        // Reads the shadow's static queueCounter by reflection to get the id of the request
        // enqueued last.
        return shadowOf(downloads.getRequest(ReflectionHelpers.<Long>getStaticField(ShadowDownloadManager.class, "queueCounter")));
    }

    @Test
    public void downloadsAreQueuedWithThePermissionAndRequestItWithout()
    {
        start(1);
        // With the storage permission granted, the download listener enqueues the file straight
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(web).getDownloadListener().onDownloadStart("https://www.example.com/files/report.pdf", app.userAgent, null, "application/pdf", 2048);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = lastRequest(downloads);
        // The title and the destination file name come from the last URL segment; by default both
        // Wi-Fi and mobile networks are allowed.
        assertEquals("report.pdf", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith("/report.pdf"));
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, request.getAllowedNetworkTypes());

        // apply() updates the in-memory preferences at once, so the next download already sees
        // Wi-Fi only.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_wifi_only", true).apply();
        // Tapping a .pdf link also becomes a download instead of a page load.
        assertTrue(tap("https://www.example.com/files/brochure.pdf"));
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        request = lastRequest(downloads);
        assertEquals("brochure.pdf", request.getTitle().toString());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(tap("https://www.example.com/files/archive.zip"));
        // Without the permission nothing is queued; the fragment asks for it with request code
        // 123.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void javascriptBridgeGivesTheThemeAndShowsToasts()
    {
        start(2);
        // The bridge is registered under the name WellaRen and is the fragment's own inner class.
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowOf(web).getJavascriptInterface("WellaRen");
        // Under default settings the page is told the LIGHT theme.
        assertEquals("LIGHT", bridge.getDisplayTheme());
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserAnswersTheFileUriOrNullWhenCancelled()
    {
        start(2);
        // A one-element array lets the anonymous callback write a value the test can read.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>()
        {
            @Override
            public void onReceiveValue(Uri[] value)
            {
                chosen[0] = value;
            }
        };
        // The file need not exist, since only its Uri is passed around.
        File file = new File(app.getCacheDir(), "photo.jpg");
        // Returning true means the fragment takes over the callback and opens an ACTION_CHOOSER
        // for a result.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The Uri of the result data comes back to the page as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertArrayEquals(new Uri[] { Uri.fromFile(file) }, chosen[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancelling hands null to the callback, which overwrites the earlier array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }
}
