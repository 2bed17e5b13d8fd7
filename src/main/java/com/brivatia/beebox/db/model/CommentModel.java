/*
 * Plain holder of five public strings, with no ORM annotations.
 */
package com.brivatia.beebox.db.model;

public class CommentModel {

	public String name;
	public String cate;
	public String info;
	public String mobile;
	public String date;
	
}
