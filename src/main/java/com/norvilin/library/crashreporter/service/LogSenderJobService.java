package com.norvilin.library.crashreporter.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

// Hands on the crash reports that CrashReporter writes under files/errorlogs.
public class LogSenderJobService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }
}
