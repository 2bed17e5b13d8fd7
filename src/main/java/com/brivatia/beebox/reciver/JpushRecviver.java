/*
 * Receives push-SDK broadcasts and routes them by action. Registration IDs and connection changes
 * are only logged. Custom messages of type "10" trigger a server fetch whose results are stored as
 * message rows. Received notifications may save an order, then fan out app-internal broadcasts or
 * store a message. Opened notifications start an activity. Every path reads a "type" field from
 * the JSON in EXTRA_EXTRA, and a "sj12" prefix marks an order payload after "#". onReceive first
 * decodes the saved user into mUserInfo, which the storing methods read for the user name; the
 * generated subclass injects the DAOs and mPref before onReceive runs.
 */
package com.brivatia.beebox.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageCategory;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.OrderVerifyModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BusinessOptionActivity_;
import com.brivatia.beebox.ui.WelcomActivity_;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EReceiver
public class JpushRecviver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * Individual message rows: code "2" rows come from notifications and code "1" rows from the
	 * server fetch.
	 */
	@OrmLiteDao(helper = DataBaseHelper.class)
	RuntimeExceptionDao<MessageInfo, Long> infoDao;

	/**
	 * Category rows looked up by code "1" or "2", whose date and short text are overwritten with
	 * the newest message.
	 */
	@OrmLiteDao(helper = DataBaseHelper.class)
	RuntimeExceptionDao<MessageCategory, Long> categoryDao;
	/**
	 * Orders saved from "sj12" notifications and later queried by "orderId" when such a
	 * notification is opened.
	 */
	@OrmLiteDao(helper = DataBaseHelper.class)
	RuntimeExceptionDao<OrderVerifyModel, Long> orderDao;

	@Pref
	PreferencesUtils_ mPref;

	/**
	 * Replaced on every broadcast; when null, stored messages get an empty userName.
	 */
	UserInfo mUserInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Decoded on each broadcast, so message rows carry the mobile number saved at that moment.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo()
				.get());

		Bundle bundle = intent.getExtras();
		Log.d(TAG,
				"[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));

		// Actions are compared in order and only the first match runs.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			// 接受一条自定义消息
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			// The same extras JSON is parsed again in procressNotification. A JSONException here,
			// such as a missing "type", is caught, so procressNotification still runs below.
			String _extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String _type;
			try {
				_type = new JSONObject(_extra).getString("type");

				// Example: type "sj12#{...}" split on "#" leaves the JSON object in response[1],
				// which must carry pickup, orderInfo, orderId and storeid.
				if (_type.startsWith("sj12")) {
					// 将订单存入到数据库中
					String[] response = _type.split("#");
					JSONObject resObj = new JSONObject(response[1]);
					int isPick = resObj.getInt("pickup");
					String orderInfo = resObj.getString("orderInfo");
					long orderId = resObj.getLong("orderId");
					long shopId = resObj.getLong("storeid");
					// createIfNotExists does nothing when a row with the same id already exists,
					// so a repeated notification adds no second row.
					orderDao.createIfNotExists(new OrderVerifyModel(orderId,
							shopId, orderInfo, isPick));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs for every received notification, whatever the "sj12" block did.
			procressNotification(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// 单击一条通知

			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			String _extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String _type;
			try {
				_type = new JSONObject(_extra).getString("type");
				if (_type.startsWith("sj12")) {
					boolean isDel = false;
					// 查询该订单是否被删除
					String[] response = _type.split("#");
					JSONObject resObj = new JSONObject(response[1]);
					int isPick = resObj.getInt("pickup");
					String orderInfo = resObj.getString("orderInfo");
					long orderId = resObj.getLong("orderId");
					// isDel ends up true exactly when no stored row has this orderId.
					List<OrderVerifyModel> list = orderDao.queryForEq(
							"orderId", orderId);
					if (list.size() != 0) {
						isDel = false;
					} else {
						isDel = true;
					}
					Intent i = new Intent(context,
							BusinessOptionActivity_.class);
					// The pickup flag is inverted: pickup 1 gives isPickup false, and any other
					// value gives true.
					i.putExtra("isPickup", (isPick == 1 ? false : true));
					i.putExtra("orderInfo", orderInfo);
					i.putExtra("orderId", orderId);
					i.putExtra("isDel", isDel);
					// NEW_TASK is required because a receiver's context is not an activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else {
					// Other types open the welcome screen with the whole push bundle attached.
					// SINGLE_TOP reuses an instance already on top instead of stacking another.
					Intent i = new Intent(context, WelcomActivity_.class);
					i.putExtras(bundle);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(i);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// The connection flag comes straight from the intent, not from the bundle.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 处理系统推送的通知信息
	 * 
	 * @param context
	 * @param bundle
	 */
	private void procressNotification(Context context, Bundle bundle) {
		JSONObject _object;
		// Dispatches on type. "7" and "9" are stored as messages. "5" and "6" send two refresh
		// broadcasts and store nothing. "8" broadcasts data parsed from the alert. Types starting
		// with "pt" may send one broadcast and are always stored. Any other type does nothing.
		String _extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			_object = new JSONObject(_extra);
			String _type = _object.getString("type");
			if (_type.equals("7") || _type.equals("9")) {
				disposeNotifiyMessage(context, bundle, _object);
			} else if (_type.equals("5") || _type.equals("6")) {
				// 当消息为新的接单消息时，通知刷新订单信息
				Intent _hasExpresserIntent = new Intent("has_expresser");
				context.sendBroadcast(_hasExpresserIntent);
				// 当消息为新的接单/状态改变消息时，发送订单列表刷新消息
				Intent _refreashSendExpressIntent = new Intent(
						"refreash_send_express");
				context.sendBroadcast(_refreashSendExpressIntent);
			} else if (_type.equals("8")) {
				// 当消息为付款消息时将付款消息系统发出
				String[] _contentSplit = bundle.getString(
						JPushInterface.EXTRA_ALERT).split(",");
				// The alert text is read as comma-separated "label:value" pairs. For example,
				// "a:42,b:10.5" gives expressId 42 and money "10.5". A non-integer first value
				// throws NumberFormatException, which the JSONException handler does not catch.
				Intent _expressCanPayIntent = new Intent("express_can_pay");
				_expressCanPayIntent.putExtra("expressId",
						Integer.parseInt(_contentSplit[0].split(":")[1]));
				_expressCanPayIntent.putExtra("money",
						_contentSplit[1].split(":")[1]);
				context.sendBroadcast(_expressCanPayIntent);
			} else if (_type.startsWith("pt")) {
				// 当消息为费用提醒消息时发送刷新广播
				if (_type.equals("pt21")) {
					// Only "pt21" and "pt41" send a broadcast; every "pt" type still reaches the
					// storage call below.
					Intent _arrendsNeedPayIntent = new Intent(
							"arrends_need_pay");
					context.sendBroadcast(_arrendsNeedPayIntent);
				} else if (_type.equals("pt41")) {
					Intent _refreashSendArrendsIntent = new Intent(
							"refreash_send_arrends");
					context.sendBroadcast(_refreashSendArrendsIntent);
				}
				disposeNotifiyMessage(context, bundle, _object);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对系统广播消息进行处理
	 * 
	 * @param context
	 * @param bundle
	 * @param _object
	 * @throws JSONException
	 */
	private void disposeNotifiyMessage(Context context, Bundle bundle,
			JSONObject _object) throws JSONException {
		MessageInfo info;
		// Builds a code "2" row and uses the notification id as both msgId and qkid.
		String _title = bundle
				.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String _content = bundle.getString(JPushInterface.EXTRA_ALERT);
		int notifactionId = bundle
				.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

		// senddate is taken as epoch milliseconds, because Date(long) expects them. The format
		// uses the device's default time zone; Locale.CHINA only affects formatting symbols.
		long _sendTime = _object.getLong("senddate");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String sendTime = sdf.format(new Date(_sendTime));
		info = new MessageInfo();
		info.msgId = notifactionId;
		info.date = sendTime;
		info.isRead = 0;
		info.msgCode = "2";
		info.msgImg = "";
		info.msgInfo = _content;
		info.msgUrl = "";
		info.title = _title;
		if (mUserInfo != null) {
			info.userName = mUserInfo.getMobile();
		} else {
			info.userName = "";
		}

		info.qkid = notifactionId + "";

		// 更新消息分类
		MessageCategory category = categoryDao.queryForEq("code", "2").get(0);
		// get(0) needs a category row with code "2" to exist; with none it throws
		// IndexOutOfBoundsException.
		category.msgDate = sendTime;
		category.shortMsg = _content;
		categoryDao.update(category);

		// 发送消息到消息提示界面
		Intent intent = new Intent("MessgageCat_reflash");
		// The refresh broadcast goes out before the message row below is inserted.
		context.sendBroadcast(intent);

		infoDao.create(info);
	}

	/**
	 * 处理自定义消息
	 * 
	 * @param bundle
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		JSONObject _obj;

		// Only type "10" is handled; other custom types are silently ignored.
		String _extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			_obj = new JSONObject(_extra);
			String _type = _obj.getString("type");
			if (_type.equals("10")) {
				disposeMessage(context, _obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对拉去的消息进行处理，写入数据库
	 * 
	 * @param _obj
	 * @throws JSONException
	 */
	private void disposeMessage(Context context, JSONObject _obj)
			throws JSONException {

		// The id stays a string because it is sent back to the server unchanged.
		String _idStr = _obj.getString("id");
		long _sendTime = _obj.getLong("senddate");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String sendTime = sdf.format(new Date(_sendTime));

		getMessageInfo(context, _idStr, sendTime);

	}

	private void getMessageInfo(final Context context, final String _id,
			final String sendTime) {
		// The POST is asynchronous, so the handler runs after onReceive has returned, using the
		// captured context and sendTime. Only a response whose code is "OK" is processed.
		RequestParams rParam = new RequestParams();
		rParam.put("id", _id);

		RequestFactory.post(RequestFactory.GET_MESSAGE_INFO, rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("code").equals("OK")) {
								JSONArray data = response.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject _dataObj = data.getJSONObject(i);
									MessageInfo info;

									info = new MessageInfo();
									// Each array element becomes its own row with msgCode "1".
									// Every row shares qkid equal to the requested id and the
									// push's senddate rather than any date in the response.
									info.msgId = _dataObj.getInt("id");
									info.date = sendTime;
									info.isRead = 0;
									info.msgCode = "1";
									info.msgImg = _dataObj.getString("msgimg");
									info.msgInfo = _dataObj
											.getString("shormsg");
									info.msgUrl = _dataObj.getString("msgurl");
									info.title = _dataObj.getString("title");
									if (mUserInfo != null) {
										info.userName = mUserInfo.getMobile();
									} else {
										info.userName = "";
									}

									info.qkid = _id;

									// 更新消息分类
									// 保证最新一条消息能够进行显示

									if (i == 0) {
										// Only the first element updates category "1" and triggers
										// the refresh. get(0) needs that category row to exist.
										MessageCategory category = categoryDao
												.queryForEq("code", "1").get(0);
										category.msgDate = sendTime;
										category.shortMsg = _dataObj
												.getString("shormsg");
										categoryDao.update(category);
										// 发送消息到消息提示界面
										Intent intent = new Intent(
												"MessgageCat_reflash");
										context.sendBroadcast(intent);
									}

									// A JSONException partway through the array stops the loop,
									// but rows already created stay in the table.
									infoDao.create(info);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Notification id and connection flag are read with their own typed getters, since
	 * Bundle.getString returns null for non-string values.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
