/*
 * Holds an order with its store and its ordered product lines in one object.
 */
package com.brivatia.beebox.model;

import java.util.List;

/***
 * 根据订单号拿到商品
 */
public class OrderVo {
	public OrderModel order;
	public ShopModel store;
	public List<OrderProductModel> product;

}
