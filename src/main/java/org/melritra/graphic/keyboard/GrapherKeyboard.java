package org.melritra.graphic.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;

import org.melritra.graphic.KeyboardActivity;
import org.melritra.graphic.R;
import org.melritra.graphic.custom.GrapherEditText;

//Llevará el objetivo de desarrollar un teclado especial para el graficador
public class GrapherKeyboard implements OnClickListener, OnFocusChangeListener{

	// CODIGOS DEL TIPO DE TECLADO
	public static final int SIGNED_KEYBOARD = R.xml.signed_qwerty;
	/**
	 * The keyboard type is the id of its XML layout resource, so these constants can be passed
	 * straight to the keyboard activity.
	 */
	public static final int NUMBER_KEYBOARD = R.xml.number_qwerty;
	public static final int GRAPHER_KEYBOARD = R.xml.qwerty;
	
	// CODIGO DE ENTRADA DE TECLADO
	public static final int CHANGE_NUMBER = 6;
	/**
	 * These are the request codes given to startActivityForResult. They let the caller tell, by
	 * keyboard type, which result has come back.
	 */
	public static final int CHANGE_SIGNED = 5;
	public static final int CHANGE_FUNCTION = 7;
	
	/**
	 * It defaults to the function code; the one-argument constructor leaves it that way, and
	 * setKeyboard updates it with the keyboard type.
	 */
	private int requestCode = GrapherKeyboard.CHANGE_FUNCTION;
	
	// Nuevo intento que tendra el teclado
	private Intent keyboardIntent = null;
	
	// Actividad que ha lanzado el intento
	private Activity activity;
	
	// Preferencias que nos dan la data guardada
	private SharedPreferences pref;
	
	// Editor de texto que se encontrara personalizado
	private GrapherEditText editText;
	
	// Tipo de teclado personalizado
	private int keyboard;
	
	// Texto guardado en preferencia de usuario
	private String text = null;
	
	/**
	 * Constructor base se establecera bajo el tipo de teclado estandar para el graficador
	 * */
	public GrapherKeyboard(Activity activity){
		
		this.activity = activity;
		// Both constructors open the same "graphic_data" store; rechargeText and getText read
		// "FUNCION_ACTUAL" from it.
		this.pref = this.activity.getSharedPreferences("graphic_data", Context.MODE_PRIVATE);
		this.keyboard = GrapherKeyboard.GRAPHER_KEYBOARD;
		
	}
	
	/**
	 * Constructor base se establecera bajo el tipo de teclado personalizado
	 * */
	public GrapherKeyboard(Activity activity, int keyboard){
		
		this.activity = activity;
		this.pref = this.activity.getSharedPreferences("graphic_data", Context.MODE_PRIVATE);
		this.keyboard = keyboard;
		this.selectCode();
		
	}
	
	/**
	 * Cambiara el tipo de codigo que regrese cuando haya sido elegido alguno de estos teclados
	 * */
	private void selectCode(){
		
		switch(this.keyboard){
		
		case GrapherKeyboard.GRAPHER_KEYBOARD:
			
			this.requestCode = GrapherKeyboard.CHANGE_FUNCTION;
			break;
		case GrapherKeyboard.NUMBER_KEYBOARD:
			
			this.requestCode = GrapherKeyboard.CHANGE_NUMBER;
			break;
		case GrapherKeyboard.SIGNED_KEYBOARD:
			
			this.requestCode = GrapherKeyboard.CHANGE_SIGNED;
			break;
		
		}
		
	}
	
	/**
	 * Establece el texto con esta asignado
	 * 
	 * @param text Texto futuro
	 * */
	public void setText(String text){
	
		this.text = text;
		
	}
	
	
	/**
	 * Volvera a recargar el texto y lo cargara al presente editor de texto
	 * */
	public void rechargeText(){
		
		// The text comes only from preferences, not from the editor, so whatever wrote
		// "FUNCION_ACTUAL" decides what is shown; a missing key gives "".
		this.text = this.pref.getString("FUNCION_ACTUAL", "");
		
		if(this.editText!=null){
			
			this.editText.setText(this.text);
			
		}
		
	}
	
	/**
	 * Retornará el texto actual de esa función
	 * 
	 * @return La función en String
	 * */
	public String getText(){
		
		this.text = this.pref.getString("FUNCION_ACTUAL", "");
		
		return this.text;
		
	}
	
	/**
	 * Hara un cambio de carga al editor de texto y retornara la cadena
	 * 
	 * @return El texto (funcion)
	 * */
	public String getTextAndWrite(){
		
		this.rechargeText();
		return this.text;
		
	}
	
	/**
	 * Si alguno de estos editores de texto son clickeados por el usuario
	 * */
	@Override
	public void onClick(View view) {
			
		// The data must be loaded first, because cargarTeclado reads text and the keyboard type to
		// build the intent.
		this.cargarData(view);
		this.cargarTeclado();

	}
	
	/**
	 * Si alguno de estos editores de texto son seleccionados por le usuario
	 * */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// This reacts only when focus is gained. A click on a view that already has focus reaches
		// onClick instead.
		if(hasFocus){
			
			this.cargarData(v);
			this.cargarTeclado();
			
		}
		
	}
	
	/**
	 * Cambiara el tipo de teclado customizable
	 * */
	public void setKeyboard(int keyboard){
		
		this.keyboard = keyboard;
		this.selectCode();
		
	}
	
	/**
	 * Retornara el tipo de teclado customizable actual
	 */
	public int getKeyboard(){
		
		return this.keyboard;
		
	}

	/**
	 * Realiza la carga del teclado
	 * */
	private void cargarTeclado(){
		
		this.keyboardIntent = new Intent(this.activity,KeyboardActivity.class);
		
		// The extras are added only when text is non-null; the keyboard style is skipped along
		// with the function text.
		if(this.text!=null){
			
			this.keyboardIntent.putExtra("FUNCION", this.text);
			this.keyboardIntent.putExtra("KEYBOARD_STYLE", this.keyboard);
		}
		this.activity.startActivityForResult(this.keyboardIntent,this.requestCode);
		
	}
	
	/**
	 * Realizara la carga de los registros que va a cambiar cuando sea oprimido
	 * 
	 * @param view El view donde surge el cambio
	 * */
	private void cargarData(View view){
		
		// The cast means this listener may only be attached to GrapherEditText views; any other
		// view throws ClassCastException.
		this.editText = (GrapherEditText)view;
		this.text = this.editText.getText().toString();
		
	}

}
