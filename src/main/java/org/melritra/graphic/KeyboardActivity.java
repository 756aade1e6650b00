/*
 * Lets the user edit a function string by tapping an on-screen keyboard. onCreate reads the
 * starting function and the keyboard layout resource from the extras, and registers this activity
 * as the KeyboardView's listener. Each key either appends its mapped character or runs delete,
 * escape or exponent handling. onRelease then keeps key 17's highlight in step with a trailing
 * '^'. funcionActual holds the text and is re-rendered through FunctionParser after each change.
 * It is stored under "FUNCION_ACTUAL" in shared preferences on back, escape and state save.
 */
package org.melritra.graphic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;

import org.melritra.graphic.custom.SpannableEditText;
import org.melritra.graphic.function.Comprobacion;
import org.melritra.graphic.operations.FunctionParser;

public class KeyboardActivity extends Activity implements KeyboardView.OnKeyboardActionListener, View.OnKeyListener {
	/***************
	 * 
	 * The objects that are implemented in UI
	 * 
	 **************/

	private KeyboardView keyboardView;
	/**
	 * Shows only the styled rendering; funcionActual is the text that gets edited and saved.
	 */
	private SpannableEditText editText;

	/*******************
	 * 
	 * The objects needed for the application to work
	 * 
	 *******************/

	private String funcionActual;
	private Bundle bundle;
	private FunctionParser functionParser;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/***************
	 * 
	 * The objects that are necessary to make the keyboard
	 * 
	 **************/

	private Keyboard keyboard;
	/**
	 * Layout resource id for the Keyboard, taken from the "KEYBOARD_STYLE" extra.
	 */
	private int keyboardStyle;

	/***************
	 * 
	 * This is to make the map of the activity
	 * 
	 **************/

	private HashMap<String, String> keyCodeMap;

	/***************
	 * 
	 * The comprobation functions 
	 * 
	 **************/

	private Comprobacion pow;
	/**
	 * Each checker is built with a different Comprobacion mode constant and is applied to single
	 * characters or strings in onGrapherKey.
	 */
	private Comprobacion numero;
	private Comprobacion letra;
	private Comprobacion signo;


	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the text, marks the result cancelled and finishes, so the screen closes
		// whenever the system saves its state.
		editor.putString("FUNCION_ACTUAL", funcionActual);
		editor.commit();
		this.setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super has called finish; commit writes synchronously, and the result stays
		// RESULT_OK from onCreate.
		editor.putString("FUNCION_ACTUAL", funcionActual);
		editor.commit();
	}

	/***************
	 * 
	 * Implementation of the onCreate event
	 * 
	 **************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, since a result set in onDestroy comes after finish has delivered it;
		// onSaveInstanceState still turns it into RESULT_CANCELED.
		this.setResult(RESULT_OK, null);
		
		/***************
		 * 
		 * Define the layout of the activity
		 * 
		 ***************/
		setContentView(R.layout.custom_keyboard);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		/***************
		 * 
		 * Set all variables
		 * 
		 ***************/
		bundle = getIntent().getExtras();
		pref =  getSharedPreferences("graphic_data",MODE_PRIVATE);
		editor = pref.edit();

		/***************
		 * 
		 * Initiate the comprobation functions
		 * 
		 ***************/
		pow = new Comprobacion(Comprobacion.POW);
		numero = new Comprobacion(Comprobacion.NUMERO);
		letra = new Comprobacion(Comprobacion.LETRA);
		signo = new Comprobacion(Comprobacion.SIGNO_NO_POW);

		/***************
		 * 
		 * Initiate the function parser
		 * 
		 ***************/
		functionParser = new FunctionParser();

		/***************
		 * 
		 * Obtain the components of the activity
		 * 
		 ***************/
		editText = (SpannableEditText) findViewById(R.id.customText);

		/***************
		 * 
		 * Set the initial text
		 * 
		 ***************/
		funcionActual = "";
		// Without a "FUNCION" extra, editing starts from the empty string.
		if (bundle.getString("FUNCION") != null) {
			funcionActual = bundle.getString("FUNCION");
			editText.setText(functionParser.getStyledFunction(funcionActual));
		}

		/***************
		 * 
		 * Create the keyboard
		 * 
		 ***************/
		keyboardView = (KeyboardView) findViewById(R.id.tecladoView);
		keyboardStyle = bundle.getInt("KEYBOARD_STYLE");
		keyboard = new Keyboard(this, keyboardStyle);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyListener(this);
		keyboardView.setOnKeyboardActionListener(this);
		// Must run before any key event, since onGrapherKey reads keyCodeMap without a null check.
		loadKeys();
	}

	public void openKeyboard() {
		// Throws if called before onCreate has found the KeyboardView.
		if (keyboardView == null) {
			throw new NullPointerException("The keyboard has not been created.");
		}

		keyboardView.setVisibility(View.VISIBLE);
	}

	public void closeKeyboard() {
		if (keyboardView == null) {
			throw new NullPointerException("The keyboard has not been created.");
		}

		keyboardView.setVisibility(View.GONE);
	}

	public void setKeyboardView(KeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}

	/***************
	 * 
	 * Implement the onKey Event
	 * 
	 **************/

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves view key events to their default handling.
		return false;
	}

	/****************
	 * 
	 * 
	 * This method begins the tasks for appropriate inputs
	 * 
	 ****************/
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		onGrapherKey(primaryCode, keyCodes);
	}

	/**
	 * A mapped code appends its character. When the last character passes the letra check, the new
	 * one is appended only if it fails both the numero and letra checks. Any other case appends
	 * unconditionally. Unmapped codes fall through to the switch.
	 */
	private void onGrapherKey(int primaryCode, int[] keyCodes) {
		try {
			String caracter = keyCodeMap.get(String.valueOf(primaryCode));
			if (caracter != null) {
				if (funcionActual.length() >= 1) {
					if (letra.comprobar(funcionActual.charAt(funcionActual.length() - 1))) {
						if (!numero.comprobar(caracter) && !letra.comprobar(caracter)) {
							funcionActual = funcionActual + caracter;
							editText.setText(functionParser.getStyledFunction(funcionActual));
							// After an append, the key at list position 17 is switched off and
							// redrawn. This is an index into getKeys(), not a primary code.
							if (keyboard.getKeys().get(17).on) {
								keyboard.getKeys().get(17).on = false;
								keyboardView.invalidateKey(17);
							}
						}
					} else {
						funcionActual = funcionActual + caracter;
						editText.setText(functionParser.getStyledFunction(funcionActual));
						if (keyboard.getKeys().get(17).on) {
							keyboard.getKeys().get(17).on = false;
							keyboardView.invalidateKey(17);
						}
					}
				} else {
					funcionActual = funcionActual + caracter;
					editText.setText(functionParser.getStyledFunction(funcionActual));
					if (keyboard.getKeys().get(17).on) {
						keyboard.getKeys().get(17).on = false;
						keyboardView.invalidateKey(17);
					}
				}
			} else {
				switch (primaryCode) {
				case -1: // Delete Function
					if (funcionActual.length() > 0) {
						if (funcionActual.length() >= 2) {
							// Removes two characters when the second-to-last one passes the pow
							// check, else one. For example, "x^2" becomes "x" if pow accepts '^'.
							if (pow.comprobar(funcionActual.charAt(funcionActual.length() - 2))) {
								funcionActual = funcionActual.substring(0, funcionActual.length() - 2);
							} else {
								funcionActual = funcionActual.substring(0, funcionActual.length() - 1);
							}
						} else {
							funcionActual = funcionActual.substring(0, funcionActual.length() - 1);
						}
					}
					editText.setText(functionParser.getStyledFunction(funcionActual));
					break;

				case -2: // Escape Function
					// Escape saves and closes with the RESULT_OK set in onCreate.
					editor.putString("FUNCION_ACTUAL", funcionActual);
					editor.commit();
					finish();
					break;
				case 19: // '^' operator
					// An empty text is treated as ending in '+' for the signo check.
					char last = '+';
					if (funcionActual.length() > 0)
						last = funcionActual.charAt(funcionActual.length() - 1);
					if (!signo.comprobar(last)) {
						// When key 17 is on, '^' is appended. When it is off and the text ends in
						// '^', that '^' is removed. When the last character passes the signo
						// check, the key is only switched off.
						if (keyboard.getKeys().get(17).on) {
							funcionActual = funcionActual + "^";
						} else {
							if (funcionActual.length() >= 1 && last == '^') {

								funcionActual = funcionActual.substring(0, funcionActual.length() - 1);
							}
						}
						editText.setText(functionParser.getStyledFunction(funcionActual));
					} else {
						keyboard.getKeys().get(17).on = false;
						keyboardView.invalidateKey(17);
					}
					break;
				}
			}
		} catch (java.lang.IndexOutOfBoundsException e) {
		}
	}

	@Override
	public void onPress(int primaryCode) {

	}

	@Override
	public void onRelease(int primaryCode) {
		try {
			if (funcionActual.length() >= 1) {
				// After every release, key 17 is on exactly when the text ends in '^'.
				if (funcionActual.charAt(funcionActual.length() - 1) == '^')
					keyboard.getKeys().get(17).on = true;
				else
					keyboard.getKeys().get(17).on = false;
			} else {
				keyboard.getKeys().get(17).on = false;
			}
			keyboardView.invalidateKey(17);
		} catch (IndexOutOfBoundsException e) {
		}

	}

	@Override
	public void onText(CharSequence text) {

	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeUp() {

	}


	/**
	 * Shows the keyboard, then maps primary codes, as strings, to the characters they append.
	 * Codes -1, -2 and 19 are absent, so they reach the switch in onGrapherKey.
	 */
	private void loadKeys() {
		openKeyboard();
		keyCodeMap = new HashMap<String, String>();
		keyCodeMap.put("0", "0");
		keyCodeMap.put("1", "1");
		keyCodeMap.put("2", "2");
		keyCodeMap.put("3", "3");
		keyCodeMap.put("4", "4");
		keyCodeMap.put("5", "5");
		keyCodeMap.put("6", "6");
		keyCodeMap.put("7", "7");
		keyCodeMap.put("8", "8");
		keyCodeMap.put("9", "9");
		keyCodeMap.put("24", "(");
		keyCodeMap.put("25", ")");
		keyCodeMap.put("13", "+");
		keyCodeMap.put("14", "-");
		keyCodeMap.put("21", "*");
		keyCodeMap.put("22", "/");
		keyCodeMap.put("17", "x");
		keyCodeMap.put("18", ".");
	}

}
