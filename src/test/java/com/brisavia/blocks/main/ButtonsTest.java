/*
 * Drives the game screen's buttons with real touches on a started activity and checks what each
 * leaves behind. Pause holds the piece and hands drawing to the draw loop, Menu ends the game, and
 * the sound and controls buttons switch modes that a freshly built activity loads back. Each case
 * starts the activity, begins a game, taps a rect at its centre and then reads fields, or reads
 * the shadow of the sound pool.
 */
package com.brisavia.blocks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.brisavia.blocks90s_free.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class ButtonsTest extends GameTestBase {
	@Test
	public void pauseHoldsThePieceAndResumesWhereItWas() {
		start();
		newGame();
		// While paused, the game timer reports paused and the draw loop draws, and a tapped Left
		// must leave posX where it was.
		tap(activity.pauseRect);
		assertTrue(activity.gameTimer.isPaused());
		assertTrue(activity.drawLoop.isDrawing());
		int x = activity.posX;
		tap(activity.leftRect);
		assertEquals(x, activity.posX);
		int y = activity.posY;
		// The second tap resumes, so only gravity can move the piece: posY has to grow while posX
		// keeps its paused value.
		tap(activity.pauseRect);
		assertFalse(activity.gameTimer.isPaused());
		assertFalse(activity.drawLoop.isDrawing());
		waitFor(() -> activity.posY > y);
		assertEquals(x, activity.posX);
	}

	@Test
	public void menuEndsTheGame() {
		start();
		newGame();
		tap(activity.menuRect);
		assertEquals(0, activity.screen);
		assertFalse(activity.gameTimer.thread.isAlive());
		// After stopping the game timer, the dealt count is back to 0, no piece falls and the
		// whole board is empty.
		assertEquals(0, RustrisActivity.count);
		assertFalse(activity.enabled);
		assertTrue(Arrays.stream(activity.board).flatMapToInt(Arrays::stream).allMatch(c -> c == 0));
	}

	@Test
	public void soundButtonSwitchesSoundsAndIsKept() throws Exception {
		start();
		newGame();
		// The pool is a private field of SoundManager, read by reflection so that the Robolectric
		// shadow can say which resources were played.
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(SoundManager.getInstance(activity)));
		tap(activity.soundRect);
		assertTrue(RustrisActivity.soundEnabled);
		// Holding Right moves the piece, and that move's sound must be played now that sound is
		// on.
		touch(MotionEvent.ACTION_DOWN, activity.rightRect);
		waitFor(() -> sounds.wasResourcePlayed(R.raw.move));
		touch(MotionEvent.ACTION_UP, activity.rightRect);
		controller.pause();
		// The static flag is cleared before the rebuild, so the true seen afterwards can only come
		// from the sound mode that onCreate loads.
		RustrisActivity.soundEnabled = false;
		start();
		assertTrue(RustrisActivity.soundEnabled);
	}

	@Test
	public void controlsButtonSwitchesTheLayoutAndIsKept() {
		start();
		newGame();
		Rect left = new Rect(activity.leftRect);
		tap(activity.controlsRect);
		// The controls button also pauses the game, besides moving the four play rects.
		assertTrue(activity.gameTimer.isPaused());
		assertFalse(RustrisActivity.useFirstIcon);
		assertNotEquals(left, activity.leftRect);
		Rect switched = new Rect(activity.leftRect);
		// The rebuilt activity's onCreate passes the saved mode to setControlsMode, which puts
		// Left back where the switch left it.
		controller.pause();
		start();
		assertEquals(switched, activity.leftRect);
		assertFalse(RustrisActivity.useFirstIcon);
	}
}
