/*
 * Exercises play itself. It covers falling and landing under the Down key, and moving and rotating
 * with one or two fingers. Still games from stillGame, where no thread moves the piece, cover
 * walls and blocks, the lock delay, row clearing with score and level, and game over. Those cases
 * call movePiece and rotatePiece directly, so every step is set by the case except the lock
 * delay's own thread.
 */
package com.brisavia.blocks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;

public class PlayTest extends GameTestBase {
	@Test
	public void newGamePieceFallsAndLands() {
		start();
		newGame();
		assertEquals(1, activity.screen);
		assertEquals(1, RustrisActivity.count);
		// Holding Down drops pieces until a second one is dealt; the first must by then be fixed,
		// so at least its four cells are non-zero.
		touch(MotionEvent.ACTION_DOWN, activity.downRect);
		waitFor(() -> RustrisActivity.count >= 2);
		touch(MotionEvent.ACTION_UP, activity.downRect);
		assertTrue(Arrays.stream(activity.board).flatMapToInt(Arrays::stream).filter(c -> c != 0).count() >= 4);
	}

	@Test
	public void touchesMoveAndRotateWithOneOrTwoFingers() {
		start();
		newGame();
		waitFor(() -> activity.posY >= 1);
		int x = activity.posX;
		touch(MotionEvent.ACTION_DOWN, activity.rightRect);
		waitFor(() -> activity.posX > x);
		touch(MotionEvent.ACTION_UP, activity.rightRect);
		int rotation = activity.rotation;
		touch(MotionEvent.ACTION_DOWN, activity.downRect);
		// The action carries pointer index 1 shifted into place: a second finger lands on Rotate
		// while the first holds Down.
		touchTwo(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, activity.downRect, activity.rotateRect);
		waitFor(() -> activity.rotation != rotation);
		// The second finger moves to Left, then the first lifts: the move goes on with Left.
		touchTwo(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, activity.downRect, activity.rotateRect);
		touchTwo(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, activity.downRect, activity.leftRect);
		int handedOver = activity.posX;
		// ACTION_POINTER_UP with no index shift lifts pointer 0, the Down finger; fast drop must
		// end and the Left finger must keep moving the piece.
		touchTwo(MotionEvent.ACTION_POINTER_UP, activity.downRect, activity.leftRect);
		assertFalse(activity.gameTimer.fastDrop);
		waitFor(() -> activity.posX < handedOver);
		touch(MotionEvent.ACTION_UP, activity.leftRect);
	}

	@Test
	public void movesAndRotationsStopAtWallsAndBlocks() throws InterruptedException {
		// Kind 0 is the line piece, with offsets -1 to 2 on one row; stillGame places it at posX
		// 0, then moves it to 1, so its cells span columns 0 to 3 of row 10, and one more step
		// left would put a cell at -1.
		stillGame(0, 1, 10);
		activity.movePiece(-1, false, false);
		assertEquals(1, activity.posX);
		// A block at column 4 sits just right of the cell at column 3, so the move right is
		// refused.
		activity.board[4][10] = 1;
		activity.movePiece(1, false, false);
		assertEquals(1, activity.posX);
		// One turn maps each offset dx,dy to -dy,dx, giving cells 1,9 to 1,12; a block at 1,12
		// takes one of them, so the rotation stays 0 until it is cleared.
		activity.board[1][12] = 1;
		activity.rotatePiece();
		assertEquals(0, activity.rotation);
		activity.board[1][12] = 0;
		activity.rotatePiece();
		assertEquals(1, activity.rotation);
	}

	@Test
	public void lockDelayLetsThePieceSlideThenFixesIt() throws InterruptedException {
		// The square (kind 1) ends at 4,29 and covers columns 4 and 5 of rows 29 and 30, on the
		// bottom row, so gravity cannot move it and starts the lock delay.
		stillGame(1, 4, 29);
		int dealt = RustrisActivity.count;
		activity.movePiece(0, false, true);
		assertTrue(activity.locked);
		assertFalse(activity.enabled);
		// The sideways branch of movePiece does not check locked, so the piece still slides during
		// the delay and nothing is fixed yet.
		activity.movePiece(1, false, false);
		assertEquals(5, activity.posX);
		assertEquals(0, activity.board[5][30]);
		waitFor(() -> !activity.locked);
		// Once the delay's thread clears locked, lockState is no longer 0, so this gravity step
		// calls landPiece: the cells take colour row + 1 = 2 and one more piece is dealt.
		activity.movePiece(0, false, true);
		assertEquals(2, activity.board[5][30]);
		assertEquals(2, activity.board[6][29]);
		assertEquals(dealt + 1, RustrisActivity.count);
	}

	@Test
	public void fullRowClearsRowsAboveDropAndScoreAndLevelRise() throws InterruptedException {
		// The square at 0,29 fills columns 0 and 1, completing row 30. After the clear, row 29
		// drops, so 0,30 gets colour 2 and 5,30 gets 3. One row at level 1 scores 40 × 1 = 40, and
		// lines going from 9 to 10 crosses a multiple of ten, raising the level to 2.
		stillGame(1, 0, 29);
		for (int x = 2; x < 12; x++)
			activity.board[x][30] = 4;
		activity.board[5][29] = 3;
		RustrisActivity.score = 0;
		RustrisActivity.lines = 9;
		land();
		assertEquals(2, activity.board[0][30]);
		assertEquals(3, activity.board[5][30]);
		assertEquals(0, activity.board[2][30]);
		assertEquals(0, activity.board[5][29]);
		assertEquals(10, RustrisActivity.lines);
		assertEquals(40, RustrisActivity.score);
		assertEquals(2, activity.level);
	}

	@Test
	public void gameOverSavesTheHighScoreAndShowsTheMenu() throws Exception {
		stillGame(1, 0, 29);
		// The next piece is dealt at column board.length / 2 = 6, row 0, turn 0, and every shape
		// has the offset 0,0, so a block at 6,0 always denies it room and ends the game.
		activity.board[6][0] = 1;
		RustrisActivity.score = 500;
		land();
		assertEquals(0, activity.screen);
		assertEquals(500, SaveStorage.loadHighScore(activity));
		assertEquals(500, activity.highScore);
	}

	/**
	 * Builds one event carrying two pointers, ids 0 and 1, at the centres of the two rects, with
	 * the action naming which pointer changed.
	 */
	private void touchTwo(int action, Rect first, Rect second) {
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = first.centerX();
		coords[0].y = first.centerY();
		coords[1].x = second.centerX();
		coords[1].y = second.centerY();
		activity.gameView.onTouchEvent(MotionEvent.obtain(0L, 0L, action, 2, new int[] { 0, 1 }, coords, 0, 1.0F, 1.0F, 0, 0, 0, 0));
	}
}
