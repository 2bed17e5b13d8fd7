/*
 * Data holder for one sent parcel, covering its state, bid count, times, sender and recipient,
 * assigned courier, payment and review. Every field is public and has a getter. payMoney alone
 * also has a setter; every other field is changed only by direct assignment.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

/** 寄出的快递 */
public class Express implements Serializable {
	/**
	 * A fixed version id, so serialized instances stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public int expressId;
	public int expressState; // 1 抢单中 2 待取件 3 已取消 4 待付款 5 已完成
	public String photo;
	public String expressName; // 物品类型
	public String expressWight;
	public String bidsNum; // 抢单数
	/**
	 * Kept as a number, while the other times are strings.
	 */
	public long overTime; // 抢单截止（即发单时间senddate）
	public String sendTime;
	public String arrivalTime;
	public String arrivalOverTime;
	public String orderCode;
	public int expresserId;
	public String expresserName;
	public String expresserMobile;
	public String payMoney;
	public int payMethod;
	public String comment; // 文字留言或 .spx 语音文件名
	public String sendName;
	public String sendMobile;
	public String expressAddr;
	public String recipientName;
	public String recipientMobile;
	public String recipientAddr;
	public String zipCode;
	public int serviceStarLevel;
	public String expresserComment;
	public int expresserCommentType; // 1 好评

	public int getExpressId() { return expressId; }
	public int getExpressState() { return expressState; }
	public String getPhoto() { return photo; }
	public String getExpressName() { return expressName; }
	public String getExpressWight() { return expressWight; }
	public String getBidsNum() { return bidsNum; }
	public long getOverTime() { return overTime; }
	public String getSendTime() { return sendTime; }
	public String getArrivalTime() { return arrivalTime; }
	public String getArrivalOverTime() { return arrivalOverTime; }
	public String getOrderCode() { return orderCode; }
	public int getExpresserId() { return expresserId; }
	public String getExpresserName() { return expresserName; }
	public String getExpresserMobile() { return expresserMobile; }
	public String getPayMoney() { return payMoney; }
	/**
	 * The only setter in the class.
	 */
	public void setPayMoney(String payMoney) { this.payMoney = payMoney; }
	public int getPayMethod() { return payMethod; }
	public String getComment() { return comment; }
	public String getSendName() { return sendName; }
	public String getSendMobile() { return sendMobile; }
	public String getExpressAddr() { return expressAddr; }
	public String getRecipientName() { return recipientName; }
	public String getRecipientMobile() { return recipientMobile; }
	public String getRecipientAddr() { return recipientAddr; }
	public String getZipCode() { return zipCode; }
	public int getServiceStarLevel() { return serviceStarLevel; }
	public String getExpresserComment() { return expresserComment; }
	public int getExpresserCommentType() { return expresserCommentType; }
}
