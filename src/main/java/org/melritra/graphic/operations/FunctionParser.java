/*
 * Turns a typed infix expression in x into a space-separated postfix string, and evaluates that
 * string for a given x; getStyledFunction separately renders the raw text with spans for display.
 * parsearString strips blanks, inserts implied tokens (a 0 before a leading or bracketed minus, a
 * * for juxtaposition such as 2x or )(), and works with two string stacks, operands and signs,
 * which it resets on each call. evaluate walks the postfix tokens with a stack of doubles and
 * turns every failure into an ArithmeticException carrying a message.
 */
package org.melritra.graphic.operations;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import java.util.EmptyStackException;
import java.util.Scanner;
import java.util.Stack;
import java.util.StringTokenizer;

import org.melritra.graphic.function.Comprobacion;

public class FunctionParser {	
	private Scanner read;
	private Stack<String> numToEval, signToEval;
	private StringTokenizer tokenizer;
	private final int SUMA=1, RESTA=2, MULTIPLICACION=3, DIVISION=4, POTENCIA=5;
	/**
	 * Every entry ends in a space, so concatenated entries stay separable into tokens.
	 */
	private Stack<String> stackNums, stackSigns;
	private Comprobacion isNumber, isSign;
	
	public FunctionParser(){
		stackNums=new Stack<String>();
		stackSigns=new Stack<String>();
		isNumber=new Comprobacion(Comprobacion.NUMERO_O_LETRA);
	    isSign=new Comprobacion(Comprobacion.SIGNO); 
	}
	
	/**
	 * Operators are padded and red, parentheses padded and blue, other characters copied; the
	 * exponent after a ^ is raised and shrunk while the ^ itself is not shown. Each piece is built
	 * in helperBuilder, appended to finalBuilder, then cleared.
	 */
	public SpannableStringBuilder getStyledFunction(String ecuacion){
		SpannableStringBuilder helperBuilder=new SpannableStringBuilder(), finalBuilder=new SpannableStringBuilder();
		int inicio, profundidad, dentro;
		
		for(int i=0;i<ecuacion.length();i++){
			// A ^ at index 0 has no base and is copied as a plain character.
			if(i>0 && ecuacion.charAt(i)=='^'){
				// For ^( the loop copies up to the matching ), with profundidad as the depth; it
				// stops when the depth returns to zero.
				if(i<ecuacion.length()-1 && ecuacion.charAt(i+1)=='('){
					dentro=1;
					profundidad=0;
					i++;
					while(i<ecuacion.length() && dentro==1){
						if(ecuacion.charAt(i)=='+' || ecuacion.charAt(i)=='-' || ecuacion.charAt(i)=='*' || ecuacion.charAt(i)=='/'){
							inicio=helperBuilder.length();
							helperBuilder.append(" "+ecuacion.charAt(i)+" ");
							helperBuilder.setSpan(new ForegroundColorSpan(Color.RED), inicio, helperBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						else if(ecuacion.charAt(i)=='('){
							inicio=helperBuilder.length();
							profundidad++;
							helperBuilder.append(" ( ");
							helperBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), inicio, helperBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						else if(ecuacion.charAt(i)==')'){
							inicio=helperBuilder.length();
							profundidad--;
							if(profundidad==0)
							   helperBuilder.append(" )");
							else
							   helperBuilder.append(" ) ");
							helperBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), inicio, helperBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						else{
							helperBuilder.append(ecuacion.charAt(i));
						}
						// At depth zero i stays on the closing ) and the for loop's i++ steps past
						// it; "x^(2+1)" shows x followed by a raised " ( 2 + 1 )".
						if(profundidad==0)
						  dentro=profundidad; 
						else
						  i++;		   	
					}
				}
				else if(i<ecuacion.length()-1){
					i++;
					helperBuilder.append(ecuacion.charAt(i));
				}
				helperBuilder.setSpan(new SuperscriptSpan(), 0, helperBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				helperBuilder.setSpan(new RelativeSizeSpan(0.75f), 0, helperBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else{
				if(ecuacion.charAt(i)=='+' || ecuacion.charAt(i)=='-' || ecuacion.charAt(i)=='*' || ecuacion.charAt(i)=='/'){
					helperBuilder.append(" "+ecuacion.charAt(i)+" ");
					helperBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, helperBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else if(ecuacion.charAt(i)=='(' || ecuacion.charAt(i)==')'){
					helperBuilder.append(" "+ecuacion.charAt(i)+" ");
					helperBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 0, helperBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else{
					helperBuilder.append(ecuacion.charAt(i));
				}
			}
			finalBuilder.append(helperBuilder);
			helperBuilder.clear();
		}
		return finalBuilder;
	}
	
	/**
	 * Inserts element before position index, e.g. add("2x", '*', 1) gives "2*x"; index must lie
	 * inside original for the insert to happen.
	 */
	private String add(String original, char element, int index){
		// Longitud del array más uno para el caracter a añadir
		char[] arrayCompleto=new char[original.length()+1]; 
		int i, desplazamiento=0;
		
		for(i=0;i<original.length();i++){
			arrayCompleto[i+desplazamiento]=original.charAt(i);
			if(i==index){
				arrayCompleto[i]=element;
				// Re-reads the same source character, now shifted one slot to the right.
				i--;
				desplazamiento=1;
				index=-1;
			}
		}
		
		return arrayToString(arrayCompleto);
	}
	
	private String arrayToString(char[] array){
		String toReturn="";
		for(int i=0;i<array.length;i++){
			toReturn+=array[i];
		}
		return toReturn;
	}
		
	private int switchSign(char s){
		return (s == '+' ? SUMA : (s == '-' ? RESTA
		    : (s == '*' ? MULTIPLICACION
		    		: (s == '/' ? DIVISION : (s == '^' ? POTENCIA : 0)))));
	}
		
	/**
	 * Postfix tokens are split on whitespace: x pushes the argument, any other non-operator token
	 * must parse as a double. Example: "2 x *" with x=3 leaves 6.
	 */
	public double evaluate(String expresionParseada, double x) throws ArithmeticException{
	    Stack<Double> pilaEvaluar=new Stack<Double>();
	    double a,b;
	    StringTokenizer tokens;
	    // Aqui puede venir una excepción si la expresión es nula
	    try{
	      tokens=new StringTokenizer(expresionParseada);
	    }
	    catch (Exception e) {
	      throw new ArithmeticException("Error en la sintaxis de la función");
	    }
	    try{
	      while (tokens.hasMoreTokens()) {
	    	  String tokenActual = tokens.nextToken();
	    	  if (tokenActual.equals("x")) {
	    		  pilaEvaluar.push(x);
	    	  }
	    	  else if (tokenActual.equals("+")) {
	    		  // The right operand is popped first, so "5 2 -" gives 3, not -3.
	    		  b=pilaEvaluar.pop();
		       	  a=pilaEvaluar.pop();
		          pilaEvaluar.push(a + b);
	    	  } 
	    	  else if (tokenActual.equals("-")) {
	    		  b=pilaEvaluar.pop();
	    		  a=pilaEvaluar.pop();
	    		  pilaEvaluar.push(a - b);
	    	  } 
	    	  else if (tokenActual.equals("*")) {
	    		  b=pilaEvaluar.pop();
	    		  a=pilaEvaluar.pop();
	    		  pilaEvaluar.push(a * b);
	    	  } 
	    	  else if (tokenActual.equals("/")) {
	    		  b=pilaEvaluar.pop();
	    		  a=pilaEvaluar.pop();
	    		  pilaEvaluar.push(a / b);
	    	  } 
	    	  else if (tokenActual.equals("^")) {
	    		  b = pilaEvaluar.pop();
	    		  a = pilaEvaluar.pop();
	    		  pilaEvaluar.push(Math.pow(a, b));
	    	  } 
	    	  else if (tokenActual.equals("%")) {
	    		  b = pilaEvaluar.pop();
	    		  a = pilaEvaluar.pop();
	    		  pilaEvaluar.push(a % b);
	    	  } 
	    	  else {
	    		  pilaEvaluar.push(Double.valueOf(tokenActual));
	    	  }
	      }
	    }
	    catch(EmptyStackException e){
	      throw new ArithmeticException("Error en la sintaxis de la función");
	    } catch(NumberFormatException e){
		  throw new ArithmeticException("Caracteres extraños introducidos en la función o función iconmpleta");
		} catch (ArithmeticException e) {
		  throw new ArithmeticException("Hay un valor infinito/irreal en la expresión");
		}
	    try{
	      a = pilaEvaluar.pop();
	    }catch(EmptyStackException e){
	      throw new ArithmeticException("Error en la sintaxis de la función");
	    }
	    // Exactly one value must remain; "2 3" leaves two, meaning an operator was missing.
	    if(pilaEvaluar.empty()){
	       return a;
	    }else{
	       throw new ArithmeticException("Expresión mal digitada");
	    }
	}

	/**
	 * Gives -1, 0 or 1; NaN fails both tests and gives 0.
	 */
	private double sgn(double a) {
		double d = 0.0;
		if (a < 0.0) {
		   d = -1.0;	
		} else if (a > 0.0)
			   d = 1.0;
  	    return d;
	}
	
	private String eraseBlanks(String s){
		String toReturn="";
		for(int i=0;i<s.length();i++){
			// trim removes every character at or below the space code, so tabs and control
			// characters are dropped too.
			if(!s.substring(i, i+1).trim().equals("")){
				toReturn+=s.charAt(i);
			}
		}
		return toReturn;
	}
	
	/**
	 * Parsea una expresión de una función, completando los
	 * vacios faltantes. Requiere hacer su evaluación luego
	 * @param x
	 * @return
	 */
	public String parsearString(String x){
		stackNums=new Stack<String>();
		stackSigns= new Stack<String>();
		String s=eraseBlanks(x), junto="", impresion="";
		
		// "-x" becomes "0-x", making the minus binary.
		if(s.length()>0)
		   if(s.charAt(0)=='-')
			   s=add(s, '0', 0);
		
		for(int i=0;i<s.length();i++){
			// Characters that are not operand, sign or parenthesis match no branch and are
			// silently dropped.
			if(isNumber(s.substring(i, i+1))){
				stackNums.push(s.substring(i, i+1)+" ");
				// x followed directly by a digit or '.', as in "x2", is rejected.
				if(i<s.length()-1 && s.substring(i, i+1).equalsIgnoreCase("x") && isNumber(s.substring(i+1, i+2)) && s.charAt(i+1)!='x')
					   throw new SintaxisException();
				else{
				   // "2x" and "xx" become "2*x" and "x*x" before the next character is read.
				   if(i<s.length()-1 && s.charAt(i+1)=='x'){
					  s=add(s, '*', i+1);
				   }
				   else{
					   // Later digits and dots are merged into the top entry, so "12.5" becomes
					   // the single token "12.5 ".
					   while(i<s.length()-1 && isNumber(s.substring(i+1, i+2)) && s.charAt(i+1)!='x'){
						  i++;
						  if(!stackNums.isEmpty())
						     stackNums.push(stackNums.pop().trim()+s.substring(i, i+1)+" ");
						  if(i<s.length()-1 && s.charAt(i+1)=='x')
							 s=add(s, '*', i+1);
					   }
				   }
				   // "2(x)" becomes "2*(x)".
				   if(i<s.length()-1 && s.charAt(i+1)=='('){
					  s=add(s, '*', i+1);
				   }
				}
			}
			else if(isSign(s.substring(i, i+1))){
				junto="";
				// Priorities are 0 for + and -, 1 for * and /, 2 for ^. When an incoming + - * or
				// / is not above the stacked top, all pending operands are joined in order, the
				// higher-or-equal signs are appended, and the result is pushed back as one
				// operand. For "2*3+1" the + yields "2 3 *", and the end gives "2 3 * 1 +", which
				// evaluates to 7.
				if(!stackSigns.empty() && checkPriority(stackSigns.peek().trim())>= checkPriority(s.substring(i, i+1)) && checkPriority(s.substring(i, i+1))<2){
					while(!stackNums.empty())
					   junto=stackNums.pop()+junto+" ";
					while(!stackSigns.empty() && checkPriority(stackSigns.peek().trim())>= checkPriority(s.substring(i, i+1)) && checkPriority(s.substring(i, i+1))<2){
					   junto+=stackSigns.pop()+" ";
					}
					stackNums.push(junto);
				}
				// An incoming ^ never triggers the step above, so it waits until a later sign, a )
				// or the end.
				stackSigns.push(s.substring(i, i+1)+" ");
			}
			else if(isParentheses(s.substring(i, i+1))){
				junto="";
				if(s.substring(i, i+1).equals("(")){
					stackSigns.push(s.substring(i, i+1)+" ");
					// "(-x)" becomes "(0-x)".
					if(i<s.length()-1 && s.substring(i+1, i+2).equals("-")){
						s=add(s, '0', i+1);
					}
				}
				else if(s.substring(i, i+1).equals(")")){
					// A ) followed by a number, x or ( gets a '*', so ")(" reads as ")*(".
					if(i<s.length()-1 && (isNumber(s.substring(i+1, i+2)) || s.charAt(i+1)=='(')){
					  s=add(s, '*', i+1);
				    }
					while(!stackNums.empty())
					   junto=stackNums.pop()+junto+" ";
					while(!stackSigns.empty() && !stackSigns.peek().trim().equals("("))
					   junto+=stackSigns.pop()+" ";
					// With no '(' on the stack the ')' is unmatched and SintaxisException is
					// thrown.
					if(!stackSigns.empty() && stackSigns.peek().trim().equals("("))
					   stackSigns.pop();
					else
					   throw new SintaxisException();
					stackNums.push(junto);
				}
			}
		}
		
		// Operands are joined bottom to top, then remaining signs added top first; an unclosed '('
		// stays in the output and later fails in evaluate.
		while(!stackNums.empty())
			impresion=stackNums.pop()+impresion;
		
		while(!stackSigns.empty())
			impresion+=stackSigns.pop();
		
		return impresion;
	}
	
	/**
	 * True only if every character is a digit, '.' or 'x'; empty input gives false.
	 */
	private boolean isNumber(String comprobar){
		char arreglo[]="1234567890x.".toCharArray();
		boolean toReturn=false;
		for(int i=0;i<comprobar.length();i++){
			for(int j=0;j<arreglo.length;j++){
				if(comprobar.charAt(i)==arreglo[j]){
					toReturn=true;
					break;
				}
				else if(toReturn==true)
					   toReturn=false;
			}
			if(toReturn==false)
			  break;
		}
		return toReturn;
	}
	
	private boolean isParentheses(String comprobar){
		char arreglo[]="()".toCharArray();
		boolean toReturn=false;
		for(int i=0;i<comprobar.length();i++){
			for(int j=0;j<arreglo.length;j++){
				if(comprobar.charAt(i)==arreglo[j]){
					toReturn=true;
					break;
				}
				else if(toReturn==true)
					   toReturn=false;
			}
			if(toReturn==false)
			  break;
		}
		return toReturn;
	}
	
	private boolean isSign(String comprobar){
		char arreglo[]="+-*/^".toCharArray();
		boolean toReturn=false;
		for(int i=0;i<comprobar.length();i++){
			for(int j=0;j<arreglo.length;j++){
				if(comprobar.charAt(i)==arreglo[j]){
					toReturn=true;
					break;
				}
				else if(toReturn==true)
					   toReturn=false;
			}
			if(toReturn==false)
			  break;
		}
		return toReturn;
	}
	
	/**
	 * A '(' gets -1, so sign comparisons never pop it.
	 */
	private int checkPriority(String sign){
		return (sign.equals("+") || sign.equals("-") ? 0 : ((sign.equals("*") || sign.equals("/") ? 1 : (sign.equals("^") ? 2 : -1))));
	}
}
