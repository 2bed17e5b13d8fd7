/*
 * Bean for one product line of an order. It holds ids, order id, name, spec text, comma-separated
 * images, quantity, price and the review text and type, all behind plain getters and setters.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

/** 订单里的一件商品 */
public class OrderProductModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int sid;
	private String orderid;
	private String name;
	private String specifications;
	private String image; // 逗号分隔
	/**
	 * ArrendsProductAdapter shows this as x followed by the number, e.g. 2 becomes x2.
	 */
	private int num;
	/**
	 * A string that ArrendsProductAdapter prints right after a ¥ sign without reformatting, so it
	 * appears exactly as stored.
	 */
	private String price;
	private String pjinfo; // 评价内容
	private String pjtype; // 评价类型

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getSid() { return sid; }
	public void setSid(int sid) { this.sid = sid; }
	public String getOrderid() { return orderid; }
	public void setOrderid(String orderid) { this.orderid = orderid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSpecifications() { return specifications; }
	public void setSpecifications(String specifications) { this.specifications = specifications; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public int getNum() { return num; }
	public void setNum(int num) { this.num = num; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getPjinfo() { return pjinfo; }
	public void setPjinfo(String pjinfo) { this.pjinfo = pjinfo; }
	public String getPjtype() { return pjtype; }
	public void setPjtype(String pjtype) { this.pjtype = pjtype; }
}
