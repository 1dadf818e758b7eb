/*
 * Glide bitmap target that draws into the given view and stores the owning user activity.
 */
package com.lanretia.ladychat;

import android.widget.ImageView;

class UserAvatarTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final UserActivity owner;

    UserAvatarTarget(UserActivity userActivity, ImageView view) {
        super(view);
        this.owner = userActivity;
    }
}
