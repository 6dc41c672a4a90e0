/*
 * Robolectric test of the main screen's receive path. Clicking the play button only queues an
 * FtpService start, which the test then runs itself through a ServiceController. The test reads
 * the login from the information text, logs in over FTPS on the loopback address with a client
 * that trusts the app's bundled certificate, uploads a file and checks it on disk, decodes and
 * decrypts the QR dialog's bitmap, then clicks play again to stop. codeShownBy and connect are
 * package-visible so SendModeTest can reuse them.
 */
package com.norvilin.bullet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvilin.bullet.service.FtpService;
import com.norvilin.bullet.util.Encryption.Encryptor;
import com.norvilin.bullet.util.FileOrganizer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.TrustManagerFactory;

/**
 * Receive mode through the main screen: the play button starts FtpService, a client logs in with
 * the shown login and stores a file into the received folder, the QR code carries the same line,
 * and the button stops the server again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReceiveModeTest {

    /**
     * Main screen built afresh for each test in setUp.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestHost.newProcess();
        TestHost.grantPermissions();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
    }

    @Test
    public void playStartsTheServerThatTakesFilesAndShowsItsCodeThenStopsIt() throws Exception {
        // Wi-Fi is set up so the play button may start the server; with wifi(false, false) the
        // same click starts nothing, as the last test shows.
        TestHost.wifi(true, true);
        ServiceController<FtpService> server = startServiceClicked();
        final TextView information = mActivity.findViewById(R.id.mainActivityTVInformation);
        // The address appears only once the service has started and the screen has updated, hence
        // the wait instead of a direct read.
        TestHost.waitFor("the server config", () -> information.getText().toString().contains("ftps://127.0.0.1:2222"));
        String[] lines = information.getText().toString().split("\n");
        // The second and third text lines end with the user and the password after their last
        // space.
        String user = lines[1].substring(lines[1].lastIndexOf(' ') + 1);
        String password = lines[2].substring(lines[2].lastIndexOf(' ') + 1);

        FTPSClient client = connect();
        // A wrong password must be refused first; the client then reconnects rather than reusing
        // the failed session.
        assertFalse(client.login(user, "wrong" + password));
        client.disconnect();
        client = connect();
        assertTrue(client.login(user, password));
        // Passive mode has the client open the data connection, and binary type keeps the bytes
        // unchanged.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        byte[] bytes = "received bytes".getBytes(StandardCharsets.UTF_8);
        assertTrue(client.storeFile("hello.txt", new ByteArrayInputStream(bytes)));
        client.logout();
        client.disconnect();
        // The file is looked up under the name given to storeFile inside the received folder and
        // compared byte for byte.
        File received = new File(new FileOrganizer(mActivity).getReceivedFolderPath(), "hello.txt");
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));

        String scanned = codeShownBy(mActivity);
        // The decrypted QR text joins address, port, user and password with the literal
        // <separator> marker, the same values the screen shows.
        assertEquals("ftps://127.0.0.1<separator>2222<separator>" + user + "<separator>" + password,
                new Encryptor().decrypt(scanned));

        // The same button now stops the server and starts nothing.
        mActivity.findViewById(R.id.mainActivityLLPlay).performClick();
        // The second click on the same button must make the service stop itself and queue no new
        // start.
        TestHost.settle(100);
        assertTrue(shadowOf(server.get()).isStoppedBySelf());
        assertNull(shadowOf(TestHost.app()).getNextStartedService());
        // Unlike startServiceClicked, no service class is passed here; destroy() then runs the
        // service's teardown before the screen is checked.
        TestHost.runningServices();
        server.destroy();
        TestHost.settle();
        // INVISIBLE rather than GONE, with empty text, once the server is down.
        assertEquals(View.INVISIBLE, information.getVisibility());
        assertEquals("", information.getText().toString());
    }

    @Test
    public void wifiOffShowsItsErrorAndStartsNothing() {
        TestHost.wifi(false, false);
        mActivity.findViewById(R.id.mainActivityLLPlay).performClick();
        TestHost.settle();
        assertNull(shadowOf(TestHost.app()).getNextStartedService());
        // snackbar_text is the Material library's id for a Snackbar's message view.
        TextView snackbar = mActivity.findViewById(R.id.snackbar_text);
        assertEquals(mActivity.getString(R.string.error_wifi_not_active), snackbar.getText().toString());
    }

    /**
     * The text a scanner reads from the QR code the screen shows.
     */
    static String codeShownBy(MainActivity main) throws Exception {
        // Opens the QR dialog; its image is set later, so the code waits for a BitmapDrawable.
        main.findViewById(R.id.mainActivityBTGetQRCode).performClick();
        ImageView qrCode = ShadowDialog.getLatestDialog().findViewById(R.id.dialogQRCodeTVQRCode);
        TestHost.waitFor("the QR code", () -> qrCode.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // With the stride equal to the width, rows are copied back to back into the ARGB array
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The dialog is closed with its OK button before decoding, so the caller continues with no
        // QR dialog open.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogQRCodeBTOk).performClick();
        // The bitmap is the code itself, square to the pixel: read as such, as a camera's finder
        // search misreads about one such code in fifty.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * Plays the system: the service the click asked for is created, started and listed as running.
     */
    private ServiceController<FtpService> startServiceClicked() {
        // The click only records a start request; nothing runs the service until buildService
        // below.
        mActivity.findViewById(R.id.mainActivityLLPlay).performClick();
        Intent started = shadowOf(TestHost.app()).getNextStartedService();
        // The queued intent must target FtpService, and that same intent is handed to the built
        // service.
        assertEquals(FtpService.class.getName(), started.getComponent().getClassName());
        TestHost.runningServices(FtpService.class);
        // startCommand(0, 1): no flags and start id 1, as a first start would get.
        return Robolectric.buildService(FtpService.class, started).create().startCommand(0, 1);
    }

    /**
     * A client over implicit TLS that trusts only the certificate in res/raw/bullet.
     */
    static FTPSClient connect() throws Exception {
        // BKS is the Bouncy Castle keystore format of the bundled raw resource.
        KeyStore keyStore = KeyStore.getInstance("BKS");
        try (InputStream in = TestHost.app().getResources().openRawResource(R.raw.bullet)) {
            keyStore.load(in, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        // true selects implicit mode: TLS starts as soon as the socket connects, before any FTP
        // command.
        FTPSClient client = new FTPSClient("TLS", true);
        // A default factory initialised with one keystore yields the X509 trust manager first.
        client.setTrustManager(trust.getTrustManagers()[0]);
        client.connect("127.0.0.1", FtpService.PORT);
        // PBSZ 0 then PROT P put the data connection of the upload under TLS as well.
        client.execPBSZ(0);
        client.execPROT("P");
        return client;
    }
}
