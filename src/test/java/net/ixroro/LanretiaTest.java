package net.ixroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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
        assertSame(app.bridge, web.getJavascriptInterface("ajb"));
        assertEquals(View.INVISIBLE, app.webView.getVisibility());

        app.bridge.webReady();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, app.webView.getVisibility());
    }
}
