/*
 * Shows one module's web content in a WebView: either a URL with an Accept-Language header (type
 * "Link") or inline HTML loaded against baseUrl. Every navigation the page makes passes through
 * AppWebViewClient.shouldOverrideUrlLoading, which sends it to a player, the dialer, mail, a
 * store, the download queue or another screen, or lets this view load it. The shared flags
 * firstLoad and redirected, and errorShown, are set by the web client. onPrepareOptionsMenu reads
 * them to choose between refresh and cancel, and the refresh action reads errorShown.
 * AppWebChromeClient drives the progress bar and action bar title and stores file-chooser
 * callbacks, which onActivityResult answers and clears.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.News.Gallery.alalam.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Needs arguments holding a long "ModuleId" and a host activity that is an AppCompatActivity;
 * onResume further casts the host to MainActivity.
 */
public final class WebFragment extends Fragment {
	
    /**
     * Shown while a page loads; AppWebChromeClient.onProgressChanged hides it at 100.
     */
    private ProgressBar progressBar;
    private WebView webView;
    // last URL handled by shouldOverrideUrlLoading, used to skip repeated requests
    private String lastUrl;

    /**
     * Bundle.getLong returns 0 when the "ModuleId" key is absent, so a missing argument looks up
     * module 0.
     */
    private Long moduleId;
    private com.wellaren.data.Module module;
    /**
     * When getType() is "Link", getData() is a URL; any other type means getData() is HTML markup.
     */
    private Web web;
    /**
     * Set by onReceivedError once the generated error page has replaced the content. Refresh then
     * reloads the module content instead of calling reload(), because the current page is the
     * error page.
     */
    private boolean errorShown;
    
    /**
     * firstLoad is true while no load is running; onPageStarted and shouldOverrideUrlLoading clear
     * it, and onPageFinished sets it again. redirected is set when shouldOverrideUrlLoading fires
     * while firstLoad is already false. That happens when a running load is sent elsewhere, not
     * when a user taps a link on an idle page.
     */
    boolean firstLoad = true;
    boolean redirected = false;
    
    private ApplicationContext appContext;
    
    private String baseUrl = "http://wellaren_base";

    /**
     * Holds the single-Uri callback from the openFileChooser variants; uploadCallbacks holds the
     * array callback from onShowFileChooser. onActivityResult answers whichever is non-null and
     * then clears both.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbacks;

    /**
     * Fetches the Web and Module records for the id before any view exists, so onViewCreated and
     * the menu callbacks can read them.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
        this.moduleId = getArguments().getLong("ModuleId");
        this.web = this.appContext.dataManager.getWeb(this.moduleId);
        this.module = this.appContext.dataManager.getModule(this.moduleId);
        
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }
    

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(com.News.Gallery.alalam.R.layout.web_toolbar, null);
	}

    
	@Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        // All view setup sits in one try. An exception, such as a null web record at getType(), is
        // logged and skips the remaining steps, including module tracking.
        try {
	        progressBar = (ProgressBar) view.findViewById(com.News.Gallery.alalam.R.id.web_progress);
	        // Matches the 0–100 range WebChromeClient reports in onProgressChanged.
	        progressBar.setMax(100);
	
	        webView = (WebView) view.findViewById(com.News.Gallery.alalam.R.id.web);
	
	        // DOM storage is turned on only from API 7, where the setting exists.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
	        	this.webView.getSettings().setDomStorageEnabled(true);
	        }
	        
	        // Form data and passwords are not saved, JavaScript runs but cannot open windows, and
	        // zoom, plugins, multiple windows and geolocation are all off. The user agent comes
	        // from the application context.
	        this.webView.getSettings().setSaveFormData(false);
	        this.webView.getSettings().setSavePassword(false);
	        this.webView.getSettings().setJavaScriptEnabled(true);
	        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
	        this.webView.getSettings().setUserAgentString(appContext.userAgent);
	        this.webView.getSettings().setSupportZoom(false);
	        this.webView.getSettings().setBuiltInZoomControls(false);
	        this.webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
	        this.webView.getSettings().setSupportMultipleWindows(false);
	        this.webView.getSettings().setLoadWithOverviewMode(false);
	        this.webView.getSettings().setGeolocationEnabled(false);
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	this.webView.getSettings().setDisplayZoomControls(false);
	        }
	        this.webView.getSettings().setUseWideViewPort(false);
	        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	        this.webView.setWebChromeClient(new AppWebChromeClient((AppCompatActivity) this.getActivity()));
	        this.webView.setWebViewClient(new AppWebViewClient());
	        // Together with the touch listener below, this lets the WebView take focus on a tap,
	        // so page input fields can receive the keyboard.
	        this.webView.setFocusableInTouchMode(true);
	        this.webView.setFocusable(true);
	        this.webView.setHorizontalScrollBarEnabled(false);
	        this.webView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public final boolean onTouch(final View v, final MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    case MotionEvent.ACTION_UP:
	                        if (!v.hasFocus()) {
	                            v.requestFocus();
	                        }
	                        break;
	                    default:
	                        break;
	                }
	                // Returning false leaves the event to the WebView's own touch handling.
	                return false;
	            }
	        });
	        // Receives downloads the page starts. Before API 9 the URL goes to a plain VIEW
	        // intent, because DownloadManager is missing there. From API 9 the file is queued only
	        // if WRITE_EXTERNAL_STORAGE is granted.
	        this.webView.setDownloadListener(new DownloadListener() {

	            @Override
	            public final void onDownloadStart(String url, String userAgent,
	                    String contentDisposition, String mimetype,
	                    long contentLength) {
	            	
	            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
	                    Intent intent = new Intent(Intent.ACTION_VIEW);
	                    intent.setData(Uri.parse(url));
	                    startActivity(intent);
	            	} else {
		                //check permission
		            	String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				    	if(EasyPermissions.hasPermissions(getActivity(), perms)) {
		            		appContext.fileManager.prepareDownloadFolder();
		            		
		                	DownloadManager manager = (DownloadManager)appContext.getSystemService(Context.DOWNLOAD_SERVICE);
		                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		                    // The file name is derived by fileManager from the URL and the
		                    // reported MIME type, and it also serves as the notification title.
		                    String fileName = appContext.fileManager.getDownloadFileName(null, url, mimetype);
		                    request.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
		                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		                    	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		                    } else {
		                    	request.setShowRunningNotification(true);
		                    }
		                    
		                    // The wifi-only preference limits the allowed networks to wifi;
		                    // otherwise wifi and mobile are both allowed. Roaming is never
		                    // allowed.
		                    if(appContext.preferences.isDownloadOverWifiOnly()) {
		                    	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		                    } else {
		                    	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		                    }
		                    request.setAllowedOverRoaming(false);
		                    request.setTitle(fileName);
		                    request.setDescription(url);
		                    request.setMimeType(mimetype);
		                    manager.enqueue(request);
		                    Toast.makeText(appContext, getString(com.News.Gallery.alalam.R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
				    	} else {
				    		// Without the permission, EasyPermissions.a is called with request
				    		// code 123 and no download is queued on this call.
				    		EasyPermissions.a(getActivity(), 123, perms);
				    	}
	            	}
	            	
	            }
	        });
	        
	        // Page scripts see the bridge as the JavaScript object WellaRen, and this applies to
	        // any page loaded in this view.
	        webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

	        // Third-party cookies are accepted on API 21+. The CookieSyncManager calls cover older
	        // releases. A failure here is logged and setup carries on.
	        try {
	            CookieSyncManager.createInstance(getActivity());
	            final CookieManager cookieManager = CookieManager.getInstance();
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
	            	cookieManager.setAcceptThirdPartyCookies(webView, true);
	            }
	            CookieSyncManager.getInstance().sync();
	        } catch (Exception e) {
	            ErrorLogger.log(e);
	        }

	        // A recreated fragment restores the WebView's back/forward state instead of loading
	        // the content again.
	        if (savedInstanceState != null) {
		        webView.restoreState(savedInstanceState);
	        } else {
		        // The same load logic appears in loadContent and the refresh action, so a change
		        // to how content loads must be made in all three.
		        if (web.getType().equals("Link")) {
		        	Map<String, String> headers = new HashMap<String, String>();
		        	headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
		            webView.loadUrl(this.web.getData(), headers);
		        }
		        else {
		        	webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
		        }
		        this.errorShown = false;
	        }
        
	        // Runs on every view creation, restored ones included, so one module may be tracked
	        // more than once per session.
	        appContext.moduleTracker.trackModule(module.getGuid());
	        
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }
    }

    /**
     * Before API 11, WebView.onPause was not public API, so it is found and invoked by reflection;
     * failures are only printed.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if(webView != null) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	webView.onPause();
        } else {
        	try {
               	Class.forName("android.webkit.WebView")
               	.getMethod("onPause", (Class[]) null)
                  .invoke(webView, (Object[]) null);
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }  
        }
        }
    }

    @Override
    public final void onResume() {
    	// Clearing lastUrl lets the same link be followed again after returning. Without it,
    	// tapping a link that had opened WebBrowserActivity would be swallowed by the duplicate
    	// check.
    	this.lastUrl=null;
        if(webView!= null) {
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	webView.onResume();
	        } else {
	        	try {
	               	Class.forName("android.webkit.WebView")
	               	.getMethod("onResume", (Class[]) null)
	                  .invoke(webView, (Object[]) null);
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }   
	        }
        }
        // Shows the up affordance in the action bar; this cast fails if the host is not
        // MainActivity.
        final ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * These methods are exposed to page scripts under the name "WellaRen".
     */
    public final class JsBridge {
		Context context;
		
		JsBridge(Context context) {
			this.context = context;
		}
		
		/**
		 * Callable from page JavaScript as WellaRen.showToast(text); it shows the text as a short
		 * toast.
		 */
		@JavascriptInterface
		public final void showToast(String message) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Gives pages the current theme's primary background colour string so they can match the
		 * app's look.
		 */
		@JavascriptInterface
		public final String getDisplayTheme() {
			return appContext.themeManager.theme.PrimaryBgColor;
		}
	}
    
    /**
     * Each navigation action invalidates the menu so onPrepareOptionsMenu recomputes which items
     * are visible. The superclass result is returned in every case.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        	case com.News.Gallery.alalam.R.id.menu_forward:
                this.webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case com.News.Gallery.alalam.R.id.menu_backward:
                this.webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case com.News.Gallery.alalam.R.id.menu_cancel:
                this.webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case com.News.Gallery.alalam.R.id.menu_refresh:
            	// After an error, the original content is loaded again, since the current page is
            	// the generated error page; errorShown is then cleared.
            	if(this.errorShown) {
                    if (web.getType().equals("Link")) {
                    	Map<String, String> headers = new HashMap<String, String>();
                    	headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        this.webView.loadUrl(this.web.getData(), headers);
                    }
                    else {
                    	this.webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                    }
                    this.errorShown = false;
            	}
            	else {
                    // Without an error, Link content uses reload(). Inline HTML is loaded again
                    // from getData(), because there is no URL to reload.
                    if (web.getType().equals("Link")) {
                        this.webView.reload();
                    }
                    else {
                    	webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                    }
            	}
                getActivity().supportInvalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(com.News.Gallery.alalam.R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Back and forward follow the WebView history. Cancel shows only while a load is running (not
     * firstLoad, or redirected). The final block overrides the refresh choice, so a Link always
     * shows refresh and inline HTML never does.
     */
    @Override
    public final void onPrepareOptionsMenu(final Menu menu) {
        if (this.webView != null && this.webView.canGoBack()) {
            menu.findItem(com.News.Gallery.alalam.R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(com.News.Gallery.alalam.R.id.menu_backward).setVisible(false);
        }

        if (this.webView != null && this.webView.canGoForward()) {
            menu.findItem(com.News.Gallery.alalam.R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(com.News.Gallery.alalam.R.id.menu_forward).setVisible(false);
        }

        if (firstLoad && !this.redirected) {
            menu.findItem(com.News.Gallery.alalam.R.id.menu_cancel).setVisible(false);
            menu.findItem(com.News.Gallery.alalam.R.id.menu_refresh).setVisible(true);
        }
        else {
            menu.findItem(com.News.Gallery.alalam.R.id.menu_cancel).setVisible(true);
            menu.findItem(com.News.Gallery.alalam.R.id.menu_refresh).setVisible(false);
        }
        
		MenuItem refresh = menu.findItem(com.News.Gallery.alalam.R.id.menu_refresh);
		MenuItem cancel = menu.findItem(com.News.Gallery.alalam.R.id.menu_cancel);
		MenuItem forward = menu.findItem(com.News.Gallery.alalam.R.id.menu_forward);
		MenuItem backward = menu.findItem(com.News.Gallery.alalam.R.id.menu_backward);
		// Icon sets switch with the theme: white and dark variants for a DARK theme style, black
		// and light variants otherwise.
		if(this.appContext.themeManager.getThemeStyle() == ColorUtils.ThemeStyle.DARK) {
			refresh.setIcon(com.News.Gallery.alalam.R.drawable.ic_refresh_white_24dp);
			cancel.setIcon(com.News.Gallery.alalam.R.drawable.holo_dark_navigation_cancel);
			forward.setIcon(com.News.Gallery.alalam.R.drawable.holo_dark_navigation_forward);
			backward.setIcon(com.News.Gallery.alalam.R.drawable.holo_dark_navigation_back);
		} else {
			refresh.setIcon(com.News.Gallery.alalam.R.drawable.ic_refresh_black_24dp);
			cancel.setIcon(com.News.Gallery.alalam.R.drawable.holo_light_navigation_cancel);
			forward.setIcon(com.News.Gallery.alalam.R.drawable.holo_light_navigation_forward);
			backward.setIcon(com.News.Gallery.alalam.R.drawable.holo_light_navigation_back);
		}
        
        if (web.getType().equals("Link")) {
            menu.findItem(com.News.Gallery.alalam.R.id.menu_refresh).setVisible(true);
        }
        else {
            menu.findItem(com.News.Gallery.alalam.R.id.menu_refresh).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stores the back/forward state that onViewCreated passes to restoreState; it assumes the view
     * was created.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        this.webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Decides, link by link, where each navigation goes and updates the shared load-state flags
     * the options menu reads.
     */
    final class AppWebViewClient extends WebViewClient {

    	/**
    	 * Shows the error description as a toast, sets errorShown, and replaces the view with an
    	 * error page. That page is built from localized strings and loaded against baseUrl.
    	 */
    	@Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            errorShown=true;
            
            WebFragment.this.webView
                    .loadDataWithBaseURL(
                    		WebFragment.this.baseUrl,
                            "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(com.News.Gallery.alalam.R.string.page_not_found) + "</title> <style type=\"text/css\"> " + "body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} " + ".material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} " + ".container{width:95%;vertical-align:middle;} " + "div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} " + "@media only screen and (min-width : 990px) { .container{width:80%;}" + "div.material404 h1{color:#FFFFFF;font-size:3em;}" + "div.material404 p{color:#FFFFFF;font-size:2.0em;} }" + " </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(com.News.Gallery.alalam.R.string.page_not_found) + "</h1> <br /> <p>" + getString(com.News.Gallery.alalam.R.string.page_not_found_desc) + "<br></p></div>" + "</center> <br /> </div> </center> </body> </html>",
                            "text/html",
                            "UTF-8",
                            "");
        }

        /**
         * Checks run in a fixed order, and the first match wins. Returning true cancels the load
         * in this WebView; returning false lets the WebView load the URL itself.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
        	
        	// If a load was already running (firstLoad false), this override counts as a redirect.
        	// If the page was idle, it counts as a user navigation, and redirected stays as it
        	// was.
        	if (!firstLoad) {
        		redirected = true;
        	}

        	firstLoad = false;
        	
        	// Navigations to this page are dropped entirely.
        	if (url.endsWith("simple-loading.html"))
        		return true;
        	


			// RSS feeds go to whatever app handles a VIEW intent for the URL.
			if (url.endsWith("/latest.rss")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}

        	// prevent open those addresses internally
        	if (url.contains("//redirect.disqus.com")
					|| url.startsWith("https://www.facebook.com/sharer.php")
					|| url.startsWith("https://twitter.com/intent/tweet?url=")
					|| url.equals("http://disqus.com/")
					|| url.equals("http://disqus.com/account/")
					|| url.startsWith("http://docs.disqus.com/kb")) {
        		// scheme-relative addresses get an explicit scheme
        		String externalUrl = url.startsWith("//") ? "http:" + url : url;
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
        		startActivity(intent);
        		return true;
        	}
        	
        	if (url == null)
        		return false; 
		
	    	// A repeat of the last handled URL is swallowed until onResume clears lastUrl, so a
	    	// second callback for the same link launches nothing.
	    	if (lastUrl != null && lastUrl.equals(url))
	    		return true;

	    	lastUrl = url;
        	
            try {
                // Store links go straight to a VIEW intent.
                if ((url != null) && url.startsWith("market://")) {
                    final Intent intent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

			    try {
				    // "wellaren.youtube:abc" becomes the URI "vnd.youtube:abc" with extra VIDEO_ID
				    // "abc". The bare prefix, with nothing after it, falls through to the later
				    // checks.
				    if (url != null &&
                            url.startsWith("wellaren.youtube:")) {
					    if (url != null &&
                                url.startsWith("wellaren.youtube:") &&
                                url.length() > "wellaren.youtube:".length()) {
						    String vid = url.substring("wellaren.youtube:".length());
						    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + vid)); 
						    i.putExtra("VIDEO_ID", vid); 
						    startActivity(i);
						    return true;
					    }
				    }
			    } catch (Exception ex) {
				    ErrorLogger.log(ex);
			    }

			    try {
				    if (url != null &&
                            url.startsWith("wellaren.video:")) {
					    try {
						    String mediaUrl = url.replace("wellaren.video:", "");
						    Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
						    intent.putExtra("URL", mediaUrl);
						    appContext.startActivity(intent);
						    return true;
					    } catch (Exception ex) {
						    ErrorLogger.log(ex);
						    return true;
					    }
				    }
			    } catch (Exception ex) {
				    ErrorLogger.log(ex);
			    }

			    try {
				    // The stripped URL is passed as both arguments of setMedia, with playlist mode
				    // off, before MediaPlayerActivity opens; failures still return true.
				    if (url != null &&
                            url.startsWith("wellaren.audio:")) {
					    try {
						    String mediaUrl = url.replace("wellaren.audio:", "");
						    appContext.mediaManager.setMedia(mediaUrl, mediaUrl);
						    appContext.mediaManager.setPlaylistMode(false);
						    Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
						    startActivity(intent);
						    return true;
					    } catch (Exception ex) {
						    ErrorLogger.log(ex);
						    return true;
					    }
				    }
			    } catch (Exception ex) {
				    ErrorLogger.log(ex);
			    }

        		
            try {
	        	if (url.startsWith("http://wellaren_base")) {

	        		Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
	        		intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
	        		getActivity().startActivity(intent);
	        		return true;
	        	}
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

                    
            try { 
	            if (url.startsWith("wtai://wp/")) {
	                if (url.startsWith("wtai://wp/mc;")) {
	                	final Intent intent;
	                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
	                            "tel:" + url.substring(13)));
	                    appContext.startActivity(intent);
	                    return true;
	                }
	            }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            	return false;
            }
            
            
            try { 
	            // ACTION_DIAL opens the dialer with the number filled in but does not place the
	            // call.
	            if (url.startsWith("tel:")) {
	            	final Intent intent;
	            	intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	                startActivity(intent);
	                return true;
	            }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            	return false;
            }
            
            
            // about: pages stay in the WebView.
            if (url.startsWith("about:")) {
                return false;
            }

            // mailto: links open a mail composer through ACTION_SENDTO.
            if (url.startsWith("mailto:")) {
            	final Intent intent;                    
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            
            // A redirect during a running load stays in this view and gets the Accept-Language
            // header; if that throws, the later checks still run.
            if (redirected) {
            	try {
            		Map<String, String> headers = new HashMap<String, String>();
            		headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
            		view.loadUrl(url, headers);
            		return true;
            	} catch (Exception ex) {
            		ErrorLogger.log(ex);
            	}
            }

				if (!url.startsWith("http://") && !url.startsWith("https://")) {
                Intent intent;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                    return false;
                }
                try {
	                if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
	                    // no application can handle this intent
	                    String packagename = intent.getPackage();
	                    if (packagename != null) {
	                        intent = new Intent(Intent.ACTION_VIEW,
	                                Uri.parse("market://search?q=pname:" + packagename));
	                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
		                    appContext.startActivity(intent);
	                        return true;
	                    }
	                }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }
                // sanitize the Intent, ensuring web pages can not bypass browser
                // security (only access to BROWSABLE activities).
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                }
                try {
                    // startActivityIfNeeded returns false when the current activity would be the
                    // handler; control then falls to the plain VIEW intent at the end.
                    if (getActivity().startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    // log and fall back to a plain VIEW intent below
                    ErrorLogger.log(ex);
                }
            } else {
            	// For a user tap on an http(s) link, the MIME type guessed from the URL picks the
            	// target. Video, audio and image types open WebActionActivity. Other "application"
            	// types except xhtml are downloaded on API 9+, for example a URL MimeUtils maps to
            	// application/pdf. Everything else, including a null type, opens
            	// WebBrowserActivity. In every case the result is true, so this fragment never
            	// follows such a link itself.
            	String mimeType = MimeUtils.getMimeType(url);
            	if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
            		Intent intent = new Intent(getActivity(), WebActionActivity.class);
            		intent.putExtra("URL", url);
            		getActivity().startActivity(intent);
            	} else if (mimeType != null && mimeType.contains("application") && !mimeType.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            	    //check permission
	            	String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			    	if(EasyPermissions.hasPermissions(getActivity(), perms)) {
	            		appContext.fileManager.prepareDownloadFolder();

	            		// Same download request as the DownloadListener, with the same permission
	            		// check and network and roaming rules.
	            		DownloadManager manager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
	                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	                    String fileName = appContext.fileManager.getDownloadFileName(null, url, mimeType);
	                    request.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                    	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	                    } else {
	                    	request.setShowRunningNotification(true);
	                    }
	                    
	                    if(appContext.preferences.isDownloadOverWifiOnly()) {
	                    	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
	                    } else {
	                    	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
	                    }
	                    request.setAllowedOverRoaming(false);
	                    request.setTitle(fileName);
	                    request.setDescription(url);
	                    request.setMimeType(mimeType);
	                    manager.enqueue(request);
	                    Toast.makeText(appContext, getString(com.News.Gallery.alalam.R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
			    	} else {
			    		EasyPermissions.a(getActivity(), 123, perms);
			    	}
            	}	else if (mimeType != null && mimeType.contains("application") && !mimeType.contains("xhtml") && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
					intent.putExtra("URL", url);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
					intent.putExtra("URL", url);
					getActivity().startActivity(intent);
				}
            	return true;
            }

			

        	// Any remaining non-http scheme gets a plain VIEW intent; if that throws, false lets
        	// the WebView try to load it.
        	try {
                final Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
                
        	} catch (Exception ex) {
                ErrorLogger.log(ex);
        		return false;
        	}

        } catch (Exception ex) {
        	// Any exception the inner handlers do not catch is logged, and a plain VIEW intent is
        	// tried. If that fails too, false hands the URL back to the WebView.
        	ErrorLogger.log(ex);

            try {
                final Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception ex2) {
                ErrorLogger.log(ex2);
                return false;
            }
        }
    	
        }

        private void loadContent(WebView view) {
            try {
		    	if (web.getType().equals("Link")) {
		        	Map<String, String> headers = new HashMap<String, String>();
		        	headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
		    		view.loadUrl(web.getData(), headers);
		    	} else {
		    		view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
		    	}
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        } 
        
        /**
         * Clearing firstLoad and invalidating the menu brings up the cancel action while the page
         * loads.
         */
        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        	firstLoad = false;
        	if (getActivity() != null)
        		getActivity().supportInvalidateOptionsMenu();
        	
        	// The bare base URL, as used by inline HTML, needs no further handling.
        	if(url.equals("http://wellaren_base"))
        		return;

        	// Pages starting with this prefix are replaced by the module content.
        	if (url.startsWith("http://comment")) {
        		loadContent(view);
        		return;
    		}
        	

    		// allow these urls to load
    		if (url.startsWith("http://disqus.com/_ax/google/complete/") ||
        			url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
           		super.onPageStarted(view, url, favicon);
        	}
        }
        

        /**
         * With no redirect, firstLoad becomes true and the menu returns to refresh. After a
         * redirect, only redirected is cleared and firstLoad stays false, so cancel remains until
         * the next finished page.
         */
        @Override
        public final void onPageFinished(final WebView view, final String url) {
			
        	if (!redirected) {
        		firstLoad = true;
        	}

        	if (firstLoad && !redirected) {
	        	if (getActivity() != null)
	        		getActivity().supportInvalidateOptionsMenu();
        	} else {
        		redirected = false;
        	}

    		// On the comment service's logout page, all cookies are removed, then the module
    		// content is loaded again and the history is cleared.
    		if (url.startsWith("http://disqus.com/logout")) {
    			CookieManager.getInstance().removeAllCookie();
    			loadContent(view);
    			webView.clearHistory();
    		} else if (url.startsWith("http://disqus.com/next/login-success/") ||
    				url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
    			loadContent(view);
    			webView.clearHistory();
    		}
        }
    }

    /**
     * Its appContext field hides the fragment's field of the same name but refers to the same
     * application object.
     */
    final class AppWebChromeClient extends WebChromeClient {

		private AppCompatActivity activity;
		private ApplicationContext appContext;
	    private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		private ProgressBar videoProgressView;
    	
		public AppWebChromeClient(AppCompatActivity activity) {
			this.activity = activity;
			this.appContext = (ApplicationContext) this.activity.getApplicationContext();
		}
		
		// every file chooser variant opens a generic content picker with request code 1
		public final void openFileChooser(ValueCallback<Uri> uploadMsg) {
		    // Stored in the fragment's field so that onActivityResult can deliver the chosen file.
		    uploadCallback = uploadMsg;
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType("*/*");
		    startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public final void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		    uploadCallback = uploadMsg;
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType("*/*");
		    startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		/**
		 * acceptType and captureType are both ignored.
		 */
		public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String captureType) {
		    uploadCallback = uploadMsg;
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType("*/*");
		    startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

	    /**
	     * The chooser parameters are ignored. Returning true means this class now owns
	     * filePathCallback, and onActivityResult must call it, even with null, before the page can
	     * pick a file again.
	     */
	    @Override
	    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		    uploadCallbacks = filePathCallback;
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType("*/*");
		    startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
	    	return true;
	    }
    	
	    /**
	     * One spinner is created on first request and reused for every later video load.
	     */
	    @Override
	    public final View getVideoLoadingProgressView() {
	    	if (videoProgressView == null)
	    		videoProgressView = new ProgressBar(appContext); 
	        return videoProgressView;
	    }

        /**
         * Below 100 the bar shows the value. At 100 it is hidden and reset to 0, so the next load
         * starts from an empty bar.
         */
        @Override
        public final void onProgressChanged(final WebView view, final int newProgress) {
        	if (newProgress < 100) {
                WebFragment.this.progressBar.setVisibility(View.VISIBLE);
                WebFragment.this.progressBar.setProgress(newProgress);
        	} else {
                WebFragment.this.progressBar.setVisibility(View.GONE);
                WebFragment.this.progressBar.setProgress(0);
        	}
        }

        /**
         * A non-empty page title replaces the action bar title. Errors, such as a detached
         * fragment with no activity, are logged.
         */
        @Override
        public final void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);
            try {
                if (!TextUtils.isEmpty(title)) {
					((AppCompatActivity) getActivity())
                            .getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
	    
		/**
		 * Only request code 1, used by every chooser above, is handled. A cancelled pick or
		 * missing data delivers null. A chosen content Uri is turned into a path by FileUtils and
		 * passed on as a file Uri.
		 */
		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		    if (requestCode != 1)
		        return;     

		    if (uploadCallback != null) {

	            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
	            if (result != null) {
	            	String path = FileUtils.getPath(getActivity(), result);
	                Uri uri = Uri.fromFile(new File(path));
	                uploadCallback.onReceiveValue(uri);
	            } else {
	                uploadCallback.onReceiveValue(null);
	            }
		    
		    }

	        if (uploadCallbacks != null) {

	            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
	            if (result != null) {
	            	String path = FileUtils.getPath(getActivity(), result);
	                Uri uri = Uri.fromFile(new File(path));
	                uploadCallbacks.onReceiveValue(new Uri[] { uri });
	            } else {
	                uploadCallbacks.onReceiveValue(null);
	            }
		    
	        }

	        // Both callbacks are cleared after one delivery, so a later result cannot answer a
	        // callback twice.
	        uploadCallback = null;
	        uploadCallbacks = null;

		}
}
