/*
 * ORMLite entity for the message_info table: one stored message with a generated id plus the
 * server message id, title, content, image, link, message code, a user name, an int isRead and
 * qkid, all plain columns.
 */
package com.brivatia.beebox.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "message_info")
public class MessageInfo {

	@DatabaseField(generatedId = true)
	public long id;

	@DatabaseField
	public String source;// 多种用户

	@DatabaseField
	public String date;// 日期

	@DatabaseField
	public int msgId;// 新闻ID

	@DatabaseField
	public String title;// 新闻题目

	@DatabaseField
	public String msgInfo;// 消息内容

	@DatabaseField
	public String msgImg;// 消息图片

	@DatabaseField
	public String msgCode;// 消息代号,收件箱or蜂箱快讯

	@DatabaseField
	public String msgUrl;// 消息链接

	@DatabaseField
	public String userName;

	@DatabaseField
	public int isRead;

	@DatabaseField
	public String qkid;
}
