package org.melritra.graphic.operations;

import org.melritra.graphic.function.Comprobacion;

public class Function {
	static public final int MITAD=1, PRINCIPIO=0;
	
	private FunctionParser functionParser;
	private Comprobacion check;
	private String badMessage=null, ecuacion, parsedEcuacion;
	
	/**
	 * Parse failure is not thrown; parsedEcuacion stays null and badMessage is set, so callers
	 * must check isWrong before evaluate.
	 */
	public Function(String ecuacion){
		this.ecuacion=ecuacion;
		functionParser=new FunctionParser();
		try {
			parsedEcuacion=functionParser.parsearString(ecuacion);
		} catch (SintaxisException e) {
			badMessage="Error en la sintaxis de la función";
		}
		check=new Comprobacion();
	}
	
	/**
	 * Devuelve un mensaje si es que encuentra algún error
	 * productido en un excepcion
	 * @return
	 */
	public String getBadMessage(){
		return this.badMessage;
	}
	
	/**
	 * Devuelve verdadero o falso si es que hay errores
	 * en la función introducida. Si hay errores se puede
	 * buscar el error generado mediante getBadMessage.
	 */
	public boolean isWrong(){
		boolean errorsFound;
		try{
			  functionParser.evaluate(parsedEcuacion, 1);
			  errorsFound=false;
			}catch(ArithmeticException exceptionA){
			  badMessage=exceptionA.getMessage();
			  errorsFound=true;
			}
		return errorsFound;
	}
	
	/**
	 * Throws ArithmeticException on the same inputs isWrong rejects.
	 */
	public double evaluate(double x){
		return functionParser.evaluate(parsedEcuacion, x);
	}
	
	/**
	 * Devuelve la ecuación en formato String
	 * @return
	 */
	public String getFunction(){
		return ecuacion;
	}
	
	/**
	 * Devuelve la función parseada, para ser correctamente evaluada
	 * es por si se necesita
	 * @return
	 */
	public String getParsedFunction(){
		return parsedEcuacion;
	}
}
