/*
 * ORMLite entity whose overTime is the supplied primary key, not generated; rows with equal
 * overTime share one key.
 */
package com.brivatia.beebox.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SendCastTime {
    @DatabaseField(id=true)
    public long overTime;
    @DatabaseField
    public String mobile;

}
