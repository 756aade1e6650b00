/*
 * Shows a table of x and f(x) pairs handed over in the launching intent, under a styled rendering
 * of the function they belong to. onCreate reads "nombre_funcion" and "saved_list" from the
 * extras, styles the function through FunctionParser, then llenarLista binds the list to the
 * ListView through the inner adapter. For each row, the adapter parses both strings to double and
 * formats them with one of the two shared formats, chosen by whether the value has a fractional
 * part.
 */
package org.melritra.graphic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.melritra.graphic.operations.FunctionParser;

public class EvaluationActivity extends Activity {
	
	/*********** Declaracion de Variables ***********/
	
	private FunctionParser functionParser;
	private TextView funcionStyledView;
	private ArrayList<String[]> arrayList;
	private ListView tabulacionLista;
	
	/********* Formatos ********************/
	
	public static final NumberFormat conDecimal = new DecimalFormat("#,###,##0.####");
	/**
	 * Same grouping with no fraction digits, so 2500.0 is shown as "2,500".
	 */
	public static final NumberFormat sinDecimal = new DecimalFormat("#,###,##0");
	
	
	/*********** Definicion de Metodos ***************/
	
	private boolean hasDecimals (double decimal){
		return (decimal!=(int)decimal);
	}

	/********** Definicion Metodos de Override ************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView, so the inflated views take it.
		setTheme(R.style.GraphTheme);
		setContentView(R.layout.evaluation_table);
		
		Bundle bundle = getIntent().getExtras();
		
		functionParser = new FunctionParser();
		funcionStyledView = (TextView)findViewById(R.id.funcionStyledText);
		// Needs the launching intent to carry extras, since the bundle is dereferenced without a
		// check.
		funcionStyledView.setText(functionParser.getStyledFunction(bundle.getString("nombre_funcion")));
		// Unchecked cast: the "saved_list" extra must be an ArrayList of String[] pairs, with x at
		// index 0 and f(x) at index 1.
		arrayList = (ArrayList<String[]>) bundle.get("saved_list");
		
		// Runs after setContentView, because it looks the ListView up in the inflated layout.
		llenarLista();
	}
	
	/************** Definicion de Metodos Privados *************/
	
	private void llenarLista(){
		tabulacionLista = (ListView) findViewById(R.id.tabulacionLista);
		EvaluationAdapter adaptador = new EvaluationAdapter(this, R.layout.evaluacion_row, arrayList);
		tabulacionLista.setAdapter(adaptador);
	}
	
	/****** Definicion de la Clase del AdapatdorPersonalizado donde se almacenaran los datos ***********/
	
	private class EvaluationAdapter extends ArrayAdapter<String[]>{
		
		/**
		 * The same list given to ArrayAdapter, read by position in getView.
		 */
		private ArrayList<String[]> objetos;
		private int resourcedView;
		
		public EvaluationAdapter(Context context, int textViewResourceId,ArrayList<String[]> objects) {
			super(context, textViewResourceId, objects);
			objetos= objects;
			resourcedView = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View returnedView = convertView;
			// Rows are inflated only when the ListView offers no recycled view, so an existing
			// row's views are reused.
			if(returnedView == null){
				LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				returnedView = li.inflate(resourcedView, null);
			}
			TextView xText =(TextView)returnedView.findViewById(R.id.xVal);
			TextView fxText =(TextView)returnedView.findViewById(R.id.fxVal);
			String[] auxiliar = objetos.get(position);
			// A null entry skips formatting, leaving whatever text the row already shows.
			if(auxiliar!=null){
				String rawValue;
				double numberAux;
				String textoAux;
				if(xText != null){
					// parseDouble throws NumberFormatException on non-numeric text. For example,
					// "2.0" has no decimals and becomes "2", while "0.333333" becomes "0.3333".
					numberAux = Double.parseDouble(auxiliar[0]);
					rawValue = auxiliar[0];
					if(hasDecimals(numberAux))
						textoAux = conDecimal.format(numberAux);
					else
						textoAux = sinDecimal.format(numberAux);
					
					xText.setText(textoAux);
				}
				if(fxText != null){
					numberAux = Double.parseDouble(auxiliar[1]);
					rawValue = auxiliar[1];
					if(hasDecimals(numberAux))
						textoAux = conDecimal.format(numberAux);
					else
						textoAux = sinDecimal.format(numberAux);
					
					fxText.setText(textoAux);
				}
			}
			return returnedView;
		}
	}

	
}
