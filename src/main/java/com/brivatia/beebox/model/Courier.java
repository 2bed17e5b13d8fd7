/*
 * Serializable data holder with many String, boxed number and Date fields, each read and written
 * through its own getter and setter. The accessors use the field directly with no checks,
 * conversion or defaults, so any field never set reads back as null. Because the numeric fields
 * are boxed, callers that unbox them must handle null first.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;
import java.util.Date;

public class Courier implements Serializable {

	/**
	 * A fixed version id keeps earlier serialized instances readable as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6999968621387673832L;
	/**
	 * password is held as plain text like every other String and goes into serialized output with
	 * the rest of the object.
	 */
	private String	password;
	private String	name;
	private String	cname;
	/**
	 * deldate and the other Date fields are kept by reference; the getters return that same
	 * object, so changing a returned Date changes this bean too.
	 */
	private Date	deldate;
	private String	city;
	private String 	delname;
	private String	accounts;
	private String	bankaccounts;
	private String	bank;
	/**
	 * lat and lon are boxed Doubles, so a missing coordinate stays null, and unboxing it without a
	 * check throws NullPointerException.
	 */
	private Double	lat;
	private Double	lon;

	private String	pxnum;
	private String	f1;
	private String	f2;
	private String	f3;
	private String	f4;
	private String	f5;
	/**
	 * stype, eid, id, hnum, cnum, end, begin and istj are boxed Integers that read as null until
	 * set, not 0.
	 */
	private Integer	stype;
	private Integer	eid;
	/**
	 * price is a String, so any arithmetic on it needs the caller to parse it first.
	 */
	private String	price;
	/**
	 * distance changes only through setDistance; nothing here derives it from lat and lon.
	 */
	private Double	distance;
	private String	type;
	private String	kdname;
	private Integer	id;
	private String	idnum;
	private String	image;
	private String	idimage;
	private String	mobile;
	private Integer	hnum;
	private Integer	cnum;
	/**
	 * end and begin are independent values, and no code here checks their order.
	 */
	private Integer end;
	private Integer begin;
	private String province;
	private	 Integer	istj;
	private String tjname;
	private String qdnum;
	private String txt;
	private String qrImage;
	private String kdate;
	/**
	 * cdate, gdate and tjdate are Dates while kdate is a String, so they cannot be compared the
	 * same way.
	 */
	private Date cdate;
	/**
	 * kpassword, like password, is plain text that travels with the serialized object.
	 */
	private String kpassword;
	private Date gdate;
	private Date tjdate;

	/**
	 * Getters return fields exactly as stored, with no copies.
	 */
	public String getAccounts() {
		return accounts;
	}

	public String getBank() {
		return bank;
	}

	public String getBankaccounts() {
		return bankaccounts;
	}

	public Integer getBegin() {
		return begin;
	}

	public Date getCdate() {
		return cdate;
	}

	public String getCity() {
		return city;
	}

	public String getCname() {
		return cname;
	}

	public Integer getCnum() {
		return cnum;
	}

	public Date getDeldate() {
		return deldate;
	}

	public String getDelname() {
		return delname;
	}

	public Double getDistance() {
		return distance;
	}

	public Integer getEid() {
		return eid;
	}

	public Integer getEnd() {
		return end;
	}

	public String getF1() {
		return f1;
	}

	public String getF2() {
		return f2;
	}

	public String getF3() {
		return f3;
	}

	public String getF4() {
		return f4;
	}

	public String getF5() {
		return f5;
	}

	public Date getGdate() {
		return gdate;
	}

	public Integer getHnum() {
		return hnum;
	}

	/**
	 * Returns a boxed Integer, so comparing two ids with == tests identity rather than value
	 * outside the small cached range.
	 */
	public Integer getId() {
		return id;
	}

	public String getIdimage() {
		return idimage;
	}

	public String getIdnum() {
		return idnum;
	}

	public String getImage() {
		return image;
	}

	public Integer getIstj() {
		return istj;
	}

	public String getKdate() {
		return kdate;
	}

	public String getKdname() {
		return kdname;
	}

	public String getKpassword() {
		return kpassword;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLon() {
		return lon;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getPrice() {
		return price;
	}

	public String getProvince() {
		return province;
	}

	public String getPxnum() {
		return pxnum;
	}

	public String getQdnum() {
		return qdnum;
	}

	public String getQrImage() {
		return qrImage;
	}

	public Integer getStype() {
		return stype;
	}

	public Date getTjdate() {
		return tjdate;
	}

	public String getTjname() {
		return tjname;
	}

	public String getTxt() {
		return txt;
	}

	public String getType() {
		return type;
	}

	/**
	 * Setters store the argument as given, null included, and replace any earlier value.
	 */
	public void setAccounts(String accounts) {
		this.accounts = accounts;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setBankaccounts(String bankaccounts) {
		this.bankaccounts = bankaccounts;
	}

	public void setBegin(Integer begin) {
		this.begin = begin;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCnum(Integer cnum) {
		this.cnum = cnum;
	}

	public void setDeldate(Date deldate) {
		this.deldate = deldate;
	}

	public void setDelname(String delname) {
		this.delname = delname;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setEid(Integer eid) {
		this.eid = eid;
	}

	public void setEnd(Integer end) {
		this.end = end;
	}

	public void setF1(String f1) {
		this.f1 = f1;
	}

	public void setF2(String f2) {
		this.f2 = f2;
	}

	public void setF3(String f3) {
		this.f3 = f3;
	}

	public void setF4(String f4) {
		this.f4 = f4;
	}

	public void setF5(String f5) {
		this.f5 = f5;
	}

	public void setGdate(Date gdate) {
		this.gdate = gdate;
	}

	public void setHnum(Integer hnum) {
		this.hnum = hnum;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIdimage(String idimage) {
		this.idimage = idimage;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIstj(Integer istj) {
		this.istj = istj;
	}

	public void setKdate(String kdate) {
		this.kdate = kdate;
	}

	public void setKdname(String kdname) {
		this.kdname = kdname;
	}

	public void setKpassword(String kpassword) {
		this.kpassword = kpassword;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setPxnum(String pxnum) {
		this.pxnum = pxnum;
	}

	public void setQdnum(String qdnum) {
		this.qdnum = qdnum;
	}

	public void setQrImage(String qrImage) {
		this.qrImage = qrImage;
	}

	public void setStype(Integer stype) {
		this.stype = stype;
	}

	public void setTjdate(Date tjdate) {
		this.tjdate = tjdate;
	}

	public void setTjname(String tjname) {
		this.tjname = tjname;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setType(String type) {
		this.type = type;
	}
}
