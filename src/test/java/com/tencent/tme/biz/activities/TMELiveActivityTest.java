/*
 * Robolectric tests of the live activity. Each test fills the static fields of SdkGlobals, builds
 * the activity, then checks the views it lays out, the URL its web view loads, the system UI flags
 * on its window and the configuration of its resources. The first test runs a LiveServer whose
 * reports queue receives what the activity sends, first on entry and then on destroy, so its try
 * block has to span the whole lifecycle. setUp and tearDown reset the shared fields because they
 * are static and keep their values from one test to the next.
 */
package com.tencent.tme.biz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.tme.biz.common.ConfigLoader;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.biz.view.webview.TMEJSReceiver;
import com.tencent.tme.biz.view.webview.TMEWebView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.GlobalConfig;
import com.tencent.tme.live.config.LiveConfigInfo;
import com.tencent.tme.live.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TMELiveActivityTest {

    private static final String LIVE_PAGE = "https://live.example.com/aov";

    @Before
    public void setUp() {
        // Every field the activity reads is written here, with the config state marked as loaded,
        // so no test inherits values an earlier test set.
        SdkGlobals.globalConfig = new GlobalConfig(true, true);
        SdkGlobals.liveConfigInfo = new LiveConfigInfo("aov-live", LIVE_PAGE);
        SdkGlobals.getConfigState().loaded = true;
        SdkGlobals.sdkConfig = null;
        SdkGlobals.fullScreenStatus = null;
        // The check is off here; the second test turns it on to reach the opposite window flags.
        SdkGlobals.getInstance().fullScreenCheckEnabled = false;
        SdkGlobals.getInstance().liveServer = "";
    }

    @After
    public void tearDown() {
        // The first test points liveServer at a server that closes when that test ends, so the URL
        // is cleared again here.
        SdkGlobals.getInstance().liveServer = "";
    }

    /**
     * Walks a fixed nesting: the first child of the content container is the TMEWebView, and its
     * first child is the WebView. Any other layout makes one of the casts fail.
     */
    private static WebView pageOf(TMELiveActivity activity) {
        ViewGroup content = activity.findViewById(R.id.content);
        TMEWebView tmeWebView = (TMEWebView) content.getChildAt(0);
        return (WebView) tmeWebView.getChildAt(0);
    }

    @Test
    public void theLiveScreenHoldsItsFragmentsAndReportsTheStay() throws Exception {
        try (LiveServer liveService = new LiveServer("{}")) {
            SdkGlobals.getInstance().liveServer = liveService.url();
            // setup() drives create, start and resume, so the fragments exist by the time the
            // asserts run.
            ActivityController<TMELiveActivity> controller = Robolectric.buildActivity(TMELiveActivity.class).setup();
            TMELiveActivity activity = controller.get();

            assertNotNull(((ViewGroup) activity.findViewById(R.id.titlebar)).findViewById(R.id.tme_title));
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.operation)).getChildCount());
            WebView page = pageOf(activity);
            assertEquals(LIVE_PAGE, shadowOf(page).getLastLoadedUrl());
            // poll blocks up to five seconds and returns null if nothing came, which surfaces as a
            // NullPointerException here. The first report taken is the entry one.
            assertTrue(liveService.reports.poll(5, TimeUnit.SECONDS).contains("\"EnterTVInfo\""));

            // full-screen check off: immersive instead
            assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

            activity.setTabLineVisible(false);
            assertEquals(View.GONE, activity.findViewById(R.id.tab_line).getVisibility());
            activity.setTabLineVisible(true);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_line).getVisibility());

            // the page opens another page
            TMEJSReceiver receiver = (TMEJSReceiver) shadowOf(page).getJavascriptInterface("TMEJSReceiver");
            receiver.openWebView("https://live.example.com/aov/rank");
            // The new URL is checked only after the main looper is idled, so the load may be
            // posted rather than done inside openWebView.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://live.example.com/aov/rank", shadowOf(page).getLastLoadedUrl());

            // onDestroy reaches the content fragment, which closes its page
            controller.pause().stop().destroy();
            // The lifecycle steps run in order down to destroy, and destroy is what has to reach
            // the WebView and send the stay-time report taken next.
            assertTrue(shadowOf(page).wasDestroyCalled());
            assertTrue(liveService.reports.poll(5, TimeUnit.SECONDS).contains("\"TVUserStayTime\""));
        }
    }

    @Test
    public void theFullScreenCheckAdaptsTheFragmentsToTheWindow() {
        SdkGlobals.getInstance().fullScreenCheckEnabled = true;
        TMELiveActivity activity = Robolectric.buildActivity(TMELiveActivity.class).setup().get();
        // Posted work runs here, before fullScreenStatus is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SdkGlobals.fullScreenStatus.isAvailable());
        // Zero after masking means the immersive sticky flag stays clear once the full-screen
        // check is on.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Test
    public void fontScaleIsPinnedAndTheLocaleComesFromTheConfig() throws Exception {
        // The runtime font scale is raised to 1.5 first, so the assert at the end shows that the
        // activity resets it to 1 rather than keeping the system value.
        RuntimeEnvironment.setFontScale(1.5f);
        ConfigLoader.loadConfig(RuntimeEnvironment.getApplication(), "{\"regionid\":\"vn\",\"locale\":\"vi-VN\"}");
        TMELiveActivity activity = Robolectric.buildActivity(TMELiveActivity.class).setup().get();

        // A delta of 0 demands exactly 1.
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);
        // The locale string vi-VN from the loaded config has to become language vi with country
        // VN.
        assertEquals(new Locale("vi", "VN"), activity.getResources().getConfiguration().getLocales().get(0));
    }
}
