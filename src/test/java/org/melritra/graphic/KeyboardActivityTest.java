/*
 * Covers the app's own keyboard. Tapping a field starts KeyboardActivity for a result, passing the
 * field text under "FUNCION", a layout under "KEYBOARD_STYLE", and a request code that depends on
 * that layout. Keys are typed through type(). DONE or back saves the typed text in the preferences
 * as FUNCION_ACTUAL and finishes; the caller copies that value into its field once the result is
 * delivered.
 */
package org.melritra.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.melritra.graphic.Grapher.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melritra.graphic.keyboard.GrapherKeyboard;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {

	/**
	 * Key codes used by the layouts in these tests; digit keys are typed by their own value as the
	 * code.
	 */
	private static final int X = 17, PLUS = 13, POW = 19, DELETE = -1, DONE = -2;

	@Test
	public void typesTheNewFunctionOnTheAppsKeyboard() {
		CanvasActivity canvas = canvas();
		EditText field = (EditText) menu(canvas, R.id.nueva).findViewById(R.id.funcionEdit);
		field.performClick();
		IntentForResult started = shadowOf(canvas).getNextStartedActivityForResult();
		// The function field uses request code 7 and the qwerty layout, and starts the keyboard
		// with the field's empty text.
		assertEquals(7, started.requestCode);
		assertEquals(KeyboardActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("", started.intent.getStringExtra("FUNCION"));
		assertEquals(R.xml.qwerty, started.intent.getIntExtra("KEYBOARD_STYLE", 0));

		KeyboardActivity keys = Robolectric.buildActivity(KeyboardActivity.class, started.intent).setup().get();
		type(keys, X, 2, POW, 2, PLUS, 3, X, DELETE);
		// Trailing DELETE removes the last x. The display shows "x2 + 3", while the saved form
		// keeps the caret and drops spaces: "x^2+3".
		assertEquals("x2 + 3", ((TextView) keys.findViewById(R.id.customText)).getText().toString());
		type(keys, DONE);
		assertTrue(keys.isFinishing());
		assertEquals("x^2+3", prefs().getString("FUNCION_ACTUAL", null));

		shadowOf(canvas).receiveResult(started.intent, Activity.RESULT_OK, null);
		// Receiving the result copies FUNCION_ACTUAL into the field that opened the keyboard.
		assertEquals("x^2+3", field.getText().toString());
	}

	@Test
	public void exponentKeyTogglesAndDeleteTakesItsBase() {
		KeyboardActivity keys = keyboard("x", R.xml.qwerty);
		// A second POW removes the caret it added; POW right after an operator adds nothing.
		type(keys, POW);
		assertEquals("x^", typed(keys));
		type(keys, POW);
		assertEquals("x", typed(keys));
		type(keys, PLUS, POW);
		assertEquals("x+", typed(keys));
		// DELETE removes "+"; then a 2 typed as an exponent is deleted together with its caret,
		// and back saves the remaining "x".
		type(keys, DELETE, POW, 2, DELETE);
		keys.onBackPressed();
		assertEquals("x", prefs().getString("FUNCION_ACTUAL", null));
	}

	@Test
	public void divisionsAndTableLimitsOpenTheirLayouts() throws Exception {
		CanvasActivity canvas = canvas();
		EditText divX = (EditText) menu(canvas, R.id.divisiones).findViewById(R.id.divX);
		divX.performClick();
		IntentForResult started = shadowOf(canvas).getNextStartedActivityForResult();
		assertEquals(6, started.requestCode);
		// The divisions field uses request code 6 and the number layout. DELETE turns "1.0" into
		// "1." and 5 makes "1.5".
		assertEquals("1.0", started.intent.getStringExtra("FUNCION"));
		assertEquals(R.xml.number_qwerty, started.intent.getIntExtra("KEYBOARD_STYLE", 0));
		KeyboardActivity keys = Robolectric.buildActivity(KeyboardActivity.class, started.intent).setup().get();
		type(keys, DELETE, 5, DONE);
		shadowOf(canvas).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("1.5", divX.getText().toString());

		store("x&true&-16776961");
		FuncionesActivity list = Robolectric.buildActivity(FuncionesActivity.class).setup().get();
		AlertDialog table = contextItem(list, 0, 0);
		table.findViewById(R.id.menorValue).performClick();
		started = shadowOf(list).getNextStartedActivityForResult();
		// The table's lower-limit field uses request code 5 with the signed layout.
		assertEquals(5, started.requestCode);
		assertEquals(R.xml.signed_qwerty, started.intent.getIntExtra("KEYBOARD_STYLE", 0));

		// A GrapherKeyboard switched to NUMBER_KEYBOARD starts its field's keyboard with request
		// code 6.
		GrapherKeyboard numbers = new GrapherKeyboard(list);
		numbers.setKeyboard(GrapherKeyboard.NUMBER_KEYBOARD);
		numbers.onClick(table.findViewById(R.id.stepValue));
		assertEquals(6, shadowOf(list).getNextStartedActivityForResult().requestCode);
	}

	/**
	 * Builds the keyboard directly from an intent carrying the starting text and the layout.
	 */
	private static KeyboardActivity keyboard(String text, int layout) {
		Intent intent = new Intent(app(), KeyboardActivity.class).putExtra("FUNCION", text).putExtra("KEYBOARD_STYLE", layout);
		return Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
	}

	/**
	 * Presses DONE and reads the saved text; the activity stays usable, so later keys keep editing
	 * the same text.
	 */
	private static String typed(KeyboardActivity keys) {
		type(keys, DONE);
		return prefs().getString("FUNCION_ACTUAL", null);
	}

	/** Presses keys as the KeyboardView does: a sticky key toggles before its code is sent. */
	private static void type(KeyboardActivity keys, int... codes) {
		KeyboardView view = (KeyboardView) keys.findViewById(R.id.tecladoView);
		for (int code : codes) {
			// Sticky keys flip their on state before the key's code is sent, as the KeyboardView
			// does.
			for (Keyboard.Key key : view.getKeyboard().getKeys())
				if (key.codes[0] == code && key.sticky)
					key.on = !key.on;
			// Press, key and release are sent in the order KeyboardView sends them.
			keys.onPress(code);
			keys.onKey(code, new int[] { code });
			keys.onRelease(code);
		}
	}
}
