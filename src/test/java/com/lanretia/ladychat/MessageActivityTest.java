/*
 * Tests MessageActivity. Three incoming messages must fill the list and be cached in the
 * "messages" and "messagestop" prefs. Tapping a message opens a popup with the conversation for
 * that sender only. A message fetched later from another user must not change the open popup.
 * Deleting takes a confirming tap and removes the message from the cache and the server. A user
 * with no messages gets a toast, and destroying the screen unregisters its receivers.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class MessageActivityTest {

    /**
     * lastFetchTime is static and outlives a test, so it is zeroed before each one.
     */
    @Before
    public void noThrottle() {
        MessageActivity.lastFetchTime = 0;
    }

    @Test
    public void listIsCachedConversationPerUserAndDeleteAfterConfirming() {
        String bea = nick("Bea");
        login(null, bea);
        String beaSid = AppUtils.getSessionId();
        login(null, nick("Cid"));
        String cidSid = AppUtils.getSessionId();
        ChatActivity chat = login(null, nick("Ann"));
        String ann = "&ruid=" + AppUtils.getOrCreateUid();
        // Bea sends "one" and "three" and Cid sends "two", all to Ann.
        api(beaSid, 9, ann + "&msg=one");
        api(cidSid, 9, ann + "&msg=two");
        api(beaSid, 9, ann + "&msg=three");

        chat.tapMessages(null);
        MessageActivity messages = follow(chat, MessageActivity.class);
        waitFor(() -> messages.messageAdapter.getCount() == 3);
        // After loading, "messagestop" holds the id of the first row and "messages" holds the
        // cached text, with each message quoted.
        assertEquals(messages.messageAdapter.getFirstPostId(), AppUtils.getPref("messagestop"));
        assertTrue(AppUtils.getPref("messages").contains("\"three\""));

        int last = row(messages.messageAdapter, 4, "one");
        messages.messageAdapter.getView(last, null, messages.messageList).findViewById(AppUtils.getResourceId("id", "message")).performClick();
        ConversationPopup popup = messages.messageAdapter.popup;
        // The popup holds only Bea's two messages, not Cid's.
        assertEquals(2, popup.adapter.getCount());
        View received = popup.adapter.getView(0, null, popup.messageList).findViewById(R.id.sender);
        assertEquals(View.VISIBLE, received.getVisibility());
        // A received message shows its sender, aligned to the left.
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) received.getLayoutParams()).gravity);

        // a newer message from someone else, fetched while the popup is open, leaves it on Bea's conversation
        api(cidSid, 9, ann + "&msg=four");
        // Zeroed again so the refetch triggered just below is not held back.
        MessageActivity.lastFetchTime = 0;
        // The receiver is called directly with a "moremessages" intent, without sending a
        // broadcast.
        new MessageReceiver(messages).onReceive(messages, new Intent("moremessages"));
        waitFor(() -> messages.messageAdapter.getCount() == 4);
        assertEquals(2, popup.adapter.getCount());
        assertTrue(row(popup.adapter, 4, "one") >= 0);

        last = row(messages.messageAdapter, 4, "one");
        messages.messageAdapter.getView(last, null, messages.messageList).findViewById(AppUtils.getResourceId("id", "messagedelete")).performClick();
        // The delete button alone removes nothing; the row stays until the dialog is confirmed.
        assertEquals(4, messages.messageAdapter.getCount());
        ShadowDialog.getLatestDialog().findViewById(AppUtils.getResourceId("id", "deleterequest")).performClick();
        waitFor(() -> messages.messageAdapter.getCount() == 3);
        assertFalse(AppUtils.getPref("messages").contains("\"one\""));
        // Deleting on the server happens asynchronously, so the test polls the server's list until
        // "one" is gone.
        waitFor(() -> !api(AppUtils.getSessionId(), 10, "&mid=0").contains("\"one\""));
    }

    @Test
    public void noMessagesShowsNoMessagesAndClosingStopsListening() {
        ChatActivity chat = login(null, nick("Eve"));
        chat.tapMessages(null);
        // The activity is built here and not through follow, so the test keeps its controller and
        // can drive the lifecycle.
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        MessageActivity messages = screen.get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(messages.getString(R.string.no_messages), ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages.messageAdapter.getCount());

        // Registration of moreReceiver is checked before the screen is destroyed, so the false
        // results after destroy show the unregister happened.
        assertTrue(listening(messages, "moreReceiver"));
        screen.pause().stop().destroy();
        assertFalse(listening(messages, "moreReceiver"));
        assertFalse(listening(messages, "deleteReceiver"));
    }
}
