/*
 * Bound service that exposes the SDK command interface to the host over Binder and holds the
 * host's listener for messages sent back. Binder commands go to the SDKAPIImplement singleton,
 * with INIT_OR_UPDATE routed to init together with this service so that replies can flow back
 * through sendMessageToHost.
 */
package com.tencent.tme.biz.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tme.live.log.SdkLogger;

public class SDKProcessService extends Service {

    private static final String TAG = "SDKProcessService";

    private final SDKApiInterface.Stub mBinder = new SDKApiInterface.Stub() {

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (Exception e) {
                e.printStackTrace();
                SdkLogger.error(TAG, "onTransact Exception:" + e.getMessage());
                reply.writeNoException();
                reply.writeInt(APIConstants._ERROR_TME_PROCESS_BINDER_EXCEPTION);
                reply.writeString(e.getMessage());
                return true;
            }
        }

        @Override
        public void registerListener(HostListener listener) {
            // A null listener is ignored and the earlier one is kept; a non-null one replaces it.
            if (listener != null) {
                mHostListener = listener;
            }
        }

        @Override
        public void unRegisterListener() {
            mHostListener = null;
        }

        @Override
        public int sendCommand(String type, String message) {
            if (type.equals(APIConstants.INIT_OR_UPDATE)) {
                return SDKAPIImplement.getInstance().init(message, SDKProcessService.this);
            } else {
                return SDKAPIImplement.getInstance().sendCommand(type, message);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    private HostListener mHostListener;

    /**
     * The message is dropped when no listener is registered; a RemoteException from the host is
     * printed and not rethrown.
     */
    public void sendMessageToHost(String type, String message) {
        if (mHostListener != null) {
            try {
                mHostListener.onMessage(type, message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
