/*
 * Checks the JavaScript bridge of the Lanretia activity, and the receivers and services behind it,
 * under Robolectric. Tests start the activity through Page.start and call bridge methods as the
 * page would. They read the results from shadowed system services: scheduled alarms, posted
 * notifications, started activities and services, toasts, dialogs and the input method. Events
 * sent back to the page are read as the last javascript: URL loaded into the WebView. Alarms are
 * fired by hand, and the main looper is idled before any notification is read.
 */
package net.ixroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {

    /**
     * Returns the Robolectric shadow of the application's AlarmManager, whose scheduled list the
     * helpers below search.
     */
    static ShadowAlarmManager alarms() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Finds the scheduled alarm whose PendingIntent's saved Intent has the given action; a notify
     * record's id is used as that action. Returns null when nothing matches, which the cancel and
     * boot checks rely on.
     */
    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    /**
     * Reads the notification posted under an id; the id is the first field of the notify record.
     */
    static Notification notification(int id) {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Opens Lanretia as tapping the notification does and asks what the page would ask. */
    static String appLaunchOf(Notification n) {
        // The tap's saved Intent must target Lanretia; a new activity is built from that Intent,
        // as a real tap would start it, and its bridge's getAppLaunch answer is returned.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Lanretia.class.getName(), tap.getComponent().getClassName());
        return Robolectric.buildActivity(Lanretia.class, tap).setup().get().bridge.getAppLaunch();
    }

    @Test
    public void reminderFiresTheNotificationThatOpensTheApp() {
        Lanretia app = Page.start();
        long at = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY; // this time tomorrow
        // Fields are split by <>: id 6 becomes the alarm action and the notification id, the
        // fourth field is the trigger time, and the fifth and sixth are the title and text; with
        // the third field at 1 the alarm repeats every INTERVAL_DAY.
        String record = "6<>Temperature<>1<>" + at + "<>Lanretia<>Take your temperature";
        app.bridge.addLocalNotify(record);

        ShadowAlarmManager.ScheduledAlarm a = alarm("6");
        assertEquals(at, a.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
        // The whole record is also stored permanently under its id.
        assertEquals(record, app.bridge.getPermanent("6"));

        // Firing delivers the alarm's broadcast, and idling lets the receiver post notification 6.
        alarms().fireAlarm(a);
        Page.idle();
        Notification n = notification(6);
        assertEquals("Lanretia", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Take your temperature", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the reminder opens the app with launch value bbt-.
        assertEquals("bbt-", appLaunchOf(n));

        // a second notification (the message check's) keeps each tap apart
        app.bridge.addLocalNotify("11<>Lanretia new message<>0<>" + at + "<>Lanretia Chat<>1 new message");
        alarms().fireAlarm(alarm("11"));
        Page.idle();
        assertEquals("chat-", appLaunchOf(notification(11)));
        // Reading 6 again after 11 is posted shows that the later PendingIntent left the earlier
        // one's launch value in place.
        assertEquals("bbt-", appLaunchOf(notification(6)));
    }

    @Test
    public void cancelledReminderIsGoneAndStoredRemindersComeBackAfterBoot() {
        Lanretia app = Page.start();
        long at = System.currentTimeMillis() + 60000;
        app.bridge.addLocalNotify("5<>Reminder<>0<>" + at + "<>Lanretia<>Reminder in one minute");
        app.bridge.addLocalNotify("7<>Pill<>1<>" + at + "<>Lanretia<>Pill");
        // Cancelling 5 removes both its alarm and its stored record, so getPermanent returns an
        // empty string.
        app.bridge.cancelLocalNotify("5");
        assertNull(alarm("5"));
        assertEquals("", app.bridge.getPermanent("5"));

        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            manager.cancel(a.operation); // a reboot forgets every alarm
        }
        assertNull(alarm("7"));
        // The boot broadcast reschedules from the stored records: 7 comes back at its original
        // time, while 5, whose record was removed, does not.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Page.idle();
        assertEquals(at, alarm("7").triggerAtTime);
        assertNull(alarm("5"));
    }

    @Test
    public void messageCheckAsksTheServerAndNotifiesUnreadMessages() throws Exception {
        Lanretia app = Page.start();
        app.bridge.checkMessages();
        // checkMessages schedules a repeating alarm aimed at MessagingAlarmReceiver; 12 * 3600 *
        // 1000 gives 43,200,000 ms, twelve hours.
        ShadowAlarmManager.ScheduledAlarm check = alarms().peekNextScheduledAlarm();
        assertEquals(MessagingAlarmReceiver.class.getName(), shadowOf(check.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(12 * 3600 * 1000L, check.interval);

        String uid = "ixmsgreader000000001";
        ServerUsers.message("ixmsgwriter000000001", uid, "Hello");
        // A message is placed on the server for this uid, and pref_uid in the ladychat preferences
        // makes that uid the app's user before the check fires.
        app.getSharedPreferences("ladychat", Context.MODE_PRIVATE).edit().putString("pref_uid", uid).commit();
        alarms().fireAlarm(check);
        Page.idle();
        // The fired receiver is expected to start MessagingService; onHandleIntent is called
        // directly, so the check runs on this thread.
        Intent start = shadowOf(app.getApplication()).getNextStartedService();
        assertEquals(MessagingService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(MessagingService.class, start).create().get().onHandleIntent(start);

        // The unread message makes the service schedule alarm 11, and only firing that alarm posts
        // the notification, titled Lanretia Chat with a count of 1.
        ShadowAlarmManager.ScheduledAlarm due = alarm("11");
        alarms().fireAlarm(due);
        Page.idle();
        Notification n = notification(11);
        assertEquals("Lanretia Chat", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 new message", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chat-", appLaunchOf(n));
    }

    @Test
    public void messageCheckNotifiesNothingWithoutUnreadMessagesOrUser() throws Exception {
        Lanretia app = Page.start();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // With no pref_uid stored, the service schedules nothing.
        service.onHandleIntent(new Intent(app, MessagingService.class)); // no user yet
        assertNull(alarm("11"));

        String uid = "ixmsgreader000000002";
        ServerUsers.message("ixmsgwriter000000002", uid, "Hello");
        app.getSharedPreferences("ladychat", Context.MODE_PRIVATE).edit()
                .putString("pref_uid", uid).putString("messagestop", "999999").commit();
        service.onHandleIntent(new Intent(app, MessagingService.class)); // already seen
        assertNull(alarm("11"));
    }

    @Test
    public void storageAndDeviceInfo() {
        Lanretia app = Page.start();
        app.bridge.savePermanent("sample", "value1");
        app.bridge.savePermanent("other", "value2");
        assertEquals("value1", app.bridge.getPermanent("sample"));
        assertEquals("", app.bridge.getPermanent("missing"));
        // getPermanentBulk takes comma-separated keys and returns name=value pairs joined by |, in
        // request order, leaving out keys with no value; with only missing keys it returns an
        // empty string.
        assertEquals("sample=value1|other=value2", app.bridge.getPermanentBulk("sample,missing,other"));
        assertEquals("", app.bridge.getPermanentBulk("missing"));

        // The device info comes from Build, the locale, the package name and
        // Settings.Secure.ANDROID_ID, each returned as a String.
        assertEquals(android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL, app.bridge.deviceModel());
        assertEquals("35", app.bridge.deviceVersion());
        assertEquals("en", app.bridge.getLanguage());
        assertEquals("net.ixroro", app.bridge.getPackage());
        assertEquals(android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID),
                app.bridge.deviceMobid());
        // Flags come back as the strings "1" and "0"; gotWhatsApp turns to "1" once a com.whatsapp
        // package is installed in the shadow package manager.
        assertEquals("1", app.bridge.networkUp());
        assertEquals("0", app.bridge.gotWhatsApp());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        assertEquals("1", app.bridge.gotWhatsApp());
    }

    @Test
    public void sharingAndOtherAppsStartTheirIntents() {
        Lanretia app = Page.start();
        // doShare starts a chooser that wraps, as EXTRA_INTENT, an ACTION_SEND with subject
        // LANRETIA and the app's home link in its text.
        app.bridge.doShare("");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("LANRETIA", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://apphome.example"));

        app.bridge.sendEmail("someone@example.com", "Hello", "Sample text");
        // getNextStartedActivity removes each Intent it returns, so each check reads the next
        // activity in the order the calls started them.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("someone@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sample text", mail.getStringExtra(Intent.EXTRA_TEXT));

        // launchStore appends the package name to the prefix it is given.
        app.bridge.launchStore("market://details?id=");
        assertEquals(Uri.parse("market://details?id=net.ixroro"), shadowOf(app).getNextStartedActivity().getData());

        app.bridge.playVideo("https://media.example/video.mp4");
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals("https://media.example/video.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
    }

    @Test
    public void whatsAppReturnReachesThePageOnlyAfterTwelveSeconds() {
        Lanretia app = Page.start();
        String before = Page.lastEvent(app);
        app.bridge.tellFriends("Hello", "21");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(21, started.requestCode);
        assertEquals("whatsapp://send?text=Hello", started.intent.getDataString());

        // A result that comes back at once sends nothing to the page.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, null); // back at once
        assertEquals(before, Page.lastEvent(app));

        // Moving lastWhatsAppTime back 13,000 ms puts the same result past the twelve-second
        // limit, so a_whatsapp with request code 21 reaches the page.
        app.bridge.lastWhatsAppTime -= 13000; // 13 s spent in WhatsApp
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Page.event("a_whatsapp", "21"), Page.lastEvent(app));
    }

    @Test
    public void interfaceHelpersAndLifecycleEvents() {
        // Built with a controller rather than Page.start, so pause and resume can be driven by
        // hand.
        ActivityController<Lanretia> controller = Robolectric.buildActivity(Lanretia.class).setup();
        Lanretia app = controller.get();
        app.bridge.webReady();
        Page.idle();

        // The toast, progress dialog and keyboard helpers take effect at once, and are read back
        // from the toast shadow, the latest dialog and the input method shadow.
        app.bridge.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        app.bridge.showProgress("Please wait", "Loading");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        app.bridge.stopProgress();
        assertFalse(progress.isShowing());

        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        app.bridge.showKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        app.bridge.hideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Back, pause and resume each load their matching a_ event into the page.
        app.onBackPressed();
        assertEquals(Page.event("a_back", ""), Page.lastEvent(app));
        controller.pause();
        assertEquals(Page.event("a_pause", ""), Page.lastEvent(app));
        controller.resume();
        assertEquals(Page.event("a_resume", ""), Page.lastEvent(app));

        // exitApp finishes the activity, and the pause after it adds no a_pause event.
        app.bridge.exitApp();
        assertTrue(app.isFinishing());
        controller.pause();
        assertEquals(Page.event("a_resume", ""), Page.lastEvent(app)); // the page is gone
    }

    @Test
    public void billingWithoutTheRealKeyAnswersThePurchaseWithTheSetupError() {
        Lanretia app = Page.start();
        String before = Page.lastEvent(app);
        // Without the real key, initBilling shows a toast and leaves BillingHelper.isReady false.
        app.bridge.initBilling("samplepayload", "0");
        Page.idle();
        assertEquals("Google Play ...", ShadowToast.getTextOfLatestToast());
        assertFalse(BillingHelper.isReady);
        assertEquals(before, Page.lastEvent(app)); // the key check stops init: no a_billing_init

        // A purchase made anyway answers a_billing_purchase with -1, item 0 and the
        // InvalidKeyException from setup; the URL itself is the assert message, so a mismatch
        // prints it.
        app.bridge.billingBuy("0");
        Page.idle();
        String error = Page.lastEvent(app);
        assertTrue(error, error.startsWith("javascript:ajbCallback('a_billing_purchase','-1\\u003c\\u003a\\u003e0\\u003c\\u003a\\u003ejava.security.InvalidKeyException"));
        BillingHelper.dispose(); // as Lanretia.onDestroy does
    }

    /** A banner the chat screen would have placed; records what the page asks of it. */
    static class RecordingAdView extends com.google.android.gms.ads.AdView {
        /**
         * Calls are recorded instead of passed to AdView, so the order the bridge asks for can be
         * asserted.
         */
        final List<String> calls = new java.util.ArrayList<>();
        RecordingAdView(Context context) { super(context); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void destroy() { calls.add("destroy"); }
    }

    @Test
    public void adMobPausesResumesAndDestroysTheBanner() throws Exception {
        Lanretia app = Page.start();
        RecordingAdView banner = new RecordingAdView(app);
        // The banner goes into AdHelper's private static bannerAd by reflection, and the finally
        // resets that field to null so later tests do not see this banner.
        java.lang.reflect.Field field = AdHelper.class.getDeclaredField("bannerAd");
        field.setAccessible(true);
        field.set(null, banner);
        try {
            // 0 pauses, 1 resumes and 2 destroys; 5 and x add no call, as the three-entry expected
            // list shows.
            app.bridge.adMob("0");
            app.bridge.adMob("1");
            app.bridge.adMob("5");
            app.bridge.adMob("x");
            app.bridge.adMob("2");
            Page.idle();
            assertEquals(java.util.Arrays.asList("pause", "resume", "destroy"), banner.calls);
        } finally {
            field.set(null, null);
        }
    }

    @Test
    public void deepLinkOpeningTheAppReachesThePage() {
        // A VIEW Intent with a quiz link starts the activity; after webReady, 1500 ms of
        // main-looper time are run so the page gets a_deeplink with quiz- followed by the quiz
        // parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://quizserver.example/quiz/?quiz=en_qid"));
        Lanretia app = Robolectric.buildActivity(Lanretia.class, link).setup().get();
        app.bridge.webReady();
        Page.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Page.event("a_deeplink", "quiz-en_qid"), Page.lastEvent(app));
    }
}
