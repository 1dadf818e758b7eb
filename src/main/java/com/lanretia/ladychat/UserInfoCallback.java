/*
 * OkHttp callback for loading a user's info. A network failure posts UserErrorTask to the UI
 * thread. A successful response has its body read on the network thread and posted as a
 * UserResponseTask for parsing. Any response that arrives is closed afterwards, whatever its
 * status.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Response;

class UserInfoCallback implements okhttp3.Callback {
    final UserActivity owner;
    final Activity activity;

    UserInfoCallback(UserActivity userActivity, Activity act) {
        this.owner = userActivity;
        this.activity = act;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException ex) {
        this.activity.runOnUiThread(new UserErrorTask(this));
        ex.printStackTrace();
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body is read into a string before the response is closed below, because it
            // cannot be read after closing.
            String responseBody = response.body().string();
            this.activity.runOnUiThread(new UserResponseTask(this, responseBody));
        }
        AppUtils.closeResponse(response);
    }
}
