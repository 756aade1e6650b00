/*
 * Renders DrawView through doDraw into real bitmaps under native graphics and checks the colour
 * near chosen points. near and tinted allow for antialiasing by accepting any pixel that lies on
 * the way from white to the expected colour. Touch handling is checked too: a one-finger drag pans
 * the origin, a two-finger pinch saves new divisions to the preferences, and each "mostrar" option
 * removes its element.
 */
package org.melritra.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.melritra.graphic.Grapher.*;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest {

	@Test
	public void drawsThePlaneAndEachVisibleCurveInItsColour() throws Exception {
		// The constant 1 is visible in blue; "x" is stored hidden in magenta and must not appear
		// anywhere.
		store("1&true&" + Color.BLUE, "x&false&" + Color.MAGENTA);
		DrawView plane = plane(canvas());
		Bitmap drawn = drawn(plane);
		int x = (int) plane.getCentroX(), y = (int) plane.getCentroY();

		// With the default divisions, the constant 1 appears 40 px above the x axis, and not at
		// 100 px.
		assertTrue(near(drawn, x + 100, y - 40, Color.BLUE));
		assertFalse(near(drawn, x + 100, y - 100, Color.BLUE));
		assertEquals(0, count(drawn, Color.MAGENTA));
		assertTrue(near(drawn, x + 100, y, Color.BLACK));
		assertTrue(near(drawn, x, y + 100, Color.BLACK));
		// Red marks lie just above the x axis 40 px right of the origin, and gray reaches the top
		// rows of the screen in the same column.
		assertTrue(near(drawn, x + 40, y - 3, Color.RED));
		assertTrue(near(drawn, x + 40, 3, Color.GRAY));
	}

	@Test
	public void dragMovesTheOriginAndResamplesThePinchZooms() throws Exception {
		store("1&true&" + Color.BLUE);
		// divisionY is set before the plane is built, so the constant 1 sits 15 px above the
		// origin.
		prefs().edit().putFloat("divisionY", 15).commit();
		DrawView plane = plane(canvas());
		double x = plane.getCentroX(), y = plane.getCentroY();
		drag(plane, 100, 100, 160, 130);
		assertEquals(x + 60, plane.getCentroX(), 0);
		assertEquals(y + 30, plane.getCentroY(), 0);
		// After the 60 px pan to the right, blue at x 5 shows the curve was sampled again over the
		// newly exposed left strip, 15 px above the moved origin.
		assertTrue(near(drawn(plane), 5, (int) y + 30 - 15, Color.BLUE));

		touch(plane, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer index 1 is packed into the action bits, so this event marks the second
		// finger going down.
		plane.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 150));
		// The second finger moves from a spread of (50,50) to (100,10); only divisionX changes,
		// becoming 45, while divisionY keeps its 15.
		plane.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200, 110));
		plane.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200, 110));
		SharedPreferences pref = prefs();
		assertEquals(45f, pref.getFloat("divisionX", 0), 0);
		assertEquals(15f, pref.getFloat("divisionY", 0), 0);
	}

	@Test
	public void centrarAfterPanningBeyondTheScreenSamplesTheCurveAgain() throws Exception {
		// x/10 is panned 600 px to the right across six drags and drawn once before centring, so
		// centring has to sample the curve again.
		store("x/10&true&" + Color.BLUE);
		CanvasActivity activity = canvas();
		DrawView plane = plane(activity);
		for (int i = 0; i < 6; i++)
			drag(plane, 100, 100, 200, 100);
		drawn(plane);
		menu(activity, R.id.centrar);
		Bitmap drawn = drawn(plane);
		int x = (int) plane.getCentroX(), y = (int) plane.getCentroY();

		// After centring, the line passes 10 px above the axis at 100 px right of the origin, and
		// does not appear at a point well off that line.
		assertTrue(near(drawn, x + 100, y - 10, Color.BLUE));
		assertFalse(near(drawn, x - 60, y + 66, Color.BLUE));
	}

	@Test
	public void planeOptionsHideEachElement() {
		CanvasActivity activity = canvas();
		DrawView plane = plane(activity);
		// A default plane leaves some pixels non-white.
		assertTrue(count(drawn(plane), Color.WHITE) < plane.getAncho() * plane.getAlto());
		AlertDialog options = menu(activity, R.id.mostrar);
		String[] keys = { "mostrarNumeros", "mostrarLetras", "mostrarDivisiones", "cuadricula", "ejeX", "ejeY" };
		int[] boxes = { R.id.numeroCheck, R.id.letraCheck, R.id.divisionCheck, R.id.cuadriculaCheck, R.id.xCheck, R.id.yCheck };
		SharedPreferences pref = prefs();
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = (CheckBox) options.findViewById(boxes[i]);
			assertTrue(box.isChecked());
			box.performClick();
			// Each click writes false under that box's key at once, before the dialog is closed.
			assertFalse(pref.getBoolean(keys[i], true));
		}
		// With every element turned off, every pixel of the plane stays white.
		assertEquals(plane.getAncho() * plane.getAlto(), count(drawn(plane), Color.WHITE));
	}

	/**
	 * Draws the plane as the render thread would into a fresh display-sized bitmap and returns the
	 * bitmap.
	 */
	private static Bitmap drawn(DrawView plane) {
		Bitmap bitmap = screen(plane);
		plane.doDraw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Checks the 3x3 block around (x,y); getPixel throws outside the bitmap, so callers keep
	 * points at least 1 px from the edges.
	 */
	private static boolean near(Bitmap bitmap, int x, int y, int colour) {
		for (int i = x - 1; i <= x + 1; i++)
			for (int j = y - 1; j <= y + 1; j++)
				if (tinted(bitmap.getPixel(i, j), colour))
					return true;
		return false;
	}

	/** Antialiased strokes blend into the white page: the pixel lies on the way from white to colour. */
	private static boolean tinted(int pixel, int colour) {
		int[] page = { 255, 255, 255 };
		int[] ink = { Color.red(colour), Color.green(colour), Color.blue(colour) };
		int[] seen = { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
		double along = 0, length = 0, off = 0;
		// t is the pixel's offset from white projected onto the white-to-ink direction, as a
		// fraction of the way to ink. For BLUE ink and pixel (128,128,255): along = 64770, length
		// = 130050, t ≈ 0.50.
		for (int c = 0; c < 3; c++) {
			along += (seen[c] - page[c]) * (ink[c] - page[c]);
			length += (ink[c] - page[c]) * (ink[c] - page[c]);
		}
		double t = along / length;
		for (int c = 0; c < 3; c++)
			off += Math.pow(seen[c] - page[c] - t * (ink[c] - page[c]), 2);
		// off is the distance from that line; the example gives 0, so it matches. For WHITE ink
		// length is 0 and t is NaN, so the check is always false.
		return t >= 0.2 && Math.sqrt(off) < 24;
	}

	private static int count(Bitmap bitmap, int colour) {
		int found = 0;
		for (int i = 0; i < bitmap.getWidth(); i++)
			for (int j = 0; j < bitmap.getHeight(); j++)
				if (colour == Color.WHITE ? bitmap.getPixel(i, j) == colour : tinted(bitmap.getPixel(i, j), colour))
					found++;
		return found;
	}

	/**
	 * Builds a two-pointer event: pointer 0 stays fixed at (100,100) and pointer 1, with id 1,
	 * sits at the given point.
	 */
	private static MotionEvent twoFingers(int action, float x, float y) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = x;
		coords[1].y = y;
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
