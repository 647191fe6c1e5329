package com.brisavia.blocks.main;

/**
 * Runnable that rotates the falling piece of the view's activity when run.
 */
final class ActivityUpdateTask implements Runnable {
	final GameView view;

	ActivityUpdateTask(GameView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.activity.rotatePiece();
	}
}
