/*
 * Tests OnlineActivity in two modes. As the online list, a row for Bea after her post carries her
 * text, and tapping its profile frame opens UserActivity with her uid and nick. As the friends
 * list, opened from FriendActivity, the screen gets an upper-cased title and lists only Bea, not
 * Cid, who logged in but has no link to Ann.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {

    @Test
    public void onlineRowsOpenThePostersProfile() {
        String bea = nick("Bea");
        login(null, bea);
        String beaUid = AppUtils.getOrCreateUid();
        // Bea posts with the same parameters that ChatSupport.post sends for action 3, with an
        // empty topic.
        api(AppUtils.getSessionId(), 3, "&pos=anyone+here&top=&lang=en");
        ChatActivity chat = login(null, nick("Ann"));
        chat.tapOnline(null);
        OnlineActivity online = follow(chat, OnlineActivity.class);
        // The list loads asynchronously, so the test waits until Bea's row exists before reading
        // it.
        waitFor(() -> row(online.onlineAdapter, 1, bea) >= 0);
        int i = row(online.onlineAdapter, 1, bea);
        assertEquals("anyone here", online.onlineAdapter.getPostField(i, 4));

        online.onlineAdapter.getView(i, null, online.onlineList).findViewById(AppUtils.getResourceId("id", "profile_frame")).performClick();
        Intent profile = shadowOf(online).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(beaUid, profile.getStringExtra("uid"));
        assertEquals(bea, profile.getStringExtra("nick"));
    }

    @Test
    public void friendsListShowsOnlyFriends() {
        String bea = nick("Bea"), cid = nick("Cid");
        login(null, bea);
        String beaUid = AppUtils.getOrCreateUid(), beaSid = AppUtils.getSessionId();
        // Cid logs in but gets no friend link, so a list of exactly one row shows that Cid is left
        // out.
        login(null, cid);
        ChatActivity chat = login(null, nick("Ann"));
        api(AppUtils.getSessionId(), 18, "&ruid=" + beaUid);
        api(beaSid, 23, "&ruid=" + AppUtils.getOrCreateUid());
        chat.tapFriends(null);
        FriendActivity friends = follow(chat, FriendActivity.class);
        friends.tapFriendList(null);
        OnlineActivity list = follow(friends, OnlineActivity.class);
        assertEquals(list.getString(R.string.friends).toUpperCase(), ((TextView) view(list, "onlinetitle")).getText().toString());
        // The test waits until the list has any row and then asserts exactly one, Bea's.
        waitFor(() -> list.onlineAdapter.getCount() > 0);
        assertEquals(1, list.onlineAdapter.getCount());
        assertEquals(bea, list.onlineAdapter.getPostField(0, 1));
    }
}
