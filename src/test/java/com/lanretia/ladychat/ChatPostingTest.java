/*
 * Tests posting from the chat screen: the nick prompt on a first post, the topic dialog and
 * replies to a topic, a page that forbids posting, and the rules screen that some languages show
 * first. Chats are opened through ChatSupport, and the After hook tears them down. The shadow
 * named in @Config lets ShadowToast report the text of each toast.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static com.lanretia.ladychat.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class ChatPostingTest {

    @After
    public void closeChats() {
        closeAll();
    }


    @Test
    public void firstPostAsksForANickOfThreeOrMoreThenSendsThePendingPost() {
        ChatActivity chat = openLoggedIn("xb", "0");
        // tapUp sends only an ACTION_UP event, which is enough for the entry's touch listener.
        tapUp(view(chat, "chatentry"));
        Dialog talk = ShadowDialog.getLatestDialog();
        fill(talk, "talktext", "hello all", "talksubmit");
        // No nick is saved, so submitting the text opens a nick dialog in place of posting, and
        // the text waits as a pending post.
        Dialog nick = ShadowDialog.getLatestDialog();
        assertNotSame(talk, nick);

        // "ab" has two characters, one below the minimum of three, so the nick is refused with a
        // toast and the dialog stays open.
        fill(nick, "nickentry", "ab", "nicksubmit");
        assertEquals(chat.getString(R.string.min_search), ShadowToast.getTextOfLatestToast());
        assertTrue(nick.isShowing());
        // "Nicky" passes the length check, so it is saved and the pending "hello all" is sent.
        fill(nick, "nickentry", "Nicky", "nicksubmit");

        waitForRows(chat, 1);
        assertEquals("hello all", rowText(chat, 0));
        // Field 1 of a post row holds the poster's nick.
        assertEquals("Nicky", chat.chatPoller.adapter.getPostField(0, 1));
    }

    @Test
    public void topicNeedsThreeCharactersAndARowsTopicStartsAReplyInThatThread() {
        ChatActivity chat = openLoggedIn("xc", "0");
        AppUtils.savePref("nick", "Topper");
        tapUp(view(chat, "chattopic"));
        Dialog topic = ShadowDialog.getLatestDialog();
        ((TextView) view(topic, "texttext")).setText("sunny");
        fill(topic, "texttopic", "ab", "topicsubmit");
        // The toast joins the topic label and the minimum-length message with one space.
        assertEquals(chat.getString(R.string.topic) + " " + chat.getString(R.string.min_search),
                ShadowToast.getTextOfLatestToast());
        assertTrue(topic.isShowing());
        fill(topic, "texttopic", "Weather", "topicsubmit");
        waitForRows(chat, 1);
        ChatPostAdapter posts = chat.chatPoller.adapter;
        // Field 3 of a row holds its topic.
        assertEquals("Weather", posts.getPostField(0, 3));

        posts.getView(0, null, chat.chatPoller.bounceList)
                .findViewById(R.id.post_topic).performClick();
        // Idling the main looper lets the reply dialog appear, and its topic box is already filled
        // with the row's topic.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("Weather", ((TextView) view(reply, "texttopic")).getText().toString());
        fill(reply, "texttext", "rainy", "topicsubmit");
        // The reply is now row 0, so the topic post has moved down to row 1.
        waitForRows(chat, 2);
        assertEquals("rainy", rowText(chat, 0));
        assertEquals(posts.getPostField(1, 0), posts.getPostField(0, 2)); // tid of the reply = the topic's post
    }

    @Test
    public void whenThePageDisallowsPostingTheDialogsStayShutWithTheNewLimitToast() {
        // The third argument, allowpost, is "0", so the page does not allow posting.
        ChatActivity chat = open("xl", "0", "0");
        Dialog before = ShadowDialog.getLatestDialog();
        tapUp(view(chat, "chatentry"));
        tapUp(view(chat, "chattopic"));
        // Neither tap opened a dialog, because the latest dialog is still the one recorded before
        // the taps.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(chat.getString(R.string.new_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rulesComeFirstWhereTheLanguageNeedsThemDeclineClosesAcceptLetsThePostGoOn() {
        // With lang "es", tapping the entry starts RulesActivity before any talk dialog appears.
        ChatActivity chat = open("es", "0");
        tapUp(view(chat, "chatentry"));
        Intent rules = shadowOf(chat).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), rules.getComponent().getClassName());
        // The rules screen is built from the intent the chat started, and it is declined with a
        // null view argument.
        Robolectric.buildActivity(RulesActivity.class, rules).setup().get().tapDecline(null);
        // One second on the clock lets the decline reach the chat, which is then finishing.
        advance(1000);
        assertTrue(chat.isFinishing());

        // A second chat is opened; because the rules were declined, it asks for them again on the
        // first tap.
        ChatActivity again = open("es", "0");
        Dialog before = ShadowDialog.getLatestDialog();
        tapUp(view(again, "chatentry"));
        rules = shadowOf(again).getNextStartedActivity();
        assertEquals(before, ShadowDialog.getLatestDialog()); // no talk dialog yet
        // After the rules are accepted, a second tap on the entry opens the talk dialog.
        Robolectric.buildActivity(RulesActivity.class, rules).setup().get().tapAccept(null);
        tapUp(view(again, "chatentry"));
        assertFalse(before == ShadowDialog.getLatestDialog());
        assertTrue(view(ShadowDialog.getLatestDialog(), "talktext") != null);
    }
}
