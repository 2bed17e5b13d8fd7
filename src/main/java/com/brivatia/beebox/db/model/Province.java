/*
 * ORMLite table of provinces whose id is the primary key supplied with the data, not generated.
 */
package com.brivatia.beebox.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 省份，数据来自 assets/province.sql */
@DatabaseTable(tableName = "province")
public class Province {

	@DatabaseField(id = true)
	public long id;

	@DatabaseField
	public String name;
}
