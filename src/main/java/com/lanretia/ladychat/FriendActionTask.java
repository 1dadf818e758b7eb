/*
 * Runnable that applies a friend request result to the friend activity by mode: mode 0 parses two
 * counts, mode 1 loads thumbnails from the data, and other modes do nothing.
 */
package com.lanretia.ladychat;

class FriendActionTask implements Runnable {
    final FriendActivity activity;
    final String data;
    final int mode;

    FriendActionTask(FriendActivity friendActivity, int mode, String data) {
        this.activity = friendActivity;
        this.mode = mode;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public void run() {
        int inviteCount = 0;
        if (this.mode == 0) {
            int friendCount = 0;
            try {
                // Expects data of the form "friends,invites", e.g. "3,2" sets the add-friend count
                // to 2 and then loads online friends.
                String[] split = this.data.split(",");
                friendCount = Integer.parseInt(split[0]);
                // If the second value is missing, this line throws after friendCount is already
                // set, so friends still load but no invite count is applied.
                inviteCount = Integer.parseInt(split[1]);
            } catch (Exception unused) {
            }
            if (inviteCount > 0) {
                this.activity.setAddFriendCount(inviteCount);
            }
            // A first value of 0 or less, or a failed parse, shows the no-friends alert instead.
            if (friendCount <= 0) {
                this.activity.showNoFriends();
                return;
            } else {
                this.activity.loadOnlineFriends();
                return;
            }
        }
        if (this.mode == 1) {
            this.activity.loadThumbs(this.data);
        }
    }
}
