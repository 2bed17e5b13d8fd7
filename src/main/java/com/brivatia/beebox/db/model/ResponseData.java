package com.brivatia.beebox.db.model;

/**
 * 蜂箱后台返回的数据实体
 * 网络请求已成功，返回相应的数据，可根据code进行不同的逻辑处理
 */
public class  ResponseData {
	/**
	 * data keeps the payload as a raw string, to be parsed by the caller according to code.
	 */
	public String code;  //请求响应码
	public String msg; //信息
	public String data;  //存放最终的数据
}
