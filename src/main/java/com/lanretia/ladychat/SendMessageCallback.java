/*
 * OkHttp callback for sending a message. A successful status calls onMessageSent, while a failure
 * or an error status shows the connection check with false. For either status the response is
 * closed after the owner has been notified.
 */
package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Response;

class SendMessageCallback implements okhttp3.Callback {
    final SendMessageActivity owner;

    SendMessageCallback(SendMessageActivity sendMessageActivity) {
        this.owner = sendMessageActivity;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException ex) {
        ex.printStackTrace();
        AppUtils.showConnectionCheck(false);
    }

    @Override
    public void onResponse(okhttp3.Call call, Response resp) {
        if (resp.isSuccessful()) {
            this.owner.onMessageSent();
        } else {
            AppUtils.showConnectionCheck(false);
        }
        AppUtils.closeResponse(resp);
    }
}
