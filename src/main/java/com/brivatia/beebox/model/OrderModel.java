/*
 * Serializable order record whose fields are all public Strings, including price, packing fee and
 * dates, so any parsing or arithmetic falls to the code that reads it.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

public class OrderModel implements Serializable {

	/**
	 * A fixed version id keeps serialized orders compatible.
	 */
	private static final long serialVersionUID = -1773133359632942623L;
	public String id;
	public String sid;
	public String code;//订单编号
	public String cname;
	public String fdate;
	public String yzm;
	public String fh;
	public String zt;
	public String bh;
	public String cdate;
	public String deldate;
	public String delname;
	public String price;
	public String fname;
	public String pay;
	public String sname;
	public String saddr;
	public String smobile;
	public String stype;
	public String scode;
	public String packingFee;
	public String invoicetxt;
	public String invoicename;

}
