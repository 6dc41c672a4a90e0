/*
 * Settings screen for the FTP send-files feature: it shows and saves the login, the password, the
 * maximum number of concurrent logins and the receive-mode idle time in mPrefs, and it offers a
 * battery-optimization exemption request and an email problem report. onCreate binds the views and
 * attaches listeners that write each change straight back to the preferences. onResume plays the
 * reveal animation, registers the local broadcast receiver, refreshes the battery button and
 * re-applies the locked or unlocked state. While FtpService is reported as running,
 * disableViewWhenFTPIsRunning disables and greys out every credential and limit control, and the
 * receiver re-runs it on each server start, stop or state broadcast between onResume and onPause.
 * Back navigation runs a circular exit animation, and a flag makes sure it starts only once.
 */
package com.norvilin.bullet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvilin.bullet.receiver.GeneralBroadcastReceiver;
import com.norvilin.bullet.service.FtpService;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.BaseText;
import com.norvilin.bullet.util.Flog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * mPrefs, mToolbar, revealActivity, finishCircularActivity and messageDialog are not declared in
 * this class and come from BaseActivity or its ancestors.
 */
public class SettingsActivity extends BaseActivity {

    private ImageView mIVBackArrow;
    private TextView mTVToolbarTitle, mTVMaxConcurrentLoginsCountTitle, mTVMaxReceiveModeIdleTimeMinutesTitle;
    private DiscreteSeekBar mDSBMaxConcurrentLoginsCount, mDSBMaxReceiveModeIdleTimeMinutes;
    private TextInputLayout mTILLogin, mTILPassword;
    private TextInputEditText mTIELogin, mTIEPassword;
    private ImageView mIVGeneratePassword, mIVGenerateLogin;
    private Button mBTBatteryOptimization, mBTReportIssue;
    /**
     * Set when the exit animation starts, so further back presses do nothing while it plays.
     * onResume clears it, so the screen can be left again after it resumes.
     */
    private boolean mCircularAnimationDisplaying = false;
    /**
     * Each server broadcast first re-checks which controls must be locked and then passes on to
     * the base handling. It receives only while registered, which is from onResume to onPause.
     */
    protected GeneralBroadcastReceiver mReceiver = new GeneralBroadcastReceiver() {
        @Override
        protected void onServerStarted() {
            disableViewWhenFTPIsRunning();
            super.onServerStarted();
        }

        @Override
        protected void onServerStopped() {
            disableViewWhenFTPIsRunning();
            super.onServerStopped();
        }

        @Override
        protected void onServerState(int state) {
            disableViewWhenFTPIsRunning();
            super.onServerState(state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initiateAndLoadAdmobAds();
        mToolbar = findViewById(R.id.toolbar);
        mIVBackArrow = mToolbar.findViewById(R.id.toolbar_back);
        // INVISIBLE keeps the accept view's space in the toolbar. Changes here are saved as they
        // are made, so there is nothing to confirm.
        mToolbar.findViewById(R.id.toolbar_accept).setVisibility(View.INVISIBLE);
        mIVBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setSupportActionBar(mToolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        // The default up arrow is turned off because the toolbar's own back view calls
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mTVToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTVToolbarTitle.setText(getString(R.string.settings));

        mTVMaxConcurrentLoginsCountTitle = findViewById(R.id.settingsActivityTVMaxConcurrentLoginsCountTitle);
        mTVMaxReceiveModeIdleTimeMinutesTitle = findViewById(R.id.settingsActivityTVMaxReceiveModeIdleTimeTitle);

        mDSBMaxConcurrentLoginsCount = findViewById(R.id.settingsActivitySBMaxConcurrentLoginsCount);
        mDSBMaxReceiveModeIdleTimeMinutes = findViewById(R.id.settingsActivitySBMaxReceiveModeIdleTime);
        // Starts from the stored count, or 5 if the key has never been written.
        mDSBMaxConcurrentLoginsCount.setProgress(mPrefs.getInt("pref_ftp_connection_send_files_max_concurrent_logins_count", 5));
        mDSBMaxConcurrentLoginsCount.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            // Intermediate values are deliberately ignored; the setting is saved only when the
            // drag ends.
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // clearAnimation cancels a fade-in that may still be running from the previous
                // release, so the fade-out starts from a clean state.
                mTVMaxConcurrentLoginsCountTitle.clearAnimation();
                mTVMaxConcurrentLoginsCountTitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
                mTVMaxConcurrentLoginsCountTitle.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                mTVMaxConcurrentLoginsCountTitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                mTVMaxConcurrentLoginsCountTitle.setVisibility(View.VISIBLE);
                // Saved once when the finger lifts. For example, dragging from 5 to 8 writes 8 a
                // single time rather than 6, 7 and 8.
                mPrefs.edit().putInt("pref_ftp_connection_send_files_max_concurrent_logins_count", seekBar.getProgress()).apply();
            }
        });

        // Idle minutes also fall back to 5 when nothing has been stored yet.
        mDSBMaxReceiveModeIdleTimeMinutes.setProgress(mPrefs.getInt("pref_ftp_connection_send_files_max_receive_mode_idle_time_minutes", 5));
        mDSBMaxReceiveModeIdleTimeMinutes.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                mTVMaxReceiveModeIdleTimeMinutesTitle.clearAnimation();
                mTVMaxReceiveModeIdleTimeMinutesTitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
                mTVMaxReceiveModeIdleTimeMinutesTitle.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                mTVMaxReceiveModeIdleTimeMinutesTitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                mTVMaxReceiveModeIdleTimeMinutesTitle.setVisibility(View.VISIBLE);
                // Saved only on release, in the same way as the login count.
                mPrefs.edit().putInt("pref_ftp_connection_send_files_max_receive_mode_idle_time_minutes", seekBar.getProgress()).apply();
            }
        });

        mTILLogin = findViewById(R.id.activitySettingsTILLogin);
        mTILPassword = findViewById(R.id.activitySettingsTILPassword);
        mTIELogin = findViewById(R.id.activitySettingsTIELogin);
        mTIEPassword = findViewById(R.id.activitySettingsTIEPassword);

        // On first launch, or whenever Base.isNull flags the stored username, a 6-character value
        // from BaseText.generatePassword is saved before the field is filled. The field therefore
        // shows the stored value.
        if (Base.isNull(mPrefs.getString("pref_ftp_connection_send_files_username", null))) {
            mPrefs.edit().putString("pref_ftp_connection_send_files_username", BaseText.generatePassword(6)).apply();
        }
        mTIELogin.setText(mPrefs.getString("pref_ftp_connection_send_files_username", null));

        // On first run the password is 20 characters long, while the refresh icon and the
        // empty-field fallback below produce 10.
        if (Base.isNull(mPrefs.getString("pref_ftp_connection_send_files_password", null))) {
            mPrefs.edit().putString("pref_ftp_connection_send_files_password", BaseText.generatePassword(20)).apply();
        }
        mTIEPassword.setText(mPrefs.getString("pref_ftp_connection_send_files_password", null));

        mIVGeneratePassword = findViewById(R.id.activitySettingsIVGeneratePassword);
        mIVGeneratePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quick second tap cancels the rotation still in progress. The password field
                // stays disabled while the icon spins, and the new value is written only when the
                // rotation ends.
                mIVGeneratePassword.clearAnimation();
                Animation rotateAnimation = AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.rotate);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mTIEPassword.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // This setText triggers the password TextWatcher below, which saves the
                        // new value to preferences.
                        mTIEPassword.setText(BaseText.generatePassword(10));
                        mTIEPassword.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mIVGeneratePassword.startAnimation(rotateAnimation);
            }
        });

        mIVGenerateLogin = findViewById(R.id.activitySettingsIVGenerateLogin);
        mIVGenerateLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the password refresh, but it fills the login field with 6 characters.
                mIVGenerateLogin.clearAnimation();
                Animation rotateAnimation = AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.rotate);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mTIELogin.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Goes through the login TextWatcher, which saves the new login.
                        mTIELogin.setText(BaseText.generatePassword(6));
                        mTIELogin.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mIVGenerateLogin.startAnimation(rotateAnimation);
            }
        });

        // The watchers are attached only after the initial setText calls above, so loading the
        // stored values does not write them back.
        mTIELogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // If Base.isNull flags the trimmed text, a 6-character replacement is inserted.
                // That setText re-enters this method, which saves the replacement, and then the
                // outer call saves it again. The stored username is therefore replaced rather than
                // left blank.
                if (Base.isNull(editable.toString().trim())) {
                    mTIELogin.setText(BaseText.generatePassword(6));
                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_login_empty_error), Toast.LENGTH_SHORT).show();
                }
                // Runs on every change, so each keystroke is written to preferences immediately.
                mPrefs.edit().putString("pref_ftp_connection_send_files_username", mTIELogin.getText().toString()).apply();
            }
        });

        mTIEPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The password follows the same pattern as the login, with a 10-character
                // replacement and its own error toast.
                if (Base.isNull(editable.toString().trim())) {
                    mTIEPassword.setText(BaseText.generatePassword(10));
                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_password_empty_error), Toast.LENGTH_SHORT).show();
                }
                // Saves the current field text, which is the generated one if the replacement
                // branch ran.
                mPrefs.edit().putString("pref_ftp_connection_send_files_password", mTIEPassword.getText().toString()).apply();
            }
        });

        mBTBatteryOptimization = findViewById(R.id.activitySettingsBTBatteryOptimization);
        mBTReportIssue = findViewById(R.id.activitySettingsBTReportIssue);
        mBTReportIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportIssue();
            }
        });
        // This button acts only on API 23+ when the app is not yet exempt.
        // manageBatteryOptimizationView disables it once the exemption is granted.
        mBTBatteryOptimization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableDoze();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnect broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the back-press guard each time the screen returns to the foreground.
        mCircularAnimationDisplaying = false;

        // Display animation
        revealActivity(findViewById(R.id.activitySettingsRLMain), findViewById(R.id.activitySettingsViewCircularReveal));

        // Registered here and unregistered in onPause, so server broadcasts update the controls
        // only while the screen is visible. The direct call below covers changes made while the
        // screen was paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mReceiver.getServerInformationIntentFilter());

        // Runs on every resume, so after returning from the system dialog opened by disableDoze
        // the button reflects the new exemption state.
        manageBatteryOptimizationView();

        disableViewWhenFTPIsRunning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackPressed() {
        // The first press starts the exit animation; later presses are ignored until onResume
        // clears the flag.
        if (!mCircularAnimationDisplaying) {
            mCircularAnimationDisplaying = true;
            finishCircularActivity(findViewById(R.id.activitySettingsRLMain), findViewById(R.id.activitySettingsViewCircularReveal));
        }
    }

    /**
     * Opens the system exemption request with a package: URI for this app, for example
     * package:<application id>. It does nothing below API 23, when PowerManager is null, or when
     * the app is already exempt.
     */
    private void disableDoze() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!Base.isNull(powerManager) && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }

    /**
     * There are three outcomes. On API 23+ and exempt, the button is relabelled, given the
     * disabled background and made unclickable and unfocusable. On API 23+ and not exempt, it
     * stays as laid out. Below 23, the whole section is hidden, because
     * isIgnoringBatteryOptimizations does not exist there.
     */
    private void manageBatteryOptimizationView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!Base.isNull(powerManager) && powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                mBTBatteryOptimization.setText(getString(R.string.added_to_whitelist));
                mBTBatteryOptimization.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_background_disabled));
                mBTBatteryOptimization.setClickable(false);
                mBTBatteryOptimization.setEnabled(false);
                mBTBatteryOptimization.setFocusable(false);
            }
        } else {
            findViewById(R.id.activitySettingsRLBatteryOptimizationTitleContainer).setVisibility(View.GONE);
            mBTBatteryOptimization.setVisibility(View.GONE);
        }
    }

    /**
     * Asks Base.isServiceRunning, by class name, whether FtpService is running, and sets every
     * credential and limit control to the opposite enabled state. It is called from onResume and
     * from each receiver callback.
     */
    private void disableViewWhenFTPIsRunning() {
        boolean serverRunning = Base.isServiceRunning(this, FtpService.class.getName());
        mIVGenerateLogin.setEnabled(!serverRunning);
        mIVGeneratePassword.setEnabled(!serverRunning);
        mTILPassword.setEnabled(!serverRunning);
        mTIEPassword.setEnabled(!serverRunning);
        mTILLogin.setEnabled(!serverRunning);
        mTIELogin.setEnabled(!serverRunning);
        mDSBMaxConcurrentLoginsCount.setEnabled(!serverRunning);
        mDSBMaxReceiveModeIdleTimeMinutes.setEnabled(!serverRunning);
        // Running: seek bars are shown at half opacity and titles and icons are tinted grey.
        // Stopped: full opacity and the theme colours are restored, so the method can be called
        // any number of times.
        if (serverRunning) {
            mDSBMaxConcurrentLoginsCount.setAlpha(0.5f);
            mDSBMaxReceiveModeIdleTimeMinutes.setAlpha(0.5f);
            mTVMaxConcurrentLoginsCountTitle.setTextColor(ContextCompat.getColor(SettingsActivity.this, android.R.color.darker_gray));
            mTVMaxReceiveModeIdleTimeMinutesTitle.setTextColor(ContextCompat.getColor(SettingsActivity.this, android.R.color.darker_gray));
            mIVGeneratePassword.setColorFilter(ContextCompat.getColor(SettingsActivity.this, android.R.color.darker_gray), PorterDuff.Mode.SRC_IN);
            mIVGenerateLogin.setColorFilter(ContextCompat.getColor(SettingsActivity.this, android.R.color.darker_gray), PorterDuff.Mode.SRC_IN);
        } else {
            mDSBMaxConcurrentLoginsCount.setAlpha(1f);
            mDSBMaxReceiveModeIdleTimeMinutes.setAlpha(1f);
            mTVMaxConcurrentLoginsCountTitle.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
            mTVMaxReceiveModeIdleTimeMinutesTitle.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
            mIVGeneratePassword.setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
            mIVGenerateLogin.setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds an email containing device and app details and opens a mail app addressed to the
     * contact-email string resource. ACTION_SENDTO with a bare mailto: URI restricts the handlers
     * to email apps.
     */
    public void reportIssue() {

        try {

            String buildModel = Build.MODEL;
            String buildBrand = Build.BRAND;
            String buildDisplay = Build.DISPLAY;

            int apiLevel = Build.VERSION.SDK_INT;
            String osversion = Build.VERSION.RELEASE;
            // For example, release 10 at API level 29 gives "10 (29)".
            String androidVersion = osversion + " (" + apiLevel + ")";

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // These defaults remain if the package lookup fails, so the version part becomes
            // "(0)".
            String applicationversion = "";
            int appversionCode = 0;
            try {
                //versionName
                PackageInfo pInfo;
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                applicationversion = pInfo.versionName;
                appversionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // appLocale holds only the country code, for example US, and goes into the subject.
            // The full Locale below, for example en_US, goes into the body.
            String appLocale = getResources().getConfiguration().locale.getCountry();
            String applicationversionAndcode = applicationversion + "(" + appversionCode + ")";
            // Built from the default display's metrics, for example "(1080x2340 440dpi)".
            String displaySize = "(" + (dm.widthPixels) + "x" + (dm.heightPixels) + " " + dm.densityDpi + "dpi)";

            Locale locale = getResources().getConfiguration().locale;

            // nextInt(500000000) + 1 gives a value from 1 to 500000000, written in hex. For
            // example, a draw of 254 becomes 255, which is "ff".
            String unique_test_report_id = Long.toHexString(new Random().nextInt(500000000) + 1);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            // The body starts with the placeholder message, followed by the details between two
            // slash rules. Labels and values are joined directly, so any spacing or line breaks
            // between them must come from the string resources.
            String messagetoTest = getString(R.string.your_message) + "\n\n\n\n////////////////////////////////////////////\n" + getResources().getString(R.string.report_unique_test_id) + unique_test_report_id + getResources().getString(R.string.device) + buildBrand + " " + buildModel + " " + displaySize + " " + getResources().getString(R.string.build) + buildDisplay + getResources().getString(R.string.androidversion)
                    + androidVersion + getResources().getString(R.string.appversion) + applicationversionAndcode + getResources().getString(R.string.applanguage) + locale + "\n////////////////////////////////////////////";
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(
                    R.string.norvilin_contact_email)});
            // The subject ends with System.nanoTime(), so two reports from the same device get
            // different subjects.
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
                    R.string.problemreporttext)
                    + getResources().getString(R.string.space)
                    + " "
                    + appLocale
                    + "-"
                    + Build.MODEL
                    + "-"
                    + System.nanoTime());
            // Logs a subject built the same way but with its own nanoTime call, so its trailing
            // number can differ from the one sent.
            Flog.d("requestFeatureTAG", getResources().getString(
                    R.string.problemreporttext)
                    + getResources().getString(R.string.space)
                    + " "
                    + appLocale
                    + "-"
                    + Build.MODEL
                    + "-"
                    + System.nanoTime());
            intent.putExtra(Intent.EXTRA_TEXT, messagetoTest);
            // startActivity runs only when some activity resolves the intent. If the launch still
            // throws ActivityNotFoundException, the catch shows a dialog.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            messageDialog(R.string.no_app_to_handle_intent);
        }
    }
}
