package com.norvilin.library.crashreporter.service;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.norvilin.library.crashreporter.CrashReporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Hands on the crash reports that CrashReporter writes under files/errorlogs. No server, address or
 * mail for reports is named anywhere, so each report goes to the log under CrashReporter.TAG and is
 * deleted once handed on. A report that cannot be read stays for the next run.
 */
public class LogSenderJobService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        File[] reports = new File(getFilesDir(), "errorlogs").listFiles();
        if (reports == null)
            return;

        for (File report : reports) {
            try {
                List<String> lines = FileUtils.readLines(report, StandardCharsets.UTF_8);
                // One entry per line: logcat cuts a single entry at about 4 KB, shorter than a
                // stack trace.
                Log.e(CrashReporter.TAG, "Crash report -> " + report.getName());
                for (String line : lines)
                    Log.e(CrashReporter.TAG, line);
                report.delete();
            } catch (Exception e) {
                Log.e(CrashReporter.TAG, "Reading " + report.getName() + " failed -> " + e.getMessage());
            }
        }
    }
}
