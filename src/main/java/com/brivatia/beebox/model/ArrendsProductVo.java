/*
 * Holds an order, its store and its product lines together as one result.
 */
package com.brivatia.beebox.model;

import java.util.List;

/***
 * 根据订单号拿到商品和订单的详情
 */
public class ArrendsProductVo {
	public OrderModel order;
	public ShopModel store;

	public List<OrderProductModel> product;

}
