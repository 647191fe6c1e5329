package com.brisavia.blocks.main;

/**
 * Runnable that rotates the falling piece of the view's activity when run.
 */
final class ActivityUpdateTask implements Runnable {
	final GameView holder;

	ActivityUpdateTask(GameView gamepanel) {
		holder = gamepanel;
	}

	@Override
	public final void run() {
		holder.activity.rotatePiece();
	}
}
