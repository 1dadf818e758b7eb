package net.ixroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The page side of the bridge: starts Lanretia as the page sees it and reads the events it gets. */
final class Page {

    /** Lanretia started, the page loaded and ready (webReady), so events reach it. */
    static Lanretia start() {
        Lanretia app = Robolectric.buildActivity(Lanretia.class).setup().get();
        app.bridge.webReady();
        idle();
        return app;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last javascript:ajbCallback(...) URL loaded into the page. */
    static String lastEvent(Lanretia app) {
        idle();
        return shadowOf(app.webView).getLastLoadedUrl();
    }

    static String event(String name, String escapedData) {
        return "javascript:ajbCallback('" + name + "','" + escapedData + "')";
    }

    /** The screen the bridge call started, checked by class and created with that Intent. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** Waits up to 10 s for work on OkHttp's threads, running the main looper meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
