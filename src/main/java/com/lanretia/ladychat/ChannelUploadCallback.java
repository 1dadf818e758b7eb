package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Runs on the OkHttp callback thread after the request made for a channel post.
 */
class ChannelUploadCallback implements Callback {
    final ChatPostAdapter owner;
    final String channelId;
    final String channelName;
    final String text;

    ChannelUploadCallback(ChatPostAdapter chatPostAdapter, String str, String str2, String str3) {
        this.owner = chatPostAdapter;
        this.channelId = str;
        this.channelName = str2;
        this.text = str3;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, final IOException iOException) {
        // On failure the post is dropped; nothing is retried.
        iOException.printStackTrace();
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // The response body becomes the current nick before the nick state is checked for this
            // channel.
            AppUtils.setCurrentNick(response.body().string());
            int checkNickState = AppUtils.checkNickState(this.channelId);
            // State 2 opens the poster's profile, state 1 opens the profile, and any other state does nothing.
            if (checkNickState == 2) {
                this.owner.openUserProfile(this.channelId, this.channelName, this.text);
            } else if (checkNickState == 1) {
                this.owner.openProfile();
            }
        }
        // Closed on both the success and the error path.
        AppUtils.closeResponse(response);
    }
}
