/*
 * Bean for one courier, with private fields behind getters and setters. It carries identity,
 * company id, good and bad review counts, star rating, quoted price, avatar, parcel count, arrival
 * time and distance. Review counts, price and distance are strings, so callers must parse them
 * before comparing or adding. range has a getter but no setter.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

/** 快递员（抢单列表、快递员资料） */
public class Expresser implements Serializable {
	/**
	 * A fixed version id keeps serialized couriers readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int expId;
	private int expComId; // 快递公司id
	private String name;
	private String compName;
	private String good; // 好评数
	private String bad; // 差评数
	private String mobile;
	private int starLevel;
	private String price;
	private String avator;
	/**
	 * Read through isRecommend, following the JavaBean naming rule for boolean properties.
	 */
	private boolean recommend;
	private String expressNum;
	private String arrivalTime;
	private String range; // 距离

	public int getExpId() { return expId; }
	public void setExpId(int expId) { this.expId = expId; }
	public int getExpComId() { return expComId; }
	public void setExpComId(int expComId) { this.expComId = expComId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCompName() { return compName; }
	public void setCompName(String compName) { this.compName = compName; }
	public String getGood() { return good; }
	public void setGood(String good) { this.good = good; }
	public String getBad() { return bad; }
	public void setBad(String bad) { this.bad = bad; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public int getStarLevel() { return starLevel; }
	public void setStarLevel(int starLevel) { this.starLevel = starLevel; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getAvator() { return avator; }
	public void setAvator(String avator) { this.avator = avator; }
	public boolean isRecommend() { return recommend; }
	public void setRecommend(boolean recommend) { this.recommend = recommend; }
	public String getExpressNum() { return expressNum; }
	public void setExpressNum(String expressNum) { this.expressNum = expressNum; }
	public String getArrivalTime() { return arrivalTime; }
	public void setArrivalTime(String arrivalTime) { this.arrivalTime = arrivalTime; }
	public String getRange() { return range; }
}
