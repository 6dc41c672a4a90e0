package com.norvilin.bullet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvilin.bullet.data.DBAdapter;
import com.norvilin.bullet.data.model.FileItem;
import com.norvilin.bullet.service.FtpService;
import com.norvilin.bullet.util.FileOrganizer;
import com.norvilin.bullet.util.View.NestedScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The shelf in the main screen's sliding panel: the database's files as rows with their icons,
 * a file arriving in the received folder, clear all, the row's remove action and a long list
 * scrolled inside the open panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShelfTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() {
        TestHost.newProcess();
        TestHost.grantPermissions();
    }

    @After
    public void leaveTheScreen() {
        // Stops the folder watcher before the test's storage goes away.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void rowsFromTheDatabaseShowWithTheirIcons() throws Exception {
        storeRows();
        showShelf(2);
        assertRow(0, "photo.png", R.drawable.ic_file_received, R.drawable.ic_file_png);
        assertRow(1, "notes.pdf", R.drawable.ic_file_sent, R.drawable.ic_file_pdf);
    }

    @Test
    public void fileWrittenIntoTheReceivedFolderAddsARowThatFollowsItsSize() throws Exception {
        showShelf(0);
        final File received = new File(new FileOrganizer(mActivity).getReceivedFolderPath());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return received.isDirectory();
            }
        });
        // The server tells the screen it started: the folder is watched from now on.
        TestHost.runningServices(FtpService.class);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.norvilin.bullet.ACTION_SERVER_STARTED"));
        TestHost.settle(100);

        File incoming = new File(received, "incoming.txt");
        // Made empty, then written, as an upload does. The watcher stores the row on its own
        // thread, and the bytes come before the shown list gets it on the UI thread.
        write(incoming, "", false);
        for (int i = 0; i < 250 && DBAdapter.getInstance(mActivity).getAllFileItems().isEmpty(); i++) {
            Thread.sleep(20);
        }
        write(incoming, "abc", true);
        for (int i = 0; i < 250 && DBAdapter.getInstance(mActivity).getAllFileItems().get(0).size != 3; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(0, mList.getAdapter().getItemCount());
        waitForRows(1);
        assertRow(0, "incoming.txt", R.drawable.ic_file_received, R.drawable.ic_file_txt);
        // The row shows the size the file has now, not the 0 bytes it was made with.
        assertTrue(rowData(0), rowData(0).startsWith("3 bytes"));
        List<FileItem> stored = DBAdapter.getInstance(mActivity).getAllFileItems();
        assertEquals(1, stored.size());
        assertEquals(incoming.getAbsolutePath(), stored.get(0).path);
        assertTrue(stored.get(0).in);

        write(incoming, "defghij", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowData(0).startsWith("10 bytes");
            }
        });

        // Its remove takes its database row too, so a reload does not bring it back.
        chooseRowOption(0, R.id.fileListRowOptionsDialogLLRemove);
        waitForRows(0);
        assertEquals(0, DBAdapter.getInstance(mActivity).getAllFileItems().size());
    }

    @Test
    public void clearAllEmptiesTheListAndTheTable() throws Exception {
        storeRows();
        showShelf(2);
        mActivity.findViewById(R.id.mainActivityIVShelfClearAll).performClick();
        waitForRows(0);
        assertEquals(0, DBAdapter.getInstance(mActivity).getAllFileItems().size());
    }

    @Test
    public void removeTakesOneRowOutOfTheListAndTheTable() throws Exception {
        storeRows();
        showShelf(2);
        chooseRowOption(0, R.id.fileListRowOptionsDialogLLRemove);
        // The row leaves the list at once, together with the adapter's notice.
        assertEquals(1, mList.getAdapter().getItemCount());
        waitForRows(1);
        assertRow(0, "notes.pdf", R.drawable.ic_file_sent, R.drawable.ic_file_pdf);
        List<FileItem> stored = DBAdapter.getInstance(mActivity).getAllFileItems();
        assertEquals(1, stored.size());
        assertEquals("notes.pdf", stored.get(0).name);

        // The row that moved up opens its own options, and "open file" opens its file.
        chooseRowOption(0, R.id.fileListRowOptionsDialogLLOpenFile);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "notes.pdf")), open.getData());
    }

    @Test
    public void savingAFileWithNoNameOrPathAgainAddsNoRow() throws Exception {
        FileItem document = item(new File(Environment.getExternalStorageDirectory(), "notes.pdf"), false, 1000);
        DBAdapter.getInstance(TestHost.app()).insertFileItem(document);
        DBAdapter.getInstance(TestHost.app()).insertFileItem(document);
        showShelf(1);
    }

    @Test
    public void aScrolledListScrollsBackUpBeforeThePanelMoves() throws Exception {
        List<FileItem> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            items.add(item(new File(Environment.getExternalStorageDirectory(), "file" + i + ".txt"), true, i));
        }
        DBAdapter.getInstance(TestHost.app()).insertFileItems(items);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mList = mActivity.findViewById(R.id.mainActivityRVList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mList.getAdapter() != null && mList.getAdapter().getItemCount() == 30;
            }
        });
        TestHost.settle();
        SlidingUpPanelLayout panel = mActivity.findViewById(R.id.sliding_layout);
        mActivity.findViewById(R.id.mainActivityRLShelf).performClick();
        TestHost.drawFrames(mActivity, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        // Away from both ends, the list and the refresh layout around it tell the panel so.
        mList.scrollBy(0, 600);
        View refresh = mActivity.findViewById(R.id.mainActivitySRLSwipeRefresh);
        NestedScrollableViewHelper helper = new NestedScrollableViewHelper();
        assertEquals(600, helper.getScrollableViewScrollPosition(mList, true));
        assertEquals(600, helper.getScrollableViewScrollPosition(refresh, true));
        assertTrue(helper.getScrollableViewScrollPosition(mList, false) > 0);
        assertEquals(helper.getScrollableViewScrollPosition(mList, false), helper.getScrollableViewScrollPosition(refresh, false));

        // A finger dragged down on the list scrolls it back up; the panel stays open.
        int[] at = new int[2];
        mList.getLocationInWindow(at);
        float x = at[0] + mList.getWidth() / 2f;
        float y = at[1] + mList.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 9; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 16 * i, action, x, y + 30 * Math.min(i, 8), 0);
            mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            TestHost.settle(16);
        }
        TestHost.drawFrames(mActivity, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertTrue(mList.computeVerticalScrollOffset() < 600);

        // An empty list is at both ends.
        mActivity.findViewById(R.id.mainActivityIVShelfClearAll).performClick();
        waitForRows(0);
        assertEquals(0, helper.getScrollableViewScrollPosition(mList, false));
        assertEquals(0, helper.getScrollableViewScrollPosition(refresh, false));
    }

    /**
     * A long press on the row, then the option with the given id in the dialog it opens.
     */
    private void chooseRowOption(int position, int option) {
        mList.getChildAt(position).performLongClick();
        TestHost.settle(100);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /**
     * A received photo (newest) and a sent document, both on external storage.
     */
    private static void storeRows() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        List<FileItem> items = new ArrayList<>();
        items.add(item(new File(storage, "photo.png"), true, 2000));
        items.add(item(new File(storage, "notes.pdf"), false, 1000));
        DBAdapter.getInstance(TestHost.app()).insertFileItems(items);
    }

    private static FileItem item(File file, boolean in, long millis) throws Exception {
        write(file, "content", false);
        FileItem item = new FileItem();
        item.file = file;
        item.in = in;
        item.completed = true;
        item.inMillis = millis;
        return item;
    }

    private static void write(File file, String text, boolean append) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void showShelf(int rows) throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mList = mActivity.findViewById(R.id.mainActivityRVList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mList.getAdapter() != null;
            }
        });
        waitForRows(rows);
    }

    private void waitForRows(final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mList.getAdapter().getItemCount() == rows && mList.getChildCount() == rows;
            }
        });
    }

    /**
     * Background work (AsyncTask, the folder watcher) runs on real threads: the main looper's
     * clock moves on until it is done.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            TestHost.settle(16);
        }
        assertTrue(condition.call());
    }

    private String rowData(int position) {
        return ((TextView) mList.getChildAt(position).findViewById(R.id.fileListItemTVFileData)).getText().toString();
    }

    private void assertRow(int position, String name, int modeIcon, int typeIcon) {
        android.view.View row = mList.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.fileListItemTVName)).getText().toString());
        assertEquals(modeIcon, iconOf(row, R.id.fileListItemIVImageMode));
        assertEquals(typeIcon, iconOf(row, R.id.fileListItemIVFileType));
    }

    private static int iconOf(android.view.View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
