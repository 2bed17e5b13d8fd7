/*
 * Plain bean holding three price lists (instant, same-city and task errands), where each entry
 * pairs a time limit with a price, both kept as strings.
 */
package com.brivatia.json;

import java.util.List;

/** 跑腿价格表：now 即时、city 同城、things 办事，各为时限与价格 */
public class ArrendsPrice {
	private List<TimePrice> now;
	private List<TimePrice> city;
	private List<TimePrice> things;

	public List<TimePrice> getNow() { return now; }
	public void setNow(List<TimePrice> now) { this.now = now; }
	public List<TimePrice> getCity() { return city; }
	public void setCity(List<TimePrice> city) { this.city = city; }
	public List<TimePrice> getThings() { return things; }
	public void setThings(List<TimePrice> things) { this.things = things; }

	public static class TimePrice {
		private String time;
		private String price;

		public String getTime() { return time; }
		public void setTime(String time) { this.time = time; }
		public String getPrice() { return price; }
		public void setPrice(String price) { this.price = price; }

		@Override
		public String toString() {
			// Only the time is returned, so anything that renders an entry through toString shows
			// the time limit without its price.
			return time;
		}
	}
}
