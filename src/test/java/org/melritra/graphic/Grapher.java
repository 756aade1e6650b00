/*
 * Static helpers that let the tests act as a user would. They write and read the data.txt records,
 * open the shared preferences, build CanvasActivity and find its plane, select menu items, press
 * dialog buttons, long-press list rows, read toasts, feed touches, and draw the plane onto a
 * canvas whose calls are recorded. Most actions end with idle() so that work posted to the main
 * looper runs before a test checks the result.
 */
package org.melritra.graphic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user would: the stored file, menus, dialogs, touches and drawing. */
final class Grapher {

	private Grapher() {
	}

	/**
	 * The Robolectric application that every helper works through.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The preferences the plane, its dialogs and the keyboard share. */
	static SharedPreferences prefs() {
		// The name must match the one the app uses, or tests would read an empty, separate set.
		return app().getSharedPreferences("graphic_data", Context.MODE_PRIVATE);
	}

	/**
	 * MODE_PRIVATE replaces any earlier data.txt. Each line gets a newline, and calling with no
	 * lines leaves an empty file.
	 */
	static void store(String... lines) throws IOException {
		OutputStreamWriter out = new OutputStreamWriter(app().openFileOutput("data.txt", Context.MODE_PRIVATE));
		for (String line : lines)
			out.write(line + "\n");
		out.close();
	}

	/**
	 * Throws FileNotFoundException when data.txt does not exist. An empty file gives an empty
	 * list.
	 */
	static List<String> stored() throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(app().openFileInput("data.txt")));
		for (String line = in.readLine(); line != null; line = in.readLine())
			lines.add(line);
		in.close();
		return lines;
	}

	static CanvasActivity canvas() {
		return Robolectric.buildActivity(CanvasActivity.class).setup().get();
	}

	/**
	 * The plane is taken to be the first child of the workspace layout.
	 */
	static DrawView plane(CanvasActivity activity) {
		return (DrawView) ((LinearLayout) activity.findViewById(R.id.workspace_layout)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls onOptionsItemSelected directly. If the item shows no dialog, the returned dialog is
	 * whichever one was shown last before it.
	 */
	static AlertDialog menu(CanvasActivity activity, int item) {
		activity.onOptionsItemSelected(new RoboMenuItem(item));
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The button exists only on a dialog that is showing; idle lets its click handlers and
	 * dismissal run.
	 */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Types text into the open new-function dialog and presses Agregar. */
	static void agregar(AlertDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.funcionEdit)).setText(text);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Long-presses a row of the function list and picks an item of its context menu. */
	static AlertDialog contextItem(FuncionesActivity list, int row, int item) {
		idle();
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		rows.getChildAt(row).performLongClick();
		idle();
		shadowOf(latestDialog()).clickOnItem(item);
		idle();
		return latestDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Sized from getAncho and getAlto, the display size, rather than from the view's laid-out
	 * height.
	 */
	static Bitmap screen(DrawView plane) {
		return Bitmap.createBitmap(plane.getAncho(), plane.getAlto(), Bitmap.Config.ARGB_8888);
	}

	/** Draws the plane as DrawViewThread does and returns what the canvas recorded. */
	static ShadowCanvas draw(DrawView plane) {
		Canvas canvas = new Canvas(screen(plane));
		plane.doDraw(canvas);
		return Shadow.extract(canvas);
	}

	/**
	 * Single-pointer event at time 0 with no meta state.
	 */
	static void touch(DrawView plane, int action, float x, float y) {
		plane.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * One move between down and up, so the pan equals to minus from; for example (100,100) to
	 * (160,130) pans by (60,30).
	 */
	static void drag(DrawView plane, float fromX, float fromY, float toX, float toY) {
		touch(plane, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(plane, MotionEvent.ACTION_MOVE, toX, toY);
		touch(plane, MotionEvent.ACTION_UP, toX, toY);
	}
}
