package android.support.v7.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for appcompat-v7's Toolbar, which no registry serves: the action bar's frame around the custom view. */
public class Toolbar extends FrameLayout {
	public Toolbar(Context context) {
		super(context);
	}

	public void setContentInsetsAbsolute(int contentInsetLeft, int contentInsetRight) {
		// Sets padding, unlike appcompat, which keeps content insets separate.
		setPadding(contentInsetLeft, getPaddingTop(), contentInsetRight, getPaddingBottom());
	}
}
