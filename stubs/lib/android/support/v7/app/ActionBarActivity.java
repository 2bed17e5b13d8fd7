package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry serves: just the members BeeBox calls.
 * The bar is a Toolbar placed above the screen's layout, so findViewById finds the custom bar view too;
 * setCustomView may come before or after setContentView.
 */
public class ActionBarActivity extends FragmentActivity {
	private Toolbar mToolbar;
	private ActionBar mActionBar;

	public ActionBar getSupportActionBar() {
		if (mActionBar == null) {
			mToolbar = new Toolbar(this);
			mActionBar = new ActionBar(mToolbar);
		}
		return mActionBar;
	}

	@Override
	public void setContentView(int layoutResID) {
		FrameLayout content = new FrameLayout(this);
		getLayoutInflater().inflate(layoutResID, content);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		getSupportActionBar();
		if (mToolbar.getParent() != null) {
			((ViewGroup) mToolbar.getParent()).removeView(mToolbar);
		}
		root.addView(mToolbar, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density));
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
	}
}
