/*
 * Bean for the signed-in account, with private fields behind plain getters and setters.
 * SettingsActivity decodes it from preferences. It uses usertype to hide the merchant section from
 * ordinary users and id to build the feedback and recharge addresses.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

/** 登录用户，登录/注册/修改资料接口返回的 data[0] */
public class UserInfo implements Serializable {
	/**
	 * The fixed version id supports the Serializable form that SettingsActivity passes as an
	 * Intent extra to the user center.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int sid; // 商家的店铺id
	private String mobile;
	private String password;
	private String name;
	private String accounts; // 余额
	private int usertype; // 1 普通用户，2 商家
	private String avator;
	private String post;
	private String address;
	private String idnum;
	private String bankname;
	private String bankaccount;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getSid() { return sid; }
	public void setSid(int sid) { this.sid = sid; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAccounts() { return accounts; }
	public void setAccounts(String accounts) { this.accounts = accounts; }
	public int getUsertype() { return usertype; }
	public void setUsertype(int usertype) { this.usertype = usertype; }
	public String getAvator() { return avator; }
	public void setAvator(String avator) { this.avator = avator; }
	public String getPost() { return post; }
	public void setPost(String post) { this.post = post; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getIdnum() { return idnum; }
	public void setIdnum(String idnum) { this.idnum = idnum; }
	public String getBankname() { return bankname; }
	public void setBankname(String bankname) { this.bankname = bankname; }
	public String getBankaccount() { return bankaccount; }
	public void setBankaccount(String bankaccount) { this.bankaccount = bankaccount; }
}
