/*
 * Tells the app's default process apart from its other processes by comparing this process's name
 * with the application's process name.
 */
package com.tencent.tme.live.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /** Whether this is the game's own process: the application's default process, not an SDK one. */
    public static boolean isGameProcess(Context context) throws PackageManager.NameNotFoundException {
        // processName here is the application's default process name, which is the package name
        // unless the manifest sets another.
        String gameProcess = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).processName;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, and then the loop never runs and the answer is
        // false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        for (int i = 0; processes != null && i < processes.size(); i++) {
            // Only the entry whose pid matches this process decides the answer; with no match the
            // result is false.
            if (processes.get(i).pid == Process.myPid()) {
                return gameProcess.equals(processes.get(i).processName);
            }
        }
        return false;
    }
}
