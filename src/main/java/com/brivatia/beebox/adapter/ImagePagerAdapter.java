/*
 * Supplies one ImageView per page to a ViewPager from a list of in-memory bitmaps, and removes
 * each view when the pager drops that page.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 商品图片轮播
 */
public class ImagePagerAdapter extends PagerAdapter {

	Context mContext;
	List<Bitmap> mList;
	boolean isInfiniteLoop;

	public ImagePagerAdapter(Context _context, List<Bitmap> _list) {
		mContext = _context;
		mList = _list;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean _isInfiniteLoop) {
		isInfiniteLoop = _isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		// With setInfiniteLoop(true) the pager reports Integer.MAX_VALUE pages and positions wrap
		// onto the real list, so swiping can go on in one direction.
		return isInfiniteLoop ? Integer.MAX_VALUE : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(mContext);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The modulo maps any page to a bitmap, e.g. with 3 images page 7 shows image 1.
		view.setImageBitmap(mList.get(position % mList.size()));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
