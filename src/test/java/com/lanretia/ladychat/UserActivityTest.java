/*
 * Covers the UserActivity actions between two accounts: one account logs in to get a uid, then the
 * other logs in and opens the first user's screen with uid, nick and photo extras. Friend,
 * unfriend, hide, block and message each go through the screen's buttons and dialogs. Their
 * effects are read from ChannelFlags, AppUtils state, the server through api, or by logging back
 * in as the other user. Logging in again with a known uid makes that user current, so the other
 * side is always read after the first side's action.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class UserActivityTest {

    @Test
    public void friendRequestShowsAsAnInviteForTheOtherUser() {
        String bea = nick("Bea"), ann = nick("Ann");
        login(null, bea);
        String beaUid = AppUtils.getOrCreateUid();
        login(null, ann);
        UserActivity user = start(UserActivity.class, "uid", beaUid, "nick", bea, "photo", "0");
        view(user, "userfriend").performClick();
        // Confirming in the dialog sends the request; the local requested flag and the
        // friends_requested toast arrive asynchronously, so both are waited for.
        ShadowDialog.getLatestDialog().findViewById(AppUtils.getResourceId("id", "friendrequestbutton")).performClick();
        waitFor(() -> ChannelFlags.isRequested(beaUid));
        waitFor(() -> user.getString(AppUtils.getResourceId("string", "friends_requested")).equals(ShadowToast.getTextOfLatestToast()));

        // Logging back in with Bea's uid makes her the current user, whose invite list must hold
        // exactly one entry, named with Ann's nick.
        login(beaUid, bea);
        InviteActivity invites = start(InviteActivity.class);
        waitFor(() -> invites.inviteAdapter.getCount() == 1);
        TextView name = (TextView) invites.inviteAdapter.getView(0, null, invites.invitesList)
                .findViewById(AppUtils.getResourceId("id", "invite_name"));
        assertEquals(ann, name.getText().toString());
    }

    @Test
    public void unfriendSwitchesTheButtonsBack() {
        String bea = nick("Bea");
        login(null, bea);
        String beaUid = AppUtils.getOrCreateUid(), beaSid = AppUtils.getSessionId();
        login(null, nick("Ann"));
        // One api call from each account sets up the friendship before the screen opens, so the
        // screen must show userunfriend and hide userfriend.
        api(AppUtils.getSessionId(), 18, "&ruid=" + beaUid);
        api(beaSid, 23, "&ruid=" + AppUtils.getOrCreateUid());
        UserActivity user = start(UserActivity.class, "uid", beaUid, "nick", bea, "photo", "0");
        waitFor(() -> shown(view(user, "userunfriend")));
        assertFalse(shown(view(user, "userfriend")));

        view(user, "userunfriend").performClick();
        ShadowDialog.getLatestDialog().findViewById(AppUtils.getResourceId("id", "unfriendrequestbutton")).performClick();
        // The buttons swap back only once the unfriend is done, hence the wait; the api check then
        // confirms that the server state changed too.
        waitFor(() -> shown(view(user, "userfriend")));
        assertFalse(shown(view(user, "userunfriend")));
        assertEquals("0,0", api(AppUtils.getSessionId(), 26, ""));
    }

    @Test
    public void hideStaysLocalAndBlockIsKeptAndSent() {
        String bea = nick("Bea");
        login(null, bea);
        String beaUid = AppUtils.getOrCreateUid();
        api(AppUtils.getSessionId(), 3, "&pos=hello&top=hi&lang=en");
        login(null, nick("Ann"));
        String sid = AppUtils.getSessionId();
        // Bea's post makes the search by her uid non-empty, so a later empty result shows that the
        // block reached the server.
        assertNotEquals("[]", api(sid, 19, "&qy=" + beaUid));
        UserActivity user = start(UserActivity.class, "uid", beaUid, "nick", bea, "photo", "0");

        user.tapBlock(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0x99000000, background(dialog));
        // Hide only sets the local flag: the server search still returns Bea's post.
        dialog.findViewById(AppUtils.getResourceId("id", "hidebutton")).performClick();
        assertTrue(ChannelFlags.isHidden(beaUid));
        assertNotEquals("[]", api(sid, 19, "&qy=" + beaUid));

        // Block is kept locally as entry 1 of the dislike state and also sent, after which the
        // server search by her uid turns empty.
        dialog.findViewById(AppUtils.getResourceId("id", "blockbutton")).performClick();
        assertTrue(AppUtils.getDislikeState(beaUid)[1]);
        waitFor(() -> "[]".equals(api(sid, 19, "&qy=" + beaUid)));
    }

    @Test
    public void messageIsSentAndReceived() {
        String bea = nick("Bea"), ann = nick("Ann");
        login(null, bea);
        String beaUid = AppUtils.getOrCreateUid();
        login(null, ann);
        UserActivity user = start(UserActivity.class, "uid", beaUid, "nick", bea, "photo", "0");
        user.tapMessage(null);
        SendMessageActivity send = follow(user, SendMessageActivity.class);
        ((EditText) view(send, "sendtext")).setText("see you at noon");
        // Sending finishes the screen and shows message_sent.
        send.tapSend(null);
        waitFor(send::isFinishing);
        assertEquals(send.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());

        ChatActivity chat = login(beaUid, bea);
        // Bea's chat shows a new-message count of 1 once it has fetched.
        waitFor(() -> "1".equals(((TextView) view(chat, "ibutton_new_messages")).getText().toString()));
        // lastFetchTime is static, so it is shared across activities in this process; it is reset
        // before the messages screen opens.
        MessageActivity.lastFetchTime = 0;
        chat.tapMessages(null);
        MessageActivity messages = follow(chat, MessageActivity.class);
        waitFor(() -> messages.messageAdapter.getCount() == 1);
        // Column 2 holds the sender's nick and column 4 the message text.
        assertEquals(ann, messages.messageAdapter.getPostField(0, 2));
        assertEquals("see you at noon", messages.messageAdapter.getPostField(0, 4));
    }

    @Test
    public void anUnknownUserShowsTheAlertWhoseButtonCloses() {
        login(null, nick("Ann"));
        // A uid that no server user has makes the screen show the no_connection alert, and its
        // button finishes the whole screen.
        UserActivity user = start(UserActivity.class, "uid", "nosuchuser0000000000", "nick", "Ghost", "photo", "0");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(user.getString(R.string.no_connection),
                ((TextView) alert.findViewById(R.id.alerttext)).getText().toString());
        alert.findViewById(R.id.alertagain).performClick();
        assertTrue(user.isFinishing());
    }
}
