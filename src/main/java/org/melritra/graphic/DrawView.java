package org.melritra.graphic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.melritra.graphic.operations.Function;

/**
 * Cartesian plane drawn on a SurfaceView by a DrawViewThread; centroX/centroY are the screen
 * position of the origin in pixels.
 */
public class DrawView extends SurfaceView implements SurfaceHolder.Callback
{
	// Guarda el tamaño de los cuadrados
	private double divisionX = 0, divisionY = 0;
	private float divX, divY, divNum;

	// Guarda el origen de la gráfica
	private double centroX = 0, centroY = 0;

	// Guarda el ancho y el alto de la vista
	private int ancho, largo;

	private CanvasActivity graphicActivity;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private FileElements fileElements;

	// Elementos para dibujar
	private Canvas viewCanvas;
	private Paint plano, pincelCamino;
	private Bitmap mBitmap;
	private Paint trazo;
	private Paint pointP;

	private Paint numeros;
	private float[] points;

	// Variables para el estado del plano
	private boolean mostrarCuadricula, mostrarLetras, mostrarEjeX, mostrarEjeY, mostrarDivisiones, mostrarNumeros;

	private boolean centrar = true;

	private ArrayList<Float> puntos;

	private ArrayList<Function> funciones;
	private ArrayList<Boolean> funcionesMostrar;
	private ArrayList<Integer> colores;

	private ArrayList<Path> caminos;

	// thread
	private DrawViewThread mThread;

	private Context contexto;

	// Variables para guardar la información de lo que se dibuja
	private ArrayList<ArrayList<Double[]>> evaluationList;
	private ArrayList<Integer> evaluationColors;
	private ArrayList<Function> evaluationFunctions;

	// Guarda el color de la división
	private int colorDiv;

	public DrawView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.contexto = context;
	}

	public DrawView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.contexto = context;
	}

	public DrawView(Context context)
	{
		super(context);
		contexto = context;
	}

	/**
	 * Needs pref and trazo set first, so it only works after setFunciones has run.
	 */
	public void recargarDatos()
	{
		this.mostrarCuadricula = pref.getBoolean("cuadricula", true);
		this.mostrarLetras = pref.getBoolean("mostrarLetras", true);
		this.mostrarEjeX = pref.getBoolean("ejeX", true);
		this.mostrarEjeY = pref.getBoolean("ejeY", true);
		this.mostrarDivisiones = pref.getBoolean("mostrarDivisiones", true);
		this.mostrarNumeros = pref.getBoolean("mostrarNumeros", true);
		this.divX = pref.getFloat("divX", 1);
		this.divY = pref.getFloat("divY", 1);
		// divNum is stored as an int but held in a float; a number is drawn only on every
		// divNum-th division.
		this.divNum = pref.getInt("divNum", 1);
		this.colorDiv = pref.getInt("colorInt", android.graphics.Color.RED);

		this.trazo.setColor(colorDiv);

		this.cargarDivisiones();
	}

	public void cargarDivisiones()
	{
		// Actualiza el tamaño del divisor
		divisionX = pref.getFloat("divisionX", 40);
		divisionY = pref.getFloat("divisionY", 40);

	}

	public int getAlto()
	{
		return largo;
	}

	public int getAncho()
	{
		return ancho;
	}

	public void setAncho(int ancho)
	{
		this.ancho = ancho;
	}

	public void setAlto(int largo)
	{
		this.largo = largo;
	}

	/**
	 * Draws grid, ticks, numbers, axes and function paths onto the given canvas. Called under the
	 * evaluationList lock so the point lists are not changed mid-draw.
	 */
	public void dibujarPlano(Canvas viewCanvas)
	{
		if (this.numeros.getTextSize() != 12f)
		{
			this.numeros.setTextSize(12f);
		}

		// i runs in pixels from the left edge to the right edge relative to the origin; only exact
		// multiples of divisionX give a division.
		for (double i = Math.floor(-(centroX)); i <= getAncho() - Math.floor(centroX); i++)
		{
			if (i % divisionX == 0)
			{

				// Dibujar números horizontales
				if (mostrarNumeros && ((i / divisionX) % divNum == 0))
				{

					// Label value is division index times divX, e.g. i=80, divisionX=40, divX=0.5
					// gives 1; integral values lose their ".0".
					String valorDibujar = String.valueOf((i / divisionX) * this.divX);

					if ((int) ((i / divisionX) * this.divX) == ((i / divisionX) * this.divX))
					{
						valorDibujar = (int) (i / divisionX * this.divX) + "";
					}
					viewCanvas.drawText(valorDibujar, (float) (centroX + i + 2), (float) (centroY + 15), this.numeros);
				}

				// Dibujar divisiones horizontales
				if (mostrarDivisiones)
				{
					viewCanvas.drawLine((float) (centroX + i), (float) (centroY + 3), (float) (centroX + i), (float) (centroY - 3), this.trazo);
				}

				if (mostrarCuadricula)
				{

					puntos.clear();

					// Dashed grid line: one point every 3 px down the full height at this x.
					for (double j = -(centroY); j <= getAlto() - centroY; j += 3)
					{
						puntos.add((float) (centroX + i));
						puntos.add((float) (centroY + j));
					}

					points = new float[puntos.size()];

					try
					{
						for (int l = 0; l < points.length; l++)
						{
							points[l] = puntos.get(l);
						}
					} catch (IndexOutOfBoundsException e)
					{
					}

					viewCanvas.drawPoints(points, this.pointP);
				}

			}
		}

		for (double i = Math.floor(-(centroY)); i <= getAlto() - Math.floor(centroY); i++)
		{
			if (i % divisionY == 0)
			{

				// Dibujar números verticales
				if (mostrarNumeros && ((i / divisionY) % divNum == 0) && (i / divisionY) != 0.0)
				{

					// Negated because screen y grows downward while plane y grows upward.
					String valorDibujar = String.valueOf(-(i / divisionY) * this.divY);

					if ((int) ((-(i / divisionY)) * this.divY) == (-(i / divisionY) * this.divY))
					{
						valorDibujar = (int) ((-(i / divisionY)) * this.divY) + "";
					}

					viewCanvas.drawText(valorDibujar, (float) (centroX + 5), (float) (centroY + i + 12), this.numeros);
				}

				// Dibujar divisiones verticales
				if (mostrarDivisiones)
				{
					viewCanvas.drawLine((float) (centroX + 3), (float) (centroY + i), (float) (centroX - 3), (float) (centroY + i), this.trazo);
				}

				if (mostrarCuadricula)
				{

					puntos.clear();

					for (double j = -(centroX); j <= getAncho() - centroX; j += 3)
					{
						puntos.add((float) (centroX + j));
						puntos.add((float) (centroY + i));
					}

					points = new float[puntos.size()];

					try
					{
						for (int l = 0; l < points.length; l++)
						{
							points[l] = puntos.get(l);
						}
					} catch (IndexOutOfBoundsException e)
					{
					}

					viewCanvas.drawPoints(points, this.pointP);
				}

			}
		}

		if (mostrarEjeY)
		{
			viewCanvas.drawLine((float) centroX, 0, (float) centroX, getAlto(), plano);
		}

		if (mostrarLetras)
		{
			viewCanvas.drawText("x", getAncho() - 25, (float) (centroY + 35), plano);
			viewCanvas.drawText("y", (float) (centroX + 20), 30, plano);
		}

		if (evaluationList != null && !evaluationList.isEmpty())
		{

			for (int i = 0; i < evaluationList.size(); i++)
			{
				// caminos and evaluationList share indices; both are only appended in
				// generateFunctions, so path i belongs to curve i.
				Path path = caminos.get(i);

				double X = 0, Y = 0;

				try
				{
					int dibujados = -1;

					for (int j = 0; j < evaluationList.get(i).size(); j++)
					{
						try
						{
							X = evaluationList.get(i).get(j)[0];
							Y = evaluationList.get(i).get(j)[1];
						} catch (IndexOutOfBoundsException e)
						{
							Log.d("FUERA", e.getMessage());
						}

						// Convierte x a coordenada de pantalla según el tamaño
						// de los cuadros y el valor del divisor de x
						float valorX = (float) ((divisionX * X / divX) + centroX);

						// Convierte y a coordenada de pantalla según el tamaño
						// de los cuadros y el valor del divisor de y
						float valorY = (float) ((-Y * divisionY / divY) + centroY);

						// dibujados counts points drawn: 0 starts the path anew with rewind, later
						// points extend it with lineTo.
						if (dibujados == -1)
						{
							dibujados = 0;
						}

						if (dibujados >= 0)
						{
							if (dibujados == 0)
							{
								// Inicia el path
								if (!path.isEmpty())
								{
									path.rewind();
								}
								path.moveTo(valorX, valorY);
							} else if (dibujados > 0)
							{
								path.lineTo(valorX, valorY);
								path.moveTo(valorX, valorY);
							}

							dibujados++;
						}
					}
				} catch (IndexOutOfBoundsException e1)
				{
				}

				// Color from evaluationColors, not colores, because hidden functions are not in
				// the evaluation lists.
				this.pincelCamino.setColor(this.evaluationColors.get(i));
				viewCanvas.drawPath(caminos.get(i), pincelCamino);

			}
		}

		// The x axis is drawn last so it stays above the curves.
		if (mostrarEjeX)
		{
			viewCanvas.drawLine(0, (float) centroY, getAncho(), (float) centroY, plano);
		}

	}

	/**
	 * Samples each visible function over the visible x range, step 1/divisionX in plane units. NaN
	 * results are stored as 0, so gaps show as a drop to the axis.
	 */
	private void generateFunctions()
	{
		for (int i = 0; i < this.funciones.size(); i++)
		{
			Function funcionActual = funciones.get(i);
			
			if (this.funcionesMostrar.get(i) == true)
			{

				ArrayList<Double[]> datos = new ArrayList<Double[]>();

				this.caminos.add(new Path());

				for (double j = ((-centroX / divisionX) * divX); j <= (((getAncho() - centroX) / divisionX) * divX); j += (1 / divisionX))
				{
					double k = funcionActual.evaluate(j);
					if (Double.isNaN(k))
						k = 0.0;

					Double[] doble =
					{ j, k };

					datos.add(doble);
				}

				this.evaluationColors.add(colores.get(i));
				this.evaluationFunctions.add(this.funciones.get(i));
				this.evaluationList.add(datos);
			}
		}
	}

	/**
	 * Sets up everything the view uses; must run before drawing, touch handling or recargarDatos,
	 * since those use the paints, prefs and lists created here.
	 */
	public void setFunciones(ArrayList<String> funciones)
	{
		this.evaluationList = new ArrayList<ArrayList<Double[]>>();
		this.evaluationColors = new ArrayList<Integer>();
		this.evaluationFunctions = new ArrayList<Function>();

		// Runs before any function is loaded, so regenerateGraphic works on empty lists here; if
		// width and height are still 0, the origin becomes (0,0).
		centrarPlano();

		// Guarda las preferencias
		pref = contexto.getSharedPreferences("graphic_data", Context.MODE_PRIVATE);

		// Inicializa los elementos del plano
		this.plano = new Paint();
		this.plano.setTextSize(40);
		this.plano.setColor(android.graphics.Color.BLACK);

		// Inicializa el pincel para trazar las líneas
		this.trazo = new Paint();

		// Inicializa el pincel para escribir los números
		this.numeros = new Paint();

		// Inicializa el paint encargado de crear los puntos
		this.pointP = new Paint();
		this.pointP.setColor(android.graphics.Color.GRAY);

		// Inicializa el paint que se utilizará para dibujar los caminos
		this.pincelCamino = new Paint();
		pincelCamino.setStyle(Paint.Style.STROKE);
		pincelCamino.setStrokeWidth(1);

		// Inicializa el arrayList que contendrá todos los caminos
		this.caminos = new ArrayList<Path>();

		// Inicializa el arrayList que contendrá la cuadricula
		this.puntos = new ArrayList<Float>();

		editor = pref.edit();

		this.fileElements = new FileElements();

		this.funciones = new ArrayList<Function>();
		this.funcionesMostrar = new ArrayList<Boolean>();
		this.colores = new ArrayList<Integer>();

		for (int i = 0; i < funciones.size(); i++)
		{
			String funcionCompleta = funciones.get(i);
			this.funciones.add(new Function(fileElements.getFuncion(funcionCompleta)));
			this.funcionesMostrar.add(fileElements.getVisible(funcionCompleta));
			this.colores.add(fileElements.getColor(funcionCompleta));
		}

		// Obtiene las configuraciones guardadas por el usuario
		recargarDatos();

		// Must follow recargarDatos, since sampling depends on divisionX and divX loaded from
		// preferences.
		this.generateFunctions();

		// make ourselves known to the SurfaceHolder so that we can receive events
		getHolder().addCallback(this);
		// create the thread
		mThread = new DrawViewThread(this);
		// make the view focusable so it can handle events
		setFocusable(true);

	}

	public boolean getCentrado()
	{
		return centrar;
	}

	public void setCentrado(boolean centrar)
	{
		this.centrar = centrar;
	}

	private double movimientoX = 0;
	private double movimientoY = 0;

	/**
	 * Offset of the origin from the view centre; movimientoX and movimientoY are not used for
	 * this.
	 */
	public double getMovimientoX()
	{
		return getCentroX() - getAncho() / 2;
	}

	public double getMovimientoY()
	{
		return getCentroY() - getAlto() / 2;
	}

	public void setMovimientoX(double x)
	{
		this.movimientoX = x;
	}

	public void setMovimientoY(double y)
	{
		this.movimientoY = y;
	}

	public void setCentroX(double centro)
	{
		this.centroX = centro;
	}

	public void setCentroY(double centro)
	{
		this.centroY = centro;
	}

	public double getCentroX()
	{
		return this.centroX;
	}

	public double getCentroY()
	{
		return this.centroY;
	}

	float centroTactoX = 0;
	float centroTactoY = 0;
	float centroCeroX = 0;
	float centroCeroY = 0;
	float centroCeroX2 = 0;
	float centroCeroY2 = 0;
	float centroActualX = 0;
	float centroActualY = 0;

	float centroTactoX2 = 0;
	float centroTactoY2 = 0;

	float distanciaX = 0;
	float distanciaY = 0;

	boolean dosDedos = false;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// ACTION_MASK strips the pointer index so POINTER_DOWN matches for any second finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{

		// Un dedo pulsa la pantalla
			case MotionEvent.ACTION_DOWN:
				this.centroActualX = (float) this.centroX;
				this.centroActualY = (float) this.centroY;
				this.centroTactoX = event.getX();
				this.centroTactoY = event.getY();
				this.dosDedos = false;
				break;

			// 2 dedos pulsan la pantalla
			case MotionEvent.ACTION_POINTER_DOWN:
				this.dosDedos = true;
				// Obtiene la distancia entre los dos dedos
				this.centroTactoX2 = event.getX(1);
				this.centroTactoY2 = event.getY(1);
				this.distanciaX = Math.abs(this.centroTactoX2 - this.centroTactoX);
				this.distanciaY = Math.abs(this.centroTactoY2 - this.centroTactoY);
				break;

			// Se levanta un dedo: el arrastre sigue desde el dedo que queda
			case MotionEvent.ACTION_POINTER_UP:
				int resto = event.getActionIndex() == 0 ? 1 : 0;
				this.centroActualX = (float) this.centroX;
				this.centroActualY = (float) this.centroY;
				this.centroTactoX = event.getX(resto);
				this.centroTactoY = event.getY(resto);
				break;

			// Mueve la pantalla
			case MotionEvent.ACTION_MOVE:

				if (event.getPointerCount() == 1)
				{
					// A drag moves the origin by the finger's offset from where it first touched,
					// starting from the origin saved at ACTION_DOWN.
					this.centroCeroX = event.getX(0) - this.centroTactoX;
					this.centroCeroY = event.getY(0) - this.centroTactoY;
					setCentroX(this.centroActualX + this.centroCeroX);
					setCentroY(this.centroActualY + this.centroCeroY);
					// Same lock as doDraw, so the draw thread never sees a list being trimmed or
					// extended.
					synchronized (evaluationList)
					{

						regenerateGraphic();

					}

				} else if (event.getPointerCount() > 1)
				{
					float centroAuxX = event.getX(0);
					float centroAuxY = event.getY(0);

					this.centroCeroX2 = event.getX(1);
					this.centroCeroY2 = event.getY(1);

					float distanciaActualX = Math.abs(this.centroCeroX2 - centroAuxX);
					float distanciaActualY = Math.abs(this.centroCeroY2 - centroAuxY);

					// Si el valor actual de X es mayor al anterior aumenta el zoom
					if (distanciaActualX > this.distanciaX)
					{
						float aumentoX = pref.getFloat("divisionX", 40);
						if (aumentoX < 150)
						{
							this.editor.putFloat("divisionX", aumentoX + 5);
							this.editor.commit();
						}
					} else if (this.distanciaX > distanciaActualX)
					{
						float aumentoX = pref.getFloat("divisionX", 40);
						if (aumentoX > 15)
						{
							this.editor.putFloat("divisionX", aumentoX - 5);
							this.editor.commit();
						}
					}

					// Si el valor actual de Y es mayor al anterior aumenta el zoom
					if (distanciaActualY > this.distanciaY)
					{
						float aumentoY = pref.getFloat("divisionY", 40);
						if (aumentoY < 150)
						{
							this.editor.putFloat("divisionY", aumentoY + 5);
							this.editor.commit();
						}
					} else if (this.distanciaY > distanciaActualY)
					{
						float aumentoY = pref.getFloat("divisionY", 40);
						if (aumentoY > 15)
						{
							this.editor.putFloat("divisionY", aumentoY - 5);
							this.editor.commit();
						}
					}

					// The next move is compared with this spread, so the zoom follows the fingers.
					this.distanciaX = distanciaActualX;
					this.distanciaY = distanciaActualY;

					// Reloads divisionX/Y from the values just committed so resampling uses the
					// new zoom.
					this.cargarDivisiones();

					synchronized (evaluationList)
					{

						regenerateGraphic();
					}

				}

				break;
		}
		return true;
	}

	/**
	 * Brings the stored samples in line with the visible range: drops points off screen, then
	 * resamples outward from the ends. A curve with no points left is sampled again over the
	 * visible range.
	 */
	public void regenerateGraphic()
	{
		double menor = ((-centroX / divisionX) * divX);
		double mayor = (((getAncho() - centroX) / divisionX) * divX);

		// Elimina todos los valores que estan fuera de la pantalla
		for (int i = 0; i < evaluationList.size(); i++)
		{
			ArrayList<Double[]> actual = evaluationList.get(i);
			for (int j = 0; j < actual.size(); j++)
			{
				if (actual.get(j)[0] < menor || actual.get(j)[0] > mayor)
				{
					actual.remove(j);
					// Step back after a removal so the element shifted into slot j is still
					// checked.
					j--;
				}
			}
		}

		// Agrega los valores a la izquierda y a la derecha si hay espacio
		for (int i = 0; i < evaluationList.size(); i++)
		{

			ArrayList<Double[]> actual = evaluationList.get(i);

			Function funcion = this.evaluationFunctions.get(i);

			// Si no quedan datos se vuelve a muestrear todo el rango visible
			if (actual.isEmpty())
			{
				for (double j = menor; j <= mayor; j += (1 / divisionX))
				{
					double evaluado = 0;

					try
					{
						evaluado = funcion.evaluate(j);
					} catch (java.lang.ArithmeticException e)
					{
						// Se deja el valor en 0
					}
					if (Double.isNaN(evaluado))
						evaluado = 0.0;
					Double[] doble =
					{ j, evaluado };
					actual.add(doble);
				}
			}

			if (!actual.isEmpty())
			{

				// Si la mayor se pasa del dato más a la derecha
				if (mayor > actual.get(actual.size() - 1)[0])
				{
					// Continues from the last sample with the same 1/divisionX step;
					// ArithmeticException and NaN both give 0.
					for (double j = actual.get(actual.size() - 1)[0] + (1 / divisionX); j <= mayor; j += (1 / divisionX))
					{
						double evaluado = 0;

						try
						{
							evaluado = funcion.evaluate(j);
						} catch (java.lang.ArithmeticException e)
						{
							// Se deja el valor en 0
						}

						if (Double.isNaN(evaluado))
							evaluado = 0.0;

						Double[] doble =
						{ j, evaluado };
						actual.add(doble);
					}
				}

				if (menor < actual.get(0)[0])
				{
					for (double j = actual.get(0)[0] - (1 / divisionX); j >= menor; j -= (1 / divisionX))
					{
						double evaluado = 0;

						try
						{
							evaluado = funcion.evaluate(j);
						} catch (java.lang.ArithmeticException e)
						{
							// Se deja el valor en 0
						}
						if (Double.isNaN(evaluado))
							evaluado = 0.0;
						Double[] doble =
						{ j, evaluado };
						// Inserted at the front, walking left, so the list stays sorted by x.
						actual.add(0, doble);
					}
				}
			}
		}
	}

	public void centrarPlano()
	{
		this.setCentroX(this.getAncho() / 2);
		this.setCentroY(this.getAlto() / 2);
		regenerateGraphic();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A Thread cannot be restarted, so a new one is made whenever the surface comes back.
		if (!mThread.isAlive())
		{
			this.mThread = new DrawViewThread(this);
			this.mThread.setRunning(true);
			this.mThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Only clears the run flag; the thread finishes its current frame before ending.
		if (mThread.isAlive())
		{
			mThread.setRunning(false);
		}
	}

	public void doDraw(Canvas canvas)
	{
		try
		{
			canvas.drawColor(android.graphics.Color.WHITE);
			// Throws if setFunciones has not run, since evaluationList is still null then.
			synchronized (evaluationList)
			{
				dibujarPlano(canvas);
			}
		} catch (NullPointerException e)
		{
			// El canvas puede ser nulo si la superficie no está disponible
		}
	}
}
