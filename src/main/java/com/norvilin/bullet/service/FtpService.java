package com.norvilin.bullet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// The FTPS server that runs while receive mode is on.
public class FtpService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
