/*
 * Glide bitmap target for an image view that also keeps a reference to the chat post adapter.
 */
package com.lanretia.ladychat;

import android.widget.ImageView;

class ImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final ChatPostAdapter owner;

    ImageTarget(ChatPostAdapter chatPostAdapter, ImageView imageView) {
        super(imageView);
        this.owner = chatPostAdapter;
    }
}
