package com.brisavia.blocks.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the activity as a device would and touches it as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	ActivityController<RustrisActivity> controller;
	RustrisActivity activity;

	/** Builds the activity through its lifecycle and creates its surface. */
	final RustrisActivity start() {
		controller = Robolectric.buildActivity(RustrisActivity.class).setup();
		activity = controller.get();
		SurfaceHolder holder = activity.gameView.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.gameView).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		return activity;
	}

	/** Starts a new game from the menu and waits until its first piece falls. */
	final void newGame() {
		tap(activity.newGameRect);
		waitFor(() -> !activity.inputBlocked);
	}

	/** A game that no thread moves, with a piece of the given kind placed at x,y by the game. */
	final void stillGame(int kind, int x, int y) throws InterruptedException {
		start();
		activity.drawLoop.stop();
		activity.drawLoop.thread.join();
		activity.screen = 1;
		activity.row = kind;
		activity.posX = x - 1;
		activity.posY = y;
		activity.enabled = true;
		activity.movePiece(1, false, false);
	}

	/** Lands the piece under gravity: it waits out its lock delay, then is fixed. */
	final void land() {
		activity.movePiece(0, false, true);
		waitFor(() -> !activity.locked);
		activity.movePiece(0, false, true);
	}

	final void touch(int action, Rect rect) {
		activity.gameView.onTouchEvent(MotionEvent.obtain(0L, 0L, action, rect.centerX(), rect.centerY(), 0));
	}

	final void tap(Rect rect) {
		touch(MotionEvent.ACTION_DOWN, rect);
		touch(MotionEvent.ACTION_UP, rect);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stops what the test left running. */
	@After
	public final void stop() {
		if (activity != null) {
			controller.pause().stop().destroy();
			activity.gameTimer.stop();
		}
	}
}
