/*
 * Drives CanvasActivity under Robolectric the way a user would, through the Grapher helpers. It
 * covers launching, adding and refusing functions from the "nueva" dialog, picking a colour,
 * panning and centring the plane, saving axis divisions, the about dialog, exiting, and surviving
 * recreation. Each test checks its result through three things: the lines written to data.txt, the
 * "graphic_data" preferences, and the latest toast. Drawing is checked through what
 * DrawView.doDraw records on a shadow canvas. Any records a test needs are written with store
 * before the activity is built.
 */
package org.melritra.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.melritra.graphic.Grapher.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CanvasActivityTest {

	/**
	 * ARGB value that the colour dialog's negative button leaves on the swatch in these tests;
	 * stored records carry it in decimal after the second "&".
	 */
	private static final int RED = -65536;

	@Test
	public void startsFromTheLauncherWithThePlane() throws Exception {
		// Starts from the package's launch intent rather than from CanvasActivity.class, so the
		// manifest's launcher entry is what gets tested.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// asSubclass throws if the launcher class is not an Activity, and the cast on the next
		// line fails unless it is CanvasActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		CanvasActivity activity = (CanvasActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals("Información de funciones inicializada correctamente.", toast());
		// stored() opens data.txt with openFileInput, which throws if the file is missing, so an
		// empty list means the first start created an empty file.
		assertEquals(Collections.emptyList(), stored());
		// The window must carry the fullscreen flag while the action bar below is still showing.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(activity.getSupportActionBar().isShowing());
		LinearLayout workspace = (LinearLayout) activity.findViewById(R.id.workspace_layout);
		DrawView plane = plane(activity);
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		// The plane reports the display size as its width and height, while its laid-out height
		// matches the workspace it sits in.
		assertEquals(size.x, plane.getAncho());
		assertEquals(size.y, plane.getAlto());
		assertEquals(workspace.getHeight(), plane.getHeight());
		// Before any drag, the origin starts at half the display height.
		assertEquals(size.y / 2, plane.getCentroY(), 0);
	}

	@Test
	public void addsAFunctionThatThePlanePlots() throws Exception {
		CanvasActivity activity = canvas();
		AlertDialog dialog = menu(activity, R.id.nueva);
		assertEquals("Nueva Función", shadowOf(dialog).getTitle());
		agregar(dialog, "x^2");

		// A new record defaults to visible and BLUE, giving "x^2&true&" followed by the decimal
		// colour.
		assertEquals(Arrays.asList("x^2&true&" + Color.BLUE), stored());
		assertEquals(app().getString(R.string.agregada_funcion), toast());
		// One path is expected per visible function, painted in that function's stored colour.
		ShadowCanvas drawn = draw(plane(activity));
		assertEquals(1, drawn.getPathPaintHistoryCount());
		assertEquals(Color.BLUE, drawn.getDrawnPathPaint(0).getColor());
	}

	@Test
	public void refusesEmptyAndBadFunctionsAndAnEleventh() throws Exception {
		// Nine records of "x" are stored first, so one more addition reaches the limit of ten
		// checked below.
		String[] nine = new String[9];
		Arrays.fill(nine, "x&true&" + Color.BLUE);
		store(nine);
		CanvasActivity activity = canvas();

		// Three kinds of bad input are refused, each with its own toast: empty text, "x2", which
		// fails the syntax check, and "(x", which is reported as incomplete.
		agregar(menu(activity, R.id.nueva), "");
		assertEquals(app().getString(R.string.no_funcion), toast());
		agregar(menu(activity, R.id.nueva), "x2");
		assertEquals("Error en la sintaxis de la función", toast());
		agregar(menu(activity, R.id.nueva), "(x");
		assertEquals("Caracteres extraños introducidos en la función o función iconmpleta", toast());
		// None of the refused inputs were written, so the file still holds the nine seeded
		// records.
		assertEquals(9, stored().size());

		agregar(menu(activity, R.id.nueva), "x+1");
		assertEquals(10, stored().size());
		agregar(menu(activity, R.id.nueva), "x+2");
		// The tenth function was accepted; the eleventh is refused with the limit toast and leaves
		// the file unchanged.
		assertEquals(app().getString(R.string.graficas_limite), toast());
		assertEquals(10, stored().size());
	}

	@Test
	public void picksTheNewFunctionsColour() throws Exception {
		CanvasActivity activity = canvas();
		AlertDialog dialog = menu(activity, R.id.nueva);
		View swatch = dialog.findViewById(R.id.selectedColor);
		// Clicking the swatch opens the colour picker as a second dialog above the new-function
		// dialog.
		swatch.performClick();
		AlertDialog colours = latestDialog();
		GridView grid = (GridView) colours.findViewById(R.id.gridColors);
		assertEquals(26, grid.getAdapter().getCount());
		// Grid position 1 shows BLUE on the swatch; pressing the negative button afterwards leaves
		// RED on it, and RED is what gets stored.
		grid.performItemClick(null, 1, 0);
		assertEquals(Color.BLUE, ((ColorDrawable) swatch.getBackground()).getColor());
		press(colours, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(RED, ((ColorDrawable) swatch.getBackground()).getColor());

		agregar(dialog, "x");
		assertEquals(Arrays.asList("x&true&" + RED), stored());
		// A fresh new-function dialog starts again from BLUE, so a chosen colour does not carry
		// over to the next addition.
		View next = menu(activity, R.id.nueva).findViewById(R.id.selectedColor);
		assertEquals(Color.BLUE, ((ColorDrawable) next.getBackground()).getColor());
	}

	@Test
	public void centresThePlane() {
		CanvasActivity activity = canvas();
		DrawView plane = plane(activity);
		// Dragging from (100,100) to (160,130) moves the origin 60 px right and 30 px down.
		drag(plane, 100, 100, 160, 130);
		assertEquals(plane.getAncho() / 2 + 60, plane.getCentroX(), 0);

		menu(activity, R.id.centrar);
		assertEquals(plane.getAncho() / 2, plane.getCentroX(), 0);
		assertEquals(plane.getAlto() / 2, plane.getCentroY(), 0);
	}

	/**
	 * Saving divisions also recentres the plane, undoing the earlier drag.
	 */
	@Test
	public void savesTheAxisDivisionsAndRelabels() {
		CanvasActivity activity = canvas();
		DrawView plane = plane(activity);
		drag(plane, 100, 100, 160, 130);
		AlertDialog dialog = menu(activity, R.id.divisiones);
		EditText divX = (EditText) dialog.findViewById(R.id.divX);
		// The divisions dialog opens prefilled with 1.0 for the x division.
		assertEquals("1.0", divX.getText().toString());
		divX.setText("2");
		((EditText) dialog.findViewById(R.id.divY)).setText("0.5");
		((EditText) dialog.findViewById(R.id.divNum)).setText("2");
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		SharedPreferences pref = prefs();
		assertEquals(2f, pref.getFloat("divX", 0), 0);
		assertEquals(0.5f, pref.getFloat("divY", 0), 0);
		assertEquals(2, pref.getInt("divNum", 0));
		assertEquals(plane.getAncho() / 2, plane.getCentroX(), 0);
		// labelAt matches exact float positions, so these expect "4" at (+82,+15) and "-1" at
		// (+5,+92) from the origin under divX 2, divY 0.5 and divNum 2.
		assertEquals("4", labelAt(draw(plane), plane.getCentroX() + 82, plane.getCentroY() + 15));
		assertEquals("-1", labelAt(draw(plane), plane.getCentroX() + 5, plane.getCentroY() + 92));

		dialog = menu(activity, R.id.divisiones);
		((EditText) dialog.findViewById(R.id.divNum)).setText("2.5");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, pref.getInt("divNum", 0));
	}

	@Test
	public void refusesAnEmptyOrNonPositiveDivision() {
		CanvasActivity activity = canvas();
		AlertDialog dialog = menu(activity, R.id.divisiones);
		((EditText) dialog.findViewById(R.id.divY)).setText("0");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.no_cero), toast());

		dialog = menu(activity, R.id.divisiones);
		((EditText) dialog.findViewById(R.id.divNum)).setText("");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.no_cero), toast());

		dialog = menu(activity, R.id.divisiones);
		((EditText) dialog.findViewById(R.id.divX)).setText(".");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.no_cero), toast());
		SharedPreferences pref = prefs();
		// None of the refused attempts wrote any of the three division keys to the preferences.
		assertFalse(pref.contains("divX") || pref.contains("divY") || pref.contains("divNum"));
	}

	@Test
	public void showsAboutAndExits() {
		CanvasActivity activity = canvas();
		AlertDialog about = menu(activity, R.id.acerca);
		assertEquals("Acerca de...", shadowOf(about).getTitle());
		assertTrue(shadowOf(about).getMessage().toString().contains("Para moverse sobre la gráfica"));
		menu(activity, R.id.salir);
		assertTrue(activity.isFinishing());

		// A second activity checks the other way out: the child at index 1 of the workspace's
		// parent frame finishes the activity when clicked.
		CanvasActivity other = canvas();
		ViewGroup frame = (ViewGroup) other.findViewById(R.id.workspace_layout).getParent();
		frame.getChildAt(1).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void dialogsAndPanSurviveRecreation() throws Exception {
		ActivityController<CanvasActivity> controller = Robolectric.buildActivity(CanvasActivity.class).setup();
		drag(plane(controller.get()), 100, 100, 160, 130);
		AlertDialog dialog = menu(controller.get(), R.id.nueva);
		((EditText) dialog.findViewById(R.id.funcionEdit)).setText("x+1");
		dialog.findViewById(R.id.selectedColor).performClick();
		((GridView) latestDialog().findViewById(R.id.gridColors)).performItemClick(null, 1, 0);

		controller.recreate();
		// Runs the dialog restores posted during recreation before the checks.
		idle();
		DrawView plane = plane(controller.get());
		assertEquals(plane.getAncho() / 2 + 60, plane.getCentroX(), 0);
		assertEquals(plane.getAlto() / 2 + 30, plane.getCentroY(), 0);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The colour picker was shown last, so it is the final entry in the shown-dialog list, and
		// the restored new-function dialog comes just before it.
		AlertDialog colours = (AlertDialog) shown.get(shown.size() - 1);
		AlertDialog restored = (AlertDialog) shown.get(shown.size() - 2);
		assertTrue(colours.isShowing() && restored.isShowing());
		assertEquals("x+1", ((EditText) restored.findViewById(R.id.funcionEdit)).getText().toString());
		press(colours, AlertDialog.BUTTON_NEGATIVE);
		// The restored colour picker still writes into the restored dialog's swatch, and the
		// addition then stores RED.
		assertEquals(RED, ((ColorDrawable) restored.findViewById(R.id.selectedColor).getBackground()).getColor());
		press(restored, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("x+1&true&" + RED), stored());

		// The divisions dialog is also reshown after recreation with its prefilled 1.0.
		menu(controller.get(), R.id.divisiones);
		controller.recreate();
		idle();
		assertEquals("1.0", ((EditText) latestDialog().findViewById(R.id.divX)).getText().toString());
		assertTrue(latestDialog().isShowing());
	}

	/**
	 * Scans the canvas's text history and returns the first text drawn at exactly (x,y) after both
	 * are narrowed to float, or null if nothing was drawn there.
	 */
	private static String labelAt(ShadowCanvas drawn, double x, double y) {
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			if (drawn.getDrawnTextEvent(i).x == (float) x && drawn.getDrawnTextEvent(i).y == (float) y)
				return drawn.getDrawnTextEvent(i).text;
		return null;
	}
}
