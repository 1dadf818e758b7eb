/*
 * Drives ProfileActivity under Robolectric from a logged-in ChatActivity and checks both the
 * screen and what the server later returns. Each test logs in through the Chat helpers, opens the
 * profile with tapProfile and follow, then edits fields or picks images. It leaves with tapBack,
 * or waits for an upload, before reading the server through api or fetching served photos over
 * App.httpClient. Server reads come only after waitFor has seen the screen finish or the thumb
 * appear, so they never race the save or the upload.
 */
package com.lanretia.ladychat;

import static com.lanretia.ladychat.Chat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Fetches a photo's bytes with a blocking call on the app's own OkHttp client, from the media
     * path built from the name plus .jpg; a name like uid_caption reads
     * .../chatphotos/uid_caption.jpg. The try-with-resources closes the Response once the body is
     * read.
     */
    static byte[] served(String photo) throws Exception {
        Request request = new Request.Builder().url("http://service.example/media/chatphotos/" + photo + ".jpg").build();
        try (Response r = App.httpClient.newCall(request).execute()) {
            return r.body().bytes();
        }
    }

    /**
     * Finds the view through the Chat view helper by resource name and returns its text as a plain
     * String, so it can be compared with assertEquals.
     */
    static String text(ProfileActivity p, String id) {
        return ((TextView) view(p, id)).getText().toString();
    }

    @Test
    public void showsTheSavedFieldsAndLeavingSavesThemThenCloses() {
        ChatActivity chat = login(null, nick("Ann"));
        String uid = AppUtils.getOrCreateUid(), sid = AppUtils.getSessionId(), nick = nick("Annie");
        // The four prefs are written after login and before tapProfile, so the screen has to read
        // them when it opens.
        AppUtils.savePref("status", "happy");
        AppUtils.savePref("location", "Oslo");
        AppUtils.savePref("age", "30");
        AppUtils.savePref("about", "likes tea");
        chat.tapProfile(null);
        ProfileActivity profile = follow(chat, ProfileActivity.class);
        // The nick field is checked against the saved pref, not against the literal given to
        // login.
        assertEquals(AppUtils.getPref("nick"), text(profile, "nick"));
        assertEquals("happy", text(profile, "status"));
        assertEquals("Oslo", text(profile, "location"));
        assertEquals("30", text(profile, "age"));
        assertEquals("likes tea", text(profile, "aboutentry"));

        profile.nickField.setText(nick);
        profile.statusField.setText("sleepy");
        profile.tapBack(null);
        // Leaving saves and then finishes, so waiting for isFinishing puts the server read after
        // the save.
        waitFor(profile::isFinishing);
        // The expected array lists, in order: the uid, the new nick, the edited status, the
        // untouched location, age and about text, then "0", "" and "0", which no step here sets.
        assertEquals("[\"" + uid + "\",\"" + nick + "\",\"sleepy\",\"Oslo\",\"30\",\"likes tea\",\"0\",\"\",\"0\"]",
                api(sid, 8, "&ruid=" + uid));
        // The edited status must also reach local prefs, not only the server.
        assertEquals("sleepy", AppUtils.getPref("status"));
    }

    @Test
    public void aNickShorterThanFiveIsRefused() {
        String nick = nick("Ann");
        ChatActivity chat = login(null, nick);
        String uid = AppUtils.getOrCreateUid(), sid = AppUtils.getSessionId();
        chat.tapProfile(null);
        ProfileActivity profile = follow(chat, ProfileActivity.class);
        // Four characters, one below the five-character minimum in the test's name.
        profile.nickField.setText("Abcd");
        profile.tapBack(null);
        // The refusal shows a dialog instead of finishing; its text is the nick label and the
        // min_nick string joined by one space.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.nick) + " " + profile.getString(R.string.min_nick),
                ((TextView) alert.findViewById(R.id.alerttext)).getText().toString());
        // Pressing alertagain only closes the dialog: the screen stays open, and both the pref and
        // the server copy still hold the old nick.
        alert.findViewById(R.id.alertagain).performClick();
        assertFalse(alert.isShowing());
        assertFalse(profile.isFinishing());
        assertEquals(nick, AppUtils.getPref("nick"));
        assertTrue(api(sid, 8, "&ruid=" + uid).contains("\"" + nick + "\""));
    }

    @Test
    public void aPickedProfilePhotoIsUploadedServedAsThumbAndFlaggedOnPosts() throws Exception {
        grantStorage();
        ChatActivity chat = login(null, nick("Ann"));
        String uid = AppUtils.getOrCreateUid(), sid = AppUtils.getSessionId();
        chat.tapProfile(null);
        ProfileActivity profile = follow(chat, ProfileActivity.class);
        profile.profileImage.performClick();
        // Request code 1 carries the main photo here; the extra photos below use code 2.
        pick(profile, 1, image("me.jpg"));
        // The upload counts as done once the messaging host serves a non-empty thumb under the
        // uid.
        waitFor(() -> !get("http://messaging-host.example/chat/thumb/" + uid + ".jpg").isEmpty());
        // The post is made after the upload, so the search by uid reports "1" in column 7 of its
        // first result.
        api(sid, 3, "&pos=hello&top=&lang=en");
        assertEquals("1", new JSONArray(api(sid, 19, "&qy=" + uid)).getJSONArray(0).getString(7));
    }

    @Test
    public void extraPhotosAreAddedRemovedUploadedAndListedWithTheProfile() throws Exception {
        grantStorage();
        ChatActivity chat = login(null, nick("Ann"));
        String uid = AppUtils.getOrCreateUid(), sid = AppUtils.getSessionId();
        chat.tapProfile(null);
        ProfileActivity profile = follow(chat, ProfileActivity.class);
        profile.tapAddPhoto(null);
        pick(profile, 2, image("a.jpg"));
        profile.tapAddPhoto(null);
        pick(profile, 2, image("b.jpg"));
        profile.tapAddPhoto(null);
        pick(profile, 2, image("c.jpg"));
        // Three picks give three rows; deleting through the first row's imagerowdelete leaves two.
        assertEquals(3, profile.photoRow.getChildCount());
        profile.photoRow.getChildAt(0).findViewById(R.id.imagerowdelete).performClick();
        assertEquals(2, profile.photoRow.getChildCount());
        // The captions of the two remaining entries are both the ids listed with the profile and
        // part of each served file name.
        String id = ((PhotoEntry) profile.photos.get(0)).caption, id2 = ((PhotoEntry) profile.photos.get(1)).caption;

        profile.tapBack(null);
        waitFor(profile::isFinishing);
        // Column 7 of the profile array holds the two captions joined by a comma, in photos order.
        assertEquals(id + "," + id2, new JSONArray(api(sid, 8, "&ruid=" + uid)).getString(7));
        byte[] first = served(uid + "_" + id), second = served(uid + "_" + id2);
        assertTrue(first.length > 0 && second.length > 0);
        // Different bytes show that each caption maps to its own upload, not to one file served
        // twice.
        assertFalse(Arrays.equals(first, second));

        chat.tapProfile(null);
        ProfileActivity again = follow(chat, ProfileActivity.class);
        // The main looper is advanced 100 ms so the reopened screen has filled its photos before
        // the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, again.photoRow.getChildCount());
        assertEquals(id, ((PhotoEntry) again.photos.get(0)).caption);
    }
}
