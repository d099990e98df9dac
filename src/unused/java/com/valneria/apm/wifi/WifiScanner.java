/*
 * Wraps Wi-Fi scanning behind the ScanLifecycle callbacks. Construction looks up the system
 * WifiManager, reads the scan interval from the strategy and registers a receiver for scan-result
 * broadcasts. Pause and resume flip a volatile running flag, and onDestroy unregisters that
 * receiver.
 */
package com.valneria.apm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.valneria.apm.apm.ScanLifecycle;
import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.utils.Log2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wifi scanner
 */
public class WifiScanner implements ScanLifecycle {

    /**
     * Volatile so that a change made by pause or resume is seen by any other thread reading it.
     */
    private volatile boolean running = true;
    private volatile boolean scanning = false;
    Context context = null;
    private long lastScanTime = 0;
    private final WifiManager wifiManager;

    private ExecutorService executor = Executors.newSingleThreadExecutor(new ScanThreadFactory(this));

    private int wifiScanInterval;

    BroadcastReceiver scanReceiver = new WifiScanReceiver(this);

    public WifiScanner(Context context, APMCCStrategy strategy) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiScanInterval = strategy.getWifiScanInterval();

        // 注册一个接受扫描结果的广播对象
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registration happens in the constructor, so each instance needs onDestroy to release the
        // receiver.
        this.context.registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    public void pause() {
        running = false;
    }

    @Override
    public void resume() {
        running = true;
    }

    public void scan() {
    }

    @Override
    public void onDestroy() {
        if (context != null && scanReceiver != null) {
            // Unregistering a receiver that is not registered, such as on a second onDestroy call,
            // throws IllegalArgumentException, which is logged here instead of propagating.
            try {
                context.unregisterReceiver(scanReceiver);
            } catch (Exception e) {
                Log2.error("unregister error: " + e.getMessage());
            }
        }
    }

}
