package com.brisavia.blocks.main;

import android.graphics.Canvas;

/**
 * Background loop that redraws the overlay every 500 ms while drawing is on; interrupts wake it so
 * flag changes apply at once.
 */
final class DrawLoopThread implements Runnable {
	final RustrisActivity activity;
	public volatile Thread thread;
	private volatile boolean stopRequested;
	private volatile boolean drawing;
	private volatile boolean paused;

	public DrawLoopThread(RustrisActivity activity) {
		this.activity = activity;
		thread = null;
		stopRequested = false;
		drawing = false;
		paused = false;
	}

	/**
	 * Resets all flags, then reuses a live thread; a new one is made only when none exists or the
	 * old one has finished or was stopped, and a stopped one ends once it sees its successor.
	 */
	public final void start() {
		boolean wasStopped = stopRequested;
		stopRequested = false;
		drawing = false;
		paused = false;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else if (!thread.isAlive() || wasStopped) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Interrupting cuts short the current sleep so the loop notices the pause.
	 */
	public final void setPaused(boolean p) {
		paused = p;
		if (p && thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	public final void stop() {
		stopRequested = true;
		drawing = false;
		paused = false;
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	public final boolean isDrawing() {
		return drawing;
	}

	public final void toggleDrawing() {
		if (drawing) {
			drawing = false;
		} else {
			drawing = true;
		}
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	@Override
	public final void run() {
		while (!stopRequested && thread == Thread.currentThread()) {
			try {
				// Wait while paused
				while (paused) {
					try {
						// The poll interval follows the current level, so level must be at least 1
						// and within the levelDelays array.
						Thread.sleep(activity.levelDelays[activity.level - 1]);
					} catch (InterruptedException _ie) {
						// An interrupt only ends the wait when a stop was requested; otherwise
						// polling continues.
						if (stopRequested)
							throw _ie;
					}
				}
				// Redraw the overlay into the buffer and onto the surface every half second
				while (drawing) {
					try {
						Canvas canvas = null;
						try {
							// Locking the holder keeps buffer drawing and posting together against
							// other code locking the same holder.
							synchronized (activity.gameView.getHolder()) {
								canvas = activity.gameView.getHolder().lockCanvas();
								activity.bufferCanvas.drawBitmap(
										activity.bitmaps[1],
										null, activity.overlayRect, activity.gameView.getPaint());
								if (RustrisActivity.useFirstIcon) {
									activity.bufferCanvas.drawBitmap(
											activity.bitmaps[9],
											null, activity.iconRect, activity.gameView.getPaint());
								} else {
									activity.bufferCanvas.drawBitmap(
											activity.bitmaps[10],
											null, activity.iconRect, activity.gameView.getPaint());
								}
								if (canvas != null)
									canvas.drawBitmap(activity.bufferBitmap, 0.0F, 0.0F,
											activity.gameView.getPaint());
							}
						} finally {
							// Only a canvas that was actually locked is posted back.
							if (canvas != null)
								activity.gameView.getHolder().unlockCanvasAndPost(canvas);
						}
						Thread.sleep(500L);
					} catch (InterruptedException _ie) {
						// Stop or pause leave through the outer handler; a toggle interrupt falls
						// through and the drawing flag is rechecked.
						if (stopRequested || paused)
							throw _ie;
					} catch (Exception _ex) {
					}
				}
				// Exited drawing state
				activity.step(0, false, true);
				Thread.yield();
				Thread.sleep(activity.levelDelays[activity.level - 1]);
			} catch (InterruptedException _ie) {
				// Normal interruption
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
