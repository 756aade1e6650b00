/*
 * Parses single terms with Expresion and checks what each term reports: sign, integer and double
 * coefficient, variable, power and its two string forms.
 */
package org.melritra.graphic.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpresionTest {

	@Test
	public void readsSignCoefficientVariableAndPower() {
		Expresion term = new Expresion("-3x^2");
		assertEquals(Expresion.NEGATIVO, term.getSigno());
		assertEquals(-3, term.getConstanteInt());
		assertEquals("x", term.getVariable());
		assertEquals("2", term.getPotenciaString());
		assertEquals("-3x^2", term.toString());
		// The short form drops both the sign and the power, so "-3x^2" comes out as "3x".
		assertEquals("3x", term.toStringNoPowNoSign());
		assertEquals(2, term.getPotencia().getConstanteInt());

		Expresion bare = new Expresion("x");
		// A bare variable reports the implied coefficient 1.
		assertEquals(1, bare.getConstanteDouble(), 0);
		assertFalse(bare.hasPow());
		assertEquals("x", bare.toString());

		Expresion constant = new Expresion("2.5");
		assertFalse(constant.hasVariable());
		// For "2.5" the int getter truncates to 2, while the double getter keeps 2.5.
		assertEquals(2, constant.getConstanteInt());
		assertEquals(2.5, constant.getConstanteDouble(), 0);

		Expresion inverse = new Expresion("x^-2");
		assertTrue(inverse.hasPow());
		assertEquals(-2, inverse.getPotenciaInt());
	}
}
