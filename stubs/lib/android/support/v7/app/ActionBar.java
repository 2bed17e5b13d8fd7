package android.support.v7.app;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

/** Stand-in for appcompat-v7's ActionBar, which no registry serves: just the members BeeBox calls. */
public class ActionBar {
	public static final int DISPLAY_SHOW_CUSTOM = 0x10;
	private final Toolbar mToolbar;

	/**
	 * Concrete here, while appcompat's ActionBar is abstract.
	 */
	ActionBar(Toolbar toolbar) {
		mToolbar = toolbar;
	}

	// The bar shows only its custom view: the display flags change nothing here.
	public void setDisplayOptions(int options) {
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
	}

	public void setCustomView(View view, LayoutParams layoutParams) {
		mToolbar.removeAllViews();
		mToolbar.addView(view, layoutParams);
	}

	public void hide() {
		mToolbar.setVisibility(View.GONE);
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
