/*
 * Stores user-entered function strings in a private app file, one record per line: the text, the
 * literal true and a color, joined by '&'. addFunction builds a Function, whose isWrong check runs
 * a trial evaluation. It then requires a non-empty text and enforces a record limit through
 * getLines. Finally it either appends to the existing file or creates it, as chosen by existe, and
 * reports each outcome with a Toast.
 */
package org.melritra.graphic.operations;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.melritra.graphic.R;

public class FunctionManager {
	/**
	 * Holds the Function built by the latest addFunction call.
	 */
	private Function function=null;
	private Context context=null;
	private Activity activity=null;
	/**
	 * Assigned only in crearArchivo.
	 */
	private File data = null;
	
	/**
	 * Linear scan with equals, so only an exact, case-sensitive name matches; an empty list gives
	 * false.
	 */
	public boolean existe(String[] lista, String archbusca) {
		for (int f = 0; f < lista.length; f++){
			if ( archbusca.equals(lista[f])) return true;
		}
		return false;
	}
	
	public FunctionManager(Context context, Activity activity){
		this.context=context;
		this.activity=activity;
	}
	
	
	// Cuenta las líneas leídas más una; devuelve 0 si no se puede abrir el archivo
	public int getLines(String file){
		int lectura=0;
		try{
			InputStreamReader archivoLectura = new InputStreamReader(activity.openFileInput(file));
			BufferedReader br = new BufferedReader(archivoLectura);
			String linea=br.readLine();
			lectura++;
			while(linea!=null){
			   linea = br.readLine();
			   lectura++;
			}
			br.close();
		} catch(IOException e){}
		return lectura;
	}
	
	public boolean addFunction(String funcion, String nombreArchivo, int color){
		function=new Function(funcion);
		if(!function.isWrong()){
			if(!funcion.equals("")){
				// getLines returns the record count plus one, so a file with 9 records gives 10
				// and the new one is accepted as the 10th, while 10 records give 11 and are
				// refused; a missing file gives 0.
				if(getLines(nombreArchivo)<=10){
				   if(existe(activity.fileList(), nombreArchivo)){
					   	  try{
							  // The whole file is read and rewritten, because openFileOutput with
							  // MODE_PRIVATE truncates before writing.
							  InputStreamReader archivoLectura = new InputStreamReader(activity.openFileInput(nombreArchivo));
							  BufferedReader br = new BufferedReader(archivoLectura);
							  String linea=br.readLine();
						      ArrayList<String> actual=new ArrayList<String>();
							  
							  while(linea!=null){
								 actual.add(linea);
								 linea = br.readLine();
							  }
							  
							  br.close();
							  
							  OutputStreamWriter archivo = new OutputStreamWriter(activity.openFileOutput(nombreArchivo,Context.MODE_PRIVATE));
							  
							  for(int i=0;i<actual.size();i++)
								  archivo.write(actual.get(i)+"\n");
							  
							  archivo.write(funcion+"&"+true+"&"+color+"\n");
							  	  
							  archivo.flush();
							  archivo.close();
						   } catch(IOException e){}
						   // An IOException in the block above is swallowed, so this success Toast
						   // and true still follow.
						   Toast t=Toast.makeText(context, R.string.agregada_funcion, Toast.LENGTH_SHORT);
						   t.show();
						   return true;
				   }
				   else{
						   // When the file is absent, it is made with this function as its first
						   // record.
						   try{
							  OutputStreamWriter archivo = new OutputStreamWriter(activity.openFileOutput(nombreArchivo,Context.MODE_PRIVATE));
							  archivo.write(funcion+"&"+true+"&"+color+"\n");
							  archivo.close();
						   } catch(IOException e){
							  // Only this creation path reports a write failure as false.
							  return false;
						   }
						   // The record is already written; crearArchivo only keeps a File for the
						   // name and shows the saved message.
						   crearArchivo(nombreArchivo);
						   return true;
				   }
				}
				else{
				   Toast.makeText(context, R.string.graficas_limite, Toast.LENGTH_LONG).show();
				   return false;
				}
			}
			else{
				Toast.makeText(context, R.string.sin_funcion, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		else{
			Toast.makeText(context, function.getBadMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	public void crearArchivo(String nombreArchivo) {
		   data= new File(nombreArchivo);
		   Toast t=Toast.makeText(context, R.string.guardado_exito, Toast.LENGTH_SHORT);
		   t.show();
	}
}
