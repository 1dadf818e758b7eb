/*
 * Bridges a WebView page to native Android features. The page calls the @JavascriptInterface
 * methods to open screens, read device info, store preferences, schedule alarms, show dialogs and
 * toasts, and drive billing and ads. Native code reports back through dispatchEvent, which builds
 * a javascript: URL calling the page's ajbCallback with an event name and an escaped argument.
 * Most bridge methods wrap their work in catch blocks, so bad input from the page gives a default
 * return value or no action instead of a crash. Shared state is the activity, the WebView, the
 * prefs file, a lazily made ad helper, the progress dialog and the last messaging launch time.
 */
package net.ixroro;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanretia.ladychat.ChatActivity;

public class WebChannel {

    protected WebView webView;
    protected String appLaunchData;
    protected Activity activity;
    protected SharedPreferences prefs;
    /**
     * These three pieces form javascript:ajbCallback('<command>','<args>') in dispatchEvent, so
     * changing one without the others breaks the call the page receives.
     */
    protected static String jsCallbackPrefix = "javascript:ajbCallback('";
    protected static String jsArgSeparator = "','";
    protected static String jsCallbackSuffix = "')";
    /**
     * Separators used by getPermanentBulk: entries are joined by "|", and each key is joined to
     * its value by "=".
     */
    protected static String fieldSeparator = "|";
    protected static String keyValueSeparator = "=";
    protected static String webReadyAction = "webready";
    /**
     * Event names passed to dispatchEvent as its command; they go into the script unescaped, so
     * they must hold no quote or backslash.
     */
    protected static String backEvent = "a_back";
    protected static String pauseEvent = "a_pause";
    protected static String resumeEvent = "a_resume";
    protected static String pickerEvent = "a_picker";
    protected static String networkEvent = "a_network";
    protected static String deeplinkEvent = "a_deeplink";
    protected static String whatsAppEvent = "a_whatsapp";
    protected static String billingInitEvent = "a_billing_init";
    protected static String billingPurchaseEvent = "a_billing_purchase";
    protected static String billingCancelledEvent = "a_billing_cancelled";
    protected final long checkIntervalMs = 1000 * 60;
    /**
     * Twelve hours (1000*60*60*12 = 43,200,000 ms), used both as the delay before the first alarm
     * and as its repeat period.
     */
    protected final long repeatIntervalMs = 1000 * 60 * 60 * 12;
    /**
     * Set to true by showPicker after a picker launch is attempted.
     */
    protected boolean pickerShown = false;
    /**
     * Created on the first numeric adMob call and reused after that.
     */
    protected AdHelper adHelper = null;
    /**
     * Epoch ms of the last whatsApp launch; it stays 0 until then, so the first
     * notifyWhatsAppReturn passes the 12-second check.
     */
    protected long lastWhatsAppTime = 0;
    /**
     * Most recent dialog from showProgress; null until the first one is shown.
     */
    protected ProgressDialog progressDialog = null;

    WebChannel(Activity activity, WebView webView, String appLaunchData) {
        this.activity = activity;
        this.webView = webView;
        this.appLaunchData = appLaunchData;
        // Private preferences file read by getPermanent and getPermanentBulk.
        this.prefs = this.activity.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Replaces any pending repeating alarm with one that first fires 12 hours from now and then
     * about every 12 hours, waking the device (RTC_WAKEUP) to broadcast to MessagingAlarmReceiver.
     */
    protected void scheduleMessages() {
        try {
            // Cancelling first keeps a single alarm, since the same receiver intent and request
            // code 0 identify the PendingIntent here and in cancelMessages.
            cancelMessages();

            long nextTime = System.currentTimeMillis() + repeatIntervalMs;

            Intent intent = new Intent(activity, MessagingAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Inexact repeating lets the system batch deliveries, so actual fire times can drift
            // from the 12-hour marks.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTime, repeatIntervalMs, pendingIntent);
        } catch (Exception ex) {
            Log.i("Lanretia WebChannel", " scheduleService ex=" + ex);
        }
    }

    /**
     * Starts the intent with the zoom-in and fade-out transition; callers use it only on Jelly
     * Bean or later, where ActivityOptions.makeCustomAnimation exists. Catching Throwable means
     * any failure leaves the intent unstarted, with no plain fallback.
     */
    protected void startActivityWithAnimation(Intent intent)
    {
        try
        {
            ActivityOptions opts = android.app.ActivityOptions.makeCustomAnimation(activity, AnimationHelper.zoomInAnim, AnimationHelper.fadeOutAnim);
            activity.startActivity(intent, opts.toBundle());
        }
        catch (Throwable t) {}
    }

    /**
     * Reports a return from the messaging app only when more than 12,000 ms have passed since
     * whatsApp set lastWhatsAppTime. Example: a launch at t and a call at t+5 s gives 5000 ms, so
     * the call is dropped; a call at t+20 s dispatches a_whatsapp with requestCode.
     */
    public void notifyWhatsAppReturn(String requestCode)
    {
        try
        {
            final long startTime = System.currentTimeMillis();

            if ((startTime - lastWhatsAppTime) > (1000 * 12))
                dispatchEvent(whatsAppEvent, requestCode);
        }
        catch (Exception ex) {}
    }

    /**
     * Example: dispatchEvent("a_back", null) loads javascript:ajbCallback('a_back',''). Nothing is
     * sent once the activity is finishing.
     */
    protected void dispatchEvent(String command, String args) {

        try {
            if (args == null)
                args = "";

            // Only args is escaped; command is inserted as given.
            final String script = jsCallbackPrefix + command + jsArgSeparator + escapeJsString(args) + jsCallbackSuffix;
            final WebView view = this.webView;

            if (activity.isFinishing() == true)
                return;

            // WebView calls must run on the UI thread, and callers can arrive on other threads,
            // such as the JavaScript bridge thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(script);
                }
            });
        }
        catch (Exception ex) {}
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // toHexString gives no leading zeros, so 0x27 yields "27" and two zeros are added
                // in front; a char never needs more than four hex digits.
                for (int p = hex.length(); p < 4; p++)
                    sb.append('0');
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Code 0 pauses ads, 1 resumes them and 2 destroys them; other numbers do nothing. Non-numeric
     * text throws in parseInt and is swallowed before any helper is created.
     */
    @JavascriptInterface
    public void adMob(String code) {

        try
        {
            int action = Integer.parseInt(code);

            // Any numeric code creates the helper, even one that no case matches.
            if (adHelper == null) {
                adHelper = new AdHelper();
            }

            switch (action) {
                case 0:
                    adHelper.pause(activity);
                    break;
                case 1:
                    adHelper.resume(activity);
                    break;
                case 2:
                    adHelper.destroy(activity);
                    break;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * alarmData goes unchanged to AlarmScheduler.setAlarm, which decides how to read it.
     */
    @JavascriptInterface
    public void addLocalNotify(String alarmData) {

        try
        {
            AlarmScheduler.setAlarm(alarmData, activity);
        }
        catch (Exception ex) {}
    }

    /**
     * Cancels the repeating alarm from scheduleMessages, matching it by the same receiver intent
     * and request code 0.
     */
    protected void cancelMessages() {
        try {
            Intent intent = new Intent(activity, MessagingAlarmReceiver.class);
            // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and returns a fresh
            // one, which AlarmManager.cancel still matches by its intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

        } catch (Exception ex) {
            Log.i("Lanretia WebChannel", " stopService ex=" + ex);
        }
    }

    /**
     * param1 must parse as an integer product index. If billing setup has not finished,
     * BillingHelper.broadcastSetupError reports for that product, and no purchase is launched.
     */
    @JavascriptInterface
    public void billingBuy(String param1) {

        try
        {
            int product = Integer.parseInt(param1);

            if (BillingHelper.isReady)
                BillingHelper.launchPurchase(product, null);
            else
                BillingHelper.broadcastSetupError(product);
        }
        catch (Exception ex) {}
    }

    /**
     * nid goes to AlarmScheduler.cancelAlarm as given.
     */
    @JavascriptInterface
    public void cancelLocalNotify(String nid) {

        try
        {
            AlarmScheduler.cancelAlarm(nid, activity);
        }
        catch (Exception ex) {}
    }

    /**
     * Each call restarts the 12-hour wait by rescheduling the repeating alarm.
     */
    @JavascriptInterface
    public void checkMessages() {

        try
        {
            scheduleMessages();
        }
        catch (Exception ex) {}
    }

    /**
     * url is passed unchanged as the "url" extra of ChildView.
     */
    @JavascriptInterface
    public void childBrowser(String url) {

        try
        {
            Intent intent = new Intent(activity, ChildView.class);
            intent.putExtra("url", url);

            // Only Jelly Bean and later get the animated start; older devices start the activity
            // with no transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                startActivityWithAnimation(intent);
            else
                activity.startActivity(intent);
        }
        catch (Exception ex) {}
    }

    /**
     * Each argument is sent as a string extra of the same name.
     */
    @JavascriptInterface
    public void cycleView(String theme, String lang, String preg, String data) {

        try
        {
            // Without data no activity is started; the other missing values get defaults.
            if (data == null)
                return;
            if (theme == null)
                theme = "0";
            if (lang == null)
                lang = "";
            if (preg == null)
                preg = "0";

            Intent intent = new Intent(activity, CyclesActivity.class);
            intent.putExtra("theme", theme);
            intent.putExtra("lang", lang);
            intent.putExtra("preg", preg);
            intent.putExtra("data", data);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                startActivityWithAnimation(intent);
            else
                activity.startActivity(intent);
        }
        catch (Exception ex) {}
    }

    /**
     * Returns "" if the lookup throws, so the page must read "" as unknown.
     */
    @JavascriptInterface
    public String deviceMobid() {
        String result = "";

        try
        {
            result = LadyUtil.getAndroidId(activity);
        }
        catch (Exception ex) {}

        return result;
    }

    @JavascriptInterface
    public String deviceModel() {

        String result = "";

        try
        {
            result = LadyUtil.getDeviceName();
        }
        catch (Exception ex) {}

        return result;
    }

    @JavascriptInterface
    public String deviceVersion() {

        String result = "";

        try
        {
            result = LadyUtil.getSdkVersion();
        }
        catch (Exception ex) {}

        return result;
    }

    /**
     * blogNum is sent as the "blog_num" extra.
     */
    @JavascriptInterface
    public void doBlog(String theme, String lang, String blogNum) {

        try
        {
            Intent intent = new Intent(activity, Blog.class);

            if (theme == null)
                theme = "0";
            if (lang == null)
                lang = "";
            if (blogNum == null)
                blogNum = "0";

            intent.putExtra("theme", theme);
            intent.putExtra("lang", lang);
            intent.putExtra("blog_num", blogNum);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                startActivityWithAnimation(intent);
            else
                activity.startActivity(intent);
        }
        catch (Exception ex) {}
    }

    /**
     * Parameters map to extras by position: 1 eparam, 2 sound, 3 theme, 4 appversion, 5 lang, 6
     * pro, 7 fan, 8 allowpost. Every one except param4 gets a default when null: "" for eparam and
     * lang, "1" for allowpost, and "0" for the rest. param4 is put as given, including null.
     */
    @JavascriptInterface
    public void doChat(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) {

        try
        {
            Intent intent = new Intent(activity, ChatActivity.class);

            String eparam = param1;

            if (eparam == null)
            	eparam = "";

            String sound = param2;

            if (sound == null)
            	sound = "0";

            String theme = param3;

            if (theme == null)
            	theme = "0";

            String pro = param6;

            if (pro == null)
            	pro = "0";

            String lang = param5;

            if (lang == null)
            	lang = "";

            String fan = param7;

            if (fan == null)
            	fan = "0";

            String allowPost = param8;

            // allowpost is the only value whose default is "1".
            if (allowPost == null)
            	allowPost = "1";

            intent.putExtra("eparam", eparam);
            intent.putExtra("sound", sound);
            intent.putExtra("theme", theme);
            intent.putExtra("appversion", param4);
            intent.putExtra("lang", lang);
            intent.putExtra("pro", pro);
            intent.putExtra("fan", fan);
            intent.putExtra("allowpost", allowPost);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                startActivityWithAnimation(intent);
            else
                activity.startActivity(intent);
        }
        catch (Exception ex) {}
    }

    @JavascriptInterface
    public void doFaq(String theme, String lang) {

        try
        {
            Intent intent = new Intent(activity, Faq.class);

            if (theme == null)
                theme = "0";
            if (lang == null)
                lang = "";

            intent.putExtra("theme", theme);
            intent.putExtra("lang", lang);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                startActivityWithAnimation(intent);
            else
                activity.startActivity(intent);
        }
        catch (Exception ex) {}
    }

    @JavascriptInterface
    public void doQuiz(String theme, String lang) {

        try
        {
            Intent intent = new Intent(activity, Quiz.class);

            if (theme == null)
                theme = "0";
            if (lang == null)
                lang = "";

            intent.putExtra("theme", theme);
            intent.putExtra("lang", lang);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                startActivityWithAnimation(intent);
            else
                activity.startActivity(intent);
        }
        catch (Exception ex) {}
    }

    /**
     * param1 is ignored; the share call always receives an empty string.
     */
    @JavascriptInterface
    public void doShare(String param1) {

        try
        {
            LadyUtil.shareApp(activity, "");
        }
        catch (Exception ex) {}
    }

    @JavascriptInterface
    public void webDebug(String param1) {
    }

    /**
     * Signals that the page is loaded by sending a local broadcast with action "webready"; only
     * receivers in this process registered for that action get it.
     */
    @JavascriptInterface
    public void webReady() {

        try
        {
            Intent intent = new Intent(webReadyAction);
            android.support.v4.content.LocalBroadcastManager localBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(activity);
            localBroadcaster.sendBroadcast(intent);
        }
        catch (Exception ex) {}
    }

    @JavascriptInterface
    public void whatsApp(String text, String code) {

        try
        {
            // code is parsed first, so a non-numeric request code launches nothing and leaves
            // lastWhatsAppTime unchanged.
            int requestCode = Integer.parseInt(code);
            String uri = "whatsapp://send?text=" + text;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));

            // Recorded just before the launch, so notifyWhatsAppReturn ignores returns within 12
            // seconds of it.
            lastWhatsAppTime = System.currentTimeMillis();
            activity.startActivityForResult(intent, requestCode);
        }
        catch (Exception ex) {}
    }

    @JavascriptInterface
    public void systemSound() {

        try
        {
            LadyUtil.playClickSound(activity);
        }
        catch (Exception ex) {}
    }

    @JavascriptInterface
    public void hideKeyboard() {

        try
        {
            LadyUtil.hideKeyboard(activity, webView);
        }
        catch (Exception ex) {}
    }

    /**
     * Toggles the soft keyboard instead of forcing it to show, so a call while it is open can hide
     * it.
     */
    @JavascriptInterface
    public void showKeyboard() {

        try
        {
            LadyUtil.toggleKeyboard(activity);
        }
        catch (Exception ex) {}
    }

    /**
     * Starts ViposNumberPicker for a result, passing every argument as a string extra; the result
     * reaches the activity under the request code parsed from which.
     */
    @JavascriptInterface
    public void showPicker(String which, String title, String yes, String no, String number, String fraction, String color) {

        try
        {
            boolean multiPicker = LadyUtil.isHoneycombOrLater();
            Intent intent;
            // which serves as both the "which" extra and the result request code, so it must be
            // an integer.
            int whichPicker = Integer.parseInt(which);
            String deviceModel = "";

            // Before Honeycomb, and on the htcone model, the single picker is used; it is the same
            // ViposNumberPicker screen.
            if (multiPicker) {
                deviceModel = LadyUtil.getDeviceModel();
                // htcone gets the single picker
                if (LadyUtil.equalsIgnoreCase("htcone", deviceModel))
                    multiPicker = false;
            }

            if (multiPicker)
                intent = new Intent(activity, ViposNumberPicker.class);
            else
                intent = new Intent(activity, ViposNumberPicker.class);

            intent.putExtra("which", which);
            intent.putExtra("title", title);
            intent.putExtra("yes", yes);
            intent.putExtra("no", no);
            intent.putExtra("number", number);
            intent.putExtra("fraction", fraction);
            intent.putExtra("color", color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                try
                {
                    ActivityOptions opts = android.app.ActivityOptions.makeCustomAnimation(activity, AnimationHelper.zoomInAnim, AnimationHelper.fadeOutAnim);
                    // A failed animated start is swallowed here, and the plain start is not tried.
                    activity.startActivityForResult(intent, whichPicker, opts.toBundle());
                }
                catch (Throwable t) {}
            }
            else
                activity.startActivityForResult(intent, whichPicker);

            // This line is reached even when the inner catch swallowed a failed start.
            pickerShown = true;
        }
        catch (Exception ex) {}
    }

    @JavascriptInterface
    public void showProgress(String title, String message) {

        try
        {
            // A dialog still showing is closed first, so stopProgress always reaches the one shown.
            stopProgress();
            // The last two arguments make the dialog indeterminate and cancelable, so the user can
            // close it with back.
            progressDialog = ProgressDialog.show(activity, title, message, true, true);
        }
        catch (Exception ex) {}
    }

    @JavascriptInterface
    public void showToast(String message) {

        try
        {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) {}
    }

    /**
     * Dismisses the latest dialog. Before any dialog is shown, progressDialog is null, so dismiss
     * throws and the catch turns the call into a no-op. The reference is kept after dismissal.
     */
    @JavascriptInterface
    public void stopProgress() {

        try
        {
            progressDialog.dismiss();
        }
        catch (Exception ex) {}
    }

    /**
     * Behaves exactly like whatsApp, sharing its timestamp and its 12-second window.
     */
    @JavascriptInterface
    public void tellFriends(String text, String code) {
        whatsApp(text, code);
    }
    
    /**
     * The intent comes from LadyUtil.createEmailIntent; if the start fails, nothing is reported.
     */
    @JavascriptInterface
    public void sendEmail(String to, String subject, String body) {
        try
        {
            Intent intent = LadyUtil.createEmailIntent(to, subject, body);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                startActivityWithAnimation(intent);
            else
                activity.startActivity(intent);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Falls back to "en" only when getLanguageCode throws; any value it returns, null included, is
     * passed through.
     */
    @JavascriptInterface
    public String getLanguage() {

        String lang = "en";

        try
        {
            lang = LadyUtil.getLanguageCode();
        }
        catch (Exception ex) {}

        return lang;
    }
    
    /**
     * Only a param2 equal to "1" sets the flag; null or any other value leaves it false. param1
     * goes to BillingHelper.init unchanged.
     */
    @JavascriptInterface
    public void initBilling(String param1, String param2) {

        try
        {
            boolean bt = false;

            if ("1".equals(param2))
                bt = true;

            BillingHelper.init(activity, param1, bt);
        }
        catch (Exception ex) {}
    }

    /**
     * Returns the launch data given to the constructor as is, which may be null.
     */
    @JavascriptInterface
    public String getAppLaunch() {
        return this.appLaunchData;
    }

    @JavascriptInterface
    public void launchStore(String uriPrefix) {

        try
        {
            // The package name is appended directly, so uriPrefix must end exactly where the package
            // name belongs.
            String uri = uriPrefix + activity.getPackageName();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                startActivityWithAnimation(intent);
            else
                activity.startActivity(intent);
        }
        catch (Exception ex) {}
    }

    /**
     * Returns "1" when that package is installed, and "0" when it is not or when the check fails.
     */
    @JavascriptInterface
    public String gotWhatsApp() {

        String result = "0";

        try
        {
            if (LadyUtil.isPackageInstalled("com.whatsapp", activity))
                result = "1";
        }
        catch (Exception ex) {}

        return result;
    }
    
    /**
     * Returns "1" when LadyUtil reports a connection, and "0" otherwise or on failure.
     */
    @JavascriptInterface
    public String networkUp() {

        String result = "0";

        try
        {
            if (LadyUtil.isNetworkConnected(activity))
                result = "1";
        }
        catch (Exception ex) {}

        return result;
    }
    
    /**
     * Missing keys and failures both return "", so the page cannot tell a stored empty value from
     * an absent one.
     */
    @JavascriptInterface
    public String getPermanent(String key) {

        String result = "";

        try
        {
            result = prefs.getString(key, "");
        }
        catch (Exception ex) {}

        return result;
    }

    @JavascriptInterface
    public void playVideo(String url) {

        try
        {
            LadyUtil.openVideo(url, activity);
        }
        catch (Exception ex) {}
    }

    /**
     * Writes through LadyUtil.savePref, not through this class's prefs field.
     */
    @JavascriptInterface
    public void savePermanent(String key, String value) {

        try
        {
            LadyUtil.savePref(activity, key, value);
        }
        catch (Exception ex) {}
    }
    
    @JavascriptInterface
    public String getPackage() {

        String result = "";

        try
        {
            result = activity.getPackageName();
        }
        catch (Exception ex) {}

        return result;
    }
    
    /**
     * Finishes only this activity; other activities in the task are not touched.
     */
    @JavascriptInterface
    public void exitApp() {

        try
        {
            activity.finish();
        }
        catch (Exception ex) {}
    }
    
    /**
     * keyList holds comma-separated keys, and keys with no stored value are skipped. With keys
     * "a,b,c" and only a=1, c=3 stored, the result is "a=1|c=3". Null keyList yields "".
     */
    @JavascriptInterface
    public String getPermanentBulk(String keyList) {

        String result = "";
        int numItems = 0;

        try
        {
            // split drops trailing empty strings, so "a,b," acts like "a,b". Spaces are kept, so "
            // b" is looked up as a separate key.
            String[] items = keyList.split(",");

            for (String i : items)
            {
                String line = prefs.getString(i, null);

                if (line != null)
                {
                    numItems++;
                    // Values are not escaped, so a stored "|" or "=" reads as a separator on the
                    // page side.
                    result += i + keyValueSeparator + line + fieldSeparator;
                }
            }

            // Removes the "|" added after the last entry; with no entries the empty result is left
            // alone.
            if (numItems > 0)
                result = LadyUtil.removeLastChar(result);
        }
        catch (Exception ex) {}

        return result;
    }
}
