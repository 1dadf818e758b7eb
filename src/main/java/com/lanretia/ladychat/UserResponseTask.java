/*
 * Runnable that hands one user info response body to the user activity's parseUserInfo when run.
 */
package com.lanretia.ladychat;

class UserResponseTask implements Runnable {
    final UserInfoCallback parent;
    final String body;

    UserResponseTask(UserInfoCallback userInfoCallback, String body) {
        this.parent = userInfoCallback;
        this.body = body;
    }

    @Override
    public void run() {
        this.parent.owner.parseUserInfo(this.body);
    }
}
