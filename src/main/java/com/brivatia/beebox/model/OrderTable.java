package com.brivatia.beebox.model;

/** 下单接口返回的订单，没有字段被读取 */
public class OrderTable {
}
