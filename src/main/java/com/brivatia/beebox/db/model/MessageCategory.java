/*
 * ORMLite entity for the message_category table with a generated id; DataBaseHelper creates the
 * table and seeds two rows with codes "1" and "2".
 */
package com.brivatia.beebox.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "message_category")
public class MessageCategory {
	
	@DatabaseField(generatedId=true) 
	public long id;
	
	@DatabaseField
	public String catName;//分类名 ,如蜂箱快讯，收件箱
	
	@DatabaseField
	public String code;//分类编号，用于标识收件箱 和蜂箱快讯
	
	@DatabaseField
	public String msgDate;
	
	@DatabaseField
	public String shortMsg; //短消息
	
	@DatabaseField
	public String catImg;

}
