package com.norvilin.bullet.util.Base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class Base {

    public static final String TAG = "BaseTAG";

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Blank text counts as missing: null, "" and whitespace-only strings all return true.
     */
    public static boolean isNull(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * True for a null or an empty list.
     */
    public static boolean isListNull(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True for a null or an empty array.
     */
    public static boolean isArrayNull(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Looks for a running service of this app whose class name equals className, for example
     * FtpService.class.getName().
     */
    public static boolean isServiceRunning(Context context, String className) {
        if (context == null || isNull(className)) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service != null && className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window itself when nothing has
     * focus.
     */
    public static void forceHideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        View view = activity.getCurrentFocus();
        if (view == null) {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            view = window.getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * true is stored as 1 and false as 0.
     */
    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * 0 reads as false, any other value as true.
     */
    public static boolean intToBoolean(int value) {
        return value != 0;
    }
}
