/*
 * Binds chat posts, each stored as a JSON array, into row views and loads avatars and attached
 * photos with Glide into ImageTarget objects. bindPost reads fields by fixed index: 1 name, 3
 * topic, 4 message, 5 time, 6 chat id, 7 avatar flag and 8 photo id. Name, topic and message are
 * rendered as HTML. The profile frame and topic are tagged with the row position and use this
 * adapter as their click listener.
 */
package com.lanretia.ladychat;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;

public class PhotoPostAdapter extends ChatPostAdapter {
    protected final boolean enabled = false;
    public PhotoPostAdapter(Context context) {
        super(context);
    }

    // Loads image into target with a placeholder
    protected void loadImage(String imageUrl, ImageView imageView) {
        try {
            // Appending cacheSuffix as a query means a different suffix yields a different URL,
            // and so a different Glide cache key.
            String cacheUrl = imageUrl + "?" + App.cacheSuffix;
            ImageTarget target = new ImageTarget(this, imageView);
            int placeholderRes = R.drawable.placeholder;
            Glide.with(activity).load(cacheUrl).asBitmap().placeholder(placeholderRes).into(target);
        } catch (Exception e) {
        }
    }

    // Loads chat photo into ImageView using chat ID and photo ID
    protected void loadChatPhoto(String chatId, ImageView imageView, String photoId) {
        try {
            // The file name is the chat id and photo id joined by an underscore; for example, chat
            // 12 with photo 5 gives 12_5.jpg.
            String imageUrl = "http://service.example/media/chatphotos/" + chatId + "_" + photoId + ".jpg";
            loadImage(imageUrl, imageView);
        } catch (Exception e) {
        }
    }

    // Binds post data to the given view
    @Override
    protected boolean bindPost(View convertView, int position) {
        try {
            JSONArray post = (JSONArray) posts.get(position);
            // A null post returns false. Any exception later in binding is caught, and the method
            // still returns true.
            if (post == null) return false;
            CircleImageView circleImageView = (CircleImageView) convertView.findViewById(AppUtils.getResourceId("id", "profile_image"));
            TextView postTextView = (TextView) convertView.findViewById(AppUtils.getResourceId("id", "chat_post"));
            TextView nameTextView = (TextView) convertView.findViewById(AppUtils.getResourceId("id", "profile_name"));
            TextView timeTextView = (TextView) convertView.findViewById(AppUtils.getResourceId("id", "post_time"));
            TextView topicTextView = (TextView) convertView.findViewById(AppUtils.getResourceId("id", "post_topic"));
            String name = post.getString(1);
            String rawTime = post.getString(5);
            rawTime = AppUtils.getRelativeTime(rawTime);
            String topic = post.getString(3);
            String message = post.getString(4);
            String avatarFlag = post.getString(7);
            String photoId = post.getString(8);
            // The avatar is loaded only when the flag is exactly the string "1".
            if ("1".equals(avatarFlag)) {
                loadAvatar(circleImageView, position);
            }
            // The post image view is looked up and filled only when a non-empty photo id is
            // present.
            if (photoId != null && photoId.length() > 0) {
                ImageView imageView = (ImageView) convertView.findViewById(AppUtils.getResourceId("id", "chat_post_image"));
                loadChatPhoto(post.getString(6), imageView, photoId);
            }
            nameTextView.setText(Html.fromHtml(name));
            timeTextView.setText(rawTime);
            topicTextView.setText(Html.fromHtml(topic));
            // An empty message hides the text view instead of showing blank text.
            if (message.length() == 0) {
                AppUtils.hideView(postTextView);
            } else {
                postTextView.setText(Html.fromHtml(message));
            }
            View profileFrameLayout = convertView.findViewById(AppUtils.getResourceId("id", "profile_frame"));
            // The position tags let this adapter's shared click handler tell which post was
            // tapped.
            profileFrameLayout.setTag(position);
            profileFrameLayout.setOnClickListener(this);
            topicTextView.setTag(position);
            topicTextView.setOnClickListener(this);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public int getCount() {
        try {
            // A null posts list counts as zero rows.
            return posts == null ? 0 : posts.size();
        } catch (Exception e) {
        }
        return 0;
    }
}
