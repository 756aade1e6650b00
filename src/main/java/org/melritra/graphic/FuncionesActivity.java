/*
 * Lists the user's functions, stored one per line in the private file data.txt, and lets the user
 * add a function, toggle whether it is shown, recolor it, delete it or tabulate it into an
 * EvaluationActivity. llenarLista reads the file into parallel lists of function text, visibility
 * flag and color and rebuilds the ListView, and every edit rewrites the whole file and then calls
 * llenarLista again. A long press on a row stores its position in lastSelectedItem, and the
 * recolor, delete and tabulate actions use that position as the file line. The fields
 * currentDialog, color and actualDialogFunction track the open dialog and its pending input, so
 * they can be saved and the dialog reopened when the activity is recreated.
 */
package org.melritra.graphic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.melritra.graphic.custom.GrapherEditText;
import org.melritra.graphic.function.Comprobacion;
import org.melritra.graphic.keyboard.GrapherKeyboard;
import org.melritra.graphic.operations.Function;
import org.melritra.graphic.operations.FunctionManager;
import org.melritra.graphic.operations.FunctionParser;

public class FuncionesActivity extends Activity {

	/**
	 * Row position of the last long-pressed list item, used as the line index into data.txt; -1
	 * until a context menu has been opened.
	 */
	private int lastSelectedItem = -1;
	private FileElements fileElements;
	private FunctionManager manager;
	private Comprobacion check;
	private FunctionParser funcionEstilo;
	private DrawView parentView;
	/**
	 * Color picked in the colors dialog, shared by the new-function dialog and by recoloring; both
	 * flows reset it to blue when they finish.
	 */
	private int color = Color.BLUE;
	private Context contexto;
	private GrapherKeyboard keyboard;
	private EditText currentEditText = null;
	private KeyboardView keyboardView;
	/**
	 * Which dialog is open: 0 for none, or one of the DIALOG_ constants; it is saved in the bundle
	 * so onRestoreInstanceState can reopen the same dialog.
	 */
	private int currentDialog = 0;
	private GrapherKeyboard signedKeyboard;
	
	private EditText funcionText;
	private Watcher watcher;
	private TextView textoEstilo;
	private ListView lista;
	private File data;
	public static final int DIALOG_TABULAR = 1;
	public static final int DIALOG_NEW_FUNCION = 2;
	public static final int DIALOG_COLORS = 3;
	public static final int DIALOG_FUNCION_COLORS = 4;
	
	/**
	 * Text typed in the new-function dialog, mirrored on every edit so it survives recreation;
	 * cleared when that dialog is dismissed.
	 */
	private String actualDialogFunction = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GrapherKeyboard.CHANGE_FUNCTION){
			// The function keyboard's text is kept as the dialog's pending function.
			actualDialogFunction = keyboard.getTextAndWrite();
		} else if (requestCode == GrapherKeyboard.CHANGE_SIGNED){
			// The text returned here is discarded; the call is made only for what getTextAndWrite
			// does to the field.
			signedKeyboard.getTextAndWrite();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These four values are all the dialog state needed to rebuild an open dialog; the text
		// typed in the tabulation fields is not kept.
		outState.putInt("CURRENT_DIALOG", currentDialog);
		outState.putInt("LAST_ITEM", lastSelectedItem);
		outState.putInt("CURRENT_COLOR", color);
		outState.putString("CURRENT_FUNCTION", actualDialogFunction);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		AlertDialog auxAlert;
		if (inState != null){
			this.lastSelectedItem = inState.getInt("LAST_ITEM");
			this.color = inState.getInt("CURRENT_COLOR");
			// An empty saved function leaves the field at its initial empty value, so
			// showNewFunctionDialog does not prefill the field.
			if (!inState.getString("CURRENT_FUNCTION").equals(""))
				this.actualDialogFunction = inState.getString("CURRENT_FUNCTION");
			final int currentDialog = inState.getInt("CURRENT_DIALOG");
			switch (currentDialog) {
				case DIALOG_COLORS:
					cambiarColor();
					break;
				case DIALOG_TABULAR:
					// Tabulation is reopened with the default bounds -5, 5 and step 1, not with
					// the values that were typed before.
					auxAlert = showNewTabularDialog(-5,5,1);
					auxAlert.show();
					break;
				case DIALOG_NEW_FUNCION:
					auxAlert = showNewFunctionDialog();
					auxAlert.show();
					break;
				// Rebuilds both layers: the function dialog first, then the colors dialog on top,
				// whose cancel paints the function dialog's swatch with the picked color.
				case DIALOG_FUNCION_COLORS:
					auxAlert = showNewFunctionDialog();
					auxAlert.show();
					final View selectedView = auxAlert.findViewById(R.id.selectedColor);
					final AlertDialog dialog = showColorsDialog();
					dialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							selectedView.setBackgroundColor(color);
						}
					});
					// Must run after showColorsDialog, which sets currentDialog to DIALOG_COLORS;
					// resetting it to DIALOG_FUNCION_COLORS makes the colors dialog's dismiss
					// return to DIALOG_NEW_FUNCION rather than 0.
					setCurrentColors();
					dialog.show();
					break;
			}
		}
	}
	
	private void setCurrentColors(){
		currentDialog = DIALOG_FUNCION_COLORS;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, since a result set in onDestroy comes after finish has delivered it.
        setResult(RESULT_OK, null);
        contexto = FuncionesActivity.this;
        setContentView(R.layout.main);
        keyboard = new GrapherKeyboard(this);
        signedKeyboard = new GrapherKeyboard(this, R.xml.signed_qwerty);
        manager = new FunctionManager(this, this);
        check = new Comprobacion();
        fileElements = new FileElements();
		funcionEstilo = new FunctionParser();
		textoEstilo = (TextView) findViewById(R.id.textView3);
		lista = (ListView) findViewById(R.id.listView1);
		// Runs last because it needs manager, fileElements, funcionEstilo and lista, all set
		// above.
		llenarLista();
    }
	
	/**
	 * Rewrites the file with the line at the given index swapped for newLine. The whole file is
	 * read and the reader closed before openFileOutput truncates it, so the text is written back
	 * from memory. The index must lie between 0 and the line count minus one.
	 */
	public void replaceLine(String archivoPath, int line, String newLine){
		String linea;
		try {
			InputStreamReader archivoLectura = new InputStreamReader(openFileInput(archivoPath));
			BufferedReader br = new BufferedReader(archivoLectura);
			linea = br.readLine();
			ArrayList<String> actual = new ArrayList<String>();
			while (linea != null){
				actual.add(linea);
				linea = br.readLine();
			}
			br.close();
			OutputStreamWriter archivo = new OutputStreamWriter(openFileOutput(archivoPath, MODE_PRIVATE));
			actual.remove(line);
			// Removing and then inserting at the same index keeps every other line in place; for
			// lines a, b, c and index 1 the result is a, newLine, c.
			actual.add(line, newLine);
			for (int i = 0; i < actual.size(); i++) {
				// Each line is written with a trailing newline, so the file always ends in one
				// even if it did not before.
				archivo.write(actual.get(i)+"\n");
			}
			archivo.flush();
			archivo.close();
		} catch (IOException e) {}
	}
	
	/**
	 * Same read-all-then-rewrite as replaceLine, but the line is only removed, so every later line
	 * moves up one index, as the list positions do after llenarLista.
	 */
	public void deleteLine (String archivoPath, int line){
		String linea;
		try {
			InputStreamReader archivoLectura = new InputStreamReader(openFileInput(archivoPath));
			BufferedReader br = new BufferedReader(archivoLectura);
			linea = br.readLine();
			ArrayList<String> actual = new ArrayList<String>();
			while (linea != null){
				actual.add(linea);
				linea = br.readLine();
			}
			br.close();
			OutputStreamWriter archivo = new OutputStreamWriter(openFileOutput(archivoPath, MODE_PRIVATE));
			actual.remove(line);
			for (int i = 0; i < actual.size(); i++) {
				archivo.write(actual.get(i)+"\n");
			}
			archivo.flush();
			archivo.close();
		} catch (IOException e) {}
	}
	
	/**
	 * Returns the line at the given index, or "" when the file has fewer lines or the index is
	 * negative. Tracing index 2 over lines a, b, c: the counter reaches 2 on c, which is stored
	 * and ends the loop. For index 0 the first line is taken before the loop, which then stops at
	 * once; for an empty file that first read gives null.
	 */
	public String getLine(int index, String archivo){
		String linea;
		String line = "";
		int lectura = 0;
		try {
			InputStreamReader archivoLectura = new InputStreamReader(openFileInput(archivo));
			BufferedReader br = new BufferedReader(archivoLectura);
			linea = br.readLine();
			if (lectura == index) line = linea;
			while (linea != null && !linea.equals(line)){
				if (lectura == index) {
					line = linea;
					break;
				}
				linea = br.readLine();
				lectura++;
			}
			br.close();
		} catch (IOException e) {}
		return line;
	}
	
	public void addToEditText(String element, EditText editText){
		// Appends at the end of the text and moves the cursor to the end, whatever the cursor
		// position was before.
		editText.setText(editText.getText().toString() + element);
		editText.setSelection(editText.getText().toString().length());
	}
	
	public void addButtonText(View view) {
		// The clicked view must be a Button; its label is appended to funcionText.
		Button button = (Button) view;
		addToEditText(button.getText().toString(), funcionText);
	}

	public void agregarFuncion(View view) {
		AlertDialog auxNew = showNewFunctionDialog();
		auxNew.show();
	}
	
	/**
	 * Builds, but does not show, a grid of colors. A tap only stores the resolved color in the
	 * field color and leaves the dialog open; the caller applies the choice in its own cancel
	 * listener, which runs when the user presses Atrás or Back.
	 */
	public AlertDialog showColorsDialog(){
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.color_layout, null);
		
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setTitle("Seleccionar Color");
		
		GridView gridColors = (GridView) textEntryView.findViewById(R.id.gridColors);
		final ColorAdapter adapter = new ColorAdapter(this);
		gridColors.setAdapter(adapter);
		gridColors.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Each grid item's text is read as the integer id of a color resource, which
				// getColor turns into the actual color value.
				int colorResource = Integer.parseInt(adapter.getItem(position).toString());
				color = getResources().getColor(colorResource);
			}
		});
		dialogo1.setView(textEntryView);
		
		dialogo1.setNegativeButton("Atrás", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogo1, int id) {
				dialogo1.cancel();
			}
		});
		
		AlertDialog helperDialog = dialogo1.create();
		helperDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// When opened from the function dialog, that dialog is still open underneath, so
				// the state falls back to it instead of to none.
				if (currentDialog == DIALOG_FUNCION_COLORS)
					currentDialog = DIALOG_NEW_FUNCION;
				else
					currentDialog = 0;
			}
		});
		// Set when the dialog is built; callers that open it from the function dialog overwrite it
		// with DIALOG_FUNCION_COLORS after this returns.
		currentDialog = DIALOG_COLORS;
		return helperDialog;
	}
	
	private void loadAd(){
		AdFactory.loadInterstitialAd(this);
	}
	
	/**
	 * Builds the add-function dialog. The field uses the custom keyboard for clicks and focus, its
	 * text is mirrored into actualDialogFunction, and the color swatch opens the colors dialog.
	 * Agregar stores the function with the current color through the manager.
	 */
	public AlertDialog showNewFunctionDialog(){
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.nueva_funcion, null);
		
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setTitle("Nueva Función");
		dialogo1.setMessage("Ingrese la nueva función:");
		final GrapherEditText nuevaFuncion = (GrapherEditText) textEntryView.findViewById(R.id.funcionEdit);
		nuevaFuncion.setOnClickListener(keyboard);
		nuevaFuncion.setOnFocusChangeListener(keyboard);
		// Attached before the field is prefilled, so the setText below fires it and writes back
		// the same text.
		nuevaFuncion.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				actualDialogFunction = nuevaFuncion.getText().toString();
			}
		});
		// Prefills the field with text saved before a recreation; blank text is not restored.
		if (!actualDialogFunction.trim().equals(""))
			nuevaFuncion.setText(actualDialogFunction);
		final View selectedView = textEntryView.findViewById(R.id.selectedColor);
		selectedView.setClickable(true);
		selectedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = showColorsDialog();
				// Cancelling the colors dialog, by Atrás or Back, is what copies the picked color
				// onto the swatch.
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						selectedView.setBackgroundColor(color);
					}
				});
				// Overrides the DIALOG_COLORS value set by showColorsDialog, so a recreation
				// restores both dialogs.
				currentDialog = DIALOG_FUNCION_COLORS;
				dialog.show();
			}
		});
		selectedView.setBackgroundColor(color);
		
		dialogo1.setView(textEntryView);
		
		dialogo1.setPositiveButton("Agregar", new OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				if (!nuevaFuncion.getText().toString().equals("")) {
					// The list is reloaded only when addFunction reports that the function was
					// added; the ad is loaded for any non-empty input.
					if (manager.addFunction(nuevaFuncion.getText().toString(),"data.txt", color))
						llenarLista();
					loadAd();
				} else
					makeToast(R.string.no_funcion).show();
			}
		});
		dialogo1.setNegativeButton("Cancelar", new OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				dialogo1.dismiss();
			}
		});
		
		currentDialog = DIALOG_NEW_FUNCION;
		AlertDialog helperDialog = dialogo1.create();
		View view = textEntryView.findViewById(R.id.nuevaLayout);
		// Focus starts on the layout, not on the field whose focus listener is the keyboard.
		view.requestFocus();
		helperDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				currentDialog = 0;
				actualDialogFunction = "";
				color = Color.BLUE;
			}
		});
		return helperDialog;
	}

	public Toast makeToast(int texto) {
		return Toast.makeText(this, texto, Toast.LENGTH_SHORT);
	}

	public Toast makeToast(String texto) {
		return Toast.makeText(this, texto, Toast.LENGTH_SHORT);
	}

	/**
	 * Rebuilds the list from data.txt. Each line yields its function, visibility flag and color at
	 * the same index in three parallel lists, and the adapter relies on them having equal length.
	 * With no data.txt the list is set empty.
	 */
	public void llenarLista() {
		String[] files;
		String linea;
		files = this.fileList();
		ArrayList<String> listaFunciones = new ArrayList<String>();
		ArrayList<Boolean> listaMostrar = new ArrayList<Boolean>();
		ArrayList<Integer> listaColores = new ArrayList<Integer>();
		boolean existe;
		
		existe = manager.existe(files,"data.txt");
		if (existe) {
			try {
				InputStreamReader archivo = new InputStreamReader(
						openFileInput("data.txt"));
				BufferedReader br = new BufferedReader(archivo);
				linea = br.readLine();
				int lectura = 0;
				while (linea != null) {
					listaFunciones.add(fileElements.getFuncion(linea));
					listaMostrar.add(fileElements.getVisible(linea));
					listaColores.add(fileElements.getColor(linea));
					linea = br.readLine();
					lectura++;
				}
				br.close();
				archivo.close();
			} catch (IOException e) {
			}
		}
		ArrayList<SpannableStringBuilder> estilos = new ArrayList<SpannableStringBuilder>();
		for (int i = 0; i < listaFunciones.size(); i++) {
			SpannableStringBuilder span = funcionEstilo.getStyledFunction(listaFunciones.get(i));
			estilos.add(span);
		}
		FuncionesAdapter funcionesAdapter = new FuncionesAdapter(this, R.layout.funcion_lista,
				estilos, listaMostrar, listaColores);
		lista.setAdapter(funcionesAdapter);
		// Taps do nothing; row actions come from the context menu opened with a long press.
		lista.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> padre, View v,
					int posicion, long id) {
			}
		});
		registerForContextMenu(lista);
	}

	/**
	 * The bounds are prefilled as float text, so -5 shows as "-5.0". The row tabulated is the one
	 * at lastSelectedItem in data.txt.
	 */
	private AlertDialog showNewTabularDialog(float menor, float mayor, float step) {
		LayoutInflater factory = LayoutInflater.from(this);
		View tabularView = factory.inflate(R.layout.layout_tabulacion, null);

		AlertDialog.Builder tabularDialog = new AlertDialog.Builder(this);
		tabularDialog.setTitle("Tabulación");
		tabularDialog.setMessage("Ingresa los límites de la tabla que quieres generar:");
		final GrapherEditText menorValue = (GrapherEditText) tabularView.findViewById(R.id.menorValue);
		final GrapherEditText mayorValue = (GrapherEditText) tabularView.findViewById(R.id.mayorValue);
		final GrapherEditText stepValue = (GrapherEditText) tabularView.findViewById(R.id.stepValue);
		menorValue.setOnClickListener(signedKeyboard);
		menorValue.setOnFocusChangeListener(signedKeyboard);
		menorValue.setText(menor+"");
		menorValue.setSelection(menorValue.getText().toString().length());
		mayorValue.setOnClickListener(signedKeyboard);
		mayorValue.setOnFocusChangeListener(signedKeyboard);
		mayorValue.setText(mayor+"");
		mayorValue.setSelection(mayorValue.getText().toString().length());
		stepValue.setOnClickListener(signedKeyboard);
		stepValue.setOnFocusChangeListener(signedKeyboard);
		stepValue.setText(step+"");
		stepValue.setSelection(stepValue.getText().toString().length());
		
		tabularDialog.setView(tabularView);
		tabularDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank field, a lone "-" or ".", any other malformed number and a step of zero or
				// below are refused, so parseDouble never throws and the loop always ends.
				try {
					if (!menorValue.getText().toString().trim().equals("") && !menorValue.getText().toString().trim().equals("-") && !menorValue.getText().toString().trim().equals(".") &&
							!mayorValue.getText().toString().trim().equals("") && !mayorValue.getText().toString().trim().equals("-") && !mayorValue.getText().toString().trim().equals(".") &&
							!stepValue.getText().toString().trim().equals("") && !stepValue.getText().toString().trim().equals(".") && !stepValue.getText().toString().trim().equals("-") &&
							Double.parseDouble(stepValue.getText().toString()) > 0) {
						// Each entry is an x and y pair as strings; a lower bound above the upper
						// one gives an empty list, which is still sent.
						ArrayList<String[]> returnedArray = new ArrayList<String[]>();
						String lineaActual = getLine(lastSelectedItem, "data.txt");
						Function function = new Function(fileElements.getFuncion(lineaActual));
						// The bounds are inclusive: -5 to 5 with step 1 gives 11 rows. Stepping by a
						// fraction can miss the upper bound through rounding.
						for (double i = Double.parseDouble(menorValue.getText().toString()); i <= Double.parseDouble(mayorValue.getText().toString());
								i += Double.parseDouble(stepValue.getText().toString())) {
							double x = i;
							double y = function.evaluate(x);
							returnedArray.add(new String[]{x+"",y+""});
						}
						Intent intent = cargarTablaDatos();
						// The list travels in the intent as a Serializable extra, alongside the
						// function text under nombre_funcion.
						intent.putExtra("saved_list", returnedArray);
						intent.putExtra("nombre_funcion", function.getFunction());
						startActivity(intent);
						dialog.dismiss();
					} else
						Toast.makeText(contexto, "No puede dejar ningún campo vacío, ni con sólo un signo", Toast.LENGTH_SHORT).show();
				} catch (NumberFormatException e) {
					Toast.makeText(contexto, "No puede dejar ningún campo vacío, ni con sólo un signo", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tabularDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		View view = tabularView.findViewById(R.id.tabularLayout);
		view.requestFocus();
		
		AlertDialog helperDialog = tabularDialog.create();
		helperDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				currentDialog = 0;
			}
		});
		currentDialog = DIALOG_TABULAR;
		return helperDialog;
	}
	
	private Intent cargarTablaDatos() {
		return new Intent(this, EvaluationActivity.class);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// Records the pressed row before any item is chosen, since onContextItemSelected and the
		// dialogs it opens read lastSelectedItem.
		lastSelectedItem = info.position;
		menu.setHeaderTitle("Elija una opción: ");
		getMenuInflater().inflate(R.menu.context_listmenu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.tabular:
			AlertDialog tabularDialog = showNewTabularDialog(-5,5,1);
			tabularDialog.show();
			break;
		case R.id.cambioColor:
			cambiarColor();
			break;
		case R.id.context1:
			deleteLine("data.txt", lastSelectedItem);
			// The toast reads the list before llenarLista runs, so the adapter still holds the
			// deleted entry and the toast can name it.
			Toast t = Toast.makeText(this, "La función "
					+ lista.getItemAtPosition(lastSelectedItem)
					+ " se eliminó correctamente", Toast.LENGTH_SHORT);
			t.show();
			llenarLista();
			break;
		}
		// Returns true for every item id, including ones not handled here.
		return true;
	}

	/**
	 * Starts the colors dialog from the row's stored color, so cancelling without a tap keeps it.
	 * On cancel the chosen color is written into the row's line, the list is rebuilt and color
	 * goes back to blue for the next flow.
	 */
	private void cambiarColor() {
		String lineaActual = getLine(lastSelectedItem, "data.txt");
		color = fileElements.getColor(lineaActual);
		AlertDialog dialog = showColorsDialog();
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				String lineaActual = getLine(lastSelectedItem, "data.txt");
				lineaActual = fileElements.setColor(lineaActual, color);
				replaceLine("data.txt", lastSelectedItem, lineaActual);
				llenarLista();
				color = Color.BLUE;
			}
		});
		dialog.show();
	}

	/**
	 * Reads only the function text of each line of data.txt, in file order; it returns an empty
	 * list when the file is absent.
	 */
	private ArrayList<String> getFunctionsList() {
		boolean existe;
		String[] files = this.fileList();
		String linea;
		ArrayList<String> listaFunciones = new ArrayList<String>();
		existe = manager.existe(files, "data.txt");
		try {
			if (existe) {
				InputStreamReader archivo = new InputStreamReader(openFileInput("data.txt"));
				BufferedReader br = new BufferedReader(archivo);
				linea = br.readLine();
				int lectura = 0;
				while (linea != null) {
					String functionString = fileElements.getFuncion(linea);
					listaFunciones.add(functionString);
					linea = br.readLine();
					lectura++;
				}
				br.close();
				archivo.close();
			}
		} catch (IOException e) {}
		return listaFunciones;
	}

	/**
	 * Binds each row to its styled function text, a checkbox for the visibility flag and the row
	 * color as the checkbox background, all taken by position from the parallel lists given by
	 * llenarLista.
	 */
	private class FuncionesAdapter extends ArrayAdapter<SpannableStringBuilder> {

		private ArrayList<Boolean> mostrar;
		private ArrayList<SpannableStringBuilder> style;
		/**
		 * Inside this class the name color refers to this list of row colors, not to the
		 * activity's picked color.
		 */
		private ArrayList<Integer> color;
		private int viewId;
		private int CHECKBOX = 1;
		private int NORMAL = 0;

		public FuncionesAdapter(Context context, int textViewResourceId,
				ArrayList<SpannableStringBuilder> style, ArrayList<Boolean> mostrar, ArrayList<Integer> color) {
			super(context, textViewResourceId, style);
			this.mostrar = mostrar;
			this.style = style;
			this.color = color;
			viewId = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			
			// Reuses a recycled row when one is given; otherwise inflates the row layout passed to
			// the constructor.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(viewId, null);
			}
			SpannableStringBuilder o = style.get(position);
			Boolean m = mostrar.get(position);
			Integer c = color.get(position);
			if (o != null && m != null) {
				TextView funcionView = (TextView) v.findViewById(R.id.funcion);
				CheckBox mostrarFuncion = (CheckBox) v
						.findViewById(R.id.mostrarFuncion);
				// The listener is replaced before setChecked, so a recycled checkbox whose state
				// changes fires the listener for the current position and writes that row's own
				// flag back.
				mostrarFuncion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton casilla,
									boolean marcada) {
								// Updates the in-memory flag and rewrites the line as
								// function&visible&color, so the file and the list stay in step
								// without a full reload.
								mostrar.remove(position);
								mostrar.add(position, casilla.isChecked());
								String auxActual = getLine(position, "data.txt");
								replaceLine("data.txt", position,
												fileElements.getFuncion(auxActual) + "&"
												+ casilla.isChecked() + "&"
												+ fileElements.getColor(auxActual));
							}
						});
				if (funcionView != null) {
					funcionView.setText(o);
				}
				if (mostrarFuncion != null) {
					mostrarFuncion.setChecked(m);
					mostrarFuncion.setBackgroundColor(c);
					// A focusable checkbox would take the row's clicks and long presses, and the
					// context menu would not open.
					mostrarFuncion.setFocusable(false);
				}
			}
			return v;
		}
	}

	/**
	 * Watches funcionText: it removes every '=' the user types and shows the styled form of the
	 * function in textoEstilo.
	 */
	private class Watcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String auxFuncion = funcionText.getText().toString();
			// Strip every '=' from the typed function
			if (check.hasElement(auxFuncion, '=')) {
				String auxFuncionText = "";
				for (int i = 0; i < auxFuncion.length(); i++) {
					char auxChar = auxFuncion.charAt(i);
					if (auxChar != '=')
						auxFuncionText += auxChar;
				}
				// setText would fire this watcher again; detaching it around the update avoids
				// running the watcher again for the text it is setting.
				funcionText.removeTextChangedListener(watcher);
				funcionText.setText(auxFuncionText);
				// Keeps the cursor at the end after the text is replaced, since setText moves it
				// back to the start.
				funcionText.setSelection(auxFuncionText.length());
				funcionText.addTextChangedListener(watcher);
			}
			textoEstilo.setText(funcionEstilo.getStyledFunction(funcionText
					.getText().toString()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

}
