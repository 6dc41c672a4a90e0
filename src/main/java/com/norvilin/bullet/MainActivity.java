/*
 * Runs the main screen: it starts or stops a local FTP receiving service, walks the user through
 * scanning a QR code and picking files to send, and lists sent and received files from a database
 * in a sliding panel. Service state reaches the activity as local broadcasts handled by mReceiver.
 * mReceiver switches the screen among idle, receiving and sending looks through
 * setUIServerStartedState and stores the server's address, port and credentials. While receiving
 * or sending, a FileObserver on the received folder keeps mFileList, the database and the adapter
 * in step, and populateFileList rebuilds the list from the database on resume and on
 * pull-to-refresh. Launching another screen follows a fixed order: hide animation, delay, set a
 * flag, startActivityForResult, then a reveal in onResume once the flag is seen.
 */
package com.norvilin.bullet;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvilin.bullet.data.adapter.FilesListRecyclerAdapter;
import com.norvilin.bullet.data.constants.ActionState;
import com.norvilin.bullet.data.model.FileItem;
import com.norvilin.bullet.receiver.GeneralBroadcastReceiver;
import com.norvilin.bullet.service.FtpService;
import com.norvilin.bullet.service.SendFilesIntentService;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.BaseMath;
import com.norvilin.bullet.util.Base.NetUtils;
import com.norvilin.bullet.util.Encryption.Encryptor;
import com.norvilin.bullet.util.Flog;
import com.norvilin.bullet.util.QRCode;
import com.norvilin.bullet.util.SafeLinkMovementMethod;
import com.norvilin.bullet.util.SimpleDividerItemDecoration;
import com.norvilin.bullet.util.View.NestedScrollableViewHelper;
import com.norvilin.bullet.util.View.PulsatorLayout;
import com.google.android.material.button.MaterialButton;
import com.google.zxing.BarcodeFormat;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Main screen with three UI states (ActionState): server stopped (IDLE), FTP server running
 * (RECEIVE) and sending files (SEND). Circular reveal and hide animations are chained around every launched activity through
 * mActivityWasHidden and mEnableCircularAnimation.
 */
public class MainActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult matches to tell which launched screen returned. The
     * scan-QR result leads on to the file picker, and the picker result starts the send.
     */
    public static int REQUEST_CODE_PICK_FILES = 9439;
    public static int REQUEST_CODE_CHOOSE_FILES_TO_SEND = 3432;
    public static int REQUEST_CODE_SETTINGS = 1258;
    public static int REQUEST_CODE_SCAN_QR_CODE = 1499;

    private TextView mTVToolbarTitle;
    private TextView mTVShelfTitle;
    private TextView mTVInformation;
    private TextView mTVSendingInformation;
    private TextView mTVSendingFilesInformation;
    private LinearLayout mLLShelf;
    private LinearLayout mLLPlay;
    private LinearLayout mLLPlayContainer;
    private ImageView mIVShelfClearAll;
    private ImageView mIVAbout;
    private ImageView mIVScanQrCode;
    private ImageView mIVSettings;
    private ImageView mIVPlayIcon;
    private TextView mTVPlayWord;
    private Button mBTGenerateQRCode;
    private ProgressBar mPBProgressCircle;
    private Dialog mAboutDialog;
    private Dialog mQRCodeDialog;
    private RelativeLayout mRLProgressContainer;
    private RelativeLayout mRLDragContainer;
    private RecyclerView mRVReceivedFiles;
    private SwipeRefreshLayout mSwipeRefresh;
    private PulsatorLayout mPulsatorLayout;
    private SlidingUpPanelLayout mSUPPanel;
    /**
     * Connection details of the running FTP server. onServerConfigReceived fills them, and they go
     * back to null (and the port to 21, the standard FTP control port) whenever the server stops
     * or a send ends with no server running. The QR code button encodes them.
     */
    private String mAddress;
    private String mUsername;
    private String mPassword;
    private int mPort = 21;
    /**
     * Index of the first visible row. It is saved before a list reload and used afterwards to
     * scroll back to the same place.
     */
    private int mLastFirstPosition = 0;

    private String mLastProgressInformation = null;
    /**
     * Set just before another screen is launched after a hide animation. onResume sees it, clears
     * it and runs the reveal, so the screen is not left covered on return.
     */
    private boolean mActivityWasHidden = false;
    /**
     * Guards finishCircularActivity so that repeated back presses, or a close during the
     * animation, start it only once. onResume clears it.
     */
    private boolean mCircularAnimationDisplaying = false;

    /**
     * Rows shown by the adapter. The UI thread reads and changes them, and the FileObserver's
     * thread scans them. populateFileList replaces the field with a fresh list from the database,
     * so an older list reference stops being what the adapter shows.
     */
    private List<FileItem> mFileList = new ArrayList<>();

    private FilesListRecyclerAdapter mFileRecyclerAdapter;

    /**
     * Watches the received-files folder. It is created once on the first start and after that only
     * started and stopped.
     */
    protected FileObserver mReceivedFilesObserver;

    // ---> local broadcast reveiver to handle broadcasts from service
    protected GeneralBroadcastReceiver mReceiver = new GeneralBroadcastReceiver() {
        // Server start turns the observers on before the UI switches to RECEIVE.
        // setUIServerStartedState clears the info text, so the config text written by
        // onServerConfigReceived survives only if that callback arrives later.
        @Override
        protected void onServerStarted() {
            startFolderObservers();
            setUIServerStartedState(ActionState.RECEIVE);
            super.onServerStarted();
        }

        // Server stop turns the observers off, sets the IDLE look, resets the stored connection
        // details to their defaults and closes any QR code dialog, whose content described the
        // stopped server.
        @Override
        protected void onServerStopped() {
            stopFolderObservers();
            setUIServerStartedState(ActionState.IDLE);
            mAddress = null;
            mPort = 21;
            mUsername = null;
            mPassword = null;
            hideQRCodeDialog();
            super.onServerStopped();
        }

        @Override
        protected void onServerState(int state) {
            super.onServerState(state);
        }

        // Keeps the connection details for the QR code button and shows them as three lines: the
        // ftp prefix with address:port, then the user label and name, then the password label and
        // password.
        @Override
        protected void onServerConfigReceived(String address, int port, String user, String pass) {
            // --> store on local data
            mAddress = address;
            mPort = port;
            mUsername = user;
            mPassword = pass;

            String message = getString(R.string.ftp_prefix) + address + ":" + port + "\n" +
                    getString(R.string.ftp_user) + " " + user + "\n" +
                    getString(R.string.ftp_pass) + " " + pass;
            mTVInformation.setText(message);
            super.onServerConfigReceived(address, port, user, pass);
        }

        // Starting a send replaces the progress line with the connecting text. Progress callbacks
        // then overwrite it with a percentage.
        @Override
        protected void onSendingFilesStarted() {
            mLastProgressInformation = getText(R.string.sending_files_connecting).toString();
            mTVSendingInformation.setText(mLastProgressInformation);
            super.onSendingFilesStarted();
        }

        // A finished send blanks the progress line, since null text shows as empty. If the FTP
        // server is still running, its config is requested again. If not, the screen returns to
        // IDLE with observers off and the stored connection details reset, the same steps
        // onServerStopped takes.
        @Override
        protected void onSendingFilesFinished() {
            mLastProgressInformation = null;
            mTVSendingInformation.setText(mLastProgressInformation);
            if (Base.isServiceRunning(MainActivity.this, FtpService.class.getName()))
                sendBroadcastGetServerConfig();
            else {
                stopFolderObservers();
                setUIServerStartedState(ActionState.IDLE);
                mAddress = null;
                mPort = 21;
                mUsername = null;
                mPassword = null;
            }
            super.onSendingFilesFinished();
        }

        // Once connected to the remote server, the info line is given the connected text, though
        // the SEND state has made that line INVISIBLE.
        @Override
        protected void onConnectedToFTPSServer() {
            mTVInformation.setText( getText(R.string.sending_files_connected));
            super.onConnectedToFTPSServer();
        }

        // A failed send first shows a message dialog, then takes the same server-running or idle
        // branch as a finished send.
        @Override
        protected void onSendingFilesError() {
            messageDialog(R.string.sending_files_error);
            if (Base.isServiceRunning(MainActivity.this, FtpService.class.getName()))
                sendBroadcastGetServerConfig();
            else {
                stopFolderObservers();
                setUIServerStartedState(ActionState.IDLE);
                mAddress = null;
                mPort = 21;
                mUsername = null;
                mPassword = null;
            }
            super.onSendingFilesError();
        }

        // The percent goes through BaseMath.roundWithTrailingZeros with 2 as its second argument,
        // followed by a percent sign. From 100 upward, the finished text is appended to the same
        // line.
        @Override
        protected void onSendingFilesProgress(float percent) {
            String message = BaseMath.roundWithTrailingZeros(percent, 2) + "%";
            mTVSendingInformation.setText(message);
            if (percent >= 100)
                mTVSendingInformation.append(getString(R.string.sending_files_finished));
            super.onSendingFilesProgress(percent);
        }
    };

    /**
     * Builds the screen: a toolbar title in a font loaded from assets, the sliding panel, the
     * swipe-to-refresh list and all click handlers. No service state is read here; onResume sets
     * the UI state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // => set up the toolbar settings
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        initiateAndLoadAdmobAds(); // --> load ads

        mTVToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTVToolbarTitle.setText(R.string.app_name_inside);
        mTVToolbarTitle.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/harlow_solid_italic.ttf"));

        mSUPPanel = findViewById(R.id.sliding_layout);
        mSUPPanel.setScrollableViewHelper(new NestedScrollableViewHelper());

        mSwipeRefresh = findViewById(R.id.mainActivitySRLSwipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 800 ms after the pull, and only while the app is visible.
                // populateFileList ends by stopping the refresh spinner.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BulletApp.isActivityVisible()) {
                            populateFileList();
                        }
                    }
                }, 800);
            }
        });

        mRVReceivedFiles = findViewById(R.id.mainActivityRVList);
        mRVReceivedFiles.addItemDecoration(new SimpleDividerItemDecoration(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setItemPrefetchEnabled(false);
        mRVReceivedFiles.setLayoutManager(linearLayoutManager);

        mSUPPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Flog.a("onPanelSlideTAG", "slideOffset -> " + slideOffset);
                setViewAlpha(mLLShelf, slideOffset, true);
                showView(mRLDragContainer, slideOffset == 1);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    Flog.a("SUPTAG", "DRAGGING");
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Flog.a("SUPTAG", "EXPANDED");
                } else if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    Flog.a("SUPTAG", "HIDDEN");
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    Flog.a("SUPTAG", "COLLAPSED");
                }
            }
        });

        mRLDragContainer = findViewById(R.id.mainActivityIVShelfDragContainer);
        mLLShelf = findViewById(R.id.mainActivityLLShelf);
        mTVShelfTitle = findViewById(R.id.mainActivityTVShelfTitle);
        mIVShelfClearAll = findViewById(R.id.mainActivityIVShelfClearAll);
        // Deletes every file row from the database on the UI thread and empties the list. The old
        // size is taken before clear() because notifyItemRangeRemoved needs the count of rows that
        // were there; with 7 rows it gets (0, 7).
        mIVShelfClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDb.deleteAllFileItems();
                int previousSize = mFileList.size();
                mFileList.clear();
                mFileRecyclerAdapter.notifyItemRangeRemoved(0, previousSize);
                showSnackbar(mSUPPanel, R.string.cleared_all);
            }
        });

        // Returning false leaves the long press unconsumed, so lifting the finger afterwards also
        // runs the click listener above and clears the list; the toast describes that result.
        mIVShelfClearAll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(MainActivity.this, R.string.cleared_all_elements_from_list, Toast.LENGTH_LONG).show();
                return false;
            }
        });

        mIVAbout = findViewById(R.id.mainActivityIVAbout);
        mIVAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutDialog(Base.isServiceRunning(MainActivity.this, FtpService.class.getName()));
            }
        });
        mIVScanQrCode = findViewById(R.id.mainActivityIVScanQRCode);
        // Checks run in order: permissions, Wi-Fi on, Wi-Fi connected, no VPN. The first check
        // that fails shows its own message and ends the tap. A running FTP server must be turned
        // off first, through messageDialogDisableReceivingMode.
        mIVScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mPermissionHelper.hasNeededPermissions()) {
                    mPermissionHelper.askPermissions(REQUEST_CODE_PERMISSIONS);
                } else if (!NetUtils.isWiFiEnabled(MainActivity.this)) {
                    showSnackbarError(mSUPPanel, R.string.error_wifi_not_active);
                } else if (!NetUtils.isConnectedToWiFi(MainActivity.this)) {
                    showSnackbarError(mSUPPanel, R.string.error_wifi_not_connected);
                } else if (NetUtils.isVPNConnected()) {
                    showSnackbarError(mSUPPanel, R.string.error_vpn_connected);
                } else {
                    if (Base.isServiceRunning(MainActivity.this, FtpService.class.getName())) {
                        messageDialogDisableReceivingMode(); // --> check if server is running
                        return;
                    }

                    // Hide first, launch 450 ms later. The flag is set right before the launch so
                    // that onResume, on return, plays the reveal.
                    hideActivity(findViewById(R.id.mainActivityRLMain), findViewById(R.id.mainActivityViewCircularReveal));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivityWasHidden = true;// --> let the activity being resumed know that it needs to be revealed
                            startActivityForResult(
                                    new Intent(MainActivity.this, ScanQRCodeActivity.class),
                                    REQUEST_CODE_SCAN_QR_CODE);
                        }
                    }, 450);
                }
            }
        });
        mIVSettings = findViewById(R.id.mainActivityIVSettings);
        // Same hide, delay and flag sequence as the scan button, without the network checks.
        mIVSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActivity(findViewById(R.id.mainActivityRLMain), findViewById(R.id.mainActivityViewCircularReveal));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivityWasHidden = true;// --> let the activity being resumed know that it needs to be revealed
                        startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), REQUEST_CODE_SETTINGS);
                    }
                }, 450);
            }
        });
        mBTGenerateQRCode = findViewById(R.id.mainActivityBTGetQRCode);
        mBTGenerateQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QR code is offered only when address, user and password are all set. The
                // payload joins the ftp prefix plus address, the port, the user and the password
                // with the literal token <separator>, and showQRCodeDialog encrypts it before
                // encoding.
                if (!Base.isNull(mAddress) && !Base.isNull(mUsername) && !Base.isNull(mPassword) && !Base.isNull(mAddress))
                    showQRCodeDialog(getString(R.string.ftp_prefix) + mAddress + "<separator>" + mPort + "<separator>" + mUsername + "<separator>" + mPassword);
            }
        });

        mPulsatorLayout = findViewById(R.id.mainActivityPulsatorBackgroundPlay);
        mRLProgressContainer = findViewById(R.id.mainActivityRLSendProgressContainer);
        mTVSendingInformation = findViewById(R.id.mainActivityTVSendingInformation);
        mTVSendingFilesInformation = findViewById(R.id.mainActivityTVSendingFilesInformation);
        mTVInformation = findViewById(R.id.mainActivityTVInformation);
        // Tapping the server info copies its whole text, address and credentials included, to the
        // clipboard.
        mTVInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Base.copyToClipboard(
                        MainActivity.this,
                        mTVInformation.getText().toString(),
                        getString(R.string.title_clipboard_server_config));
                showSnackbar(mSUPPanel, R.string.copied_to_clipboard);
            }
        });
        mTVInformation.setMovementMethod(SafeLinkMovementMethod.getInstance());
        mPBProgressCircle = findViewById(R.id.mainActivityPBProgress);
        mIVPlayIcon = findViewById(R.id.mainActivityIVPlayIcon);
        mTVPlayWord = findViewById(R.id.mainActivityTVPlayWord);
        mLLPlay = findViewById(R.id.mainActivityLLPlay);
        mLLPlayContainer = findViewById(R.id.mainActivityLLPlayContainer);
        mLLPlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mLLPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running FTP server is only asked to stop. Otherwise any running send is asked
                // to stop first, and the network checks then decide whether startFtpServer is called.
                if (!mPermissionHelper.hasNeededPermissions()) {
                    mPermissionHelper.askPermissions(REQUEST_CODE_PERMISSIONS);
                } else {

                    if (Base.isServiceRunning(MainActivity.this, FtpService.class.getName())) {
                        sendBroadcastStopServer();
                        return;
                    }

                    if (Base.isServiceRunning(MainActivity.this, SendFilesIntentService.class.getName())) {
                        sendBroadcastForceStopSendingFiles();
                    }

                    if (!NetUtils.isWiFiEnabled(MainActivity.this))
                        showSnackbarError(mSUPPanel, R.string.error_wifi_not_active);
                    else if (!NetUtils.isConnectedToWiFi(MainActivity.this))
                        showSnackbarError(mSUPPanel, R.string.error_wifi_not_connected);
                    else if (NetUtils.isVPNConnected())
                        showSnackbarError(mSUPPanel, R.string.error_vpn_connected);
                    else
                        startFtpServer();

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset here so that a back press after returning can start the finish animation again.
        mCircularAnimationDisplaying = false;

        // Registered here and unregistered in onPause, so service broadcasts update the screen
        // only while it is in front.
        LocalBroadcastManager
                .getInstance(MainActivity.this)
                .registerReceiver(mReceiver, mReceiver.getServerInformationIntentFilter());

        // The running services decide the UI state. If the FTP server is running, its config is
        // requested. If a send is running, SEND is set with observers on. Otherwise IDLE is
        // set with observers off.
        if (Base.isServiceRunning(MainActivity.this, FtpService.class.getName()))
            sendBroadcastGetServerConfig();
        else if (Base.isServiceRunning(MainActivity.this, SendFilesIntentService.class.getName())) {
            // sync the list and observe folders
            startFolderObservers();
            setUIServerStartedState(ActionState.SEND); // set ui to sending files started state
        } else {
            stopFolderObservers();
            setUIServerStartedState(ActionState.IDLE);
        }
        // onPause stops the pulse, so it is set up again here with count 4, duration 6000 ms and
        // accelerate-decelerate easing.
        if (!mPulsatorLayout.isStarted()) {
            mPulsatorLayout.setCount(4);
            mPulsatorLayout.setDuration(6000);
            mPulsatorLayout.setInterpolator(PulsatorLayout.INTERP_ACCELERATE_DECELERATE);
            mPulsatorLayout.start();
        }
        // Every resume reloads the rows from the database and replaces both the list and its
        // adapter.
        populateFileList();
        resumeAdmobAds(); // --> resume ads

        // Folder creation touches storage, so it runs on a background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mFileOrganizer.createDefaultFoldersIfNecessary();
            }
        });

        // Either flag triggers one reveal: mEnableCircularAnimation comes from the
        // disable-receiving path, mActivityWasHidden from the delayed launches. Both are cleared
        // before revealing so the next resume does not reveal again.
        if (mEnableCircularAnimation || mActivityWasHidden) {
            mEnableCircularAnimation = false;
            mActivityWasHidden = false;
            revealActivity(findViewById(R.id.mainActivityRLMain), findViewById(R.id.mainActivityViewCircularReveal));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the disable-receiving path sets mEnableCircularAnimation before launching. The hide
        // therefore runs here rather than before the launch, and mActivityWasHidden makes the
        // return reveal.
        if (mEnableCircularAnimation) {
            mEnableCircularAnimation = false;
            mActivityWasHidden = true;// --> let the activity being resumed know that it needs to be revealed
            hideActivity(findViewById(R.id.mainActivityRLMain), findViewById(R.id.mainActivityViewCircularReveal));
        }
        // Each thing started in onResume is undone here: receiver, pulse, folder observer, ads,
        // and the QR dialog, whose closing depends on app visibility.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mReceiver);
        if (mPulsatorLayout.isStarted())
            mPulsatorLayout.stop();
        stopFolderObservers();
        pauseAdmobAds(); // pause ads
        hideQRCodeDialog();
    }

    @Override
    protected void onDestroy() {
        destroyAdmobAds();
        // hideQRCodeDialog in onPause skips it, so a QR code dialog still open goes here.
        if (!Base.isNull(mQRCodeDialog)) mQRCodeDialog.dismiss();
        super.onDestroy();
    }

    /**
     * An open or moving panel is collapsed first. Otherwise a running server or send asks whether
     * to minimize or stop. With neither running, the screen closes through the finish animation.
     */
    @Override
    public void onBackPressed() {
        if (mSUPPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSUPPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)
            mSUPPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else {
            if (Base.isServiceRunning(MainActivity.this, FtpService.class.getName()))
                messageDialogMinimizeOrClose();
            else {

                if (Base.isServiceRunning(MainActivity.this, SendFilesIntentService.class.getName()))
                    messageDialogMinimizeOrStopSendingFiles();
                else {
                    // Cleared so that onPause runs no hide animation over the closing screen.
                    mEnableCircularAnimation = false;
                    if (!mCircularAnimationDisplaying) {
                        mCircularAnimationDisplaying = true;
                        finishCircularActivity(findViewById(R.id.mainActivityRLMain), findViewById(R.id.mainActivityViewCircularReveal));
                    }
                }
            }
        }
    }

    /**
     * On a background thread, wipes every file row from the database, but only if the FTP service
     * is not running at that moment.
     */
    private void deleteSentOrReceivedFilesIfServerStopped() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (!Base.isServiceRunning(MainActivity.this, FtpService.class.getName()))
                    mDb.deleteAllFileItems();
            }
        });
    }

    /**
     * Results chain: a scanned QR code opens the file picker, and the picked files and folders are
     * stored and handed to the sending service. Any other request code, or a cancelled result,
     * only reaches the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_FILES_TO_SEND && resultCode == RESULT_OK) {
            ClipData clipData = data.getClipData();
            Flog.a("chooseFilesTAG", " count -> " + clipData.getItemCount());
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
            }
        } else if (requestCode == REQUEST_CODE_PICK_FILES && resultCode == RESULT_OK) {
            // --> short delay so the screen may be ready to show a dialog
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Folders are walked and rows inserted here, off the UI thread. Each UI step
                    // hops back with runOnUiThread.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog is skipped once the activity is closing.
                                    if (isFinishing())
                                        return;
                                    showProgressDialog(R.string.preparing_files_list, true);
                                }
                            });
                            // Both extras are copied into new lists. The folder list is later
                            // reused to hold the expanded files.
                            List<FileItem> fileList = new ArrayList<>((List<FileItem>) data.getSerializableExtra("extra_chosen_files_list"));
                            List<FileItem> folderList = new ArrayList<>((List<FileItem>) data.getSerializableExtra("extra_chosen_folder_list"));
                            Flog.a("fileChooseOptionTAG", "received file list size -> " + fileList.size());
                            Flog.a("fileChooseOptionTAG", "received folder list size -> " + folderList.size());

                            List<File> files = new ArrayList<>();
                            // With nothing chosen, the progress dialog is hidden, an error is
                            // shown, and no service is started.
                            if (folderList.size() == 0 && fileList.size() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressDialog();
                                        showSnackbarError(mSUPPanel, R.string.error_no_files_or_folders_chosen);
                                    }
                                });
                            } else {
                                // Passing TrueFileFilter as both the file filter and the directory
                                // filter makes listFiles walk every subfolder, so a folder holding
                                // a.txt and sub/b.txt yields both files. Only non-directory
                                // entries are kept.
                                for (FileItem folder : folderList) {
                                    Collection<File> filesInFolder = FileUtils.listFiles(folder.file, TrueFileFilter.INSTANCE,
                                            TrueFileFilter.INSTANCE);
                                    if (filesInFolder.size() > 0) {
                                        for (File fileInFolder : filesInFolder) {
                                            if (!Base.isNull(fileInFolder) && !fileInFolder.isDirectory())
                                                files.add(fileInFolder);
                                        }
                                    }
                                    Flog.a("FolderListTAG", "isDir -> " + folder.file.isDirectory() + " | name -> " + folder.file.getName());
                                }
                                folderList.clear(); // --> delete all data and add files to process
                                // Each file found in the folders becomes an outgoing item (in =
                                // false) with its absolute path, name, modified time and length.
                                // Items picked directly are inserted as they arrived.
                                for (File file : files) {
                                    if (!Base.isNull(file) && !file.isDirectory()) {
                                        FileItem temp = new FileItem();
                                        temp.file = file;
                                        temp.path = file.getAbsolutePath();
                                        temp.name = file.getName();
                                        temp.in = false;
                                        temp.inMillis = file.lastModified();
                                        temp.size = file.length();
                                        folderList.add(temp);
                                    }
                                }

                                // --> insert files into database
                                mDb.insertFileItems(folderList);
                                mDb.insertFileItems(fileList);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back on the UI thread, the screen switches to SEND and
                                        // the progress line is blanked before the job is queued.
                                        hideProgressDialog();

                                        setUIServerStartedState(ActionState.SEND); // set ui to sending files started state
                                        mTVSendingInformation.setText(null);

                                        Flog.a("SendFilesTAG", "starting service with data: ");
                                        Flog.a("SendFilesTAG", "login -> " + mUsername);
                                        Flog.a("SendFilesTAG", "passwd -> " + (mPassword == null ? "null" : "***"));
                                        Flog.a("SendFilesTAG", "address -> " + mAddress);
                                        Flog.a("SendFilesTAG", "port -> " + mPort);

                                        Intent intent = new Intent(MainActivity.this, SendFilesIntentService.class);

                                        // Connection data for the send comes from the preferences,
                                        // not from the fields logged above. The port defaults to
                                        // FtpService.PORT when unset.
                                        intent.putExtra("extra_user", mPrefs.getString("pref_ftp_connection_send_files_username", null));
                                        intent.putExtra("extra_password", mPrefs.getString("pref_ftp_connection_send_files_password", null));
                                        intent.putExtra("extra_address", mPrefs.getString("pref_ftp_connection_send_files_address", null));
                                        intent.putExtra("extra_port", mPrefs.getInt("pref_ftp_connection_send_files_port", FtpService.PORT));
                                        // JobIntentService requires every enqueue for the same
                                        // service class to use the same job ID.
                                        JobIntentService.enqueueWork(getApplicationContext(), SendFilesIntentService.class, SendFilesIntentService.JOB_ID, intent);
                                    }
                                });
                            }
                        }
                    });
                }
            }, 500);
        } else if (requestCode == REQUEST_CODE_SCAN_QR_CODE && resultCode == RESULT_OK) {
            // A successful scan leads straight to the file picker, with the same hide, 450 ms
            // delay and reveal flag as the toolbar buttons.
            hideActivity(findViewById(R.id.mainActivityRLMain), findViewById(R.id.mainActivityViewCircularReveal));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivityWasHidden = true;// --> let the activity being resumed know that it needs to be revealed
                    startActivityForResult(
                            new Intent(MainActivity.this, FilePickerActivity.class),
                            REQUEST_CODE_PICK_FILES);
                }
            }, 450);
        }

        // The superclass sees every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * state: ActionState.IDLE = server stopped, RECEIVE = server running, SEND = sending files.
     * Any other value changes nothing except clearing the info text.
     */
    private void setUIServerStartedState(int state) {
        // RECEIVE gives a red shelf and a stop button with the stop label, hides the sending
        // views, and shows the server info and the QR button.
        if (state == ActionState.RECEIVE) { // ---> server started state

            mLLPlayContainer.setVisibility(View.VISIBLE);
            mLLPlay.setVisibility(View.VISIBLE);
            mIVPlayIcon.setVisibility(View.VISIBLE);

            mTVSendingFilesInformation.setVisibility(View.GONE);
            mRLProgressContainer.setVisibility(View.GONE);

            mLLShelf.setBackgroundResource(R.drawable.shelf_stop_background_selector);
            findViewById(R.id.mainActivityRLShelf).setBackgroundResource(R.drawable.shelf_stop_background_selector);
            mRLDragContainer.setBackgroundResource(R.drawable.shelf_stop_background_selector);
            mLLPlay.setBackgroundResource(R.drawable.rounded_stop_button_selector);
            mIVPlayIcon.setImageResource(R.drawable.ic_outline_stop_24px);
            mTVPlayWord.setVisibility(View.VISIBLE);
            mTVPlayWord.setText(R.string.stop);
            setUIColor(R.color.red, R.color.red);
            mTVInformation.setVisibility(View.VISIBLE);
            mBTGenerateQRCode.setVisibility(View.VISIBLE);

        } else if (state == ActionState.IDLE) { // ----> server stoped state

            // IDLE gives primary colors and the play icon with the receive label. Info and QR
            // button are INVISIBLE, so they keep their space in the layout.
            mLLPlayContainer.setVisibility(View.VISIBLE);
            mLLPlay.setVisibility(View.VISIBLE);
            mIVPlayIcon.setVisibility(View.VISIBLE);

            mTVSendingFilesInformation.setVisibility(View.GONE);
            mRLProgressContainer.setVisibility(View.GONE);

            mLLShelf.setBackgroundResource(R.drawable.shelf_background_selector);
            mRLDragContainer.setBackgroundResource(R.drawable.shelf_background_selector);
            findViewById(R.id.mainActivityRLShelf).setBackgroundResource(R.drawable.shelf_background_selector);
            mLLPlay.setBackgroundResource(R.drawable.rounded_play_button_selector);
            mIVPlayIcon.setImageResource(R.drawable.ic_outline_play_arrow_24px);
            mTVPlayWord.setVisibility(View.VISIBLE);
            mTVPlayWord.setText(R.string.receive);
            setUIColor(R.color.colorPrimary, R.color.colorPrimaryDark);
            mTVInformation.setVisibility(View.INVISIBLE);
            mBTGenerateQRCode.setVisibility(View.INVISIBLE);

        } else if (state == ActionState.SEND) { // ----> sending files state
            // SEND gives a blue shelf and button with the spinner tinted white. Icon and label are
            // removed, so only the progress container shows inside the button.
            mLLShelf.setBackgroundResource(R.drawable.shelf_blue_background_selector);
            mRLDragContainer.setBackgroundResource(R.drawable.shelf_blue_background_selector);
            findViewById(R.id.mainActivityRLShelf).setBackgroundResource(R.drawable.shelf_blue_background_selector);
            mPBProgressCircle.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(MainActivity.this,
                            android.R.color.white), PorterDuff.Mode.SRC_IN);
            mLLPlay.setBackgroundResource(R.drawable.rounded_send_button_selector);
            mLLPlayContainer.setVisibility(View.VISIBLE);
            mLLPlay.setVisibility(View.VISIBLE);
            mIVPlayIcon.setVisibility(View.GONE);
            mTVPlayWord.setVisibility(View.GONE);
            mRLProgressContainer.setVisibility(View.VISIBLE);
            setUIColor(R.color.blue, R.color.blueDark);
            mTVInformation.setVisibility(View.INVISIBLE);

            mTVSendingFilesInformation.setVisibility(View.VISIBLE);
            mBTGenerateQRCode.setVisibility(View.INVISIBLE);
        }

        // Runs for every state, so any caller that wants server info shown must set it afterwards,
        // as onServerConfigReceived does.
        mTVInformation.setText("");
    }

    /**
     * color tints the navigation bar, the reveal view, the panel fade, the toolbar and the pulse;
     * darkColor tints only the status bar. Bar colors need API 21 (Lollipop), so older devices
     * keep their own bars.
     */
    private void setUIColor(int color, int darkColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(MainActivity.this, color));
            window.setStatusBarColor(ContextCompat.getColor(MainActivity.this, darkColor));
        }
        findViewById(R.id.mainActivityViewCircularReveal).setBackgroundColor(ContextCompat.getColor(MainActivity.this, color));
        mSUPPanel.setCoveredFadeColor(ContextCompat.getColor(MainActivity.this, color));
        mToolbar.setBackgroundResource(color);
        mPulsatorLayout.setColor(color);
    }

    /**
     * All three senders go through LocalBroadcastManager, so only receivers in this process get
     * them. Each intent carries only an action string and no extras.
     */
    private void sendBroadcastStopServer() {
        LocalBroadcastManager
                .getInstance(MainActivity.this)
                .sendBroadcast(new Intent("com.norvilin.bullet.ACTION_STOP_SERVER"));
    }

    /**
     * Used after a resume or a finished send while the FTP service runs, so the stored connection
     * details can be filled again.
     */
    private void sendBroadcastGetServerConfig() {
        LocalBroadcastManager
                .getInstance(MainActivity.this)
                .sendBroadcast(new Intent("com.norvilin.bullet.ACTION_GET_SERVER_CONFIG"));
    }

    private void sendBroadcastForceStopSendingFiles() {
        LocalBroadcastManager
                .getInstance(MainActivity.this)
                .sendBroadcast(new Intent("com.norvilin.bullet.ACTION_FORCE_STOP"));
    }

    /**
     * Does nothing while the app is not visible. The field is nulled only when the dialog was
     * handled here.
     */
    protected void hideAboutDialog() {
        if (!Base.isNull(mAboutDialog) && BulletApp.isActivityVisible()) {
            if (mAboutDialog.isShowing()) mAboutDialog.dismiss();
            mAboutDialog = null;
        }
    }

    /**
     * Builds a new about dialog on each call, closing any previous one first. Tapping any of the
     * three address texts copies that text to the clipboard under a label taken from string
     * resources.
     */
    protected void aboutDialog(final boolean pIsServiceRunning) {
        hideAboutDialog();

        mAboutDialog = new Dialog(MainActivity.this);
        mAboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAboutDialog.setContentView(R.layout.about_dialog);
        mAboutDialog.setCancelable(true);

        final CardView cardMain = mAboutDialog.findViewById(R.id.aboutDialogCVMain);
        final TextView tvAppVersion = mAboutDialog.findViewById(R.id.aboutDialogTVAppVersion);
        tvAppVersion.setText("1.1 (" + getString(R.string.version_code_name) + ")");
        TextView tvNorvilin = mAboutDialog.findViewById(R.id.aboutDialogTVNorvilin);
        tvNorvilin.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Quantify Bold.ttf"));
        final TextView tvBitcoinAddress = mAboutDialog.findViewById(R.id.aboutDialogTVBitcoinAddress);
        tvBitcoinAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Base.copyToClipboard(MainActivity.this, tvBitcoinAddress.getText().toString(), getString(R.string.bitcoin));
                Toast.makeText(MainActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });
        final TextView tvEthereumAddress = mAboutDialog.findViewById(R.id.aboutDialogTVEthereumAddress);
        tvEthereumAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Base.copyToClipboard(MainActivity.this, tvEthereumAddress.getText().toString(), getString(R.string.ethereum));
                Toast.makeText(MainActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });
        final TextView tvLitecoinAddress = mAboutDialog.findViewById(R.id.aboutDialogTVLitecoinAddress);
        tvLitecoinAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Base.copyToClipboard(MainActivity.this, tvLitecoinAddress.getText().toString(), getString(R.string.litecoin));
                Toast.makeText(MainActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });
        MaterialButton btOk = mAboutDialog.findViewById(R.id.aboutDialogBTOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAboutDialog();
            }
        });

        // Runs on the card's first layout after show(). The card is hidden, and a circular reveal
        // starts centered between its left/right and top/bottom edges, growing from radius 0 to
        // the larger side (600 for a 600x400 card). The listener then removes itself so later
        // layouts do not replay it.
        View.OnLayoutChangeListener revealOnLayout = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View pView, int pL, int pTop, int pR, int pBottom, int pOldL, int pOldTop, int pOldR,
                                       int pOldBottom) {
                pView.setVisibility(View.INVISIBLE);

                Animator revealEffect =
                        ViewAnimationUtils.createCircularReveal(
                                pView, (pView.getLeft() + pView.getRight()) / 2,
                                (pView.getTop() + pView.getBottom()) / 2, 0, Math.max(pView.getWidth(), pView.getHeight()));
                revealEffect.start();
                cardMain.removeOnLayoutChangeListener(this);
                pView.setVisibility(View.VISIBLE);

            }
        };

        Window window = mAboutDialog.getWindow();
        if (!Base.isNull(window)) {
            window.setGravity(Gravity.CENTER);
            window.isFloating();
            // A transparent window background leaves only the rounded card visible over the dim.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        setDialogDim(mAboutDialog); // --> dim the background of the dialog

        mAboutDialog.show();

        // The listener is added after show() so that the first layout of the shown card triggers
        // it. Below API 21 there is no circular reveal and the card simply appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cardMain.addOnLayoutChangeListener(revealOnLayout);
    }

    protected void hideQRCodeDialog() {
        if (!Base.isNull(mQRCodeDialog) && BulletApp.isActivityVisible()) {
            if (mQRCodeDialog.isShowing()) mQRCodeDialog.dismiss();
            mQRCodeDialog = null;
        }
    }

    /**
     * Shows a spinner first. The QR image is built only after the reveal on API 21 and up, or
     * after a fixed 500 ms delay on older versions, so the dialog is on screen before encoding
     * starts.
     */
    protected void showQRCodeDialog(final String pTextToEncode) {
        hideQRCodeDialog();

        // One Encryptor per dialog, created here and handed to displayQRCode.
        final Encryptor encryptor = new Encryptor();

        mQRCodeDialog = new Dialog(MainActivity.this);
        mQRCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mQRCodeDialog.setContentView(R.layout.qr_code_dialog);
        mQRCodeDialog.setCancelable(true);

        final CardView cardMain = mQRCodeDialog.findViewById(R.id.dialogQRCodeCVMain);
        final ImageView qrCode = mQRCodeDialog.findViewById(R.id.dialogQRCodeTVQRCode);

        final ProgressBar progressCircle = mQRCodeDialog.findViewById(R.id.dialogQRCodePBSpinnerProgress);

        Button btOk = mQRCodeDialog.findViewById(R.id.dialogQRCodeBTOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideQRCodeDialog();
            }
        });
        // Below API 21 the spinner is tinted red through a color filter; newer versions keep the
        // theme's tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressCircle.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
        }

        progressCircle.setVisibility(View.VISIBLE);

        View.OnLayoutChangeListener revealOnLayout = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View pView, int pL, int pTop, int pR, int pBottom, int pOldL, int pOldTop, int pOldR,
                                       int pOldBottom) {
                pView.setVisibility(View.INVISIBLE);

                Animator revealEffect =
                        ViewAnimationUtils.createCircularReveal(
                                pView, (pView.getLeft() + pView.getRight()) / 2,
                                (pView.getTop() + pView.getBottom()) / 2, 0, Math.max(pView.getWidth(), pView.getHeight()));
                revealEffect.start();
                cardMain.removeOnLayoutChangeListener(this);
                pView.setVisibility(View.VISIBLE);

                // Encoding is scheduled 500 ms after the reveal animation starts.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayQRCode(encryptor, pTextToEncode, qrCode, progressCircle);
                    }
                }, 500);

            }
        };

        Window window = mQRCodeDialog.getWindow();
        if (!Base.isNull(window)) {
            window.setGravity(Gravity.CENTER);
            window.isFloating();
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        setDialogDim(mQRCodeDialog); // --> dim the background of the dialog

        mQRCodeDialog.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cardMain.addOnLayoutChangeListener(revealOnLayout);
        else
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayQRCode(encryptor, pTextToEncode, qrCode, progressCircle);
                }
            }, 500);
    }

    /**
     * Encrypts and encodes off the UI thread, then updates views through runOnUiThread. A null
     * ciphertext, or any exception, shows the error icon. A null bitmap leaves the spinner
     * showing.
     */
    private void displayQRCode(final Encryptor pEncryptor, final String pTextToEncode, final ImageView pImageContainer, final ProgressBar pProgressCircle) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String textToEncrypt = pEncryptor.encrypt(pTextToEncode);
                    Flog.a("EncryptDecryptTAG", "encrypted -> " + !Base.isNull(textToEncrypt));
                    if (!Base.isNull(textToEncrypt)) {
                        // The encrypted text, not the plain connection string, is encoded. The
                        // bitmap is square, with both sides set to the dp250 dimension converted
                        // to pixels.
                        final Bitmap bmp = QRCode.encodeAsBitmap(textToEncrypt, BarcodeFormat.QR_CODE, (int) getResources().getDimension(R.dimen.dp250), (int) getResources().getDimension(R.dimen.dp250));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // --> after encode into QR Code display it!
                                if (!Base.isNull(bmp)) {
                                    pProgressCircle.setVisibility(View.GONE);
                                    pImageContainer.setVisibility(View.VISIBLE);
                                    pImageContainer.setImageBitmap(bmp);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pProgressCircle.setVisibility(View.GONE);
                                pImageContainer.setVisibility(View.VISIBLE);
                                pImageContainer.setImageResource(R.drawable.ic_error);
                            }
                        });
                    }
                } catch (Exception e) {
                    Flog.a("QRCodeTAG", "Exception -> " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pProgressCircle.setVisibility(View.GONE);
                            pImageContainer.setVisibility(View.VISIBLE);
                            pImageContainer.setImageResource(R.drawable.ic_error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fades a view out when it is VISIBLE, or in when it is INVISIBLE or GONE. Hidden views end
     * INVISIBLE rather than GONE, and are disabled from the start of the fade-out until the end of
     * a fade-in.
     */
    private void showView(final View pView, final boolean pShow) {
        if (!pShow) { //-> hide

            // Visibility changes only when the fade ends, so a call during a running fade-out
            // still sees VISIBLE, clears that animation and starts a new one.
            if (pView.getVisibility() != View.GONE && pView.getVisibility() == View.VISIBLE) {

                pView.clearAnimation();

                Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                fadeOutAnim.setDuration(ANIM_DURATION);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        pView.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pView.setVisibility(View.INVISIBLE);
                        pView.clearAnimation();
                        animation.cancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                pView.startAnimation(fadeOutAnim);

            }

        } else {

            if (pView.getVisibility() == View.INVISIBLE || pView.getVisibility() == View.GONE) {
                pView.clearAnimation();

                Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                fadeInAnim.setDuration(ANIM_DURATION);
                fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pView.setVisibility(View.VISIBLE);
                        pView.clearAnimation();
                        animation.cancel();
                        pView.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                pView.startAnimation(fadeInAnim);
            }
        }


    }

    /**
     * With reversed set, the alpha is 1 minus the input: 0.25 gives 0.75 and 1 gives 0. At alpha 0
     * the view is disabled and INVISIBLE so it takes no touches; any other alpha makes it visible
     * and enabled.
     */
    private void setViewAlpha(View view, float alpha, boolean reversed) {
        if (!reversed) view.setAlpha(alpha);
        else view.setAlpha(1 - alpha);
        if (view.getAlpha() == 0) {
            view.setEnabled(false);
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setEnabled(true);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without the needed permissions no observer is started. An observer made earlier is only
     * restarted, and it keeps the received-folder path it was created with.
     */
    private void startFolderObservers() {

        if (!mPermissionHelper.hasNeededPermissions())
            return;

        if (!Base.isNull(mReceivedFilesObserver))
            mReceivedFilesObserver.startWatching();
        else {
            // FileObserver watches only this folder, not its subfolders. onEvent runs on a
            // separate thread, so every row added or removed and every adapter update is posted
            // to the UI thread.
            mReceivedFilesObserver = new FileObserver(mFileOrganizer.getReceivedFolderPath()) {
                @Override
                public void onEvent(int pEvent, String pFile) {
                    if (!Base.isNull(pFile)) {

                        // Event names are relative to the watched folder, so the full file is
                        // rebuilt from the same folder path. Events without a name are ignored.
                        File receivedFile = new File(mFileOrganizer.getReceivedFolderPath(), pFile);
                        Flog.a("FileObserverTAG", "onEvent, event -> " + pEvent + ", file -> " + pFile);
                        // MODIFY and CREATE share one path: add the file if no row has its name,
                        // otherwise refresh its size and time.
                        switch (pEvent) {
                            case FileObserver.MODIFY:
                            case FileObserver.CREATE: {

                                Flog.a("FileObserverTAG", "[Received] -> File created/modified [" + mFileOrganizer.getReceivedFolderPath() + pFile + "]");

                                if (receivedFile.exists()) {
                                    /* first iterate and found out if file is listed
                                     *  if is not listed -> add as new file item
                                     *  if is listed -> find the item from the array list
                                     *  and change only the content */
                                    boolean listed = false;
                                    // Names are compared ignoring case, so a.TXT and a.txt count
                                    // as the same row.
                                    for (FileItem fileItem : mFileList) {
                                        Flog.a("FileObserverTAG", "listed name -> " + fileItem.name.toLowerCase() + " | receivedFile name -> " + receivedFile.getName().toLowerCase());
                                        if (fileItem.name.toLowerCase().equalsIgnoreCase(receivedFile.getName().toLowerCase())) {
                                            listed = true;
                                            break;
                                        }
                                        listed = false;
                                    }
                                    Flog.a("FileObserverTAG", "listed -> " + listed);
                                    // New files become incoming (in = true), completed rows. The
                                    // database insert happens here on the observer's thread; only
                                    // the list change is posted.
                                    if (!listed) {
                                        FileItem item = new FileItem();
                                        item.file = receivedFile;
                                        item.size = receivedFile.length();
                                        item.name = receivedFile.getName();
                                        item.path = receivedFile.getAbsolutePath();
                                        item.completed = true;
                                        item.in = true;
                                        item.inMillis = receivedFile.lastModified();
                                        mDb.insertFileItem(item); // --> insert into database
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Added here, where the adapter reads the list. An
                                                // event that came before this ran may have queued
                                                // the same file again, so the row takes the file's
                                                // size and time as they are now.
                                                for (FileItem fileItem : mFileList) {
                                                    if (fileItem.name.equalsIgnoreCase(item.name))
                                                        return;
                                                }
                                                item.size = receivedFile.length();
                                                item.inMillis = receivedFile.lastModified();
                                                mFileList.add(item); // --> add it into list
                                                mFileRecyclerAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        // This update looks rows up by path, not by name, so a
                                        // same-named row with another path is left as it is.
                                        // Fields are changed in place on this thread, and the
                                        // adapter is told the index afterwards.
                                        int i = 0;
                                        for (FileItem fileItem : mFileList) {
                                            if (fileItem.path.toLowerCase().equalsIgnoreCase(receivedFile.getAbsolutePath().toLowerCase())) {
                                                fileItem.inMillis = receivedFile.lastModified();
                                                fileItem.size = receivedFile.length();
                                                mDb.insertFileItem(fileItem); // --> insert into database
                                                mFileList.set(i, fileItem); // --> replace into list
                                                final int position = i;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mFileRecyclerAdapter.notifyItemChanged(position);
                                                    }
                                                });
                                                break;
                                            }
                                            i++;
                                        }
                                    }
                                }
                                break;
                            }
                            case FileObserver.DELETE: {
                                // A DELETE is acted on only if the file is really gone by the time
                                // the event is handled, not recreated in between.
                                if (!receivedFile.exists()) {
                                    FileItem foundItem = null;
                                    for (FileItem fileItem : mFileList) {
                                        if (fileItem.name.toLowerCase().equalsIgnoreCase(receivedFile.getName().toLowerCase())) {
                                            foundItem = fileItem;
                                            break;
                                        }
                                    }
                                    if (!Base.isNull(foundItem)) {
                                        // The index is taken on the UI thread right before the
                                        // removal, so the adapter gets the position the row had.
                                        final FileItem removedItem = foundItem;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                int position = mFileList.indexOf(removedItem);
                                                if (position != -1) {
                                                    mFileList.remove(position);
                                                    mFileRecyclerAdapter.notifyItemRemoved(position);
                                                }
                                            }
                                        });
                                        // The database row is deleted by id on the observer
                                        // thread, whether or not the posted removal still finds
                                        // the item.
                                        mDb.deleteFileItem(foundItem.id);
                                    }

                                }
                                break;
                            }
                        }
                    }
                }
            };
            mReceivedFilesObserver.startWatching();
        }
    }

    /**
     * Stops event delivery but keeps the observer, which startFolderObservers later restarts.
     */
    private void stopFolderObservers() {
        if (!Base.isNull(mReceivedFilesObserver))
            mReceivedFilesObserver.stopWatching();
    }

    /**
     * Saves the scroll position and reads all rows from the database on a background thread. Then,
     * on the UI thread, it builds a new adapter over those rows, restores the position and stops
     * the refresh spinner. Before the first load the adapter is null, so the saved position is
     * left unchanged.
     */
    protected void populateFileList() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (!Base.isNull(mFileRecyclerAdapter) && !Base.isNull(mFileList) && !Base.isListNull(mFileList)) {
                    mLastFirstPosition = ((LinearLayoutManager) mRVReceivedFiles.getLayoutManager()).findFirstVisibleItemPosition();
                    // A saved position past the end of the list is pulled back to the last index,
                    // so 9 with 6 rows becomes 5.
                    if (mLastFirstPosition > mFileList.size())
                        mLastFirstPosition = mFileList.size() - 1;
                }

                // The field gets the new list on the UI thread, with the adapter built on it, so
                // later edits by the observer and the remove action apply to this copy.
                final List<FileItem> fileList = mDb.getAllFileItems();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFileList = fileList;
                        Flog.a("FileObserverTAG", "size list -> " + mFileList.size());
                        mFileRecyclerAdapter = new FilesListRecyclerAdapter(MainActivity.this, mFileList);
                        mRVReceivedFiles.setAdapter(mFileRecyclerAdapter);
                        // Emptying the recycled view pool keeps any row view from the previous
                        // adapter from being reused.
                        mRVReceivedFiles.getRecycledViewPool().clear();
                        mFileRecyclerAdapter.notifyDataSetChanged();
                        // Listeners go on the new adapter each time, because the previous adapter
                        // and its listeners are dropped.
                        mFileRecyclerAdapter.setOnItemClickListener(mItemClickListener);
                        mFileRecyclerAdapter.setOnItemLongClickListener(mItemLongClickListener);
                        ((LinearLayoutManager) mRVReceivedFiles.getLayoutManager()).scrollToPositionWithOffset(mLastFirstPosition, 0);
                        stopRefreshingIndicator();
                    }
                });

            }
        });
    }

    FilesListRecyclerAdapter.onItemLongClickListener mItemLongClickListener = new FilesListRecyclerAdapter.onItemLongClickListener() {
        // A long press on a row opens the options dialog, placed next to the pressed row view.
        @Override
        public void onItemLongClick(View view, int position) {
            rowOptionsDialog(view, position);
        }
    };

    FilesListRecyclerAdapter.onItemClickListener mItemClickListener = new FilesListRecyclerAdapter.onItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }
    };

    private void stopRefreshingIndicator() {
        if (!Base.isNull(mSwipeRefresh) && mSwipeRefresh.isRefreshing())
            mSwipeRefresh.setRefreshing(false);
    }

    private void openFolderLocation(File pFile) {
        if (!Base.isNull(pFile)) {
            try {
                String name = pFile.getName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + pFile.getAbsolutePath().substring(0, pFile.getAbsolutePath().lastIndexOf(name))), "application/*");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showSnackbarError(mSUPPanel, R.string.no_app_to_handle_intent);
            }
        } else {
            showSnackbarError(mSUPPanel, R.string.error);
        }
    }

    /**
     * Opens the file through a chooser, with a MIME type taken from its extension. A null file
     * shows a generic error.
     */
    private void openFile(File pFile) {
        if (!Base.isNull(pFile)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String fileName = pFile.getName();
                intent.setDataAndType(Uri.fromFile(pFile), getMimeTypeFromFile(fileName));
                startActivity(Intent.createChooser(intent, getString(R.string.choose_an_application_to_open_with)));
            } catch (ActivityNotFoundException e) {
                showSnackbarError(mSUPPanel, R.string.no_app_to_handle_intent);
            }
        } else {
            showSnackbarError(mSUPPanel, R.string.error);
        }
    }

    /**
     * Takes the text after the last dot, so report.final.pdf gives pdf. A name with no dot uses
     * the whole name, and MimeTypeMap returns null for extensions it does not know.
     */
    private String getMimeTypeFromFile(String fileName) {
        String[] fileSplit = fileName.split("\\.");
        String extension = fileSplit[fileSplit.length - 1];
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    /**
     * Builds a per-row dialog with open folder, open file and remove actions, tinted red for
     * incoming rows (in = true) and green for outgoing ones. The item is fetched by position when
     * the dialog opens and kept by reference, so the actions work on that item even if rows move.
     */
    protected void rowOptionsDialog(View pTriggeredBy, int pItemPosition) {

        final FileItem fileItem = mFileList.get(pItemPosition);

        final Dialog itemOptionsDialog = new Dialog(MainActivity.this);
        itemOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemOptionsDialog.setContentView(R.layout.file_list_row_options_dialog);
        itemOptionsDialog.setCancelable(true);

        final CardView cardMain = itemOptionsDialog.findViewById(R.id.fileListRowOptionsDialogCVMain);
        ImageView ivOpenFolder = itemOptionsDialog.findViewById(R.id.fileListRowOptionsDialogIVOpenFolder);
        ImageView ivOpenFile = itemOptionsDialog.findViewById(R.id.fileListRowOptionsDialogIVOpenFile);
        ImageView ivRemove = itemOptionsDialog.findViewById(R.id.fileListRowOptionsDialogIVRemove);

        if (fileItem.in) {
            ivOpenFolder.setColorFilter(ContextCompat.getColor(this, R.color.red_pressed), PorterDuff.Mode.SRC_IN);
            ivOpenFile.setColorFilter(ContextCompat.getColor(this, R.color.red_pressed), PorterDuff.Mode.SRC_IN);
            ivRemove.setColorFilter(ContextCompat.getColor(this, R.color.red_pressed), PorterDuff.Mode.SRC_IN);
        } else {
            ivOpenFolder.setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
            ivOpenFile.setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
            ivRemove.setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        }

        LinearLayout llOpenFolder = itemOptionsDialog.findViewById(R.id.fileListRowOptionsDialogLLOpenFolder);
        llOpenFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOptionsDialog.dismiss();
                openFolderLocation(fileItem.file);
            }
        });

        LinearLayout llOpenFile = itemOptionsDialog.findViewById(R.id.fileListRowOptionsDialogLLOpenFile);
        llOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOptionsDialog.dismiss();
                openFile(fileItem.file);
            }
        });

        LinearLayout llRemove = itemOptionsDialog.findViewById(R.id.fileListRowOptionsDialogLLRemove);
        llRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOptionsDialog.dismiss();
                // The row leaves the list on the UI thread, together with the adapter's notice,
                // and only its database row is deleted in the background. A list reloaded since the
                // dialog opened no longer holds this item.
                final int pos = mFileList.indexOf(fileItem);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDb.deleteFileItem(fileItem.id);
                    }
                });
                if (pos != -1) {
                    mFileList.remove(pos);
                    mFileRecyclerAdapter.notifyItemRemoved(pos);
                }
            }
        });

        View.OnLayoutChangeListener revealOnLayout = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View pView, int pL, int pTop, int pR, int pBottom, int pOldL, int pOldTop, int pOldR,
                                       int pOldBottom) {
                pView.setVisibility(View.INVISIBLE);

                Animator revealEffect =
                        ViewAnimationUtils.createCircularReveal(
                                pView, (pView.getLeft() + pView.getRight()) / 2,
                                (pView.getTop() + pView.getBottom()) / 2, 0, Math.max(pView.getWidth(), pView.getHeight()));
                revealEffect.start();
                cardMain.removeOnLayoutChangeListener(this);
                pView.setVisibility(View.VISIBLE);

            }
        };

        // A light dim and right-hand gravity place the dialog beside the list, and the transparent
        // background leaves only the card showing.
        itemOptionsDialog.getWindow().setDimAmount(0.3f);
        itemOptionsDialog.getWindow().setGravity(Gravity.RIGHT);
        itemOptionsDialog.getWindow().isFloating();
        itemOptionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.getWindowManager().getDefaultDisplay().getHeight();

        // --> place the dialog relative to the row that triggered it
        WindowManager.LayoutParams wlp = itemOptionsDialog.getWindow().getAttributes();
        // The row's position in the window sets the dialog offsets. x is the row's left edge, and
        // y sits three row heights above its top, so a 120 px row at y 900 gives 540.
        int rowLocation[] = new int[2];
        pTriggeredBy.getLocationInWindow(rowLocation);
        wlp.x = rowLocation[0];
        wlp.y = (rowLocation[1] - (pTriggeredBy.getHeight()) * 3);

        itemOptionsDialog.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cardMain.addOnLayoutChangeListener(revealOnLayout);
    }

    /**
     * Shown on back press while the FTP server runs. Minimize sends the app home and leaves the
     * server running. Close asks the server to stop, waits 100 ms, then dismisses and plays the
     * finish animation once. Cancel only dismisses.
     */
    protected void messageDialogMinimizeOrClose() {
        mMessageDialogBuilder = new AlertDialog.Builder(MainActivity.this, getDialogStyle());
        mMessageDialogBuilder.setCancelable(true);
        mMessageDialogBuilder.setMessage(getString(R.string.exit_confirmation));
        mMessageDialogBuilder.setPositiveButton(R.string.minimize, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int id) {
                pDialog.dismiss();
                minimizeApp();
            }
        });
        mMessageDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface pDialog, int id) {
                sendBroadcastStopServer();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        if (!mCircularAnimationDisplaying) {
                            mCircularAnimationDisplaying = true;
                            finishCircularActivity(findViewById(R.id.mainActivityRLMain), findViewById(R.id.mainActivityViewCircularReveal));
                        }
                    }
                }, 100);
            }
        });
        mMessageDialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int id) {
                pDialog.dismiss();
            }
        });
        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();

        // AlertDialog creates its buttons during show(), so they can be fetched only afterwards.
        // Each lookup is null-checked before its color is set.
        Button close = mMessageDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (!Base.isNull(close)) {
            close.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
        }

        Button minimize = mMessageDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (!Base.isNull(minimize)) {
            minimize.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
        }

        Button cancel = mMessageDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (!Base.isNull(cancel)) {
            cancel.setTextColor(ContextCompat.getColor(MainActivity.this, android.R.color.darker_gray));
        }

        setDialogDim(mMessageDialog);
    }

    /**
     * Shown when a scan is requested while receiving. Disable asks the server to stop and opens
     * the scanner at once. mEnableCircularAnimation makes onPause run the hide and onResume the
     * reveal, in place of the delayed launch the scan button uses.
     */
    protected void messageDialogDisableReceivingMode() {
        mMessageDialogBuilder = new AlertDialog.Builder(MainActivity.this, getDialogStyle());
        mMessageDialogBuilder.setCancelable(true);
        mMessageDialogBuilder.setMessage(getString(R.string.error_receiving_mode_enabled));
        mMessageDialogBuilder.setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int id) {
                pDialog.dismiss();
                sendBroadcastStopServer();
                mEnableCircularAnimation = true;
                startActivityForResult(
                        new Intent(MainActivity.this, ScanQRCodeActivity.class),
                        REQUEST_CODE_SCAN_QR_CODE);
            }
        });

        mMessageDialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int id) {
                pDialog.dismiss();
            }
        });
        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();

        Button close = mMessageDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (!Base.isNull(close)) {
            close.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
        }

        Button cancel = mMessageDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (!Base.isNull(cancel)) {
            cancel.setTextColor(ContextCompat.getColor(MainActivity.this, android.R.color.darker_gray));
        }

        setDialogDim(mMessageDialog);
    }

    /**
     * Shown on back press during a send. Minimize leaves the send running, and Cancel only
     * dismisses.
     */
    protected void messageDialogMinimizeOrStopSendingFiles() {
        mMessageDialogBuilder = new AlertDialog.Builder(MainActivity.this, getDialogStyle());
        mMessageDialogBuilder.setCancelable(true);
        mMessageDialogBuilder.setMessage(getString(R.string.exit_confirmation_minimize_or_stop_sending_files));
        mMessageDialogBuilder.setPositiveButton(R.string.minimize, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int id) {
                pDialog.dismiss();
                minimizeApp();
            }
        });

        mMessageDialogBuilder.setNegativeButton(R.string.stop_sending, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int id) {
                pDialog.dismiss();
                // finish() only schedules the close, so the force-stop broadcast on the next line
                // still goes out from this handler.
                MainActivity.this.finish();
                sendBroadcastForceStopSendingFiles();
            }
        });

        mMessageDialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int id) {
                pDialog.dismiss();
            }
        });
        mMessageDialogBuilder.create();
        mMessageDialog = mMessageDialogBuilder.show();

        Button stopSending = mMessageDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (!Base.isNull(stopSending)) {
            stopSending.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
        }

        Button minimize = mMessageDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (!Base.isNull(minimize)) {
            minimize.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
        }

        Button cancel = mMessageDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (!Base.isNull(cancel)) {
            cancel.setTextColor(ContextCompat.getColor(MainActivity.this, android.R.color.darker_gray));
        }

        setDialogDim(mMessageDialog);
    }

    /**
     * Brings up the home screen in a new task. This activity and any running service are left as
     * they are.
     */
    protected void minimizeApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
