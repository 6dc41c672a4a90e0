/*
 * Receives a broadcast and queues one task on AsyncTask's shared background executor whose only
 * effect is on that worker thread's priority; onReceive itself returns at once.
 */
package com.norvilin.bullet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Process;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AsyncTask.execute(() -> {
            // Raise the thread priority to the urgent audio level
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        });
    }
}
