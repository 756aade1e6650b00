/*
 * Exercises FuncionesActivity, the list of stored functions. It covers styled rows, visibility
 * boxes, the add button and the long-press menu, whose items 0, 1 and 2 tabulate, recolour and
 * delete. It also checks table-limit validation and dialog recovery after recreation. Results are
 * read from data.txt, toasts and started intents; tabulation continues into EvaluationActivity,
 * which the test builds from the started intent.
 */
package org.melritra.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.melritra.graphic.Grapher.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FuncionesActivityTest {

	/**
	 * GOLD is what grid position 3 stores once the colour dialog's negative button is pressed.
	 */
	private static final int RED = -65536, GOLD = 0xFFFFD700;

	@Test
	public void listsStoredFunctionsStyledAndReloadsThePlaneOnReturn() throws Exception {
		store("x+1&true&" + RED, "x^2&false&" + Color.BLUE);
		CanvasActivity canvas = canvas();
		// The list menu item starts FuncionesActivity for a result with ADD_FUNCTION, and the list
		// is built from that same intent.
		menu(canvas, R.id.lista);
		IntentForResult started = shadowOf(canvas).getNextStartedActivityForResult();
		assertEquals(CanvasActivity.ADD_FUNCTION, started.requestCode);
		FuncionesActivity list = Robolectric.buildActivity(FuncionesActivity.class, started.intent).setup().get();
		idle();

		TextView first = (TextView) row(list, 0).findViewById(R.id.funcion);
		// Rows show the expression spaced out, so "x+1" reads "x + 1", with a red foreground span
		// starting at index 1.
		assertEquals("x + 1", first.getText().toString());
		Spanned styled = (Spanned) first.getText();
		ForegroundColorSpan plus = styled.getSpans(0, styled.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, plus.getForegroundColor());
		assertEquals(1, styled.getSpanStart(plus));
		assertTrue(box(list, 0).isChecked());
		// A row's checkbox shows the function's visibility as its checked state and the function's
		// colour as its background.
		assertEquals(RED, ((ColorDrawable) box(list, 0).getBackground()).getColor());
		Spanned second = (Spanned) ((TextView) row(list, 1).findViewById(R.id.funcion)).getText();
		// In "x^2" the superscript span starts at index 1.
		assertEquals(1, second.getSpanStart(second.getSpans(0, second.length(), SuperscriptSpan.class)[0]));
		assertFalse(box(list, 1).isChecked());

		// The file is rewritten with both functions visible, but the plane keeps drawing only one
		// path until the list's result arrives and it reloads.
		store("x+1&true&" + RED, "x^2&true&" + Color.BLUE);
		assertEquals(1, draw(plane(canvas)).getPathPaintHistoryCount());
		shadowOf(canvas).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(2, draw(plane(canvas)).getPathPaintHistoryCount());
	}

	@Test
	public void hidesAFunctionWithItsBox() throws Exception {
		store("x&true&" + RED, "x+1&true&" + Color.BLUE);
		FuncionesActivity list = list();
		// Each box click flips only that record's visibility field and leaves the other record
		// untouched.
		box(list, 1).performClick();
		assertEquals(Arrays.asList("x&true&" + RED, "x+1&false&" + Color.BLUE), stored());
		box(list, 1).performClick();
		assertEquals(Arrays.asList("x&true&" + RED, "x+1&true&" + Color.BLUE), stored());
	}

	@Test
	public void deletesAFunction() throws Exception {
		store("x+1&true&" + RED, "x&true&" + Color.BLUE);
		FuncionesActivity list = list();
		// Context item 2 deletes the first record, names it in the toast in its spaced form, and
		// shrinks the adapter.
		contextItem(list, 0, 2);
		assertEquals(Arrays.asList("x&true&" + Color.BLUE), stored());
		assertEquals("La función x + 1 se eliminó correctamente", toast());
		assertEquals(1, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void changesAFunctionsColour() throws Exception {
		store("x&true&" + RED, "x+1&true&" + Color.BLUE);
		FuncionesActivity list = list();
		AlertDialog colours = contextItem(list, 1, 1);
		((GridView) colours.findViewById(R.id.gridColors)).performItemClick(null, 3, 0);
		press(colours, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("x&true&" + RED, "x+1&true&" + GOLD), stored());
		// The new background only shows on the row after the main looper has run.
		idle();
		assertEquals(GOLD, ((ColorDrawable) box(list, 1).getBackground()).getColor());
	}

	@Test
	public void addsAFunctionFromTheList() throws Exception {
		// store with no lines leaves an empty data.txt.
		store();
		FuncionesActivity list = list();
		// The add control is the child at index 2 of the list's parent layout.
		View add = ((ViewGroup) list.findViewById(R.id.listView1).getParent()).getChildAt(2);
		add.performClick();
		agregar(latestDialog(), "2x");
		assertEquals(Arrays.asList("2x&true&" + Color.BLUE), stored());
		assertEquals(app().getString(R.string.agregada_funcion), toast());
		add.performClick();
		agregar(latestDialog(), "");
		assertEquals(app().getString(R.string.no_funcion), toast());
		idle();
		assertEquals(1, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());

		// With data.txt deleted, adding still works, and the new file holds only the new record.
		app().deleteFile("data.txt");
		add.performClick();
		agregar(latestDialog(), "x");
		assertEquals(Arrays.asList("x&true&" + Color.BLUE), stored());
	}

	@Test
	public void tabulatesAFunction() throws Exception {
		store("x&true&" + RED, "x/3&true&" + Color.BLUE);
		FuncionesActivity list = list();
		AlertDialog table = contextItem(list, 1, 0);
		// The table dialog opens with a lower limit of -5.0.
		assertEquals("-5.0", ((EditText) table.findViewById(R.id.menorValue)).getText().toString());
		((EditText) table.findViewById(R.id.menorValue)).setText("0");
		((EditText) table.findViewById(R.id.mayorValue)).setText("1");
		((EditText) table.findViewById(R.id.stepValue)).setText("0.5");
		press(table, AlertDialog.BUTTON_POSITIVE);

		EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("x / 3", ((TextView) evaluation.findViewById(R.id.funcionStyledText)).getText().toString());
		ListView rows = (ListView) evaluation.findViewById(R.id.tabulacionLista);
		assertEquals(3, rows.getAdapter().getCount());
		// Three rows from 0 to 1 in steps of 0.5. Values lose a trailing ".0" and are rounded to
		// four decimals, so 0.5/3 shows as 0.1667 and 1/3 as 0.3333.
		String[][] shown = { { "0", "0" }, { "0.5", "0.1667" }, { "1", "0.3333" } };
		for (int i = 0; i < shown.length; i++) {
			// getChildAt works here because idle has laid the rows out.
			assertEquals(shown[i][0], ((TextView) rows.getChildAt(i).findViewById(R.id.xVal)).getText().toString());
			assertEquals(shown[i][1], ((TextView) rows.getChildAt(i).findViewById(R.id.fxVal)).getText().toString());
		}
	}

	@Test
	public void refusesABlankOrLoneSignLimit() throws Exception {
		store("x&true&" + RED);
		FuncionesActivity list = list();
		AlertDialog table = contextItem(list, 0, 0);
		((EditText) table.findViewById(R.id.stepValue)).setText("-");
		press(table, AlertDialog.BUTTON_POSITIVE);
		assertEquals("No puede dejar ningún campo vacío, ni con sólo un signo", toast());
		assertNull(shadowOf(list).getNextStartedActivity());

		((EditText) table.findViewById(R.id.stepValue)).setText("-.");
		press(table, AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(list).getNextStartedActivity());
		((EditText) table.findViewById(R.id.menorValue)).setText("1");
		((EditText) table.findViewById(R.id.mayorValue)).setText("0");
		((EditText) table.findViewById(R.id.stepValue)).setText("0");
		press(table, AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void dialogsSurviveRecreation() throws Exception {
		store("x&true&" + RED, "x+1&true&" + Color.BLUE);
		ActivityController<FuncionesActivity> controller = Robolectric.buildActivity(FuncionesActivity.class).setup();
		// The tabulation dialog for row 1 is open across the recreate.
		contextItem(controller.get(), 1, 0);
		controller.recreate();
		idle();
		assertEquals("-5.0", ((EditText) latestDialog().findViewById(R.id.menorValue)).getText().toString());
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// The restored dialog still knows its row, so the evaluation intent names "x+1".
		assertEquals("x+1", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("nombre_funcion"));

		contextItem(controller.get(), 1, 1);
		controller.recreate();
		idle();
		((GridView) latestDialog().findViewById(R.id.gridColors)).performItemClick(null, 3, 0);
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("x&true&" + RED, "x+1&true&" + GOLD), stored());

		// agregarFuncion is called directly with a null view to open the add dialog.
		controller.get().agregarFuncion(null);
		((EditText) latestDialog().findViewById(R.id.funcionEdit)).setText("x-1");
		controller.recreate();
		idle();
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// The text typed before the recreate is saved as the third record, in the default colour.
		assertEquals("x-1&true&" + Color.BLUE, stored().get(2));
	}

	/**
	 * Builds the list and runs the main looper so its rows are laid out before use.
	 */
	private static FuncionesActivity list() {
		FuncionesActivity list = Robolectric.buildActivity(FuncionesActivity.class).setup().get();
		idle();
		return list;
	}

	/**
	 * position counts visible children, which matches adapter positions only while the list is
	 * unscrolled.
	 */
	private static View row(FuncionesActivity list, int position) {
		return ((ListView) list.findViewById(R.id.listView1)).getChildAt(position);
	}

	private static CheckBox box(FuncionesActivity list, int position) {
		return (CheckBox) row(list, position).findViewById(R.id.mostrarFuncion);
	}
}
