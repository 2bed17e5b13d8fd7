/*
 * Checks the bookkeeping of the shared BuyCar cart. Adding the same product and specification
 * again merges into one line under its shop. Subtracting pieces, removing lines or whole shops and
 * clearing ticks keep three values in step: the shop count, the piece count and the sum.
 */
package com.brivatia.beebox.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.ShopModel;
import com.brivatia.beebox.model.SpecificationModel;

import org.junit.Before;
import org.junit.Test;

/** The totals of the in-memory cart: lines per product and specification, grouped per shop. */
public class BuyCarTest {
	/**
	 * The singleton, so its lines and totals carry over from one test to the next unless they are
	 * reset before each test.
	 */
	private final BuyCar car = BuyCar.getInstance();

	@Before
	public void empty() {
		car.mItems.clear();
		car.sum = car.count = 0;
	}

	/**
	 * Both shop.id and sid carry the shop number, the same way inCart in the mall tests copies
	 * shop.id into sid. The price stays a string, as the model holds it.
	 */
	private static ProductModel product(int shop, int id, int spec, String price) {
		ProductModel p = new ProductModel();
		p.shop = new ShopModel();
		p.shop.id = p.sid = shop;
		p.id = id;
		p.specification = new SpecificationModel();
		p.specification.id = spec;
		p.price = price;
		return p;
	}

	private void totals(int shops, int count, double sum) {
		assertEquals(shops, car.mItems.size());
		assertEquals(count, car.count);
		assertEquals(sum, car.sum, 0.001);
	}

	@Test
	public void addingGroupsLinesByShopAndCountsEveryPiece() {
		// Worked totals: 2×5.5 + 1×5.5 + 1×6 + 3×4 = 34.5 over 7 pieces. The second call merges
		// into the first line, making 3 pieces, and spec 101 opens a second line in shop 1.
		car.addProduct(product(1, 10, 100, "5.5"), 2);
		car.addProduct(product(1, 10, 100, "5.5"), 1);
		car.addProduct(product(1, 10, 101, "6"), 1);
		car.addProduct(product(2, 20, 200, "4"), 3);
		totals(2, 7, 34.5);
		assertEquals(3, car.mItems.get(0).products.get(0).num);
		assertEquals(2, car.mItems.get(0).products.size());
	}

	@Test
	public void removingTakesItsPiecesOffTheTotals() {
		car.addProduct(product(1, 10, 100, "5.5"), 2);
		car.addProduct(product(1, 11, 110, "2"), 1);
		car.addProduct(product(2, 20, 200, "4"), 1);
		// The cart starts here at 4 pieces and 17. One piece of product 10 at 5.5 comes off,
		// leaving 3 pieces and 11.5.
		car.subProduct(product(1, 10, 100, "5.5"));
		totals(2, 3, 11.5);
		car.subProduct(product(2, 20, 200, "4")); // its last piece: the line and the shop go
		totals(1, 2, 7.5);
		car.subProduct(product(3, 30, 300, "9")); // not in the cart
		totals(1, 2, 7.5);
		// Takes the second line of the first shop (product 11, one piece at 2), leaving 1 piece
		// and 5.5.
		car.removeProduct(0, 1);
		totals(1, 1, 5.5);
		car.addProduct(product(2, 20, 200, "4"), 2);
		// Shop 2 comes back as the second group with 2 pieces at 4. Removing that group by
		// position restores the one-shop totals.
		car.removeShop(1);
		totals(1, 1, 5.5);
		car.mItems.get(0).isBuy = car.mItems.get(0).products.get(0).isBuy = true;
		// Resets the tick flags of shops and lines but keeps the lines themselves.
		car.clearList();
		assertFalse(car.mItems.get(0).isBuy || car.mItems.get(0).products.get(0).isBuy);
		car.removeProduct(car.mItems.get(0).products.get(0)); // the only line of its shop
		totals(0, 0, 0);
	}
}
