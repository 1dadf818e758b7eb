/*
 * Robolectric tests that drive ChatActivity against a server, with helpers from Chat and
 * ChatSupport. They cover the first post load, polling, and loading older posts at the list end.
 * They also cover channel and language switching, the unread-message badge and its three-minute
 * check, and whether a failed check is rescheduled. The rest check the ad banner for free and pro
 * users and log uploads, including one to a server that never answers. closeAll runs after every
 * test.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static com.lanretia.ladychat.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class ChatActivityTest {

    /**
     * Runs after every test, so screens a test opens do not carry into the next one.
     */
    @After
    public void closeChats() {
        closeAll();
    }


    @Test
    public void loginShowsLatestPostsThenPollsNewerAndLoadsOlderAtTheListEnd() {
        String[] other = otherUser(uid("job1"), "Poster", "xa");
        // 32 posts, so the first load shows the 30 newest and leaves 2 older ones for paging.
        for (int i = 1; i <= 32; i++) post(other[0], "xa", "0", "", "old " + i);
        ChatActivity chat = openLoggedIn("xa", "0");
        BounceListView list = (BounceListView) view(chat, "mylist");
        assertEquals(30, list.getAdapter().getCount());
        // Row 0 is the newest post.
        assertEquals("old 32", rowText(chat, 0));

        post(other[0], "xa", "0", "", "newer");
        advance(40000); // the poll interval for this language
        waitFor(() -> list.getAdapter().getCount() == 31);
        assertEquals("newer", rowText(chat, 0));

        // Selecting the last row (index 30 of 31) loads older posts: 31 plus the 2 left gives 33,
        // with "old 1" last.
        list.setSelection(30);
        advance(100);
        waitFor(() -> list.getAdapter().getCount() == 33);
        assertEquals("old 1", rowText(chat, 32));
    }

    @Test
    public void channelDialogMovesTitleAndListToTheChosenChannel() {
        String[] other = otherUser(uid("job3"), "Chan", "de");
        post(other[0], "de", "2", "", "on two");
        ChatActivity chat = openLoggedIn("de", "0");
        // Channel 0 starts empty because the only post is on channel 2.
        assertEquals(0, chat.chatPoller.adapter.getCount());
        view(chat, "channeltitle").performClick();
        view(ShadowDialog.getLatestDialog(), "tchannel2").performClick();
        waitFor(() -> chat.chatPoller.adapter.getCount() == 1);
        assertEquals("on two", rowText(chat, 0));
        // The title shows the chosen channel's string in upper case, and the choice is saved in
        // the "channel" pref.
        assertEquals(chat.getString(R.string.channel2).toUpperCase(), ((TextView) view(chat, "channeltitle")).getText().toString());
        assertEquals("2", AppUtils.getPref("channel"));

        ChatActivity noChannels = open("xk", "0"); // a language without channels
        assertEquals(View.GONE, view(noChannels, "trow2").getVisibility());
        assertEquals(View.GONE, view(noChannels, "channeltitle").getVisibility());
        assertEquals("0", noChannels.getChannel());
    }

    @Test
    public void afterSwitchingLanguageTheNewScreenStillPosts() {
        ChatActivity chat = openLoggedIn("fr", "0");
        AppUtils.savePref("nick", "Linguist");
        shadowOf(chat).clickMenuItem(R.id.menu_english);
        assertEquals("en", App.getChatLanguage());
        // After the menu switch the poller still holds this screen's list.
        assertSame(view(chat, "mylist"), chat.chatPoller.bounceList);
        advance(3000);

        chat.tapLanguage(null);
        // The language popup must use the animationPopup style.
        assertEquals(R.style.animationPopup, chat.languagePopup.getAnimationStyle());
        View nl = chat.languagePopup.getContentView().findViewWithTag("nl");
        nl.performClick();
        assertEquals("nl", App.getChatLanguage());
        advance(3000);
        // Tapping the entry opens the talk dialog, and fill types "hallo" and submits it.
        tapUp(view(chat, "chatentry"));
        fill(ShadowDialog.getLatestDialog(), "talktext", "hallo", "talksubmit");
        waitForRows(chat, 1);
        assertEquals("hallo", rowText(chat, 0));
    }

    @Test
    public void unreadBadgeShowsTheLoginCountThenTheThreeMinuteCheck() {
        String me = uid("job6me");
        otherUser(me, "Reader", "xf"); // an earlier session of this install
        String sender = otherUser(uid("job6from"), "Writer", "xf")[0];
        get("https://chat.example/api/?ac=9&sid=" + sender + "&ruid=" + me + "&msg=hi");
        // Storing the earlier uid makes the login continue as that user, so the unread count comes
        // from the login.
        RuntimeEnvironment.getApplication().getSharedPreferences("ladychat", 0).edit().putString("pref_uid", me).commit();
        ChatActivity chat = open("xf", "0");
        TextView badge = (TextView) view(chat, "ibutton_new_messages");
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        get("https://chat.example/api/?ac=9&sid=" + sender + "&ruid=" + me + "&msg=again");
        // 180000 ms is the three-minute check. The second message raises the count from 1 to 2.
        advance(180000);
        waitFor(() -> "2".equals(badge.getText().toString()));
        badge.performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // Opening the messages hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aDroppedOrRefusedMessageCheckStillSchedulesTheNextOne() {
        String me = uid("job6drop");
        otherUser(me, "Reader", "xm");
        String sender = otherUser(uid("job6dropfrom"), "Writer", "xm")[0];
        RuntimeEnvironment.getApplication().getSharedPreferences("ladychat", 0).edit().putString("pref_uid", me).commit();
        OkHttpClient client = App.httpClient;
        AtomicInteger checks = new AtomicInteger();
        // Only messageservice.php requests are intercepted. The first throws IOException, the
        // second gets a 500 with an empty body, and later ones pass through.
        App.httpClient = client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("messageservice.php")) {
                int check = checks.incrementAndGet();
                if (check == 1) throw new IOException("dropped");
                if (check == 2) {
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500)
                            .message("busy").body(ResponseBody.create(null, "")).build();
                }
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            ChatActivity chat = open("xm", "0");
            waitFor(AppUtils::isLoggedIn);
            get("https://chat.example/api/?ac=9&sid=" + sender + "&ruid=" + me + "&msg=hi");
            advance(180000);
            // Each three-minute step makes exactly one check, so both failed checks still schedule
            // the next. The third reaches the server and the badge shows 1.
            assertEquals(1, checks.get());
            advance(180000);
            assertEquals(2, checks.get());
            advance(180000);
            waitFor(() -> "1".equals(((TextView) view(chat, "ibutton_new_messages")).getText().toString()));
        } finally {
            // Restored in finally, so a failed assertion still leaves the real client for later
            // tests.
            App.httpClient = client;
        }
    }

    @Test
    public void bannerGoesOnTheScreenForNonProUsersOnly() {
        ChatActivity free = open("xg", "0");
        advance(2000);
        // Open mode "0" is a free user, who gets an AdView as the last child. Mode "1" is a pro
        // user, who does not.
        assertTrue(lastChild(free) instanceof AdView);
        ChatActivity pro = open("xg", "1");
        advance(2000);
        assertFalse(lastChild(pro) instanceof AdView);
    }

    @Test
    public void uploadLoggerSendsTheLogToLogPhp() {
        ChatActivity chat = open("xh", "0");
        int before = serverLogs().size();
        chat.tapLogger(null);
        ((ViewGroup) chat.loggerPopup.getContentView()).getChildAt(1).performClick();
        assertEquals("uploading log", ShadowToast.getTextOfLatestToast());
        waitFor(() -> serverLogs().size() == before + 1);
    }

    @Test
    public void aLogUploadToAStalledServerEndsSoTheUploadsBehindItRun() throws Exception {
        // Port 0 takes a free port, and backlog 1 queues the connection without an answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // takes the connection, never answers
            UrlFetchTask upload = new UrlFetchTask();
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + silent.getLocalPort() + "/log.php";
            // runFetch must give up and return null within 30 s, or get throws TimeoutException
            // and the test fails.
            assertNull(CompletableFuture.supplyAsync(() -> upload.runFetch(url)).get(30, TimeUnit.SECONDS));
        }
    }

    private static View lastChild(ChatActivity chat) {
        // The content frame's first child is the screen's root layout. Its last child is the view
        // added last, where the banner goes.
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(root.getChildCount() - 1);
    }

    /** The replacement server's log store; it runs in the test JVM's own class loader, outside the sandbox. */
    @SuppressWarnings("unchecked")
    private static List<String> serverLogs() {
        try {
            // Any reflection failure becomes an AssertionError, so the test fails instead of
            // reading an empty list.
            return (List<String>) ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("logs").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
