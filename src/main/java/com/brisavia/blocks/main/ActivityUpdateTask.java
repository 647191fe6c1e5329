package com.brisavia.blocks.main;

/**
 * Runnable that passes the view's activity to RustrisActivity.access$2900 when run.
 */
final class ActivityUpdateTask implements Runnable {
	final GameView holder;

	ActivityUpdateTask(GameView gamepanel) {
		holder = gamepanel;
	}

	@Override
	public final void run() {
		RustrisActivity.access$2900(holder.activity);
	}
}
