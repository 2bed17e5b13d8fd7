/*
 * Stores each successful response body in the in-memory JSON cache under the key given at
 * construction, then unpacks the server's envelope and reports the outcome to the listener. When
 * "code" is "OK", the "data" field is parsed with fastjson into mRespClazz and passed to
 * onSuccess; any other code sends "msg" to onError. Bodies replayed from the cache arrive with
 * status CACHE_CODE and skip the store step, so RequestFactory.postWithCache can feed this handler
 * both network and cached bodies. Cache hits need cacheKeys to equal the url + "?" + params string
 * that RequestFactory looks up.
 */
package com.brivatia.beebox.http;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.LruJsonCache;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 具备缓存功能
 * 
 * @ClassName BaseCacheHttpResponseHandler
 */
public class BaseCacheHttpResponseHandler extends AsyncHttpResponseHandler{

	private BaseHttpResponseListenerInterface listener;
	private Class<?> mRespClazz;
	private Object object = null;
	/**
	 * Key for the memory cache; only a lookup with exactly the same string finds the stored body.
	 */
	String cacheKeys;
	private static final int CACHE_CODE = -99;

	public BaseCacheHttpResponseHandler(String keys,BaseHttpResponseListenerInterface listener,	Class<?> mRespClazz){
		this.cacheKeys = keys;
		this.listener = listener;
		this.mRespClazz = mRespClazz ;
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
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		DebugLog.e("http onFailure"+error.getLocalizedMessage());
		if (listener != null) {
			listener.onFailure(error.getLocalizedMessage());
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A body replayed from the cache arrives with status -99 and is not stored again; any real
		// HTTP status, such as 200, overwrites the entry for cacheKeys.
		if (statusCode != CACHE_CODE ) {
		LruJsonCache.getInstance().addJsonToMemoryCache(cacheKeys, new String(responseBody));
		} 
		
		JSONObject _response;
		try {
			_response = new JSONObject(new String(responseBody));
			if ("OK".equals(_response.getString("code"))) {
				if (_response.has("data")) {					//返回格式为[{},{}][] 或 {....}
					String _responseData = _response.getString("data");
					// getString returns a nested array or object as JSON text, so its first
					// character chooses the parse: a list for "[", a single instance for "{".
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
					String msg = _response.getString("msg");
					listener.onError(msg);
				}
			}
			
		} catch (Exception e) {
			// Reached by non-JSON bodies, a missing "code" or "msg", and exceptions thrown by the
			// listener itself; all are reported as a data-format error.
			e.printStackTrace();
			if (listener != null) {
				listener.onErrorDataFromat();
			}
		}
	}
}
