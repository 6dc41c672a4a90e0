/*
 * Routes broadcasts by action string to empty protected hooks, so a subclass overrides only the
 * events it needs, and supplies three IntentFilters that group those actions by role. Each of the
 * twelve dispatched actions belongs to exactly one filter, so which hooks can fire depends on the
 * filters the subclass is registered with; an action outside the chain calls nothing.
 */
package com.norvilin.bullet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvilin.bullet.data.constants.ServerState;
import com.norvilin.bullet.util.Base.Base;

/**
 * This class can be extended to receive important broadcasts from the application.
 */
public class GeneralBroadcastReceiver extends BroadcastReceiver {

    // TAG for this class to be used in log messages.
    private static final String TAG = "BulletBroadcastTAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An Intent without an action yields null here and is ignored.
        String action = intent.getAction();

        // If required -> implement new actions and their parameters.
        if (!Base.isNull(action)) {
            // Missing string extras arrive as null, while a missing port defaults to 21, the usual
            // FTP control port.
            if (action.equals("com.norvilin.bullet.ACTION_SERVER_CONFIG")) onServerConfigReceived(intent.getStringExtra(
                    "extra_address"), intent.getIntExtra(
                    "extra_port",
                    21), intent.getStringExtra("extra_user"), intent.getStringExtra("extra_password"));
            else if (action.equals("com.norvilin.bullet.ACTION_SERVER_STARTED")) onServerStarted();
            else if (action.equals("com.norvilin.bullet.ACTION_SERVER_STATE")) {
                // Without the extra the hook receives ServerState.NOT_STARTED (3); otherwise the
                // sender's value is passed through unchecked.
                final int state =
                        intent.getIntExtra("extra_state", ServerState.NOT_STARTED);

                onServerState(state);
            }
            else if (action.equals("com.norvilin.bullet.ACTION_SERVER_STOPPED")) onServerStopped();
            else if (action.equals("com.norvilin.bullet.ACTION_GET_SERVER_CONFIG")) onGetServerConfig();
            else if (action.equals("com.norvilin.bullet.ACTION_STOP_SERVER")) onStopServer();
            else if (action.equals("com.norvilin.bullet.ACTION_CONNECTED")) onConnectedToFTPSServer();
            else if (action.equals("com.norvilin.bullet.ACTION_STARTED")) onSendingFilesStarted();
            else if (action.equals("com.norvilin.bullet.ACTION_ERROR")) onSendingFilesError();
            else if (action.equals("com.norvilin.bullet.ACTION_PROGRESS")) {
                // Progress is read under a fully qualified extra key, unlike the short keys above;
                // a missing value gives 0.
                final float progress =
                        intent.getFloatExtra("com.norvilin.bullet.EXTRA_PROGRESS_PERCENTAGE", 0);

                onSendingFilesProgress(progress);
            }
            else if (action.equals("com.norvilin.bullet.ACTION_FINISHED")) onSendingFilesFinished();
            else if (action.equals("com.norvilin.bullet.ACTION_FORCE_STOP")) onForceStop();
        }
    }

    // Method to return a filter with actions that might be received from the Service Server. 
    public IntentFilter getServerCommandsIntentFilter() {
        // Commands the server side acts on: a stop request and a request for its configuration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norvilin.bullet.ACTION_STOP_SERVER");
        filter.addAction("com.norvilin.bullet.ACTION_GET_SERVER_CONFIG");

        return filter;
    }

    // Method to return a filter with actions that might be received by the sending files service.
    public IntentFilter getSendingFilesServiceIntentFilter() {
        // Only the force-stop command reaches a receiver registered with this filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norvilin.bullet.ACTION_FORCE_STOP");

        return filter;
    }

    // Method to retrieve a filter with actions that might be received from the server information.
    public IntentFilter getServerInformationIntentFilter() {
        // Status updates flowing out: server lifecycle and configuration, then transfer
        // connection, start, error, progress and finish.
        IntentFilter intentSvcFilter = new IntentFilter();
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_SERVER_STOPPED");
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_SERVER_STATE");
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_SERVER_STARTED");
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_SERVER_CONFIG");
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_CONNECTED");
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_STARTED");
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_ERROR");
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_PROGRESS");
        intentSvcFilter.addAction("com.norvilin.bullet.ACTION_FINISHED");

        return intentSvcFilter;
    }

    // Methods that can be implemented in child classes.
    protected void onServerStopped() {
    }

    /**
     * Receives the state code extracted in onReceive, defaulting to NOT_STARTED.
     */
    protected void onServerState(int state) {
    }

    protected void onServerStarted() {
    }

    /**
     * Any of the strings may be null, while port always has a value.
     */
    protected void onServerConfigReceived(String address, int port, String user, String password) {
    }

    protected void onStopServer() {
    }

    protected void onGetServerConfig() {
    }

    protected void onConnectedToFTPSServer() {
    }

    protected void onSendingFilesStarted() {
    }

    protected void onSendingFilesError() {
    }

    /**
     * pProgress is the percentage extra, or 0 when the sender omitted it.
     */
    protected void onSendingFilesProgress(float pProgress) {
    }

    protected void onSendingFilesFinished() {
    }

    protected void onForceStop() {
    }
}
