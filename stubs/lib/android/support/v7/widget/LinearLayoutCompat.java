package android.support.v7.widget;

import android.widget.LinearLayout;

/** Stand-in for appcompat-v7's LinearLayoutCompat, which no registry serves: BeeBox uses only its LayoutParams. */
public class LinearLayoutCompat {
	/**
	 * Only LayoutParams here; appcompat's class is itself a layout.
	 */
	public static class LayoutParams extends LinearLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
