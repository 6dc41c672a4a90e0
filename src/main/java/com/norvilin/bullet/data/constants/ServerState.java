/*
 * Integer codes for server status; GeneralBroadcastReceiver defaults to NOT_STARTED.
 */
package com.norvilin.bullet.data.constants;

public class ServerState {

    public static final int STOPPED = 1;
    public static final int RUNNING = 2;
    public static final int NOT_STARTED = 3;
}
