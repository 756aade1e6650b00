/*
 * Reads and rewrites records made of three '&'-separated fields: function text, a visibility flag
 * and an integer color. Each getter skips to one field. Each setter rebuilds the record with that
 * field replaced. For example, setFuncion("sin(x)&true&-16777216", "x^2") gives
 * "x^2&true&-16777216". Every method needs at least three tokens, or nextToken throws
 * NoSuchElementException. Fields after the third are dropped by the setters.
 */
package org.melritra.graphic;

import java.util.StringTokenizer;

public class FileElements {

	public FileElements(){
		
	}
	
	public String getFuncion(String fileElement){
		// The first nextToken("&") replaces the default whitespace delimiters, so spaces stay
		// inside fields. Adjacent '&' characters collapse, so empty fields are skipped.
		StringTokenizer tokens = new StringTokenizer(fileElement);
		String builder = tokens.nextToken("&");
		tokens.nextToken("&");
		tokens.nextToken("&");
		return builder;
	}
	
	public boolean getVisible(String fileElement){
		StringTokenizer tokens = new StringTokenizer(fileElement);
		tokens.nextToken("&");
		String builder = tokens.nextToken("&");
		tokens.nextToken("&");
		// parseBoolean gives true only for "true" in any case; anything else gives false.
		return java.lang.Boolean.parseBoolean(builder);
	}
	
	public int getColor(String fileElement){
		StringTokenizer tokens = new StringTokenizer(fileElement);
		tokens.nextToken("&");
		tokens.nextToken("&");
		String builder = tokens.nextToken("&");
		// Throws NumberFormatException when the third field is not an integer.
		return Integer.parseInt(builder);
	}
	
	public String setFuncion(String fileElement, String function){
		String builder = "";
		StringTokenizer tokens = new StringTokenizer(fileElement);
		tokens.nextToken("&");
		builder = tokens.nextToken("&");
		builder += "&"+tokens.nextToken("&");
		return function+"&"+builder;
	}
	
	public String setVisible(String fileElement, boolean visible){
		String builder = "";
		StringTokenizer tokens = new StringTokenizer(fileElement);
		builder = tokens.nextToken("&");
		tokens.nextToken("&");
		builder += "&"+visible+"&"+tokens.nextToken("&");
		return builder;
	}
	
	public String setColor(String fileElement, int color){
		String builder = "";
		StringTokenizer tokens = new StringTokenizer(fileElement);
		builder = tokens.nextToken("&");
		builder += "&"+tokens.nextToken("&");
		tokens.nextToken("&");
		return builder+"&"+color;
	}
	
}
