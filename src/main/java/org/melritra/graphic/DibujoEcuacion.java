/*
 * Draws a formula as text on a white canvas: a "f(variable) = " prefix, then each added term as
 * its constant followed by its variable, with any exponent drawn smaller and higher. Both
 * setVariable and add call invalidate, so every change leads to a redraw. Each term's horizontal
 * position is estimated from the character count of the earlier terms' toString, at 9 pixels per
 * character.
 */
package org.melritra.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import org.melritra.graphic.function.Expresion;

public class DibujoEcuacion extends View
{
	/**
	 * Only used in the prefix; each term prints its own variable from getVariable.
	 */
	private String variable = "x";
	private ArrayList<Expresion> expresiones = new ArrayList<Expresion>();
	
	/**
	 * Scratch text for the term being drawn in onDraw, overwritten on each loop pass.
	 */
	private String c, v;

	public DibujoEcuacion(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DibujoEcuacion(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DibujoEcuacion(Context context)
	{
		super(context);
	}

	public void setVariable(String variable)
	{
		this.variable = variable;
		invalidate();
	}

	public void add(Expresion expresion)
	{
		expresiones.add(expresion);
		invalidate();
	}

	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(android.graphics.Color.WHITE);
		Paint p = new Paint();

		// Paint para el índice de potencia
		Paint superIndex = new Paint();
		superIndex.setTextSize(9);

		float valorSumado = 0;

		canvas.drawText("f(" + variable + ") = ", 20, 20, p);

		if (expresiones.size() > 0)
		{
			for (int i = 0; i < expresiones.size(); i++)
			{
				Expresion e = expresiones.get(i);
				this.v = e.getVariable();

				// A constant of exactly 1.0 is left out, so the term shows only its variable; a
				// whole-valued constant prints without ".0", e.g. 3.0 gives "3" while 2.5 stays
				// "2.5".
				if (e.getConstanteDouble() != 1.0)
				{

					if (e.getConstanteDouble() == e.getConstanteInt())
					{
						this.c = String.valueOf(e.getConstanteInt());
					} else
					{
						this.c = String.valueOf(e.getConstanteDouble());
					}
				} else
				{
					this.c = "";
				}

				if (i > 0)
				{
					String valorAntiguaExpresion = expresiones.get(i - 1).toString();
					if (expresiones.get(i - 1).hasPow())
					{
						// Two characters are dropped for terms with a power, e.g. a previous
						// string of length 5 with a power adds 3, moving the next term 27 pixels
						// right.
						valorSumado += valorAntiguaExpresion.length() - 2;
					} else
					{
						valorSumado += valorAntiguaExpresion.length();
					}
				}
				// 9 es el tamaño de cada carácter
				canvas.drawText(c + v, 75 + (valorSumado * 9), 20, p);

				if (e.hasPow())
				{
					String pow;
					if (e.getPotenciaDouble() == e.getPotenciaInt())
					{
						pow = String.valueOf(e.getPotenciaInt());
					} else
					{
						pow = String.valueOf(e.getPotenciaDouble());
					}
					// Baseline 13 sits above the term's baseline of 20; x is shifted by half the
					// term's own string length in characters.
					canvas.drawText(pow, (75 + ((e.toString().length() / 2) * 9) + (9 * valorSumado)), 13, superIndex);
				}
			}
		}
	}
}
