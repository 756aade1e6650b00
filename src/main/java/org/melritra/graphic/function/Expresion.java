package org.melritra.graphic.function;

//Clase que servirá para dominar varios términos de un polinomio
public class Expresion {
	
	public static final int POSITIVO = 1;
	public static final int NEGATIVO = -1;
	
	// Signo
	private int signo;
	
	// Constante
	private String coeficiente;
	
	// Variable
	private String variable;
	
	// Potencia
	private String potencia;
	
	// Comprobador de caracteres
	private Comprobacion check = new Comprobacion();
			
	// signo (Int) = operación [+ (opcional pues por defecto aceptaremos positivo) | - negativo], 
	// constante (String) = operación +(1) * C,
	// Variable (String) = operación +(X) * V,
	// Potencia (String) = operación +(p) * P
	
	private boolean powNegativo;
	
	/**
	 * Se realizará la expresión para ser operada respectivamente
	 * 
	 * @param expresion El complejo que se transformara en algo operable y lógico para operar
	 * 
	 * */
	public Expresion(String expresion){
		
		// Cambia la expresión a algo manejable
		this.coeficiente = this.getConstante(expresion);
		this.variable = this.getVariable(expresion);
		this.potencia = this.getPotencia(expresion);
		
	}
	
	/**
	 * Retornará en forma de una expresión que se pueda operar sin problemas sobre esta
	 * 
	 * @return La expresión hecha en String
	 * */
	@Override
	public String toString(){
		
		String string = "";
		
		if(this.signo == Expresion.NEGATIVO){
			
			string += "-";
			
		}
		
		// A coefficient of "1" is left out unless there is no variable, so "1x" prints as "x" but
		// a lone "1" still prints.
		if(!this.coeficiente.equals("1")){
			
			string += this.coeficiente;
			
		}
		
		if(!this.variable.equals("")){
			
			string += this.variable;
			
		}
		
		if(this.coeficiente.equals("1") && this.variable.equals("")){
			
			string += this.coeficiente;
			
		}
		
		if(!this.potencia.equals("1")){
			
			string += "^" + this.potencia;
			
		}
		
		return string;		
	}
	
	/**
	 * Retornará en forma de una expresión que se pueda operar sin problemas sobre esta
	 * 
	 * @return La expresión hecha en String
	 * */
	public String toStringNoSign(){
		
		String string = "";
		
		if(!this.coeficiente.equals("1")){
			
			string += this.coeficiente;
			
		}
		
		if(!this.variable.equals("")){
			
			string += this.variable;
			
		}
		
		if(this.coeficiente.equals("1") && this.variable.equals("")){
			
			string += this.coeficiente;
			
		}
		
		if(!this.potencia.equals("1")){
			
			string += "^" + this.potencia;
			
		}
		
		return string;	
		
	}
	
	/**
	 * Retornará en forma de una expresión que se pueda operar sin problemas sobre esta y sin POW
	 * 
	 * @return La expresión hecha en String
	 * */
	public String toStringNoPowNoSign(){
		
		String string = "";
				
		if(!this.coeficiente.equals("1")){
			
			string += this.coeficiente;
			
		}
		
		if(!this.variable.equals("")){
			
			string += this.variable;
			
		}
		
		if(this.coeficiente.equals("1") && this.variable.equals("")){
			
			string += this.coeficiente;
			
		}
		
		return string;	
		
	}
	
	/**
	 * Retornará en forma de una expresión pero quitando la potencia apoyandose con el signo
	 * 
	 * @return La expresión hecha en String
	 * */
	public String toStringNoPow(){
		
		String string = "";
		
		if(this.signo == Expresion.NEGATIVO){
			
			string += "-";
			
		}
		
		if(!this.coeficiente.equals("1")){
			
			string += this.coeficiente;
			
		}
		
		if(!this.variable.equals("")){
			
			string += this.variable;
			
		}
		
		if(this.coeficiente.equals("1") && this.variable.equals("")){
			
			string += this.coeficiente;
			
		}		
		
		return string;		
	}
	
	/**
	 * Retornará la potencia
	 * 
	 * @return La potencia en String
	 * */
	public String getPotenciaString(){
		
		return this.potencia;
	}
	
	/**
	 * Retornará la si la expresión tiene variable
	 * 
	 * @return si la expresión tiene variable
	 * */
	public boolean hasVariable(){
		
		return !this.variable.equals("");
		
	}
	
	/**
	 * Retornará la si la expresión tiene potencia
	 * 
	 * @return si la expresión tiene potencia
	 * */
	public boolean hasPow(){
		
		return !this.potencia.equals("1");
		
	}
	
	/**
	 * Establace el nuevo signo
	 * 
	 * @param s Nuevo signo
	 * */
	public void setSigno(int s){
		
		this.signo = s;
		
	}
	
	/**
	 * Retornará el signo
	 * 
	 * @return El signo
	 * */
	public int getSigno(){
		
		return this.signo;
		
	}
	
	/**
	 * Cambia su constante
	 * 
	 * @param constante La nueva constante
	 * */
	public void setConstante(double constante){
		
		this.coeficiente = constante+"";
		
	}
	
	/**
	 * Cambia su constante
	 * 
	 * @param constante La nueva constante
	 * */
	public void setConstante(int constante){
		
		this.coeficiente = constante+"";
		
	}
	
	/**
	 * Retornará la constante en notación double
	 * 
	 * @return La constante actual
	 * */
	public double getConstanteDouble(){
		
		// The sign is stored apart from the coefficient and applied only here and in
		// getConstanteInt.
		return this.signo * (Double.parseDouble(this.coeficiente));
	}
	
	/**
	 * Retornará la potencia en notación double
	 * 
	 * @return La potencia actual
	 * */
	public double getPotenciaDouble(){
		
		return Double.parseDouble(this.potencia);
	}
	
	/**
	 * Retornará la constante en notación int redondeando el valor por debajo
	 * 
	 * @return La constante actual
	 * */
	public int getConstanteInt(){
		
		int retorno;
		
		// A coefficient with a dot cannot go through Integer.parseInt, so it is parsed as a double
		// and floored; for example "2.7" gives 2, and then the sign is applied.
		if(this.check.tienePunto(this.coeficiente)){
			
			// Hay un punto
			double auxDouble = Double.parseDouble(this.coeficiente);
			// Math.floor rounds toward minus infinity, but the value is still unsigned here, so
			// flooring only drops the fraction before the sign is applied.
			retorno = (int)Math.floor(auxDouble);
			
		}else{
			
			retorno = Integer.parseInt(this.coeficiente);
			
		}
		
		return this.signo * retorno;
	}
	
	/**
	 * Cambiará la potencia
	 * 
	 * @param potencia Donde se le cambiará a esta potencia
	 * */
	public void setPotencia(double potencia){
		
		this.potencia = potencia+"";
		
	}
	
	/**
	 * Cambiará la potencia
	 * 
	 * @param potencia Donde se le cambiará a esta potencia
	 * */
	public void setPotencia(int potencia){
		
		this.potencia = potencia+"";
		
	}
	
	/**
	 * Retornará la potencia en un int redondeada hacia abajo
	 * 
	 * @return La potencia actual en int
	 * */
	public int getPotenciaInt(){
		
		int retorno;
		
		if(this.check.tienePunto(this.potencia)){
			
			// Hay un punto
			double auxDouble = Double.parseDouble(this.potencia);
			retorno = (int)Math.floor(auxDouble);
			
		}else{
			
			retorno = Integer.parseInt(this.potencia);
			
		}
		
		return retorno;
	}
	
	/**
	 * Retornará una potencia donde podrá ser su potencia global
	 * 
	 * @return La potencia de manera operable
	 * */
	public Expresion getPotencia(){
		
		// The exponent text is parsed as a term of its own; powNegativo carries the minus read
		// after its '^'.
		Expresion potencia = new Expresion(this.getPotenciaString());
		
		if(this.powNegativo){
			
			potencia.setSigno(Expresion.NEGATIVO);
			
		}
		
		return potencia;
		
	}
	
	/**
	 * Cambia su variable a la nueva
	 * 
	 * @param variable La nueva variable
	 * */
	public void setVariable(String variable){
		
		this.variable = variable;
		
	}
	
	/**
	 * Retorna el valor actual de la variable en String
	 * 
	 * @return La variable
	 * */
	public String getVariable(){
		
		return this.variable;
		
	}
	
	/**
	 * Levanta su constante si es que existe
	 * 
	 * @param expresion Expresión principal del termino
	 * @return La constante actual 
	 * */
	private String getConstante(String expresion){
		
		this.check.setTipo(Comprobacion.NUMERO);
		String c = "";
		
		// An empty expresion throws StringIndexOutOfBoundsException here, since charAt(0) is read
		// before any length check.
		if(expresion.charAt(0) == '-'){
			
			this.setSigno(Expresion.NEGATIVO);
			expresion = expresion.substring(1);
			
		}else{
			
			this.setSigno(Expresion.POSITIVO);
			
		}
		
		// This reads the leading digits and dots; it stops at the first other character, so "12x"
		// gives "12".
		for(int i = 0; i<expresion.length(); i++){
			
			if(this.check.comprobar(expresion.charAt(i))){
				
				c +=expresion.charAt(i);
				
			}else{
				
				break;
				
			}
			
		}
		
		return c;
		
	}
	
	/**
	 * Levanta su variable si es que existe
	 * 
	 * @param expresion Expresión principal del termino
	 * @return La variable actual 
	 * */
	private String getVariable(String expresion){
		
		if(expresion.charAt(0) == '-'){
			
			expresion = expresion.substring(1);
			
		}
		
		this.check.setTipo(Comprobacion.LETRA);
		String v = "";
		
		// The coefficient is still unpadded here, which holds because "1" is only put in later in
		// getPotencia; if it were changed first, this offset would be wrong.
		if(this.coeficiente.length() < expresion.length()){
			
			for(int i = this.coeficiente.length(); i<expresion.length(); i++){
				
				if(this.check.comprobar(expresion.charAt(i))){
				
					v+=expresion.charAt(i);
				
				}else{
				
					break;
				
				}
			}
		}
		
		return v;		
		
	}
	
	/**
	 * Levanta su potencia si es que existe
	 * 
	 * @param expresion Expresión principal del termino
	 * @return La potencia actual 
	 * */
	private String getPotencia(String expresion){
		
		// The term's own minus is skipped here; it sets signo in getConstante, not the power.
		if(expresion.charAt(0) == '-'){
			
			expresion = expresion.substring(1);
			
		}
		
		this.check.setTipo(Comprobacion.POW);
		String p = "";
		
		if(this.coeficiente.length() + this.variable.length() < expresion.length()){
			
			for(int i = this.coeficiente.length() + this.variable.length(); i<expresion.length(); i++){
				
				// The first '^' only switches the checker to EXPRESION and is not copied. After
				// that, digits, letters and '-' are gathered. For example "x^-2" gives "-2".
				if(this.check.comprobar(expresion.charAt(i))){
					
					if(this.check.getTipo() == Comprobacion.POW){
						
						this.check.setTipo(Comprobacion.EXPRESION);
						
					}else if(this.check.getTipo() == Comprobacion.EXPRESION){
						
						p+=expresion.charAt(i);
						
					}
					
				}else{
					
					break;
					
				}
				
			}
						
		}
		
		// Comprobación de vacios
		if(this.coeficiente.equals("")){
			
			this.coeficiente = "1";
			
		}
		
		if(p.equals("")){
			
			p = "1";
			
		}
		
		// Only a minus read after the '^' makes the power negative.
		this.powNegativo = p.startsWith("-");
		
		return p;
	}
	
}
