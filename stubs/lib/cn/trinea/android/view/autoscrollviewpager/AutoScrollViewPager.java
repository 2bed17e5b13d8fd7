package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Stand-in for Trinea's AutoScrollViewPager, which no registry serves: a ViewPager that turns to the next page every interval. */
public class AutoScrollViewPager extends ViewPager {
	private long mInterval = 1500;

	/**
	 * A touch does not pause this loop, unlike the library, which by default stops auto scrolling
	 * while the pager is touched.
	 */
	private final Runnable mScroll = new Runnable() {
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void startAutoScroll() {
		removeCallbacks(mScroll);
		postDelayed(mScroll, mInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScroll);
		super.onDetachedFromWindow();
	}
}
