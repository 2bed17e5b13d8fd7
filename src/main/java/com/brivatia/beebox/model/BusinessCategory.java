/*
 * ORMLite row for a business category with a use count. Equality and hash use only the category
 * id, while sorting puts higher counts first.
 */
package com.brivatia.beebox.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "business_category_frequent")
public class BusinessCategory implements Serializable, Comparable<BusinessCategory> {
	private static final long serialVersionUID = -1056524785494281560L;

	/**
	 * mid is the generated row key and id is a separate column, so nothing here stops two rows
	 * from sharing an id.
	 */
	@DatabaseField(generatedId = true)
	public int mid;

    @DatabaseField
	public int id;

    @DatabaseField
	public String name;

    @DatabaseField
    public int count;

    public BusinessCategory() {
    }

    /**
     * Integer.parseInt throws NumberFormatException when the id is not numeric.
     */
    public BusinessCategory(String id, String name) {
        this.id =  Integer.parseInt(id);
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            BusinessCategory other = (BusinessCategory) obj;
            if (id != other.id) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts 5 and 2 give -1, so Collections.sort puts the count-5 entry first.
     */
    @Override
    public int compareTo(BusinessCategory other) {
        //此处根据计数循序排序
        if (this.count > other.count) {
            return -1;
        } else if (this.count < other.count) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int hashCode() {
        // Built from id alone, matching equals, so equal categories always hash alike.
        return id + 31;
    }
}
