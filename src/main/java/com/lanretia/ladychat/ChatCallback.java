/*
 * OkHttp callback for chat requests, where kind selects the follow-up. On a successful response,
 * the body is read on the network thread, the response is closed, and a ChatResponseTask is posted
 * to the activity's UI thread to dispatch it. Failures and error statuses show the connection
 * check with false.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Response;

class ChatCallback implements okhttp3.Callback {
    final ChatActivity owner;
    final int kind;
    final Activity activity;

    ChatCallback(ChatActivity chatActivity, int kind, Activity act) {
        this.owner = chatActivity;
        this.kind = kind;
        this.activity = act;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException ex) {
        // For kind 2 a failure, here or an error status in onResponse, still schedules the next
        // refresh, so polling continues after a dropped request.
        switch (this.kind) {
            case 2:
                this.owner.scheduleRefresh();
                break;
        }
        AppUtils.showConnectionCheck(false);
        ex.printStackTrace();
    }

    @Override
    public void onResponse(okhttp3.Call call, Response resp) throws IOException {
        if (!resp.isSuccessful()) {
            // Polling for kind 2 continues here as well, and the response is closed before
            // returning.
            if (this.kind == 2) this.owner.scheduleRefresh();
            AppUtils.showConnectionCheck(false);
            AppUtils.closeResponse(resp);
            return;
        }
        // The body is read into a string before the response is closed, because it cannot be read
        // afterwards.
        String responseBody = resp.body().string();
        AppUtils.closeResponse(resp);
        this.activity.runOnUiThread(new ChatResponseTask(this, responseBody));
    }
}
