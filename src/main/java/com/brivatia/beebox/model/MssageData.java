/*
 * Public-field holder for one message's type, url, category, code, short text, date and version.
 */
package com.brivatia.beebox.model;

public final class MssageData {
	public String type;
	public String url;
	public String catimg;
	public String catname;
	public String code;
	public String shortmsg;
	public String msgdate;
	public int version;
}
