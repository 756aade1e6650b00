/*
 * Tests FunctionParser by parsing with parsearString and then evaluating, through the Function
 * wrapper, and with getStyledFunction. It runs under Robolectric so that Android's Color and span
 * classes work on the JVM. The at helper chains parsing and evaluation, so each case reads as a
 * function string and an x value.
 */
package org.melritra.graphic.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionParserTest {

	private final FunctionParser parser = new FunctionParser();

	private double at(String function, double x) {
		return parser.evaluate(parser.parsearString(function), x);
	}

	@Test
	public void evaluatesPrecedenceImplicitProductsSignsAndPowers() {
		assertEquals(11, at("2+3*x", 3), 0);
		assertEquals(-3, at("x-2*x", 3), 0);
		// 2-3-1 giving -2 means subtraction groups left to right; grouping right would give
		// 2-(3-1)=0.
		assertEquals(-2, at("2-3-1", 0), 0);
		assertEquals(2, at("8/2/2", 0), 0);
		assertEquals(30, at("10x", 3), 0);
		// Adjacent groups multiply implicitly: (3+1)(3-1)=4*2=8.
		assertEquals(8, at("(x+1)(x-1)", 3), 0);
		assertEquals(8, at("2(x+1)", 3), 0);
		assertEquals(12, at("x(x+1)", 3), 0);
		assertEquals(-2, at("-x+1", 3), 0);
		assertEquals(0, at("(-x+3)", 3), 0);
		assertEquals(-4, at("-(x+1)", 3), 0);
		assertEquals(18, at("2x^2", 3), 0);
		// 512 is 2^(3^2)=2^9, so powers group right to left; (2^3)^2 would be 64.
		assertEquals(512, at("2^x^2", 3), 0);
		assertEquals(16, at("(x+1)^2", 3), 0);
		assertEquals(4.5, at("1.5 x", 3), 0);
	}

	@Test
	public void rejectsBadSyntax() {
		// These fail at the parse step, before any evaluation.
		for (String bad : new String[] { "x2", "x+1)" }) {
			try {
				parser.parsearString(bad);
				fail(bad);
			} catch (SintaxisException expected) {
			}
		}
		// These parse but fail in evaluate with the exact ArithmeticException messages given.
		String[][] failing = { { "(x", "Caracteres extraños introducidos en la función o función iconmpleta" },
				{ "x+", "Error en la sintaxis de la función" } };
		for (String[] bad : failing) {
			try {
				at(bad[0], 1);
				fail(bad[0]);
			} catch (ArithmeticException expected) {
				assertEquals(bad[1], expected.getMessage());
			}
		}
		try {
			// evaluate is called on the raw string here, so two values with no operator between
			// them are left over.
			parser.evaluate("2 3", 1);
			fail("two values left");
		} catch (ArithmeticException expected) {
			assertEquals("Expresión mal digitada", expected.getMessage());
		}
	}

	@Test
	public void functionReportsWhatIsWrong() {
		// Function raises no exception; it reports the fault through isWrong and getBadMessage.
		Function unmatched = new Function("x2");
		assertTrue(unmatched.isWrong());
		assertEquals("Error en la sintaxis de la función", unmatched.getBadMessage());
		Function trailing = new Function("x^");
		assertTrue(trailing.isWrong());
		assertEquals("Error en la sintaxis de la función", trailing.getBadMessage());
		Function fine = new Function("x^2");
		assertFalse(fine.isWrong());
		assertEquals(9, fine.evaluate(3), 0);
	}

	@Test
	public void stylesOperatorsParenthesesAndExponents() {
		SpannableStringBuilder styled = parser.getStyledFunction("(x)^(2+1)-1");
		// A space goes before each symbol and the caret is removed, so the exponent group follows
		// a double space.
		assertEquals(" ( x )  ( 2 + 1 ) - 1", styled.toString());
		ForegroundColorSpan[] colours = styled.getSpans(0, styled.length(), ForegroundColorSpan.class);
		// Parentheses are blue and operators red, and each span takes the symbol with its
		// surrounding spaces; 15 to 17 covers only " )" because the next space starts the " - "
		// span.
		int[][] expected = { { Color.BLUE, 0, 3 }, { Color.BLUE, 4, 7 }, { Color.BLUE, 7, 10 }, { Color.RED, 11, 14 },
				{ Color.BLUE, 15, 17 }, { Color.RED, 17, 20 } };
		assertEquals(expected.length, colours.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], colours[i].getForegroundColor());
			assertEquals(expected[i][1], styled.getSpanStart(colours[i]));
			assertEquals(expected[i][2], styled.getSpanEnd(colours[i]));
		}
		// The superscript covers 7 to 17, the whole exponent group "  ( 2 + 1 )", and one
		// RelativeSizeSpan is found over the same range.
		SuperscriptSpan raised = styled.getSpans(0, styled.length(), SuperscriptSpan.class)[0];
		assertEquals(7, styled.getSpanStart(raised));
		assertEquals(17, styled.getSpanEnd(raised));
		assertEquals(1, styled.getSpans(7, 17, RelativeSizeSpan.class).length);
	}
}
