package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Response;

/**
 * A successful body is handed to SearchTask on the UI thread. A failure prints the trace and shows
 * the connection check, as the chat's own requests do. replace is only stored here.
 */
class SearchCallback implements okhttp3.Callback {
    final SearchActivity searchActivity;
    final Activity activity;
    final boolean replace;

    SearchCallback(SearchActivity searchActivity, Activity activity, boolean replace) {
        this.searchActivity = searchActivity;
        this.activity = activity;
        this.replace = replace;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        AppUtils.showConnectionCheck(false);
        e.printStackTrace();
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String jsonString = response.body().string();
            activity.runOnUiThread(new SearchTask(this, jsonString));
        }
        // The response is closed whether or not the call succeeded.
        AppUtils.closeResponse(response);
    }
};
