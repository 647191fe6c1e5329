/*
 * Starts the activity, fires the surface's creation callbacks by hand, waits a second for the draw
 * loop and writes the offscreen buffer to target/screen.png. Native graphics mode makes
 * Robolectric draw real pixels into the bitmap.
 */
package com.brisavia.blocks.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a device would and writes what it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunGame {
	@Test
	public void run() throws Exception {
		RustrisActivity activity = Robolectric.buildActivity(RustrisActivity.class).setup().get();
		SurfaceHolder holder = activity.gameView.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.gameView).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		Thread.sleep(1000L);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// The drawing code draws into the buffer while holding this same holder, so holding it
			// here keeps the PNG from being taken in the middle of a frame.
			synchronized (holder) {
				activity.bufferBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
