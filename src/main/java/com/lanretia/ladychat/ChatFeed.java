/*
 * Keeps a chat list supplied with posts from the server. Construction registers a local "moredata"
 * receiver and starts a cycle in which scheduleRefresh fetches posts newer than the adapter's
 * first post id (only when the screen is on) and then reposts refreshTask. loadBotMessages fetches
 * posts after the last post id. Both paths go through requestUrl, whose callback is given this
 * feed and an insert-to-top flag. applyJson creates the adapter on the first non-empty array and
 * adds posts at the top or bottom. pause and resume stop and restart the cycle and the receiver.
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

import org.json.JSONArray;

import okhttp3.Request;

public class ChatFeed {
    protected Context context = null;
    protected BounceListView bounceList = null;
    protected ListView listView = null;
    protected PhotoPostAdapter adapter = null;
    protected Handler handler = null;
    protected int rowCounter = 0;
    /**
     * This is static, so the 3-second throttle in refresh is shared by every ChatFeed instance.
     */
    protected static long lastLoadTime = 0;
    protected long lastBotLoadTime = 0;
    /**
     * Guards start so a second refresh chain is not queued; stopRefresh clears it.
     */
    protected boolean scheduled = false;
    /**
     * Set to false once applyJson runs, whether or not there is data, so the connection indicator
     * in refresh shows only before the first response.
     */
    protected boolean firstLoad = true;
    protected final boolean skipTop = false, skipBottom = false, skipMiddle = false;
    protected boolean silent = false;
    protected static boolean enabled = false, testMode = false, nickPrefsEnabled = false;

    final Runnable refreshTask = new ReloadRunnable(this);

    private BroadcastReceiver dataReceiver = new MoreDataReceiver(this);

    public ChatFeed(Context context, ListView listView, boolean silent) {
        try {
            this.context = context;
            this.listView = listView;
            this.silent = silent;
            // When nick preferences are enabled, both stored nicks are cleared before the first
            // load.
            if (nickPrefsEnabled) {
                AppUtils.removePref("nick");
                AppUtils.removePref("autonick");
            }
            registerReceiver();
            start();
        } catch (Exception e) {}
    }

    // Loads new posts from server, at most every 3 seconds
    protected void refresh() {
        try {
            if (testMode) {
                addTestRows();
            } else {
                long now = System.currentTimeMillis();
                // A call within 3000 ms of the last load returns without a request; one made 2 s
                // later is skipped.
                if (now - lastLoadTime < 3000) return;
                lastLoadTime = now;
                // topcid is the adapter's first post id, or "0" when there is no adapter or no
                // post yet.
                String url, id = App.getChatLanguage(), lastPostId = adapter == null ? null : adapter.getFirstPostId();
                url = "https://service.example/api/?ac=14&topcid=" + Uri.encode(lastPostId == null ? "0" : lastPostId);
                url += AppUtils.getLangParams();
                if (id != null) { // Explicit language: use session params with it
                    // With a language set, the whole URL is rebuilt with session parameters
                    // instead of the language parameters.
                    url = "https://service.example/api/?ac=14&topcid=" + Uri.encode(lastPostId == null ? "0" : lastPostId) + AppUtils.getSessionParams() + "&lang=" + id;
                }
                if (firstLoad && !silent) { // Show the connection indicator on the first load unless silent
                    AppUtils.showConnectionCheck(true);
                }
                // insertToTop is true, so fetched posts go above the existing ones.
                requestUrl(url, true);
            }
        } catch (Exception e) {}
    }

    // Creates adapter and sets it to list view
    protected void createAdapter(Context context) {
        try {
            adapter = new PhotoPostAdapter(context);
            listView.setAdapter(adapter);
        } catch (Exception e) {}
    }

    // Applies loaded JSON to adapter and notifies change
    protected void applyJson(String json, boolean insertToTop) {
        try {
            if (json == null || json.length() == 0) {
                firstLoad = false;
                return;
            }
            // Malformed text throws here; the catch then leaves firstLoad unchanged.
            JSONArray jarr = new JSONArray(json);
            if (jarr == null || jarr.length() == 0) {
                firstLoad = false;
                return;
            }
            // The adapter is created lazily, so the list has none until the first non-empty array
            // arrives.
            if (adapter == null) {
                createAdapter(context);
            }
            adapter.addPosts(jarr, insertToTop);
            AppUtils.playRingtone();
            firstLoad = false;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {}
    }

    // Schedules next refresh cycle
    protected void scheduleRefresh() {
        try {
            int i;
            boolean pt, es;
            String id = App.getChatLanguage();
            // The fetch depends on the screen being on, but the next cycle is queued either way.
            if (AppUtils.isScreenOn()) {
                refresh();
            }
            if (handler == null) {
                handler = new Handler();
            }
            // A null language matches neither code and gets the 40-second delay.
            pt = "pt".equals(id);
            es = "es".equals(id);
            i = pt || es ? 1 : 0; // Special-language flag for refresh delay
            i = i == 0 ? 40000 : 20000; // Delay time based on language type
            handler.postDelayed(refreshTask, i);
        }
        catch (Exception e) {}
    }

    // Requests URL and passes different data to response handler
    protected void requestUrl(String url, boolean insertToTop) {
        try {
            Request request = new Request.Builder().url(url).build();
            // The context must be an Activity; otherwise the cast throws, the catch swallows it,
            // and no request is sent.
            Activity uiActivity = (Activity) context;
            // The call is enqueued asynchronously; the callback receives this feed, the activity
            // and the insertToTop flag.
            App.httpClient.newCall(request).enqueue(new FeedResponseCallback(this, uiActivity, insertToTop));
        } catch (Exception e) {
        }
    }

    // Starts refresh if not already scheduled
    protected void start() {
        if (!scheduled) {
            scheduleRefresh();
        }
        // This is set to true even if scheduleRefresh threw.
        scheduled = true;
    }

    // Stops scheduled refresh
    protected void stopRefresh() {
        try {
            // Before the first scheduleRefresh, handler is null; the call throws and scheduled
            // stays set.
            handler.removeCallbacks(refreshTask);
            scheduled = false;
        } catch (Exception e) {}
    }

    // Loads posts below the last one, at most every 6 seconds
    protected void loadBotMessages() {
        try {
            long now = System.currentTimeMillis();
            // This throttle is per instance and has a 6-second window.
            if (now - lastBotLoadTime < 6000) return;
            lastBotLoadTime = now;
            String url, id = App.getChatLanguage();
            String lastPostId = adapter == null ? null : adapter.getLastPostId();
            // No request is made until the adapter holds a last post id.
            if (lastPostId == null) return;
            url = "https://service.example/api/?ac=15&botcid=" + Uri.encode(lastPostId);
            url += AppUtils.getLangParams();
            if (id != null) {
                url = "https://service.example/api/?ac=15&botcid=" + Uri.encode(lastPostId) + AppUtils.getSessionParams() + "&lang=" + id;
            }
            // insertToTop is false, so these posts are appended below the existing ones.
            requestUrl(url, false);
        }
        catch (Exception e) {}
    }

    // Pauses refresh and unregisters receiver
    protected void pause() {
        try {
            stopRefresh();
            unregisterReceiver();
        } catch (Exception e) {}
    }

    // Resumes refresh and re-registers receiver
    protected void resume() {
        try {
            // Unregistering first keeps a single registration when resume runs without a prior
            // pause.
            unregisterReceiver();
            registerReceiver();
            start();
        } catch (Exception e) {}
    }

    // Adds test rows to adapter for dev mode
    protected void addTestRows() {
        // Each call adds two rows named from the counter: row0 and row1 first, then row2 and row3.
        String id1 = "row" + rowCounter;
        rowCounter++;
        String id2 = "row" + rowCounter;
        rowCounter++;
        applyJson("[[row1,f2,f3,f4,f5,f6," + id1 + "],[row2,f2,f3,f4,f5,f6," + id2 + "]]", true);
    }

    // Registers local broadcast receiver
    protected void registerReceiver() {
        try {
            // Delivers local broadcasts with action "moredata" to dataReceiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, new IntentFilter("moredata"));
        } catch (Exception e) {}
    }

    // Unregisters local broadcast receiver
    protected void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
        } catch (Exception e) {}
    }
}
