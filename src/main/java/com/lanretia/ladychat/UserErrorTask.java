/*
 * Runnable that calls the user activity's showAlert with 0 and null when run.
 */
package com.lanretia.ladychat;

class UserErrorTask implements Runnable {
    final UserInfoCallback parent;

    UserErrorTask(UserInfoCallback userInfoCallback) {
        this.parent = userInfoCallback;
    }

    @Override
    public void run() {
        this.parent.owner.showAlert(0, null);
    }
}
