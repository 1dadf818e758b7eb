package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PostSendCallback implements Callback {
    final PostActivity activity;

    PostSendCallback(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.showNoConnectionError();
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body is read and dropped; only success matters.
            response.body().string();
            // Finishes once the success count equals photoCount; a failed upload is never counted,
            // so it stays open. Uploads end on several threads, so counting and checking are one step.
            synchronized (activity) {
                activity.uploadCount++;
                if (activity.photoCount == activity.uploadCount) {
                    // All photos uploaded, finish activity
                    activity.finish();
                }
            }
        } else {
            activity.showNoConnectionError();
        }
        AppUtils.closeResponse(response);
    }
}
