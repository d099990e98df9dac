/*
 * Tests the string-command entry point of the SDK manager. sendCommand returns an int code at
 * once, while start reports its result as a Unity message, recorded in UnityPlayer.messages as
 * object, method and JSON. setUp clears both sInstance fields by reflection, clears the config in
 * SdkGlobals and the recorded messages, then registers the binder of an in-process
 * SDKProcessService so that bindService connects to it. initOrUpdate has to bind that service
 * before other commands are served, and binding and replies come through the main looper, so tests
 * idle it before checking.
 */
package com.tencent.tme.biz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import com.tencent.tme.biz.activities.TMELiveActivity;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.live.config.GlobalConfig;
import com.tencent.tme.live.config.LiveConfigInfo;
import com.tencent.tme.live.server.LiveServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.Reference;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TMELiveSDKManagerTest {

    private static final String START = "{\"token\":\"player-token\",\"sourceType\":1,\"liveType\":1}";
    private Application app;
    private IBinder binder;

    @Before
    public void setUp() throws Exception {
        // Nulling the static sInstance of both classes keeps an instance built in an earlier test
        // from carrying over.
        for (Class<?> singleton : new Class<?>[]{HostAPIWrapper.class, SDKAPIImplement.class}) {
            java.lang.reflect.Field field = singleton.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        SdkGlobals.globalConfig = null;
        SdkGlobals.liveConfigInfo = null;
        SdkGlobals.getConfigState().loaded = false;
        UnityPlayer.messages.clear();
        app = RuntimeEnvironment.getApplication();
        // The binder comes straight from onBind. Registering it on the shadow application makes a
        // bindService for that component connect to this binder.
        binder = Robolectric.setupService(SDKProcessService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SDKProcessService.class), binder);
        TMELiveSDKManager.setContext(app);
    }

    /**
     * The liveServer value goes into the JSON unescaped; the tests pass either an empty string or
     * a plain URL.
     */
    private static String init(String liveServer) {
        return "{\"gameCallObjName\":\"Live\",\"gameCallObjMethod\":\"OnMessage\",\"regionid\":\"vn\",\"liveServer\":\"" + liveServer + "\"}";
    }

    /**
     * Asserts that initOrUpdate accepted the call, then idles the main looper so the service
     * connection completes before the test goes on.
     */
    private void bind(String liveServer) {
        assertEquals(0, TMELiveSDKManager.sendCommand("initOrUpdate", init(liveServer)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fakes a finished config load: the two flags of GlobalConfig, an appId with a fixed page, and
     * the loaded mark.
     */
    private static void loaded(boolean tvEnabled, boolean enabled, String appId) {
        SdkGlobals.globalConfig = new GlobalConfig(tvEnabled, enabled);
        SdkGlobals.liveConfigInfo = new LiveConfigInfo(appId, "https://live.example.com/aov");
        SdkGlobals.getConfigState().loaded = true;
    }

    private static String startResult() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void initOrUpdateBindsTheServiceAndReplaysTheCachedCommands() {
        loaded(true, true, "aov-live");
        // Neither call waits for the service. Both return 0, and nothing reaches Unity while the
        // looper has not run, so the start is held back.
        assertEquals(0, TMELiveSDKManager.sendCommand("initOrUpdate", init("")));
        assertEquals(0, TMELiveSDKManager.sendCommand("start", START));
        assertTrue(UnityPlayer.messages.isEmpty());

        // 300 ms of looper time lets the connection finish and the held start run. This gives one
        // callback with result 0 and the launch of the live screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(Collections.singletonList("Live.OnMessage: {\"event\":\"startCallback\",\"result\":\"0\"}"), UnityPlayer.messages);
        assertEquals(TMELiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // once bound, initOrUpdate answers the config code
        assertEquals(APIConstants._ERROR_NO_REGION, TMELiveSDKManager.sendCommand("initOrUpdate", "{}"));
    }

    @Test
    public void aRefusedBindIsTriedAgainOnTheNextSend() {
        // Refuses the first bindService and passes later ones on. getApplicationContext returns
        // the wrapper itself, so the manager binds through it rather than through the real
        // application.
        Context refusingOnce = new ContextWrapper(app) {
            private boolean refused;

            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                if (refused) {
                    return super.bindService(service, conn, flags);
                }
                refused = true;
                return false;
            }
        };
        TMELiveSDKManager.setContext(refusingOnce);
        // The refused bind surfaces as this code. The next initOrUpdate, inside bind, tries again
        // and succeeds.
        assertEquals(APIConstants._ERROR_CREATE_TME_PROCESS_INVALID, TMELiveSDKManager.sendCommand("initOrUpdate", init("")));
        bind("");
        assertEquals(APIConstants._ERROR_NO_REGION, TMELiveSDKManager.sendCommand("initOrUpdate", "{}"));
        // Keeps the wrapper reachable up to here, so it cannot be collected while the test still
        // relies on it.
        Reference.reachabilityFence(refusingOnce);
    }

    @Test
    public void initOrUpdateOutsideTheGameProcessIsRefused() {
        // The only process listed runs under the current pid with the :tmelive suffix, so the
        // caller looks like the SDK's own process and initOrUpdate refuses.
        ActivityManager.RunningAppProcessInfo sdkProcess = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":tmelive", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(sdkProcess));

        assertEquals(APIConstants._ERROR_NOT_GAME_PROCESS, TMELiveSDKManager.sendCommand("initOrUpdate", init("")));
    }

    @Test
    public void availableAnswersFromTheConfig() throws Exception {
        bind("");
        // With no config loaded, since setUp cleared it, liveType 1 answers 0 and liveType 2
        // answers 10.
        assertEquals(0, TMELiveSDKManager.sendCommand("available", "{\"liveType\":1}"));
        assertEquals(10, TMELiveSDKManager.sendCommand("available", "{\"liveType\":2}"));
        // With both flags false, liveType 1 answers 11 and liveType 2 answers 12.
        loaded(false, false, "aov-live");
        assertEquals(11, TMELiveSDKManager.sendCommand("available", "{\"liveType\":1}"));
        assertEquals(12, TMELiveSDKManager.sendCommand("available", "{\"liveType\":2}"));
        // An empty appId makes liveType 2 answer 15, while liveType 1 still answers 0.
        loaded(true, true, "");
        assertEquals(15, TMELiveSDKManager.sendCommand("available", "{\"liveType\":2}"));
        assertEquals(0, TMELiveSDKManager.sendCommand("available", "{\"liveType\":1}"));

        // Input errors: a non-numeric liveType gives 5, JSON that does not parse gives 999, an
        // empty command gives 1 and an unknown one gives 2.
        assertEquals(5, TMELiveSDKManager.sendCommand("available", "{\"liveType\":\"tv\"}"));
        assertEquals(999, TMELiveSDKManager.sendCommand("available", "{liveType"));
        assertEquals(1, TMELiveSDKManager.sendCommand("", "{}"));
        assertEquals(2, TMELiveSDKManager.sendCommand("watch", "{}"));

        // the region's resource folder cannot be made
        File regions = new File(app.getFilesDir(), "tme_live");
        // A plain file named tme_live takes the place of the region folder, so initOrUpdate cannot
        // create the folder and available then answers 100. The file is removed at the end so
        // later tests can make the folder.
        deleteAll(regions);
        assertTrue(regions.createNewFile());
        TMELiveSDKManager.sendCommand("initOrUpdate", init(""));
        assertEquals(100, TMELiveSDKManager.sendCommand("available", "{\"liveType\":1}"));
        assertTrue(regions.delete());
    }

    /**
     * Deletes depth first. listFiles gives null for a plain or missing file, which ends the
     * recursion, and a failed delete is ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    @Test
    public void startLoadsTheGlobalConfigAndOpensTheLiveScreen() throws Exception {
        // The server answers with a global config that enables both live types and names the
        // appId.
        try (LiveServer liveService = new LiveServer("{\"tvEnabled\":true,\"enabled\":true,\"liveConfig\":{\"appId\":\"aov-live\",\"url\":\"https://live.example.com/aov\"}}")) {
            bind(liveService.url());
            assertEquals(0, TMELiveSDKManager.sendCommand("start", START));
            // The config fetch runs off the main thread, so the loop sleeps 20 ms and idles the
            // looper up to 250 times, about five seconds, until a Unity message appears.
            for (int i = 0; i < 250 && UnityPlayer.messages.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("Live.OnMessage: {\"event\":\"startCallback\",\"result\":\"0\"}", startResult());
        assertEquals(TMELiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The appId now comes from the served config, and liveType 2 answers 0 where it gave 10
        // with no config.
        assertEquals("aov-live", SdkGlobals.liveConfigInfo.appId);
        assertEquals(0, TMELiveSDKManager.sendCommand("available", "{\"liveType\":2}"));
    }

    @Test
    public void startGivesTenWhenTheGlobalConfigNeverComes() throws Exception {
        // Port 0 takes a free port, and the socket never accepts, so the config request gets no
        // answer. Only looper time is advanced, two seconds of it, after which start reports 10.
        try (ServerSocket silent = new ServerSocket(0)) {
            bind("http://127.0.0.1:" + silent.getLocalPort());
            assertEquals(0, TMELiveSDKManager.sendCommand("start", START));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(Collections.singletonList("Live.OnMessage: {\"event\":\"startCallback\",\"result\":\"10\"}"), UnityPlayer.messages);
        }
    }

    @Test
    public void startAnswersItsFailuresThroughUnity() {
        bind("");
        // With enabled false, each start below fails, and its result is already in the messages
        // when sendCommand returns, without idling. An empty token gives 14, sourceType 2 gives
        // 999 and liveType 2 gives 12.
        loaded(true, false, "aov-live");
        TMELiveSDKManager.sendCommand("start", "{\"token\":\"\",\"sourceType\":1,\"liveType\":1}");
        assertTrue(startResult().endsWith("\"result\":\"14\"}"));
        TMELiveSDKManager.sendCommand("start", "{\"token\":\"t\",\"sourceType\":2,\"liveType\":1}");
        assertTrue(startResult().endsWith("\"result\":\"999\"}"));
        TMELiveSDKManager.sendCommand("start", "{\"token\":\"t\",\"sourceType\":1,\"liveType\":2}");
        assertTrue(startResult().endsWith("\"result\":\"12\"}"));
        // None of the failed starts launched an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitFinishesEverySdkActivity() {
        bind("");
        // Both activities are built directly, not through start. exit finishes them through the
        // main looper, so it is idled before the checks.
        TMELiveActivity first = Robolectric.buildActivity(TMELiveActivity.class).setup().get();
        TMELiveActivity second = Robolectric.buildActivity(TMELiveActivity.class).setup().get();

        assertEquals(0, TMELiveSDKManager.sendCommand("exit", ""));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aFailingCallIsAnswered406() throws Exception {
        // Calls the binder raw: the interface token, then a null string and an empty JSON object,
        // under the third transaction code. The service catches the failure, so readException
        // finds no exception and the reply holds 406.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.tencent.tme.biz.api.SDKApiInterface");
        data.writeString(null);
        data.writeString("{}");
        assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0));
        // Rewinds the reply so reading starts at its first value.
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(406, reply.readInt());
    }
}
