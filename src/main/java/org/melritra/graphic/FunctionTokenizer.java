/*
 * Splits a string on the four arithmetic operators and drops the operators, so "3+x*2" yields "3",
 * "x" and "2".
 */
package org.melritra.graphic;

import java.util.StringTokenizer;

public class FunctionTokenizer extends StringTokenizer {
	private static String delimiters="+-*/";

	private FunctionTokenizer(String string, String delimiters, boolean returnDelimiters) {
		super(string, delimiters, returnDelimiters);
	}
	
	private FunctionTokenizer(String string, String delimiters) {
		super(string, delimiters);
	}
	
	public FunctionTokenizer(String string) {
		super(string, delimiters);
	}
	
	public Object nextMathElement()
	{
		return super.nextElement();
	}
}
