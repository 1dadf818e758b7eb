/*
 * OkHttp callback for the unfriend request: success calls the dialog's onUnfriended, while a
 * failure or an error status calls onNoConnection. The response is closed after the dialog has
 * been told.
 */
package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Response;

class UnfriendCallback implements okhttp3.Callback {
    final UnfriendDialog dialog;

    UnfriendCallback(UnfriendDialog unfriendDialog) {
        this.dialog = unfriendDialog;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException ex) {
        this.dialog.onNoConnection();
        ex.printStackTrace();
    }

    @Override
    public void onResponse(okhttp3.Call call, Response resp) {
        if (resp.isSuccessful()) {
            this.dialog.onUnfriended();
        } else {
            this.dialog.onNoConnection();
        }
        AppUtils.closeResponse(resp);
    }
}
