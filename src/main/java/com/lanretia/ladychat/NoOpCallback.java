/*
 * OkHttp callback for requests whose result is not used: a failure only prints its stack trace,
 * and any response is closed.
 */
package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Response;

final class NoOpCallback implements okhttp3.Callback {
    NoOpCallback() {
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException ex) {
        ex.printStackTrace();
    }

    @Override
    public void onResponse(okhttp3.Call call, Response resp) {
        AppUtils.closeResponse(resp);
    }
}
