/*
 * OkHttp callback for chat poll requests. It reads a successful body on the network thread and
 * posts a ResponseUiTask to the activity's UI thread. That task hands the body and the prepend
 * flag to the poller's handleResponse.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ResponseCallback implements Callback {
    final Activity activity;
    final ChatPoller controller;
    final boolean prepend;

    ResponseCallback(ChatPoller chatPoller, Activity activity, boolean prepend) {
        this.controller = chatPoller;
        this.activity = activity;
        this.prepend = prepend;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException iOException) {
        iOException.printStackTrace();
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        // Non-successful responses are dropped silently.
        if (response.isSuccessful()) {
            // The body is read into a string before closeResponse runs, because the UI task uses
            // it later on another thread.
            String body = response.body().string();
            this.activity.runOnUiThread(new ResponseUiTask(this, body));
        }
        AppUtils.closeResponse(response);
    }
}
