/*
 * Serializable shop category with an id, a name and a checked flag for selection.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

public class ShopCateModel implements Serializable {
	private static final long serialVersionUID = -8827866568824787360L;

	public boolean isCheck;
	public int id;
	public String name;

}
