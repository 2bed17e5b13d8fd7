/*
 * Checks ValidData's phone, emptiness, inequality and avatar rules against accepted and rejected
 * inputs.
 */
package com.brivatia.beebox.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The form rules of ValidData. */
@RunWith(RobolectricTestRunner.class)
public class ValidDataTest {

	@Test
	public void aPhoneIsElevenDigitsStarting13_15_17Or18() {
		for (String ok : new String[] { "13012345678", "15912345678", "17700000000", "18899999999" }) {
			assertTrue(ok, ValidData.isPhoneValid(ok));
		}
		// Rejected in turn: empty, a wrong second digit, a wrong first digit, ten digits, twelve
		// digits, a letter, and a country prefix.
		for (String bad : new String[] { "", "12012345678", "23812345678", "1381234567", "138123456789", "1381234567a",
				"+8613812345678" }) {
			assertFalse(bad, ValidData.isPhoneValid(bad));
		}
	}

	@Test
	public void emptyDifferentAndAvatarRules() {
		assertTrue(ValidData.isDataEmpty(null));
		assertTrue(ValidData.isDataEmpty(""));
		// Whitespace counts as not empty; the comparisons below are case-sensitive, and a null
		// first value differs from any string.
		assertFalse(ValidData.isDataEmpty(" "));
		assertTrue(ValidData.isDataNotEmpty("a"));
		assertFalse(ValidData.isDataNotEqual("secret1", "secret1"));
		assertTrue(ValidData.isDataNotEqual("secret1", "Secret1"));
		assertTrue(ValidData.isDataNotEqual(null, "123456"));
		assertFalse(ValidData.isAvatorValid(null));
		assertFalse(ValidData.isAvatorValid(""));
		assertFalse(ValidData.isAvatorValid("null"));
		assertTrue(ValidData.isAvatorValid("a1.jpg"));
	}
}
