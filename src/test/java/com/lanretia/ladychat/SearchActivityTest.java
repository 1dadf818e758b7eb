/*
 * Exercises SearchActivity, opened both through the chat's search dialog and by a direct start,
 * over posts that api creates under one login and that a second login reads. ToastWithView is
 * installed so toasts shown by the app carry a view, which lets ShadowToast report their text.
 * Results arrive asynchronously, so each check first waits on the adapter count or on a toast.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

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
public class SearchActivityTest {

    @Test
    public void queryOfThreeOrMoreCharactersListsMatchingPosts() {
        String word = nick("kiwi");
        login(null, nick("Bea"));
        api(AppUtils.getSessionId(), 3, "&pos=I+like+" + word + "&top=fruit&lang=en");
        ChatActivity chat = login(null, nick("Ann"));

        chat.tapSearch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText box = dialog.findViewById(AppUtils.getResourceId("id", "textbox"));
        // Two characters are below the three-character minimum, so submitting shows min_search and
        // starts no activity.
        box.setText("ki");
        dialog.findViewById(AppUtils.getResourceId("id", "searchsubmit")).performClick();
        assertEquals(chat.getString(R.string.min_search), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());

        box.setText(word);
        dialog.findViewById(AppUtils.getResourceId("id", "searchsubmit")).performClick();
        SearchActivity search = follow(chat, SearchActivity.class);
        // The wait only shows that results arrived; the exact count of 1 then rules out extra
        // matches. Column 4 holds the post text, with the + in the query read back as spaces.
        waitFor(() -> search.adapter.getCount() > 0);
        assertEquals(1, search.adapter.getCount());
        assertEquals("I like " + word, search.adapter.getPostField(0, 4));
    }

    @Test
    public void aUsersPostsArePagedWithBotcid() {
        String bea = nick("Bea");
        login(null, bea);
        String beaUid = AppUtils.getOrCreateUid();
        // 32 posts are two more than the 30 that the first page is expected to hold.
        for (int k = 1; k <= 32; k++) api(AppUtils.getSessionId(), 3, "&pos=post" + k + "&top=&lang=en");
        login(null, nick("Ann"));
        SearchActivity posts = start(SearchActivity.class, "uid", beaUid, "nick", bea);
        waitFor(() -> posts.adapter.getCount() == 30);
        // Newest first: row 0 is post32.
        assertEquals("post32", posts.adapter.getPostField(0, 4));
        // Asking for the view of row 29, the last loaded one, brings in the next page, which
        // raises the count to 32 with post1 at the end.
        posts.adapter.getView(29, null, posts.postsList);
        waitFor(() -> posts.adapter.getCount() == 32);
        assertEquals("post1", posts.adapter.getPostField(31, 4));
    }

    @Test
    public void noResultShowsNoResultsAndLeavingByTheBackKeyStopsListening() {
        ChatActivity chat = login(null, nick("Ann"));
        // zzqxj is expected to match nothing; the activity is built from the Intent the chat
        // started, so its lifecycle can be driven through the controller.
        chat.openSearchResults("zzqxj");
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        SearchActivity search = screen.get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(search.getString(R.string.no_results) + " zzqxj", ShadowToast.getTextOfLatestToast());

        // moreDataReceiver is expected to listen while the screen is open and to stop once back
        // and the full pause, stop and destroy have run.
        assertTrue(listening(search, "moreDataReceiver"));
        search.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(listening(search, "moreDataReceiver"));
    }
}
