package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Response;

/**
 * On success, marks the profile as saved and calls onProfileSaved on the callback thread, not
 * the UI thread. On failure, message 0 is shown on the UI thread.
 */
class ProfileCallback implements okhttp3.Callback {
    final ProfileActivity profileActivity;
    final Activity activity;

    ProfileCallback(ProfileActivity profileActivity, Activity activity) {
        this.profileActivity = profileActivity;
        this.activity = activity;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        activity.runOnUiThread(new ProfileErrorTask(this));
        e.printStackTrace();
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            response.body().string();
            profileActivity.profileSaved = true;
            profileActivity.onProfileSaved();
        }
        // The response is closed whether or not the call succeeded.
        AppUtils.closeResponse(response);
    }
};
