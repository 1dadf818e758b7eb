/*
 * OkHttp callback for a message fetch. A successful response body is read on the network thread
 * and handed to MessageActivity.handleMessages on the UI thread. Failures and error codes call
 * showConnectionCheck(false).
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class MessageFetchCallback implements Callback {
    final MessageActivity activity;
    final Activity uiActivity;

    MessageFetchCallback(MessageActivity activity, Activity uiActivity) {
        this.activity = activity;
        this.uiActivity = uiActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        AppUtils.showConnectionCheck(false);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body is read before closeResponse runs below; only the resulting string crosses
            // to the UI thread.
            final String responseBody = response.body().string();
            uiActivity.runOnUiThread(new MessageFetchRunnable(this, responseBody));
        } else {
            AppUtils.showConnectionCheck(false);
        }
        AppUtils.closeResponse(response);
    }
}
