/*
 * Bean that holds a single Courier through a plain getter and setter.
 */
package com.brivatia.json;

import com.brivatia.beebox.model.Courier;

/** 接单的跑腿员，/getCompanyOrCourier.do 的 data */
public class Arrendser {
	private Courier courier;

	public Courier getCourier() { return courier; }
	public void setCourier(Courier courier) { this.courier = courier; }
}
