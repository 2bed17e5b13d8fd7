/*
 * A single-line TextView whose overflowing text scrolls as a marquee that never stops.
 */
package com.brivatia.beebox.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** 始终获得焦点的TextView，长文字跑马灯滚动 */
public class Focusedtrue4TV extends TextView {

	public Focusedtrue4TV(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
