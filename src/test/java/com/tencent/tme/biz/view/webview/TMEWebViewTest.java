/*
 * Tests TMEWebView, a container whose first child is the WebView it drives, by acting on that
 * WebView's Robolectric shadow: calling its client's callbacks and reading what it loaded or
 * destroyed. setUp loads a region, openid, lang, gameUid and debug flag through ConfigLoader
 * before the view is built, and the JS receiver echoes these back. network() sets the active
 * network of the shadow ConnectivityManager, with a negative type standing for no network.
 */
package com.tencent.tme.biz.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.tme.biz.common.ConfigLoader;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.live.biz.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TMEWebViewTest {

    private static final String ROOT = "https://live.example.com/aov";
    private Application app;
    private TMEWebView view;
    private WebView page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConfigLoader.loadConfig(app, "{\"regionid\":\"vn\",\"openid\":\"player-1\",\"lang\":3,\"gameUid\":\"uid-9\",\"isGameDebug\":true}");
        view = new TMEWebView(app);
        page = (WebView) view.getChildAt(0);
    }

    private void network(int type) {
        // A negative type leaves no active network info, which the view treats as offline.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void loadWithoutNetworkShowsTheWarningAndStops() {
        network(-1);
        // Offline, load shows the warning toast and never calls loadUrl, so nothing is recorded.
        // The same call loads once Wi-Fi is set.
        view.load(ROOT);
        assertEquals(app.getString(R.string.tme_no_network_warn2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getLastLoadedUrl());

        network(ConnectivityManager.TYPE_WIFI);
        view.load(ROOT);
        assertEquals(ROOT, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughTheHistoryThenFinishes() {
        view.load(ROOT);
        // The page reports a non-root URL and history to go back to. A back key counts only on
        // ACTION_UP, and together with goBack this makes two goBack calls on the WebView.
        shadowOf(page).getWebViewClient().onPageFinished(page, ROOT + "/rank");
        shadowOf(page).setCanGoBack(true);
        assertTrue(view.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(view.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(view.goBack());
        assertEquals(2, shadowOf(page).getGoBackInvocations());

        // back on the root page closes the view
        shadowOf(page).getWebViewClient().onPageFinished(page, ROOT);
        assertFalse(view.goBack());
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void linksOutsideTheRootOriginOpenInTheBrowser() {
        // Built on an Activity so that the browser intent is recorded on that activity's shadow.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TMEWebView(screen);
        page = (WebView) view.getChildAt(0);
        view.load(ROOT);
        // A URL on the root's origin is overridden and loaded in place. One on another origin is
        // also overridden but not loaded; it goes out as an ACTION_VIEW intent instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ROOT + "/rank"));
        assertEquals(ROOT + "/rank", shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example.org/"));
        assertEquals(ROOT + "/rank", shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example.org/", browser.getDataString());
    }

    @Test
    public void theJsReceiverAnswersTheNetworkAndTheEnvironment() throws Exception {
        TMEJSReceiver receiver = (TMEJSReceiver) shadowOf(page).getJavascriptInterface("TMEJSReceiver");
        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi, mobile and no network map to these three strings.
        assertEquals("Wifi", receiver.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("WWAN", receiver.getNetworkType());
        network(-1);
        assertEquals("Unreachable", receiver.getNetworkType());

        // startLive supplies the token. The other fields come from the config loaded in setUp,
        // with lang kept as a number and platid given as the string 1.
        SdkGlobals.startLive("player-token", 1, 1);
        JSONObject env = new JSONObject(receiver.queryNativeEnvParam("{}"));
        assertEquals("uid-9", env.getString("gameUid"));
        assertEquals("player-1", env.getString("openid"));
        assertEquals("vn", env.getString("regionid"));
        assertEquals(3, env.getInt("lang"));
        assertEquals("1", env.getString("platid"));
        assertTrue(env.getBoolean("isGameDebug"));
        assertEquals("player-token", env.getString("token"));
    }
}
