/*
 * Exercises small MSDK API pieces under Robolectric. These are MSDKSensitive's fan-out to
 * registered observers and its per-key collect settings, model objects filled from JSON text, and
 * the MSDKCountDownTimer instance. The timer is driven by idling the shadowed main looper for set
 * spans of time, so tick and finish callbacks run at exact virtual times.
 */
package com.tencent.gcloud.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.gcloud.msdk.api.login.ui.MSDKCountDownTimer;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitiveInterface;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKApiTest {

    @Test
    public void sensitiveSettersNotifyEveryObserverAndAnswerPerKey() {
        // Each observer records its own name plus the value it got, so one list shows both that
        // every setter reaches every observer and the order of the calls.
        final List<String> seen = new ArrayList<>();
        for (final String name : new String[]{"a", "b"}) {
            MSDKSensitive.RegistSensitiveObserver(new MSDKSensitiveInterface() {
                @Override
                public void setCouldCollectSensitiveInfo(boolean couldCollect) {
                    seen.add(name + couldCollect);
                }

                @Override
                public void setSensitiveInfo(String jsonInfo) {
                    seen.add(name + jsonInfo);
                }
            });
        }
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        MSDKSensitive.setSensitiveInfo("{\"Imei\":\"x\"}");
        // For each setter call, observer a is told before b, in the order the observers were
        // registered.
        assertEquals(List.of("atrue", "btrue", "a{\"Imei\":\"x\"}", "b{\"Imei\":\"x\"}"), seen);
        assertTrue(MSDKSensitive.getCouldCollectSensitiveInfo());

        // Imei and AndroidID are booleans. Apn holds a string and Foo is not among the answered
        // keys, so neither appears in the whole-map answer below.
        MSDKSensitive.setCollectSensitiveInfo("{\"Imei\":false,\"AndroidID\":true,\"Apn\":\"maybe\",\"Foo\":true}");
        assertEquals("false", MSDKSensitive.getCollectSensitiveInfo("Imei"));
        // A key whose value was not a boolean reads back as an empty string.
        assertEquals("", MSDKSensitive.getCollectSensitiveInfo("Apn"));
        // An empty key returns every kept setting as one JSON object, here with its keys in sorted
        // order.
        assertEquals("{\"AndroidID\":true,\"Imei\":false}", MSDKSensitive.getCollectSensitiveInfo(""));
    }

    @Test
    public void modelsAreFilledFromJsonText() throws Exception {
        MSDKLocalNotification notification = new MSDKLocalNotification(
                "{\"type\":1,\"builderID\":12345678901,\"title\":\"Raid\",\"content\":\"Boss is up\",\"hour\":\"20\"}");
        assertEquals(1, notification.type);
        // 12345678901 is beyond the int range, so builderID has to be read as a long.
        assertEquals(12345678901L, notification.builderID);
        assertEquals("Raid", notification.title);
        assertEquals("20", notification.hour);
        // A key absent from the text leaves its field null.
        assertNull(notification.url);

        MSDKWebViewReqInfo reqInfo = new MSDKWebViewReqInfo(
                new JSONObject("{\"url\":\"https://example.org\",\"screenType\":3,\"isBrowser\":true,\"isX5Close\":false,\"extraJson\":null}"));
        assertEquals("https://example.org", reqInfo.url);
        // screenType 3 is read as the landscape constant.
        assertEquals(MSDKWebViewReqInfo.WEBVIEW_SCREEN_LANDSCAPE, reqInfo.screenType);
        assertTrue(reqInfo.isBrowser);
        assertFalse(reqInfo.isX5Close);
        // When isX5Close is missing from the text, the field defaults to true.
        assertTrue(new MSDKWebViewReqInfo("{}").isX5Close);
        // A JSON null for extraJson is read as a Java null.
        assertNull(reqInfo.extraJson);
    }

    @Test
    public void aValueOfTheWrongTypeIsAJsonError() {
        try {
            // A screenType given as a non-numeric string makes the constructor throw JSONException
            // instead of falling back to a default.
            new MSDKWebViewReqInfo("{\"screenType\":\"wide\"}");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void countDownTimerTicksEverySecondUntilItStops() {
        final List<Long> ticks = new ArrayList<>();
        final boolean[] finished = {false};
        MSDKCountDownTimer timer = MSDKCountDownTimer.getInstance();
        timer.setMSDKCountDownTimerListener(new MSDKCountDownTimer.MSDKCountDownTimerListener() {
            @Override
            public void onTimerTick(long millisUntilFinished) {
                // Dividing by 1000 gives whole seconds left: in this run the tick at start reports
                // 3 and the one a second later reports 2.
                ticks.add(millisUntilFinished / 1000);
            }

            @Override
            public void onTimerFinish() {
                finished[0] = true;
            }
        });
        // The countdown time is given in seconds.
        MSDKCountDownTimer.setCountDownTime(3);
        timer.startTimer();
        // Idling 1100 ms runs the ticks due at 0 and 1000 ms but not the one due at 2000 ms,
        // leaving 2 seconds remaining and the timer RUNNING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MSDKCountDownTimer.RUNNING, timer.getTimerState());
        assertEquals(2, timer.getTimerRemain());
        assertEquals(List.of(3L, 2L), ticks);

        // Three more seconds carry past the 3-second end, so onTimerFinish runs, the state becomes
        // STOP and the remaining time is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(finished[0]);
        assertEquals(MSDKCountDownTimer.STOP, timer.getTimerState());
        assertEquals(0, timer.getTimerRemain());

        // Restart the timer, let its first tick run, then cancel it. Cancel also leaves STOP and
        // 0, and no further ticks arrive during the next two seconds.
        timer.startTimer();
        shadowOf(Looper.getMainLooper()).idle();
        timer.cancelTimer();
        int ticksAtCancel = ticks.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MSDKCountDownTimer.STOP, timer.getTimerState());
        assertEquals(0, timer.getTimerRemain());
        assertEquals(ticksAtCancel, ticks.size());
    }
}
