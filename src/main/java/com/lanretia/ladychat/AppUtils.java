/*
 * Provides static helpers for the chat app: preference storage, toasts and keyboard handling,
 * resource lookup by name, activity transitions, query-string fragments for server requests,
 * contact and image loading, and a small JSON list of per-id flags. Most methods take their
 * Context from App.currentChat, so that field must be set before they run. Most also wrap their
 * work in try/catch and fall back to null, 0, false, an empty string or doing nothing. Static
 * fields cache values computed once, such as resource handles, button labels, screen size, and
 * device and session parameters; the setters and clear methods reset these caches. Request
 * parameters are built as "&key=value" fragments that callers append to a URL.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONArray;

/**
 * Declared final and used only through its static members; all of its state lives in static fields
 * shared across the process, so every activity sees the same caches.
 */
public final class AppUtils {

    // Media types
    protected static final okhttp3.MediaType imagePngType = okhttp3.MediaType.parse("image/png");
    /**
     * uploadPhoto labels its multipart file part with this type. Both types are parsed once, when
     * the class loads.
     */
    protected static final okhttp3.MediaType imageJpgType = okhttp3.MediaType.parse("image/jpg");

    // Screen dimensions cache
    protected static int screenWidthPx = 0;
    /**
     * Zero means not yet measured. getScreenWidth and getScreenHeight fill these on the first
     * successful call, and the values then stay as first measured for the life of the process.
     */
    protected static int screenHeightPx = 0;

    // Device params cache
    protected static String deviceParamsCache = null;

    // Session
    protected static String sessionId = "";
    /**
     * Holds the fragment built by getSessionParams. setSessionId and clearSession reset it to
     * null, so the next call rebuilds it with the current sessionId.
     */
    protected static String sessionParamsCache = null;
    /**
     * Written only through setCurrentNick, which ignores null and empty names; checkNickState
     * compares its argument against this.
     */
    protected static String currentNick = null;

    protected static PopupWindow popupWindow = null;

    // Misc state
    protected static boolean soundEnabled = false;
    protected static boolean notificationsEnabled = false;
    protected static String appVersion = null;
    protected static Resources cachedResources = null;
    protected static String packageName = null;
    /**
     * drainLogs reads this list. In JSON mode it sets the field back to null after reading; in
     * text mode it leaves the entries in place.
     */
    protected static JSONArray pendingLogs = null;
    /**
     * Upper-cased button labels cached by setSubmitLabel and setCancelLabel after their first
     * lookup. clearButtonLabels resets both, so the next call reads the strings again, in whatever
     * language the resources then hold.
     */
    protected static String submitLabel = null;
    protected static String cancelLabel = null;

    /* ============================================================
     * Session / Auth helpers
     * ============================================================ */

    protected static boolean isLoggedIn() {
        // A session counts as logged in only when its id has at least two characters. A null id
        // (after clearSession), an empty id or a one-character id all give false.
        try {
            String sid = getSessionId();
            return sid != null && sid.length() > 1;
        } catch (Exception e) {
            return false;
        }
    }

    protected static void showLoginError() {
        try {
            // Looks up the "loginerror" string by name. If it is missing, getResourceId yields 0,
            // getString throws inside showShortToastRes, and no toast shows.
            showShortToastRes(getResourceId("string", "loginerror"));
        } catch (Exception e) {
        }
    }

    protected static void broadcastNickOk() {
        try {
            // LocalBroadcastManager delivers the "nickok" action only to receivers registered
            // inside this process, not to other apps.
            Intent intent = new Intent("nickok");
            android.support.v4.content.LocalBroadcastManager.getInstance(App.currentChat).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Preferences
     * ============================================================ */

    protected static final void savePref(String key, String value) {
        try {
            // Every preference helper here uses the same private "ladychat" file. apply() writes
            // to disk asynchronously, but the in-memory copy is updated at once, so a getPref
            // right afterwards already sees the new value.
            SharedPreferences prefs = App.currentChat
                    .getSharedPreferences("ladychat",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
        }
    }

    protected static final String getPref(String key) {
        try {
            SharedPreferences prefs = App.currentChat
                    .getSharedPreferences("ladychat",
                            Context.MODE_PRIVATE);
            // A missing key and any failure, such as App.currentChat being null, both return null.
            return prefs.getString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    protected static final void removePref(String key) {
        try {
            SharedPreferences prefs = App.currentChat
                    .getSharedPreferences("ladychat",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
        }
    }

    protected static final void saveUid(String uid) {
        try {
            savePref("pref_uid", uid);
        } catch (Exception e) {
        }
    }

    protected static final String getOrCreateUid() {
        String uid = null;
        try {
            // Returns the stored id, or creates one on first use. The new id is a UUID string, or
            // generateRandomId as a fallback; its dashes are stripped, it is cut to the first 20
            // characters and it is saved. Example: a UUID has 32 hex digits once its four dashes
            // are removed, and the first 20 of them are kept.
            uid = getPref("pref_uid");
            if (isNullOrEmpty(uid)) {
                try {
                    uid = UUID.randomUUID().toString();
                } catch (Exception e2) {
                }
                if (isNullOrEmpty(uid)) {
                    uid = generateRandomId();
                }
                uid = uid.replace("-", "");
                uid = uid.substring(0, 20);
                saveUid(uid);
            }
        } catch (Exception e) {
        }
        return uid;
    }

    /* ============================================================
     * UI helpers
     * ============================================================ */

    protected static final void showShortToastRes(int resourceId) {
        try {
            // Resolves the id against App.currentChat's resources and passes the text on with the
            // short duration. An id of 0 makes getString throw, and the toast is dropped.
            String msg = App.currentChat.getResources()
                    .getString(resourceId);
            showToast(msg, false);
        } catch (Exception e) {
        }
    }

    protected static final void showLongToastRes(int resourceId) {
        // Same as showShortToastRes, but the text is shown with the long duration.
        try {
            String msg = App.currentChat.getResources()
                    .getString(resourceId);
            showToast(msg, true);
        } catch (Exception e) {
        }
    }

    protected static final void showToast(final String msg, final boolean longDuration) {
        try {
            // Network callbacks call this on OkHttp threads, where a toast can't be made: hand on
            // to the UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                App.currentChat.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the UI thread this re-entry passes the Looper check and goes on to
                        // build the toast.
                        showToast(msg, longDuration);
                    }
                });
                return;
            }
            int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(App.currentChat, msg, duration);
            // The padding values are raw pixels on each side, not dp. The toast is centred on
            // screen with no offset.
            toast.getView().setPadding(10, 10, 10, 10);
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                // A missing "color_toast" resource only skips the recolouring. This inner catch
                // stops the outer one from being reached, so the toast still shows with its
                // default background.
                int colorId = getResourceId("color", "color_toast");
                int color = App.currentChat.getResources()
                        .getColor(colorId);
                toast.getView()
                        .setBackgroundDrawable(new ColorDrawable(color));
            } catch (Exception e2) {
            }
            toast.show();
        } catch (Exception e) {
        }
    }

    protected static void showConnectionCheck(boolean checkOnly) {
        try {
            // The "check_connection" toast is always shown. When checkOnly is false, a
            // NoConnectionTask is also scheduled one second later.
            showShortToastRes(getResourceId("string",
                    "check_connection"));
            if (!checkOnly) {
                NoConnectionTask task = new NoConnectionTask();
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the UI thread. Otherwise the constructor throws and the
                // task is never posted.
                new Handler().postDelayed(task, 1000L);
            }
        } catch (Exception e) {
        }
    }

    protected static void hideKeyboard(EditText editText) {
        try {
            // Hides the keyboard through the EditText's window token. A null EditText does
            // nothing. The inner catch also swallows Throwables that are not Exceptions, coming
            // from the input method call.
            InputMethodManager imm = (InputMethodManager) App.currentChat
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                if (editText != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            } catch (Throwable t) {
            }
        } catch (Exception e) {
        }
    }

    protected static void focusWithDelay(EditText editText) {
        try {
            // Runs ShowKeyboardTask for this field 100 ms later on the calling thread's Looper.
            // showNickDialog calls this just before dialog.show(), so the task runs after the
            // dialog has been shown.
            new Handler().postDelayed(new ShowKeyboardTask(editText), 100L);
        } catch (Exception e) {
        }
    }

    protected static void showView(View view) {
        try {
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    protected static void hideView(View view) {
        try {
            // GONE takes the view out of layout entirely, unlike INVISIBLE, which keeps its space.
            view.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    protected static void slideView(View view, float fromX, float toX, int duration) {
        try {
            // Moves the view only along X, from fromX to toX pixels relative to its own position.
            // setFillAfter keeps it drawn at toX once the animation ends, while its layout
            // position and touch area stay where they were.
            TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
            anim.setDuration(duration);
            anim.setRepeatCount(0);
            anim.setRepeatMode(Animation.RESTART);
            anim.setFillAfter(true);
            view.startAnimation(anim);
        } catch (Exception e) {
        }
    }

    // Resolves a theme attribute of the activity to its data value, 0 on failure
    protected static int resolveThemeAttribute(Activity activity, int attr) {
        int result = 0;
        try {
            TypedValue value = new TypedValue();
            // With resolveRefs true, a reference is followed to its final value, so data holds the
            // resolved value itself (a colour, for example) rather than a resource id.
            activity.getTheme().resolveAttribute(attr, value, true);
            result = value.data;
        } catch (Exception e) {
        }
        return result;
    }

    /* ============================================================
     * Resources
     * ============================================================ */

    protected static int getResourceId(String type, String name) {
        // Looks resources up at runtime by type and name, instead of through R fields, using the
        // package name cached by initResources. getIdentifier returns 0 for an unknown name.
        // Callers pass that 0 on to getString, getColor and similar calls, which throw, and their
        // own catch drops the work.
        int result = 0;
        try {
            if (cachedResources == null) {
                // Initialises on first use. If App.currentChat is null at this point, both fields
                // stay null, the lookup throws and returns 0, and the next call tries again.
                initResources();
            }
            result = cachedResources.getIdentifier(name, type, packageName);
        } catch (Exception e) {
        }
        return result;
    }

    protected static void initResources() {
        try {
            // Caches the Resources of whichever activity is App.currentChat at first use. Later
            // lookups keep using those Resources even after App.currentChat changes.
            packageName = App.currentChat.getPackageName();
            cachedResources = App.currentChat.getResources();
        } catch (Exception e) {
        }
    }

    protected static String getStringResUpper(String name) {
        String result = null;
        try {
            // toUpperCase uses the default Locale, so the casing follows the Locale.setDefault
            // call in setAppLocale. An unknown name returns null.
            int id = getResourceId("string", name);
            result = App.currentChat.getResources()
                    .getString(id)
                    .toUpperCase();
        } catch (Exception e) {
        }
        return result;
    }

    protected static void setCancelLabel(Button button) {
        try {
            // The upper-cased label is cached after the first successful read, so later buttons
            // skip the resource lookup until clearButtonLabels runs. If the lookup throws, the
            // field stays null and the button text is left unchanged.
            if (cancelLabel == null) {
                int id = getResourceId("string", "cancel");
                cancelLabel = App.currentChat.getResources().getString(id);
                cancelLabel = cancelLabel.toUpperCase();
            }
            if (cancelLabel != null) {
                button.setText(cancelLabel);
            }
        } catch (Exception e) {
        }
    }

    protected static void setSubmitLabel(Button button) {
        try {
            // Mirrors setCancelLabel, but reads the "submit" string and uses its own cache.
            if (submitLabel == null) {
                int id = getResourceId("string", "submit");
                submitLabel = App.currentChat.getResources().getString(id);
                submitLabel = submitLabel.toUpperCase();
            }
            if (submitLabel != null) {
                button.setText(submitLabel);
            }
        } catch (Exception e) {
        }
    }

    protected static void setAppLocale(String language) {
        try {
            // Sets both the JVM default locale and the resource configuration of App.currentChat,
            // so later getString calls on those Resources return text in the new language. Values
            // already built from the old language stay as they were until clearButtonLabels and
            // clearDeviceParams run: the cached button labels and deviceParamsCache.
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            Resources resources = App.currentChat.getResources();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
        }
    }

    protected static boolean hasPermission(String permission, Activity activity) {
        try {
            // Runtime permissions exist only from API 23 onward. Below that, and on any failure,
            // the permission is reported as granted.
            if (isMarshmallowOrLater()) {
                int result = activity.checkSelfPermission(permission);
                return result == PackageManager.PERMISSION_GRANTED;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    protected static final boolean isMarshmallowOrLater() {
        // SDK_INT above 22 (LOLLIPOP_MR1) means API 23 or later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /* ============================================================
     * Theme / Transitions
     * ============================================================ */

    protected static void applyTheme(int theme, Activity activity) {
        try {
            // App.theme is recorded even when the value matches no case. Only 1, 2 and 3 change
            // the activity's style; any other value leaves its current theme. setTheme only takes
            // effect if it runs before the activity inflates its views.
            App.theme = theme;
            switch (theme) {
                case 1:
                    activity.setTheme(R.style.ChatThemeLight);
                    break;
                case 2:
                    activity.setTheme(R.style.ChatThemeDark);
                    break;
                case 3:
                    activity.setTheme(R.style.ChatThemeLady);
                    break;
            }
        } catch (Exception e) {
        }
    }

    protected static void overrideSlideTransition(Activity activity, boolean isLeft) {
        try {
            // The first argument to overridePendingTransition is the entering animation. The
            // incoming activity plays "slideinleft" or "slideinright", and the outgoing one plays
            // "hold". This must be called right after startActivity or finish to apply.
            int animOut = isLeft
                    ? getResourceId("anim", "slideinleft")
                    : getResourceId("anim", "slideinright");
            int animIn = getResourceId("anim", "hold");
            activity.overridePendingTransition(animOut, animIn);
        } catch (Exception e) {
        }
    }

    protected static void overrideSlideBackTransition(Activity activity, boolean isLeft) {
        try {
            // Reverses the pair: the entering activity plays "hold", and the leaving one plays the
            // chosen slide animation.
            int animIn = getResourceId("anim", "hold");
            int animOut = isLeft
                    ? getResourceId("anim", "slideinleft")
                    : getResourceId("anim", "slideinright");
            activity.overridePendingTransition(animIn, animOut);
        } catch (Exception e) {
        }
    }

    protected static void overrideZoomInTransition(Activity activity) {
        try {
            // The entering activity plays "zoomin" while the outgoing one plays "hold".
            // overrideZoomInFast below does the same with "zoominfast".
            activity.overridePendingTransition(
                    getResourceId("anim", "zoomin"),
                    getResourceId("anim", "hold"));
        } catch (Exception e) {
        }
    }

    protected static void overrideZoomOutTransition(Activity activity) {
        try {
            int animIn = getResourceId("anim", "hold");
            int animOut = getResourceId("anim", "zoomout");
            // Exit counterpart of the zoom-in: the entering activity holds and the leaving one
            // plays "zoomout". overrideZoomOutFast uses "zoomoutfast" the same way.
            activity.overridePendingTransition(animIn, animOut);
        } catch (Exception e) {
        }
    }

    protected static void overrideZoomInFast(Activity activity) {
        try {
            activity.overridePendingTransition(
                    getResourceId("anim", "zoominfast"),
                    getResourceId("anim", "hold"));
        } catch (Exception e) {
        }
    }

    protected static void overrideZoomOutFast(Activity activity) {
        try {
            int animIn = getResourceId("anim", "hold");
            int animOut = getResourceId("anim", "zoomoutfast");
            activity.overridePendingTransition(animIn, animOut);
        } catch (Exception e) {
        }
    }

    protected static void setFullscreen(Activity activity) {
        try {
            Window window = activity.getWindow();
            // requestFeature throws once content has been set, so this must run before
            // setContentView. On a late call the throw also skips setFlags, so nothing changes,
            // and catching Throwable keeps the call from crashing.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable t) {
        }
    }

    protected static void styleDialog(Dialog dialog) {
        try {
            // Like setFullscreen, requestWindowFeature must come before setContentView, which is
            // why showNickDialog calls this first. If the "color_dark_translucent" colour is
            // missing, getColor throws after the title has been removed, and the default window
            // background stays.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int colorId = getResourceId("color", "color_dark_translucent");
            int color = App.currentChat.getResources().getColor(colorId);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        } catch (Exception e) {
        }
    }

    protected static void setBackgroundColorRes(String colorName, View view) {
        try {
            int id = getResourceId("color", colorName);
            // An unknown colour name makes getColor throw, and the background is left unchanged.
            view.setBackgroundColor(App.currentChat.getResources().getColor(id));
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * URL helpers
     * ============================================================ */

    protected static final boolean containsText(String url, String pattern) {
        try {
            // A null url or pattern makes contains throw, and the method returns false.
            return url.contains(pattern);
        } catch (Exception e) {
            return false;
        }
    }

    protected static final String getBaseParams() {
        // sessionId is concatenated without URL encoding, so after clearSession the fragment reads
        // "&sid=null". The device fragment is appended after it and brings its own lang and ver
        // fields, for example "&sid=abc&chatver=43&mobid=...&ver=43...".
        String params = "&sid=" + sessionId + "&chatver=" + "43";
        return params + getDeviceParams();
    }

    protected static final String getUidParam() {
        String result = null;
        try {
            // Returns null rather than an empty fragment when anything fails.
            result = "&uid=" + Uri.encode(getOrCreateUid());
        } catch (Exception e) {
        }
        return result;
    }

    protected static final String getLangParams() {
        // A non-null App.getChatLanguage() takes precedence over the device language.
        String lang = App.getChatLanguage();
        if (lang == null) {
            lang = getLanguageCode();
        }
        // Starts from the cached session fragment, so the result holds sid, mobid, chatver and
        // lang, for example "&sid=abc&mobid=X&chatver=43&lang=en".
        return getSessionParams() + "&lang=" + Uri.encode(lang);
    }

    protected static final String getLanguageCode() {
        String lang;
        try {
            // Java's Locale keeps the legacy code "in" for Indonesian. Here it is rewritten to the
            // current ISO 639-1 code "id"; every other code passes through unchanged.
            lang = Locale.getDefault().getLanguage();
            if ("in".equals(lang)) {
                lang = "id";
            }
        } catch (Exception e) {
            lang = "en";
        }
        return lang;
    }

    protected static String dropLastChar(String str) {
        try {
            // Removes one trailing character, so "a,b," becomes "a,b". A null input makes the
            // catch return null. An empty string makes substring(0, -1) throw, and the empty
            // string comes back unchanged.
            return str.substring(0, str.length() - 1);
        } catch (Exception e) {
            return str;
        }
    }

    /* ============================================================
     * Boolean / string helpers
     * ============================================================ */

    protected static boolean isNullOrEmpty(String str) {
        try {
            return str == null || str.isEmpty();
        } catch (Exception e) {
            return true;
        }
    }

    /* ============================================================
     * Misc utilities
     * ============================================================ */

    protected static final String generateRandomId() {
        String result = null;
        try {
            // A 130-bit random BigInteger written in base 32 gives at most 26 characters, since
            // 130 / 5 = 26. Leading zero bits make it shorter.
            SecureRandom random = new SecureRandom();
            result = new BigInteger(130, random).toString(32);
        } catch (Exception e) {
        }
        return result;
    }

    protected static final String generateShortId() {
        String result = "00000";
        try {
            // Keeps the first 10 hex digits of the dash-free UUID; "123e4567-e89b-..." gives
            // "123e4567e8". The fallback "00000" is returned only if creating the UUID fails.
            result = UUID.randomUUID().toString();
            result = result.replace("-", "");
            result = result.substring(0, 10);
        } catch (Exception e) {
        }
        return result;
    }

    protected static final int getNumPosts() {
        try {
            // The count is stored as a string. A missing pref and a non-numeric value both give 0.
            String pref = getPref("pref_numposts");
            if (pref != null) {
                return Integer.parseInt(pref);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    protected static String getRelativeTime(String timestamp) {
        String result = "";
        try {
            // The timestamp is read as Unix seconds. It is converted to milliseconds and one
            // second is taken off before being formatted against the current time, with
            // minResolution 0 and abbreviated units. Example: "1000" becomes 999000 ms. A null or
            // non-numeric input returns an empty string.
            long epochSeconds = Long.parseLong(timestamp);
            long millis = epochSeconds * 1000L;
            long adjusted = millis - 1000L;
            result = DateUtils.getRelativeTimeSpanString(adjusted,
                    System.currentTimeMillis(), 0L,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } catch (Exception e) {
        }
        return result;
    }

    protected static boolean isAppInstalled(String pkg, Activity activity) {
        boolean installed = true;
        try {
            // Only NameNotFoundException counts as not installed. Any other runtime exception from
            // the PackageManager reaches the caller.
            activity.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    protected static boolean isScreenOn() {
        try {
            PowerManager pm = (PowerManager) App.currentChat
                    .getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        } catch (Exception e) {
            // A failure, such as App.currentChat being null, reports the screen as off.
            return false;
        }
    }

    protected static String drainLogs(boolean asJson) {
        String result;
        try {
            // JSON mode returns the whole array as JSON text and clears pendingLogs, so each entry
            // is returned at most once. Text mode returns one entry per line, so ["a","b"] gives
            // "a\nb\n", and leaves the array untouched. With no logs, both modes return an empty
            // string, as does any failure.
            int count = pendingLogs != null ? pendingLogs.length() : 0;
            if (asJson) {
                result = count > 0 ? pendingLogs.toString() : "";
                pendingLogs = null;
            } else {
                result = "";
                for (int i = 0; i < count; i++) {
                    result = result + pendingLogs.getString(i);
                    result = result + "\n";
                }
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    protected static final void sendLogs() {
        try {
            // The logs are drained before the request is made, so they leave memory even when
            // fetchInBackground skips the request because there is no network. Device parameters
            // are appended to identify the sender.
            String url = "http://logs.example/ladychat/log.php?" + getDeviceParams();
            String logs = drainLogs(true);
            fetchInBackground(url + "&logs=" + Uri.encode(logs));
        } catch (Exception e) {
        }
    }

    protected static final int checkNickState(String nick) {
        try {
            // A null argument never matches, because equals returns false. A null argument
            // therefore gives 2 once a nick is set.
            if (currentNick == null) {
                return 0; // no nick set
            }
            if (currentNick.equals(nick)) {
                return 1; // nick matches
            }
        } catch (Exception e) {
        }
        return 2; // nick mismatch / error
    }

    /* ============================================================
     * Contacts
     * ============================================================ */

    // Returns the phone number when the picked contact has one, else its e-mail
    protected static String getContactInfo(Intent intent, Activity activity) {
        Cursor cursor = null;
        try {
            Uri data = intent.getData();
            // The intent's data is the URI of the picked contact. A null cursor throws inside the
            // try, and the null check in finally keeps close from failing in turn.
            cursor = activity.getContentResolver().query(data, null, null, null, null);
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String hasPhone = cursor.getString(cursor.getColumnIndex("has_phone_number"));
                cursor.getString(cursor.getColumnIndex("display_name"));
                // has_phone_number is "1" when the contact has at least one number, and then the
                // phone table is read. Any other value falls back to the e-mail table. A null flag
                // throws, and the method returns null.
                return hasPhone.equalsIgnoreCase("1")
                        ? getPhoneForContact(activity, contactId)
                        : getEmailForContact(activity, contactId);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    protected static String getEmailForContact(Activity activity, String contactId) {
        Cursor cursor = null;
        String email = "";
        try {
            // Takes the first Email row for the contact id; data1 is the address column. No rows,
            // a null value and a failed query all give an empty string.
            cursor = activity.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            "contact_id = ?", new String[]{contactId}, null);
            if (cursor.getCount() <= 0) {
                email = "";
            } else {
                cursor.moveToFirst();
                email = cursor.getString(cursor.getColumnIndex("data1"));
                if (email == null) {
                    email = "";
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return email;
    }

    protected static String getPhoneForContact(Activity activity, String contactId) {
        Cursor cursor = null;
        String phone = "";
        try {
            // Works like getEmailForContact but against the Phone table, where data1 holds the
            // number. No rows or a failure return an empty string.
            cursor = activity.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            "contact_id = ?", new String[]{contactId}, null);
            if (cursor.getCount() <= 0) {
                phone = "";
            } else {
                cursor.moveToFirst();
                phone = cursor.getString(cursor.getColumnIndex("data1"));
                if (phone == null) {
                    phone = "";
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phone;
    }

    /* ============================================================
     * Device / Session params
     * ============================================================ */

    protected static final String getDeviceId() {
        String id = null;
        try {
            // Reads ANDROID_ID. When it equals the constant below, a random UUID is generated once
            // and kept in "pref_mobid", so later calls return the same value. A null ANDROID_ID
            // makes equals throw, and the inner catch returns that null.
            String androidId = Settings.Secure.getString(
                    App.currentChat.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                // Known buggy generic android_id
                if (androidId.equals("9774d56d682e549c")) {
                    id = getPref("pref_mobid");
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        savePref("pref_mobid", id);
                    }
                } else {
                    id = androidId;
                }
            } catch (Exception e2) {
                id = androidId;
            }
        } catch (Exception e) {
        }
        return id;
    }

    protected static final String getDeviceParams() {
        try {
            // Built once per process. Language, locale and device id stay fixed until
            // clearDeviceParams is called, even if App.getChatLanguage() changes.
            if (deviceParamsCache == null) {
                int version = android.os.Build.VERSION.SDK_INT;
                String manufacturerModel = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
                String locale = getLocaleName();
                String lang = App.getChatLanguage();
                if (lang == null) {
                    lang = getLanguageCode();
                }
                String deviceId = getDeviceId();
                String pkg = App.currentChat.getPackageName();
                // Example result:
                // "&mobid=ID&lang=en&pac=PKG&locale=English%20(United%20States)&os=30&ver=43&pid=1&dname=MAKER-MODEL".
                // The text values go through Uri.encode, while os, ver and pid are inserted as
                // they are.
                deviceParamsCache = "&mobid=" + Uri.encode(deviceId)
                        + "&lang=" + Uri.encode(lang)
                        + "&pac=" + Uri.encode(pkg)
                        + "&locale=" + Uri.encode(locale)
                        + "&os=" + version
                        + "&ver=" + "43"
                        + "&pid=" + "1"
                        + "&dname=" + Uri.encode(manufacturerModel);
            }
        } catch (Exception e) {
        }
        // If building failed, an empty string is returned and deviceParamsCache stays null, so the
        // next call tries again.
        return deviceParamsCache == null ? "" : deviceParamsCache;
    }

    protected static final void clearDeviceParams() {
        deviceParamsCache = null;
    }

    protected static final String getLocaleName() {
        // Returns the configuration locale's display name in the default language, such as
        // "English (United States)", not a language tag. "en-US" is returned only when that lookup
        // fails.
        String result = "en-US";
        try {
            result = App.currentChat.getResources()
                    .getConfiguration()
                    .locale
                    .getDisplayName();
        } catch (Exception e) {
        }
        return result;
    }

    protected static final String getSessionParams() {
        String params = "";
        try {
            // Builds "&sid=...&mobid=...&chatver=43" and caches it only while sessionId is
            // non-null. After clearSession, the fragment with sid "null" is rebuilt on every call.
            // sessionId is not URL-encoded, unlike the device id.
            if (sessionParamsCache == null) {
                String deviceId = getDeviceId();
                params = "&sid=" + sessionId
                        + "&mobid=" + Uri.encode(deviceId)
                        + "&chatver=" + "43";
                if (sessionId != null) {
                    sessionParamsCache = params;
                }
            } else {
                params = sessionParamsCache;
            }
        } catch (Exception e) {
        }
        return params;
    }

    protected static final String getSessionId() {
        return sessionId;
    }

    protected static final void setSessionId(String id) {
        sessionId = id;
        sessionParamsCache = null;
    }

    protected static final void clearSession() {
        // After this, isLoggedIn returns false, because a null id fails its check.
        sessionId = null;
        sessionParamsCache = null;
    }

    protected static final void setCurrentNick(String nick) {
        try {
            // Null and empty names are ignored, so once a nick is set it cannot be cleared through
            // this method.
            if (nick != null && nick.length() > 0) {
                currentNick = nick;
            }
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Media helpers
     * ============================================================ */

    protected static void shareText(String text) {
        try {
            // Opens the system chooser, titled "Share", for a plain-text ACTION_SEND. Because
            // App.currentChat is an Activity, starting the chooser needs no NEW_TASK flag.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            App.currentChat.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
        }
    }

    protected static void uploadPhoto(String url, File photoFile, String filename) {
        try {
            // Posts the file as a multipart form field named "photo" with the given filename.
            // enqueue runs the call on OkHttp's dispatcher threads and hands the outcome to a
            // NoOpCallback.
            okhttp3.MultipartBody multipartBody = new okhttp3.MultipartBody.Builder()
                    .setType(okhttp3.MultipartBody.FORM)
                    .addFormDataPart("photo", filename,
                            okhttp3.RequestBody.create(imageJpgType, photoFile))
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .post(multipartBody)
                    .build();
            NoOpCallback callback = new NoOpCallback();
            App.httpClient.newCall(request).enqueue(callback);
        } catch (Exception e) {
        }
    }

    protected static void sendGetRequest(String url) {
        try {
            // A malformed URL makes Request.Builder.url throw; the exception is caught here and
            // nothing is sent.
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .build();
            NoOpCallback callback = new NoOpCallback();
            App.httpClient.newCall(request).enqueue(callback);
        } catch (Exception e) {
        }
    }

    protected static void fetchInBackground(String url) {
        try {
            // Nothing is fetched while offline. Unlike sendGetRequest, this hands the URL to
            // UrlFetchTask.execute instead of enqueuing an OkHttp call here.
            if (isNetworkConnected()) {
                new UrlFetchTask().execute(url);
            }
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Image / bitmap helpers
     * ============================================================ */

    protected static Bitmap loadBitmapFromFileOrUri(Uri uri, boolean flip) {
        Bitmap result = null;
        try {
            // Prefers decoding from the file path that MediaStore reports for the URI, and opens
            // the URI as a stream only when no path is found. Both branches decode at inSampleSize
            // 2, halving each side (4000x3000 decodes as 2000x1500). They then pass the stored
            // orientation and the flip flag to resizeAndRotateBitmap, which treats that flag as
            // its scaleUp switch.
            String filePath = getFilePathFromUri(uri);
            if (filePath == null) {
                result = loadBitmapFromUri(uri, flip);
            } else {
                int orientation = getImageOrientation(uri);
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2;
                    result = BitmapFactory.decodeFile(filePath, opts);
                    // Throwable is caught so that an OutOfMemoryError does not crash. During
                    // decoding it leaves result null; during resizing it leaves the decoded but
                    // unrotated bitmap.
                    result = resizeAndRotateBitmap(result, orientation, flip);
                } catch (Throwable t) {
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    protected static String getFilePathFromUri(Uri uri) {
        String result = null;
        Cursor cursor = null;
        try {
            // Queries the DATA column for the URI. An empty cursor or a missing column makes
            // getString throw, and null is returned, which sends the caller to the stream branch.
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = App.currentChat.getContentResolver()
                    .query(uri, projection, null, null, null);
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndex(projection[0]));
            cursor.close();
        } catch (Exception e) {
            result = null;
            if (cursor != null) cursor.close();
        }
        return result;
    }

    protected static Bitmap loadBitmapFromUri(Uri uri, boolean flip) {
        Bitmap result = null;
        try {
            InputStream inputStream = App.currentChat.getContentResolver()
                    .openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            // Decodes at half size, like the file branch. An OutOfMemoryError in the following
            // rotate-and-scale step keeps the decoded, unrotated bitmap.
            result = BitmapFactory.decodeStream(inputStream, null, opts);
            inputStream.close();
            int orientation = getImageOrientation(uri);
            try {
                result = resizeAndRotateBitmap(result, orientation, flip);
            } catch (Throwable t) {
            }
        } catch (Exception e) {
        }
        return result;
    }

    protected static Bitmap resizeAndRotateBitmap(Bitmap bitmap, int degrees, boolean scaleUp) {
        Bitmap result = null;
        try {
            // Rotates first when degrees is positive, then picks a width. Anything wider than 800
            // px is scaled down to 800. When scaleUp is set, the image is at most 800 wide and
            // density exceeds 1.1, it is enlarged by density, up to the screen width minus 40.
            // Example: width 300, density 2.0 and screen 1080 give a limit of 1040 and a target of
            // 600. Width 700 would give 1400, capped at 1040.
            boolean needsScale = false;
            boolean needsDownscale = false;
            getBitmapSize(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (degrees > 0) {
                // Width and height are read again because a 90 or 270 degree turn swaps them.
                // Negative degrees, such as the -1 from getImageOrientation, skip rotation.
                result = rotateBitmap(bitmap, degrees, width, height);
                width = result.getWidth();
                height = result.getHeight();
            } else {
                result = bitmap;
            }
            int maxWidth = 800;
            if (width > maxWidth) {
                needsDownscale = true;
            }
            float density = getDensity();
            int targetWidth = maxWidth;
            if (scaleUp && !needsDownscale && density > 1.1d) {
                maxWidth = getScreenWidth() - 40;
                targetWidth = maxWidth;
                if (width < maxWidth) {
                    needsScale = true;
                    targetWidth = (int) (width * density);
                    if (targetWidth >= maxWidth) {
                        targetWidth = maxWidth;
                    }
                }
            }
            if (needsScale || needsDownscale) {
                result = scaleBitmapToWidth(result, targetWidth);
            }
            getBitmapSize(result);
        } catch (Exception e) {
            // Any failure, including a null input bitmap, returns null rather than the original
            // bitmap.
            result = null;
        }
        return result;
    }

    protected static Bitmap rotateBitmap(Bitmap src, int degrees, int width, int height) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Applies the rotation over the whole width x height region with filtering;
            // createBitmap sizes the result to fit the rotated area. On failure the source bitmap
            // comes back unrotated.
            return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            return src;
        }
    }

    protected static Bitmap scaleBitmapToWidth(Bitmap src, int targetWidth) {
        Bitmap result = null;
        try {
            // The height keeps the aspect ratio, so 1600x1200 scaled to width 800 gives 600. The
            // source is drawn centred on the target, and the canvas matrix scales around the
            // target's centre by the same factor on both axes, so the scaled image fills the
            // target exactly.
            int targetHeight = (int)(((double)src.getHeight() / src.getWidth()) * targetWidth);
            result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            float scaleX = (float) targetWidth / src.getWidth();
            float srcCenterX = src.getWidth() / 2.0f;
            float srcCenterY = src.getHeight() / 2.0f;
            float dstCenterX = targetWidth / 2.0f;
            float dstCenterY = targetHeight / 2.0f;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleX, dstCenterX, dstCenterY);
            Canvas canvas = new Canvas(result);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(src, dstCenterX - srcCenterX, dstCenterY - srcCenterY,
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        } catch (Exception e) {
        }
        return result;
    }

    protected static int getBitmapSize(Bitmap bitmap) {
        try {
            // getByteCount is unavailable below API 12, so rowBytes times height is used there to
            // give the same byte count.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1
                    ? bitmap.getRowBytes() * bitmap.getHeight()
                    : bitmap.getByteCount();
        } catch (Exception e) {
            return 0;
        }
    }

    protected static float getDensity() {
        float density = 0.0f;
        try {
            // Returns 0 when the display metrics cannot be read.
            density = getDisplayMetrics().density;
        } catch (Exception e) {
        }
        return density;
    }

    // Returns the orientation stored for the image, or -1 when unavailable
    public static int getImageOrientation(Uri uri) {
        int result = -1;
        try {
            String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cursor = App.currentChat.getContentResolver()
                    .query(uri, projection, null, null, null);
            // Only a single matching row is trusted. The ORIENTATION column holds degrees such as
            // 0, 90, 180 or 270, which resizeAndRotateBitmap applies as a rotation.
            if (cursor.getCount() != 1) {
                result = -1;
            } else {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /* ============================================================
     * Display / screen helpers
     * ============================================================ */

    protected static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = null;
        try {
            // Measures the default display through the WindowManager. On failure it returns null,
            // and callers that then read fields from it land in their own catch.
            WindowManager wm = (WindowManager) App.currentChat
                    .getSystemService(Context.WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
            metrics = null;
        }
        return metrics;
    }

    protected static int getScreenWidth() {
        int width = 0;
        try {
            if (screenWidthPx > 0) {
                width = screenWidthPx;
            } else {
                // When the metrics are null, the exception leaves screenWidthPx at 0 and the
                // method returns 0, so the next call measures again.
                screenWidthPx = getDisplayMetrics().widthPixels;
                width = screenWidthPx;
            }
        } catch (Exception e) {
        }
        return width;
    }

    protected static int getScreenHeight() {
        int height = 0;
        try {
            if (screenHeightPx > 0) {
                height = screenHeightPx;
            } else {
                screenHeightPx = getDisplayMetrics().heightPixels;
                height = screenHeightPx;
            }
        } catch (Exception e) {
        }
        return height;
    }

    protected static float getScreenWidthDp() {
        float result = 0.0f;
        try {
            // Pixels divided by density, so 1080 px at density 3.0 gives 360 dp.
            result = getScreenWidth() / getDensity();
        } catch (Exception e) {
        }
        return result;
    }

    /* ============================================================
     * Sound helpers
     * ============================================================ */

    protected static void playSoundEffect() {
        try {
            // Plays the system navigation-up click at half volume, and only while soundEnabled is
            // true.
            if (soundEnabled) {
                ((AudioManager) App.currentChat.getSystemService(Context.AUDIO_SERVICE))
                        .playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP, 0.5f);
            }
        } catch (Exception e) {
        }
    }

    protected static void playRingtone() {
        try {
            if (soundEnabled) {
                // Nothing plays unless soundEnabled is set.
                Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                RingtoneManager.getRingtone(App.currentChat, ringtoneUri).play();
            }
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Network helpers
     * ============================================================ */

    protected static boolean isNetworkConnected() {
        try {
            // Having no active network, or one that is not yet connected, counts as offline; so
            // does any failure.
            ConnectivityManager cm = (ConnectivityManager) App.currentChat
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    protected static void closeResponse(Response response) {
        try {
            // Closes the body first and then the response, which gives the connection back to
            // OkHttp; a failure in either step is ignored.
            response.body().close();
            response.close();
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Channel / dislike helpers
     * ============================================================ */

    protected static boolean[] getDislikeState(String id) {
        boolean[] result = null;
        try {
            // The stored list is read only for ids ChannelFlags reports. Any other id, or a
            // flagged one with no entry, yields {false, false}. An unparsable "dislikes" pref
            // yields null.
            boolean isDisliked = ChannelFlags.isFlagged(id);
            result = new boolean[]{false, false};
            if (isDisliked) {
                String pref = getPref("dislikes");
                JSONArray jsonArray = null;
                if (pref == null) {
                    jsonArray = new JSONArray();
                } else {
                    jsonArray = new JSONArray(pref);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry is a three-element array [name, field1, field2] in which "1"
                    // means true, as written by buildDislikeEntry.
                    JSONArray entry = jsonArray.getJSONArray(i);
                    String name = entry.getString(0);
                    if (name.equals(id)) {
                        String field1 = entry.getString(1);
                        String field2 = entry.getString(2);
                        result[0] = "1".equals(field1);
                        result[1] = "1".equals(field2);
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    protected static JSONArray getDislikesArray() {
        JSONArray result = null;
        try {
            // Returns an empty array when nothing is stored, and null when the stored text is not
            // valid JSON.
            String pref = getPref("dislikes");
            if (pref == null) {
                result = new JSONArray();
            } else {
                result = new JSONArray(pref);
            }
        } catch (Exception e) {
        }
        return result;
    }

    protected static void saveDislike(String id, boolean field1, boolean field2) {
        try {
            boolean found = false;
            // If the stored list cannot be parsed, new JSONArray throws and the whole save is
            // dropped without touching the pref.
            JSONArray entry = buildDislikeEntry(id, field1, field2);
            String pref = getPref("dislikes");
            JSONArray existing = null;
            if (pref == null) {
                existing = new JSONArray();
            } else {
                existing = new JSONArray(pref);
            }
            // An existing entry for the same id is replaced in place, so the list holds at
            // most one entry per name written here. Otherwise the new entry is appended.
            for (int i = 0; i < existing.length(); i++) {
                JSONArray item = existing.getJSONArray(i);
                String name = item.getString(0);
                if (name.equals(id)) {
                    existing.put(i, entry);
                    found = true;
                    break;
                }
            }
            if (!found) {
                existing.put(entry);
            }
            savePref("dislikes", existing.toString());
            // ChannelFlags.loadFlags runs only after the updated list has been saved.
            ChannelFlags.loadFlags();
        } catch (Exception e) {
        }
    }

    protected static JSONArray buildDislikeEntry(String name, boolean field1, boolean field2) {
        JSONArray result = null;
        try {
            result = new JSONArray();
            result.put(name);
            // The val1 and val2 names are crossed, but the put order still gives name, field1,
            // field2. buildDislikeEntry("x", true, false) gives ["x","1","0"], which
            // getDislikeState reads back as {true, false}.
            String val1 = field2 ? "1" : "0";
            String val2 = field1 ? "1" : "0";
            result.put(val2);
            result.put(val1);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /* ============================================================
     * Nick dialog
     * ============================================================ */

    protected static void showNickDialog(Activity activity, boolean forceAllCaps) {
        try {
            // styleDialog runs before setContentView because it requests a window feature. The
            // nick field has suggestions turned off, the OK button gets the cached submit label,
            // and NickSaveClick receives the field, the dialog and forceAllCaps. A missing layout
            // or view id throws, and no dialog appears.
            Dialog dialog = new Dialog(activity);
            styleDialog(dialog);
            int layoutId = getResourceId("layout", "nickpopup");
            dialog.setContentView(layoutId);

            int editId = getResourceId("id", "nickentry");
            EditText editText = (EditText) dialog.findViewById(editId);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            int okId = getResourceId("id", "nicksubmit");
            Button okButton = (Button) dialog.findViewById(okId);
            setSubmitLabel(okButton);

            NickSaveClick clickListener = new NickSaveClick(
                    editText, dialog, forceAllCaps);
            okButton.setOnClickListener(clickListener);

            playSoundEffect();
            focusWithDelay(editText);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Popup helpers
     * ============================================================ */

    protected static void setPopupBackground(PopupWindow popup) {
        if (popup != null) {
            // Gives the popup an empty BitmapDrawable as its background; a null popup is ignored.
            popup.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    protected static void clearButtonLabels() {
        try {
            submitLabel = null;
            cancelLabel = null;
        } catch (Exception e) {
        }
    }
}
