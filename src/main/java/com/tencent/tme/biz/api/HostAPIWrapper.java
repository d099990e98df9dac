/*
 * Bridges the Unity game and an SDK service reached through a bound service. Commands from the
 * game are wrapped as JSON and sent over the SDKApiInterface binder, and messages the service
 * sends back under callHostEngine are relayed to a Unity object with UnitySendMessage. A public
 * sendCommand call first runs an init step for initOrUpdate, then either calls the live binder
 * directly or caches the command by event name and binds the service. Once connected, the listener
 * is registered, the initOrUpdate payload is sent first, and the rest of the cache follows 300 ms
 * later.
 */
package com.tencent.tme.biz.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.sys.ProcessUtils;
import com.tencent.tme.live.thread.MainThreadScheduler;
import com.tencent.tme.live.env.SdkEnvChecker;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HostAPIWrapper {

    private final String TAG = "HostAPIWrapper";
    private WeakReference<Context> mWeakReferenceContext;
    /**
     * The last raw initOrUpdate payload, kept so that a new connection can resend it when no
     * cached initOrUpdate is waiting.
     */
    private String mGameInitJsonParam;

    /**
     * Unity target for callUnity. It is set only from non-empty gameCallObjName and
     * gameCallObjMethod values, so a later init without them keeps the earlier target.
     */
    private String mUnityCallObjName = "";
    private String mUnityCallObjMethod = "";
    /**
     * Pending commands keyed by event name. Sending the same event twice before connecting keeps
     * only the newer payload, and the order in which entries are flushed is not fixed.
     */
    private final ConcurrentMap<String, String> mEventCacheMap = new ConcurrentHashMap<>();
    private boolean hasInit = false;

    private SDKApiInterface mSDKApiInterface = null;
    private ServiceConnection mConnection = null;

    private volatile static HostAPIWrapper sInstance;

    public HostAPIWrapper() {
    }

    public void setContext(Context context) {
        // Only the application context is held, so the activity or component passed in is not
        // retained.
        mWeakReferenceContext = new WeakReference<>(context.getApplicationContext());
    }

    private boolean prepareInit(String eventJson) {
        String regionId = "";
        if (!TextUtils.isEmpty(eventJson)) {
            try {
                // Stored before parsing, so even a malformed payload is the one resent on
                // reconnect.
                mGameInitJsonParam = eventJson;
                JSONObject jsonObject = new JSONObject(eventJson);
                String tempUnityCallObjName = jsonObject.optString("gameCallObjName");
                if (!TextUtils.isEmpty(tempUnityCallObjName)) {
                    mUnityCallObjName = tempUnityCallObjName;
                }
                String tempUnityCallObjMethod = jsonObject.optString("gameCallObjMethod");
                if (!TextUtils.isEmpty(tempUnityCallObjMethod)) {
                    mUnityCallObjMethod = tempUnityCallObjMethod;
                }
                regionId = jsonObject.optString("regionid", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Returns whether this is the game process, which sendCommand requires for initOrUpdate.
        // With no context or a lookup failure it answers true and lets the command go on.
        if (getContext() != null) {
            try {
                initCommon(getContext(), regionId);
                return ProcessUtils.isGameProcess(getContext());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static HostAPIWrapper getInstance() {
        if (sInstance == null) {
            synchronized (HostAPIWrapper.class) {
                if (null == sInstance) {
                    sInstance = new HostAPIWrapper();
                }
            }
        }
        return sInstance;
    }

    private void initCommon(Context context, String regionId) {
        // Logging is set up once per instance, so a region id in a later init payload has no
        // effect here.
        if (hasInit) {
            return;
        }
        hasInit = true;
        initLog(context, regionId);
    }

    private void initLog(Context context, String regionId) {
        SdkLogger.init(false, SdkEnvChecker.check(context, regionId));
        SdkLogger.setDebug(false);
    }

    /**
     * Merges the event name into the data object and overwrites any event key already there:
     * ("start", "{\"a\":1}") sends an object with a = 1 and event = "start". An empty event
     * returns 1 and malformed data returns 999; otherwise the result of the private overload is
     * returned.
     */
    public int sendCommand(String event, String eventData) {
        if (TextUtils.isEmpty(event)) {
            return APIConstants._ERROR_EVENT_NULL;
        }
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(eventData)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(eventData);
            }
            jsonObject.put(APIConstants.EVENT, event);
            return sendCommand(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return APIConstants._ERROR_INNER;
    }

    private int sendCommand(final String eventJson) {
        try {
            JSONObject jsonObject = new JSONObject(eventJson);
            final String event = jsonObject.optString(APIConstants.EVENT);
            // A refusal from prepareInit stops only initOrUpdate; other events go straight to the
            // service path.
            if (event.equals(APIConstants.INIT_OR_UPDATE)) {
                if (!prepareInit(eventJson)) {
                    return APIConstants._ERROR_NOT_GAME_PROCESS;
                }
            }
            return sendSDKProcessCmd(event, eventJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return APIConstants._ERROR_INNER;
    }

    public void callUnity(String eventJson) {
        try {
            SdkLogger.i(TAG, "callUnityPre:" + eventJson);
            if (mUnityCallObjName != null && mUnityCallObjMethod != null) {
                // The message is dropped when there is no context. Throwable is caught so that a
                // Unity failure does not escape into the binder call that delivered the message.
                if (getContext() != null) {
                    UnityPlayer.UnitySendMessage(mUnityCallObjName, mUnityCallObjMethod, eventJson);
                }
                SdkLogger.i(TAG, "callUnityFinal:" + mUnityCallObjName + "->" + mUnityCallObjMethod + ":" + eventJson);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Falls back to the Unity activity's application context when no context was set
    private Context getContext() {
        // Once a context has been set, the Unity fallback is not used, even if the weak reference
        // has been cleared and null is returned.
        if (mWeakReferenceContext != null) {
            return mWeakReferenceContext.get();
        }

        Activity mainActivity = UnityPlayer.currentActivity;
        if (mainActivity != null) {
            return mainActivity.getApplicationContext();
        }
        return null;
    }

    private void sendCache() throws RemoteException {
        Iterator<Map.Entry<String, String>> iter = mEventCacheMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String event = entry.getKey();
            String eventJson = entry.getValue();
            if (mSDKApiInterface != null) {
                int result = mSDKApiInterface.sendCommand(event, eventJson);
                SdkLogger.i(TAG, "sendSDKProcessCmdCache event:" + eventJson + "->result:" + result);
            }
        }
        // The map is cleared whether or not each entry reached the service.
        mEventCacheMap.clear();
    }

    private void addCache(String event, String eventJson) {
        mEventCacheMap.put(event, eventJson);
    }

    private void sendInitOrUpdateCache() throws RemoteException {
        String eventJson;
        // A cached initOrUpdate takes precedence over the stored init payload, and it is removed
        // so that sendCache does not send it a second time.
        if (mEventCacheMap.containsKey(APIConstants.INIT_OR_UPDATE)) {
            eventJson = mEventCacheMap.remove(APIConstants.INIT_OR_UPDATE);
            SdkLogger.i(TAG, "sendInitOrUpdateCache:" + eventJson);
        } else {
            eventJson = mGameInitJsonParam;
            SdkLogger.i(TAG, "sendInitOrUpdateCache mGameInitJsonParam:" + eventJson);
        }
        if (mSDKApiInterface != null) {
            if (!TextUtils.isEmpty(eventJson)) {
                mSDKApiInterface.sendCommand(APIConstants.INIT_OR_UPDATE, eventJson);
            }
        }
    }

    private boolean isBinderAlive() {
        // False when not connected or when the remote binder has died; either case sends the
        // command down the cache-and-bind path.
        return mSDKApiInterface != null && mSDKApiInterface.asBinder() != null && mSDKApiInterface.asBinder().isBinderAlive();
    }

    private int sendSDKProcessCmd(String event, String eventJson) {
        if (!TextUtils.isEmpty(eventJson)) {
            if (mSDKApiInterface != null) {
                SdkLogger.i(TAG, "sendSDKProcessCmd isBinderAlive:" + isBinderAlive() + ",event:" + eventJson);
            } else {
                SdkLogger.e(TAG, "sendSDKProcessCmd mSDKApiInterface is null ,event:" + eventJson);
            }
        }

        // On this path the returned value is the bind outcome, where _SUCCESS means the command
        // was queued, not the service's own result.
        if (!isBinderAlive()) {
            // Cache the command and deliver it once the service is connected
            addCache(event, eventJson);
            return connectService(new ServiceCallback() {
                @Override
                public void connect() {
                    try {
                        sendInitOrUpdateCache();
                        // Posting the flush 300 ms later on the main thread keeps the other cached
                        // commands behind initOrUpdate.
                        MainThreadScheduler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendCache();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                return mSDKApiInterface.sendCommand(event, eventJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return APIConstants._ERROR_INNER;
    }

    /**
     * Incoming calls on this stub come from the remote service. Only callHostEngine is forwarded
     * to Unity; other events are ignored.
     */
    private final HostListener mHostListener = new HostListener.Stub() {
        @Override
        public void onMessage(String event, String eventJson) {
            if (event.equals(APIConstants.CALL_HOST_ENGINE)) {
                callUnity(eventJson);
            }
        }
    };

    /**
     * Synchronized so that concurrent sends bind at most once. While mConnection is set, later
     * calls return _SUCCESS without binding and their callbacks never run, so the first
     * connection's callback is what flushes the shared cache.
     */
    private synchronized int connectService(final ServiceCallback cb) {
        Context context = getContext();
        if (context == null) {
            return APIConstants._ERROR_UNITY_ACTIVITY_NULL;
        }

        if (null == mConnection) {
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Registered before cb runs, so the listener is in place before any cached
                    // command is resent.
                    mSDKApiInterface = SDKApiInterface.Stub.asInterface(service);
                    try {
                        mSDKApiInterface.registerListener(mHostListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (cb != null) {
                        cb.connect();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Unbinding and clearing both fields makes isBinderAlive false and lets the
                    // next send bind again. Nothing is cleared when there is no context or no
                    // interface.
                    Context context = getContext();
                    if (context != null && mSDKApiInterface != null) {
                        try {
                            context.unbindService(mConnection);
                            mConnection = null;
                            mSDKApiInterface = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            boolean result = true;
            try {
                Intent mServiceIntent = new Intent(context, SDKProcessService.class);
                result = context.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {
                SdkLogger.e(TAG, "bindService error : " + e.getMessage());
                // no connection was made: the next send binds again
                mConnection = null;
                return APIConstants._ERROR_CREATE_TME_PROCESS_INVALID;
            }
            if (!result) {
                mConnection = null;
                return APIConstants._ERROR_CREATE_TME_PROCESS_INVALID;
            }
        }
        return APIConstants._SUCCESS;
    }

    interface ServiceCallback {
        void connect();
    }

}
