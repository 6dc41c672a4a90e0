package com.norvilin.bullet.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * One image loader for the whole app, bound to the application context. The request options set
 * last apply to every later load.
 */
public class GlideLoader {

    private static GlideLoader mInstance;
    private final Context mContext;
    private RequestOptions mRequestOptions = new RequestOptions();

    private GlideLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GlideLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GlideLoader(context);
        }
        return mInstance;
    }

    public void setCustomRequestOptions(RequestOptions requestOptions) {
        mRequestOptions = requestOptions != null ? requestOptions : new RequestOptions();
    }

    /**
     * Loads the image file at absolutePath into target. A null path loads nothing, so the error
     * drawable of the options is shown.
     */
    public void load(String absolutePath, ImageView target) {
        File file = absolutePath != null ? new File(absolutePath) : null;
        Glide.with(mContext)
                .load(file)
                .apply(mRequestOptions)
                .into(target);
    }

    /**
     * Cancels the load pending for target, if any.
     */
    public void clear(ImageView target) {
        Glide.with(mContext).clear(target);
    }
}
