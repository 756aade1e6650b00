package org.melritra.graphic.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// Editor de texto que nunca activara su cursor y sus valores dependerán del teclado en la que se este
public class GrapherEditText extends EditText{

	 /**
	  * Su constructor establecera su cursor a invisible y su IME para que no funcione
	  * 
	  * @param context Contexto de la aplicacion
	  * @param attrs Atributos de la clase
	  * */
	 public GrapherEditText(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        // Hiding the cursor keeps the field from looking editable, since input arrives only
	        // through the keyboard activity rather than the system IME.
	        this.setCursorVisible(false);
	  }
	 
	 /**
	  * Siempre retornará que su IME no funcionará
	  * 
	  * @return false para el IME no se habilite
	  * */
	  @Override
	  public boolean onCheckIsTextEditor() {
	        // Returning false tells the framework this view is not a text editor, so the soft
	        // input method is never shown for it.
	        return false;
	  }
	  
}
