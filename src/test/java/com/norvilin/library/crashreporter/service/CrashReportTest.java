package com.norvilin.library.crashreporter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.norvilin.library.crashreporter.CrashReporter;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A crash as the app meets it: the CrashReporter that BulletApp creates at start writes an
 * uncaught exception of any thread to files/errorlogs and enqueues LogSenderJobService, whose
 * work hands the report on to the log and empties the folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrashReportTest {

    private static Thread.UncaughtExceptionHandler mFoundHandler;

    /**
     * A new process. The platform's default handler, which CrashReporter chains to, ends the
     * process; this one throws instead, which CrashReporter catches before its own exit. Statics
     * outlive the earlier tests of this sandbox (one class loader for many tests): the
     * CrashReporter and JobIntentService's JobScheduler for the service would still hold an
     * earlier test's application, so both are dropped, as a new process starts without them.
     */
    @BeforeClass
    public static void newProcess() throws Exception {
        mFoundHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            throw new IllegalStateException("the process ends here");
        });
        Field instance = CrashReporter.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @AfterClass
    public static void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(mFoundHandler);
    }

    @Test
    public void crashLeavesAReportThatTheJobHandsOnAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll(); // the system took the work enqueued at start
        Thread crashing = new Thread(() -> {
            throw new IllegalArgumentException("no such file");
        });
        crashing.start();
        crashing.join();

        File errorLogs = new File(app.getFilesDir(), "errorlogs");
        File[] reports = errorLogs.listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().endsWith("_java.lang.IllegalArgumentException.crashreport"));
        String report = FileUtils.readFileToString(reports[0], StandardCharsets.UTF_8);
        assertTrue(report.contains("java.lang.IllegalArgumentException") && report.contains("no such file"));
        assertEquals(new ComponentName(app, LogSenderJobService.class), jobs.getPendingJob(111111).getService());

        // The system runs the enqueued work; Robolectric's JobScheduler only records it.
        ShadowLog.clear();
        Robolectric.buildService(LogSenderJobService.class).create().get()
                .onHandleWork(new Intent(app, LogSenderJobService.class));
        assertEquals(0, errorLogs.list().length);
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CrashReporter.TAG))
            logged.append(item.msg).append('\n');
        assertTrue(logged.toString().contains(report));
    }
}
