/*
 * On each change it is told of, reads the body of the newest inbox SMS, since the rows are sorted
 * by date descending. The first run of 4 to 6 digits in that body is placed into the given
 * EditText.
 */
package com.brivatia.beebox.logic;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 监听短信，收到验证码后自动填入 */
public class SmsContent extends ContentObserver {
	private Activity activity;
	private EditText codeView;

	public SmsContent(Activity activity, Handler handler, EditText codeView) {
		super(handler);
		this.activity = activity;
		this.codeView = codeView;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// find takes the earliest match, e.g. "code 482913, valid 5 min" fills 482913, and
				// a longer run such as 12345678 yields only 123456.
				Matcher m = Pattern.compile("\\d{4,6}").matcher(cursor.getString(0));
				if (m.find())
					codeView.setText(m.group());
			}
		} catch (Exception e) {
			// 没有读短信权限或无短信
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
