/*
 * Installs itself as the process-wide default uncaught-exception handler, keeping the handler it
 * replaced, and on a crash writes a text report of the exception, the thread and the stack into an
 * "errorlogs" directory under the app's files directory. It then passes the exception to the
 * previous handler and ends the process. Report names combine a minute-resolution timestamp with
 * the exception class, so crashes of one class within the same minute share a file.
 * LogSenderJobService is enqueued at construction, after each saved crash and on sendLogs.
 * getInstance must run before a crash, since construction is what registers the handler.
 */
package com.norvilin.library.crashreporter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.norvilin.library.crashreporter.exceptions.InitializationException;
import com.norvilin.library.crashreporter.service.LogSenderJobService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashReporterTAG";
    /**
     * Suffix added to every report file name built in storeExceptionInFile.
     */
    private final String crashReportExtension = ".crashreport";
    private static final String EXTRA_CRASH_CONTENT = "extra_crash_content";
    private Context mContext;
    /**
     * Stays null only if no handler was installed before this one; logException treats null as not
     * initialized and throws.
     */
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    private static CrashReporter INSTANCE;
    /**
     * Static and false by default, so nothing is written to logcat until enableLogging(true) is
     * called.
     */
    private static boolean mLoggingEnabled;

    private CrashReporter(Context context) {
        this.mContext = context;
        // The previous handler has to be read before this instance replaces it; otherwise it would
        // read back this instance and delegate to itself.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        File errorLogsDirectory = new File(mContext.getFilesDir(), "errorlogs");
        if (!errorLogsDirectory.exists())
            errorLogsDirectory.mkdir();

        // The sender job is enqueued once at startup as well as after each crash.
        startLogSenderService();
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static CrashReporter getInstance(Context context) {
        if(INSTANCE == null)
        INSTANCE = new CrashReporter(context);

        return INSTANCE;
    }

    public void enableLogging(boolean isEnabled){
            CrashReporter.mLoggingEnabled = isEnabled;
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A null thread or throwable is only logged: no report is saved and the previous handler
        // is not called.
        if(t != null && e != null) {
            log("Caught exception -> " + e.getMessage(), mLoggingEnabled);
            try {
                log("Saving exception logs to persistent storage.", mLoggingEnabled);
                boolean success = catchException(t, e);
                log("Saved -> " + success, mLoggingEnabled);
                // The order is fixed: save the report, enqueue the sender, hand the exception to
                // the previous handler, then kill the process.
                startLogSenderService();
                mDefaultExceptionHandler.uncaughtException(t, e);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);

            } catch (Exception e1) {
                // If any step above throws, the exception is only logged and printed, and the kill
                // and exit steps are skipped.
                log("uncaughtException -> " + e1.getMessage(), mLoggingEnabled);
                e1.printStackTrace();
            }
        }else{
            log("thread or exception information is empty.", mLoggingEnabled);
        }
    }

    /**
     * Returns true only when storeExceptionInFile succeeds; report-building failures return false
     * instead of throwing, so the crash path goes on.
     */
    private boolean logException(Thread t, Throwable e) throws InitializationException {
        if (mDefaultExceptionHandler != null) {
            String threadDetails = "";
            if(t!=null) {
                threadDetails += "Thread details:" + "\n";
                threadDetails += "Name: " + t.getName() + "\n";
                threadDetails += "Id: " + t.getId() + "\n";
                threadDetails += "Priority: " + t.getPriority() + "\n";
                threadDetails += "State: " + t.getState() + "\n";
                threadDetails += "Group: " + t.getThreadGroup() + "\n";
                threadDetails += "isAlive: " + t.isAlive() + "\n";
                threadDetails += "isDaemon: " + t.isDaemon() + "\n";
                threadDetails += "isInterrupted: " + t.isInterrupted() + "\n";
            }


            String stack = "";
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement e1 : stackTraceElements)
                stack = stack + e1.toString() + "\n";

            // Only the cause's frames are included, as one bracketed line such as "Error in ->
            // [a.B.c(B.java:10), ...]"; the cause's message is left out.
            String traceString = null;
            // Get the "Caused By"
            Throwable cause = e.getCause();
            try {
                if (cause != null)
                    traceString = "Error in -> " + Arrays.toString(cause.getStackTrace());

                // Layout: blank line, exception class and time, thread details, two blank lines,
                // message, optional cause line, blank line, one stack frame per line.
                String fileContent = "\n" + e.getClass().getName() + " " + getFormattedDate() + "\n"+ threadDetails + "\n\n" + e.getMessage() + "\n"
                        + (traceString == null ? "" : traceString + "\n") + "\n" + stack;
                boolean storeExceptionAsFile = storeExceptionInFile(e.getClass().getName(), getFormattedDateForFile(), fileContent);
                log("storeExceptionInFile -> " + " " + storeExceptionAsFile, mLoggingEnabled);
                log("fileContent -> " + fileContent, mLoggingEnabled);
                return storeExceptionAsFile;
            } catch (Exception ex) {
                log("Exception Logger failed!", mLoggingEnabled);
                return false;
            }

        } else
            throw new InitializationException("Crash reporter not initialized within activity or application class. Please initialize: CrashReporter()");
    }

    private boolean catchException(Thread t, Throwable e) throws InitializationException {
        return logException(t, e);
    }

    private boolean catchException(Throwable e) throws InitializationException {
        return logException(null, e);
    }

    public void sendLogs(){
        startLogSenderService();
    }

    private String getTitle() {
        return mContext.getPackageName() + " (" + BuildConfig.VERSION_NAME + ") [" + BuildConfig.VERSION_CODE + "] " + getFormattedDate();
    }

    private String getFormattedDate() {
        final Calendar c = Calendar.getInstance();
        final Date date = c.getTime();
        final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss", Locale.getDefault());
        return df.format(date);
    }

    /**
     * Keeps day, month, year, hour and minute but no seconds, so crashes within one minute get the
     * same stamp.
     */
    private String getFormattedDateForFile() {
        final Calendar c = Calendar.getInstance();
        final Date date = c.getTime();
        final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_HH:mm", Locale.getDefault());
        return df.format(date);
    }

    /**
     * Joins lines with no separator, so line breaks are lost; returns null on any read error.
     */
    private String readTextFile(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder totalLines = new StringBuilder();
            String line = null;
            boolean eofAlreadyReached = false;
            while (!eofAlreadyReached) {
                line = r.readLine();
                if (line != null)
                    totalLines.append(line);
                else
                    eofAlreadyReached = true;
            }

            r.close();
            inputStream.close();
            return totalLines.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private void log(String message, boolean isEnabled) {
        if(!isEnabled)
            return;
        Log.d(TAG, message);
    }

    private void startLogSenderService() {
        Intent service = new Intent(mContext.getApplicationContext(), LogSenderJobService.class);
        JobIntentService.enqueueWork(mContext.getApplicationContext(), LogSenderJobService.class,getServiceJobId(), service);
    }

    /**
     * JobIntentService needs the same job id for every enqueue of the same service class; this
     * fixed value is used for all of them.
     */
    public int getServiceJobId(){
        return 111111;
    }

    private boolean storeExceptionInFile(String fileName, String timestamp, String stacktrace) {
        try {
            // The directory is created again here in case it was removed after construction.
            File errorLogsDirectory = new File(mContext.getApplicationContext().getFilesDir(), "errorlogs");
            if (!errorLogsDirectory.exists())
                errorLogsDirectory.mkdir();

            // For example, the stamp plus "_java.lang.NullPointerException.crashreport".
            String newFileName = timestamp + "_" + fileName + crashReportExtension;
            File fileToWrite = new File(errorLogsDirectory, newFileName);
            // Append to an existing report from the same minute instead of overwriting it
            boolean reportExists = FileUtils.directoryContains(errorLogsDirectory, fileToWrite);
            // The last argument makes the write append when the file exists; the blank-line
            // separator is added only in that case.
            FileUtils.writeStringToFile(fileToWrite, (reportExists ? "\n\n" + stacktrace : stacktrace), StandardCharsets.UTF_8, reportExists);
            return true;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return false;
    }
}
