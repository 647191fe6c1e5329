package com.brisavia.blocks.main;

/**
 * Same body as ActivityUpdateTask; both pass the view's activity along.
 */
final class ActivityRefreshTask implements Runnable {
	final GameView holder;

	ActivityRefreshTask(GameView gamepanel) {
		holder = gamepanel;
	}

	@Override
	public final void run() {
		holder.activity.rotatePiece();
	}
}
