/*
 * Activity that shows the page named by the url extra in a full-screen, portrait WebView with
 * JavaScript and DOM storage enabled. createWebView wraps the WebView in a LinearLayout container
 * that becomes the content view. A WebChromeClient mirrors load progress into the window progress
 * bar. The inner ChildViewClient replaces the WebView with an error message when a load fails, and
 * hands links containing .mp4 or a video host name to an external app through openVideo. onPause
 * and onResume forward to the WebView.
 */
package net.ixroro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Class for displaying a web page within a WebView. 
 */
public class ChildView extends Activity
{
    protected WebView webView;
    protected Context context;
    protected LinearLayout container;
    protected boolean debugMode = false;
    // extra params we can set
    protected int backgroundColor = 0xFFFFFFFF;
    protected int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * A single LayoutParams instance is shared by the WebView, the container and the error
     * TextView; each fills its parent with weight 1.
     */
    protected LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (matchParent, matchParent, 1.0f);
    protected int errorStringId = R.string.no_connection;
    protected int loadingStringId = R.string.loading;
    
    private boolean createWebView(final String url)
    {
	// Returns false when any step throws. webView may then still be null, in which case the later
	// setWebChromeClient call in onCreate throws and its catch ends onCreate.
	boolean ret = true;
	try
	{
	    if (debugMode)
		Log.i("Lanretia:ChildView", "makeView url=" + url);

	    webView = new WebView(this);

	    // Enable JavaScript
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    webView.setLayoutParams(lp);
	    webView.loadUrl(url);
	    if (debugMode)
		Log.i("Lanretia:ChildView", "makeView webview=" + webView);

	    WebViewClient client = new ChildViewClient();
	    webView.setWebViewClient(client);
	    webView.requestFocus();
	    webView.requestFocusFromTouch();
	    webView.setVerticalScrollBarEnabled(false);
	    webView.setBackgroundColor(backgroundColor);

	    container = new LinearLayout(this);
	    container.setLayoutParams(lp);
	    container.setBackgroundColor(backgroundColor);
	    container.addView(webView);
	    
	    if (debugMode)
		Log.i("Lanretia:ChildView", "makeView container=" + container);

	}
	catch (Exception x)
	{
	    if (debugMode)
		Log.d("Lanretia:ChildView", "ChildView:makeView ex=" + x);
	    ret = false;
	}
	return ret;

    }

		// Fullscreen only with API >= 11 
	protected void enableFullScreen(final Activity context)
	{
		try
		{
	if (debugMode)
		Log.i("Lanretia:ChildView", "fullScreen VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	{
		final Window win = context.getWindow();
		if (debugMode)
		Log.i("Lanretia:ChildView", "fullScreen win=" + win);
		win.requestFeature(Window.FEATURE_NO_TITLE);
		win.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
	}
		}
		catch (Throwable x)
		{
			if (debugMode)
		Log.i("Lanretia:ChildView", "fullScreen catch NoSuchMethodError x=" + x);
		}
	}
	
	
	/**
     * Opens the given URL with an external app.
     * @param url 
     */
protected void openVideo(String url)
	{
	try
	{
	    if (debugMode)
		Log.i("Lanretia:ChildView", "ChildView:openVideo url="+url);
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    // Throws ActivityNotFoundException when no app handles the URI. The exception is caught,
	    // and the link is simply not opened.
	    startActivity(i);
	}
	catch (Exception x)
	{
	    if (debugMode)
		Log.i("Lanretia:ChildView", "ChildView:openVideo ex="+x);
		
	}
	}
	/*
	 * Back button pressed
	 * @see android.app.Activity#onBackPressed()
	 */
    @Override
    public void onBackPressed()
    {
	super.onBackPressed();
	try
	{
	    if (debugMode)
		    Log.d("Lanretia:ChildView", "onBackPressed this=" + this);
	}
	catch (Exception x)
	{
	    if (debugMode)
		Log.d("Lanretia:ChildView", "ChildView:onBackPressed ex=" + x);
	}

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	try
	{
	    super.onCreate(savedInstanceState);
	    context = this;
	    // Full screen must be requested before any content view; the container is set as content
	    // only later, after createWebView.
	    enableFullScreen(this);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    // The progress feature is requested here, before any content exists, so setProgress in the
	    // chrome client has a bar to drive.
	    requestWindowFeature(Window.FEATURE_PROGRESS);
	    getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
		    Window.PROGRESS_VISIBILITY_ON);

	    
	    Bundle extras = getIntent().getExtras();
	    // A missing extras bundle leaves url null, and null is still passed to createWebView.
	    String url = null;
	    if (extras != null)
	    {
		url = extras.getString("url");

	    }
	    if (debugMode)
		Log.d("Lanretia:ChildView", "onCreate url="+url);
	    
	    boolean gotview = createWebView(url);
	    if (debugMode)
		Log.d("Lanretia:ChildView", "onCreate gotview="+gotview);
	    if (gotview)
	    {
		// When creation fails, no content view is set and the window stays empty.
		setContentView(container);
	    }
	    
	    final String loadingText = this.getResources().getString(loadingStringId);
	    final Activity act = this;
	    webView.setWebChromeClient(new WebChromeClient()
	    {
		@Override
		public void onProgressChanged(WebView view, int progress)
		{
		    act.setTitle(loadingText);
		    // WebView reports 0..100, while the window progress bar spans 0..10000, so 50 percent
		    // becomes 5000. At 100 the loading title is cleared.
		    act.setProgress(progress * 100);
		    if (progress == 100)
			act.setTitle("");
		}
	    });
	}
	catch (Exception x)
	{
	    if (debugMode)
		Log.d("Lanretia:ChildView", "ChildView:onCreate ex="+x);
	}

    }

    @Override
    public void onPause()
    {
	try
	{
	    super.onPause();
	    if (debugMode)
		Log.d("Lanretia:ChildView", "ChildView: onPause this=" + this + " webview="
			+ webView);
	    // Pauses the WebView along with the activity. If onCreate failed before creating it, this
	    // throws, and the error is logged regardless of debugMode.
	    webView.onPause();
	}
	catch (Exception x)
	{
	    Log.d("Lanretia:ChildView", "ChildView:onPause ex=" + x);
	}
    }

    @Override
    public void onResume()
    {
	try
	{
	    super.onResume();
	    // Resumes the WebView that onPause paused.
	    webView.onResume();
	}
	catch (Exception x)
	{
	    Log.d("Lanretia:ChildView", "ChildView:onResume ex=" + x);
	}
    }

    private class ChildViewClient extends WebViewClient
    {
		@Override
	public void onReceivedError(WebView view, int err, String des, String failingUrl)
	{
	    try
	    {
		if (debugMode)
		    Log.i("Lanretia:ChildView", "ChildView:MyClient:onReceivedError err="+err+" des="+des+" failingUrl="+failingUrl);
		    // Builds a centered message of 22 times the display density in pixels, e.g. 44 px at
		    // density 2.0, and swaps it in for the WebView inside the container.
		    TextView noView = new TextView(context);
		    String errorText = getResources().getString(errorStringId);
		    if (debugMode)
			Log.i("Lanretia:ChildView", "ChildView:MyClient:onReceivedError no="+errorText);
		    
		    noView.setLayoutParams(lp);
		    noView.setText(errorText);
		    noView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * getResources().getDisplayMetrics().density);
		    noView.setGravity(Gravity.CENTER);
		    noView.setBackgroundColor(backgroundColor);
		    
		    container.removeView(webView);
		    container.addView(noView);
	    }
	    catch (Exception x)
	    {
		if (debugMode)
		    Log.i("Lanretia:ChildView", "ChildView:onReceivedError ex="+x);
	    }
	}
	// video links are opened outside the WebView
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
	    boolean ret = false;
	    try
	    {
		if (debugMode)
		    Log.i("Lanretia:ChildView", "ChildView:MyClient:shouldOverride url="+url);
		// Returning true keeps the WebView from loading the link itself. Any other URL, and a null
		// one, returns false, so the WebView loads it.
		if (url != null)
		{
		    if (url.contains(".mp4"))
		    {
			openVideo(url);
			ret = true;
		    }
		    else if (url.contains("vimeo.com"))
		    {
			openVideo(url);
			ret = true;
		    }
		}
	    }
	    catch (Exception x)
	    {
		if (debugMode)
		    Log.i("Lanretia:ChildView", "ChildView:MyClient:shouldOverride ex="+x);
	    }
	    return ret;
	}
    }
}
