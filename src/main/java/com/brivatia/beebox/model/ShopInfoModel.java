/*
 * Serializable shop record; longitude and latitude are Strings, so code that needs numbers must
 * parse them.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

public class ShopInfoModel implements Serializable {
	private static final long serialVersionUID = 1486233181214497177L;
	public int id; // 店铺id
	public String storename;
	public String buscate;
	public String prodcate;
	public String aptitude;
	public String province;
	public String city;
	public String longitude;
	public String latitude;
	public int userid;
	public String address;
	/**
	 * isopen is an int flag rather than a boolean.
	 */
	public int isopen;
	public String jyfw;
	public String storeimg;
	public String mobile;
	public String linkman;

}
