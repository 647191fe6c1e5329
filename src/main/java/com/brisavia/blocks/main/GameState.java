package com.brisavia.blocks.main;

/**
 * GameState is a class that saves the current state of the application game 
 *
 */
public final class GameState {
	/**
	 * The default constructor gives a 12 by 31 board of zeros. loadGame reads exactly as many ints
	 * as this shape holds, so a save restores correctly only into this size.
	 */
	public int level;
	public boolean enabled;
	int lines;
	int score;
	int bonus;
	int count;
	int row;
	int posX;
	int posY;
	int dropTimer;
	int rotation;
	int board[][]; /* 12 x 31 grid */
	GridSnapshot pieces = new GridSnapshot();

	/**
	 * Constructor for initializing the GameState with an empty board
	 */
	public GameState() {
		this.board = new int[12][31];
	}

	/**
	 * Creates a GameState from the given values
	 * @param level the level
	 * @param enabled the enabled flag
	 * @param lines the lines value
	 * @param score the score
	 * @param bonus the bonus value
	 * @param count the count value
	 * @param row the row value
	 * @param board the board grid
	 * @param pieces snapshot of the pieces
	 * @param posX X position in the grid
	 * @param posY Y position in the grid
	 * @param dropTimer drop timer
	 * @param rotation rotation parameter
	 */
	public GameState(int level, boolean enabled, int lines, int score,
			int bonus, int count, int row, int board[][],
			GridSnapshot pieces, int posX, int posY, int dropTimer, int rotation) {
		this.level = level;
		this.enabled = enabled;
		this.lines = lines;
		this.score = score;
		this.bonus = bonus;
		this.count = count;
		this.row = row;
		// The board and pieces are kept by reference, so later changes made by the caller show up
		// in this state.
		this.board = board;
		this.pieces = pieces;
		this.posX = posX;
		this.posY = posY;
		this.dropTimer = dropTimer;
		this.rotation = rotation;
	}

}
