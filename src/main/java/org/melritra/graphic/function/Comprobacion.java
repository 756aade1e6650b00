package org.melritra.graphic.function;

// Clase para comprobar ciertas situaciones
public class Comprobacion {
	
	// constantes que determinarán el tipo de dato para realizar la comprobacion
	public static final int NUMERO = 0;
	public static final int LETRA = 1;
	public static final int SIGNO = 2;
	public static final int PUNTO = 3;
	public static final int POW = 4;
	public static final int SIGNO_NO_POW = 5;
	public static final int NUMERO_O_LETRA = 6;
	public static final int EXPRESION = 7;
	/**
	 * The value 8 is not used by any type; determinarString leaves the current string unchanged
	 * for any unknown code.
	 */
	public static final int MAS_MENOS = 9;
	
	// String donde estan los signos para las potencias
	public static final String POW_STRING = "^";
	
	// String donde se almacenan que caracteres se pueden considerar y en el orden correspondiente
	public static final String MAS_MENOS_STRING = "+-";
	public static final String SIGNO_NO_POW_STRING = "*/+-";
	
	// Puntos validos
	public static final String PUNTO_STRING = ".,";
	
	// String donde se almacenan que caracteres se pueden considerar y en el orden correspondiente
	public static final String SIGNO_STRING = POW_STRING+SIGNO_NO_POW_STRING; 
	
	// String de numero y letra
	public static final String NUMERO_STRING = "1234567890.";
	public static final String LETRA_STRING = "abcdefghijklmnopqrstuvwxyz";
	
	// El string actual que usaremos 
	private String actualString = "";
	
	// Variable que almacena el tipo
	private int tipo=NUMERO;
	
	public Comprobacion(){
		
		this.tipo = NUMERO;
		this.determinarString();
		
	}
	
	public Comprobacion(int tipoC){
		
		this.tipo = tipoC;
		this.determinarString();
		
	}
	
	/**
	 * Comprueba si existe un punto flotante
	 * 
	 * @param comprobar Cadena donde se comprobara si existe
	 * @return Existencia del punto
	 * */
	public boolean tienePunto(String comprobar){
		
		boolean tiene = false;
		
		// Only '.' is looked for here; a comma, although listed in PUNTO_STRING, does not count as
		// a decimal point.
		for(int i = 0; i<comprobar.length(); i++){
			
			if(comprobar.charAt(i)=='.'){
				
				tiene = true;
				break;
				
			}
			
		}
		
		return tiene;
		
	}
	
	public int getTipo(){
		
		return this.tipo;
	}
	
	public void setTipo(int tipo){
		
		this.tipo = tipo;
		this.determinarString();
	}

	/**
	 * This must run after every change of tipo, because comprobar and is read only actualString
	 * and never tipo.
	 */
	private void determinarString(){
		
		switch(this.tipo){
		
		case NUMERO:
			this.actualString = NUMERO_STRING;
			break;
			
		case LETRA:
			this.actualString = LETRA_STRING;
			break;
			
		case SIGNO:
			this.actualString = SIGNO_STRING;
			break;
			
		case PUNTO:
			this.actualString = PUNTO_STRING;
			break;
			
		case POW:
			this.actualString = POW_STRING;
			break;
			
		case SIGNO_NO_POW:
			this.actualString = SIGNO_NO_POW_STRING;
			break;
			
		case NUMERO_O_LETRA:
			this.actualString = NUMERO_STRING+LETRA_STRING;
			break;
			
		case EXPRESION:
			// The minus is allowed so that an exponent such as "^-2" keeps its sign when read by
			// Expresion.
			this.actualString = NUMERO_STRING+LETRA_STRING+"-";
			break;
			
		case MAS_MENOS:
			this.actualString = MAS_MENOS_STRING;
			break;
			
		}
		
	}
	
	/**
	 * Comprueba alguna cadena para realizar dependencias del tipo que se este tomando
	 * 
	 * @param comprobado El valor que se comprobará si alguno de sus caracteres esta en un String
	 * @return Existencia del valor
	 * */
	public boolean comprobar(String comprobado){
		
		char[] lista = this.actualString.toCharArray();
		
		// This is true if at least one character matches, not all of them; an empty string gives
		// false.
		return this.isIn(comprobado, lista);
		
	}
	
	/**
	 * Si todos los caracteres de una cadena pertenecen al tipo actual
	 * 
	 * @param actual Cadena que sera comprobada
	 * @return si todos sus caracteres pertenecen al tipo actual
	 * */
	public boolean is(String actual){
		
		// An empty string returns false, because the loop never sets is to true.
		boolean is = false;
		
		char[] lista = this.actualString.toCharArray();
		
		for(int i = 0; i<actual.length(); i++){
			
			if(this.isIn(actual.charAt(i)+"", lista)){
				
				is = true;
				
			}else{
				
				is =false;
				break;
				
			}
		}
		return is;
		
	}
	
	/**
	 * Comprueba si su existencia en ese String
	 * 
	 * @param comprobado Caracter que se comprobará que esta en el String
	 * @return la existencia en el String
	 * */
	public boolean comprobar(char comprobado){
		
		String auxiliar = comprobado +"";
		char[] lista = this.actualString.toCharArray();
		
		return this.isIn(auxiliar, lista);
		
	}
	
	/**
	 * Comprobará si una cadena necesariamente necesita que 1 de sus caracteres este en la lista
	 * 
	 * @param word Palabra que sea comprobada
	 * @param element Caracter necesita
	 * */
	public boolean hasElement(String word, char element){
		
		// This checks whether word contains element anywhere.
		char[] lista = {element};
		
		return this.isIn(word,lista);
	}
	
	/**
	 * Mira si algún elemento de un String se acomoda con una lista de caracteres
	 * 
	 * @param comprobado Cadena que sea comprobada
	 * @param lista Lista que comprobará
	 * @return true si se consiguio hubo el caracter
	 * */
	private boolean isIn(String comprobado, char[] lista){
		
		// This stops at the first match, so the result only says whether any character of
		// comprobado appears in lista.
		boolean in = false;
		
		for(int i = 0; i<comprobado.length(); i++){
				
			char caracter = comprobado.charAt(i);
			
			for(int j = 0; j<lista.length; j++){
				
				if(caracter == lista[j]){
					
					in = true;
					break;
				}
				
			}
		
			if(in){
				
				break;
			}
			
		}
		
		return in;
		
	}
	

}
