/*
 * Static helpers that read system memory figures through the platform ActivityManager and ask the
 * runtime to collect garbage. isLowRAMState builds on getAvailableRAMMemory, and freeMemory runs
 * finalization, then a Runtime collection, then a System collection, in that order.
 */
package com.norvilin.bullet.util.Base;

import android.app.ActivityManager;
import android.content.Context;

public class MemUtil {
    //------------------------------------------members----------------------------------------------
    public final String TAG = "MemUtilTAG";
    //------------------------------------------methods----------------------------------------------

    public static boolean isLowRAMState(Context pContext)
    {
        ActivityManager.MemoryInfo memInfo = getAvailableRAMMemory(pContext);
        // Starts as true, so when getAvailableRAMMemory returns null because no ActivityManager
        // was obtained, the device is reported as being in a low-memory state.
        boolean isLowMemState = true;

        if(!Base.isNull(memInfo))
        {
            isLowMemState = memInfo.lowMemory;
        }

        return isLowMemState;
    }



    public static ActivityManager.MemoryInfo getAvailableRAMMemory(Context pContext)
    {
        ActivityManager activityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The MemoryInfo is filled in place by getMemoryInfo and is returned only after that call;
        // null comes back when the service lookup yields nothing.
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        if(!Base.isNull(activityManager))
        {
            activityManager.getMemoryInfo(memInfo);
            return memInfo;
        }

        return null;
    }



    public static long getTotalRAMSize(Context pContext)
    {
        ActivityManager activityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        if(!Base.isNull(activityManager))
        {
            activityManager.getMemoryInfo(memInfo);
            return memInfo.totalMem;
        }

        // Returns 0 as an unknown total when no ActivityManager is available; otherwise totalMem
        // is the device total in bytes.
        return 0;
    }



    public static void freeMemory()
    {
        // Finalization runs first so that objects released by finalizers can be reclaimed by the
        // two collection requests that follow; both requests are only hints to the runtime.
        runFinalization();
        initRuntimeGC();
        initSystemGC();
    }



    public static void initSystemGC()
    {
        System.gc();
    }



    public static void initRuntimeGC()
    {
        Runtime.getRuntime().gc();
    }



    public static void runFinalization()
    {
        System.runFinalization();
    }



    private void showMemoryLog(Runtime pRuntime)
    {
        long totalMemory = pRuntime.totalMemory();
        long availableMemory = pRuntime.freeMemory();
    }
}
