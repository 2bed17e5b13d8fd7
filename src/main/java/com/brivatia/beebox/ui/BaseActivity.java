/*
 * Base class for the app's screens. Every screen except MainActivity gets a custom action bar
 * view. It tracks the foreground activity in ConstVar and in a static set, and offers helpers for
 * the loading dialog, the title, the action bar buttons and verification code requests. It also
 * runs the app update flow. A MSG_CHECK_VERSION message posted to mHandler shows a dialog, and
 * confirming it creates pBar and calls downFile. downFile streams the APK on a background thread
 * into private storage and posts MSG_UPDATE_PERCENT messages. down() then cancels pBar on the
 * handler's thread and opens the installer through update(), using the newApkName shared by these
 * steps.
 */
package com.brivatia.beebox.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.simplealertdialog.SimpleAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity {

	public static final String RESPONSE_ERROR = "error";
	public static final String RESPONSE_OK = "OK";
	/**
	 * Live activities, added in onCreate and removed in onDestroy or onStop; as a set it ignores
	 * duplicates and keeps no order.
	 */
	public static Set<Activity> activityStack = new HashSet<Activity>();
	/**
	 * Replaced on each showLoading call, so hideLoading dismisses only the most recent dialog.
	 */
	protected SimpleAlertDialog mProgressDialog;
	
	// 版本更新
	public static final int MSG_CHECK_VERSION = 0x101;

	// 下载进度
	public static final int MSG_UPDATE_PERCENT = 0x103;

	public ProgressDialog pBar;

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity (the
	 * main thread). This is why the download thread routes progress and completion through it.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_CHECK_VERSION: {
					Bundle bundle = msg.getData();
					final String url = bundle.getString("url");
					String content = bundle.getString("content");
					final int force = bundle.getInt("force");
					// Takes the part after the last slash, e.g. "a/b/app.apk" gives "app.apk";
					// with no slash lastIndexOf is -1 and the whole string is kept.
					newApkName = url.substring(url.lastIndexOf("/") + 1);// 获取新包名字
					ConstVar.hasNewVersion = true;
					Dialog dialog = new AlertDialog.Builder(BaseActivity.this)
							.setTitle("检测到新版本").setMessage(content)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {

									// pBar must exist before downFile, which shows it, and before
									// any progress message reaches the handler.
									pBar = new ProgressDialog(BaseActivity.this);
									pBar.setTitle("升级中...");
									pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									pBar.setCancelable(false);
									downFile(url);
								}
							})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.cancel();
								// With force equal to 1, declining the update closes this screen.
								if (force == 1) {
									finish();
								}
							}
						}).create();
					dialog.show();
					break;
				}

				case MSG_UPDATE_PERCENT: {
					// arg1 carries the percentage computed in downFile, from 0 to 100.
					pBar.setProgress(msg.arg1);
					break;
				}
				default:
					break;
				}
			}
		}

	};

	/**
	 * Depth-first collection of descendant TextViews; the view passed in is never included itself,
	 * and a non-ViewGroup yields an empty list.
	 */
	public List<TextView> getAllTextViews(View view) {
		List<TextView> allchildren = new ArrayList<TextView>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				if (viewchild instanceof TextView) {
					allchildren.add((TextView) viewchild);
				}
				allchildren.addAll(getAllTextViews(viewchild));
			}
		}
		return allchildren;
	}

	public void hideLoading() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	public void jumpToActivity(Class<? extends Activity> cls) {
		this.startActivity(new Intent(this, cls));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainActivity keeps its own bar, so actionbar stays null there and hideActionBar must not
		// be called on it.
		if (!(this instanceof MainActivity)) {
			actionbar = this.getSupportActionBar();
			View actionview = LayoutInflater.from(this).inflate(
					R.layout.customer_actionbar_view, null);
			android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setCustomView(actionview, lp);
			// The custom view's parent is cast to Toolbar, and its insets are zeroed so the view
			// spans the full width.
			Toolbar parent = (Toolbar) actionview.getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
		
		
		ConstVar.appContext = this;
		if (ConstVar.currentActivity != this) {
			ConstVar.currentActivity = this;// 使此变量持有当前activity的值
			activityStack.add(this);
		}
	}

	protected void onDestroy() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
		activityStack.remove(this);
	}

	public void onReqFail(String errorMsg) {
		this.hideLoading();
	}

	public void onStart() {
		super.onStart();
		if (ConstVar.currentActivity != this) {
			ConstVar.currentActivity = this;// 使此变量持有当前activity的值
		}
	}

	public void onStop() {
		super.onStop();
		// Clears only if this is still the current activity. A newly started activity runs onStart
		// before the old one's onStop, so the newer value is kept.
		if (ConstVar.currentActivity == this) {
			synchronized (ConstVar.currentActivity) {
				ConstVar.currentActivity = null;
				activityStack.remove(this);
			}
		}
	}

	/**
	 * Rid must name a TextView in the current view hierarchy, or the cast or setText fails.
	 */
	public void setTextViewInfo(int Rid, String info) {
		((TextView) this.findViewById(Rid)).setText(info);
	}

	public void showLoading() {
		showLoading(null);
	}

	public void showLoading(String text) {
		// Both null and empty text fall back to the default loading message.
		if (("").equals(text) || null == text) {
			text = "正在加载...";
		}
		mProgressDialog = new SimpleAlertDialog(this);
		mProgressDialog.setTitle("请等待");
		mProgressDialog.setMessage(text);
		ProgressBar bar = new ProgressBar(this);
		mProgressDialog.setView(bar);
		mProgressDialog.show();
	}

	void down() {
		mHandler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void downFailed() {
		mHandler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				ToastUtil.toastNetError();
			}
		});
	}

	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// Writes into the app's private files directory, the same place update()
						// later reads from via getFilesDir().
						fileOutputStream = openFileOutput(newApkName,MODE_PRIVATE);
						byte[] temp = new byte[1024];
						int i = 0;
						int count = 0;
						while ((i = is.read(temp)) != -1) {
							fileOutputStream.write(temp, 0, i);
							count += i;
							// 计算进度条位置
							int progress = length > 0 ? (int) (count * 100L / length) : 0;
							Message percent = mHandler.obtainMessage(MSG_UPDATE_PERCENT);
							percent.arg1 = progress;
							mHandler.sendMessage(percent);
						}
						is.close();
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Reached only when no exception was thrown; each failure path goes to
					// downFailed instead.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}
			}
		}.start();
	}

	private String newApkName;

	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getFilesDir() + "/"+ newApkName)),"application/vnd.android.package-archive");
		startActivity(intent);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home press is consumed even in MainActivity, where it does nothing.
		if (id == android.R.id.home) { // 点击左上角
			if (!(this instanceof MainActivity)) {
				this.finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public ActionBar actionbar;

	public static int GOODS_SPE_NUM = 0;

	/**
	 * Posts the mobile number. When the response code is "OK", it stores data.code in
	 * ConstVar.Vcode; otherwise it toasts the server's msg. JSON errors are only printed.
	 */
	public void sendVcode(String _phone) {
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", _phone);
		RequestFactory.post(RequestFactory.SEND_VCODE, rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				DebugLog.wtf("onSuccess -->" + statusCode);
				String resultCode;
				try {
					resultCode = response.getString("code");
					if (resultCode.equals(RESPONSE_OK)) {
						String code = response.getJSONObject("data").getString("code");
						ConstVar.Vcode = code;
					} else {
						String msg = response.getString("msg");
						ToastUtil.toast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				ToastUtil.toastNetError();
				DebugLog.e(throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * rightClick and backClick take a View, matching the signature that layout onClick attributes
	 * require.
	 */
	public void rightClick(View v) {
		jumpToActivity(SettingsActivity_.class);
	}

	public void backClick(View v) {
		this.finish();
	}

	/**
	 * INVISIBLE keeps the button's space in the layout, while hideSettings uses GONE to remove it.
	 */
	public void hideSetting() {
		findViewById(R.id.settings).setVisibility(View.INVISIBLE);
	}
	
	public void hideSettings() {
		findViewById(R.id.settings).setVisibility(View.GONE);
	}

	public void showAddGoods() {
		findViewById(R.id.addGoods).setVisibility(View.VISIBLE);
	}
	
	public void showCleanMessages(){
		findViewById(R.id.cleanMessages).setVisibility(View.VISIBLE);
	}

	public void setTitleLable(String title) {
		setTextViewInfo(R.id.title, title);
	}
	
	/**
	 * Resolves the string resource and writes it to R.id.title inside the custom action bar view.
	 */
	public void setTitleLable(int resid) {
		setTextViewInfo(R.id.title, this.getString(resid));
	}

	public void hideActionBar() {
		actionbar.hide();
	}

}
