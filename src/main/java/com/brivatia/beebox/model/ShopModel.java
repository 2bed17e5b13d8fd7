/*
 * Serializable shop summary whose equality and hash use only id, so two instances with the same id
 * are equal even when isChecked or any other field differs.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

public class ShopModel implements Serializable {

	private static final long serialVersionUID = -5473351625546450372L;

	public int id;
	public String name;
	public String logo;
	public String address;
	public String starLevel;
	public String shopPhone;
	public boolean isChecked;// 是否选定

	@Override
	public boolean equals(Object o) {
		if (o != this) {

			if (o == null) {
				return false;
			} else if (o instanceof ShopModel) {
                ShopModel sm = (ShopModel) o;
				if (this.id != sm.id) {
					return false;
				}
			} else {
				return false;
			}

		}

		return true;
	}

	@Override
	public int hashCode() {
		// Returns the id itself, which keeps it consistent with equals.
		return id;
	}
}
