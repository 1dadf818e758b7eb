package com.lanretia.ladychat;

class FriendActionTask implements Runnable {
    final FriendActivity activity;
    final String data;
    final int mode;

    FriendActionTask(FriendActivity friendActivity, int i, String str) {
        this.activity = friendActivity;
        this.mode = i;
        this.data = str;
    }

    /**
     * Mode 0 parses "first,second" counts; mode 1 passes the data to loadThumbs; other modes do
     * nothing.
     */
    @Override // java.lang.Runnable
    public void run() {
        int i = 0;
        if (this.mode == 0) {
            int i2 = 0;
            try {
                String[] split = this.data.split(",");
                // If parsing fails, values already parsed are kept and the rest stay 0.
                i2 = Integer.parseInt(split[0]);
                i = Integer.parseInt(split[1]);
            } catch (Exception unused) {
            }
            // Example: "3,5" sets the add-friend count to 5 and, since 3 > 0, loads online
            // friends.
            if (i > 0) {
                this.activity.setAddFriendCount(i);
            }
            // A first value of 0 or less, or a failed parse, refreshes the friend list instead.
            if (i2 <= 0) {
                this.activity.refreshFriends();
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
