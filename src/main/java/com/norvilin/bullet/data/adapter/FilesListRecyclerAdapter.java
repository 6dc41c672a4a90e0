/*
 * Shows a list of FileItem entries as RecyclerView rows. Each row gets the file name, a size and
 * last-modified line, and a received or sent icon and background taken from the item's direction
 * flag. Directories get a folder icon, and files get a type icon picked from the name's extension.
 * The adapter is itself the click and long-click listener of every row: it reads the row's holder
 * from the view tag set during binding and forwards the current adapter position to the registered
 * item listener, while a tap on the size and date line goes to the delete listener instead. The
 * item list is kept by reference, so the caller edits it and then notifies the adapter.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norvilin.bullet.R;
import com.norvilin.bullet.data.model.FileItem;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.DateUtil;
import com.norvilin.bullet.util.Flog;
import com.norvilin.bullet.util.GlideLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FilesListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = FilesListRecyclerAdapter.class.getSimpleName() + "TAG";

    private final Context mContext;
    private onItemClickListener<String> itemClickListener;
    private onItemLongClickListener<String> itemLongClickListener;
    private GlideLoader mGlide;
    /**
     * Held by reference, not copied; getItemCount and every bind read it live, so each change to
     * it must be paired with a notify call.
     */
    private List<FileItem> mItems;
    private deleteButtonClickListener mDeleteButtonClickListener;

    /**
     * Replaces any earlier listener; passing null turns delete taps into no-ops because the bound
     * click handler checks for null.
     */
    public void setDeleteButtonClickListener(deleteButtonClickListener deleteButtonClickListener) {
        this.mDeleteButtonClickListener = deleteButtonClickListener;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag is the row's holder, whose position is read at tap time.
            int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, while the row is
            // being removed or before layout; that value is passed on unchecked, so the listener
            // must handle it.
            itemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (itemLongClickListener != null) {
            int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
            itemLongClickListener.onItemLongClick(view, position);
        }
        // True is returned even with no listener set, so every long press is consumed and no
        // ordinary click fires after it.
        return true;
    }

    public FilesListRecyclerAdapter(Context context, List<FileItem> items) {
        this.mContext = context;
        this.mItems = items;
        mGlide = GlideLoader.getInstance(mContext);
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
        // attachToRoot is false because the RecyclerView attaches the row itself; the listeners
        // are set once per inflated view, not per bind, so recycled rows keep them.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
        rowView.setOnClickListener(this);
        rowView.setOnLongClickListener(this);
        return new FileListViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FileListViewHolder vh = (FileListViewHolder) holder;
        // Every lookup in this method uses holder.getAdapterPosition() rather than the position
        // argument.
        vh.mTVName.setText(mItems.get(holder.getAdapterPosition()).file.getName());
        // byteCountToDisplaySize divides down to whole units, so 1536 bytes shows as "1 KB" and
        // 1048575 bytes as "1023 KB".
        vh.mTVData.setText(FileUtils.byteCountToDisplaySize(mItems.get(holder.getAdapterPosition()).size) + " | " +
                mContext.getString(R.string.last_modified) + ": " +
                DateUtil.millisToDateStringWithHour(mItems.get(holder.getAdapterPosition()).file.lastModified()));
        // A fresh listener is attached on every bind and reads the position through the holder at
        // tap time; it passes the root of the view hierarchy, not the tapped text view, to the
        // delete listener.
        vh.mTVData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDeleteButtonClickListener != null) {
                    mDeleteButtonClickListener.onDeleteButtonClickListener(view.getRootView(), holder.getAdapterPosition());
                }
            }
        });
        // Both branches set the icon and the background, so a recycled row never keeps the
        // direction styling of the item it showed before.
        if (mItems.get(holder.getAdapterPosition()).in) {
            vh.mIVModeIcon.setImageResource(R.drawable.ic_file_received);
            vh.mRLMain.setBackgroundResource(R.drawable.file_list_item_received_background_selector);
        } else {
            vh.mIVModeIcon.setImageResource(R.drawable.ic_file_sent);
            vh.mRLMain.setBackgroundResource(R.drawable.file_list_item_sent_background_selector);

        }
        // A directory replaces the mode icon with the folder icon and clears the file-type icon. For
        // a file, the mode icon stays received/sent and only the separate file-type icon is set.
        if (mItems.get(holder.getAdapterPosition()).file.isDirectory()) {
            vh.mIVModeIcon.setImageResource(R.drawable.ic_folder);
            vh.mIVFileTypeIcon.setImageDrawable(null);
        } else {
            setIconDependingOnFileType(mItems.get(holder.getAdapterPosition()).file.getAbsolutePath(), vh.mIVFileTypeIcon);
        }
        // onClick and onLongClick read the position from this tag at tap time, so it follows
        // removals made after binding.
        holder.itemView.setTag(holder);
        // The android.transition classes exist from API 19, hence the KITKAT check; ChangeBounds
        // animates size and position changes inside the row's main layout.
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

    /**
     * Both click interfaces receive the tapped row view and the adapter position read at tap time.
     */
    public interface onItemLongClickListener<Model> {
        void onItemLongClick(View view, int position);
    }

    public interface onItemClickListener<Model> {
        void onItemClick(View view, int position);
    }

    /**
     * MimeTypeMap takes the extension from the path text and maps it to a MIME type, e.g.
     * "/a/b.png" gives "png", then "image/png", so true; a null path or an extension with no known
     * MIME type gives false.
     */
    private boolean isImageFile(String filePath) {
        if (Base.isNull(filePath)) return false;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (Base.isNull(mimeType)) return false;
        return mimeType.contains("image");
    }

    /**
     * filePath is a full path; only its last segment is used.
     */
    private void setIconDependingOnFileType(String filePath, ImageView imageView) {
        // For a null path or view nothing is set, so the view keeps whatever icon it had.
        if (Base.isNull(filePath) || Base.isNull(imageView)) return;
        File f = new File(filePath);
        String fileName = f.getName();
        Flog.a("MimeTypeTAG", "fileName -> " + fileName);
        // Stays null when the name has no dot, e.g. "README", which leads to the generic icon
        // below.
        String fileExtension = null;
        // The extension is the text after the last dot: "a.tar.gz" gives "gz".
        // ".hidden" gives "hidden".
        if (fileName.contains(".")) {
            try {
                // A name ending in a dot, like "name.", gives an empty extension, and the generic
                // icon is used.
                fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim();
            } catch (Exception e) {
            }

        }
        Flog.a("MimeTypeTAG", "fileExtension -> " + fileExtension);

        if (Base.isNull(fileExtension)) {
            Flog.a("MimeTypeTAG", "normal 2");
            imageView.setImageResource(R.drawable.ic_file);
            return;
        }

        // The tests use contains, not equality, and the first match wins, so order decides the
        // icon: "docx" matches "doc", "xlsx" is caught by "xls", and "json" falls through to "js"
        // and gets the code icon. Only "c" is compared whole, so "cpp" gets the generic icon.
        if (fileExtension.contains("png")) {
            Flog.a("MimeTypeTAG", "png");
            imageView.setImageResource(R.drawable.ic_file_png);
        } else if (fileExtension.contains("jpg") || fileExtension.contains("jpeg")) {
            Flog.a("MimeTypeTAG", "jpg");
            imageView.setImageResource(R.drawable.ic_file_jpg);
        } else if (fileExtension.contains("pdf")) {
            Flog.a("MimeTypeTAG", "pdf");
            imageView.setImageResource(R.drawable.ic_file_pdf);
        } else if (fileExtension.contains("xls") || fileExtension.contains("xlsx")) {
            Flog.a("MimeTypeTAG", "xls");
            imageView.setImageResource(R.drawable.ic_file_xls);
        } else if (fileExtension.contains("doc") || fileExtension.contains("docx") || fileExtension.contains("odt") || fileExtension.contains("dotm") || fileExtension.contains("dotx")) {
            Flog.a("MimeTypeTAG", "doc");
            imageView.setImageResource(R.drawable.ic_file_doc);
        } else if (fileExtension.contains("ppt") || fileExtension.contains("pptx")) {
            Flog.a("MimeTypeTAG", "ppt");
            imageView.setImageResource(R.drawable.ic_file_ppt);
        } else if (fileExtension.contains("php")) {
            imageView.setImageResource(R.drawable.ic_file_php);
        } else if (fileExtension.contains("mp4") || fileExtension.contains("avi") || fileExtension.contains("flv")
                || fileExtension.contains("mov") || fileExtension.contains("wmv") || fileExtension.contains("3gp") || fileExtension.contains("mkv") || fileExtension.contains("webm")) {
            Flog.a("MimeTypeTAG", "video");
            imageView.setImageResource(R.drawable.ic_file_video);
        } else if (fileExtension.contains("css")) {
            Flog.a("MimeTypeTAG", "css");
            imageView.setImageResource(R.drawable.ic_file_css);
        } else if (fileExtension.contains("txt") || fileExtension.contains("text")) {
            Flog.a("MimeTypeTAG", "txt");
            imageView.setImageResource(R.drawable.ic_file_txt);
        } else if (fileExtension.contains("apk")) {
            Flog.a("MimeTypeTAG", "apk");
            imageView.setImageResource(R.drawable.ic_file_apk);
        } else if (fileExtension.contains("ipa")) {
            Flog.a("MimeTypeTAG", "ipa");
            imageView.setImageResource(R.drawable.ic_file_ipa);
        } else if (fileExtension.contains("zip") || fileExtension.contains("rar") || fileExtension.contains("7z")) {
            Flog.a("MimeTypeTAG", "zip");
            imageView.setImageResource(R.drawable.ic_file_zip);
        } else if (fileExtension.contains("java") || fileExtension.equalsIgnoreCase("c") || fileExtension.contains("jar") || fileExtension.contains("html") || fileExtension.contains("htm") || fileExtension.contains("js") || fileExtension.contains("jsp")) {
            Flog.a("MimeTypeTAG", "code");
            imageView.setImageResource(R.drawable.ic_file_with_code_inside);
        } else {
            Flog.a("MimeTypeTAG", "normal");
            imageView.setImageResource(R.drawable.ic_file);
        }
    }

    /**
     * Below 1 MiB the value is always given in kilobytes, otherwise in the unit matching its
     * range, formatted with two decimals. For example, 10 bytes gives "0.01", 1536 gives "1.50"
     * and 3221225472 gives "3.00" with the gigabyte symbol. DecimalFormat uses the default locale,
     * so the separator may be a comma.
     */
    private String getSizeInMegaBytesOrGigaBytes(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        float kb = size / ((float) 1024);
        float mb = size / ((float) 1024 * 1024);
        float gb = size / ((float) 1024 * 1024 * 1024);
        float tb = size / ((float) 1024 * 1024 * 1024 * 1024);

        if (size < 1024 * 1024) {
            return decimalFormat.format(kb) + " " + mContext.getString(R.string.kilobyte_symbol);
        } else if (size < 1024 * 1024 * 1024) {
            return decimalFormat.format(mb) + " " + mContext.getString(R.string.megabyte_symbol);
        } else if (size < 1024 * 1024 * 1024 * 1024L) {
            return decimalFormat.format(gb) + " " + mContext.getString(R.string.gigabyte_symbol);
        } else if (size >= 1024 * 1024 * 1024 * 1024L) {
            return decimalFormat.format(tb) + " " + mContext.getString(R.string.terabyte_symbol);
        }
        return "0";
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding only sets their
     * content.
     */
    public static class FileListViewHolder extends RecyclerView.ViewHolder {

        private TextView mTVName;
        private TextView mTVData;
        private ImageView mIVModeIcon;
        private ImageView mIVFileTypeIcon;
        private RelativeLayout mRLMain;
        private TextView mTVRowId;

        FileListViewHolder(View v) {
            super(v);
            mRLMain = v.findViewById(R.id.fileListItemRLMain);
            mTVName = v.findViewById(R.id.fileListItemTVName);
            mTVData = v.findViewById(R.id.fileListItemTVFileData);
            mIVModeIcon = v.findViewById(R.id.fileListItemIVImageMode);
            mIVFileTypeIcon = v.findViewById(R.id.fileListItemIVFileType);
            mTVRowId = v.findViewById(R.id.rowId);
        }
    }

    /**
     * Receives the root view of the tapped row's hierarchy and the adapter position read when the
     * size line was tapped.
     */
    public interface deleteButtonClickListener {
        void onDeleteButtonClickListener(View view, int position);

    }
}
