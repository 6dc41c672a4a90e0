package com.norvilin.bullet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.norvilin.bullet.data.DBAdapter;
import com.norvilin.bullet.data.model.FileItem;
import com.norvilin.bullet.service.FtpService;
import com.norvilin.bullet.service.SendFilesIntentService;
import com.norvilin.bullet.util.Encryption.Encryptor;
import com.norvilin.bullet.util.FileOrganizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Send mode end to end against a receive-mode server on 127.0.0.1: scan its code, pick two files
 * and a folder, send, and every file lands in the server's received folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SendModeTest {

    /**
     * Folder on external storage holding the files the tests send: a.txt, b.txt and folder/c.txt.
     */
    private File mOutbox;
    /**
     * Default shared preferences, where the scanner stores and sendA writes the connection data.
     */
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        TestHost.grantPermissions();
        TestHost.wifi(true, true);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(TestHost.app());
        // Written before each test; write() creates missing parent folders such as folder.
        mOutbox = new File(Environment.getExternalStorageDirectory(), "outbox");
        write(new File(mOutbox, "a.txt"), "first");
        write(new File(mOutbox, "b.txt"), "second");
        write(new File(mOutbox, "folder/c.txt"), "third");
    }

    @Test
    public void scannedPickedFilesAndFoldersLandInTheServersFolder() throws Exception {
        // The receiving device: its server runs and its main screen shows the code.
        ServiceController<FtpService> server = Robolectric.buildService(FtpService.class).create().startCommand(0, 1);
        try {
            MainActivity main = mainShowingItsServer();
            String code = ReceiveModeTest.codeShownBy(main);
            // With its own server running, the scan icon only asks to disable it.
            main.findViewById(R.id.mainActivityIVScanQRCode).performClick();
            // That no activity was started for a result shows the click opened the disable dialog
            // instead of the scanner; the dialog is then dismissed.
            TestHost.settle(500);
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            ShadowDialog.getLatestDialog().dismiss();

            // From here on the sending device, where no server runs: scan.
            TestHost.runningServices();
            // With the running list emptied just above, the same click now opens the scanner for a
            // result.
            main.findViewById(R.id.mainActivityIVScanQRCode).performClick();
            TestHost.settle(500);
            // The scan intent is kept, because the result fed back to main below must match its
            // request.
            Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
            ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, scan).setup().get();
            // Passes the shown code's text as a QR_CODE result, with raw bytes, points and source
            // image null.
            camera(scanner).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
            // The scanner decrypts and stores the connection, then finishes; finishing can come
            // after this call returns, hence the wait.
            TestHost.waitFor("the scanner to close", scanner::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
            // Address and port as parsed from the code; user and password are not checked here.
            assertEquals("127.0.0.1", mPrefs.getString("pref_ftp_connection_send_files_address", null));
            assertEquals(2222, mPrefs.getInt("pref_ftp_connection_send_files_port", 0));

            // Pick: open the folder, choose two files and a folder, accept.
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, null);
            TestHost.settle(500);
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
            // The folder's contents load asynchronously, so row() waits for each name to appear.
            row(picker, "outbox").performClick();
            // While the folder is read on another thread, the shown rows keep their list.
            Thread.sleep(500);
            RecyclerView rows = picker.findViewById(R.id.folderPicActivityRVList);
            assertEquals(rows.getChildCount(), rows.getAdapter().getItemCount());
            // A long click selects a row, while a plain click opens a folder, as with outbox
            // above.
            row(picker, "a.txt").performLongClick();
            row(picker, "b.txt").performLongClick();
            row(picker, "folder").performLongClick();
            picker.findViewById(R.id.toolbar_accept).performClick();
            // Accept finishes the picker; its result intent is read back just below.
            assertTrue(picker.isFinishing());

            // Send: the chosen files go into the database and the upload is enqueued.
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            // Enqueuing happens off the main thread; uploadEnqueued polls the recorded job queue.
            TestHost.waitFor("the upload to be enqueued", SendModeTest::uploadEnqueued);
            assertEquals(View.VISIBLE, main.findViewById(R.id.mainActivityRLSendProgressContainer).getVisibility());
            // The upload runs only here, on a test thread.
            runEnqueuedUpload();

            // Sender and receiver are one app here and share one received folder; c.txt arrives
            // without its folder path.
            File received = new File(new FileOrganizer(main).getReceivedFolderPath());
            for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
                File sent = name.equals("c.txt") ? new File(mOutbox, "folder/c.txt") : new File(mOutbox, name);
                assertArrayEquals(name, Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(received, name).toPath()));
            }
            // Marking rows as sent can trail the file writes, hence the wait.
            TestHost.waitFor("every row completed", () -> DBAdapter.getInstance(TestHost.app()).getAllNotSentFileItems().isEmpty());
            // Chosen directly or from the folder, every sent file is stored as outgoing.
            List<FileItem> sent = DBAdapter.getInstance(TestHost.app()).getAllFileItems().stream()
                    .filter(row -> row.path.startsWith(mOutbox.getPath())).collect(Collectors.toList());
            // Three rows: a.txt, b.txt and folder/c.txt, with in false marking each as outgoing.
            assertEquals(3, sent.size());
            assertTrue(sent.stream().noneMatch(row -> row.in));
            // Hidden again once the upload is done, after being shown while it was queued.
            assertEquals(View.GONE, main.findViewById(R.id.mainActivityRLSendProgressContainer).getVisibility());
        } finally {
            // Destroyed even when an assertion fails, so the next test does not start with this
            // service still running.
            server.destroy();
        }
    }

    @Test
    public void sendingWithNoServerListeningShowsTheErrorDialog() throws Exception {
        // No FtpService is started in this test, so nothing listens on the port sendA uses.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // sendA writes the connection data directly instead of going through a scan.
        sendA(main, "user", "password");
        waitForTheErrorDialog(main);
        // Leaving the screen closes the dialog with it.
        screen.pause().stop().destroy();
        // Every dialog shown during the test, the error one included, must be closed after
        // destroy().
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aRefusedLoginOrUploadLeavesTheFileToBeSentAgain() throws Exception {
        mPrefs.edit().putString("pref_ftp_connection_send_files_username", "user")
                .putString("pref_ftp_connection_send_files_password", "password").apply();
        ServiceController<FtpService> server = Robolectric.buildService(FtpService.class).create().startCommand(0, 1);
        try {
            MainActivity main = mainShowingItsServer();
            // The running list is emptied as on a sending device, while the server built above
            // keeps running.
            TestHost.runningServices();
            // A wrong password: the server refuses the login, and the error is shown.
            sendA(main, "user", "wrong");
            waitForTheErrorDialog(main);
            // The refused file stays in the database as not sent.
            assertEquals(1, DBAdapter.getInstance(TestHost.app()).getAllNotSentFileItems().size());

            // Logged in, but a folder named a.txt stands where the server would write the file.
            new File(new FileOrganizer(main).getReceivedFolderPath(), "a.txt").mkdirs();
            sendA(main, "user", "password");
            // AsyncTask.execute uses the serial executor, so this task runs only after tasks
            // queued before it; its countdown means their work is done.
            CountDownLatch earlierTasksDone = new CountDownLatch(1);
            AsyncTask.execute(earlierTasksDone::countDown);
            assertTrue(earlierTasksDone.await(10, TimeUnit.SECONDS));
            // Still one unsent row: the failed write leaves the file queued.
            assertEquals(1, DBAdapter.getInstance(TestHost.app()).getAllNotSentFileItems().size());
            // The source file keeps its owner write permission after the failed upload.
            assertTrue(Files.getPosixFilePermissions(new File(mOutbox, "a.txt").toPath()).contains(PosixFilePermission.OWNER_WRITE));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void anUnreadableCodeStoresNothing() throws Exception {
        // Built without an intent, as no screen waits for its result here.
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // A code that is not encrypted, then one whose port is not a number.
        String[] codes = {"ftps://127.0.0.1", new Encryptor().encrypt("ftps://127.0.0.1<separator>port<separator>user<separator>password")};
        for (int i = 0; i < codes.length; i++) {
            camera(scanner).barcodeResult(new BarcodeResult(new Result(codes[i], null, null, BarcodeFormat.QR_CODE), null));
            // ShadowToast counts every toast in the test, so code i must bring the count to i + 1.
            int toasts = i + 1;
            TestHost.waitFor("the toast", () -> ShadowToast.shownToastCount() == toasts);
            assertEquals(scanner.getString(R.string.error_cant_read_qr_code_content), ShadowToast.getTextOfLatestToast());
        }
        // Neither code leaves an address in the preferences.
        assertNull(mPrefs.getString("pref_ftp_connection_send_files_address", null));
        // The scanner stays open for another try.
        assertTrue(!scanner.isFinishing());
    }

    @Test
    public void aRowHandedToAFolderWhileItsImageLoadsKeepsTheFolderIcon() throws Exception {
        // A .png name with text content gives the picker an image row whose load can run late.
        write(new File(mOutbox, "photo.png"), "not an image");
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        row(picker, "outbox").performClick();
        RecyclerView list = picker.findViewById(R.id.folderPicActivityRVList);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(picker, "photo.png"));
        // Adapter position of the folder row, to which the holder's item is moved below.
        int folder = list.getChildViewHolder(row(picker, "folder")).getAdapterPosition();
        // Fast scrolling: the row starts loading its image, then is bound to the folder.
        list.getAdapter().onBindViewHolder(holder, holder.getAdapterPosition());
        // Swapping entries in the adapter's mItems list by reflection moves the folder to the
        // holder's position without notifying the adapter; the second bind then shows the folder.
        Collections.swap(ReflectionHelpers.getField(list.getAdapter(), "mItems"), holder.getAdapterPosition(), folder);
        list.getAdapter().onBindViewHolder(holder, holder.getAdapterPosition());
        // Time for the first, now stale, image load to finish and post its result.
        Thread.sleep(500);
        TestHost.settle(100);
        ImageView icon = holder.itemView.findViewById(R.id.folderListItemIVFolder);
        // The icon must still come from ic_folder, so the stale load did not replace it.
        assertEquals(R.drawable.ic_folder, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * The camera is a device: the test hands the scanner's callback what the decoder would.
     */
    private static BarcodeCallback camera(ScanQRCodeActivity scanner) {
        // Reads the private mBarcodeCallback field, the callback the scanner uses for decode
        // results.
        return ReflectionHelpers.getField(scanner, "mBarcodeCallback");
    }

    /**
     * Polls the laid-out children until one's name text equals name; only laid-out rows are
     * searched, and the one-element array carries the match out of the lambda.
     */
    private static View row(FilePickerActivity picker, String name) throws Exception {
        ViewGroup list = picker.findViewById(R.id.folderPicActivityRVList);
        View[] found = new View[1];
        TestHost.waitFor(name + " in the list", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.folderListItemTVName);
                if (name.equals(text.getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean uploadEnqueued() {
        // ShadowJobQueue.WORK records enqueued work; only items aimed at SendFilesIntentService
        // count.
        return ShadowJobQueue.WORK.stream().anyMatch(work ->
                work.getIntent().getComponent().getClassName().equals(SendFilesIntentService.class.getName()));
    }

    /**
     * The main screen of the device whose server runs, once it shows the server's address.
     */
    private static MainActivity mainShowingItsServer() throws Exception {
        // Listed as running before the screen is built, and the wait below checks that main then
        // shows the server's address.
        TestHost.runningServices(FtpService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView information = main.findViewById(R.id.mainActivityTVInformation);
        TestHost.waitFor("the server config", () -> information.getText().toString().contains("ftps://127.0.0.1:2222"));
        return main;
    }

    /**
     * Stores the connection data for 127.0.0.1:2222, then picks a.txt and runs its upload.
     */
    private void sendA(MainActivity main, String user, String password) throws Exception {
        // apply() updates the in-memory preferences at once, so main sees these values below.
        mPrefs.edit().putString("pref_ftp_connection_send_files_address", "127.0.0.1")
                .putInt("pref_ftp_connection_send_files_port", 2222)
                .putString("pref_ftp_connection_send_files_username", user)
                .putString("pref_ftp_connection_send_files_password", password).apply();
        // Only file, path and name are filled in.
        FileItem item = new FileItem();
        item.file = new File(mOutbox, "a.txt");
        item.path = item.file.getAbsolutePath();
        item.name = item.file.getName();
        ArrayList<FileItem> files = new ArrayList<>();
        files.add(item);
        // Both extras are set, the folder list empty.
        Intent picked = new Intent().putExtra(FilePickerActivity.EXTRA_CHOSEN_FILES_LIST, files)
                .putExtra(FilePickerActivity.EXTRA_CHOSEN_FOLDER_LIST, new ArrayList<FileItem>());
        // onActivityResult is protected, so it is called by reflection with the pick request code,
        // skipping the picker.
        ReflectionHelpers.callInstanceMethod(main, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, MainActivity.REQUEST_CODE_PICK_FILES),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, picked));
        TestHost.waitFor("the upload to be enqueued", SendModeTest::uploadEnqueued);
        runEnqueuedUpload();
    }

    private static void waitForTheErrorDialog(MainActivity main) throws Exception {
        String error = main.getString(R.string.sending_files_error);
        // Matches only showing dialogs whose android.R.id.message text equals the sending error.
        TestHost.waitFor("the error dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && error.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())));
    }

    /**
     * Plays JobScheduler: the service is created, handed the enqueued work on a worker thread and
     * destroyed once it is done.
     */
    private static void runEnqueuedUpload() throws Exception {
        // Takes the first queued SendFilesIntentService work; get() throws if none was enqueued.
        Intent work = ShadowJobQueue.WORK.stream().filter(item ->
                item.getIntent().getComponent().getClassName().equals(SendFilesIntentService.class.getName()))
                .findFirst().get().getIntent();
        // Clearing the queue keeps a later uploadEnqueued from seeing this work again.
        ShadowJobQueue.WORK.clear();
        ServiceController<SendFilesIntentService> service = Robolectric.buildService(SendFilesIntentService.class, work).create();
        // onHandleWork is protected and meant for a background thread, so a plain thread calls it
        // by reflection.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service.get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work)));
        worker.start();
        // Polls until the thread ends, then lets main-thread work posted by the upload run before
        // destroy().
        TestHost.waitFor("the upload to end", () -> !worker.isAlive());
        TestHost.settle(500);
        service.destroy();
        TestHost.settle();
    }

    private static void write(File file, String text) throws Exception {
        // Creates parent folders such as outbox/folder first; Files.write then creates or
        // overwrites the file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
