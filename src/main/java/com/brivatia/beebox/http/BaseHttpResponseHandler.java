/*
 * Turns a raw HTTP success body into a listener callback by reading a JSON envelope. When "code"
 * equals "OK", the "data" field is parsed with fastjson into mRespClazz and handed to onSuccess:
 * array text becomes a list and object text a single instance. Any other code passes "msg" to
 * onError. Transport failures go to onFailure with the error's message, and unlike the caching
 * variant nothing is stored.
 */
package com.brivatia.beebox.http;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.utils.DebugLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseHttpResponseHandler extends AsyncHttpResponseHandler {

	private Class<?> mRespClazz;
	/**
	 * Holds the last parse result. With mRespClazz null nothing is parsed, and the listener gets
	 * this field as it stands: null, unless an earlier response on this handler set it.
	 */
	private Object object = null;
	private BaseHttpResponseListenerInterface listener;

	public BaseHttpResponseHandler(Context context,BaseHttpResponseListenerInterface listener,
			Class<?> mRespClazz) {
		this.listener = listener;
		this.mRespClazz = mRespClazz;
	}

	public BaseHttpResponseHandler(Fragment fragment,BaseHttpResponseListenerInterface listener,
			Class<?> mRespClazz) {
		this.listener = listener;
		this.mRespClazz = mRespClazz;
	}

	public BaseHttpResponseHandler(
			BaseHttpResponseListenerInterface listener, Class<?> mRespClazz) {
		this.listener = listener;
		this.mRespClazz = mRespClazz;
	}

	@Override
	public void onStart() {
		DebugLog.i("http onStart");
	}

	@Override
	public void onFinish() {
		DebugLog.i("http onFinish");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		DebugLog.e("http onFailure"+error.getLocalizedMessage());
		if (listener != null) {
			listener.onFailure(error.getLocalizedMessage());
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		DebugLog.i("http onSuccess"+new String(responseBody));
		JSONObject _response;
		try {
			_response = new JSONObject(new String(responseBody));
			if ("OK".equals(_response.getString("code"))) {
				if (_response.has("data")) {					//返回格式为[{},{}][] 或 {....}
					// Example: "[{...},{...}]" yields a List of mRespClazz, "{...}" a single
					// instance, and a bare string or number takes the data-format error branch.
					String _responseData = _response.getString("data");
					if (_responseData.startsWith("[")) {
						if (mRespClazz != null){
							object = JSON.parseArray(_responseData, mRespClazz);
						}
						listener.onSuccess(object);
					} else if(_responseData.startsWith("{")){
						if (mRespClazz != null){
							object = JSON.parseObject(_responseData, mRespClazz);
						}
						listener.onSuccess(object);
					} else {
						listener.onErrorDataFromat();
					}
				}else{//返回虽然成功，但没有DATA段
					listener.onSuccess(null);
				}
			}else{
				if (listener != null) {
					// getString throws when "msg" is absent, so such a reply lands in the catch
					// and is reported as a data-format error instead of through onError.
					String msg = _response.getString("msg");
					listener.onError(msg);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onErrorDataFromat();
			}
		}
	}
}
