/*
 * Runs a live-stream SDK from the game side in Robolectric against a local LiveServer. It binds
 * SDKProcessService in process and sends initOrUpdate, available, start and exit through
 * TMELiveSDKManager.sendCommand. It then builds the activity that start launched, renders it to
 * target/screens/live.png and prints the reports the server received. The binder is registered
 * before the first command, and the main looper is idled between the two initOrUpdate calls so the
 * service connection has been delivered. The live activity is built from the intent that start
 * produced.
 */
package com.tencent.tme.biz.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tencent.tme.biz.activities.TMELiveActivity;
import com.tencent.tme.live.server.LiveServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Does the game's part of the TME live SDK with the live service stand-in: initOrUpdate,
 * available, start, the live screen (saved as target/screens/live.png) and exit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class LiveHostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android would start SDKProcessService in the SDK process; Robolectric hands its binder to bindService.
        SDKProcessService service = Robolectric.setupService(SDKProcessService.class);
        // After this call, a bindService for this component receives the binder of the service
        // built just above, in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SDKProcessService.class), service.onBind(null));
        // try-with-resources closes the LiveServer even when a step throws.
        try (LiveServer liveService = new LiveServer("{\"tvEnabled\":true,\"enabled\":true,"
                + "\"liveConfig\":{\"appId\":\"aov-live\",\"url\":\"https://live.example.com/aov\"}}")) {
            TMELiveSDKManager.setContext(app);
            String init = "{\"gameCallObjName\":\"TMELiveObject\",\"gameCallObjMethod\":\"OnTMEMessage\",\"regionid\":\"vn\","
                    + "\"openid\":\"player-1\",\"locale\":\"vi-VN\",\"liveServer\":\"" + liveService.url() + "\"}";
            print("initOrUpdate", TMELiveSDKManager.sendCommand("initOrUpdate", init));
            // Runs the queued service-connection callback; initOrUpdate is then sent a second
            // time, now with the service bound.
            shadowOf(Looper.getMainLooper()).idle();
            print("initOrUpdate, bound", TMELiveSDKManager.sendCommand("initOrUpdate", init));
            print("available liveType 1", TMELiveSDKManager.sendCommand("available", "{\"liveType\":1}"));
            print("available liveType 2", TMELiveSDKManager.sendCommand("available", "{\"liveType\":2}"));
            print("start", TMELiveSDKManager.sendCommand("start", "{\"token\":\"player-token\",\"sourceType\":1,\"liveType\":1}"));
            // Waits up to 250 rounds of a 20 ms sleep plus a looper idle, about 5 s in all, for
            // UnityPlayer.messages to hold something; the started intent is read afterwards
            // whether or not a message came.
            for (int i = 0; i < 250 && UnityPlayer.messages.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // If start launched nothing, started is null and the next line throws.
            Intent started = shadowOf(app).getNextStartedActivity();
            System.out.println("started: " + started.getComponent().getClassName());

            // The activity is built from the intent start produced, and setup takes it through
            // create, start and resume.
            ActivityController<TMELiveActivity> screen = Robolectric.buildActivity(TMELiveActivity.class, started).setup();
            TMELiveActivity activity = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/screens/live.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("live screen " + decor.getWidth() + "x" + decor.getHeight() + " -> " + out);

            // exit is sent while the activity is alive, and the looper is then idled so
            // isFinishing shows whether exit asked the screen to finish.
            print("exit", TMELiveSDKManager.sendCommand("exit", ""));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("live screen finishing: " + activity.isFinishing());
            screen.destroy();
            // Waits up to 5 s for the first report and up to 1 s for each later one; the loop ends
            // at the first poll that times out and returns null.
            for (String report = liveService.reports.poll(5, TimeUnit.SECONDS); report != null; report = liveService.reports.poll(1, TimeUnit.SECONDS)) {
                System.out.println("live service got report " + report);
            }
        }
    }

    private static void print(String command, long code) {
        System.out.println(command + " -> " + code);
    }
}
