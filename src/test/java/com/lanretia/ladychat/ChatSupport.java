package com.lanretia.ladychat;

import static org.junit.Assert.assertTrue;
import static com.lanretia.ladychat.Chat.get;
import static com.lanretia.ladychat.Chat.view;
import static com.lanretia.ladychat.Chat.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps for the chat screen tests: open it as ajb.doChat does, wait, talk to the server as the app does. */
final class ChatSupport {
    private ChatSupport() {
    }

    /** Process-wide state a fresh app start would not have. */
    static void freshProcess() {
        ChatPoller.lastRefreshTime = 0;
        AppUtils.currentNick = null;
    }

    /** ChatActivity started with the extras WebChannel.doChat puts for the page's call('doChat', '', '0', '0', '43', lang, pro, '0', allowpost). */
    static ChatActivity open(String lang, String pro) {
        return open(lang, pro, "1");
    }

    static ChatActivity open(String lang, String pro, String allowpost) {
        // Chats an earlier test left open (it had another application) are ended first.
        if (!opened.isEmpty() && opened.get(0).get().getApplication() != RuntimeEnvironment.getApplication()) closeAll();
        freshProcess();
        if (opened.isEmpty()) locale = java.util.Locale.getDefault();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("eparam", "");
        intent.putExtra("sound", "0");
        intent.putExtra("theme", "0");
        intent.putExtra("appversion", "43");
        intent.putExtra("lang", lang);
        intent.putExtra("pro", pro);
        intent.putExtra("fan", "0");
        intent.putExtra("allowpost", allowpost);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static final List<ActivityController<ChatActivity>> opened = new ArrayList<>();

    /** Ends the chats a test opened, as leaving them would: their receivers outlive the test in LocalBroadcastManager. */
    static void closeAll() {
        for (ActivityController<ChatActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
        App.setPostingAllowed(true); // process-wide state the chat set from its extras and language choice
        if (locale != null) java.util.Locale.setDefault(locale);
    }

    private static java.util.Locale locale;

    /** Opens the chat and waits until it is logged in and the first page of posts has been asked for and shown. */
    static ChatActivity openLoggedIn(String lang, String pro) {
        ChatActivity chat = open(lang, pro);
        waitFor(AppUtils::isLoggedIn);
        advance(1500); // the poller's retry tick that finds the session
        waitFor(() -> !chat.chatPoller.firstLoad);
        advance(3000); // a user reads for a while before acting
        return chat;
    }

    /**
     * Moves the clock on in 1 s steps, letting each step's requests finish before the next (their
     * timeouts run on this clock). The poller's fetch throttles read the wall clock: they are moved
     * back by the same time.
     */
    static void advance(long ms) {
        for (long done = 0; done < ms; done += 1000) {
            long step = Math.min(1000, ms - done);
            waitFor(() -> App.httpClient.dispatcher().runningCallsCount() == 0);
            ChatPoller.lastRefreshTime -= step;
            if (App.currentChat != null && App.currentChat.chatPoller != null) App.currentChat.chatPoller.lastFetchTime -= step;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        waitFor(() -> App.httpClient.dispatcher().runningCallsCount() == 0);
    }

    /** A 20-character uid the server keeps as given. */
    static String uid(String tag) {
        return (tag + "00000000000000000000").substring(0, 20);
    }

    /** The text of row pos of the chat list, as the adapter binds it. */
    static String rowText(ChatActivity chat, int pos) {
        View row = chat.chatPoller.adapter.getView(pos, null, chat.chatPoller.bounceList);
        return ((android.widget.TextView) row.findViewById(AppUtils.getResourceId("id", "chat_post"))).getText().toString();
    }

    /** Another user logs in as the chat does (ac=5); returns "sid,uid". */
    static String[] otherUser(String uid, String nick, String lang) {
        String[] r = get("https://chat.example/api/?ac=5&uid=" + uid + "&nic=" + Uri.encode(nick) + "&lang=" + lang).split(",");
        return new String[]{r[0], r[1]};
    }

    /** That user posts as submitPost does (ac=3); returns the new cid. */
    static String post(String sid, String lang, String chan, String top, String text) {
        return get("https://chat.example/api/?ac=3&sid=" + sid + "&lang=" + lang + "&pos=" + Uri.encode(text)
                + "&top=" + Uri.encode(top) + "&chan=" + chan);
    }

    /** A finger lifted on a view, as the touch listeners of chattopic and chatentry expect. */
    static void tapUp(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(up);
    }

    static View view(android.app.Dialog d, String id) {
        return d.findViewById(AppUtils.getResourceId("id", id));
    }

    /** Types text into a dialog's box and clicks its button. */
    static void fill(android.app.Dialog d, String box, String text, String button) {
        ((android.widget.EditText) view(d, box)).setText(text);
        view(d, button).performClick();
    }

    /** Waits for the list reload a post schedules (2 s) to bring the list to count rows; then a second of reading. */
    static void waitForRows(ChatActivity chat, int count) {
        advance(3000);
        waitFor(() -> chat.chatPoller.adapter.getCount() == count);
    }
}
