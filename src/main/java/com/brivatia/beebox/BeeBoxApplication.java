/*
 * Sets up process-wide services once at launch. It publishes the application context through
 * ConstVar, gives the shared image loader default options that cache in memory and on disk, and
 * starts push messaging. It also creates the single location client that getLoactionClient hands
 * out, and records whether a network is connected at that moment.
 */
package com.brivatia.beebox;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.brivatia.beebox.utils.ConstVar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BeeBoxApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getLoactionClient returns null before then.
	 */
	private static LocationClient mLocationClient;

	/** 全局共用的百度定位客户端 */
	public static LocationClient getLoactionClient() {
		return mLocationClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so helpers that read ConstVar.appContext, such as ToastUtil and
		// FileUtils, have a context from here on.
		ConstVar.appContext = this;
		// 图片缓存到磁盘：修改商品时从磁盘缓存取原图重新上传
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this)
						.defaultDisplayImageOptions(options).build());
		JPushInterface.init(this);
		mLocationClient = new LocationClient(this);
		// 启动时的网络状态，之后由NetworkStateChangeReciver更新
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		ConstVar.isNetworkConnected = info != null && info.isConnected();
	}
}
