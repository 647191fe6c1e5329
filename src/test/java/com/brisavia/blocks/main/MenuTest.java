/*
 * Checks the menu screen of a freshly started activity. It opens on screen 0 at level 1 with the
 * draw loop alive, the level buttons stay within 1 and the number of level delays, and Help opens
 * a dialog. The exit screen (screen 2) either starts the store link or shows a toast, and both
 * paths end on the menu again.
 */
package com.brisavia.blocks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.brisavia.blocks90s_free.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends GameTestBase {
	@Test
	public void startsOnTheMenuWithItsDrawLoop() {
		start();
		assertEquals(0, activity.screen);
		assertEquals(1, activity.level);
		assertTrue(activity.drawLoop.thread.isAlive());
	}

	@Test
	public void levelButtonsChangeTheLevelWithinBounds() {
		start();
		tap(activity.levelUpRect);
		assertEquals(2, activity.level);
		tap(activity.levelDownRect);
		// From level 2 the first tap gives 1; the second finds levelDown already at 1 and changes
		// nothing.
		tap(activity.levelDownRect);
		assertEquals(1, activity.level);
		// Twelve taps exceed the ten delays, so levelUp stops once level equals
		// levelDelays.length.
		for (int i = 0; i < 12; i++)
			tap(activity.levelUpRect);
		assertEquals(activity.levelDelays.length, activity.level);
	}

	@Test
	public void helpShowsItsText() {
		start();
		tap(activity.helpRect);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.help), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void exitScreenOpensTheStoreAndReturnsToTheMenu() {
		start();
		tap(activity.exitRect);
		assertEquals(2, activity.screen);
		tap(activity.marketRect);
		// Robolectric records the started intent instead of opening anything, so its action and
		// data can be read back.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.playuri), intent.getDataString());
		assertEquals(0, activity.screen);
		// The draw loop comes back on its own thread, so its start is awaited rather than asserted
		// at once.
		waitFor(() -> activity.drawLoop.thread.isAlive());
	}

	@Test
	public void exitScreenToastsWhenNoStoreAnswers() {
		start();
		// With checkActivities on, starting an intent that no activity resolves fails, which sends
		// the market tap down the toast path.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap(activity.exitRect);
		tap(activity.marketRect);
		assertEquals(activity.getString(R.string.errmarket), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.screen);
	}
}
