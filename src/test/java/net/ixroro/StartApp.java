package net.ixroro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): launches the manifest's launcher
 * activity under Robolectric, with the replacement server running, and prints what the screen
 * holds. Not part of the test suite (its name matches no surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<?> activity = Class.forName(entry.activityInfo.name);
        Lanretia app = Robolectric.buildActivity(activity.asSubclass(Lanretia.class), launch).setup().get();
        app.bridge.webReady(); // what the page's onload does
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + entry.activityInfo.name);
        print(app.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String state = view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
        String extra = view instanceof WebView ? " url=" + shadowOf((WebView) view).getLastLoadedUrl()
                + " bridge=" + shadowOf((WebView) view).getJavascriptInterface("ajb").getClass().getSimpleName() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + state + extra);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
