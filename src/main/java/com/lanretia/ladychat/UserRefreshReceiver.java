/*
 * Broadcast receiver that makes the user activity update its friend buttons, passing false,
 * whenever a broadcast it is registered for arrives.
 */
package com.lanretia.ladychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserRefreshReceiver extends BroadcastReceiver {
    final UserActivity owner;

    UserRefreshReceiver(UserActivity userActivity) {
        this.owner = userActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.updateFriendButtons(false);
    }
}
