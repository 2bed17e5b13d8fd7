/*
 * Shows the installed version name and whether a newer build is flagged. Tapping the update label
 * posts the installed version code to the check-version endpoint. The shared flag
 * ConstVar.hasNewVersion drives both the label and the click. A successful check hands the
 * download url and description to mHandler as a MSG_CHECK_VERSION message, and any non-OK reply
 * clears the flag.
 */
package com.brivatia.beebox.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {

	@ViewById
	protected TextView update;

	@ViewById
	protected TextView version;

	@AfterViews
	protected void initView() {
		setTitleLable("关于我们");
		hideSetting();
		// Fallback that is shown if the package lookup fails.
		String code = "1.0.0";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			code = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Get version
		version.setText(code);
		if (ConstVar.hasNewVersion) {
			update.setText("有新版本");
		}else {
			update.setText("最新版本");
		}
	}

	@Click(R.id.update)
	protected void updateClick() {
		// Without the flag no request is sent, and the user only sees an up-to-date toast.
		if (ConstVar.hasNewVersion) {
			try {
				CheckUpdate();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.toast("当前版本已是最新版本");
		}
	}

	public void CheckUpdate() throws PackageManager.NameNotFoundException {
		PackageInfo packInfo = getPackageManager().getPackageInfo(
				getPackageName(), 0);
		int code = packInfo.versionCode;
		sendCheckReq(code);
	}

	public void sendCheckReq(int code) {
		RequestParams rParam = new RequestParams();
		// The integer versionCode is sent as a string, so 12 becomes "12".
		rParam.put("version",code+"");
		rParam.put("client", "Android1");
		RequestFactory.post(RequestFactory.SEND_CHECK_VERSION, rParam,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("code").equals("OK")) {
								// Only the first element of the data array is used. Its url and
								// conten fields go into the bundle under the keys url and content.
								JSONObject data = response.getJSONArray("data")
										.getJSONObject(0);
								String url = data.getString("url");
								String content = data.getString("conten");
								
								Message msg = mHandler.obtainMessage(MSG_CHECK_VERSION);
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								bundle.putString("content", content);
								msg.setData(bundle);
								msg.sendToTarget();
							}else {
								// Any code other than OK clears the shared flag, so later clicks
								// stop sending requests.
								ConstVar.hasNewVersion = false;
							}
							hideLoading();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
