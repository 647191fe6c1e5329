package com.brisavia.blocks.main;

/**
 * Same body as ActivityUpdateTask; both rotate the falling piece of the view's activity.
 */
final class ActivityRefreshTask implements Runnable {
	final GameView view;

	ActivityRefreshTask(GameView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.activity.rotatePiece();
	}
}
