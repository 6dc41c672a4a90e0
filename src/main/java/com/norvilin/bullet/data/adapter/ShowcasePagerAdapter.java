/*
 * Feeds a ViewPager one page per ShowcaseItem: instantiateItem inflates the showcase layout, fills
 * its image, title and content, adds it to the container and returns the view itself as the page
 * key, which isViewFromObject compares by identity and destroyItem removes. The view fields are
 * overwritten on every instantiateItem call, so they always refer to the most recently built page.
 */
package com.norvilin.bullet.data.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.norvilin.bullet.R;
import com.norvilin.bullet.data.model.ShowcaseItem;
import com.norvilin.bullet.util.Base.Base;

import java.util.ArrayList;
import java.util.List;

public class ShowcasePagerAdapter extends PagerAdapter {

    finishButtonClickListener        mFinishButtonClickListener;

    private ShowcaseItem             mItem;
    private ViewGroup                mItemViewGroup;
    private LinearLayout             mLLRoot;
    private TextView                 mTVTitle, mTVContent;
    private ImageView                mIVImage;
    private List<ShowcaseItem>       mItemList = new ArrayList<>();
    private Context                  mContext;

    private final int ITEM_RES_LAYOUT_ID = R.layout.showcase_item;

    public interface finishButtonClickListener {
        void onFinishButtonClickListener(View pView, int pWhichClick);
    }

    public ShowcasePagerAdapter(Context context, List<ShowcaseItem> pItemList) {
        mContext = context;
        mItemList = pItemList;
    }

    public void setOnFinishButtonClickListener(finishButtonClickListener pFinishButtonClickListener) {
        mFinishButtonClickListener = pFinishButtonClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position comes from ViewPager and stays below getCount; a null entry in the list is
        // skipped below, leaving that slot without a page.
        mItem = mItemList.get(position);

        if (!Base.isNull(mItem)) {
            mItemViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(ITEM_RES_LAYOUT_ID, container, false);
            mLLRoot = (LinearLayout) mItemViewGroup.findViewById(R.id.showcaseItemLLTextImageContainer);

            mIVImage = (ImageView) mItemViewGroup.findViewById(R.id.showcaseItemIVImage);
            mTVTitle = (TextView) mItemViewGroup.findViewById(R.id.showcaseItemTVTitle);

                // Only the first page gets the script font, loaded from assets each time that page
                // is instantiated; every other title is plain bold.
                if (position == 0) mTVTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/harlow_solid_italic.ttf"));
                else mTVTitle.setTypeface(Typeface.DEFAULT_BOLD);

            mTVContent = (TextView) mItemViewGroup.findViewById(R.id.showcaseItemTVContent);

            mLLRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so it is treated as
                    // unhandled.
                    return false;
                }
            });

            mIVImage.setImageResource(mItem.imageResId);
            mTVTitle.setText(mItem.title);
            mTVContent.setText(mItem.content);

            // The page is attached here because ViewPager expects instantiateItem to add its own
            // view before returning the key.
            container.addView(mItemViewGroup);

            return mItemViewGroup;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than a NullPointerException.
        return (!Base.isNull(mItemList) ? mItemList.size() : 0);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns the last page instantiated, which can be an offscreen neighbour that ViewPager built
     * ahead rather than the visible one.
     */
    public ViewGroup getRowRootView() {
        return mItemViewGroup;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
