/*
 * Serializable specification whose equality and hash depend only on id, so ProductModel
 * comparisons treat specifications with the same id as the same.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

public class SpecificationModel implements Serializable {
	private static final long serialVersionUID = -8281978590100080306L;
	public int id;
	public String specifications;
	public String storenum;
	public String name;
	/**
	 * num starts at 0 and plays no part in equality.
	 */
	public int num = 0;


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof SpecificationModel) {
        	SpecificationModel p = (SpecificationModel) obj;
            if (p.id != this.id) {
                return false;
            }
        } else {
            return false;
        }

		return true;
	}

	@Override
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        // id 4 gives 35, so equal ids always give equal hashes.
        result = id + prime;
        return result;
    }

}
