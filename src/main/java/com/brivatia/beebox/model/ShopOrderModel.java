/*
 * Serializable shop sale with buyer details, the paid amount as a double and its product lines in
 * prod.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;
import java.util.List;

public class ShopOrderModel implements Serializable {

	private static final long serialVersionUID = 7874790597835104613L;

	public int id;// 商家销售单ID
	public String ordernum;// 订单编号
	public String reciver;// 收件人
	public String orderdate;// 订单日期
	public double paymoney;// 付款金额
	public String recaddress;// 收货地址
	public String recmobile;// 收件人手机号
	public String state;

	/**
	 * Stays null until set; no empty list is created here.
	 */
	public List<ShopOrderProductModel> prod;
}
