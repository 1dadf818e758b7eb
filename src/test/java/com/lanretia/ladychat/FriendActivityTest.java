/*
 * Tests FriendActivity against the server through the Chat helpers. In the first test Bea, Cid and
 * Ann log in one after another, and numbered api actions link Ann to the other two before Ann
 * opens the friends screen. That screen must show the count "1", Bea's feed post and a thumbnail
 * that opens Bea's profile, and its entry must start PostActivity. In the second test a user with
 * no friends gets an alert whose button starts InviteActivity, while the help dialog's button only
 * closes it.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class FriendActivityTest {

    @Test
    public void showsCountsOnlineFriendsAndTheFriendsFeed() {
        String bea = nick("Bea");
        login(null, bea);
        // The uid and sid are read right after each login call, while that user is still the
        // current one.
        String beaUid = AppUtils.getOrCreateUid(), beaSid = AppUtils.getSessionId();
        // Bea's text is sent with '+' for spaces, and it is expected back as "picnic on sunday" in
        // field 4 of the first feed row.
        api(beaSid, 16, "&pos=picnic+on+sunday");
        login(null, nick("Cid"));
        String cidSid = AppUtils.getSessionId();
        ChatActivity chat = login(null, nick("Ann"));
        String annUid = AppUtils.getOrCreateUid();
        api(AppUtils.getSessionId(), 18, "&ruid=" + beaUid);
        api(beaSid, 23, "&ruid=" + annUid);
        api(cidSid, 18, "&ruid=" + annUid);
        // lastLoadTime is static, so it is set to zero before the friends screen opens.
        ChatFeed.lastLoadTime = 0;

        chat.tapFriends(null);
        FriendActivity friends = follow(chat, FriendActivity.class);
        // The thumbnails are built asynchronously, so the test checks the layout for null before
        // counting; the single thumbnail is Bea's, as the click below shows.
        waitFor(() -> friends.thumbsLayout != null && friends.thumbsLayout.getChildCount() == 1);
        assertEquals("1", ((TextView) view(friends, "ibutton_addfriend_num")).getText().toString());
        waitFor(() -> friends.chatManager.adapter != null);
        assertEquals("picnic on sunday", friends.chatManager.adapter.getPostField(0, 4));

        ((ViewGroup) friends.thumbsLayout.getChildAt(0)).getChildAt(0).performClick();
        Intent profile = shadowOf(friends).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(beaUid, profile.getStringExtra("uid"));

        // The entry reacts to a lifted finger, so one ACTION_UP event is enough to start
        // PostActivity.
        view(friends, "friendchatentry").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(PostActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutFriendsTheAlertOffersInvitesAndHelpOnlyCloses() {
        ChatActivity chat = login(null, nick("Eve"));
        chat.tapFriends(null);
        FriendActivity friends = follow(chat, FriendActivity.class);
        // The no-friends alert appears only after the screen has loaded, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(friends.getString(R.string.no_friends),
                ((TextView) alert.findViewById(AppUtils.getResourceId("id", "alerttext"))).getText().toString());
        alert.findViewById(AppUtils.getResourceId("id", "alertagain")).performClick();
        assertFalse(alert.isShowing());
        assertEquals(InviteActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());

        // The help dialog uses the same alerttext and alertagain ids, but there alertagain starts
        // nothing; the null next intent proves this.
        friends.tapFriendHelp(null);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(friends.getString(R.string.help_friends),
                ((TextView) help.findViewById(AppUtils.getResourceId("id", "alerttext"))).getText().toString());
        help.findViewById(AppUtils.getResourceId("id", "alertagain")).performClick();
        assertFalse(help.isShowing());
        assertNull(shadowOf(friends).getNextStartedActivity());
    }
}
