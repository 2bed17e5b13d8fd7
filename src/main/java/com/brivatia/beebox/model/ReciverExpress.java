/*
 * Serializable bean for one received parcel: state, QR code, password, order code, storage place,
 * dates, and the expresser's name and mobile, each behind a plain getter and setter.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

/**
 * 收件人具体快递的信息
 */
public final class ReciverExpress implements Serializable {
	private static final long serialVersionUID = 3575596483428452913L;
	/**
	 * The int fields default to 0, so an unset reciverId or expressSate reads as 0, not null.
	 */
	private int reciverId;
	private int expressSate;
	/**
	 * Every other field is a String, the dates included, so no date parsing or checking happens
	 * here.
	 */
	private String qrcode;
	/**
	 * password is held as plain text and goes with the object whenever it is serialized.
	 */
	private String password;
	private String orderCode;
	private String saveLoc;
	private String saveDate;
	private String overDate;
	private String reciverDate;
	private String expresserName;
	private String expressMobile;

	/**
	 * Accessors read and write fields directly, and the String setters accept null without
	 * complaint.
	 */
	public int getReciverId() {
		return reciverId;
	}

	public void setReciverId(int reciverId) {
		this.reciverId = reciverId;
	}

	public int getExpressSate() {
		return expressSate;
	}

	public void setExpressSate(int expressSate) {
		this.expressSate = expressSate;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getSaveLoc() {
		return saveLoc;
	}

	public void setSaveLoc(String saveLoc) {
		this.saveLoc = saveLoc;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public String getOverDate() {
		return overDate;
	}

	public void setOverDate(String overDate) {
		this.overDate = overDate;
	}

	public String getReciverDate() {
		return reciverDate;
	}

	public void setReciverDate(String reciverDate) {
		this.reciverDate = reciverDate;
	}

	public String getExpresserName() {
		return expresserName;
	}

	public void setExpresserName(String expresserName) {
		this.expresserName = expresserName;
	}

	public String getExpressMobile() {
		return expressMobile;
	}

	public void setExpressMobile(String expressMobile) {
		this.expressMobile = expressMobile;
	}

}
