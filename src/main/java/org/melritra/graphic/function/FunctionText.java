package org.melritra.graphic.function;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;

//Editor de texto para ecuaciones
public class FunctionText extends EditText{

	/**
	 * Solo su metodo constructor
	 * 
	 * @param context Contexto de la aplicación
	 * */
	public FunctionText(Context context) {
		super(context);
	}

	/**
	 * Cuando se dibuje pintará el lienzo de negro
	 * 
	 * @param lienzo Es el lienzo donde se convertira el editor de texto
	 * */
	@Override
	public void onDraw(Canvas lienzo){
		
		// The canvas is painted black before super.onDraw, so the text is drawn over the fill.
		lienzo.drawColor(Color.BLACK);
		super.onDraw(lienzo);
		
	}
	
}
