/*
 * Handles the response to a post request. On success it closes PostActivity only when photoCount
 * is zero, so a post with photos keeps the activity open. Failures and error codes show the
 * no-connection error.
 */
package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PostFinishCallback implements Callback {
    final PostActivity activity;

    PostFinishCallback(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.showNoConnectionError();
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            if (activity.photoCount == 0) {
                activity.finish();
            }
        } else {
            activity.showNoConnectionError();
        }
        AppUtils.closeResponse(response);
    }
}
