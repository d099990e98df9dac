/*
 * Each report is logged first. When SdkGlobals' liveServer is set, the event, its values as an
 * array, and EnvParams' openId and regionId go into a JSON body, which is POSTed to the server's
 * /report through one shared OkHttpClient. The call returns before the request ends, and no result
 * reaches the caller.
 */
package com.tencent.tme.live.report;

import android.text.TextUtils;

import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.live.env.EnvParams;
import com.tencent.tme.live.log.SdkLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends stat events with their values to the live service's /report, in the background.
 */
public class StatReporter {

    private static final String TAG = "StatReporter";
    private static final StatReporter sInstance = new StatReporter();
    private final OkHttpClient mClient = new OkHttpClient();

    public static StatReporter getInstance() {
        return sInstance;
    }

    public void report(String event, String... values) {
        SdkLogger.info(TAG, "report " + event + " " + Arrays.toString(values));
        String server = SdkGlobals.getInstance().liveServer;
        // With no server set, the event is only logged and never sent.
        if (TextUtils.isEmpty(server)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            // The values keep their varargs order, and a call with none sends an empty array.
            body.put("values", new JSONArray(Arrays.asList(values)));
            body.put("openid", EnvParams.openId);
            body.put("regionid", EnvParams.regionId);
        } catch (JSONException e) {
            SdkLogger.error(TAG, e.getMessage());
            return;
        }
        Request request = new Request.Builder().url(server + "/report")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        // enqueue runs the request on OkHttp's own threads, and a failure is only logged, with no
        // retry.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SdkLogger.error(TAG, "report " + event + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read, but the response is closed so that its connection is
                // released.
                response.close();
            }
        });
    }
}
