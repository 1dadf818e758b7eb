/*
 * Gathers static Android helpers for activities: preferences, intents, locale, date formatting,
 * display metrics, toasts, keyboard and canvas text. Nearly every method wraps its body in a
 * catch-all and returns a fallback such as null, an empty string, 0, false or the input unchanged,
 * so callers must check for those values rather than expect exceptions. The preference helpers
 * share one private file, lady_prefs, so getPref sees what savePref and removePref write. Some
 * helpers build on others: shareApp finds the app name through getResourceId, openVideo resolves
 * links with expandShortUrl, and showToastOnUiThread posts showToast to the UI thread.
 */
package net.ixroro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds only static members and is final, so it cannot be subclassed.
 */
public final class LadyUtil {

    /**
     * Shared mutable state, read by getColor and replaced by setColor. It starts as black.
     */
    protected static String color = "#000000";

    /**
     * Resolves a resource name to its id in this app's package and then probes that id with
     * getString. Any failure in the lookup or the probe gives 0, so a non-zero result is an id
     * that getString accepted.
     */
    protected static int getResourceId(Activity activity, String type, String key) {
        int resourceId = 0;
        try {
            String packageName = activity.getPackageName();
            resourceId = activity.getResources().getIdentifier(key, type, packageName);
            // throws if the resource does not exist
            activity.getString(resourceId);
        } catch (Exception e) {
            resourceId = 0;
        }
        return resourceId;
    }

    /**
     * Builds, but does not start, an ACTION_SEND intent with a one-element recipient array, a
     * subject and a body, typed text/html. It returns null only if building the intent throws.
     */
    protected static final Intent createEmailIntent(String to, String subject, String body) {
        Intent intent = null;
        try {
            String[] recipients = new String[]{to};
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setType("text/html");
        } catch (Exception e) {
            intent = null;
        }
        return intent;
    }

    /**
     * Maps the legacy Java code in to id, so Indonesian always comes back as id. The fallback is
     * en if the lookup throws.
     */
    protected static final String getLanguageCode() {
        String lang = "en";
        try {
            lang = Locale.getDefault().getLanguage();
            if ("in".equals(lang)) {
                lang = "id";
            }
        } catch (Exception e) {
            lang = "en";
        }
        return lang;
    }

    protected static String formatDaysAgo(Context ctx, int daysAgo) {
        String value = "";
        int sec_in_day = (60 * 60 * 24);
        // The cast to long comes before the multiplication so the product cannot overflow int. For
        // example, 30 days gives 30 * 86400 * 1000 = 2,592,000,000 ms, which is above
        // Integer.MAX_VALUE.
        long days_ago_ms = (daysAgo * (long) sec_in_day * 1000);
        try {
            // Formats now minus that span as a date with year and no time of day. Any failure
            // leaves the empty string.
            value = DateUtils.formatDateTime(ctx, System.currentTimeMillis() - days_ago_ms, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        } catch (Exception e) {
        }
        return value;
    }

    protected static String formatTimestamp(Context ctx, long timestamp) {
        String value = "";
        // The timestamp is taken in seconds, so 1,000,000 becomes 1,000,000,000 ms. The
        // multiplication is done in long.
        long time_ms = (timestamp * 1000);
        try {
            value = DateUtils.formatDateTime(ctx, time_ms, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * A missing key and any failure both give null.
     */
    protected static final String getPref(Context context, String name) {
        String value = null;
        try {
            SharedPreferences settings = context.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE);
            value = settings.getString(name, null);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Only links that contain one of the four short-link hosts are fetched. After the stream is
     * opened, conn.getURL reports the address the connection ended at, and that replaces the
     * input. Any other link, a null input or any network error returns the input unchanged. On the
     * Android main thread the network call is rejected, the exception is swallowed, and the input
     * also comes back as is.
     */
    public static String expandShortUrl(String inputUrl) {
        try {
            if (inputUrl.contains("bit.ly/") || inputUrl.contains("goo.gl/") || inputUrl.contains("tinyurl.com/") || inputUrl.contains("youtu.be/")) {
                URL inputURL = new URL(inputUrl);
                URLConnection conn = inputURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                inputUrl = conn.getURL().toString();
                is.close();
            }
        } catch (Exception e) {
        }
        return inputUrl;
    }

    /**
     * Window features can only be requested before content is set, so call this before
     * setContentView. A late call throws and is silently ignored.
     */
    protected static void hideTitleBar(Activity activity) {
        try {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the soft keyboard tied to the web view's window. A null web view ends in a swallowed
     * exception.
     */
    protected static void hideKeyboard(Activity activity, WebView webview) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Upper-cases the app name as the share title and passes it, with the description and fixed
     * values, to BranchUtil.createDeepLink. Failures in that call are only logged.
     */
    protected static void shareApp(Activity activity, String description) {

        String title = "LANRETIA";
        try {
            // If app_name is missing, getString(0) throws and title stays "LANRETIA".
            int appnameid = LadyUtil.getResourceId(activity, "string", "app_name");
            title = activity.getResources().getString(appnameid).toUpperCase();
        } catch (Exception e) {
        }

        try {
            // A null description is passed on as "", never as null.
            if(description==null)
                description = "";
            BranchUtil.createDeepLink(activity, "appshare", "appshare", title, description, "http://apphome.example", true);
        } catch (Exception e) {
            Log.d("Lanretia Util", "BranchShare ex=" + e);
        }
    }

    /**
     * Writes asynchronously with apply, whereas removePref writes synchronously with commit.
     * Passing a null value to putString removes the key.
     */
    protected static final void savePref(Context context, String name, String value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(name, value);
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Draws the lines as a block centred vertically on centerY. Every line uses the height of the
     * first line's bounds, and horizontal placement around centerX follows the paint's text
     * alignment.
     */
    protected static void drawCenteredLines(Canvas canvas, Paint paint, int centerX, int centerY, String... lines) {
        try {

            if (lines.length == 0)
                return;

            Rect r = new Rect();
            paint.getTextBounds(lines[0], 0, lines[0].length(), r);

            // The line pitch is 1.5 times the height of the first line.
            int lineHeight = r.height() * 3 / 2;
            int textHeight = lines.length * lineHeight;

            // Worked example: with a height of 20 and 3 lines, lineHeight is 30, textHeight is 90
            // and y starts at centerY - (45 + 5) = centerY - 50. The loop adds 30 before each
            // draw, so the baselines fall at centerY - 20, centerY + 10 and centerY + 40.
            int y = centerY - (textHeight / 2 + ((lineHeight - r.height()) / 2));

            for (int i = 0; i < lines.length; i++) {
                y += lineHeight;
                canvas.drawText(lines[i], centerX, y, paint);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Only recolours a GradientDrawable background. Any other background makes the cast throw and
     * leaves the button unchanged. The parameter shadows the static color field.
     */
    protected static void setButtonColor(Button button, int color) {
        try {
            ((GradientDrawable) button.getBackground()).setColor(color);
        } catch (Exception e) {
        }
    }

    public static void openVideo(String url, final Activity activity) {
        try {
            // Short links are expanded first, so a shortened YouTube link still reaches the
            // youtube.com branch below.
            url = expandShortUrl(url);
            Uri uri = Uri.parse(url);

            if (url.contains("youtube.com")) {
                // Uses the v query parameter as the video id and tries the YouTube app's own
                // scheme. If nothing handles it, a toast is shown and the store page is opened
                // instead.
                String id = uri.getQueryParameter("v");
                uri = Uri.parse("vnd.youtube:" + id);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                    return;
                } catch (Exception ex) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
                    LadyUtil.showToastOnUiThread("Please install the YouTube App", activity);
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (Exception ex2) {
                    }
                }
            }

            uri = Uri.parse(url);
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            videoIntent.setDataAndType(uri, "video/*");
            activity.startActivity(videoIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Lower-cases both strings in the default locale before comparing. A null on either side gives
     * false, even when both are null.
     */
    protected static final boolean equalsIgnoreCase(String text1, String text2) {
        boolean value = false;
        try {
            text1 = text1.toLowerCase();
            text2 = text2.toLowerCase();
            if (text1.equals(text2)) {
                value = true;
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns 0 when the metrics cannot be read, because getDisplayMetrics then gives null and the
     * dereference is caught.
     */
    protected static float getDensity(Activity activity) {
        float value = 0.0f;
        try {
            DisplayMetrics metrics = getDisplayMetrics(activity);
            value = metrics.density;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Drops the final character. Empty or null text is returned as it is, because the substring or
     * length call throws and is caught.
     */
    protected static String removeLastChar(String text) {
        try {
            text = text.substring(0, text.length() - 1);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW. A missing handler or a malformed URL is
     * ignored.
     */
    protected static void openUrl(Activity activity, String url) {
        try {
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setData(Uri.parse(url));
            activity.startActivity(in);
        } catch (Exception e) {
        }
    }

    /**
     * commit writes synchronously on the calling thread before it returns.
     */
    protected static final void removePref(Context context, String name) {
        try {
            SharedPreferences settings = context.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(name);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * True when the SDK level is at or above API 11.
     */
    protected static final boolean isHoneycombOrLater() {
        boolean yep = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                yep = true;
            }
        } catch (Exception e) {

        }
        return yep;
    }

    /**
     * The result starts as true, and only NameNotFoundException turns it false. Any other
     * exception propagates to the caller.
     */
    protected static boolean isPackageInstalled(String packagename, Activity activity) {
        boolean yep = true;
        try {
            PackageManager pm = activity.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            yep = false;
        }
        return yep;
    }

    /**
     * Unparsable or null input gives 0, which is the same int as a parsed fully transparent black.
     */
    protected static int parseColorSafe(String colorStr) {
        int color = 0;
        try {
            color = Color.parseColor(colorStr);
        } catch (Exception e) {
        }
        return color;
    }

    /**
     * Fills the metrics from the default display. It returns null on failure, which getDensity
     * depends on.
     */
    protected static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = null;
        try {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
        } catch (Exception e) {
            metrics = null;
        }
        return metrics;
    }

    protected static final String getDeviceModel() {
        String value = "";
        try {
            value = android.os.Build.MODEL;
        } catch (Exception e) {
        }
        return value;
    }

    protected static void setLocale(Context context, String lang) {
        try {
            Locale myLocale = new Locale(lang);
            // Changes the JVM default locale as well as the resources. getLanguageCode,
            // toUpperCase and formatDate all follow it.
            Locale.setDefault(myLocale);
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.locale = myLocale;
            android.content.res.Resources res = context.getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
        }
    }

    /**
     * Shows a long toast centred on screen. It must run on the UI thread, which
     * showToastOnUiThread arranges.
     */
    protected static final void showToast(String message, Activity activity) {
        try {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(activity, message, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns whatever setColor last stored, which may be null, because setColor accepts any
     * string.
     */
    protected static String getColor() {
        String value = null;
        try {
            value = color;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns the device's secure ANDROID_ID, or the empty string if the query throws.
     */
    protected static final String getAndroidId(Activity activity) {
        String value = "";
        try {
            value = android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return value;
    }

    protected static void setColor(String text) {
        try {
            color = text;
        } catch (Exception e) {
        }
    }

    /**
     * A null message or activity returns at once. Otherwise showToast is posted with
     * runOnUiThread, which runs it immediately when the caller is already on the UI thread.
     */
    protected static final void showToastOnUiThread(final String message, final Activity activity) {
        if (message == null)
            return;
        if (activity == null)
            return;
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    LadyUtil.showToast(message, activity);
                }
            });
        } catch (Exception e) {
            Log.d("Lanretia Util", "showToast ex=" + e);
        }
    }

    protected static final String getDeviceName() {
        // Joins manufacturer and model with a hyphen. It has no catch, unlike most helpers here.
        return android.os.Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /**
     * Null text comes back as null.
     */
    protected static String toUpperCase(String text) {
        try {
            text = text.toUpperCase(Locale.getDefault());
        } catch (Exception e) {

        }
        return text;
    }

    /**
     * Catches Throwable. requestFeature must come before setContentView; otherwise it throws, and
     * the fullscreen flag is not set either.
     */
    protected static void setFullScreen(Activity activity) {
        try {
            final Window window = activity.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable e) {
        }
    }


    protected static final String getSdkVersion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Parses the string as milliseconds since the epoch, unlike formatTimestamp, which takes
     * seconds. The result uses a full month name, a two-digit day and a four-digit year in the
     * default locale and time zone. Non-numeric text gives the empty string.
     */
    protected static String formatDate(String timestamp) {
        String dateStr = "";
        try {
            long milliseconds = Long.parseLong(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd yyyy");
            dateStr = sdf.format(new Date(milliseconds));
        } catch (Exception e) {
        }
        return dateStr;
    }

    protected static void playClickSound(Activity activity) {
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Plays the navigation-up sound effect at half volume.
            audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP, 0.5f);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the dashes from a random UUID, which leaves 32 hex digits, and keeps the first 10.
     * 00000 is returned only if that throws.
     */
    protected static final String generateRandomId() {
        String res = "00000";
        try {
            String id = UUID.randomUUID().toString();
            id = id.replace("-", "");
            id = id.substring(0, 10);
            res = id;
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * True only when an active network exists and reports itself connected. Any failure gives
     * false.
     */
    protected static boolean isNetworkConnected(Activity activity) {
        boolean yes = false;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                yes = true;
            }

        } catch (Exception e) {
        }
        return yes;
    }

    /**
     * Null and empty text count as blank; whitespace-only text does not.
     */
    public static boolean isBlank(String text) {
        boolean res = true;
        try {
            if (text != null)
                res = text.isEmpty();
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Shows the soft keyboard if it is hidden and hides it if it is shown.
     */
    protected static void toggleKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, 0);
        } catch (Exception e) {

        }
    }

}
