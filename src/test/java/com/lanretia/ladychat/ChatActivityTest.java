package com.lanretia.ladychat;

import static com.lanretia.ladychat.ChatSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void loginShowsLatestPostsThenPollsNewerAndLoadsOlderAtTheListEnd() {
        String[] other = otherUser(uid("job1"), "Poster", "xa");
        for (int i = 1; i <= 32; i++) post(other[0], "xa", "0", "", "old " + i);
        ChatActivity chat = openLoggedIn("xa", "0");
        BounceListView list = (BounceListView) view(chat, "mylist");
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("old 32", rowText(chat, 0));

        post(other[0], "xa", "0", "", "newer");
        advance(40000); // the poll interval for this language
        waitFor(() -> list.getAdapter().getCount() == 31);
        assertEquals("newer", rowText(chat, 0));

        list.setSelection(30);
        advance(100);
        waitFor(() -> list.getAdapter().getCount() == 33);
        assertEquals("old 1", rowText(chat, 32));
    }
}
