/*
 * Tests the chat screen's navigation in Robolectric: the "more" tab's dialog entries, the options
 * menu items and the tab row must each start the expected activity or show the search dialog. The
 * second test checks where a tapped poster leads: the user's own row goes to ProfileActivity,
 * another user's row goes to UserActivity with that user's uid and nick. Robolectric keeps one
 * queue of started intents, and every getNextStartedActivity call removes the head of it. Each
 * check therefore has to follow the click that caused it, in the same order.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static com.lanretia.ladychat.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatMenusTest {

    /**
     * Every chat that ChatSupport.open recorded is destroyed here, and the posting flag and
     * default locale are restored, so the next test starts without this test's receivers and
     * state.
     */
    @After
    public void closeChats() {
        closeAll();
    }

    @Test
    public void moreMenuActionBarAndTabsOpenTheirScreens() {
        // No login is awaited, because these menus and tabs open screens without a session.
        ChatActivity chat = open("xi", "0");
        more(chat, "tv_search");
        fill(ShadowDialog.getLatestDialog(), "textbox", "weather", "searchsubmit");
        // Reading the search intent consumes it, so the assertStarted after the next entry sees
        // MessageActivity and not SearchActivity.
        Intent search = shadowOf(chat).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("weather", search.getStringExtra("query"));
        more(chat, "tv_messages");
        assertStarted(chat, MessageActivity.class);
        more(chat, "tv_online");
        assertStarted(chat, OnlineActivity.class);

        shadowOf(chat).clickMenuItem(R.id.menu_profile);
        assertStarted(chat, ProfileActivity.class);
        shadowOf(chat).clickMenuItem(R.id.menu_messages);
        assertStarted(chat, MessageActivity.class);
        shadowOf(chat).clickMenuItem(R.id.menu_online);
        assertStarted(chat, OnlineActivity.class);
        // The dialog shown before the click is kept so the test can prove that menu_search builds
        // a new dialog and does not re-show an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(chat).clickMenuItem(R.id.menu_search);
        Dialog searchBox = ShadowDialog.getLatestDialog();
        assertNotSame(before, searchBox);
        assertNotNull(view(searchBox, "searchsubmit"));

        tab(chat, "trow3title");
        assertStarted(chat, ProfileActivity.class);
        tab(chat, "trow4title");
        assertStarted(chat, FriendActivity.class);
    }

    @Test
    public void tappingAPosterOpensOnesOwnProfileAfterAc21AndOtherUsersTheirPage() {
        // uid pads the tag with zeros and cuts it to 20 characters, so "job5poster" (10
        // characters) becomes "job5poster" followed by ten zeros.
        String stranger = uid("job5poster");
        String[] other = otherUser(stranger, "Stranger", "xj");
        // The stranger posts before this chat opens, so the post is already on the first page the
        // chat loads.
        post(other[0], "xj", "0", "", "from a stranger");
        ChatActivity chat = openLoggedIn("xj", "0");
        // With a nick already saved, the talk dialog posts directly and the nick prompt seen in
        // ChatPostingTest does not appear.
        AppUtils.savePref("nick", "Myself");
        tapUp(view(chat, "chatentry"));
        fill(ShadowDialog.getLatestDialog(), "talktext", "from me", "talksubmit");
        // Newest rows come first, so the user's own post is row 0 and the stranger's post is row
        // 1.
        waitForRows(chat, 2);

        poster(chat, 0).performClick();
        // ProfileActivity is started some time after the click, so the test waits until an intent
        // is queued before reading it.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertStarted(chat, ProfileActivity.class);
        poster(chat, 1).performClick();
        Intent user = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(stranger, user.getStringExtra("uid"));
        assertEquals("Stranger", user.getStringExtra("nick"));
    }

    /**
     * A fresh row view is bound with no convertView, and its profile_frame carries the click
     * behaviour the adapter attached.
     */
    private static View poster(ChatActivity chat, int row) {
        return chat.chatPoller.adapter.getView(row, null, chat.chatPoller.bounceList).findViewById(R.id.profile_frame);
    }

    /** The "more" tab, then one of its entries. */
    private static void more(ChatActivity chat, String entry) {
        tab(chat, "trow5title");
        // This pins the "more" dialog's background to one exact colour value.
        assertEquals(0x99000000, background(ShadowDialog.getLatestDialog()));
        view(ShadowDialog.getLatestDialog(), entry).performClick();
        // Work the click posts to the main looper, such as starting an activity, runs before the
        // caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The click goes to the parent of the title text, the view that reacts to a tab tap.
     */
    private static void tab(ChatActivity chat, String title) {
        ((View) view(chat, title).getParent()).performClick();
    }

    /**
     * If nothing was started the result is null, and the test fails with an exception instead of
     * an assertion message.
     */
    private static void assertStarted(ChatActivity chat, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
