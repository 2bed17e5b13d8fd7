/*
 * Serializable line item with name, gg, image, quantity and unit price as a double.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

public class ShopOrderProductModel implements Serializable {

	private static final long serialVersionUID = 1867604134558257132L;
	public String name;
	public String gg;
	public String image;

	public int num;
	public double price;

}
