package com.brivatia.beebox.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brivatia.beebox.BeeBoxTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The database on an install that has an older one: the upgrade loads what a first run loads, once. */
public class DataBaseUpgradeTest extends BeeBoxTest {

	@Test
	public void anOlderDatabaseGetsCitiesProvincesAndMessageCategoriesOnce() {
		Context app = RuntimeEnvironment.getApplication();
		// The second round starts from the database the first round seeded. Equal counts there
		// show the rows are not loaded twice.
		for (int upgrade = 0; upgrade < 2; upgrade++) { // from an empty version 3, then from a seeded one
			SQLiteDatabase old = app.openOrCreateDatabase("BeeBox.db", Context.MODE_PRIVATE, null);
			// Setting version 3 on the existing file makes the helper treat it as an older
			// database to upgrade.
			old.setVersion(3);
			old.close();
			DataBaseHelper db = new DataBaseHelper(app);
			assertEquals(6, db.getCityDao().countOf());
			assertEquals(5, db.getProvinceDao().countOf());
			assertEquals(2, db.getMessageCategoryDao().countOf());
			db.close();
		}
	}
}
