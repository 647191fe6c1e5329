/*
 * Holds two zero-filled eight-element int arrays, history and snapshot.
 */
package com.brisavia.blocks.main;

final class GridSnapshot {
	int[] history;
	int[] snapshot;

	public GridSnapshot() {
		history = new int[8];
		snapshot = new int[8];
	}
}
