/*
 * Tests PostActivity end to end. Ann, linked to Bea, opens the post screen from the friends
 * screen. A picked file that does not exist is refused with an error toast. One real photo is
 * accepted, and a second add is refused because the limit is one. The post is then sent. Logged in
 * again as Bea, the friends feed must show the post with a photo id whose image file exists on the
 * media server.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static org.junit.Assert.*;

import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class PostActivityTest {

    @Test
    public void aPostWithOnePhotoAppearsInTheFriendsFeedWithItsPhoto() {
        // Storage permission is granted before the photo picker is used.
        grantStorage();
        String bea = nick("Bea");
        login(null, bea);
        String beaUid = AppUtils.getOrCreateUid(), beaSid = AppUtils.getSessionId();
        ChatActivity chat = login(null, nick("Ann"));
        String annUid = AppUtils.getOrCreateUid();
        api(AppUtils.getSessionId(), 18, "&ruid=" + beaUid);
        api(beaSid, 23, "&ruid=" + annUid);
        chat.tapFriends(null);
        FriendActivity friends = follow(chat, FriendActivity.class);
        view(friends, "friendchatentry").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PostActivity post = follow(friends, PostActivity.class);

        post.tapAddPhoto(null);
        // gone.jpg is never created in the cache dir, so the pick leads to the error toast and
        // adds no attachment.
        pick(post, 1, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg")));
        assertEquals(0, post.attachmentsLayout.getChildCount()); // no picture to upload
        assertEquals(post.getString(R.string.error) + " " + post.getString(R.string.photos), ShadowToast.getTextOfLatestToast());
        post.tapAddPhoto(null);
        pick(post, 1, image("beach.jpg"));
        assertEquals(1, post.attachmentsLayout.getChildCount());
        post.tapAddPhoto(null);
        // The toast reads the limit label, then " 1 ", then the photos label, so a second photo is
        // refused.
        assertEquals(post.getString(R.string.limit) + " 1 " + post.getString(R.string.photos), ShadowToast.getTextOfLatestToast());
        ((EditText) view(post, "postingentry")).setText("beach day");
        post.tapSubmitPost(null);
        // The screen finishes once the post has been submitted.
        waitFor(post::isFinishing);

        // Logs in again as Bea with her saved uid so the feed is read from her side.
        ChatActivity beaChat = login(beaUid, bea);
        ChatFeed.lastLoadTime = 0;
        beaChat.tapFriends(null);
        FriendActivity feed = follow(beaChat, FriendActivity.class);
        waitFor(() -> row(feed.chatManager.adapter, 4, "beach day") >= 0);
        // Field 8 of the feed row holds the photo id.
        String photo = feed.chatManager.adapter.getPostField(row(feed.chatManager.adapter, 4, "beach day"), 8);
        assertFalse(photo.isEmpty());
        // The uploaded image is stored under Ann's uid, an underscore and the photo id, with a
        // .jpg extension.
        assertFalse(get("http://service.example/media/chatphotos/" + annUid + "_" + photo + ".jpg").isEmpty());
    }
}
