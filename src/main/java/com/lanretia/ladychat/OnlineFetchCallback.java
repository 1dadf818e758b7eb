/*
 * OkHttp callback that posts a successful response body to OnlineActivity.handleOnlineJson on the
 * UI thread. A failure only prints its stack trace, and a non-success code is dropped without
 * notice.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class OnlineFetchCallback implements Callback {
    final OnlineActivity activity;
    final Activity uiActivity;

    OnlineFetchCallback(OnlineActivity activity, Activity uiActivity) {
        this.activity = activity;
        this.uiActivity = uiActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            final String responseBody = response.body().string();
            uiActivity.runOnUiThread(new OnlineFetchRunnable(this, responseBody));
        }
        // The response is closed for both successful and unsuccessful codes.
        AppUtils.closeResponse(response);
    }
}
