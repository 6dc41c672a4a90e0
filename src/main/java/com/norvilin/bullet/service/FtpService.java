/*
 * Runs the receiving side as a foreground service. onCreate registers for server commands and
 * shows a connecting notification, and onStartCommand builds and starts an Apache FtpServer on a
 * background thread. startServer reads or seeds the login from default shared preferences and
 * copies the bundled keystore to the app folder for the TLS listener. On success it updates the
 * notification and broadcasts the started state, the address, port, user and password. mServer is
 * the shared state: null means no server runs, so a repeated start command is ignored and a config
 * request gets no answer, and every stop ends in onDestroy.
 */
package com.norvilin.bullet.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvilin.bullet.R;
import com.norvilin.bullet.data.constants.ServerState;
import com.norvilin.bullet.receiver.GeneralBroadcastReceiver;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.BaseText;
import com.norvilin.bullet.util.FileOrganizer;
import com.norvilin.bullet.util.Flog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Receiving mode: an implicit FTPS server on port 2222 with one user, who writes into the received
 * folder. Its state and config go out as local broadcasts; it stops on ACTION_STOP_SERVER.
 */
public class FtpService extends Service {

    private final String TAG = "FtpServiceTAG";
    /**
     * Clients connect on this port, and it appears in the notification text and the config
     * broadcast.
     */
    public static final int PORT = 2222;
    /**
     * Both startForeground calls use this id, so the address text replaces the connecting text in
     * the same notification.
     */
    public static final int NOTIFICATION_ID = 2347660;

    /**
     * Null until a start succeeds, and reset to null after a failed start or on destroy; the other
     * methods test it to know whether the server runs.
     */
    private FtpServer mServer;
    /**
     * Filled by startServer just before the config broadcast, and null until a start succeeds.
     */
    private String mAddress;
    private String mUser;
    private String mPassword;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only started and stopped.
        return null;
    }

    /**
     * Started with startForegroundService, so the notification is shown at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the server starts, so a stop or config request is heard while it is
        // still starting.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mReceiver.getServerCommandsIntentFilter());
        showForegroundNotification(getString(R.string.sending_files_connecting));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command while a server exists does nothing.
        if (Base.isNull(mServer)) {
            // Starting the server does file and network work, so it runs on AsyncTask's background
            // executor instead of the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    startServer();
                }
            });
        }
        // If the system kills the process, the service is not recreated, so receiving mode ends
        // until it is started again.
        return START_NOT_STICKY;
    }

    /**
     * The login is seeded as SettingsActivity seeds it when none is stored. A failed start stops
     * the service, which then reports the server stopped.
     */
    private synchronized void startServer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Base.isNull(String) treats blank text as missing, so a null, empty or whitespace-only
        // username is replaced by BaseText.generatePassword(6), and the password likewise by
        // generatePassword(20).
        if (Base.isNull(prefs.getString("pref_ftp_connection_send_files_username", null))) {
            prefs.edit().putString("pref_ftp_connection_send_files_username", BaseText.generatePassword(6)).apply();
        }
        if (Base.isNull(prefs.getString("pref_ftp_connection_send_files_password", null))) {
            prefs.edit().putString("pref_ftp_connection_send_files_password", BaseText.generatePassword(20)).apply();
        }
        // apply writes to disk later but updates the in-memory preferences at once, so these reads
        // see the seeded values.
        mUser = prefs.getString("pref_ftp_connection_send_files_username", null);
        mPassword = prefs.getString("pref_ftp_connection_send_files_password", null);
        int maxLogins = prefs.getInt("pref_ftp_connection_send_files_max_concurrent_logins_count", 5);
        // Stored in minutes; with the default 5 the listener below gets 5 * 60 = 300 seconds.
        int idleMinutes = prefs.getInt("pref_ftp_connection_send_files_max_receive_mode_idle_time_minutes", 5);

        try {
            FileOrganizer fileOrganizer = new FileOrganizer(this);
            // The keystore copy and the user's home directory both need these folders.
            fileOrganizer.createDefaultFoldersIfNecessary();
            File keystoreFile = new File(fileOrganizer.getAppFolderPath() + "bullet_server.jks");
            // The SSL factory takes a File, so the raw resource is written out first.
            fileOrganizer.copyResourceFile(R.raw.bullet, keystoreFile.getAbsolutePath());

            // The keystore SendFilesIntentService loads, so the sending side trusts this server.
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystoreFile);
            ssl.setKeystoreType("BKS");
            ssl.setKeystorePassword("KEYSTORE_PASSWORD_PLACEHOLDER");
            ssl.setKeystoreAlgorithm(KeyManagerFactory.getDefaultAlgorithm());

            ListenerFactory listener = new ListenerFactory();
            listener.setPort(PORT);
            // ListenerFactory takes the idle timeout in seconds.
            listener.setIdleTimeout(idleMinutes * 60);
            listener.setSslConfiguration(ssl.createSslConfiguration());
            // With implicit TLS the client must start TLS on connect, with no AUTH command first.
            listener.setImplicitSsl(true);

            BaseUser user = new BaseUser();
            user.setName(mUser);
            user.setPassword(mPassword);
            // The user's FTP root is the received folder, so uploads land there.
            user.setHomeDirectory(fileOrganizer.getReceivedFolderPath());
            List<Authority> authorities = new ArrayList<>();
            authorities.add(new WritePermission());
            // Both the per-user and the per-address limit are maxLogins; with the default 5, a
            // sixth simultaneous login is refused.
            authorities.add(new ConcurrentLoginPermission(maxLogins, maxLogins));
            user.setAuthorities(authorities);
            UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
            userManager.save(user);

            ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
            // The server-wide cap equals the per-user one, which with a single user gives the same
            // limit.
            connectionConfig.setMaxLogins(maxLogins);

            FtpServerFactory serverFactory = new FtpServerFactory();
            serverFactory.addListener("default", listener.createListener());
            serverFactory.setUserManager(userManager);
            serverFactory.setConnectionConfig(connectionConfig.createConnectionConfig());
            mServer = serverFactory.createServer();
            mServer.start();
            // The keystore file is deleted once the server has started.
            keystoreFile.delete();
        } catch (Exception e) {
            Flog.a(TAG, "server start Exception -> " + e.toString());
            // Reset so onDestroy does not stop a server that never ran and config requests go
            // unanswered.
            mServer = null;
            // onDestroy follows and broadcasts the stopped state; the return skips the started
            // broadcasts below.
            stopSelf();
            return;
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress gives the Wi-Fi IPv4 address as an int, which formatIpAddress turns into
        // dotted text for the notification and the config broadcast.
        mAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        Flog.a(TAG, "listening on " + mAddress + ":" + PORT);
        showForegroundNotification(getString(R.string.ftp_prefix) + mAddress + ":" + PORT);
        // Started comes before config here, in the same order onGetServerConfig answers with.
        sendBroadcastStarted();
        sendBroadcastState(ServerState.RUNNING);
        sendBroadcastConfig();
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no command is handled while the service shuts down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (!Base.isNull(mServer)) {
            mServer.stop();
            mServer = null;
        }
        // true also removes the notification.
        stopForeground(true);
        // Sent on every destroy, including after a failed start, so listeners learn the server is
        // gone either way.
        sendBroadcast("com.norvilin.bullet.ACTION_SERVER_STOPPED");
        sendBroadcastState(ServerState.STOPPED);
        super.onDestroy();
    }

    private void sendBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    private void sendBroadcastStarted() {
        sendBroadcast("com.norvilin.bullet.ACTION_SERVER_STARTED");
    }

    /**
     * state is one of the ServerState constants, carried in extra_state.
     */
    private void sendBroadcastState(int state) {
        Intent intent = new Intent("com.norvilin.bullet.ACTION_SERVER_STATE");
        intent.putExtra("extra_state", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendBroadcastConfig() {
        Intent intent = new Intent("com.norvilin.bullet.ACTION_SERVER_CONFIG");
        intent.putExtra("extra_address", mAddress);
        intent.putExtra("extra_port", PORT);
        intent.putExtra("extra_user", mUser);
        intent.putExtra("extra_password", mPassword);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The ongoing notification, on the channel SendFilesIntentService uses.
     */
    private void showForegroundNotification(String contentText) {
        String channelName = getString(R.string.background_ftp_service_channel_name);
        // The channel id joins the sending channel id with this channel's name, so it is not the
        // sending channel's own id.
        String id = SendFilesIntentService.BACKGROUND_SERVICE_SENDING_CHANNEL_ID + "_" + channelName;
        // Channels exist only from Android 8.0; creating one again with the same id does not add a
        // second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id)
                .setColor(ContextCompat.getColor(this, R.color.red))
                .setSmallIcon(R.mipmap.ic_stat_bullet_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(contentText)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // Called for each text change; with the same id it replaces the shown notification.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Handles the commands registered in onCreate; each override does its work, then calls the
     * base handler.
     */
    protected GeneralBroadcastReceiver mReceiver = new GeneralBroadcastReceiver() {
        @Override
        protected void onStopServer() {
            // Ends the service; the server itself is stopped in onDestroy.
            stopSelf();
            super.onStopServer();
        }

        /**
         * Answered only while running: started first, so the screen returns to ActionState.RECEIVE, then
         * the config that state change clears.
         */
        @Override
        protected void onGetServerConfig() {
            if (!Base.isNull(mServer)) {
                sendBroadcastStarted();
                sendBroadcastConfig();
            }
            super.onGetServerConfig();
        }
    };
}
