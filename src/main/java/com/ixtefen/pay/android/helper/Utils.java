package com.ixtefen.pay.android.helper;

import android.os.Bundle;

import bolts.CancellationTokenSource;
import bolts.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Utils {

    /**
     * A task that fails with a TimeoutException once the time is up, or is cancelled when the
     * token is cancelled first.
     */
    public static Task<Boolean> newTimeoutTask(long timeout, TimeUnit unit, CancellationTokenSource cts) {
        return Task.delay(unit.toMillis(timeout), cts.getToken()).continueWithTask(task -> {
            if (task.isCancelled()) return Task.cancelled();
            return Task.forError(new TimeoutException("Timed out after " + timeout + " " + unit));
        });
    }

    public static Map<String, Object> convertBundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) map.put(key, bundle.get(key));
        }
        return map;
    }
}
