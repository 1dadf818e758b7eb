package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Response;

/**
 * A successful body is handed to SearchTask on the UI thread. A failure only prints the trace, so
 * the activity receives no result. flag is only stored here.
 */
class SearchCallback implements okhttp3.Callback {
    final SearchActivity searchActivity;
    final Activity activity;
    final boolean flag;

    SearchCallback(SearchActivity searchActivity, Activity activity, boolean flag) {
        this.searchActivity = searchActivity;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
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
