package org.melritra.graphic.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import org.melritra.graphic.R;

// Vista de texto con fondo Aqua y un rectángulo blanco como periferia
public class SpannableEditText extends TextView{

	// Pincel para dibujar la periferia
	 private Paint mainPaint;
	 
	 /**
	  * Su constructor establecerá un color negro al texto y creará un Paint
	  * 
	  * @param context Contexto de la aplicación
	  * @param attrs Atributos de la clase
	  *  */
	 public SpannableEditText(Context context, AttributeSet attrs) {
	     super(context, attrs);
	         
	     this.mainPaint = new Paint();
	     this.setTextColor(Color.BLACK);
	  }                
	  
	  /**
	   * Al dibujarse pintará el fondo y un rectángulo blanco antes del texto
	   * 
	   * @param lienzo Será el lienzo donde se dibujará
	   * */
	  @Override
	  public void onDraw(Canvas lienzo){   
		  
	      // The background is filled on every draw before the text, so the Aqua colour covers the
	      // whole view and the text lands on top of it.
	      int myColor = this.getResources().getColor(R.color.Aqua);
	      lienzo.drawColor(myColor);
	      
	      // Su periferia
	      mainPaint.setColor(Color.WHITE);
	      mainPaint.setStrokeWidth(7);
	      mainPaint.setStyle(Paint.Style.STROKE);
	      // The 3 pixel inset with a 7 pixel stroke keeps the border inside the bounds; the stroke
	      // style draws only the rectangle's edge, so the Aqua stays inside it.
	      lienzo.drawRect(3, 3, this.getWidth()-3, this.getHeight()-3, mainPaint);
	      
	      // The text is drawn last so the background and rectangle never cover it.
	      super.onDraw(lienzo);
	  }    

}
