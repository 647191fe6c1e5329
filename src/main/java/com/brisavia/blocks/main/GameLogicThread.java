package com.brisavia.blocks.main;

final class GameLogicThread implements Runnable {
	final RustrisActivity activity;
	public volatile Thread thread;
	private boolean stopRequested;
	private boolean paused;
	/** True while the down key is held: gravity then leaves the fall to the key repeater */
	volatile boolean fastDrop;

	public GameLogicThread(RustrisActivity activity) {
		this.activity = activity;
		thread = null;
		stopRequested = false;
		paused = false;
	}

	/**
	 * Runs two preparation calls on the activity before any thread starts, then reuses a live
	 * thread unless it was stopped; a stopped one ends once it sees its successor.
	 */
	public final void start() {
		activity.keyRepeater.setRepeat(0, 500L);
		activity.prepareTimer();
		boolean wasStopped = stopRequested;
		stopRequested = false;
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
	 * Waits at most 500 ms for the loop to end, then runs the cleanup calls even if it is still
	 * running.
	 */
	public final void stop() {
		stopRequested = true;
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			try {
				thread.join(500L);
			} catch (InterruptedException ex) {
			}
			RustrisActivity.score = 0;
			RustrisActivity.lines = 0;
			RustrisActivity.count = 0;
			RustrisActivity.dropTimer = 0;
			RustrisActivity.bonus = 0;
			activity.board = new int[12][31];
			activity.enabled = false;
			activity.locked = false;
			activity.lockState = 0;
			SaveStorage.deleteSave(activity);
		}
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * Pauses or resumes the game; the draw loop shows its pause overlay while paused.
	 */
	public final void togglePause() {
		paused = !paused;
		activity.drawLoop.toggleDrawing();
	}

	public final void setFastDrop(boolean fast) {
		fastDrop = fast;
	}

	@Override
	public final void run() {
		while (!stopRequested && thread == Thread.currentThread()) {
			try {
				// Wait while paused
				while (paused) {
					try {
						Thread.sleep(200L);
					} catch (InterruptedException _ie) {
						if (stopRequested)
							throw _ie;
					}
				}
				// Game tick, once a second
				activity.onTimerTick();
				// Each tick is followed by a one-second sleep, so ticks are at least a second
				// apart.
				Thread.sleep(1000L);
			} catch (InterruptedException _ie) {
			}
		}
	}
}
