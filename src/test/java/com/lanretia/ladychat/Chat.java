package com.lanretia.ladychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: logs users in the way the page opens the chat (ajb.doChat), starts screens, waits. */
final class Chat {
    static int seq = 0;

    /** A nick no other test uses. */
    static String nick(String base) {
        return base + System.nanoTime() % 100000 + (seq++);
    }

    /** Logs in as uid (null: a new user) with nick; returns the chat screen once the session is set. */
    static ChatActivity login(String uid, String nick) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ladychat", 0).edit().putString("pref_uid", uid).putString("nick", nick).commit();
        ChatActivity chat = ChatSupport.open("", "0");
        waitFor(AppUtils::isLoggedIn);
        return chat;
    }

    static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Builds the screen that from started last, checking it is screen. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A request of the other user, made with the app's client: "https://chat.example/api/?ac=N&sid=..." */
    static String get(String url) {
        try (Response r = App.httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String api(String sid, int ac, String params) {
        return get("https://chat.example/api/?ac=" + ac + "&sid=" + sid + params);
    }

    /** Index of the first row whose field holds value, or -1. */
    static int row(ChatPostAdapter adapter, int field, String value) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (value.equals(adapter.getPostField(i, field))) return i;
        }
        return -1;
    }

    /** A small JPEG file, as a picker would hand back. */
    static Uri image(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF000000 | name.hashCode());
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return Uri.fromFile(f);
    }

    /** Answers the picker that from opened last (checking its request code) with uri. */
    static void pick(Activity from, int requestCode, Uri uri) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        shadowOf(from).receiveResult(r.intent, Activity.RESULT_OK,
                new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static View view(Activity a, String id) {
        return a.findViewById(AppUtils.getResourceId("id", id));
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** The colour a dialog's window was given as its background. */
    static int background(android.app.Dialog d) {
        return ((android.graphics.drawable.ColorDrawable) shadowOf(d.getWindow()).getBackgroundDrawable()).getColor();
    }

    /** Whether the receiver held in owner's field is still registered with LocalBroadcastManager. */
    static boolean listening(Object owner, String field) {
        java.util.Map<?, ?> receivers = ReflectionHelpers.getField(android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
        return receivers.containsKey(ReflectionHelpers.getField(owner, field));
    }
}
