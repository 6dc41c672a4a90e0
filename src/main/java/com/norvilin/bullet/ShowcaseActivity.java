/*
 * Runs the first-launch walkthrough. onCreate builds four ShowcaseItem pages, each with a title, a
 * content string and a drawable, and hands them to a ShowcasePagerAdapter inside a ViewPager,
 * whose TabLayout draws the page dots. A page-change listener keeps the Next button's label and
 * the Previous button's visibility in step with the current page. The Next click handler reads
 * that label to decide whether to move forward or to finish. Finishing saves two preference flags,
 * starts MainActivity after a 450 ms delay and closes this screen, while onResume calls
 * revealActivity on the same two views the finish path passes to hideActivityRightCorner.
 */
package com.norvilin.bullet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvilin.bullet.data.adapter.ShowcasePagerAdapter;
import com.norvilin.bullet.data.model.ShowcaseItem;
import com.norvilin.bullet.util.Flog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShowcaseActivity extends BaseActivity {
	
	/**
	 * Holds the pages in display order; its size limits both buttons' page moves and decides which
	 * page counts as the last.
	 */
	private List<ShowcaseItem> mItemList = new ArrayList<ShowcaseItem>();
	private TextView mTVNext, mTVPrevious;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, since the platform rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_showcase);
		
		Flog.a("TesterTAG", "ShowcaseActivity");
		
		mTVNext = (TextView) findViewById(R.id.activityShowcaseTVNext);
		mTVPrevious = (TextView) findViewById(R.id.activityShowcaseTVPrevious);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		
		// The order of the adds is the page order: index 0 shows the launcher icon and index 3,
		// the last page, the smartphone drawable.
		ShowcaseItem showcaseItem = new ShowcaseItem();
		showcaseItem.title = getString(R.string.showcase_1_title_);
		showcaseItem.content = getString(R.string.showcase_1_content);
		showcaseItem.imageResId = R.drawable.ic_launcher;
		mItemList.add(showcaseItem);
		
		showcaseItem = new ShowcaseItem();
		showcaseItem.title = getString(R.string.showcase_2_title_);
		showcaseItem.content = getString(R.string.showcase_2_content);
		showcaseItem.imageResId = R.drawable.ic_transfer_desktop_mobile;
		mItemList.add(showcaseItem);
		
		showcaseItem = new ShowcaseItem();
		showcaseItem.title = getString(R.string.showcase_3_title_);
		showcaseItem.content = getString(R.string.showcase_3_content);
		showcaseItem.imageResId = R.drawable.ic_lock;
		mItemList.add(showcaseItem);
		
		showcaseItem = new ShowcaseItem();
		showcaseItem.title = getString(R.string.showcase_4_title_);
		showcaseItem.content = getString(R.string.showcase_4_content);
		showcaseItem.imageResId = R.drawable.ic_smartphone;
		mItemList.add(showcaseItem);
		
		ShowcasePagerAdapter adapter = new ShowcasePagerAdapter(this, mItemList);
		viewPager.setAdapter(adapter);
		adapter.setOnFinishButtonClickListener(new ShowcasePagerAdapter.finishButtonClickListener()
		{

			@Override
			public void onFinishButtonClickListener(View view, int position)
			{
				
			}
			
		});
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
		// Passing true makes the dots refresh themselves when the adapter's data changes.
		tabLayout.setupWithViewPager(viewPager, true);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int pos, float posOffset, int posOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int pos)
			{
				// With four items the last index is 3, so page 3 gets the got-it label and keeps
				// Previous shown, page 0 gets Next and hides Previous, and pages 1 and 2 get Next
				// with Previous shown. The last-page test comes first, so with a single item page
				// 0 would get the got-it label.
				if (pos >= mItemList.size() - 1) {
					Flog.a("instantiateItemTAG", "1");
					mTVNext.setText(R.string.got_it);
					showPreviousButton(true);
				} else if (pos == 0) {
					Flog.a("instantiateItemTAG", "2");
					mTVNext.setText(R.string.next);
					showPreviousButton(false);
				} else {
					Flog.a("instantiateItemTAG", "3");
					mTVNext.setText(R.string.next);
					showPreviousButton(true);
				}
			}
		});
		
		mTVNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The button's label doubles as its mode: while it reads the next string a click
				// moves one page forward, otherwise it finishes the walkthrough. The comparison
				// ignores case.
				if (mTVNext.getText().toString().equalsIgnoreCase(getString(R.string.next))) {
					final int position = viewPager.getCurrentItem() + 1;

					// On the last page this is the item count, for example 3 + 1 = 4, so no move
					// is made.
					if (position < mItemList.size()) {
						viewPager.setCurrentItem(position, true);
					}
				} else {
					// pref_showcase_shown is the flag StartActivity reads to skip this screen on
					// later launches.
					mPrefs.edit().putBoolean("pref_first_start", false).apply();
					mPrefs.edit().putBoolean("pref_showcase_shown", true).apply();
					
					mEnableCircularAnimation = true;
					hideActivityRightCorner(findViewById(R.id.activityShowcaseRLMain), findViewById(R.id.activityShowcaseViewCircularReveal));
					
					// Start the main screen once the hide animation has played
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							startActivity(new Intent(ShowcaseActivity.this, MainActivity.class));
							ShowcaseActivity.this.finish();
						}
					}, 450L);
				}
			}
		});
		
		mTVPrevious.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// From the first page this gives -1, and the click does nothing.
				final int position = viewPager.getCurrentItem() - 1;

				if (position >= 0) {
					viewPager.setCurrentItem(position, true);
				}
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// This runs on every resume, not only the first, so the reveal plays again whenever the
		// screen comes back to the front.
		revealActivity(findViewById(R.id.activityShowcaseRLMain), findViewById(R.id.activityShowcaseViewCircularReveal));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Fades Previous in or out over one second instead of switching it at once. Each branch acts
	 * only when the button is in the opposite state, so repeated calls with the same argument
	 * start no new fade. The visibility itself changes only in onAnimationEnd, so during the fade
	 * the button still reports its old visibility.
	 */
	private void showPreviousButton(boolean show)
	{
		if (show) {
			if (mTVPrevious.getVisibility() == View.INVISIBLE) {
				// Drops any fade still attached to the view before the new one starts.
				mTVPrevious.clearAnimation();
				final Animation animation = AnimationUtils.loadAnimation(ShowcaseActivity.this, R.anim.fade_in);
				// Replaces whatever duration the fade resource declares with 1000 ms.
				animation.setDuration(TimeUnit.SECONDS.toMillis(1));
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mTVPrevious.setVisibility(View.VISIBLE);
						mTVPrevious.clearAnimation();
						animation.cancel();
					}
				});
				mTVPrevious.startAnimation(animation);
			}
		} else {
			if (mTVPrevious.getVisibility() == View.VISIBLE) {
				mTVPrevious.clearAnimation();
				final Animation animation = AnimationUtils.loadAnimation(ShowcaseActivity.this, R.anim.fade_out);
				animation.setDuration(TimeUnit.SECONDS.toMillis(1));
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// INVISIBLE, unlike GONE, keeps the button's layout space, so the rest of
						// the screen does not shift when it hides.
						mTVPrevious.setVisibility(View.INVISIBLE);
						mTVPrevious.clearAnimation();
						animation.cancel();
					}
				});
				mTVPrevious.startAnimation(animation);
			}
		}
	}
}
