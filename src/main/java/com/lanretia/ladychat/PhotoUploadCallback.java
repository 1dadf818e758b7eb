package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PhotoUploadCallback implements Callback {
    final ProfileActivity activity;

    PhotoUploadCallback(ProfileActivity activity) {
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
            // savePhotoList runs once the success count reaches photoCount; a failed upload is
            // never counted. Uploads end on several threads, so counting and checking are one step.
            synchronized (activity) {
                activity.uploadCount++;
                if (activity.photoCount == activity.uploadCount) {
                    activity.savePhotoList();
                }
            }
        } else {
            activity.showNoConnectionError();
        }
        AppUtils.closeResponse(response);
    }
}
