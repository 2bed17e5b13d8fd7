/*
 * Serializable bean for one order holding sender and recipient details, fee, coordinates, status,
 * deadline, per-step times, payment, linked shop order, message, courier and review. Getters and
 * setters read and write the fields directly with no checks. Every numeric field except senddate
 * is a boxed type, so it can be null and must be checked before unboxing.
 */
package com.brivatia.json;

import java.io.Serializable;

/** 跑腿订单 */
public class Arrends implements Serializable {
	/**
	 * A fixed version id keeps serialized orders readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String sname; // 寄件人
	private String smobile;
	private String saddress;
	private String gname; // 收件人
	private String gmobile;
	private String gaddress;
	private String code; // 邮编
	private String pstype; // 跑腿类型
	private String xtime; // 时限
	private String pmoney; // 跑腿费
	/**
	 * Unboxing a null lon or lat into a double throws NullPointerException, so check for null
	 * first.
	 */
	private Double lon;
	private Double lat;
	/**
	 * Compare with equals, or unbox after a null check; == between Integer objects compares
	 * identity outside the small cached range.
	 */
	private Integer stype; // 状态 1-5，6 已取消
	/**
	 * A primitive, so it reads as 0 when never set, unlike the boxed fields around it.
	 */
	private long senddate; // 抢单截止时间(毫秒)
	private String image;
	private String createdate;
	private String time2;
	private String time3;
	private String time4;
	private String time5;
	/**
	 * An instance built without an id holds null here, not 0.
	 */
	private Integer id;
	/**
	 * A null pay differs from 0; test for null before comparing it with 0.
	 */
	private Integer pay; // 0 未支付，其余为支付方式
	private String money; // 应付金额
	private String orderMoney;
	private String orderid; // 关联的商城订单
	private String orderCode;
	private String comment; // 文字留言或 .spx 语音文件名
	private String cmobile; // 跑腿员
	private String cname;
	private Integer evaluate; // 1 好评

	public String getSname() { return sname; }
	public void setSname(String sname) { this.sname = sname; }
	public String getSmobile() { return smobile; }
	public void setSmobile(String smobile) { this.smobile = smobile; }
	public String getSaddress() { return saddress; }
	public void setSaddress(String saddress) { this.saddress = saddress; }
	public String getGname() { return gname; }
	public void setGname(String gname) { this.gname = gname; }
	public String getGmobile() { return gmobile; }
	public void setGmobile(String gmobile) { this.gmobile = gmobile; }
	public String getGaddress() { return gaddress; }
	public void setGaddress(String gaddress) { this.gaddress = gaddress; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getPstype() { return pstype; }
	public void setPstype(String pstype) { this.pstype = pstype; }
	public String getXtime() { return xtime; }
	public void setXtime(String xtime) { this.xtime = xtime; }
	public String getPmoney() { return pmoney; }
	public void setPmoney(String pmoney) { this.pmoney = pmoney; }
	public Double getLon() { return lon; }
	public void setLon(Double lon) { this.lon = lon; }
	public Double getLat() { return lat; }
	public void setLat(Double lat) { this.lat = lat; }
	public Integer getStype() { return stype; }
	public void setStype(Integer stype) { this.stype = stype; }
	public long getSenddate() { return senddate; }
	public void setSenddate(long senddate) { this.senddate = senddate; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getCreatedate() { return createdate; }
	public void setCreatedate(String createdate) { this.createdate = createdate; }
	public String getTime2() { return time2; }
	public void setTime2(String time2) { this.time2 = time2; }
	public String getTime3() { return time3; }
	public void setTime3(String time3) { this.time3 = time3; }
	public String getTime4() { return time4; }
	public void setTime4(String time4) { this.time4 = time4; }
	public String getTime5() { return time5; }
	public void setTime5(String time5) { this.time5 = time5; }
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Integer getPay() { return pay; }
	public void setPay(Integer pay) { this.pay = pay; }
	public String getMoney() { return money; }
	public void setMoney(String money) { this.money = money; }
	public String getOrderMoney() { return orderMoney; }
	public void setOrderMoney(String orderMoney) { this.orderMoney = orderMoney; }
	public String getOrderid() { return orderid; }
	public void setOrderid(String orderid) { this.orderid = orderid; }
	public String getOrderCode() { return orderCode; }
	public void setOrderCode(String orderCode) { this.orderCode = orderCode; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getCmobile() { return cmobile; }
	public void setCmobile(String cmobile) { this.cmobile = cmobile; }
	public String getCname() { return cname; }
	public void setCname(String cname) { this.cname = cname; }
	public Integer getEvaluate() { return evaluate; }
	public void setEvaluate(Integer evaluate) { this.evaluate = evaluate; }
}
