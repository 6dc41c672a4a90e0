package com.norvilin.bullet.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvilin.bullet.R;
import com.norvilin.bullet.data.DBAdapter;
import com.norvilin.bullet.data.model.FileItem;
import com.norvilin.bullet.receiver.GeneralBroadcastReceiver;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.BaseMath;
import com.norvilin.bullet.util.Base.NetUtils;
import com.norvilin.bullet.util.FileOrganizer;
import com.norvilin.bullet.util.Flog;
import com.norvilin.bullet.util.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class SendFilesIntentService extends JobIntentService {

    private final String TAG = "SendFilesTAG";

    //broadcasts
    public static final String ACTION_STARTED = "com.norvilin.bullet.ACTION_STARTED";
    public static final String ACTION_FINISHED = "com.norvilin.bullet.ACTION_FINISHED";
    public static final String ACTION_CONNECTED = "com.norvilin.bullet.ACTION_CONNECTED";
    public static final String ACTION_ERROR = "com.norvilin.bullet.ACTION_ERROR";
    public static final String ACTION_PROGRESS = "com.norvilin.bullet.ACTION_PROGRESS";
    public static final String ACTION_FORCE_STOP = "com.norvilin.bullet.ACTION_FORCE_STOP";
    public static final String EXTRA_PROGRESS_PERCENTAGE = "com.norvilin.bullet.EXTRA_PROGRESS_PERCENTAGE";

    //connection params
    private String mLogin = null;
    private String mPassword = null;
    private String mAddress = null;
    private int mPort = 2221;

    //db
    private DBAdapter mDb;

    //ftp client
    private volatile FTPSClient mFtpsClient = null;

    //app folder path, holds the temp keystore
    private String mAppFolderPath;

    //file organizer
    private FileOrganizer mFileOrganizer;

    //file stream
    private FileInputStream mCurrentFileStream;

    //service consts
    public final static int JOB_ID = 7777;
    /**
     * Used as the foreground notification id and as the prefix of the channel id.
     */
    public static final int BACKGROUND_SERVICE_SENDING_CHANNEL_ID = 2347659;

    //whether to keep sending files
    private volatile boolean mSendFiles = true;

    /**
     * The receiver is registered first so a force-stop broadcast is handled from the start. The
     * foreground notification is shown before any work begins.
     */
    @Override
    public void onCreate() {
        //register as a general broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                mReceiver.getSendingFilesServiceIntentFilter());

        //do background
        showForegroundNotification(getString(R.string.sending_files_in_background),
                getString(R.string.sending_files_preparing), 0, 0);

        //send broadcast
        sendBroadcastStarted();

        //get db instance
        mDb = DBAdapter.getInstance(getApplicationContext());

        //get files organizer
        mFileOrganizer = new FileOrganizer(this);

        //get app path
        mAppFolderPath = mFileOrganizer.getAppFolderPath();

        //try to delete temp keystore
        File keystoreFile = new File(mAppFolderPath + "bullet.jks");

        // The stale copy is deleted first so connectToFtps loads a fresh copy of R.raw.bullet. A
        // failed delete or copy is only logged. A missing keystore then shows up as a failed
        // connection, because connectToFtps returns null when it cannot open the file.
        Flog.a(TAG, "keystoreFile exists -> " + keystoreFile.exists());
        if (keystoreFile.exists()) {
            try {
                FileUtils.forceDelete(keystoreFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //copy from R inside APP PATH
        final boolean copiedKeystore = mFileOrganizer.copyResourceFile(R.raw.bullet, keystoreFile.getAbsolutePath());
        Flog.a(TAG, "keystoreFile copied -> " + copiedKeystore);

        //super
        super.onCreate();
    }

    /**
     * This runs after the error paths too, so listeners get ACTION_FINISHED after ACTION_ERROR.
     * The temporary keystore copy is removed here.
     */
    @Override
    public void onDestroy() {
        Flog.a(TAG, "onDestroy");

        //unregister as a general broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        //send broadcast
        sendBroadcastFinished();

        //try to delete temp keystore
        File keystoreFile = new File(mAppFolderPath + "bullet.jks");
        if (keystoreFile.exists()) {
            try {
                FileUtils.forceDelete(keystoreFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //hide notification
        stopForegroundProgress();

        //super
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (Base.isNull(intent)) {
            //send broadcast
            sendBroadcastError();

            //finish..
            stopSelf();
            return;
        }

        //read extras
        mLogin = intent.getStringExtra("extra_user");
        mPassword = intent.getStringExtra("extra_password");
        mAddress = intent.getStringExtra("extra_address");
        // Uses FtpService.PORT when the intent carries no port extra.
        mPort = intent.getIntExtra("extra_port", FtpService.PORT);

        //check permissions needed to run
        List<String> permissions = new ArrayList<>();
        // These permissions are only checked through hasNeededPermissions. Nothing here asks the
        // user for them.
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.WAKE_LOCK);

        Flog.a(TAG, "requesting permissions");

        //is wifi enabled
        final boolean wifiIsEnabled = NetUtils.isWiFiEnabled(this);

        //is connected to wifi
        final boolean wifiIsConnected = NetUtils.isConnectedToWiFi(this);

        //all permissions granted
        final boolean permissionsGranted = new PermissionHelper(this).hasNeededPermissions(permissions);

        //WIFI
        if (wifiIsEnabled && wifiIsConnected && permissionsGranted) {

            //permissions granted!!
            Flog.a(TAG, "all permissions granted");

            //do background...
            uploadFilesToServer();
        }
        //PERMISSIONS ERROR
        else {

            //permissions not granted
            Flog.a(TAG, "all permissions not granted");

            //send broadcast
            sendBroadcastError();

            //finish..
            stopSelf();
        }
    }

    /**
     * Connects, then uploads each not-sent file from the DB. An item is skipped when it is null,
     * already completed, no longer in the DB, or missing on disk. After a force stop the remaining
     * items only send a progress broadcast; a failed reconnect ends the run.
     */
    private void uploadFilesToServer() {
        //==========================================================================================
        //START SENDING FILES
        //==========================================================================================

        //do background
        showForegroundNotification(getString(R.string.sending_files_in_background),
                getString(R.string.sending_files_connecting), 0, 0);

        //welcome msg
        Flog.a(TAG, "login -> " + mLogin);
        Flog.a(TAG, "passwd -> ****");
        Flog.a(TAG, "address -> " + mAddress);
        Flog.a(TAG, "port -> " + mPort);

        //get connected ftps  client
        mFtpsClient = tryToConnectFtps(mLogin, mPassword, mAddress, mPort);

        //is ftps client not null
        if (!Base.isNull(mFtpsClient) && mFtpsClient.isConnected()) {

            Flog.a(TAG, "connected to server!! !! !!");

            //send broadcast
            sendBroadcastConnected();

            //do background
            showForegroundNotification(getString(R.string.sending_files_in_background),
                    getString(R.string.sending_files_connected), 0, 0);

            //get not sent files from db
            final List<FileItem> notSentFileItems = mDb.getAllNotSentFileItems();

            // Counts every list item handled, including null, completed, deleted or missing ones,
            // so the notification reaches maxProgress. For example, after the second of 4 items it
            // shows 2 of 4.
            int inProgress = 0;

            //upload each not sent file
            for (final FileItem fileItem : notSentFileItems) {

                //send broadcast
                sendBroadcastProgress(inProgress, notSentFileItems.size());

                //check in null
                if (Base.isNull(fileItem)) {
                    //increase in progress
                    inProgress++;
                    continue;
                }

                //if not stopped..
                if (mSendFiles) {

                    //if not completed upload.. else skip
                    if (!fileItem.completed && mDb.fileItemExists(fileItem.id)) {

                        // The file is made read-only during its upload. markFileAsCompletedAndNotifyAsync
                        // makes it readable and writable again, as a failed upload or reconnect does.
                        File fileToBeUploaded = fileItem.file;

                        //read only
                        fileToBeUploaded.setReadOnly();

                        //reconnect if client is disconnected..
                        if (Base.isNull(mFtpsClient) || !mFtpsClient.isConnected()) {

                            //do background
                            showForegroundNotification(getString(R.string.sending_files_in_background),
                                    getString(R.string.sending_files_reconnecting), inProgress, notSentFileItems.size());

                            //reconnect
                            mFtpsClient = tryToConnectFtps(mLogin, mPassword, mAddress, mPort);

                            //is ftps client not null
                            if (!Base.isNull(mFtpsClient) && mFtpsClient.isConnected()) {

                                //do background
                                showForegroundNotification(getString(R.string.sending_files_in_background),
                                        getString(R.string.sending_files_connected), inProgress, notSentFileItems.size());

                                //upload file
                                if (fileToBeUploaded.exists()) {
                                    // The last argument is true only when the list holds one file.
                                    // Only then does uploadFile report byte progress instead of
                                    // file counts. A failed upload stays not sent, and writable.
                                    if (performAllUploadOperations(mFtpsClient, fileToBeUploaded, notSentFileItems.size() == 1))
                                        markFileAsCompletedAndNotifyAsync(inProgress, notSentFileItems.size(), fileItem, fileToBeUploaded);
                                    else
                                        fileToBeUploaded.setWritable(true);
                                }
                            } //failed to reconnect
                            else {
                                fileToBeUploaded.setWritable(true);

                                //send broadcast
                                sendBroadcastError();

                                //finish.. the remaining files are not tried
                                stopSelf();
                                break;
                            }
                        }
                        //client still connected..
                        else {

                            //upload file
                            if (fileToBeUploaded.exists()) {
                                if (performAllUploadOperations(mFtpsClient, fileToBeUploaded, notSentFileItems.size() == 1))
                                    markFileAsCompletedAndNotifyAsync(inProgress, notSentFileItems.size(), fileItem, fileToBeUploaded);
                                else
                                    fileToBeUploaded.setWritable(true);
                            }
                        }
                    }

                    //inc in progress
                    inProgress++;

                    //updated notification progress counter on screen
                    showForegroundNotification(getString(R.string.sending_files_in_background),
                            getString(R.string.sending_files_connected), inProgress, notSentFileItems.size());
                }
            }

            //all files processed
            Flog.a(TAG, "force Stop Sending Files");
            //do not use kill, let be destroyed on its own..
            stopSelf();

        } //no connection to ftp server
        else {

            Flog.a(TAG, "failed to connect to server!!");

            //send broadcast
            sendBroadcastError();

            //finish..
            stopSelf();

        }
    }

    /**
     * Runs the shutdown on a new thread because local broadcasts are delivered on the main thread,
     * where network calls are not allowed. It does nothing when the client is null or already
     * disconnected; then only the cleared mSendFiles flag stops the upload loop.
     */
    private void forceStopSendingFilesAndFinish() {

        Flog.a(TAG, "forceStopSendingFiles()");

        //force send files stop, stop sending files and finish with service
        if (!Base.isNull(mFtpsClient) && mFtpsClient.isConnected()) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    //set max priority
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                    try {
                        Flog.a(TAG, "forceStopSendingFiles 1");

                        //close file stream
                        closeInputStreamQuietly(mCurrentFileStream);

                        //close ftps client
                        mFtpsClient.abort();
                        // Reads the final reply of the aborted transfer so that the following
                        // logout reads its own reply. stopSelf in the finally block runs even when
                        // any of these calls throws.
                        mFtpsClient.completePendingCommand();
                        mFtpsClient.logout();
                        mFtpsClient.disconnect();
                        mFtpsClient = null;

                    } catch (IOException e) {
                        Flog.a(TAG, "forceStopSendingFiles IOException -> " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        //finish
                        stopSelf();
                    }
                }
            }).start();
        }
    }

    //==============================================================================================
    //SENDING FILE OPERATIONS
    //==============================================================================================

    private boolean uploadFile(FTPSClient ftpsClient, File file, final boolean onlyFileOnList) {

        // Returns false when the client or file is null, when the file is missing, or when any
        // exception is thrown.
        boolean uploaded = false;

        //check ftp client
        if (!Base.isNull(ftpsClient) && !Base.isNull(file) && file.exists()) {

            Flog.a(TAG, "uploading -> " + file.getName());
            Flog.a(TAG, "only file on list -> " + onlyFileOnList);

            try {
                //open file data
                mCurrentFileStream = new FileInputStream(file.getAbsolutePath());

                //enter ftp passive mode
                ftpsClient.enterLocalPassiveMode();

                //if only file on list, show this file upload progress..
                if (onlyFileOnList) {

                    //current file size
                    final long fileSizeBytes = file.length();

                    //check counter
                    final int[] currIndex = {0};
                    ftpsClient.setCopyStreamListener(new CopyStreamListener() {
                        @Override
                        public void bytesTransferred(CopyStreamEvent copyStreamEvent) {
                            // Do nothing
                        }

                        @Override
                        public void bytesTransferred(long transferred, int i1, long streamSize) {

                            //inc index
                            currIndex[0]++;

                            //report only every 600 chunks or when the file is done
                            if (currIndex[0] >= 600 || (transferred >= fileSizeBytes)) {

                                //float percentage
                                final float prog = BaseMath.percentage(transferred, fileSizeBytes);

                                //display
                                Flog.a(TAG, "transferred -> " + transferred + " / file size -> " + fileSizeBytes + " / progress -> " + prog);

                                //send broadcast
                                sendBroadcastProgress((int) transferred, (int) fileSizeBytes);

                                //reset
                                currIndex[0] = 0;
                            }
                        }
                    });
                }

                //upload file
                uploaded = ftpsClient.storeFile(file.getName(), mCurrentFileStream);

            } catch (Exception e) {
                Flog.a(TAG, "uploadFile Exception -> " + e.getMessage());
                e.printStackTrace();
            } finally {
                //close read stream
                closeInputStreamQuietly(mCurrentFileStream);
            }
        }

        return uploaded;
    }

    /**
     * This may run twice on the same stream, from the uploadFile finally block and from the
     * force-stop thread. Closing an already closed FileInputStream does nothing.
     */
    private void closeInputStreamQuietly(FileInputStream fs) {
        try {
            if (!Base.isNull(fs)) {
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also catches runtime exceptions that uploadFile does not catch, and returns false for them.
     */
    private boolean performAllUploadOperations(FTPSClient ftpsClient, File file, final boolean onlyFileOnList) {
        try {
            //upload
            return uploadFile(ftpsClient, file, onlyFileOnList);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * AsyncTask.execute runs on the shared serial executor, so these DB writes happen in order but
     * after the loop may already have moved on. Their progress broadcasts carry the inProgress
     * value from before the increment and can arrive after newer ones.
     */
    private void markFileAsCompletedAndNotifyAsync(final int inProgress, final int listSize, final FileItem fileItem, final File fileToBeUploaded) {
        //mark file as completed in background
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                //release readonly file, file finished uploaded..
                if (!Base.isNull(fileToBeUploaded)) {
                    //set writability
                    fileToBeUploaded.setReadable(true);
                    fileToBeUploaded.setWritable(true);
                }

                //update on db
                if (!Base.isNull(fileItem)) {
                    fileItem.completed = true;
                    fileItem.inMillis = System.currentTimeMillis();
                    mDb.insertFileItem(fileItem);
                }

                //send broadcast
                sendBroadcastProgress(inProgress, listSize);
            }
        });
    }

    /**
     * Logs every line of the last server reply, which can span several lines.
     */
    private void logServerReply(FTPSClient ftpsClient) {
        final String[] replyStrings = ftpsClient.getReplyStrings();
        if (!Base.isArrayNull(replyStrings)) {
            for (final String replyStr : replyStrings) {
                Flog.a(TAG, "server -> " + replyStr);
            }
        }
    }

    //==============================================================================================
    //GENERAL WIFI COMUNICATION OPERATIONS
    //==============================================================================================

    private FTPSClient connectToFtps(String username, String password, String address, int port) {

        // Any keystore or factory error lands in the outer catch and returns null before a
        // connection is attempted. "BKS" is the Bouncy Castle keystore format that Android
        // provides.
        try {
            // Get an instance of java.security.KeyStore
            KeyStore keyStore = KeyStore.getInstance("BKS");

            // Load the keyStore copied from resources
            InputStream keyStoreStream = new FileInputStream(new File(mAppFolderPath + "bullet.jks"));
            keyStore.load(keyStoreStream, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
            keyStoreStream.close();

            //create trustManagerFactory to initiate the trustManagers
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init(keyStore);

            //now create a kmf
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());

            // Create an SSLContext that uses our key managers
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

            // Ask FTPSClient to give implicit security, trusting only the bundled keystore
            mFtpsClient = new FTPSClient(true, ctx); // false for non-implicit

            //enter passive mode
            mFtpsClient.enterLocalPassiveMode();
            // A buffer size of 0 leaves Commons Net to use its default buffer size.
            mFtpsClient.setBufferSize(0);
            mFtpsClient.setUseClientMode(true);

            try {
                //set connection timeout
                mFtpsClient.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(20));

                Flog.a(TAG, "connecting.. ");

                //connect to server
                mFtpsClient.connect(address, port);

                //test connection
                Flog.a(TAG, "connected? ->  " + mFtpsClient.getReplyCode());

                // Send "PBSZ 0" command
                mFtpsClient.execPBSZ(0);

                /**
                 * DATA CHANNEL PROTECTION RULES
                 * ->How to make a secure file transfer using Data Channel Protection
                 * -The user should login to the server
                 * -Change protection to private (“PROT P” or “PROT C”)
                 * -Optionally enter passive mode using the PASV command
                 * ->How to make a regular file transfer (no Data Channel Protection)
                 * -The user should login to the server
                 * -Optionally enter passive mode using the PASV command
                 * -Do not change protection (which is clear by default)
                 */
                mFtpsClient.execPROT("P");

                //log
                logServerReply(mFtpsClient);

                // attempt to login
                boolean loggedIn = mFtpsClient.login(username, password);

                //test if logged in..
                if (loggedIn) {

                    //print login log
                    logServerReply(mFtpsClient);

                    //enter remote pasive mode to allow files store
                    Flog.a(TAG, "connection success -> " + mFtpsClient.enterRemotePassiveMode());

                    //print login log
                    logServerReply(mFtpsClient);

                    //set file type to binary
                    mFtpsClient.setFileType(FTP.BINARY_FILE_TYPE);

                    //set transfer mode to stream
                    mFtpsClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

                }

                // A client the server did not log in is no connection to upload over.
                return loggedIn ? mFtpsClient : null;

            } catch (Exception e) {
                Flog.a(TAG, "connection Exception -> " + e.getMessage() + ", server reply -> " + mFtpsClient.getReplyString());

                //print login log
                logServerReply(mFtpsClient);

                e.printStackTrace();
            }

            return null;

        } catch (Exception e) {

            Flog.a(TAG, "connection Exception 2 -> " + e.getMessage());

            e.printStackTrace();

        }

        return null;
    }

    /**
     * Makes up to 5 attempts back to back with no pause. With the 20 s connect timeout, a server
     * that never answers blocks the work thread for about 5 x 20 s = 100 s before null is
     * returned.
     */
    private FTPSClient tryToConnectFtps(String user, String password, String address, int port) {
        //total tries
        final int maxTries = 5;

        //loop..
        for (int i = 0; i < maxTries; ++i) {

            //try to connect
            FTPSClient ftpsClient = connectToFtps(user, password, address, port);

            //is ftps client connected
            if (!Base.isNull(ftpsClient) && ftpsClient.isConnected()) {
                return ftpsClient;
            }
        }

        return null;
    }

    //==============================================================================================
    //SEND BROADCAST EVENTS
    //==============================================================================================

    private void sendBroadcastStarted() {

        //get local broadcast
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        //get intent
        Intent intent = new Intent(ACTION_STARTED);

        //send
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendBroadcastFinished() {

        //get local broadcast
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        //get intent
        Intent intent = new Intent(ACTION_FINISHED);

        //send
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendBroadcastConnected() {

        //get local broadcast
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        //get intent
        Intent intent = new Intent(ACTION_CONNECTED);

        //send
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendBroadcastError() {

        //get local broadcast
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        //get intent
        Intent intent = new Intent(ACTION_ERROR);

        //send
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * position and size are either file counts or byte counts, depending on the caller.
     */
    private void sendBroadcastProgress(final int position, final int size) {

        //get percentage
        float percentage = BaseMath.percentage(position, size);

        //get local broadcast
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        //get intent
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra(EXTRA_PROGRESS_PERCENTAGE, percentage);

        //send
        localBroadcastManager.sendBroadcast(intent);
    }

    //==============================================================================================
    //NOTIFICATION FOR BACKGROUND SERVICE
    //==============================================================================================

    /**
     * Show a notification while this service is running.
     */
    private void showForegroundNotification(String contentTitle, String contentText, int currentProgress, int maxProgress) {
        // Create a notification for the foreground service
        String channelName = getString(R.string.background_ftp_service_channel_name);
        // The channel id is "2347659_" plus the channel name, so a changed name string creates a
        // new channel instead of renaming the old one.
        String id = BACKGROUND_SERVICE_SENDING_CHANNEL_ID + "_" + channelName;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //channel for android version >= Android O and set a channelId
            NotificationChannel notificationChannel = new NotificationChannel(id, channelName,
                    NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            //set channelId for Compat Notification
            builder.setChannelId(id);

        }

        //set notification params
        builder.setAutoCancel(true).setWhen(System.currentTimeMillis());

        //set colors
        builder.setColor(ContextCompat.getColor(this, R.color.colorAccentBlue));

        //set app icon
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

        //set notification icon
        builder.setSmallIcon(R.mipmap.ic_stat_bullet_icon);

        //set notification content
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setOngoing(true);
        // With maxProgress 0, as in the connecting stages, no progress bar is shown.
        if (maxProgress > 0) {
            builder.setProgress(maxProgress, currentProgress, false);
        }

        //set priority and visibility
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        //set notification click action
        builder.setContentIntent(null);

        //set expandable style big text
        builder.setStyle(
                new NotificationCompat.BigTextStyle().bigText(contentText)
                        .setBigContentTitle(contentTitle));

        //send notification bar
        startForeground(BACKGROUND_SERVICE_SENDING_CHANNEL_ID, builder.build());
    }

    /**
     * Dismiss notification when this service is stopped.
     */
    private void stopForegroundProgress() {
        stopForeground(true);
    }

    //==============================================================================================
    //ON GENERAL BROADCAST RECEIVED
    //==============================================================================================

    /**
     * Listens for the force stop broadcast and stops sending files.
     */
    protected GeneralBroadcastReceiver mReceiver =
            new GeneralBroadcastReceiver() {

                // The flag is cleared before the forced shutdown, so the loop starts no further
                // uploads even when that shutdown finds no connected client.
                @Override
                protected void onForceStop() {
                    Flog.a(TAG, "onForceStop");

                    //stop sending files
                    mSendFiles = false;

                    //force stop sending files
                    forceStopSendingFilesAndFinish();

                    //close
                    super.onForceStop();
                }
            };
}
