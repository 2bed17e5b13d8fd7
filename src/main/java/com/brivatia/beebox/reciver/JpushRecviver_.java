/*
 * Generated subclass that wires the annotated fields of the receiver. On each broadcast it stores
 * the context, builds the preferences wrapper, and creates the three DAOs from the shared database
 * helper. It then delegates to the parent's onReceive. A DAO that fails to create is logged and
 * left unassigned.
 */
package com.brivatia.beebox.reciver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageCategory;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.model.OrderVerifyModel;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

public final class JpushRecviver_ extends JpushRecviver {

	private Context context_;

	private DataBaseHelper dataBaseHelper_;

	private void init_() {
		mPref = new PreferencesUtils_(context_);
		// OpenHelperManager hands back the shared DataBaseHelper instance from which all three
		// DAOs are created.
		dataBaseHelper_ = OpenHelperManager.getHelper(context_,
				DataBaseHelper.class);
		try {
			infoDao = RuntimeExceptionDao.createDao(
					dataBaseHelper_.getConnectionSource(), MessageInfo.class);
		} catch (SQLException e) {
			Log.e("JpushRecviver_", "Could not create DAO infoDao", e);
		}
		try {
			categoryDao = RuntimeExceptionDao.createDao(
					dataBaseHelper_.getConnectionSource(),
					MessageCategory.class);
		} catch (SQLException e) {
			Log.e("JpushRecviver_", "Could not create DAO categoryDao", e);
		}
		try {
			orderDao = RuntimeExceptionDao.createDao(
					dataBaseHelper_.getConnectionSource(),
					OrderVerifyModel.class);
		} catch (SQLException e) {
			Log.e("JpushRecviver_", "Could not create DAO orderDao", e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context_ = context;
		// Must run before super.onReceive, which reads mPref and the DAOs right away.
		init_();
		super.onReceive(context, intent);
		intent.getAction();
		intent.getScheme();
	}

}
