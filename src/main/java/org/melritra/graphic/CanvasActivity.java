/*
 * Hosts a DrawView that plots the functions stored one per line in the app's private file
 * data.txt, and runs the dialogs for adding a function, picking its color, setting axis divisions
 * and choosing which plane elements are shown. graficar reads the file into funciones, and that
 * list is handed to the view at creation, after a function is added and on return from the
 * function list. Display settings live in the "graphic_data" SharedPreferences, written through
 * one shared editor and re-read by the view through recargarDatos. currentDialog, color and
 * actualDialogFunction record which dialog is open and its draft input, so onSaveInstanceState and
 * onRestoreInstanceState can reopen it after the activity is recreated; dismiss listeners reset
 * them.
 */
package org.melritra.graphic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.melritra.graphic.custom.GrapherEditText;
import org.melritra.graphic.keyboard.GrapherKeyboard;
import org.melritra.graphic.operations.Function;
import org.melritra.graphic.operations.FunctionManager;

public class CanvasActivity extends ActionBarActivity {

	private LinearLayout workspaceLayout;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Screen width and height in pixels, filled by initScreen and copied into the view.
	 */
	private int ancho;
	private int largo;
	/**
	 * Color given to the next function added; set as soon as a grid cell is tapped and reset to
	 * blue whenever the new-function dialog is dismissed.
	 */
	private int color = Color.BLUE;
	/**
	 * Drawing view created in onCreate; every other method that touches it assumes onCreate has
	 * already run.
	 */
	private DrawView vi;
	/**
	 * Custom keyboards attached as click and focus listeners: keyboard to the function field,
	 * numberKeyboard (built with the number layout) to the three division fields.
	 */
	private GrapherKeyboard keyboard;
	private GrapherKeyboard numberKeyboard;

	private String delimitadores = "+-";
	private String delimitadoresD = "1234567890abcdefghijklmnopqrstuvwxyz^().*/";
	/**
	 * Writes new functions into data.txt together with their color.
	 */
	private FunctionManager manager;
	private StringTokenizer tokenizer;
	private StringTokenizer tokenizerD;
	private GLSurfaceView viGL;
	/**
	 * One entry per line of data.txt; graficar always replaces it with a new list, so the view
	 * must be given the new reference through setFunciones each time.
	 */
	private ArrayList<String> funciones;
	private FileElements fileElements;
	private Function function;

	/**
	 * DIALOG_NEW_FUNCION, DIALOG_FUNCION_COLORS and PREFERENCES_DIALOG are values of
	 * currentDialog; ADD_FUNCTION and CHANGE_PREFS are request codes checked in onActivityResult.
	 */
	public final static int DIALOG_NEW_FUNCION = 2;
	public final static int DIALOG_FUNCION_COLORS = 4;
	public final static int ADD_FUNCTION = 3;
	public final static int CHANGE_PREFS = 5;
	public final static int PREFERENCES_DIALOG = 12;

	/**
	 * 0 means no tracked dialog is open.
	 */
	private int currentDialog = 0;
	/**
	 * Draft text of the new-function field, kept current on every edit so it survives recreation.
	 */
	private String actualDialogFunction = "";
	private Bundle bundle;

	/*
	 * Constantes de plano
	 */
	private static final int DIVISION_NUM = 31;
	private static final int DIVISION_Y = 30;
	private static final int DIVISION_X = 29;

	private final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	/**
	 * Stores the view's pan offsets and the dialog state under the keys that
	 * onRestoreInstanceState reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putDouble("x", vi.getMovimientoX());
		outState.putDouble("y", vi.getMovimientoY());
		outState.putInt("CURRENT_DIALOG", currentDialog);
		outState.putInt("CURRENT_COLOR", color);
		outState.putString("CURRENT_FUNCTION", actualDialogFunction);
	}

	/**
	 * Marks the color dialog as open on top of the new-function dialog, so the color dialog's
	 * dismiss listener returns currentDialog to DIALOG_NEW_FUNCION.
	 */
	private void setCurrentColors() {
		currentDialog = DIALOG_FUNCION_COLORS;
	}

	/**
	 * Called after every non-empty add attempt.
	 */
	private void loadAd() {

		AdFactory.loadInterstitialAd(this);

	}

	/**
	 * Builds the dialog without showing it; callers call show(). Building it already sets
	 * currentDialog to DIALOG_NEW_FUNCION and fills the field with any non-blank saved draft.
	 */
	public AlertDialog showNewFunctionDialog() {

		// Creamos un entorno de entrada de texto con los valores por defecto
		// arriba establecidos

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.nueva_funcion, null);
		// Creamos un constructor de Alertas de confirmación y le
		// asignamos el LayoutInflater creado
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		// Construimos el mensaje a mostrar
		dialogo1.setTitle("Nueva Función");
		dialogo1.setMessage("Ingrese la nueva función:");

		final GrapherEditText nuevaFuncion = (GrapherEditText) textEntryView
				.findViewById(R.id.funcionEdit);
		
		nuevaFuncion.setOnClickListener(keyboard);
		nuevaFuncion.setOnFocusChangeListener(keyboard);

		nuevaFuncion.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors every edit into actualDialogFunction, which onSaveInstanceState
				// persists.
				actualDialogFunction = nuevaFuncion.getText().toString();

			}
		});
		if (!actualDialogFunction.trim().equals("")) {
			nuevaFuncion.setText(actualDialogFunction);
		}
		final View selectedView = textEntryView.findViewById(R.id.selectedColor);
		selectedView.setClickable(true);
		// Tapping the swatch opens the color dialog over this one and switches currentDialog to
		// the colors value, so recreation reopens both dialogs.
		selectedView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog dialog = showColorsDialog();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						// The grid click stores the color right away, but the swatch is repainted
						// only when the color dialog is cancelled (its Atrás button or back).
						selectedView.setBackgroundColor(color);

					}
				});
				currentDialog = CanvasActivity.DIALOG_FUNCION_COLORS;
				dialog.show();

			}
		});
		// The swatch starts with the current color: blue, or a color kept from before recreation.
		selectedView.setBackgroundColor(color);

		dialogo1.setView(textEntryView);

		dialogo1.setPositiveButton("Agregar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						// An empty field only shows a toast. Otherwise the text and color go to
						// addFunction; only when it returns true is data.txt re-read and the new
						// list passed to the view.
						if (!nuevaFuncion.getText().toString().equals("")) {
							// Añadimos la función por medio del FunctionManager
							if (manager.addFunction(nuevaFuncion.getText()
									.toString(), "data.txt", color)) {
								// Recargamos las funciones de data.txt
								graficar();
								vi.setFunciones(funciones);

							}

							// Runs for any non-empty input, whether addFunction succeeded or not.
							loadAd();
						} else
							makeToast(R.string.no_funcion).show();

					}

				});
		dialogo1.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						dialogo1.dismiss();

					}
				});
		currentDialog = DIALOG_NEW_FUNCION;
		textEntryView.findViewById(R.id.nuevaLayout).requestFocus();
		final AlertDialog helperDialog = dialogo1.create();
		// Fires after Agregar, Cancelar or back alike, clearing the dialog id, the draft and the
		// color so the next dialog starts from blue and an empty field.
		helperDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				currentDialog = 0;
				actualDialogFunction = "";
				color = Color.BLUE;

			}

		});
		return helperDialog;

	}

	/**
	 * Each grid item's toString is a color resource id; tapping a cell resolves it and stores it
	 * in color without closing the dialog.
	 */
	public AlertDialog showColorsDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.color_layout, null);
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setTitle("Seleccionar Color");
		GridView gridColors = (GridView) textEntryView
				.findViewById(R.id.gridColors);
		final ColorAdapter adapter = new ColorAdapter(this);

		gridColors.setAdapter(adapter);
		gridColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// For example, an item whose text is a resource id parses to that int, and
				// getColor turns it into the ARGB value used for drawing.
				int colorResource = Integer.parseInt(adapter.getItem(position)
						.toString());
				color = getResources().getColor(colorResource);

			}
		});
		// Asignamos el entorno de la alerta
		dialogo1.setView(textEntryView);
		dialogo1.setNegativeButton("Atrás",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						dialogo1.cancel();

					}
				});
		final AlertDialog helperDialog = dialogo1.create();
		// Cancel also triggers dismiss. If the color dialog was opened from the new-function
		// dialog, control goes back to that id; otherwise no dialog is recorded.
		helperDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (currentDialog == DIALOG_FUNCION_COLORS)
					currentDialog = CanvasActivity.DIALOG_NEW_FUNCION;
				else
					currentDialog = 0;

			}
		});
		return helperDialog;
	}

	private AlertDialog cargarDialogoNuevaFuncion() {
		return showNewFunctionDialog();
	}

	/**
	 * Restores the dialog state and re-centers the view by adding the saved offsets to half its
	 * size. For example, with width 1080 and saved x of -50.0, centroX becomes 540 + -50 = 490.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		if (inState != null) {
			currentDialog = inState.getInt("CURRENT_DIALOG");
			color = inState.getInt("CURRENT_COLOR");
			// An empty saved draft leaves actualDialogFunction as it is.
			if (!inState.getString("CURRENT_FUNCTION").equals(""))
				actualDialogFunction = inState.getString("CURRENT_FUNCTION");
			vi.setCentroX(vi.getAncho() / 2 + inState.getDouble("x"));
			vi.setCentroY(vi.getAlto() / 2 + inState.getDouble("y"));
			vi.regenerateGraphic();
			AlertDialog auxFunction;
			AlertDialog auxFunctionColors;
			final View selectedView;
			switch (currentDialog) {

			case DIALOG_NEW_FUNCION:
				// currentDialog was read from the bundle above, so this switch reopens whichever
				// tracked dialog was open.
				auxFunction = cargarDialogoNuevaFuncion();
				auxFunction.show();
				break;
			case DIALOG_FUNCION_COLORS:
				auxFunctionColors = cargarDialogoNuevaFuncion();
				// The new-function dialog is shown first because findViewById on an AlertDialog
				// finds nothing until show() has created its content.
				auxFunctionColors.show();
				selectedView = auxFunctionColors
						.findViewById(R.id.selectedColor);
				AlertDialog dialog = showColorsDialog();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						selectedView.setBackgroundColor(color);

					}
				});
				// showNewFunctionDialog just reset currentDialog to DIALOG_NEW_FUNCION; this sets
				// it back so the color dialog's dismiss listener returns to the new-function
				// dialog.
				setCurrentColors();
				dialog.show();
				break;
			// Last case, so no break is needed.
			case PREFERENCES_DIALOG:
				showScalePreferences();

			}
		}
	}

	/*
	 * Se encarga de cargar las funciones almacenadas en data.txt (archivo de
	 * las funciones)
	 */
	public void graficar() {
		// funciones is always a new list, even when the file is missing or unreadable; in those
		// cases it stays empty or keeps the lines read so far.
		funciones = new ArrayList<String>();

		String path = "data.txt";
		// fileList returns the names of the app's private files, and existe checks for an exact
		// match.
		String[] files = fileList();
		if (existe(files, path)) {
			// Si el archivo(data.txt) sí existe
			InputStreamReader archivo;
			try {
				archivo = new InputStreamReader(openFileInput(path));
				BufferedReader br = new BufferedReader(archivo);
				String linea = br.readLine();
				while (linea != null) {
					funciones.add(linea);
					linea = br.readLine();
				}
				br.close();
				archivo.close();
			} catch (IOException e) {

			}

		} else {
			File f = new File(path);
			try {
				// The first run creates an empty data.txt, so later calls take the read branch.
				OutputStreamWriter archivo = new OutputStreamWriter(
						openFileOutput(path, MODE_PRIVATE));
				archivo.write("");
				archivo.flush();
				archivo.close();
			} catch (IOException e) {

			}
			Toast t = Toast.makeText(this,
					"Información de funciones inicializada correctamente.",
					Toast.LENGTH_SHORT);
			t.show();
		}
	}

	/*
	 * Muestra las preferencias de visualización
	 */
	public void showVisiblePreferences() {
		// Se infla un LayoutInflater por medio del layout ya creado
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.mostrar_layout, null);

		// Se crea un contructor para las alertas
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		// Se construyen algunos textos (que se mostrarán en el Alert)
		dialogo1.setTitle("Visualizar");
		String mensaje = "Active las casillas de lo que desea que se muestre en el plano:";
		dialogo1.setMessage(mensaje);
		// Ahora se construyen los diferentes CHECKBOXES del layout
		CheckBox numeroCheck = (CheckBox) textEntryView
				.findViewById(R.id.numeroCheck);
		// Each checkbox starts from its stored key, true when the key is absent. Each change
		// commits immediately and makes the view re-read preferences, so there is nothing to save
		// when the dialog closes. This dialog does not set currentDialog, so it is not reopened
		// after recreation.
		numeroCheck.setChecked(pref.getBoolean("mostrarNumeros", true));
		numeroCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean mostrar) {
						editor.putBoolean("mostrarNumeros", mostrar);
						editor.commit();
						vi.recargarDatos();
					}
				});
		CheckBox letraCheck = (CheckBox) textEntryView
				.findViewById(R.id.letraCheck);
		letraCheck.setChecked(pref.getBoolean("mostrarLetras", true));
		letraCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean mostrar) {
						editor.putBoolean("mostrarLetras", mostrar);
						editor.commit();
						vi.recargarDatos();
					}
				});
		CheckBox divisionCheck = (CheckBox) textEntryView
				.findViewById(R.id.divisionCheck);
		divisionCheck.setChecked(pref.getBoolean("mostrarDivisiones", true));
		divisionCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean mostrar) {
						editor.putBoolean("mostrarDivisiones", mostrar);
						editor.commit();
						vi.recargarDatos();
					}
				});

		CheckBox cuadriculaCheck = (CheckBox) textEntryView
				.findViewById(R.id.cuadriculaCheck);
		cuadriculaCheck.setChecked(pref.getBoolean("cuadricula", true));
		cuadriculaCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean mostrar) {
						editor.putBoolean("cuadricula", mostrar);
						editor.commit();
						vi.recargarDatos();

					}
				});
		CheckBox xCheck = (CheckBox) textEntryView.findViewById(R.id.xCheck);
		xCheck.setChecked(pref.getBoolean("ejeX", true));
		xCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean mostrar) {
				editor.putBoolean("ejeX", mostrar);
				editor.commit();
				vi.recargarDatos();

			}
		});
		CheckBox yCheck = (CheckBox) textEntryView.findViewById(R.id.yCheck);
		yCheck.setChecked(pref.getBoolean("ejeY", true));
		yCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean mostrar) {
				editor.putBoolean("ejeY", mostrar);
				editor.commit();
				vi.recargarDatos();

			}
		});
		// Se despliegan los detalles construidos y se crea un botón para
		// cerrarlo
		dialogo1.setView(textEntryView);
		dialogo1.setNegativeButton("Listo",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						dialogo1.cancel();

					}
				});
		// Builder.show() creates and shows the dialog in one step.
		dialogo1.show();
	}

	/*
	 * Muestra las preferencias de escala
	 */

	public void showScalePreferences() {

		// Se infla un LayoutInflater por medio del layout ya creado
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory
				.inflate(R.layout.alert_division, null);
		// Creamos un constructor de Alertas de confirmación y le
		// asignamos el LayoutInflater creado
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		// Obtenemos los GrapherEditText de las mediciones de X,Y y
		// numero
		final GrapherEditText entrada = (GrapherEditText) textEntryView.findViewById(R.id.divX);
		final GrapherEditText entrada2 = (GrapherEditText) textEntryView.findViewById(R.id.divY);
		final GrapherEditText entrada3 = (GrapherEditText) textEntryView
				.findViewById(R.id.divNum);

		// Recuperamos las preferencias
		entrada.setText(pref.getFloat("divX", 1) + "");
		// Places the cursor after the last character; "1.0" has length 3, so the cursor goes to
		// index 3.
		entrada.setSelection(entrada.getText().toString().length());
		entrada.setOnClickListener(numberKeyboard);
		entrada.setOnFocusChangeListener(numberKeyboard);
		entrada2.setText(pref.getFloat("divY", 1) + "");
		entrada2.setSelection(entrada2.getText().toString().length());
		entrada2.setOnClickListener(numberKeyboard);
		entrada2.setOnFocusChangeListener(numberKeyboard);
		entrada3.setText(pref.getInt("divNum", 1) + "");
		entrada3.setSelection(entrada3.getText().toString().length());
		entrada3.setOnClickListener(numberKeyboard);
		entrada3.setOnFocusChangeListener(numberKeyboard);

		dialogo1.setTitle("Divisiones");
		dialogo1.setMessage("Especifique el valor al que corresponde cada división en los ejes:");
		// Asignamos el entorno de la alerta
		dialogo1.setView(textEntryView);
		dialogo1.setPositiveButton("Guardar Cambios",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						// Comprobamos no se hayan dejado entradas vacías ni
						// valores no positivos; un número mal formado, como ".",
						// se rechaza igual
						try {
							if (!entrada.getText().toString().equals("")
									&& Float.parseFloat(entrada.getText()
											.toString()) > 0
									&& !entrada2.getText().toString().equals("")
									&& Float.parseFloat(entrada2.getText()
											.toString()) > 0
									&& !entrada3.getText().toString().equals("")
									&& Float.parseFloat(entrada3.getText()
											.toString()) > 0) {
								// Verificar si el usuario cambió las
								// preferencias
								float x = pref.getFloat("divX", 1);
								float y = pref.getFloat("divY", 1);
								float num = pref.getInt("divNum", 1);

								if (x != Float.parseFloat(entrada.getText()
										.toString())
										|| y != Float.parseFloat(entrada2.getText()
												.toString())
										|| num != Float.parseFloat(entrada3
												.getText().toString())) {
									// Guardamos las modificaciones en las
									// preferencias
									editor.putFloat(
											"divX",
											Float.parseFloat(entrada.getText()
													.toString()));
									editor.putFloat(
											"divY",
											Float.parseFloat(entrada2.getText()
													.toString()));
									editor.putInt(
											"divNum",
											(int) Math.ceil(Float.parseFloat(entrada3.getText()
													.toString())));
									// Commit runs before recargarDatos so the view reads the new
									// divisions; the plane is then re-centered and the graphic
									// rebuilt.
									editor.commit();
									vi.centrarPlano();
									vi.recargarDatos();
									vi.regenerateGraphic();
								}

							} else
								makeToast(R.string.no_cero).show();
						} catch (NumberFormatException e) {
							makeToast(R.string.no_cero).show();
						}

					}

				});
		dialogo1.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						dialogo1.dismiss();

					}
				});


		// Recorded so that recreation reopens this dialog; the dismiss listener clears it.
		currentDialog = PREFERENCES_DIALOG;
		AlertDialog helperDialog2 = dialogo1.create();
		helperDialog2
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						currentDialog = 0;

					}
				});
		helperDialog2.show();

	}

	/*
	 * Construye un Toast con el mensaje deseado
	 */
	public Toast makeToast(int texto) {
		// Returns the Toast without showing it; callers call show().
		return Toast.makeText(this, texto,
				Toast.LENGTH_SHORT);

	}

	public Toast makeToast(String texto) {
		return Toast.makeText(this, texto,
				Toast.LENGTH_SHORT);

	}

	/**
	 * Uses Display.getSize where it exists and falls back to getWidth and getHeight when the
	 * runtime throws NoSuchMethodError; the lint suppression covers that newer call. It writes
	 * into vi, so it must run after the view is created.
	 */
	@SuppressLint("NewApi")
	private void initScreen() {

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		try {
			display.getSize(size);
			ancho = size.x;
			largo = size.y;
		} catch (NoSuchMethodError e) {

			ancho = display.getWidth();
			largo = display.getHeight();
		}
		vi.setAncho(ancho);
		vi.setAlto(largo);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags are set before super.onCreate and setContentView so the fullscreen layout
		// is used from the first frame.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// The keyboards, the manager and the preferences exist before any dialog can use them.
		// graficar fills funciones before setFunciones receives it, and vi is added only after
		// setContentView has inflated the layout that contains workspace_layout.
		keyboard = new GrapherKeyboard(this);

		numberKeyboard = new GrapherKeyboard(this, R.xml.number_qwerty);
		manager = new FunctionManager(this, this);
		fileElements = new FileElements();
		pref = getSharedPreferences("graphic_data", MODE_PRIVATE);
		editor = pref.edit();
		graficar();
		setContentView(R.layout.workspace);

		vi = new DrawView(this);
		initScreen();
		vi.setFunciones(funciones);
		LinearLayout linear = (LinearLayout) findViewById(R.id.workspace_layout);
		linear.addView(vi);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Comprueba si el archivo que se indica existe
	 * 
	 * @param files
	 *            Lista de archivos
	 * @param archbusca
	 *            Nombre del archivo
	 * @return true en el caso de que la lista contenga el archivo indicado y
	 *         false si no.
	 */
	private boolean existe(String[] files, String archbusca) {
		// Linear scan that returns true on the first exact, case-sensitive match; an empty array
		// gives false.
		for (int f = 0; f < files.length; f++) {
			if (archbusca.equals(files[f])) {
				return true;
			}
		}
		return false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_graphic, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Every item, including unknown ids, returns true.
		case R.id.nueva:
			AlertDialog aux = showNewFunctionDialog();
			aux.show();
			break;
		case R.id.lista:

			// Opened for a result so onActivityResult reloads data.txt when the list activity
			// returns.
			Intent i = new Intent(this, FuncionesActivity.class);
			startActivityForResult(i, ADD_FUNCTION);

			break;
		case R.id.centrar:
			vi.centrarPlano();
			break;

		case R.id.divisiones:
			showScalePreferences();
			break;
		case R.id.mostrar:
			showVisiblePreferences();
			break;
		case R.id.acerca:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Acerca de...");
			builder.setMessage("Aplicación: Nimbalor Function Grapher v2.1.1 \n"
					+ "Desarrollador: Nimbalor. \n\n"
					+ "-Mejoras: \n"
					+ "\t>Ahora admite signos de multiplicación y división. \n"
					+ "\t>Se permite el uso de paréntesis. \n"
					+ "\t>Se pueden crear tablas de datos al hacer click largo sobre una función en la Lista de funciones. \n"
					+ "\t>El color de las funciones ya ingresadas puede cambiarse haciendo un click largo sobre una función en la Lista de funciones. \n\n"
					+ "-Para moverse sobre la gráfica haga un arrastre con un solo dedo a la dirección que requiera.\n"
					+ "-Para cambiar o eliminar las gráficas presione Menu>Lista de Funciones... (para borrar, realice un long-press sobre la función de la lista que quiera eliminar) \n"
					+ "-Si desea hacer 'zoom' en los ejes de la gráfica, haga un pinch zoom similar al acercamiento de imágenes posicionando ambos dedos sobre la pantalla y deslizándolos en posición contraria. \n"
					+ "-Puede cambiar diversas opciones básicas en el Menú 'Opciones del plano...' \n\n"
					+ "Nota: Por favor, reporte cualquier error encontrado para solucionarlo.");
			// A null listener means Cerrar only closes the dialog.
			builder.setPositiveButton("Cerrar", null);
			builder.create();
			builder.show();
			break;
		case R.id.salir:
			finish();
			break;

		}
		return true;
	}

	/*
	 * Recibe el resultado de operaciones asíncronas.
	 * 
	 * @param requestCode Código del proceso asíncrono que regresó el resultado
	 * 
	 * @param data Intent con el valor que regresa.
	 * 
	 * @resultCode Código que permite verificar que el resultado se procesó
	 * correctamente.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return for a given request code triggers its branch.
		if (requestCode == ADD_FUNCTION) {
			graficar();
			vi.setFunciones(funciones);
		} else if (requestCode == CHANGE_PREFS) {
			vi.recargarDatos();
			vi.regenerateGraphic();

		} else if (requestCode == GrapherKeyboard.CHANGE_FUNCTION) {
			actualDialogFunction = keyboard.getTextAndWrite();

		} else if (requestCode == GrapherKeyboard.CHANGE_NUMBER) {
			numberKeyboard.getTextAndWrite();
		}

	}

	/**
	 * The View parameter gives the signature of a layout onClick handler; it simply finishes the
	 * activity.
	 */
	public void cerrar(View view) {
		finish();

	}

}
