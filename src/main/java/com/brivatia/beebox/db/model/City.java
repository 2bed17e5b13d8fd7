/*
 * ORMLite table of cities, keyed by a given id and linked to a province through provinceId.
 */
package com.brivatia.beebox.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 城市，数据来自 assets/city.sql */
@DatabaseTable(tableName = "city")
public class City {

	@DatabaseField(id = true)
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public int provinceId;
}
