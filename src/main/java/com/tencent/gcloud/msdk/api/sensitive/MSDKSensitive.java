/*
 * Keeps static, process-wide privacy settings: a collect-allowed flag, an opaque JSON settings
 * string, and per-item collect flags for AndroidID, Imei and Apn. The two plain setters store the
 * value and then push it synchronously to each registered observer. An observer registered later
 * therefore hears only later changes and must use the getters for earlier state. Per-item flags
 * are parsed from JSON into a concurrent map and read back either as a JSON object or as one
 * flag's text.
 */
package com.tencent.gcloud.msdk.api.sensitive;

import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MSDKSensitive {

    private static boolean couldCollectCache = false;
    private static String jsonInfoCache = "";
    private static ConcurrentHashMap<String, Boolean> collectSensitiveCache = new ConcurrentHashMap<String, Boolean>() {{
    }};
    private static List<MSDKSensitiveInterface> observerList = Collections.synchronizedList(new ArrayList<MSDKSensitiveInterface>());

    private static String MSDK_ANDROID_ID_KEY = "AndroidID";
    private static String MSDK_IMEI_KEY = "Imei";
    private static String MSDK_APN_KEY = "Apn";
    /**
     * Fixes which keys setCollectSensitiveInfo accepts and the order in which
     * getCollectSensitiveInfo writes them; other keys in the input are ignored.
     */
    private static ArrayList<String> paramsList = new ArrayList<String>(Arrays.asList(MSDK_ANDROID_ID_KEY, MSDK_IMEI_KEY, MSDK_APN_KEY));

    public static void setCouldCollectSensitiveInfo(boolean couldCollect){
        couldCollectCache = couldCollect;
        // Iterating a Collections.synchronizedList needs a manual lock on the list itself;
        // RegistSensitiveObserver takes the same lock, so an add cannot break this loop.
        synchronized (observerList) {
            for (MSDKSensitiveInterface observer : observerList) {
                observer.setCouldCollectSensitiveInfo(couldCollect);
            }
        }
    }

    public static void setCollectSensitiveInfo(String jsonInfo){
        if (!IT.isEmpty(jsonInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonInfo);
                for (int i=0;i<paramsList.size();i++) {
                    if (jsonObject.has(paramsList.get(i))) {
                        // The per-key try lets one bad value, such as a number, be logged and
                        // skipped while the other keys are still read. Keys absent from the input
                        // keep their earlier cached value.
                        try {
                            collectSensitiveCache.put(paramsList.get(i), jsonObject.getBoolean(paramsList.get(i)));
                        } catch (Exception e) {
                            MSDKLog.e("error when parsing with key: " + paramsList.get(i) + ", error msg: " + e.getMessage());
                        }
                    }
                    else {
                        MSDKLog.d("cannot find key in json object for : " + paramsList.get(i));
                    }
                }
            } catch (Exception e) {
                MSDKLog.e("Set collect sensitive info JSON parse failed:" + e.getMessage() + " Current setting:" + jsonInfo);
            }
        }
    }

    public static void setSensitiveInfo(String jsonInfo){
        jsonInfoCache = jsonInfo;
        synchronized (observerList) {
            for (MSDKSensitiveInterface observer : observerList) {
                observer.setSensitiveInfo(jsonInfo);
            }
        }
        return;
    }

    public static boolean getCouldCollectSensitiveInfo(){
        return couldCollectCache;
    }

    public static String getSensitiveInfo(){
        return jsonInfoCache;
    }

    public static String getCollectSensitiveInfo(String infoType){
        // With no type given, the result is a JSON object holding only the keys set so far. For
        // example, after input {"Imei":false} it returns {"Imei":false}, and before anything is
        // set it returns {}.
        if (IT.isEmpty(infoType)) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (String key:paramsList){
                    if (collectSensitiveCache.containsKey(key)) {
                        jsonObject.put(key, collectSensitiveCache.get(key));
                    }
                }
                return jsonObject.toString();
            }catch (Exception e){
                MSDKLog.e("sync getCollectSensitiveInfo json parsing failed" + e.getMessage());
                return "{}";
            }
        }
        else {
            // For a named type the answer is "true" or "false", or an empty string when that type
            // was never set or is not one of the three keys.
            if (!collectSensitiveCache.containsKey(infoType)) {
                return "";
            }
            else{
                Boolean isCollect = collectSensitiveCache.get(infoType);
                return (isCollect!=null)?isCollect.toString():"";
            }
        }
    }

    public static void RegistSensitiveObserver(MSDKSensitiveInterface observer){
        synchronized(observerList) {
            observerList.add(observer);
        }
        return;
    }
}
