/*
 * Pins how each ConverterHelper parser treats null, empty and malformed input, with a well-formed
 * round trip as the reference.
 */
package it.common.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

public class ConverterHelperTest {

	@Test
	public void datesParseOrGiveWhatEachMethodDocuments() {
		assertEquals("2024-05-06", ConverterHelper.formatDateISO(ConverterHelper.parseDate("2024-05-06")));
		// parseDate gives null for null, for empty text and for any other layout, such as
		// day/month/year.
		assertNull(ConverterHelper.parseDate(null));
		assertNull(ConverterHelper.parseDate(""));
		assertNull(ConverterHelper.parseDate("06/05/2024"));

		assertEquals("2024-05-06 07:08:09", ConverterHelper.formatDatetimeISO(ConverterHelper.parseDatetimeISO("2024-05-06 07:08:09")));
		// parseDatetimeISO differs: null and empty text give some non-null value, and only
		// unparseable text gives null.
		assertNotNull(ConverterHelper.parseDatetimeISO(null));
		assertNotNull(ConverterHelper.parseDatetimeISO(""));
		assertNull(ConverterHelper.parseDatetimeISO("yesterday"));
	}

	@Test
	public void numbersParseOrGiveZeroOrNull() {
		// BigDecimal.equals compares scale too, so 12.50 must keep its two decimal places.
		assertEquals(new BigDecimal("12.50"), ConverterHelper.parseDecimal("12.50"));
		assertEquals(BigDecimal.ZERO, ConverterHelper.parseDecimal(null));
		assertEquals(BigDecimal.ZERO, ConverterHelper.parseDecimal(""));
		assertEquals(BigDecimal.ZERO, ConverterHelper.parseDecimal("12,5x"));

		assertEquals(new BigDecimal("3"), ConverterHelper.parseDecimalWithNullValues("3"));
		// Where parseDecimal returns zero, this variant returns null.
		assertNull(ConverterHelper.parseDecimalWithNullValues(null));
		assertNull(ConverterHelper.parseDecimalWithNullValues(""));
		assertNull(ConverterHelper.parseDecimalWithNullValues("3..1"));
	}
}
