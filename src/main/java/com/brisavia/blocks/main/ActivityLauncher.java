/*
 * Starts an intent through the view's activity, turning a missing handler into a false result.
 */
package com.brisavia.blocks.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;

final class ActivityLauncher {
	final GameView view;

	ActivityLauncher(GameView view) {
		this.view = view;
	}

	final boolean startActivitySafely(Intent intent) {
		// Stays false unless startActivity returns normally.
		boolean flag = false;
		try {
			view.activity.startActivity(intent);
			flag = true;
		}
		catch (ActivityNotFoundException _ex) {
		}

		return flag;
	}
}
