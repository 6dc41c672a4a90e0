package com.norvilin.bullet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvilin.bullet.data.DBAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the tests: the device's clock and frames, granted permissions, the
 * Wi-Fi state and the list of running services that the system would report.
 */
public class TestHost {

    static {
        // An uncaught exception on a worker thread ends that thread, not the test JVM: the crash
        // reporter of an earlier sandbox would end the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            throw new IllegalStateException("uncaught on " + thread.getName(), e);
        });
    }

    /**
     * Call first in every test. As in a new process, no earlier test's database, broadcast
     * manager (which still reaches that test's screens) or job enqueuer is kept. The pulsing play
     * button animates forever, so frames follow the clock instead of each other.
     */
    public static void newProcess() {
        DBAdapter.getInstance(app()).close();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        ShadowChoreographer.setPostFrameCallbackDelay(16);
    }

    /**
     * millis of the main looper's clock in frame-sized steps, so that frames, reveals and delayed
     * posts run as they would on a device.
     */
    public static void settle(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static void settle() {
        settle(2000);
    }

    /**
     * Lets background work (AsyncTask, the server's threads) run while the main looper keeps
     * going, until the condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle(16);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
    }

    /**
     * Wi-Fi switched on and, when connected, the active network with this device at 127.0.0.1.
     */
    public static void wifi(boolean enabled, boolean connected) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(enabled);
        shadowOf(wifi.getConnectionInfo()).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * What ActivityManager lists as running: the given services of this app.
     */
    public static void runningServices(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /**
     * The display drawing the activity's window for millis: a pager's scroll, a fading view and a
     * sliding panel move on as they are drawn.
     */
    public static void drawFrames(Activity activity, long millis) {
        settle(16);
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long passed = 0; passed < millis; passed += 16) {
            settle(16);
            root.draw(canvas);
        }
    }

    /**
     * Draws the activity's window into target/screens/name.
     */
    public static void writeScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
