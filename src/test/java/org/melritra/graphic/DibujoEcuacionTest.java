package org.melritra.graphic;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melritra.graphic.function.Expresion;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DibujoEcuacionTest {

	@Test
	public void drawsTheTermsWithRaisedExponents() {
		DibujoEcuacion equation = new DibujoEcuacion(Grapher.app());
		equation.add(new Expresion("-3x^2"));
		equation.add(new Expresion("4x"));
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
		equation.onDraw(canvas);

		ShadowCanvas drawn = Shadow.extract(canvas);
		assertEquals(4, drawn.getTextHistoryCount());
		assertText(drawn.getDrawnTextEvent(0), "f(x) = ", 20, 20);
		assertText(drawn.getDrawnTextEvent(1), "-3x", 75, 20);
		assertText(drawn.getDrawnTextEvent(2), "2", 75 + 2 * 9, 13);
		assertEquals(9, drawn.getDrawnTextEvent(2).paint.getTextSize(), 0);
		assertText(drawn.getDrawnTextEvent(3), "4x", 75 + 3 * 9, 20);
	}

	private static void assertText(ShadowCanvas.TextHistoryEvent event, String text, float x, float y) {
		assertEquals(text, event.text);
		assertEquals(x, event.x, 0);
		assertEquals(y, event.y, 0);
	}
}
