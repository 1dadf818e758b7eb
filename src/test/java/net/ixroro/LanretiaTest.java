/*
 * Checks that Lanretia loads the bundled index.html into its WebView, registers its bridge as the
 * ajb interface, and keeps the view invisible until webReady, after which idling the main looper
 * shows it. AnimationHelper is then run on the same view.
 */
package net.ixroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LanretiaTest {

    @Test
    public void startLoadsThePageRegistersTheBridgeAndWebReadyShowsIt() {
        Lanretia app = Robolectric.buildActivity(Lanretia.class).setup().get();
        ShadowWebView web = shadowOf(app.webView);
        assertEquals("file:///android_asset/www/index.html", web.getLastLoadedUrl());
        // assertSame: the registered interface must be the very bridge object that the activity
        // holds.
        assertSame(app.bridge, web.getJavascriptInterface("ajb"));
        assertEquals(View.INVISIBLE, app.webView.getVisibility());

        app.bridge.webReady();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, app.webView.getVisibility());

        // a fade-out (action 5) ends hidden; a later fade-in (action 4) then ends shown
        AnimationHelper.animateView(app.webView, 5, 100);
        // Three seconds, then one second, of looper time let each 100 ms animation finish before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, app.webView.getVisibility());
        AnimationHelper.animateView(app.webView, 4, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, app.webView.getVisibility());
    }
}
