package com.lanretia.ladychat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Runs on the OkHttp callback thread after the user lookup request.
 */
class UserLookupCallback implements Callback {
    final ChatPostAdapter owner;
    final String uid;
    final String nick;
    final String photo;

    UserLookupCallback(ChatPostAdapter chatPostAdapter, String uid, String nick, String photo) {
        this.owner = chatPostAdapter;
        this.uid = uid;
        this.nick = nick;
        this.photo = photo;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, final IOException iOException) {
        // On failure no profile opens; nothing is retried.
        iOException.printStackTrace();
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // The response body becomes the current nick before the nick state is checked for this
            // user.
            AppUtils.setCurrentNick(response.body().string());
            int checkNickState = AppUtils.checkNickState(this.uid);
            // State 2 opens the poster's profile, state 1 opens the profile, and any other state does nothing.
            if (checkNickState == 2) {
                this.owner.openUserProfile(this.uid, this.nick, this.photo);
            } else if (checkNickState == 1) {
                this.owner.openProfile();
            }
        }
        // Closed on both the success and the error path.
        AppUtils.closeResponse(response);
    }
}
