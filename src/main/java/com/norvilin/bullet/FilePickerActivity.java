/*
 * Lets the user browse storage one folder at a time, mark files and folders with a long press, and
 * return the marked lists as the activity result when the accept icon is tapped. Each change of
 * folder goes through displayCurrentFolderContents. It builds a fresh, sorted FileItem list on a
 * background thread, taking sizes and checked flags from the chosen lists, and then hands it to
 * the UI thread, where populateCurrentFolderList swaps in a new adapter. mCurrentFolder is the
 * shared position: the back row and folder taps change it, then ask for a reload. The chosen lists
 * stay across folder changes, so marked items show checked again whenever their folder is listed.
 */
package com.norvilin.bullet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvilin.bullet.data.adapter.FolderListRecyclerAdapter;
import com.norvilin.bullet.data.model.FileItem;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Flog;
import com.norvilin.bullet.util.SimpleDividerItemDecoration;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;

public class FilePickerActivity extends BaseActivity {

    /**
     * Intent keys for the result; their values are the two chosen lists set in
     * passListToPreviousActivity.
     */
    public static final String EXTRA_CHOSEN_FOLDER_LIST = "extra_chosen_folder_list";
    public static final String EXTRA_CHOSEN_FILES_LIST = "extra_chosen_files_list";

    /**
     * Starting path for each new instance of the activity; both the listing and the back row read
     * and change it.
     */
    private String mCurrentFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Index of the first visible row, taken from the list shown before a reload and scrolled to in
     * the new list.
     */
    private int mLastFirstPosition = 0;

    private TextView
            mTVCurrentLocation,
            mTVEmptyList,
            mTVToolbarTitle;

    private RecyclerView mRVFolderList;

    private ImageView
            mIVBackArrow,
            mIVAccept;

    private LinearLayout mLLBack;

    private FolderListRecyclerAdapter mFolderListRecyclerAdapter;
    private List<FileItem> mDisplayFileList = new ArrayList<>(20);
    // Copied on each change, so the listing thread can read them while a long press changes them.
    private List<FileItem> mChosenFileList = new CopyOnWriteArrayList<>();
    private List<FileItem> mChosenFolderList = new CopyOnWriteArrayList<>();

    /**
     * Limits the how-to snackbar to one showing per activity instance; the stored preference
     * counter limits it across launches.
     */
    private boolean mShownInstruction = false;

    /**
     * Guards the closing animation so repeated back presses start it only once; onResume clears it
     * again.
     */
    private boolean mCircularAnimationDisplaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_picker);

        mToolbar = findViewById(R.id.toolbar);
        mIVBackArrow = mToolbar.findViewById(R.id.toolbar_back);
        mIVAccept = mToolbar.findViewById(R.id.toolbar_accept);
        mIVBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mIVAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has to be set before finish so the calling activity receives it.
                passListToPreviousActivity();
                finish();
            }
        });
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mTVToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTVToolbarTitle.setText("");

        mTVCurrentLocation = findViewById(R.id.folderPicActivityTVCurrentLocation);
        mLLBack = findViewById(R.id.folderPicActivityLLBack);
        mTVEmptyList = findViewById(R.id.folderPicActivityTVEmptyList);

        mRVFolderList = findViewById(R.id.folderPicActivityRVList);
        mRVFolderList.addItemDecoration(new SimpleDividerItemDecoration(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setItemPrefetchEnabled(false);
        mRVFolderList.setLayoutManager(layoutManager);

        mLLBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Top-most check compares, ignoring case, against fixed /storage forms and the
                // grandparent of the external storage directory, with and without a trailing
                // separator. With external storage at /storage/emulated/0 the grandparent is
                // /storage, so both "/storage" and "/storage/" stop the climb.
                if (mCurrentFolder.equalsIgnoreCase("/storage//")
                        || mCurrentFolder.equalsIgnoreCase("/storage/")
                        || mCurrentFolder.equalsIgnoreCase(Environment.getExternalStorageDirectory().getParentFile().getParent() + File.separator)
                        || mCurrentFolder.equalsIgnoreCase(Environment.getExternalStorageDirectory().getParentFile().getParent())) {
                    // already at the top-most browsable location
                } else {
                    File currentDirectory = new File(mCurrentFolder);
                    // strip only the last path segment to get the parent path
                    String newDirectoryPath = mCurrentFolder.substring(0, mCurrentFolder.lastIndexOf(currentDirectory.getName()));

                    File newDirectory = new File(newDirectoryPath);
                    // The view moves up only when the parent exists and can be listed; otherwise
                    // the tap does nothing and mCurrentFolder is unchanged.
                    if (newDirectory.exists()) {
                        if (!Base.isNull(newDirectory.listFiles())) {
                            mCurrentFolder = newDirectoryPath;
                            Flog.a("CurrentFolderLocationTAG", mCurrentFolder);
                            displayCurrentFolderContents();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is visible again, so a later back press may start the closing animation.
        mCircularAnimationDisplaying = false;
        revealActivity(findViewById(R.id.folderPicActivityRLMain)
                , findViewById(R.id.folderPicActivityViewCircularReveal));
        // The listing starts 400 ms after the reveal is begun. Because this runs on every resume,
        // the current folder is re-read each time the activity comes back to the front.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                displayCurrentFolderContents();
            }
        }, 400);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so closing is left to finishCircularActivity; presses while the
        // flag is set are ignored.
        if (!mCircularAnimationDisplaying) {
            mCircularAnimationDisplaying = true;
            finishCircularActivity(findViewById(R.id.folderPicActivityRLMain)
                    , findViewById(R.id.folderPicActivityViewCircularReveal));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // After starting the close, the event still falls through to the superclass.
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void passListToPreviousActivity() {
        Intent intent = new Intent();
        // Both lists are CopyOnWriteArrayList, which is Serializable. Their FileItem elements are
        // written with them when the Intent is parcelled, so FileItem has to be serializable for
        // the result to be delivered.
        intent.putExtra(EXTRA_CHOSEN_FOLDER_LIST, (Serializable) mChosenFolderList);
        intent.putExtra(EXTRA_CHOSEN_FILES_LIST, (Serializable) mChosenFileList);
        setResult(RESULT_OK, intent);
    }

    private void displayCurrentFolderContents() {
        // The dialog is hidden only inside the UI callback below, after the new list is shown.
        showProgressDialog(R.string.loading, true);
        // The listing runs off the UI thread because sizeOfDirectory walks every subfolder. The
        // new list and the view are set on the UI thread, and only while the app is visible.
        AsyncTask.execute(() -> {
            List<FileItem> displayFileList = getCurrentLocationFoldersList();
            // When BulletApp reports the app not visible, the built list is dropped and the view
            // is left untouched.
            if (BulletApp.isActivityVisible()) {
                runOnUiThread(() -> {
                    // The list is swapped on the UI thread, so the click listeners, which index
                    // mDisplayFileList by adapter position, read the same list the new adapter
                    // shows.
                    mDisplayFileList = displayFileList;
                    populateCurrentFolderList();
                    mTVCurrentLocation.setText(mCurrentFolder);
                    hideProgressDialog();
                    if (!mShownInstruction) {
                        // The stored count goes up by one per showing, and the hint appears while
                        // it is at most 6. Starting from 0, it is shown on at most seven activity
                        // instances over all launches.
                        int informationCount = mPrefs.getInt("pref_folder_picker_information_count", 0);
                        if (informationCount <= 6) {
                            mShownInstruction = true;
                            showSnackbar(findViewById(R.id.folderPicActivityLLMain), R.string.info_how_to_choose_files);
                            mPrefs.edit().putInt("pref_folder_picker_information_count", informationCount + 1).apply();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the background thread. It reads mCurrentFolder and both chosen lists, and returns a
     * list that no view holds yet.
     */
    private List<FileItem> getCurrentLocationFoldersList() {
        Flog.a("PickerTAG", "current path -> " + mCurrentFolder);
        File directory = new File(mCurrentFolder);
        Flog.a("PickerTAG", "directory -> " + directory);
        File[] files = directory.listFiles();
        Flog.a("PickerTAG", "files -> " + files);
        // A new list, so the one the shown adapter holds is not changed here. A null listing, from
        // a missing or unreadable folder, leaves it empty, which shows the empty-list text.
        List<FileItem> displayFileList = new ArrayList<>(20);
        if (!Base.isNull(files)) {
            Flog.a("PickerTAG", "directory  files -> " + files.length);
            for (File file : files) {
                if (!Base.isNull(file)) {
                    FileItem fileItem = new FileItem();
                    fileItem.file = file;
                    if (file.isDirectory()) {
                        // sizeOfDirectory sums every file below the folder, so large trees make
                        // this loop slow.
                        fileItem.size = FileUtils.sizeOfDirectory(file);
                        // The checked state comes from the chosen lists, matched by absolute path
                        // with case ignored. This is how marks made in other folders reappear
                        // here.
                        fileItem.checked = isFolderChosen(file.getAbsolutePath());
                    } else {
                        fileItem.size = file.length();
                        fileItem.checked = isFileChosen(file.getAbsolutePath());
                    }
                    displayFileList.add(fileItem);
                }
            }

            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". Folders and
            // files are mixed in one order.
            Collections.sort(displayFileList, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem lhs, FileItem rhs) {
                    return lhs.file.getName().compareTo(rhs.file.getName());
                }
            });
        }
        return displayFileList;
    }

    /**
     * Linear scan over the chosen folders, comparing absolute paths without case; a null path
     * counts as not chosen.
     */
    private boolean isFolderChosen(String path) {
        if (Base.isNull(path)) {
            return false;
        }

        for (FileItem item : mChosenFolderList) {
            if (item.file.getAbsolutePath().equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isFolderChosen, over the chosen files.
     */
    private boolean isFileChosen(String path) {
        if (Base.isNull(path)) {
            return false;
        }

        for (FileItem item : mChosenFileList) {
            if (item.file.getAbsolutePath().equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the adapter from mDisplayFileList on each call instead of updating the old one,
     * then restores the scroll position and the empty-list text.
     */
    protected void populateCurrentFolderList() {
        LinearLayoutManager llm = (LinearLayoutManager) mRVFolderList.getLayoutManager();
        if (!Base.isNull(llm)
                && !Base.isNull(mFolderListRecyclerAdapter)
                && !Base.isNull(mDisplayFileList)
                && !Base.isListNull(mDisplayFileList)) {
            // The position is read from the layout before the new adapter is attached, so it
            // refers to the previous listing.
            mLastFirstPosition = llm.findFirstVisibleItemPosition();
            // A position past the new list's length is pulled back to its last index; with an old
            // position of 15 and 10 new items, it becomes 9.
            if (mLastFirstPosition > mDisplayFileList.size()) {
                mLastFirstPosition = mDisplayFileList.size() - 1;
            }
        }

        // Listeners are attached to each new adapter, because the old adapter and its listeners
        // are replaced. Clearing the pool keeps view holders from the old adapter out of the new
        // one.
        mFolderListRecyclerAdapter = new FolderListRecyclerAdapter(this, mDisplayFileList);
        mRVFolderList.setAdapter(mFolderListRecyclerAdapter);
        mRVFolderList.getRecycledViewPool().clear();
        mFolderListRecyclerAdapter.notifyDataSetChanged();
        mFolderListRecyclerAdapter.setOnItemClickListener(mItemClickListener);
        mFolderListRecyclerAdapter.setOnItemLongClickListener(mItemLongClickListener);

        mRVFolderList.clearOnScrollListeners();
        if (mDisplayFileList.size() > 0) {
            mRVFolderList.scrollBy(0, 0);
        }

        if (!Base.isNull(llm)) {
            llm.scrollToPositionWithOffset(mLastFirstPosition, 0);
        }

        // An empty listing, for example from an unreadable folder, hides the list and shows the
        // empty-list text.
        showTextInformationIfListEmpty(mDisplayFileList.size());
    }

    private void showTextInformationIfListEmpty(int size) {
        if (size > 0) {
            mTVEmptyList.setVisibility(View.GONE);
            mRVFolderList.setVisibility(View.VISIBLE);
        } else {
            mRVFolderList.setVisibility(View.GONE);
            mTVEmptyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Items match when both name and absolute path are equal, ignoring case. Only the first match
     * is removed, and the method returns at once, so the loop never runs on after the list has
     * changed.
     */
    private void removeItemFromChosenList(FileItem currentItem, List<FileItem> fileItemList) {
        if (Base.isNull(fileItemList)
                || Base.isNull(currentItem)) return;

        for (FileItem fileItem : fileItemList) {
            if (currentItem.file.getName().equalsIgnoreCase(fileItem.file.getName())
                    && currentItem.file.getAbsolutePath().equalsIgnoreCase(fileItem.file.getAbsolutePath())) {
                fileItemList.remove(fileItemList.indexOf(fileItem));
                return;
            }
        }
    }

    /**
     * Uses the same match rule as removeItemFromChosenList. A long press tests with this method
     * and then removes with that one, so the two have to agree, or an unmark would leave the item
     * in the list.
     */
    private boolean listContainsItem(FileItem currentItem, List<FileItem> fileItemList) {
        if (Base.isNull(fileItemList)
                || Base.isNull(currentItem)) return false;

        for (FileItem fileItem : fileItemList) {
            if (currentItem.file.getName().equalsIgnoreCase(fileItem.file.getName())
                    && currentItem.file.getAbsolutePath().equalsIgnoreCase(fileItem.file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A tap only opens folders; taps on files do nothing, since marking is done with a long press.
     */
    FolderListRecyclerAdapter.onItemClickListener mItemClickListener = new FolderListRecyclerAdapter.onItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            FileItem fileItem = mDisplayFileList.get(position);
            if (Base.isNull(fileItem) || Base.isNull(fileItem.file)) return;
            if (fileItem.file.isDirectory()) {
                // mCurrentFolder is set before the reload, because the background listing reads
                // it.
                mCurrentFolder = fileItem.file.getAbsolutePath();
                mTVCurrentLocation.setText(mCurrentFolder);
                displayCurrentFolderContents();
            }
        }
    };

    /**
     * A long press toggles the item. The row's checked flag and the matching chosen list change
     * together, so a later listing, which derives checked from the lists, shows the same state.
     */
    FolderListRecyclerAdapter.onItemLongClickListener mItemLongClickListener = new FolderListRecyclerAdapter.onItemLongClickListener<String>() {
        @Override
        public void onItemLongClick(View view, int position) {
            FileItem fileItem = mDisplayFileList.get(position);
            if (Base.isNull(fileItem) || Base.isNull(fileItem.file)) return;
            if (fileItem.file.isDirectory()) { // it's a directory
                if (listContainsItem(fileItem, mChosenFolderList)) {
                    mDisplayFileList.get(position).checked = false;
                    removeItemFromChosenList(fileItem, mChosenFolderList);
                } else {
                    mDisplayFileList.get(position).checked = true;
                    mDisplayFileList.get(position).in = false;
                    mChosenFolderList.add(fileItem);
                }
                // Redraws only the pressed row, and keeps the scroll position.
                mFolderListRecyclerAdapter.notifyItemChanged(position);
            } else { // it's a file not folder.
                Flog.a("fileChooseOptionTAG", "picked file!");
                if (listContainsItem(fileItem, mChosenFileList)) {
                    Flog.a("fileChooseOptionTAG", "already on list! removing");
                    mDisplayFileList.get(position).checked = false;
                    removeItemFromChosenList(fileItem, mChosenFileList);
                } else {
                    Flog.a("fileChooseOptionTAG", "not on list! adding");
                    mDisplayFileList.get(position).checked = true;
                    mDisplayFileList.get(position).in = false;
                    // Adds the same FileItem object that the current listing holds, so its later
                    // flag changes also show in the result list.
                    mChosenFileList.add(fileItem);
                    Flog.a("fileChooseOptionTAG", "chosen file list size -> " + mChosenFileList.size());
                }
                mFolderListRecyclerAdapter.notifyItemChanged(position);
            }
        }
    };
}
