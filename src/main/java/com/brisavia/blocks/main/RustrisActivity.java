package com.brisavia.blocks.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;

import java.util.Random;

import com.brisavia.blocks90s_free.R;

/**
 * The game's activity: the screens (0 the menu, 1 the game, 2 the exit screen), the play state
 * and the threads that run a game.
 */
public final class RustrisActivity extends Activity
{
	/**
	 * The art by index: 0 the game screen, 1 the pause overlay, 2 to 8 the block colours, 9 and 10
	 * the two states of the controls icon, 11 the menu, 12 the exit screen.
	 */
	private static final int[] ART = { R.drawable.game, R.drawable.pause, R.drawable.block1,
			R.drawable.block2, R.drawable.block3, R.drawable.block4, R.drawable.block5,
			R.drawable.block6, R.drawable.block7, R.drawable.controls_a, R.drawable.controls_b,
			R.drawable.menu, R.drawable.exit };

	/** The four cells of each of the seven pieces, as x,y pairs around the piece's position */
	private static final int[][] SHAPES = {
		{ -1, 0, 0, 0, 1, 0, 2, 0 },
		{ 0, 0, 1, 0, 0, 1, 1, 1 },
		{ -1, 0, 0, 0, 1, 0, 0, 1 },
		{ -1, 0, 0, 0, 1, 0, 1, 1 },
		{ -1, 0, 0, 0, 1, 0, -1, 1 },
		{ 0, 0, 1, 0, -1, 1, 0, 1 },
		{ -1, 0, 0, 0, 0, 1, 1, 1 } };

	/** Points for 0 to 4 rows cleared by one piece, times the level */
	private static final int[] POINTS = { 0, 40, 100, 300, 1200 };

	/** Size of a cell in pixels; the board's top left corner is at 8,8 */
	private static final int CELL = 12;

	static RustrisActivity instance;
	static boolean soundEnabled;
	/** True in controls mode 1, the default; the controls icon shows which mode is on */
	static boolean useFirstIcon;

	/* Counters of the game in progress, reset by gameTimer.stop() when the game ends */
	static int score;
	static int lines;
	/** The next piece's kind */
	static int bonus;
	/** Pieces dealt */
	static int count;
	/** Seconds played */
	static int dropTimer;

	GameView gameView;
	KeyRepeatRunnable keyRepeater;
	GameLogicThread gameTimer;
	DrawLoopThread drawLoop;
	volatile int screen;
	volatile boolean inputBlocked;
	volatile int level = 1;
	/** The drop delay of each level in ms, level 1 first */
	final int[] levelDelays = { 600, 550, 500, 450, 400, 350, 300, 250, 200, 150 };

	/** Guards the falling piece, the board and the lock state */
	final Object lockMonitor = new Object();
	/** True while the lock delay of a landed piece runs */
	boolean locked;
	/** 0 while the piece has not landed, 1 during its lock delay, 3 once the delay is over */
	int lockState;
	/** True while a piece falls: false once it has landed, and while no game is on */
	boolean enabled;
	/** The falling piece's kind, turn and place */
	int row;
	int rotation;
	int posX;
	int posY;
	/** The board as 12 columns of 31 rows; 0 is empty, else the colour of a fixed block */
	int[][] board = new int[12][31];
	GridSnapshot pieces = new GridSnapshot();
	int highScore;

	private final Random random = new Random();
	final Bitmap[] bitmaps = new Bitmap[ART.length];
	private SoundManager sounds;

	Bitmap background;
	Bitmap bufferBitmap;
	Canvas bufferCanvas;

	/* Touch areas, in the pixels of the screens' art */
	final Rect newGameRect = new Rect(60, 100, 260, 150);
	final Rect helpRect = new Rect(60, 170, 260, 220);
	final Rect exitRect = new Rect(60, 240, 260, 290);
	final Rect levelDownRect = new Rect(20, 320, 110, 370);
	final Rect levelUpRect = new Rect(210, 320, 300, 370);
	final Rect leftRect = new Rect();
	final Rect rightRect = new Rect();
	final Rect rotateRect = new Rect();
	final Rect downRect = new Rect();
	final Rect pauseRect = new Rect(170, 200, 310, 236);
	final Rect menuRect = new Rect(170, 244, 310, 280);
	final Rect soundRect = new Rect(170, 288, 310, 324);
	final Rect controlsRect = new Rect(170, 332, 310, 380);
	final Rect marketRect = new Rect(60, 200, 260, 260);
	final Rect overlayRect = new Rect(20, 160, 140, 220);
	/** The controls icon is the controls button */
	final Rect iconRect = controlsRect;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		gameView = new GameView(this, this);
		setContentView(gameView);
		gameView.getPaint().setTextSize(18.0F);
		keyRepeater = new KeyRepeatRunnable(this);
		gameTimer = new GameLogicThread(this);
		drawLoop = new DrawLoopThread(this);
		for (int i = 0; i < ART.length; i++)
			bitmaps[i] = BitmapFactory.decodeResource(getResources(), ART[i]);
		background = bitmaps[0];
		sounds = SoundManager.getInstance(this);
		try
		{
			soundEnabled = SaveStorage.loadSoundMode(this);
			setControlsMode(SaveStorage.loadControlsMode(this));
			// Before the first game over there is no high score file, which leaves 0.
			highScore = SaveStorage.loadHighScore(this);
		}
		catch (SaveException e)
		{
		}
	}

	/**
	 * Holds a game in progress and saves it, so that it survives the process being ended; the
	 * surface's next creation resumes the game or draws the menu again.
	 */
	@Override
	protected final void onPause()
	{
		super.onPause();
		if (screen == 1)
		{
			if (!gameTimer.isPaused())
				gameTimer.togglePause();
			keyRepeater.stop();
			try
			{
				synchronized (lockMonitor)
				{
					SaveStorage.saveGame(this, new GameState(level, enabled, lines, score, bonus,
							count, row, board, pieces, posX, posY, dropTimer, rotation));
				}
			}
			catch (SaveException e)
			{
			}
		}
		drawLoop.stop();
	}

	/**
	 * Frees the sounds; the next activity loads them again.
	 */
	@Override
	protected final void onDestroy()
	{
		super.onDestroy();
		if (sounds != null)
			sounds.release();
	}

	/**
	 * Goes to the game screen and starts a new game on its own thread, input blocked meanwhile.
	 */
	final void startNewGame()
	{
		inputBlocked = true;
		screen = 1;
		new Thread(new ActivityRestartRunnable(this)).start();
	}

	/**
	 * Clears the board and the counters, deals the first pieces, starts the key repeater and the
	 * game timer and lets input through again.
	 */
	final void restart()
	{
		synchronized (lockMonitor)
		{
			board = new int[12][31];
			score = 0;
			lines = 0;
			count = 0;
			dropTimer = 0;
			bonus = random.nextInt(SHAPES.length);
			dealPiece();
		}
		keyRepeater.start();
		gameTimer.start();
		redrawGame();
		inputBlocked = false;
	}

	/**
	 * Puts every value of a saved game back, goes to the game screen, draws it and resumes it.
	 */
	final void restoreGame(GameState state)
	{
		synchronized (lockMonitor)
		{
			level = state.level;
			enabled = state.enabled;
			lines = state.lines;
			score = state.score;
			bonus = state.bonus;
			count = state.count;
			row = state.row;
			board = state.board;
			pieces = state.pieces;
			posX = state.posX;
			posY = state.posY;
			dropTimer = state.dropTimer;
			rotation = state.rotation;
			// A piece saved in its lock delay is fixed at the next step, unless it can fall.
			locked = false;
			lockState = enabled ? 0 : 3;
		}
		screen = 1;
		redrawGame();
		resumeGame();
	}

	/**
	 * Starts the threads of a held game again.
	 */
	final void resumeGame()
	{
		keyRepeater.start();
		gameTimer.start();
		drawLoop.start();
	}

	/**
	 * Leaves the game for the menu: stopping the game's threads ends the game.
	 */
	final void showMenu()
	{
		screen = 0;
		gameTimer.stop();
		keyRepeater.stop();
		drawLoop.start();
		drawMenu();
	}

	final void showExitScreen()
	{
		synchronized (gameView.getHolder())
		{
			bufferCanvas.drawBitmap(bitmaps[12], 0.0F, 0.0F, gameView.getPaint());
			postBuffer();
		}
	}

	final void showHelp()
	{
		new AlertDialog.Builder(this).setMessage(R.string.help)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	final void levelUp()
	{
		if (level < levelDelays.length)
			level++;
	}

	final void levelDown()
	{
		if (level > 1)
			level--;
	}

	/**
	 * Draws the menu with the chosen level and the high score.
	 */
	final void drawMenu()
	{
		synchronized (gameView.getHolder())
		{
			Paint paint = gameView.getPaint();
			bufferCanvas.drawBitmap(bitmaps[11], 0.0F, 0.0F, paint);
			bufferCanvas.drawText(String.valueOf(level), 152.0F, 352.0F, paint);
			bufferCanvas.drawText(String.valueOf(highScore), 170.0F, 430.0F, paint);
			postBuffer();
		}
	}

	/**
	 * Places the four play controls in the bar at the bottom: mode 1 as Left, Rotate, Down,
	 * Right, any other mode as Rotate, Left, Right, Down.
	 */
	final void setControlsMode(int mode)
	{
		useFirstIcon = mode == 1;
		Rect[] order = useFirstIcon ? new Rect[] { leftRect, rotateRect, downRect, rightRect }
				: new Rect[] { rotateRect, leftRect, rightRect, downRect };
		for (int i = 0; i < order.length; i++)
			order[i].set(i * 80 + 4, 392, i * 80 + 76, 472);
	}

	/**
	 * Draws the game screen: board, falling and next piece, counters and controls.
	 */
	final void redrawGame()
	{
		synchronized (gameView.getHolder())
		{
			Paint paint = gameView.getPaint();
			bufferCanvas.drawBitmap(background, 0.0F, 0.0F, paint);
			synchronized (lockMonitor)
			{
				for (int x = 0; x < board.length; x++)
					for (int y = 0; y < board[x].length; y++)
						if (board[x][y] != 0)
							drawCell(board[x][y], 8 + x * CELL, 8 + y * CELL);
				int[] next = cellsOf(bonus, 0, 0, 0);
				for (int i = 0; i < 8; i += 2)
				{
					drawCell(row + 1, 8 + pieces.snapshot[i] * CELL, 8 + pieces.snapshot[i + 1] * CELL);
					drawCell(bonus + 1, 228 + next[i] * CELL, 40 + next[i + 1] * CELL);
				}
				System.arraycopy(pieces.snapshot, 0, pieces.history, 0, 8);
			}
			bufferCanvas.drawText(String.valueOf(score), 240.0F, 110.0F, paint);
			bufferCanvas.drawText(String.valueOf(lines), 240.0F, 135.0F, paint);
			bufferCanvas.drawText(String.valueOf(level), 240.0F, 160.0F, paint);
			bufferCanvas.drawText(String.format("%d:%02d", dropTimer / 60, dropTimer % 60), 240.0F, 185.0F, paint);
			bufferCanvas.drawText("Left", leftRect.left + 6, leftRect.centerY() + 6, paint);
			bufferCanvas.drawText("Right", rightRect.left + 6, rightRect.centerY() + 6, paint);
			bufferCanvas.drawText("Rotate", rotateRect.left + 6, rotateRect.centerY() + 6, paint);
			bufferCanvas.drawText("Down", downRect.left + 6, downRect.centerY() + 6, paint);
			bufferCanvas.drawBitmap(bitmaps[useFirstIcon ? 9 : 10], null, iconRect, paint);
			postBuffer();
		}
	}

	/**
	 * Clears a fast drop left from before the game timer starts.
	 */
	final void prepareTimer()
	{
		gameTimer.setFastDrop(false);
	}

	/**
	 * Counts a second played and shows it.
	 */
	final void onTimerTick()
	{
		dropTimer++;
		redrawGame();
	}

	/**
	 * Moves the falling piece dx columns, or a row down for the down key (down) or gravity
	 * (fall). A piece that cannot fall starts the lock delay; once that is over, the piece falls
	 * on if it can, else it is fixed, full rows clear and the next piece comes, or the game ends.
	 */
	final void movePiece(int dx, boolean down, boolean fall)
	{
		int sound;
		synchronized (lockMonitor)
		{
			// No piece is in play, or gravity leaves the fall to the down key while it is held.
			if ((!enabled && lockState == 0) || (fall && gameTimer.fastDrop))
				return;
			if (dx != 0)
			{
				if (!place(posX + dx, posY, rotation))
					return;
				sound = 5;
			}
			else if (locked)
				return;
			else if (place(posX, posY + 1, rotation))
			{
				enabled = true;
				lockState = 0;
				sound = -1;
			}
			else if (lockState == 0)
			{
				enabled = false;
				locked = true;
				lockState = 1;
				new Thread(new DelayedUnlockRunnable(this)).start();
				sound = 0;
			}
			else
				sound = landPiece();
		}
		if (sound == 3)
		{
			play(3);
			if (score > highScore)
			{
				highScore = score;
				try
				{
					SaveStorage.saveHighScore(this, highScore);
				}
				catch (SaveException e)
				{
				}
			}
			showMenu();
			return;
		}
		if (sound >= 0)
			play(sound);
		redrawGame();
	}

	/**
	 * Fixes the landed piece into the board, clears the full rows, counts them and deals the
	 * next piece.
	 * @return the sound to play: 1 rows cleared, 2 the level rose, 3 game over, -1 none
	 */
	private int landPiece()
	{
		for (int i = 0; i < 8; i += 2)
			board[pieces.snapshot[i]][pieces.snapshot[i + 1]] = row + 1;
		int cleared = 0;
		for (int y = 0; y < board[0].length; y++)
		{
			int filled = 0;
			for (int[] column : board)
				if (column[y] != 0)
					filled++;
			if (filled == board.length)
			{
				cleared++;
				// The rows above y drop by one.
				for (int[] column : board)
				{
					System.arraycopy(column, 0, column, 1, y);
					column[0] = 0;
				}
			}
		}
		score += POINTS[cleared] * level;
		lines += cleared;
		int sound = cleared > 0 ? 1 : -1;
		if (lines / 10 > (lines - cleared) / 10 && level < levelDelays.length)
		{
			level++;
			sound = 2;
		}
		return dealPiece() ? sound : 3;
	}

	/**
	 * Makes the next piece the falling one at the top middle and picks a new next piece.
	 * @return false when the piece has no room, which ends the game
	 */
	private boolean dealPiece()
	{
		row = bonus;
		bonus = random.nextInt(SHAPES.length);
		count++;
		locked = false;
		lockState = 0;
		enabled = place(board.length / 2, 0, 0);
		return enabled;
	}

	final void rotatePiece()
	{
		synchronized (lockMonitor)
		{
			if ((!enabled && lockState == 0) || !place(posX, posY, (rotation + 1) % 4))
				return;
		}
		play(4);
		redrawGame();
	}

	/**
	 * Puts the falling piece at x,y with the given turn when all its cells are on the board and
	 * empty; otherwise leaves it where it is and returns false.
	 */
	private boolean place(int x, int y, int turn)
	{
		int[] cells = cellsOf(row, turn, x, y);
		for (int i = 0; i < 8; i += 2)
			if (cells[i] < 0 || cells[i] >= board.length || cells[i + 1] < 0
					|| cells[i + 1] >= board[0].length || board[cells[i]][cells[i + 1]] != 0)
				return false;
		posX = x;
		posY = y;
		rotation = turn;
		pieces.snapshot = cells;
		return true;
	}

	/**
	 * The cells of a piece of the given kind, turned clockwise turn quarters, at x,y.
	 */
	private static int[] cellsOf(int kind, int turn, int x, int y)
	{
		int[] cells = new int[8];
		for (int i = 0; i < 8; i += 2)
		{
			int dx = SHAPES[kind][i];
			int dy = SHAPES[kind][i + 1];
			// The square piece (kind 1) looks the same every way round.
			for (int t = 0; kind != 1 && t < turn; t++)
			{
				int swap = dx;
				dx = -dy;
				dy = swap;
			}
			cells[i] = x + dx;
			cells[i + 1] = y + dy;
		}
		return cells;
	}

	/**
	 * The draw loop's cycle: the menu on screen 0, gravity on screen 1.
	 */
	final void step(int dx, boolean down, boolean fall)
	{
		if (screen == 0)
			drawMenu();
		else if (screen == 1)
			movePiece(dx, down, fall);
	}

	private void drawCell(int colour, int x, int y)
	{
		bufferCanvas.drawBitmap(bitmaps[1 + colour], x, y, gameView.getPaint());
	}

	private void play(int sound)
	{
		if (soundEnabled && sounds != null)
			sounds.playSound(this, sound);
	}

	/**
	 * Posts the buffer to the surface, when the surface gives a canvas.
	 */
	private void postBuffer()
	{
		SurfaceHolder holder = gameView.getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas != null)
		{
			canvas.drawBitmap(bufferBitmap, 0.0F, 0.0F, gameView.getPaint());
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
