/*
 * Base activity that the app's screens extend, giving them shared setup, lifecycle handling and UI
 * helpers. onCreate connects the database adapter singleton, the default shared preferences, a
 * FileOrganizer and a PermissionHelper, and reads the automatic-login preference. The lifecycle
 * callbacks report pause and resume to BulletApp and pause, resume or destroy the banner ad.
 * Subclasses then call the helpers for progress and message dialogs, snackbars, circular reveal
 * transitions that finish or start activities, fades, connectivity checks and starting FtpService.
 * The dialog helpers share state through mProgressDialog and mMessageDialog, and the hide methods
 * clear those fields only while BulletApp reports the activity visible.
 */
package com.norvilin.bullet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.norvilin.bullet.data.DBAdapter;
import com.norvilin.bullet.service.FtpService;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.NetUtils;
import com.norvilin.bullet.util.CircularRevealUtils.CircularRevealAnimationUtility;
import com.norvilin.bullet.util.CircularRevealUtils.RevealCorner;
import com.norvilin.bullet.util.CircularRevealUtils.RevealMode;
import com.norvilin.bullet.util.FileOrganizer;
import com.norvilin.bullet.util.Flog;
import com.norvilin.bullet.util.PermissionHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {
    public static final int REQUEST_CODE_PERMISSIONS = 15;
    protected static final String mContentSeparator = "<separator>";
    protected SharedPreferences mPrefs;
    /**
     * Obtained in onCreate with the application context, so subclasses may use it only after
     * calling super.onCreate.
     */
    protected DBAdapter mDb;
    /**
     * Holds at most one progress dialog; null means none is showing, and showProgressDialog reuses
     * a non-null one instead of opening a second.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Refers only to the most recently shown message dialog, since every messageDialog* helper
     * reassigns it; hideMessageDialog and onDestroy act on this one.
     */
    protected AlertDialog mMessageDialog;
    /**
     * Replaced with a new builder on every message helper call, so no settings carry over from one
     * dialog to the next.
     */
    protected AlertDialog.Builder mMessageDialogBuilder;
    /**
     * Stays null until initiateAndLoadAdmobAds runs, which is why the pause, resume and destroy
     * helpers check it first.
     */
    protected AdView mAdView;
    /**
     * Duration in milliseconds for the reveal and hide transitions; circularRevealActivity uses
     * its own fixed 1000 ms instead.
     */
    protected final int REVEAL_ANIM_DURATION = 400;
    /**
     * Duration in milliseconds that hideView applies to both fades, replacing whatever duration
     * the anim resources declare.
     */
    protected final int ANIM_DURATION = 600;
    protected Toolbar mToolbar;
    /**
     * Copied from the preference "pref_automatic_login" in onCreate; it is false when the
     * preference was never written.
     */
    protected boolean mAutomaticLogin = false;
    public boolean mEnableCircularAnimation = true;
    protected PermissionHelper mPermissionHelper;
    protected FileOrganizer mFileOrganizer;
    /**
     * Latch set by the showCircularRevealAnimationHideIfPossible overloads so that a second call
     * while the activity is closing does nothing; no code here resets it, so it works once per
     * instance.
     */
    private boolean mBackPressed = false;
    protected boolean mInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a 32-bit RGBA window surface so that gradients and the reveal animations are
        // drawn at full colour depth.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Uses the application context so that the shared adapter instance does not keep a
        // reference to this activity.
        mDb = DBAdapter.getInstance(getApplicationContext());
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Receives the activity itself, unlike the database and preference lookups above, which
        // use the application context.
        mFileOrganizer = new FileOrganizer(this);

        mAutomaticLogin = mPrefs.getBoolean("pref_automatic_login", false);
        // Created last, after the preferences have been loaded, from the activity instance.
        mPermissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BulletApp.activityPaused();

        // Ads pause, keep-screen-on is cleared, and the keyboard is dismissed each time the
        // activity leaves the foreground. forceScreenOn therefore lasts only until the next pause.
        // The activity is already reported not visible here, so open dialogs stay until onDestroy.
        pauseAdmobAds();
        dontForceScreenOn();
        hideProgressDialog();
        hideMessageDialog();
        Base.forceHideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the null check inside makes it a no-op on screens that never
        // loaded an ad.
        destroyAdmobAds();
        // Dialogs still open go with the activity, so their windows are not leaked.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mMessageDialog != null) {
            mMessageDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the activity resumed before anything else, so later hide calls that consult
        // BulletApp.isActivityVisible see it as visible.
        BulletApp.activityResumed();
        resumeAdmobAds();
        // The boolean that NetUtils.isOnline returns is not used here.
        NetUtils.isOnline(BaseActivity.this);
    }

    /**
     * Releases the banner's resources; after this the AdView should not be resumed or loaded
     * again.
     */
    protected void destroyAdmobAds() {
        if (!(mAdView == null)) {
            mAdView.destroy();
        }
    }

    /**
     * Called from onPause so the banner stops refreshing while the activity is in the background.
     */
    protected void pauseAdmobAds() {
        if (!(mAdView == null)) {
            mAdView.pause();
        }
    }

    /**
     * Called from onResume to restart a banner that onPause stopped.
     */
    protected void resumeAdmobAds() {
        if (!(mAdView == null)) {
            mAdView.resume();
        }
    }

    /**
     * Returns true when an active network exists and is connected or still connecting, so a true
     * result does not guarantee that traffic can flow yet; with no active network, as in airplane
     * mode, it returns false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns three flags, indexed 0 for Wi-Fi, 1 for mobile data and 2 for Bluetooth. Because
     * getType yields one value, at most one flag is true; a Wi-Fi connection gives {true, false,
     * false}. Offline, or on any other network type such as Ethernet, all three are false.
     */
    public boolean[] getActiveInternetConnectionType() {
        boolean[] res = new boolean[3];

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            res[0] = networkInfo.getType() == ConnectivityManager.TYPE_WIFI; // Wifi.
            res[1] = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE; // Mobile data.
            res[2] = networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH; // Bluetooth.
        } else {
            // Java already zero-fills a new boolean array; this line only spells out the offline
            // result.
            res[2] = res[1] = res[0] = false;
        }

        return res;
    }

    /**
     * Dims the screen behind the dialog to 85 percent black. A dialog whose window is null is left
     * unchanged.
     */
    protected void setDialogDim(Dialog pDialog) {
        Window window = pDialog.getWindow();
        if (!(window == null)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.85F);
        }
    }

    /**
     * Removes any spinner first so the error is not hidden behind it. When Base.isNull reports the
     * message as missing, the generic R.string.error text is shown instead.
     */
    protected void error(String errorMessage) {
        hideProgressDialog();

        if (!Base.isNull(errorMessage)) {
            messageDialog(errorMessage);
        } else {
            messageDialog(getString(R.string.error));
        }
    }

    /**
     * Acts only while BulletApp reports the activity visible; otherwise the field keeps its dialog
     * and onDestroy dismisses it later. The field is set to null so the next showProgressDialog
     * builds a fresh dialog. Any exception thrown by dismiss is caught and only logged.
     */
    protected void hideProgressDialog() {
        try {
            if (mProgressDialog != null && BulletApp.isActivityVisible()) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a dialog already exists, only its message changes, and the cancelable flag from the
     * first call stays in effect. Calling it with (a, false) and then with (b, true) leaves a
     * dialog that cannot be cancelled and shows b.
     */
    protected void showProgressDialog(int messageId, boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(getString(messageId));
        } else {
            // Use your custom color styles with ProgressDialog
            mProgressDialog = new ProgressDialog(this, getDialogStyle());
            mProgressDialog.setMessage(getString(messageId));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Dimming is set up before show so the dialog appears already dimmed.
            setDialogDim(mProgressDialog);
            mProgressDialog.show();
        }
    }

    /**
     * String version of the method above, with the same reuse rule: an existing dialog keeps its
     * cancelable flag and only takes the new message.
     */
    protected void showProgressDialog(String message, boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        } else {
            // Use your custom color styles with ProgressDialog
            mProgressDialog = new ProgressDialog(this, getDialogStyle());
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            setDialogDim(mProgressDialog);
            mProgressDialog.show();
        }
    }

    /**
     * Cannot be cancelled with Back or an outside tap, so the only way out is OK, which dismisses
     * the dialog and finishes the activity.
     */
    protected void messageDialogQuit(int messageId) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle());
        mMessageDialogBuilder.setCancelable(false);
        mMessageDialogBuilder.setMessage(messageId);
        
        mMessageDialogBuilder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        mMessageDialogBuilder.create();
        // show returns the dialog it displays; that dialog is stored so hideMessageDialog and
        // onDestroy can dismiss it, and it is dimmed after show.
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * Cancelable prompt whose positive button opens the top-level system Settings screen rather
     * than a specific page; Cancel only closes the dialog.
     */
    protected void messageDialogGoToSetting(String message) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle())
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(R.string.goto_settings, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
        // Sets FLAG_SECURE on this dialog's window only, which keeps its content out of
        // screenshots and non-secure screen capture.
        mMessageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);  // prevents screen shots
    }

    protected void hideMessageDialog() {
        if (mMessageDialog != null && BulletApp.isActivityVisible()) {
            if (mMessageDialog.isShowing()) {
                mMessageDialog.dismiss();
            }

            mMessageDialog = null;
        }
    }

    /**
     * Cannot be cancelled, so the user must choose. Turn on opens system Settings and leaves this
     * activity running behind it; Quit finishes the activity.
     */
    protected void messageDialogGoToSettingsOrQuit(int messageId) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle())
                .setCancelable(false)
                .setMessage(messageId)
                .setPositiveButton(R.string.turn_on, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton(R.string.quit, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * Resource-id version that labels the positive button "turn on" and, unlike the String
     * version, does not set FLAG_SECURE.
     */
    protected void messageDialogGoToSetting(int messageId) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle())
                .setCancelable(true)
                .setMessage(messageId)
                .setPositiveButton(R.string.turn_on, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * Cancelable message with a single OK button that only dismisses the dialog.
     */
    protected void messageDialog(int messageId) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle());
        mMessageDialogBuilder.setCancelable(true);
        mMessageDialogBuilder.setMessage(messageId);
        mMessageDialogBuilder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * String version of the plain message dialog; error passes its text through here.
     */
    protected void messageDialog(String message) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle());
        mMessageDialogBuilder.setCancelable(true);
        mMessageDialogBuilder.setMessage(message);

        mMessageDialogBuilder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * Adds a title and icon and, unlike the plain message dialog, cannot be cancelled, so OK is
     * the only way to close it.
     */
    protected void messageDialogWithIcon(int messageId, int titleId, int iconRId) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle());
        mMessageDialogBuilder.setTitle(getString(titleId));
        mMessageDialogBuilder.setIcon(iconRId);
        mMessageDialogBuilder.setCancelable(false);
        mMessageDialogBuilder.setMessage(messageId);

        mMessageDialogBuilder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * String version of the icon dialog, taking the title directly instead of as a resource id.
     */
    protected void messageDialogWithIcon(String message, String title, int iconRId) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle());
        mMessageDialogBuilder.setTitle(title);
        mMessageDialogBuilder.setIcon(iconRId);
        mMessageDialogBuilder.setCancelable(false);
        mMessageDialogBuilder.setMessage(message);

        mMessageDialogBuilder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * getString returns plain text, so Html.fromHtml only sees tags that the string resource
     * stores as escaped text. This version does not call setDialogDim.
     */
    protected void messageDialogHtml(int titleId, int messageId) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle())
                .setCancelable(false)
                .setTitle(getString(titleId))
                .setMessage(Html.fromHtml(getString(messageId)))
                .setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
    }

    /**
     * Parses the given string as HTML for the message body; the dialog can be closed only with OK.
     */
    protected void messageDialogHtml(String title, String message) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * HTML message that cannot be cancelled; OK dismisses it and finishes the activity.
     */
    protected void messageDialogHtmlQuit(String message) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle())
                .setCancelable(false)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * Plain-text counterpart of messageDialogHtmlQuit; OK finishes the activity.
     */
    protected void messageDialogQuit(String message) {
        mMessageDialogBuilder = new AlertDialog.Builder(BaseActivity.this, getDialogStyle())
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();
        setDialogDim(mMessageDialog);
    }

    /**
     * Picks the dialog theme by API level: above KitKat (API 19) it returns DialogStyle, otherwise
     * DialogStyle19. API 21 gets DialogStyle and API 19 gets DialogStyle19.
     */
    public int getDialogStyle() {
        int style;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            style = R.style.DialogStyle;
        } else {
            style = R.style.DialogStyle19;
        }

        return style;
    }

    /**
     * The flag stays on only until the next onPause clears it, so callers need to set it again
     * after the activity resumes.
     */
    public void forceScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void dontForceScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * On API 26 and above the service is started as a foreground service, which must call
     * startForeground within the system's time limit or the system stops the app with an error.
     * Earlier versions use a plain startService.
     */
    public void startServiceCompat(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            // Pre-O behavior.
            startService(intent);
        }
    }

    /**
     * Must run after the layout containing R.id.admob_main has been set as the content view,
     * because the view is looked up by id. For premium users the view is stored but its visibility
     * is left as the layout defines it, and no ad is requested.
     */
    protected void initiateAndLoadAdmobAds() {
        Flog.d("AdsTAG", "initiateAndLoadBannerAd");
        mAdView = (AdView) findViewById(R.id.admob_main);
        
        if (!mPrefs.getBoolean("pref_is_premium", false)) {
            mAdView.setVisibility(View.VISIBLE);
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // The request is sent before the listener below is attached.
            mAdView.loadAd(adRequest);
            
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Flog.d("AdsTAG", "initiateAndLoadBannerAd onAdLoaded ");
                    if (!(Base.isNull(mAdView))) {
                        mAdView.startAnimation(AnimationUtils
                                .loadAnimation(BaseActivity.this.getApplicationContext(), R.anim.slide_in_from_top));
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Flog.d("AdsTAG", "initiateAndLoadBannerAd onAdFailedToLoad errorCode: " + errorCode);
                    if (!(Base.isNull(mAdView))) {
                        mAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdOpened() {
                    Flog.d("AdsTAG", "initiateAndLoadBannerAd onAdOpened ");
                }

                @Override
                public void onAdLeftApplication() {
                    Flog.d("AdsTAG", "initiateAndLoadBannerAd onAdLeftApplication ");
                }

                @Override
                public void onAdClosed() {
                    Flog.d("AdsTAG", "initiateAndLoadBannerAd onAdClosed ");
                }
            });
        }
    }

    /**
     * On Lollipop and later the activity finishes only when the shrink animation ends; on older
     * versions it finishes at once. The mBackPressed latch ignores every call after the first.
     */
    protected void showCircularRevealAnimationHideIfPossible(final View view, final View rootView) {
        if (!mBackPressed) {
            mBackPressed = true;

            // Invoke the reveal effect only on supported versions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularRevealActivityHide(view, rootView);
            } else {
                finish();
            }
        }
    }

    /**
     * Same as the previous method, but once the activity finishes the given activity class is
     * started. On older versions this happens right away, with finish called before startActivity.
     */
    protected void showCircularRevealAnimationHideIfPossible(final View view, final View rootView, final Class activity) {
        if (!mBackPressed) {
            mBackPressed = true;

            // Invoke the reveal effect only on supported versions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularRevealActivityHide(view, rootView, activity);
            } else {
                finish();
                startActivity(new Intent(getApplicationContext(), activity));
            }
        }
    }

    /**
     * Waits for the first layout pass so that the view's width and height are known. The listener
     * removes itself on its first callback, so the reveal runs only once per call.
     */
    protected void showCircularRevealAnimationFromLeftBottomIfPossible(final View view) {
        // Invoke the reveal effect only on supported versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    circularRevealActivityLeftBottom(view);
                }
            });
        }
    }

    /**
     * Waits for layout in the same way, then reveals the view from its centre.
     */
    protected void showCircularRevealAnimationIfPossible(final View view) {
        // Invoke the reveal effect only on supported versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    circularRevealActivity(view);
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(View view) {
        Animator circularReveal = ViewAnimationUtils
                .createCircularReveal(view,
                        view.getWidth() / 2,
                        view.getHeight() / 2,
                        0,
                        Math.max(view.getWidth(), view.getHeight()));

        // Fixed at 1000 ms here, not REVEAL_ANIM_DURATION.
        circularReveal.setDuration(1000);

        // Make the view visible and start the animation
        view.setVisibility(View.VISIBLE);
        circularReveal.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivityLeftBottom(View view) {
        Animator animator = ViewAnimationUtils
                .createCircularReveal(view, 0, view.getHeight(), 0,
                        Math.max(view.getWidth(), view.getHeight()));

        animator.setDuration(REVEAL_ANIM_DURATION);

        // Make the view visible and start the animation
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void circularRevealActivityHide(final View viewToHide, View rootView) {
        int cx = 0;
        int cy = viewToHide.getHeight();
        int finalRadius = Math.max(viewToHide.getWidth(), viewToHide.getHeight());


        // Shrink the view towards its bottom left corner
        Animator anim = ViewAnimationUtils.createCircularReveal(viewToHide, cx, cy, finalRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewToHide.setVisibility(View.INVISIBLE);

                finish();
            }
        });

        anim.setDuration(REVEAL_ANIM_DURATION);
        anim.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void circularRevealActivityHide(final View viewToHide, View rootView, final Class activity) {
        int cx = 0;
        int cy = viewToHide.getHeight();
        int finalRadius = Math.max(viewToHide.getWidth(), viewToHide.getHeight());


        // Shrink the view towards its bottom left corner
        Animator anim = ViewAnimationUtils.createCircularReveal(viewToHide, cx, cy, finalRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewToHide.setVisibility(View.INVISIBLE);

                finish();
                startActivity(new Intent(getApplicationContext(), activity));
            }
        });

        anim.setDuration(REVEAL_ANIM_DURATION);
        anim.start();
    }

    /**
     * Shows a long snackbar on the accent colour with up to 6 lines of text and a "hide" action
     * that dismisses it. The snackbar is returned so callers can dismiss it earlier.
     */
    protected Snackbar showSnackbar(View view, String message) {
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        // snackbar_text is the Material library's id for the message view inside the snackbar
        // layout.
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * Error version: the same layout and action on a red background.
     */
    protected Snackbar showSnackbarError(View view, String message) {
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * hideByClick picks the duration: true gives LENGTH_LONG and false gives LENGTH_SHORT. Either
     * way the "hide" action is present.
     */
    protected Snackbar showSnackbar(View view, String message, boolean hideByClick) {
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, message, hideByClick ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * Red error snackbar with the same hideByClick rule: true is long, false is short.
     */
    protected Snackbar showSnackbarError(View view, String message, boolean hideByClick) {
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, message, hideByClick ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * Resource-id version; unlike the String version it uses a green background instead of the
     * accent colour.
     */
    protected Snackbar showSnackbar(View view, int messageId) {
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, getString(messageId), Snackbar.LENGTH_LONG);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * Red error snackbar for a string resource, shown with LENGTH_LONG.
     */
    protected Snackbar showSnackbarError(View view, int messageId) {
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, getString(messageId), Snackbar.LENGTH_LONG);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * The duration goes straight to Snackbar.make, so it accepts the LENGTH_* constants, including
     * LENGTH_INDEFINITE, or a custom time in milliseconds.
     */
    protected Snackbar showSnackbar(View view, int messageId, int duration) {
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, getString(messageId), duration);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * Red error snackbar with a duration chosen by the caller, passed to Snackbar.make unchanged.
     */
    protected Snackbar showSnackbarError(View view, int messageId, int duration) {
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, getString(messageId), duration);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * Green snackbar; the duration follows the hideByClick rule of the String version.
     */
    protected Snackbar showSnackbar(View view, int messageId, boolean hideByClick) {
        int duration = (hideByClick) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, getString(messageId), duration);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * Red error snackbar for a string resource, with duration from hideByClick.
     */
    protected Snackbar showSnackbarError(View view, int messageId, boolean hideByClick) {
        int duration = (hideByClick) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
        final Snackbar snackbarObject;
        snackbarObject = Snackbar.make(view, getString(messageId), duration);
        snackbarObject.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        View snackBarView = snackbarObject.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        TextView textView = snackbarObject.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        snackbarObject.setAction(getString(R.string.hide), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarObject.dismiss();
            }
        });

        snackbarObject.show();
        return snackbarObject;
    }

    /**
     * True only when Build.MANUFACTURER matches the literal in the code, ignoring case, and the
     * API level is 21 or 22.
     */
    protected boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    /**
     * Both bounds are inclusive: with min 21 and max 22, API 21 and 22 pass while 20 and 23 do
     * not.
     */
    protected boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    /**
     * Uri.parse does not validate the text. If no app can handle the VIEW intent, the
     * ActivityNotFoundException is caught and only logged, so the user sees nothing.
     */
    public void openWebPage(String url) {
        try {
            Uri webpage = Uri.parse(url);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Reveal Animation - Show new Activity
    public void revealActivity(final View view, final View rootView) {
        // On Lollipop and later the utility runs a 400 ms effect from the bottom-left corner in
        // RevealMode.HIDE, after waiting for the layout to draw; its listener callbacks do
        // nothing. Earlier versions just hide rootView with GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircularRevealAnimationUtility caUtility = new CircularRevealAnimationUtility();
            caUtility.setAnimDuration(REVEAL_ANIM_DURATION);
            caUtility.waitForTheLayoutToDraw(true);
            caUtility.setOnCircularAnimationListener(new CircularRevealAnimationUtility.OnCircularAnimationListener() {
                @Override
                public void onStart(View view) {

                }

                @Override
                public void onEnd(View view) {

                }

                @Override
                public void onShown(View view) {
                }

                @Override
                public void onHidden(View view) {

                }
            });

            caUtility.displayCircularReveal(view, rootView, RevealCorner.BOTTOM_LEFT, RevealMode.HIDE);
        } else {
            // hide View before starting the new Activity.
            rootView.setVisibility(View.GONE);
        }
    }

    // Hide Animation - Hide current Activity
    public void hideActivity(final View viewToHide, View rootView) {
        // Runs the utility in RevealMode.SHOW from the bottom-left corner and makes viewToHide
        // visible in its onShown callback. Before Lollipop nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircularRevealAnimationUtility caUtility = new CircularRevealAnimationUtility();
            caUtility.setAnimDuration(REVEAL_ANIM_DURATION);
            caUtility.setOnCircularAnimationListener(new CircularRevealAnimationUtility.OnCircularAnimationListener() {
                @Override
                public void onStart(View view) {

                }

                @Override
                public void onEnd(View view) {

                }

                @Override
                public void onShown(View view) {
                    // New Activity ready display
                    viewToHide.setVisibility(View.VISIBLE);
                }

                @Override
                public void onHidden(View view) {

                }
            });

            caUtility.displayCircularReveal(viewToHide, rootView, RevealCorner.BOTTOM_LEFT, RevealMode.SHOW);
        }
    }

    // Hide Animation - Hide current Activity
    public void hideActivityRightCorner(final View viewToHide, View rootView) {
        // Same as hideActivity, but the effect starts from the bottom-right corner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircularRevealAnimationUtility caUtility = new CircularRevealAnimationUtility();
            caUtility.setAnimDuration(REVEAL_ANIM_DURATION);
            caUtility.setOnCircularAnimationListener(new CircularRevealAnimationUtility.OnCircularAnimationListener() {
                @Override
                public void onStart(View view) {

                }

                @Override
                public void onEnd(View view) {

                }

                @Override
                public void onShown(View view) {
                    // New Activity ready display
                    viewToHide.setVisibility(View.VISIBLE);
                }

                @Override
                public void onHidden(View view) {

                }
            });

            caUtility.displayCircularReveal(viewToHide, rootView, RevealCorner.BOTTOM_RIGHT, RevealMode.SHOW);
        }
    }

    public void finishCircularActivity(final View viewToHide, View rootView) {
        // The activity finishes inside the utility's onShown callback, so it closes only after the
        // utility reports the effect shown; before Lollipop it finishes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircularRevealAnimationUtility caUtility = new CircularRevealAnimationUtility();
            caUtility.setAnimDuration(REVEAL_ANIM_DURATION);
            caUtility.setOnCircularAnimationListener(new CircularRevealAnimationUtility.OnCircularAnimationListener() {
                @Override
                public void onStart(View view) {

                }

                @Override
                public void onEnd(View view) {

                }

                @Override
                public void onShown(View view) {
                    // New Activity ready display
                    viewToHide.setVisibility(View.VISIBLE);
                    finish();
                }

                @Override
                public void onHidden(View view) {

                }
            });

            caUtility.displayCircularReveal(viewToHide, rootView, RevealCorner.BOTTOM_LEFT, RevealMode.SHOW);
        } else {
            finish();
        }
    }

    public void finishCircularActivityRightCorner(final View viewToHide, View rootView, final Intent intent) {
        // In the callback the new activity is started before this one finishes, while the
        // older-version branch calls finish first. Both orders work because finish only schedules
        // the activity's end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircularRevealAnimationUtility caUtility = new CircularRevealAnimationUtility();
            caUtility.setAnimDuration(REVEAL_ANIM_DURATION);
            caUtility.setOnCircularAnimationListener(new CircularRevealAnimationUtility.OnCircularAnimationListener() {
                @Override
                public void onStart(View view) {

                }

                @Override
                public void onEnd(View view) {

                }

                @Override
                public void onShown(View view) {
                    // New Activity ready display
                    viewToHide.setVisibility(View.VISIBLE);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onHidden(View view) {

                }
            });

            caUtility.displayCircularReveal(viewToHide, rootView, RevealCorner.BOTTOM_RIGHT, RevealMode.SHOW);
        } else {
            finish();
            startActivity(intent);
        }
    }

    /**
     * Starts FtpService through startServiceCompat, so on API 26 and above it starts as a
     * foreground service.
     */
    protected void startFtpServer() {
        Flog.d("startSynchronizationTAG", "startSynchronization");
        Intent ftpServiceIntent = new Intent(BaseActivity.this, FtpService.class);
        startServiceCompat(ftpServiceIntent);
    }

    /**
     * With hide true, a VISIBLE view fades out and ends as GONE; with hide false, a GONE or
     * INVISIBLE view becomes VISIBLE and fades in. A view already in the requested state is left
     * alone. clearAnimation drops any running animation before the new fade starts.
     */
    protected void hideView(final View view, boolean hide) {
        if (hide) {
            if (view.getVisibility() == View.VISIBLE) {
                view.clearAnimation();
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.fade_out);
                fadeOutAnimation.setDuration(ANIM_DURATION);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // GONE is applied only when the fade ends, so the view stays visible while
                        // it fades and then stops taking layout space.
                        view.setVisibility(View.GONE);
                        view.clearAnimation();
                        arg0.cancel();
                    }
                });

                view.startAnimation(fadeOutAnimation);
            }
        } else {
            if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
                view.clearAnimation();
                // The view is made visible before the fade-in starts, because a view that is not
                // visible does not draw its animation.
                view.setVisibility(View.VISIBLE);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.fade_in);
                fadeInAnimation.setDuration(ANIM_DURATION);
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Confirms the final visible state once the fade-in ends and removes the
                        // finished animation from the view.
                        view.setVisibility(View.VISIBLE);
                        view.clearAnimation();
                        arg0.cancel();
                    }
                });

                view.startAnimation(fadeInAnimation);
            }
        }
    }
}
