/*
 * Drives the app from its launcher entry in three situations: a first run with no saved login, a
 * saved login the server accepts, and a saved login that is refused or answered badly. Each test
 * starts from launch() and checks which screen the welcome screen hands over to and which toast it
 * leaves behind. Tests that need a saved login call saveUser before launch, so the credentials are
 * already stored when the welcome screen starts.
 */
package com.brivatia.beebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.brivatia.beebox.R;

import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.City;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity of the manifest, with and without a saved user. */
public class LaunchTest extends BeeBoxTest {

	/**
	 * The intent is resolved from the manifest's launcher entry rather than a named class, so the
	 * test follows whichever activity is declared as the launcher.
	 */
	private Activity launch() {
		Context c = RuntimeEnvironment.getApplication();
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		return open(i);
	}

	/**
	 * Only the mobile and password matter here; the UserInfo saved alongside them is left empty.
	 */
	private void saveUser(String mobile, String password) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		UserInfo u = new UserInfo();
		UserInfoStoreLogic_.getInstance_(c).save(c, u, mobile, password);
	}

	@Test
	public void firstRunSeedsTheDatabaseAndShowsTheMallAfterThreeSeconds() {
		Activity welcome = launch();
		assertTrue(welcome instanceof WelcomActivity_);
		// Rows in the City table are the proof that the first run seeded the local database.
		DataBaseHelper db = OpenHelperManager.getHelper(welcome, DataBaseHelper.class);
		assertTrue(db.getRuntimeExceptionDao(City.class).countOf() > 0);
		// One second in, the welcome screen must still be open; three more seconds must pass
		// before it hands over to the main screen.
		idleFor(1);
		assertTrue(!welcome.isFinishing());
		idleFor(3);
		final Activity main = next(welcome);
		assertTrue(main instanceof MainActivity_);
		final ExpandableListView categories = (ExpandableListView) main.findViewById(R.id.business_main_left_expand_list);
		// The category list fills asynchronously, so group 0 is expanded only once the list has an
		// adapter.
		until(() -> categories.getExpandableListAdapter() != null);
		categories.expandGroup(0);
		until(() -> shows(main, "超市便利"));
	}

	@Test
	public void savedUserLogsInAgain() throws Exception {
		server.addUser("13800000001", "secret1", "Li", 1);
		saveUser("13800000001", "secret1");
		final Activity welcome = launch();
		until(() -> welcome.isFinishing());
		assertTrue(next(welcome) instanceof MainActivity_);
		// The stored login flag reads "1" only after the saved credentials were accepted.
		assertEquals("1", new PreferencesUtils_(welcome).isLogin().get());
	}

	@Test
	public void refusedSavedPasswordLeadsToLogin() throws Exception {
		server.addUser("13800000001", "secret1", "Li", 1);
		saveUser("13800000001", "changed");
		final Activity welcome = launch();
		until(() -> welcome.isFinishing());
		assertTrue(next(welcome) instanceof LoginActivity_);
		assertEquals("密码错误", lastToast());
	}

	@Test
	public void aBrokenOrFailedAutoLoginLeadsToLogin() throws Exception {
		server.addUser("13800000001", "secret1", "Li", 1);
		saveUser("13800000001", "secret1");
		// The answer reports OK but carries no user data, and the app reports that as a data error
		// rather than a wrong password.
		server.breakNext("userLogin", "{\"code\":\"OK\"}");
		final Activity welcome = launch();
		until(() -> welcome.isFinishing());
		assertTrue(next(welcome) instanceof LoginActivity_);
		assertEquals("数据异常！", lastToast());
		server.breakNext("userLogin", "{"); // an unreadable answer fails as the request does
		final Activity again = launch();
		until(() -> again.isFinishing());
		assertTrue(next(again) instanceof LoginActivity_);
		assertEquals("网络连接失败，请检查网络！", lastToast());
	}
}
