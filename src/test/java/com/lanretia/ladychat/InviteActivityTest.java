/*
 * Tests the invitation list. Bea, Cid and Dan each send Ann the same numbered api action, and Ann
 * then opens InviteActivity from the friends screen. Ann accepts, declines and blocks one
 * invitation each. Each clicked button must show its upper-case label while the row's other two
 * buttons disappear. The share button must then send a text that ends with Ann's nick and the
 * promo link.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Test
    public void acceptDeclineAndBlockMarkTheirRowsAndShareSendsTheLink() {
        String[] sids = new String[3], nicks = {nick("Bea"), nick("Cid"), nick("Dan")};
        for (int k = 0; k < 3; k++) {
            login(null, nicks[k]);
            sids[k] = AppUtils.getSessionId();
        }
        String ann = nick("Ann");
        ChatActivity chat = login(null, ann);
        // Ann is the current user at this point, so getOrCreateUid gives Ann's uid as the receiver
        // of all three requests.
        for (String sid : sids) api(sid, 18, "&ruid=" + AppUtils.getOrCreateUid());
        chat.tapFriends(null);
        FriendActivity friends = follow(chat, FriendActivity.class);
        friends.tapFriendAdd(null);
        InviteActivity invites = follow(friends, InviteActivity.class);
        waitFor(() -> invites.inviteAdapter.getCount() == 3);
        String[] buttons = {"invite_accept", "invite_decline", "invite_block"};
        View[] rows = new View[3];
        for (int k = 0; k < 3; k++) {
            // The position of each nick is looked up with row, so the test does not depend on the
            // order of the list.
            rows[k] = invites.inviteAdapter.getView(row(invites.inviteAdapter, 1, nicks[k]), null, invites.invitesList);
            rows[k].findViewById(AppUtils.getResourceId("id", buttons[k])).performClick();
        }
        String[] marks = {"accepted", "declined", "blocked"};
        for (int k = 0; k < 3; k++) {
            // The row views built above are kept, so the label change shows up in those same view
            // objects.
            TextView mark = rows[k].findViewById(AppUtils.getResourceId("id", buttons[k]));
            String label = AppUtils.getStringResUpper(marks[k]);
            waitFor(() -> label.equals(mark.getText().toString()));
            for (int j = 0; j < 3; j++) {
                if (j != k) assertEquals(View.GONE, rows[k].findViewById(AppUtils.getResourceId("id", buttons[j])).getVisibility());
            }
        }
        // After the three choices, the server's answer to action 26 for Ann must be exactly "1,0".
        assertEquals("1,0", api(AppUtils.getSessionId(), 26, ""));

        invites.tapShare(null);
        // The share intent is the one wrapped inside the started intent's EXTRA_INTENT, and it is
        // read from the chat's shadow.
        Intent share = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + ann + " : http://promo.example/a"));
    }
}
