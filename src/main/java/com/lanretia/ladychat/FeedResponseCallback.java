package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads the feed's body on the OkHttp thread and applies it on the UI thread, at the top or the
 * bottom as requested.
 */
class FeedResponseCallback implements Callback {
    final ChatFeed feed;
    final Activity activity;
    final boolean insertToTop;

    FeedResponseCallback(ChatFeed chatFeed, Activity activity, boolean insertToTop) {
        this.feed = chatFeed;
        this.activity = activity;
        this.insertToTop = insertToTop;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        iOException.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            final String body = response.body().string();
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feed.applyJson(body, insertToTop);
                }
            });
        }
        AppUtils.closeResponse(response);
    }
}
