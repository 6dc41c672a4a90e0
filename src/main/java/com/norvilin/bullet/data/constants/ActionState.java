/*
 * Integer codes naming whether the app is idle, receiving or sending.
 */
package com.norvilin.bullet.data.constants;

public class ActionState {

    public static final int IDLE = 1;
    public static final int RECEIVE = 2;
    public static final int SEND = 3;
}
