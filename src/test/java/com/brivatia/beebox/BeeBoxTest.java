package com.brivatia.beebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.http.RequestFactory;

import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.LruJsonCache;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wlgserver.WLGServer;

/** The base of the tests: the server stand-in on loopback, the app under Robolectric, and waits for async answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeeBoxTest.FileImageView.class)
public abstract class BeeBoxTest {
	protected WLGServer server;

	/** Robolectric's legacy graphics can't decode a file: Uri on SDK 35 (ImageDecoder by fd): the view reads the file. */
	@Implements(ImageView.class)
	public static class FileImageView extends ShadowView {
		@Implementation
		protected Drawable getDrawableFromUri(Uri uri) {
			// Reads the file through the Uri's path, bypassing the fd-based decoder.
			return Drawable.createFromPath(uri.getPath());
		}
	}

	/** ORMLite's helpers are static: a helper left open by an earlier test would still point at that test's database. */
	@Before
	public void freshDatabase() throws Exception {
		// The helper is closed through whichever field holds it, then both fields are nulled so
		// the next getHelper builds a helper on this test's database.
		for (Field f : new Field[] { OpenHelperManager.class.getDeclaredField("helper"), DataBaseHelper.class.getDeclaredField("instance") }) {
			f.setAccessible(true);
			if (f.get(null) != null) {
				((DataBaseHelper) f.get(null)).close();
			}
			f.set(null, null);
		}
	}

	@Before
	public void startServer() {
		server = WLGServer.start();
		// Clears data left by an earlier test in the same server.
		server.reset();
		ConstVar.isNetworkConnected = true;
		// The cache is a static singleton, so without this reset it would carry answers across
		// tests.
		ReflectionHelpers.setStaticField(LruJsonCache.class, "instance", null); // a new process has no cached answers
	}

	/** Runs the main looper until cond holds (async HTTP answers arrive on their own threads). */
	protected static void until(Callable<Boolean> cond) {
		try {
			// 500 rounds with a 20 ms sleep give about 10 s before the test fails.
			for (int i = 0; i < 500; i++) {
				// Idles first, so callbacks already posted to the main looper run before cond is
				// checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from cond, or an interrupted sleep, fails the test.
			throw new AssertionError(e);
		}
		fail("condition not reached; last toast: " + lastToast());
	}

	/** A request that the app, or another user's app, sent earlier: straight to the server; returns its data. */
	protected static Object post(String action, Object... kv) throws Exception {
		RequestParams p = new RequestParams();
		// kv alternates key and value, and an odd length throws. Example: ("storeid", 5) sends
		// "5". Files are sent as uploads.
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof File) {
				p.put((String) kv[i], (File) kv[i + 1]);
			} else {
				p.put((String) kv[i], "" + kv[i + 1]);
			}
		}
		final JSONObject[] r = new JSONObject[1];
		// SyncHttpClient answers on the calling thread, so r[0] is set once post returns.
		new SyncHttpClient().post(RequestFactory.URL_SERVER + "/" + action + ".do", p, new TextHttpResponseHandler() {
			public void onSuccess(int status, Header[] headers, String body) {
				r[0] = JSON.parseObject(body);
			}

			public void onFailure(int status, Header[] headers, String body, Throwable t) {
				throw new AssertionError(t);
			}
		});
		// Any code other than "OK" fails the test, with the server's msg as the message.
		assertEquals(r[0].getString("msg"), "OK", r[0].getString("code"));
		return r[0].get("data");
	}

	protected static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity that a started intent names, created and resumed. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name its component. An implicit intent has no component and throws
			// here.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the given one started. */
	protected static <T extends Activity> T next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			fail("no activity started from " + from.getClass().getSimpleName());
		}
		return open(i);
	}

	/** Whether a shown TextView in the tree holds the text. */
	protected static boolean shows(View v, String text) {
		// A hidden ancestor hides every text below it, even in children marked VISIBLE.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles so that work posted by the click handler runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
