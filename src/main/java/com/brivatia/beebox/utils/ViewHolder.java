/*
 * Caches child lookups for a row in a SparseArray stored as the row's tag, so findViewById runs
 * once per id per row. The row's tag must hold nothing else, since it is cast to SparseArray.
 */
package com.brivatia.beebox.utils;

import android.util.SparseArray;
import android.view.View;

/** 列表项的子View缓存，存在convertView的tag里 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
