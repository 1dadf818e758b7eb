/*
 * Polls one chat channel over HTTP and feeds the returned posts into a ChatPostAdapter shown in a
 * BounceListView. The constructor builds the adapter, registers a local receiver for "moredata"
 * broadcasts, picks a refresh delay from the chat language and starts polling. scheduleRefresh
 * fetches newer posts while logged in with the screen on, then posts refreshTask on a Handler.
 * fetchNewerPosts and fetchOlderPosts build URLs from the first or last post id and pass them to
 * sendRequest, whose callback carries a prepend flag. pause removes the pending task and the
 * receiver; resume unregisters, re-registers and starts again.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import okhttp3.Callback;
import okhttp3.Request;

import org.json.JSONArray;

public class ChatPoller {

    /**
     * Counts the short 1500 ms retries taken while logged out or with the screen off; after five,
     * scheduleRefresh falls back to refreshDelay.
     */
    protected int retryCount = 0;
    protected final boolean showProgress = false;
    protected final boolean retryOnError = false;
    protected final boolean autoPoll = true;
    protected final boolean scrollToBottom = true;
    protected int demoRowCount = 0;
    protected Context context = null;
    protected BounceListView bounceList = null;
    protected ListView plainList = null;
    protected ChatPostAdapter adapter = null;
    protected Handler handler = null;
    /**
     * Time of the last older-posts request; it is per instance, so each poller keeps its own 6000
     * ms window.
     */
    protected long lastFetchTime = 0;
    protected int refreshDelay = 0;
    /**
     * Stops start from posting a second refreshTask while one is already scheduled.
     */
    protected boolean scheduled = false;
    /**
     * True until the first reply, empty or not, is handled; it gates the connection check, the
     * channel notice and the first list reset.
     */
    protected boolean firstLoad = true;
    protected String channel = null;
    protected static boolean started = false;
    protected static boolean useDemoData = false;
    protected static boolean debugMode = false;
    /**
     * Static, so every poller shares one 3000 ms window for newer-post requests: a second poller
     * asking within 3 s of the first is skipped.
     */
    protected static long lastRefreshTime = 0;

	/**
	 * Kept as one instance so stop can pass the same object to removeCallbacks.
	 */
	final Runnable refreshTask = new ControllerRefreshTask(this);
    /**
     * Listens for the "moredata" action, which ChatPostAdapter broadcasts when its last row is
     * shown.
     */
    private BroadcastReceiver moreDataReceiver = new ControllerReceiver(this);
   
    public ChatPoller(Context ctx, final ListView listView, String chan) {

    	try {
            context = ctx;
            channel = chan;
            // The list must be a BounceListView; any other ListView makes this cast throw, and the
            // catch skips the rest of the setup.
            bounceList = (BounceListView) listView;
            
            if(debugMode) {
                AppUtils.removePref("nick");
                AppUtils.removePref("autonick");
            }
            
            // Order matters: the adapter must exist before the first fetch reads its top post id,
            // and refreshDelay must be set before start schedules the next run.
            setupAdapter(ctx);
            registerReceiver();
            computeRefreshDelay();
            start();
        } catch (Exception e) { }
    }

    protected void fetchNewerPosts() {
        
        try {
        	
            if(useDemoData) {
                appendDemoRows();
                return;
            }

            long now = System.currentTimeMillis();
            // The timestamp is updated only when a request goes out; for example, a call at 10.0 s
            // after one at 8.5 s is dropped.
            if(now - lastRefreshTime < 3000 || !AppUtils.isLoggedIn())
                return;
            
            lastRefreshTime = now;
            String lang = App.getChatLanguage();
            // With no posts yet, the top id falls back to "0", so the request always carries a
            // topcid value.
            String topCid = adapter == null ? null : adapter.getFirstPostId();
            if(topCid == null)
                topCid = "0";
            
            String url = "https://messaging-host.example/chat/?ac=0";
            url += "&topcid=" + Uri.encode(topCid);
            url += "&chan=" + channel;
            // Language params are the default; when a chat language is set they are replaced by
            // session params plus an explicit lang value.
            String fullUrl = url + AppUtils.getLangParams();
        
            if(lang != null)
                fullUrl = url + AppUtils.getSessionParams() + "&lang=" + lang;
            
            if(firstLoad)
                AppUtils.showConnectionCheck(true);
            
            // true means the newer posts are placed ahead of the existing rows.
            sendRequest(fullUrl, true);
            
        } catch (Exception e) { }
    }

    protected void setupAdapter(Context context) {

        try {
            adapter = new ChatPostAdapter(context);
            bounceList.setAdapter(adapter);
            bounceList.reset();
            // Bounce is on because scrollToBottom is a constant true.
            bounceList.setBounce(scrollToBottom);
        } catch (Exception e) { }
    }

    protected void handleResponse(String body, boolean prepend) {

        try {
        	
            // An empty reply still ends the first load: the channel notice can show once, and
            // later empty replies stay silent.
            if(body == null || body.length() == 0) {
                if(firstLoad)
                    showEnglishNotice();
                firstLoad = false;
                return;
            }

            JSONArray jsonPosts = new JSONArray(body);
        
            if(jsonPosts == null || jsonPosts.length() == 0) {
                if(firstLoad)
                    showEnglishNotice();
                firstLoad = false;
                return;
            }

            // A null adapter is rebuilt here before any posts are added.
            if(adapter == null)
                setupAdapter(context);

            // The ringtone plays for every non-empty batch, whichever end it is added to.
            adapter.addPosts(jsonPosts, prepend);
            adapter.notifyDataSetChanged();
            AppUtils.playRingtone();
            if(firstLoad) {
 
                // Only the first batch resets the list position.
                bounceList.reset();
            }
            firstLoad = false;

        } catch (Exception e) { }
    }

    protected void scheduleRefresh() {
        
        try {
            // delay stays 0 when a fetch was attempted, which leaves the normal refreshDelay in
            // place.
            int delay = 0;
            if(AppUtils.isLoggedIn() && AppUtils.isScreenOn())
                fetchNewerPosts();
            else
                delay = 1500;
            
            if(handler == null)
                handler = new Handler();
            
            // Example: logged out with retryCount 2, the next run comes in 1500 ms and retryCount
            // becomes 3. Once it reaches 5, each later run waits refreshDelay and shows the login
            // error.
            int nextDelay = refreshDelay;
            if(delay > 0) {
                if(retryCount < 5) {
                    retryCount++;
                    nextDelay = delay;
                } else {
                    nextDelay = refreshDelay;
                    AppUtils.showLoginError();
                }
            }
            handler.postDelayed(refreshTask, nextDelay);

        } catch (Exception e) { }
    }

    protected void sendRequest(String url, boolean prepend) {

        try {
            Request r = new Request.Builder()
                .url(url) 
                .build();

            // The context must be an Activity; the callback gets it along with the prepend flag.
            Callback cb = new ResponseCallback(this, (Activity)context, prepend);

            // enqueue returns at once, and the reply arrives later on OkHttp's callback thread.
            App.httpClient.newCall(r).enqueue(cb);
            
        } catch (Exception e) { }
    }
	
    protected void start() {
    
        // autoPoll is a constant true, so only scheduled decides; scheduled is set true even when
        // no task was posted.
        if(autoPoll && !scheduled)
            scheduleRefresh();
        scheduled = true;
    }
    
    protected void stop() {

        try {
            handler.removeCallbacks(refreshTask); 
            scheduled = false;
        } catch (Exception e) { }
    } 

    protected void computeRefreshDelay() {
    
        try {
            String lang = App.getChatLanguage();
            // Example: "es" and "pt" give 20000 ms; "en", "de", "fr", "ru" and "tr" give 30000;
            // anything else, including a null language, gives 40000.
            int delay = 30000;
            if("en".equals(lang))
                delay = 30000;
            else if("es".equals(lang))
                delay = 20000;
            else if("de".equals(lang) || "fr".equals(lang) || "ru".equals(lang))
                delay = 30000; 
            else if("pt".equals(lang))
                delay = 20000;
            else if("tr".equals(lang))
                delay = 30000;
            else
                delay = 40000;
            refreshDelay = delay;
        } catch (Exception e) { }
    }

    protected void fetchOlderPosts() {

        try {
            long now = System.currentTimeMillis();
            // Older pages are limited to one request per 6000 ms for this poller.
            if(now - lastFetchTime < 6000)
                return;
            
            lastFetchTime = now;
            String lang = App.getChatLanguage();
            String botCid = adapter == null ? null : adapter.getLastPostId();
            // With no posts the last id is null, and no request is made.
            if(botCid == null)
                return;
            
            String url = "https://messaging-host.example/chat/?ac=11";
            url += "&botcid=" + Uri.encode(botCid);
            url += "&chan=" + channel;
            String fullUrl = url + AppUtils.getLangParams();
        
            if(lang != null)
                fullUrl = url + AppUtils.getSessionParams() + "&lang=" + lang;
            // false means the older posts are added after the existing rows.
            sendRequest(fullUrl, false);
            
        } catch (Exception e) { }
    }

    protected void pause() {
    
        try {
            stop();
            unregisterReceiver();
        } catch (Exception e) { }
    }

    protected void resume() {
    
        try {
            // Unregistering first keeps the receiver from being registered twice when resume runs
            // twice in a row.
            unregisterReceiver();
            registerReceiver();
            start();
        } catch (Exception e) { }
    }
 
    protected void appendDemoRows() {

        // Each call uses two fresh counter values: the first call makes row0 and row1, the second
        // row2 and row3.
        String t1 = "row" + demoRowCount;
        demoRowCount++;
        String t2 = "row" + demoRowCount;
        demoRowCount++;
        String s = "[[row1,f2,f3,f4,"+t1+"],[row2,f2,f3,f4,"+t2+"]]";
        // Demo rows take the same path as a server reply and are added at the top.
        handleResponse(s, true);
    }
 
    protected void showEnglishNotice() {
    
        try {
            // The English-chat toast appears only on channel "0".
            if("0".equals(channel))
                AppUtils.showShortToastRes(AppUtils.getResourceId("string", "english_chat"));
        } catch (Exception e) { }    
    }
    
    protected void registerReceiver() {
    
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(moreDataReceiver, new IntentFilter("moredata"));
        } catch (Exception e) { }  
    }
    
    protected void unregisterReceiver() {
    
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(moreDataReceiver);
        } catch (Exception e) { }
    }
}
