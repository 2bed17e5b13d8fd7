/*
 * Builds the server URLs from one base address and sends every request through a single shared
 * AsyncHttpClient with a 30-second timeout. Except for the file download, each sender first checks
 * ConstVar.isNetworkConnected; when that is false it only shows a toast, and the response handler
 * receives no callback at all. postWithCache looks in LruJsonCache under the key url + "?" +
 * params. On a hit it feeds the stored body straight into the handler's success path instead of
 * sending a request. cancel stops requests that are tied to a Context.
 */
package com.brivatia.beebox.http;

import android.content.Context;

import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.LruJsonCache;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 请求工厂
 * 
 */
public class RequestFactory {

	/**
	 * The base address is read from the beebox.server system property and falls back to the
	 * built-in address when the property is unset.
	 */
	public static final String SOCKET_SEVER = System.getProperty("beebox.server", "http://203.0.113.10");
	/**
	 * Static fields initialise in textual order, so every URL built from URL_SERVER, including the
	 * wrapUrl endpoints below, must stay declared after it; otherwise it would read null.
	 */
	public static final String URL_SERVER = SOCKET_SEVER + "/WLGServerVer2";
	public static final String URL_SUFFIX = ".do";
	/**
	 * The image helpers append a file name to these prefixes; for example, getImgUrl("a.jpg")
	 * gives URL_SERVER + "/upload/a.jpg".
	 */
	public static final String NetImagePath= URL_SERVER + "/upload/";
	public static final String ShopImagePath= URL_SERVER + "/usershop/uploadShoppingImg/";
	public static final String MessageImagePath= URL_SERVER + "/message/uploadmsgCate/";
	/**
	 * These page URLs end in "=" or "?", so callers append the user id or query parameters
	 * directly.
	 */
	public static final String AdviceURL= URL_SERVER + "/page/OpList.do?userid=";
	public static final String RechargeURL= URL_SERVER + "/page/HyPay.do?userid=";
	public static final String PayURL= URL_SERVER + "/page/Alipay.do?";
	public static final String LogisticsInformationURL= URL_SERVER + "/page/Express.do?";
	public static final String MessageURLPerfix= URL_SERVER + "/message/msgDetail.do";
	
	

	/** 检查版本 */
	public final static String SEND_CHECK_VERSION =wrapUrl("/checkversion");
	/** 发送验证码 */
	public final static String SEND_VCODE =wrapUrl("/getVcode");
	/** 登录  */
	public final static String LOGIN =wrapUrl("/userLogin");
	/** 立即注册 */
	public final static String REGISTER = wrapUrl("/addUserOrder");
	/** 重置密码 */
	public final static String REST_PASSWORD = wrapUrl("/addUserOrder");
	/** 修改个人信息 */
	public final static String UPDATE_USER_INFO = wrapUrl("/addUserOrder");
	/** 获取周围的快递员列表 */
	public final static String GET_NEAR_COURIER = wrapUrl("/getNearCourier");
	/** 获取收款人信息*/
	public final static String SELECT_RRECEIPT = wrapUrl("/selectRreceipt");
	/** 首页头条公告*/
	public final static String GET_MESSAGE_INFO = wrapUrl("/getMessageInfo");
	/** 获取快递关联的快递公司*/
	public final static String GET_EXPRESS_LIST = wrapUrl("/getExpressList");
	/** 代拿快递请求*/
	public final static String POST_EXPRESS = wrapUrl("/addExpress");
	/** 跑腿订单请求*/
	public final static String POST_ARRENDS = wrapUrl("/addExpressPt");
	/**获取已抢订单列表*/
	public final static String GET_EXPRESSER_ORDER = wrapUrl("/getOrderList");
	/**设置订单状态*/
	public final static String POST_DEAL = wrapUrl("/setOrderType");
	/**手机号查询快递员或跑腿人员*/
	public final static String GET_EXPRESSER_BY_MOBILE = wrapUrl("/getCompanyOrCourier");
	/**手机号查询快递员或跑腿人员*/
	public final static String GET_ARRENDSER_BY_MOBILE = wrapUrl("/getCompanyOrCourier");
	/**获取常见问题*/
	public final static String GET_COM_ASSERT = wrapUrl("/getSysWord");
	/**支付订单*/
	public final static String POST_EXPRESS_PAY = wrapUrl("/getCouriePX");
	/**
	 * Resolves to URL_SERVER + "/getCompanyPX.do".
	 */
	public final static String POST_EXPRESS_ASSESS = wrapUrl("/getCompanyPX");
	/**获取跑腿费用列表**/
	public final static String GET_ARRENDS_PRICE = wrapUrl("/getArrendsPrice");
	/**获取商铺分类列表*/
	public final static String GET_CATEGORY_LIST = wrapUrl("/getShopCate");
	/**获取商铺列表*/
	public final static String GET_SHOP_LIST = wrapUrl("/getShopList");
	/**ph用户获取自定义分类*/
	public final static String GET_SHOP_CATEGORY_LIST = wrapUrl("/getShopSelfCate");
	/**根据自定义分类id获取产品列表*/
	public final static String GET_SHOP_PRODUCT_LIST = wrapUrl("/getShopProduct");
	/**获取产品规格列表*/
	public final static String GET_PRODUCT_SPECIFICATION_LIST = wrapUrl("/getSpecifications");
	/**获取商铺评论列表*/
	public final static String GET_COMMENT_LIST = wrapUrl("/getEvaluate");
	/**获取我的订单列表*/
	public final static String GET_MY_ORDER_LIST = wrapUrl("/getOrder");
	/**完成订单*/
	public final static String ORDER_FINISH = wrapUrl("/orderComplete");
	/**发表评论*/
	public final static String SEND_COMMENT = wrapUrl("/SetEvaluate");
	/**下单*/
	public final static String PLACE_ORDER = wrapUrl("/placeOrder");
	/**余额支付*/
	public final static String USER_ACCOUNTS_PAY = wrapUrl("/page/AccountPay");
	/**支付宝支付*/
	public final static String ARRENDS_ALIPAY = wrapUrl("/page/AlipayPay");
	/**银联支付*/
	public final static String RRRENDS_BANK = wrapUrl("/page/UnionpayPay");
	/**取消订单*/
	public final static String DEL_EXPRESS_OR_ARRENDS = wrapUrl("/delExpressPt");
	/**根据订单号查订单信息*/
	public final static String GET_ORDER_INFO_BY_ID = wrapUrl("/getOrderView");
	/**商家选项*/
	public final static String BUSINESS_OPTIONS = wrapUrl("/businessOptions");
	/**商家经理*/
	public final static String BUSINESS_MANAGER = wrapUrl("/pagebusiness/shopManager");
	/**获取商品类型*/
	public final static String GET_SHOP_CATE = wrapUrl("/getBusCate");
	/**商家登录成功后要获取相关信息*/
	public final static String GET_SHOP_INFO = wrapUrl("/getBusStore");
	/**业务管理列表*/
	public final static String GET_SHOP_ORDER_LIST = wrapUrl("/getBusOrder");
	/**获取商品列表*/
	public final static String PRODUCT_MANAGE_GOODS_LIST = wrapUrl("/getBusProd");
	/**获取商品类别*/
	public final static String GOODS_CATEGORY = wrapUrl("/getProdCates");
	/**删除商品*/
	public final static String GOODS_DELETE = wrapUrl("/delBusProd");
	/** 添加商品*/
	public final static String GOODS_ADD = wrapUrl("/addBusiness");
	/**更新商品*/
	public final static String GOODS_UPDATA = wrapUrl("/editBusiness");
	/**获取商品规格*/
	public final static String GOODS_STANDARD = wrapUrl("/getBusProdSpe");
	/**添加产品规格*/
	public final static String GOODS_ADD_STANDARD = wrapUrl("/addBusProdSpe");
	/**删除产品规格*/
	public final static String GOODS_DELETE_STANDARD = wrapUrl("/delBusProdSpe");
	/**修改产品规格*/
	public final static String GOODS_EDIT_STANDARD = wrapUrl("/editBusProdSpe");	
	/**获取商品分类列表*/
	public final static String GET_PRODUCT_CATE = wrapUrl("/getAllProdCates");
	/**添加商铺*/
	public final static String ADD_SHOP = wrapUrl("/addBusStore");
	/**商铺更新*/
	public final static String UPDATE_SHOP = wrapUrl("/editBusStore");
	/**商铺的参数*/
	public final static String GET_SHOP_STATE = wrapUrl("/getInformation");
	/**手机下线*/
	public final static String EXIT_APP = wrapUrl("/exit");

	public static String getImgUrl(String imageName) {
		return NetImagePath + imageName;
	}
	
	public static String getShopImgUrl(String imageName) {
		return ShopImagePath + imageName;
	}

	public static String wrapUrl(String path) {
		return  URL_SERVER + path + URL_SUFFIX;
	}

	public static void cancel(Context context) {
		if (client != null) {
			// Only requests registered under the same Context are cancelled, and true lets running
			// ones be interrupted. Of the senders here only postStrEntity registers a context
			// (ConstVar.appContext); the others pass none.
			client.cancelRequests(context, true);
		}
	}

	// Return a AsyncHttpClient object
	// Each request gets its own HttpContext over the shared one: requests running at once
	// would otherwise read each other's connection from it ("No wrapped connection").
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A BasicHttpContext with a parent reads any attribute it lacks from the shared
			// context, so client-wide settings still apply, while attributes set during this
			// request stay in the child.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	
	/** cache **/
	private static final int CACHE_CODE = -99;
	
	static {
		// 30000 ms, i.e. 30 seconds, set once when the class loads and shared by every request.
		client.setTimeout(30000);
	}

	public static void get(String url, RequestParams rParam, AsyncHttpResponseHandler respHandler) {
		// When offline the request is dropped after the toast: the handler gets no start, success,
		// failure or finish call, so callers must not wait on it.
		if (!ConstVar.isNetworkConnected) {
			ToastUtil.toastNetError();
		}else {
			// RequestParams prints as its query string, so this logs the full URL the GET sends.
			DebugLog.i(url+"?"+rParam);
			client.get(url, rParam, respHandler);
		}
	}

	public static void post(String url, RequestParams rParam,
			AsyncHttpResponseHandler respHandler) {
		if (!ConstVar.isNetworkConnected) {
			ToastUtil.toastNetError();
		}else {
			// The same offline rule as get applies; the params travel as the POST body even though
			// they are logged in query form.
			DebugLog.i(url+"?"+rParam);
			client.post(url, rParam, respHandler);
		}
	}
	
	/**
	 * This overload is chosen when the handler's static type is BaseCacheHttpResponseHandler. A
	 * hit is replayed with status 200, so that handler treats it as fresh and writes the same body
	 * back under its cacheKeys.
	 */
	public static void postWithCache(String url, RequestParams rParam, BaseCacheHttpResponseHandler respHandler) {
		if (!ConstVar.isNetworkConnected) {
			ToastUtil.toastNetError();
		}else {
			// The key is url + "?" + params, the same string logged below. A miss sends a real
			// POST, and storing the reply is left to the handler.
			if (LruJsonCache.getInstance().getJsonFromMemCache(url+"?"+rParam) == null) {
				DebugLog.i("in net work-->"+url+"?"+rParam);
				client.post(url, rParam, respHandler);
			}else{//判断本地是否有缓存，没有就请求，有就用缓存
				DebugLog.i("in cache work-->"+url+"?"+rParam);
				String keys = url + "?" + rParam;
				// The cache is read a second time for the bytes. The body reaches the handler's
				// success path with no network activity, so no start or finish messages are sent.
				respHandler.sendSuccessMessage(200, null, LruJsonCache.getInstance().getJsonFromMemCache(keys).getBytes());
			}
		}
	}
	
	/**
	 * This overload serves any other handler. A hit is replayed with CACHE_CODE (-99), the status
	 * BaseCacheHttpResponseHandler recognises as a replay and does not store.
	 */
	public static void postWithCache(String url, RequestParams rParam,
			AsyncHttpResponseHandler respHandler) {
		if (!ConstVar.isNetworkConnected) {
			ToastUtil.toastNetError();
		}else {
			if (LruJsonCache.getInstance().getJsonFromMemCache(url+"?"+rParam) == null) {
				DebugLog.i("in net work-->"+url+"?"+rParam);
				client.post(url, rParam, respHandler);
			}else{//判断本地是否有缓存，没有就请求，有就用缓存
				DebugLog.i("in cache work-->"+url+"?"+rParam);
				String keys = url + "?" + rParam;
				respHandler.sendSuccessMessage(CACHE_CODE, null, LruJsonCache.getInstance().getJsonFromMemCache(keys).getBytes());
			}
		}
	}
	
	
	
	
	//把String作为请求体发送给服务器。
	public static void postStrEntity(String url,String content,AsyncHttpResponseHandler respHandler) {
		// Offline handling matches get: a toast only, and no callback.
		if (!ConstVar.isNetworkConnected) {
			ToastUtil.toastNetError();
		}else {
			try {
				// The content is encoded as UTF-8 and sent as the raw body, with no explicit
				// content type (null).
				HttpEntity entity = new StringEntity(content, "UTF-8");
				client.post(ConstVar.appContext, url, entity, null, respHandler);
			} catch (UnsupportedEncodingException e) {
				// If this were thrown the request is skipped and the handler never hears back; it
				// is not expected for UTF-8.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads into the handler's file without the connectivity check or toast the other senders
	 * use, so being offline surfaces through the handler's failure callback.
	 */
	public static void get(String url, FileAsyncHttpResponseHandler fileHandler) {
		DebugLog.i("byte request url is>>"+url);
		client.get(url, fileHandler);
	}

}
