package com.brisavia.blocks.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SaveStorage class takes care of storage purpose This for saving and loading
 * game operations
 * 
 */
public final class SaveStorage {
	/**
	 * One static lock serialises every method here, so a save never interleaves with a load or
	 * delete of the same file or preferences.
	 */
	private static Object lock = new Object();

	/**
	 * Saves HighScore feature in the application
	 *
	 * @param paramActivity
	 *            the main activity
	 * @param paramInt
	 *            parameter for storing the integer for the highscore
	 * @throws SaveException
	 *             if the high score cannot be written
	 */
	public static void saveHighScore(Activity paramActivity, int paramInt)
			throws SaveException {
		synchronized (lock) {
			// A null activity makes this a silent no-op rather than an error.
			if (paramActivity != null) {
				FileOutputStream localFileOutputStream = null;
				ByteArrayOutputStream localByteArrayOutputStream = null;
				DataOutputStream localDataOutputStream = null;
				try {
					// MODE_PRIVATE opens the private file for overwrite, so each save replaces the
					// previous high score.
					localFileOutputStream = paramActivity.openFileOutput(
							"axov_tetris_hs", Context.MODE_PRIVATE);
					localByteArrayOutputStream = new ByteArrayOutputStream();
					localDataOutputStream = new DataOutputStream(
							localByteArrayOutputStream);

					// The score is stored as 4 big-endian bytes, which loadHighScore reads back
					// with readInt.
					localDataOutputStream.writeInt(paramInt);

					byte[] arrayOfByte1 = localByteArrayOutputStream
							.toByteArray();

					localFileOutputStream.write(arrayOfByte1);
				} catch (Exception localException) {
					// Any failure, including one from a null stream, reaches the caller only as
					// SaveException.
					localException.printStackTrace();
					throw new SaveException(localException);
				} finally {
					// Close failures are only logged, so they never replace the exception thrown
					// from the try block.
					try {
						if (localFileOutputStream != null)
							localFileOutputStream.close();
						if (localDataOutputStream != null)
							localDataOutputStream.close();
						if (localByteArrayOutputStream != null)
							localByteArrayOutputStream.close();
					} catch (IOException localIOException3) {
						localIOException3.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Loads the saved high score
	 * @param paramActivity the main activity
	 * @return int value of the loaded highscore, 0 if the activity is null
	 * @throws SaveException if the high score cannot be read
	 */
	public static int loadHighScore(Activity paramActivity) throws SaveException {
		synchronized (lock) {
			// This stays 0 when the activity is null.
			int i = 0;
			if (paramActivity != null) {
				FileInputStream localFileInputStream = null;
				ByteArrayInputStream localByteArrayInputStream = null;
				DataInputStream localDataInputStream = null;
				try {
					localFileInputStream = paramActivity
							.openFileInput("axov_tetris_hs");
					// The buffer is sized by available(). A missing file fails on open, and a file
					// shorter than 4 bytes makes readInt throw; both come back as SaveException.
					byte[] arrayOfByte = new byte[localFileInputStream
							.available()];
					localFileInputStream.read(arrayOfByte);
					localByteArrayInputStream = new ByteArrayInputStream(
							arrayOfByte, 0, arrayOfByte.length);
					localDataInputStream = new DataInputStream(
							localByteArrayInputStream);

					i = localDataInputStream.readInt();
				} catch (Exception localException) {
					localException.printStackTrace();
					throw new SaveException(localException);
				} finally {
					try {
						if (localFileInputStream != null)
							localFileInputStream.close();
						if (localDataInputStream != null)
							localDataInputStream.close();
						if (localByteArrayInputStream != null)
							localByteArrayInputStream.close();
					} catch (IOException localIOException3) {
						localIOException3.printStackTrace();
					}
				}
			}

			return i;
		}
	}

	/**
	 * Saves the sound mode in the shared preferences
	 * @param paramActivity the main activity
	 * @param paramBoolean boolean argument for enabling or disabling
	 * @throws SaveException if the preference cannot be written
	 */
	public static void saveSoundMode(Activity paramActivity,
			boolean paramBoolean) throws SaveException {
		synchronized (lock) {
			try {
				// There is no null check here: a null activity throws inside the try and comes
				// back as SaveException.
				SharedPreferences localSharedPreferences = paramActivity
						.getSharedPreferences("axov_settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor localEditor = localSharedPreferences
						.edit();
				localEditor.putBoolean("soundMode", paramBoolean);
				localEditor.commit();
			} catch (Exception localException) {
				throw new SaveException(localException);
			}
		}
	}

	/**
	 * Loads the soundmode
	 * @param paramActivity the main activity
	 * @return whether sound is enabled, false by default
	 * @throws SaveException if the preference cannot be read
	 */
	public static boolean loadSoundMode(Activity paramActivity)
			throws SaveException {
		synchronized (lock) {
			try {
				SharedPreferences localSharedPreferences = paramActivity
						.getSharedPreferences("axov_settings", Context.MODE_PRIVATE);
				// This is false when the key has never been saved.
				return localSharedPreferences.getBoolean("soundMode",
						false);
			} catch (Exception localException) {
				throw new SaveException(localException);
			}
		}
	}

	/**
	 * Saves the controls mode in the shared preferences
	 * @param paramActivity the main activity
	 * @param paramInt the controls mode
	 * @throws SaveException if the preference cannot be written
	 */
	public static void saveControlsMode(Activity paramActivity, int paramInt)
			throws SaveException {
		synchronized (lock) {
			try {
				SharedPreferences localSharedPreferences = paramActivity
						.getSharedPreferences("axov_settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor localEditor = localSharedPreferences
						.edit();
				localEditor.putInt("controlsMode", paramInt);
				localEditor.commit();
			} catch (Exception localException) {
				throw new SaveException(localException);
			}
		}
	}

	/**
	 * loadControlsMode retrieves the selected controls mode
	 * @param paramActivity activity to work to load the controlsMode
	 * @return the controls mode, 1 by default
	 * @throws SaveException if the preference cannot be read
	 */
	public static int loadControlsMode(Activity paramActivity)
			throws SaveException {
		synchronized (lock) {
			try {
				SharedPreferences localSharedPreferences = paramActivity
						.getSharedPreferences("axov_settings", Context.MODE_PRIVATE);
				// This is 1 when the key has never been saved. GameView flips the value between 0
				// and 1.
				return localSharedPreferences.getInt("controlsMode", 1);
			} catch (Exception localException) {
				throw new SaveException(localException);
			}
		}
	}

	/**
	 * Saves the game state to a private file
	 * @param paramActivity activity of the game 
	 * @param paramGameState state of the game when saved
	 * @throws SaveException if the game cannot be written
	 */
	public static void saveGame(Activity paramActivity,
			GameState paramGameState) throws SaveException {
		synchronized (lock) {
			// Both arguments must be non-null, or nothing is written and the previous save stays.
			if ((paramActivity != null) && (paramGameState != null)) {
				FileOutputStream localFileOutputStream = null;
				ByteArrayOutputStream localByteArrayOutputStream = null;
				DataOutputStream localDataOutputStream = null;
				try {
					localFileOutputStream = paramActivity.openFileOutput(
							"axov_tetris", Context.MODE_PRIVATE);
					localByteArrayOutputStream = new ByteArrayOutputStream();
					localDataOutputStream = new DataOutputStream(
							localByteArrayOutputStream);

					// File layout, all big-endian: level, then the board row by row (372 ints for
					// 12 x 31), posX, row, enabled as one byte, score, bonus, posY, count, lines,
					// dropTimer, rotation, then pieces.history and pieces.snapshot. loadGame reads
					// in exactly this order, so any change must be made in both.
					localDataOutputStream.writeInt(paramGameState.level);
					for (int i = 0; i < paramGameState.board.length; i++)
						for (int j = 0; j < paramGameState.board[i].length; j++)
							localDataOutputStream
									.writeInt(paramGameState.board[i][j]);
					localDataOutputStream.writeInt(paramGameState.posX);
					localDataOutputStream.writeInt(paramGameState.row);
					localDataOutputStream.writeBoolean(paramGameState.enabled);
					localDataOutputStream.writeInt(paramGameState.score);
					localDataOutputStream.writeInt(paramGameState.bonus);
					localDataOutputStream.writeInt(paramGameState.posY);
					localDataOutputStream.writeInt(paramGameState.count);
					localDataOutputStream.writeInt(paramGameState.lines);
					localDataOutputStream.writeInt(paramGameState.dropTimer);
					localDataOutputStream.writeInt(paramGameState.rotation);
					// The arrays are written at full length with no count prefix, so they must
					// match the lengths found in a fresh GameState when loading.
					for (int j = 0; j < paramGameState.pieces.history.length; j++)
						localDataOutputStream
								.writeInt(paramGameState.pieces.history[j]);
					for (int j = 0; j < paramGameState.pieces.snapshot.length; j++) {
						localDataOutputStream
								.writeInt(paramGameState.pieces.snapshot[j]);
					}
					byte[] arrayOfByte1 = localByteArrayOutputStream
							.toByteArray();

					// The whole save is written in a single call from the in-memory buffer.
					localFileOutputStream.write(arrayOfByte1);
				} catch (Exception localException) {
					localException.printStackTrace();
					throw new SaveException(localException);
				} finally {
					try {
						if (localFileOutputStream != null)
							localFileOutputStream.close();
						if (localDataOutputStream != null)
							localDataOutputStream.close();
						if (localByteArrayOutputStream != null)
							localByteArrayOutputStream.close();
					} catch (IOException localIOException3) {
						localIOException3.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Loads the game state saved by saveGame
	 * @param paramActivity current activity of the game
	 * @return the loaded state, or null if the activity is null
	 * @throws SaveException if the game cannot be read
	 */
	public static GameState loadGame(Activity paramActivity)
			throws SaveException {
		synchronized (lock) {
			// The result stays null only for a null activity. Any read failure throws instead.
			GameState state = null;
			if (paramActivity != null) {
				FileInputStream localFileInputStream = null;
				ByteArrayInputStream localByteArrayInputStream = null;
				DataInputStream localDataInputStream = null;
				try {
					// A fresh state supplies the board and array lengths that decide how many ints
					// are read.
					state = new GameState();
					localFileInputStream = paramActivity
							.openFileInput("axov_tetris");
					byte[] arrayOfByte = new byte[localFileInputStream
							.available()];
					// A truncated file makes a later read throw, which is reported as
					// SaveException. Extra trailing bytes are ignored.
					localFileInputStream.read(arrayOfByte);
					localByteArrayInputStream = new ByteArrayInputStream(
							arrayOfByte, 0, arrayOfByte.length);
					localDataInputStream = new DataInputStream(
							localByteArrayInputStream);

					state.level = localDataInputStream.readInt();
					for (int i = 0; i < state.board.length; i++)
						for (int j = 0; j < state.board[i].length; j++)
							state.board[i][j] = localDataInputStream
									.readInt();
					state.posX = localDataInputStream.readInt();
					state.row = localDataInputStream.readInt();
					state.enabled = localDataInputStream
							.readBoolean();
					state.score = localDataInputStream.readInt();
					state.bonus = localDataInputStream.readInt();
					state.posY = localDataInputStream.readInt();
					state.count = localDataInputStream.readInt();
					state.lines = localDataInputStream.readInt();
					state.dropTimer = localDataInputStream.readInt();
					state.rotation = localDataInputStream.readInt();
					for (int i = 0; i < state.pieces.history.length; i++)
						state.pieces.history[i] = localDataInputStream
								.readInt();
					for (int i = 0; i < state.pieces.snapshot.length; i++)
						state.pieces.snapshot[i] = localDataInputStream
								.readInt();
				} catch (Exception localException) {
					localException.printStackTrace();
					throw new SaveException(localException);
				} finally {
					try {
						if (localFileInputStream != null)
							localFileInputStream.close();
						if (localDataInputStream != null)
							localDataInputStream.close();
						if (localByteArrayInputStream != null)
							localByteArrayInputStream.close();
					} catch (IOException localIOException3) {
						localIOException3.printStackTrace();
					}
				}
			}
			return state;
		}
	}

	/**
	 * deleteSave deletes the saved game file
	 * @param paramActivity activity to perform on
	 * @return whether the file was deleted
	 */
	public static boolean deleteSave(Activity paramActivity) {
		// This removes only the game save; the high score file and preferences stay. A null
		// activity throws here rather than returning false.
		synchronized (lock) {
			return paramActivity.deleteFile("axov_tetris");
		}
	}
}
