package com.norvilin.bullet.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Knows the app's folders on external storage. Every folder path ends with a separator, so a file
 * name can be appended directly.
 */
public class FileOrganizer {

    public static final String TAG = "FileOrganizerTAG";
    private static final String APP_FOLDER_NAME = "Bullet";
    private static final String RECEIVED_FOLDER_NAME = "Received";
    private Context mContext;

    public FileOrganizer(Context context) {
        mContext = context;
    }

    /**
     * The app folder, e.g. /storage/emulated/0/Bullet/. It holds the temporary keystore.
     */
    public String getAppFolderPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + APP_FOLDER_NAME + File.separator;
    }

    /**
     * The folder incoming files are written to, e.g. /storage/emulated/0/Bullet/Received/.
     */
    public String getReceivedFolderPath() {
        return getAppFolderPath() + RECEIVED_FOLDER_NAME + File.separator;
    }

    /**
     * Creates the app folder and the received folder when they are missing. A failure is only
     * logged.
     */
    public void createDefaultFoldersIfNecessary() {
        createFolderIfNecessary(getAppFolderPath());
        createFolderIfNecessary(getReceivedFolderPath());
    }

    private void createFolderIfNecessary(String path) {
        File folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Flog.a(TAG, "could not create folder -> " + path);
        }
    }

    /**
     * Copies a raw resource to destAbsolutePath, replacing any file there and creating missing
     * parent folders. Returns false, after logging, when the copy fails; a partial copy is
     * deleted.
     */
    public boolean copyResourceFile(int rawResId, String destAbsolutePath) {
        File destination = new File(destAbsolutePath);
        File parent = destination.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }

        try (InputStream in = mContext.getResources().openRawResource(rawResId);
             OutputStream out = new FileOutputStream(destination)) {
            IOUtils.copy(in, out);
            out.flush();
            return true;
        } catch (IOException | Resources.NotFoundException e) {
            Flog.a(TAG, "copyResourceFile failed -> " + e.toString());
            // A partial copy is not left behind.
            if (destination.exists() && !destination.delete()) {
                Flog.a(TAG, "could not delete partial copy -> " + destAbsolutePath);
            }
            return false;
        }
    }
}
