/*
 * OkHttp callback that passes a successful response body and its action code to the friend
 * activity's updateOnUiThread, then closes the response.
 */
package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Runs on the OkHttp callback thread; the action identifies which request the body answers.
 */
class FriendResponseCallback implements Callback {
    final FriendActivity activity;
    final int action;

    FriendResponseCallback(FriendActivity friendActivity, int action) {
        this.activity = friendActivity;
        this.action = action;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException iOException) {
        // Failures are only logged; the activity gets no update.
        iOException.printStackTrace();
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body is read here on the callback thread, before closeResponse runs, and is
            // passed on as a string.
            this.activity.updateOnUiThread(this.action, response.body().string());
        }
        AppUtils.closeResponse(response);
    }
}
