package com.brisavia.blocks.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;

final class ActivityLauncher {
	final GameView holder;

	ActivityLauncher(GameView view) {
		holder = view;
	}

	/**
	 * Returns false instead of throwing when no installed activity can handle the intent.
	 */
	final boolean startActivitySafely(Intent intent) {
		boolean flag = false;
		try {
			holder.activity.startActivity(intent);
			flag = true;
		}
		catch (ActivityNotFoundException _ex) {
		}

		return flag;
	}
}
