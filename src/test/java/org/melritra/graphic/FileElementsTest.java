/*
 * Checks FileElements on a single "function&visible&colour" record: each getter reads its own
 * field, and each setter returns a new record string with only that field replaced.
 */
package org.melritra.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.NoSuchElementException;

import org.junit.Test;

public class FileElementsTest {

	@Test
	public void readsAndRewritesTheRecordFields() {
		FileElements fields = new FileElements();
		String record = "x^2+1&true&-65536";
		assertEquals("x^2+1", fields.getFuncion(record));
		assertTrue(fields.getVisible(record));
		assertEquals(-65536, fields.getColor(record));
		assertEquals("2x&true&-65536", fields.setFuncion(record, "2x"));
		assertEquals("x^2+1&false&-65536", fields.setVisible(record, false));
		assertEquals("x^2+1&true&-16776961", fields.setColor(record, -16776961));
		assertFalse(fields.getVisible("x&false&1"));
		// A record missing its colour field must throw NoSuchElementException when the colour is
		// read.
		try {
			fields.getColor("x&true");
			throw new AssertionError("a record without its colour was read");
		} catch (NoSuchElementException expected) {
		}
	}
}
