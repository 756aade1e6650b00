/*
 * Drives one Comprobacion instance through several tipo settings. With each setting it checks
 * single characters, whole strings and the lookups for '=' and '.'.
 */
package org.melritra.graphic.function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComprobacionTest {

	@Test
	public void classifiesCharactersByType() {
		Comprobacion check = new Comprobacion(Comprobacion.LETRA);
		assertTrue(check.comprobar('x'));
		assertFalse(check.comprobar('2'));
		// The test expects comprobar on a string to accept "2x" while is rejects it, so is needs
		// every character to match its tipo; it also expects is to reject "".
		assertTrue(check.comprobar("2x"));
		assertFalse(check.is("2x"));
		assertTrue(check.is("xy"));
		assertFalse(check.is(""));
		check.setTipo(Comprobacion.SIGNO_NO_POW);
		assertTrue(check.comprobar('-'));
		assertFalse(check.comprobar('^'));
		check.setTipo(Comprobacion.POW);
		assertTrue(check.comprobar('^'));
		check.setTipo(Comprobacion.EXPRESION);
		assertTrue(check.is("-2x"));
		assertTrue(check.hasElement("x=2", '='));
		assertFalse(check.hasElement("x2", '='));
		assertTrue(check.tienePunto("1.5"));
		assertFalse(check.tienePunto("1,5"));
	}
}
