/*
 * Shows a list of FileItem entries as RecyclerView rows with the name and a size and last-modified
 * line, in green or gray text according to the item's checked flag. The icon is a folder for
 * directories, a loaded thumbnail for image files and a generic file icon otherwise. The adapter
 * is the click and long-click listener of every row and forwards the Integer position stored in
 * the row's tag during binding to the registered item listener. A tap on the size and date line
 * goes to the delete listener with the position read at tap time. The list is kept by reference,
 * so caller edits need a notify call.
 */
package com.norvilin.bullet.data.adapter;

import android.content.Context;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norvilin.bullet.R;
import com.norvilin.bullet.data.model.FileItem;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.DateUtil;
import com.norvilin.bullet.util.GlideLoader;

import java.util.List;

import org.apache.commons.io.FileUtils;

public class FolderListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = FolderListRecyclerAdapter.class.getSimpleName() + "TAG";

    private final Context mContext;
    private onItemClickListener<String> itemClickListener;
    private onItemLongClickListener<String> itemLongClickListener;
    private GlideLoader mGlide;
    private List<FileItem> mItems;
    private deleteButtonClickListener mDeleteButtonClickListener;

    public void setDeleteButtonClickListener(deleteButtonClickListener deleteButtonClickListener) {
        this.mDeleteButtonClickListener = deleteButtonClickListener;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag holds the position this row had at its last bind, not a live lookup, so a
            // row shifted by inserts or removals reports its old place until it is bound again.
            int position = (int) view.getTag();
            itemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (itemLongClickListener != null) {
            int position = (int) view.getTag();
            itemLongClickListener.onItemLongClick(view, position);
        }
        // True is returned even with no listener, so every long press is consumed and no click
        // follows it.
        return true;
    }

    public FolderListRecyclerAdapter(Context context, List<FileItem> items) {
        this.mContext = context;
        this.mItems = items;
        mGlide = GlideLoader.getInstance(mContext);
        // These options are set on the loader before any thumbnail load in onBindViewHolder is
        // issued.
        mGlide.setCustomRequestOptions(new RequestOptions()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(android.R.color.transparent)
                .error(R.drawable.ic_error_outline)
                .skipMemoryCache(false)
                .priority(Priority.NORMAL));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.folder_list_item, parent, false);
        rowView.setOnClickListener(this);
        rowView.setOnLongClickListener(this);
        return new FolderListViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FolderListViewHolder vh = (FolderListViewHolder) holder;
        vh.mTVName.setText(mItems.get(holder.getAdapterPosition()).file.getName());
        vh.mTVData.setText(FileUtils.byteCountToDisplaySize(mItems.get(holder.getAdapterPosition()).size)+" | "+
                mContext.getString(R.string.last_modified)+": "+
                DateUtil.millisToDateStringWithHour(mItems.get(holder.getAdapterPosition()).file.lastModified()));
        vh.mTVData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDeleteButtonClickListener != null) {
                    mDeleteButtonClickListener.onDeleteButtonClickListener(view.getRootView(), holder.getAdapterPosition());
                }
            }
        });
        // Both branches set both text colors, so a recycled row never keeps the checked color of
        // its previous item.
        if (mItems.get(holder.getAdapterPosition()).checked) {
            vh.mTVName.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            vh.mTVData.setTextColor(ContextCompat.getColor(mContext, R.color.green));
        } else {
            vh.mTVName.setTextColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
            vh.mTVData.setTextColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
        }
        // Directories are checked first, so a folder whose name ends in an image extension still
        // gets the folder icon. A recycled row's pending image load is cancelled first, so it
        // cannot paint over the folder or file icon later.
        if (mItems.get(holder.getAdapterPosition()).file.isDirectory()) {
            mGlide.clear(vh.mIVIcon);
            vh.mIVIcon.setImageResource(R.drawable.ic_folder);
        } else if (isImageFile(mItems.get(holder.getAdapterPosition()).file.getAbsolutePath())) {
            // The thumbnail is loaded from the file's absolute path; isImageFile decides this from
            // the extension alone, not from the file content.
            mGlide.load(mItems.get(holder.getAdapterPosition()).file.getAbsolutePath(), vh.mIVIcon);
        } else {
            mGlide.clear(vh.mIVIcon);
            vh.mIVIcon.setImageResource(R.drawable.ic_file);
        }
        // Unlike the lookups above, the tag stores the position argument of this bind.
        holder.itemView.setTag(position);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(vh.mRLMain, new ChangeBounds());
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(final onItemClickListener<String> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(final onItemLongClickListener<String> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface onItemLongClickListener<Model> {
        void onItemLongClick(View view, int position);
    }

    public interface onItemClickListener<Model> {
        void onItemClick(View view, int position);
    }

    /**
     * Maps the path's extension to a MIME type with MimeTypeMap, e.g. "/x/cat.png" gives "png",
     * then "image/png", so true; a null path or an extension unknown to MimeTypeMap gives false.
     */
    private boolean isImageFile(String filePath) {
        if (Base.isNull(filePath)) return false;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (Base.isNull(mimeType)) return false;
        return mimeType.contains("image");
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    public static class FolderListViewHolder extends RecyclerView.ViewHolder {

        private TextView mTVName;
        private TextView mTVData;
        private ImageView mIVIcon;
        private RelativeLayout mRLMain;
        private TextView mTVRowId;

        FolderListViewHolder(View v) {
            super(v);
            mRLMain = v.findViewById(R.id.folderListItemRLMain);
            mTVName = v.findViewById(R.id.folderListItemTVName);
            mTVData = v.findViewById(R.id.folderListItemTVFolderData);
            mIVIcon = v.findViewById(R.id.folderListItemIVFolder);
            mTVRowId = v.findViewById(R.id.rowId);
        }
    }

    /**
     * Receives the root view of the tapped row's hierarchy and the adapter position read at tap
     * time, which can be -1 for a row being removed.
     */
    public interface deleteButtonClickListener {
        void onDeleteButtonClickListener(View view, int position);

    }
}
