/*
 * Render loop for DrawView: while running, it locks the holder's canvas, has the panel draw into
 * it, then posts it.
 */
package org.melritra.graphic;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class DrawViewThread extends Thread
{
	private long timeNow;
	private long timePrevFrame;
	private long timeDelta;

	private SurfaceHolder mHolder;
	private DrawView mPanel;
	/**
	 * Volatile so a setRunning call from another thread stops the loop.
	 */
	private volatile boolean mRun = false;

	public DrawViewThread(DrawView panel) {
		mPanel = panel;
		mHolder = mPanel.getHolder();
	}

	public void setRunning(boolean run) {
		mRun = run;
	}

	@Override
	public void run() {
		Canvas canvas = null;

		// Checked once; if the surface is invalid at start, run returns and draws nothing.
		if (mHolder.getSurface().isValid()) {
			while (mRun) {
				try {
					canvas = mHolder.lockCanvas();
					synchronized (mHolder) {
						mPanel.doDraw(canvas);
					}
				} finally {
					// Posting in finally releases the canvas even when doDraw throws.
					if (canvas != null) {
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
