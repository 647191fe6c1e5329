/*
 * Checks the saved game across activity rebuilds. A paused game's level, counters, board and piece
 * come back in a new activity. A save file too short to read gives the menu, and a game ended from
 * the menu leaves no save file behind.
 */
package com.brisavia.blocks.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SaveRestoreTest extends GameTestBase {
	@Test
	public void gameInProgressComesBackAfterTheActivityIsRecreated() {
		start();
		tap(activity.levelUpRect);
		tap(activity.levelUpRect);
		newGame();
		// Pausing stops gravity, so the values read next are the ones onPause will save.
		tap(activity.pauseRect);
		activity.board[0][30] = 4;
		RustrisActivity.score = 1230;
		RustrisActivity.lines = 12;
		RustrisActivity.dropTimer = 77;
		int[][] board = activity.board;
		int row = activity.row;
		int x = activity.posX;
		int y = activity.posY;
		int next = RustrisActivity.bonus;
		controller.pause().stop().destroy();
		// The statics are overwritten after the save, so the assertions can pass only if restoring
		// reads the values from the file.
		RustrisActivity.score = 0;
		RustrisActivity.lines = 0;
		RustrisActivity.bonus = (next + 1) % 7;
		start();
		assertEquals(1, activity.screen);
		assertEquals(3, activity.level);
		assertEquals(1230, RustrisActivity.score);
		assertEquals(12, RustrisActivity.lines);
		assertEquals(next, RustrisActivity.bonus);
		assertEquals(row, activity.row);
		assertEquals(x, activity.posX);
		// The restored game resumes at once, so one gravity step or one timer tick may already
		// have passed.
		assertTrue(activity.posY == y || activity.posY == y + 1);
		assertTrue(RustrisActivity.dropTimer == 77 || RustrisActivity.dropTimer == 78);
		assertArrayEquals(board, activity.board);
		// No save file remains after the restore.
		assertFalse(activity.getFileStreamPath("axov_tetris").exists());
	}

	@Test
	public void truncatedSaveGivesTheMenu() throws Exception {
		try (FileOutputStream out = new FileOutputStream(
				RuntimeEnvironment.getApplication().getFileStreamPath("axov_tetris"))) {
			// These six bytes are far too few for a whole game, and start must then fall back to
			// the menu.
			out.write(new byte[] { 0, 0, 0, 2, 0, 0 });
		}
		start();
		assertEquals(0, activity.screen);
	}

	@Test
	public void endedGameLeavesNoSave() {
		start();
		newGame();
		controller.pause();
		// Pausing during a game writes the save file, and ending the game with Menu must remove
		// it.
		assertTrue(activity.getFileStreamPath("axov_tetris").exists());
		tap(activity.menuRect);
		assertFalse(activity.getFileStreamPath("axov_tetris").exists());
	}
}
