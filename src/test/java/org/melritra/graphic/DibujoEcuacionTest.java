/*
 * Checks two views from the function package. DibujoEcuacion's text-by-text rendering is read back
 * from the shadow canvas history; FunctionText is checked by its real pixels under native
 * graphics.
 */
package org.melritra.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melritra.graphic.function.Expresion;
import org.melritra.graphic.function.FunctionText;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DibujoEcuacionTest {

	@Test
	public void drawsTheTermsWithRaisedExponents() {
		// Two terms are added in order, and each is drawn as its own text after the "f(x) = "
		// prefix.
		DibujoEcuacion equation = new DibujoEcuacion(Grapher.app());
		equation.add(new Expresion("-3x^2"));
		equation.add(new Expresion("4x"));
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
		equation.onDraw(canvas);

		ShadowCanvas drawn = Shadow.extract(canvas);
		// Four texts are expected: the prefix, "-3x", its exponent "2" as separate text, and "4x".
		assertEquals(4, drawn.getTextHistoryCount());
		assertText(drawn.getDrawnTextEvent(0), "f(x) = ", 20, 20);
		assertText(drawn.getDrawnTextEvent(1), "-3x", 75, 20);
		// The exponent is drawn raised to y 13 from the baseline of 20, at 9 px text size; the
		// offsets are written as multiples of that size: 75+18 = 93 for the exponent and 75+27 =
		// 102 for the next term.
		assertText(drawn.getDrawnTextEvent(2), "2", 75 + 2 * 9, 13);
		assertEquals(9, drawn.getDrawnTextEvent(2).paint.getTextSize(), 0);
		assertText(drawn.getDrawnTextEvent(3), "4x", 75 + 3 * 9, 20);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void functionTextDrawsItsTextOverTheBlackFill() {
		FunctionText editor = new FunctionText(Grapher.app());
		editor.setTextColor(Color.WHITE);
		editor.setText("x+1");
		editor.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		editor.layout(0, 0, 200, 60);
		Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
		editor.draw(new Canvas(bitmap));

		int[] pixels = new int[200 * 60];
		bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 60);
		// The top-left pixel shows the black fill behind the text.
		assertEquals(Color.BLACK, pixels[0]);
		// White text over black leaves at least one pixel with a red channel above 128.
		assertTrue(Arrays.stream(pixels).anyMatch(pixel -> Color.red(pixel) > 128));
	}

	/**
	 * Compares a recorded text event's string and its exact x and y.
	 */
	private static void assertText(ShadowCanvas.TextHistoryEvent event, String text, float x, float y) {
		assertEquals(text, event.text);
		assertEquals(x, event.x, 0);
		assertEquals(y, event.y, 0);
	}
}
