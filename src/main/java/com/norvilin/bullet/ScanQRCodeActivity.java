/*
 * Scans QR codes with the camera, decrypts each new code and, if it holds a server, port, user and
 * password, stores them in preferences and closes with RESULT_OK. onCreate sets up the views, a
 * decoder limited to QR codes and a CaptureManager. The camera view and the CaptureManager
 * lifecycle calls run only while both CAMERA and VIBRATE are granted; otherwise an information
 * text is shown, and tapping it asks again. Decoded text goes from mBarcodeCallback to a
 * background task, which decrypts it, splits it with getConnectionDataFromQRCode, writes
 * preferences and then returns to the UI thread to finish or show a toast.
 */
package com.norvilin.bullet;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Encryption.Encryptor;
import com.norvilin.bullet.util.Flog;
import com.norvilin.bullet.util.PermissionHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ScanQRCodeActivity extends BaseActivity {

    /**
     * Passed to askPermissions and matched in onRequestPermissionsResult, so the result handler
     * reacts only to this activity's own request.
     */
    public static final int QR_PERMISSIONS_REQUEST_CODE = 23453;

    private View mMainView;
    private RelativeLayout mRLScanButton;
    private RelativeLayout mRLFlashButton;
    private RelativeLayout mRLBottomButtonsContainer;
    private DecoratedBarcodeView mBarcodeView;
    private TextView mTVCameraPermissionInformation;

    private CaptureManager mCaptureManager;

    private BeepManager mBeepManager;
    /**
     * Text of the most recent decoded code; a result equal to it is dropped, so the same code read
     * twice in a row is processed once.
     */
    private String mLastText;
    private Encryptor mEncryptor;

    /**
     * Torch state chosen through the flash button; the icon is not set here but by the torch
     * listener registered in onCreate.
     */
    private boolean mTorchOn = false;
    /**
     * Set when the closing animation starts, so a second successful scan does not start it again;
     * onResume clears it.
     */
    private boolean mCircularAnimationDisplaying = false;
    private ImageView mIVFlashIcon;
    private ImageView mIVBarcodePreview;

    private PermissionHelper mPermissionHelper;
    /**
     * Every permission check in this class needs all entries of this list, so denying VIBRATE also
     * keeps the camera hidden.
     */
    private final List<String> mNeededPermissionsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);

        // permission
        mNeededPermissionsList.add(Manifest.permission.CAMERA);
        mNeededPermissionsList.add(Manifest.permission.VIBRATE);
        mPermissionHelper = new PermissionHelper(this);

        // tv camera permission information
        mTVCameraPermissionInformation = (TextView) findViewById(R.id.scanQRCodeActivityTVPermissionInformation);
        mTVCameraPermissionInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the information text checks again: with permissions held, the camera
                // starts as in onResume; otherwise the request is sent again.
                if (mPermissionHelper.hasNeededPermissions(mNeededPermissionsList)) {
                    showCameraView(true);
                    mCaptureManager.onResume();
                    forceScreenOn();
                } else {
                    showCameraView(false);
                    dontForceScreenOn();
                    mPermissionHelper.askPermissions(QR_PERMISSIONS_REQUEST_CODE, mNeededPermissionsList);
                }
            }
        });

        // bottom buttons
        mRLBottomButtonsContainer = (RelativeLayout) findViewById(R.id.scanQRCodeActivityRLBottomButtonsContainer);
        // flash button
        mRLFlashButton = (RelativeLayout) findViewById(R.id.scanQRCodeActivityRLFlash);
        mIVFlashIcon = (ImageView) findViewById(R.id.scanQRCodeActivityIVFlashIcon);
        mRLFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFlashState();
            }
        });
        // scan button
        mRLScanButton = (RelativeLayout) findViewById(R.id.scanQRCodeActivityRLScan);
        mRLScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCaptureManager.decode();
            }
        });
        // Devices without FEATURE_CAMERA_FLASH get no flash button.
        if (!hasFlash()) {
            mRLFlashButton.setVisibility(View.GONE);
        }

        // camera scanner
        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.scanQRCodeActivityDBVQrCode);
        // Only QR_CODE is decoded, so other barcode types never reach the callback.
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        mBarcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Continuous decoding calls mBarcodeCallback for each decoded frame, even when it shows
        // the same code, which is why the callback filters repeats through mLastText.
        mBarcodeView.decodeContinuous(mBarcodeCallback);
        mBarcodeView.setStatusText("");
        mBarcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                mIVFlashIcon.setImageResource(R.drawable.ic_flash_on);
            }

            @Override
            public void onTorchOff() {
                mIVFlashIcon.setImageResource(R.drawable.ic_flash_off);
            }
        });
        mBarcodeView.getStatusView().setText("");

        // capture manager
        mCaptureManager = new CaptureManager(this, mBarcodeView);

        // init beep manager
        mBeepManager = new BeepManager(this);
        // BeepManager gives no sound or vibration; feedback comes from vibrate() instead.
        mBeepManager.setVibrateEnabled(false);
        mBeepManager.setBeepEnabled(false);

        // create the encryptor
        mEncryptor = new Encryptor();

        // if doesn't have permission yet, ask them to show the qrcode scanner
        if (!mPermissionHelper.hasNeededPermissions(mNeededPermissionsList)) {
            showCameraView(false);
            mPermissionHelper.askPermissions(QR_PERMISSIONS_REQUEST_CODE, mNeededPermissionsList);
        }
    }

    @Override
    public void onBackPressed() {
        finishCircularActivity(findViewById(R.id.scanQRCodeActivityRLMain), findViewById(R.id.scanQRCodeActivityViewCircularReveal));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCircularAnimationDisplaying = false;

        // The same permission check guards onPause and onDestroy, so the CaptureManager onResume,
        // onPause and onDestroy calls happen only when the camera can have been started.
        if (mPermissionHelper.hasNeededPermissions(mNeededPermissionsList)) {
            showCameraView(true);
            mCaptureManager.onResume();
            forceScreenOn();
        }

        // reveal activity
        revealActivity(findViewById(R.id.scanQRCodeActivityRLMain), findViewById(R.id.scanQRCodeActivityViewCircularReveal));
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mPermissionHelper.hasNeededPermissions(mNeededPermissionsList)) {
            mCaptureManager.onPause();
        }

        hideProgressDialog();
        dontForceScreenOn();
    }

    @Override
    protected void onDestroy() {
        if (mPermissionHelper.hasNeededPermissions(mNeededPermissionsList)) {
            mCaptureManager.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case QR_PERMISSIONS_REQUEST_CODE:
                // If any permission is refused, the information text stays visible, so the user
                // can tap it to be asked again.
                if (mPermissionHelper.allGranted(grantResults)) {
                    showCameraView(true);
                    mCaptureManager.onResume();
                    forceScreenOn();
                } else {
                    showCameraView(false);
                }
                break;
        }

        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    /*
     * Helper
     * */
    private void showCameraView(boolean show) {
        if (show) {
            mTVCameraPermissionInformation.setVisibility(View.GONE);
            mRLBottomButtonsContainer.setVisibility(View.VISIBLE);
            mBarcodeView.setVisibility(View.VISIBLE);
        } else {
            mTVCameraPermissionInformation.setVisibility(View.VISIBLE);
            mRLBottomButtonsContainer.setVisibility(View.GONE);
            mBarcodeView.setVisibility(View.GONE);
        }
    }

    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Durations in milliseconds: wait 0, vibrate 100, pause 100, vibrate 100, pause 100,
        // giving two short pulses; repeat index -1 plays the pattern once.
        long[] pattern = { 0, 100, 100, 100, 100 };
        if (!Base.isNull(v) && v.hasVibrator()) {
            v.vibrate(pattern, -1);
        }
    }

    private boolean hasFlash() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void handleFlashState() {
        if (mTorchOn) {
            mTorchOn = false;
            mBarcodeView.setTorchOff();
        } else {
            mTorchOn = true;
            mBarcodeView.setTorchOn();
        }
    }

    /**
     * Returns the fields only when the decrypted text splits into exactly four parts: server,
     * port, user and password, with a port of digits only. Otherwise it returns null, and null
     * input also gives null.
     */
    private String[] getConnectionDataFromQRCode(String decrypted) {
        if (!Base.isNull(decrypted)) {
            // For example, "srv<separator>21<separator>bob<separator>key" gives four fields.
            // String.split drops trailing empty strings, so a code whose password is empty yields
            // only three fields and is rejected below.
            String[] connectionDataTab = decrypted.split("<separator>");

            Flog.a("EncryptDecryptTAG", "<getConnectionDataFromQRCode>");
            for (int i = 0; i < connectionDataTab.length; i++) {
                // the password field is never written to the log
                Flog.a("EncryptDecryptTAG", i == 3 ? "***" : connectionDataTab[i]);
            }
            Flog.a("EncryptDecryptTAG", "</getConnectionDataFromQRCode>");
            Flog.a("EncryptDecryptTAG", "length -> " + connectionDataTab.length);

            // serveur, port, utilisateur et mot de passe
            if (connectionDataTab.length == 4 && connectionDataTab[1].matches("[0-9]{1,9}")) {
                return connectionDataTab;
            }
        }
        return null;
    }

    private void finishActivityWithResultOk() {
        // The result is set on each successful scan, even when a closing animation is already
        // running.
        setResult(Activity.RESULT_OK);
        if (!mCircularAnimationDisplaying) {
            mCircularAnimationDisplaying = true;
            finishCircularActivity(findViewById(R.id.scanQRCodeActivityRLMain), findViewById(R.id.scanQRCodeActivityViewCircularReveal));
        }
    }

    private BarcodeCallback mBarcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // on recoit le resultat apres chaque scan meme si le scan est le meme
            // du precedent, on ne veut pas partir dans le processus inutilement
            if (!Base.isNull(result.getText())) {
                if (!result.getText().equals(mLastText)) {
                    mLastText = result.getText();

                    if (!Base.isNull(mLastText)) {
                        // The task works on this code's text, not on a newer one seen meanwhile.
                        final String lastText = mLastText;
                        // Decryption and the preference writes run on a background thread; the
                        // toast and the finish are posted back with runOnUiThread because they
                        // touch views.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String decrypted = mEncryptor.decrypt(lastText);
                                Flog.a("EncryptDecryptTAG", "before -> " + lastText + " | decrypted -> " + (decrypted != null ? "<hidden>" : null));

                                String[] connectionDataTab = getConnectionDataFromQRCode(decrypted);
                                if (!Base.isNull(connectionDataTab) && connectionDataTab.length > 0) {
                                    if (!Base.isNull(connectionDataTab[1])) {
                                        // Index 1 has already passed the digit check, so it is
                                        // stored as an int; the other fields are stored as
                                        // strings.
                                        mPrefs.edit().putInt("pref_ftp_connection_send_files_port", Integer.parseInt(connectionDataTab[1])).apply();
                                    }
                                    if (!Base.isNull(connectionDataTab[0])) {
                                        String address = connectionDataTab[0].replace("ftps://", "") ;
                                        mPrefs.edit().putString("pref_ftp_connection_send_files_address", address).apply();
                                    }
                                    if (!Base.isNull(connectionDataTab[2])) {
                                        mPrefs.edit().putString("pref_ftp_connection_send_files_username", connectionDataTab[2]).apply();
                                    }
                                    if (!Base.isNull(connectionDataTab[3])) {
                                        mPrefs.edit().putString("pref_ftp_connection_send_files_password", connectionDataTab[3]).apply();
                                    }

                                    // Finishing has to happen on the UI thread;
                                    // finishActivityWithResultOk also starts the closing animation
                                    // only once.
                                    runOnUiThread(() -> finishActivityWithResultOk());
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ScanQRCodeActivity.this, R.string.error_cant_read_qr_code_content, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                // Vibrates after both success and failure, and only while the
                                // permissions are held.
                                if (mPermissionHelper.hasNeededPermissions(mNeededPermissionsList)) {
                                    vibrate();
                                }
                            }
                        });
                    } else {
                        // vibrate
                        if (mPermissionHelper.hasNeededPermissions(mNeededPermissionsList)) {
                            vibrate();
                        }

                        Toast.makeText(ScanQRCodeActivity.this, R.string.error_cant_read_qr_code_content, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            // resultPoints est la liste des points qui forme le QRCode
            // on en fait rien
        }
    };
}
