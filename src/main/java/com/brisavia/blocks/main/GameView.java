/*
 * Surface view that turns touches into game actions according to activity.screen: 0 is the menu, 1
 * is the running game and 2 is the exit screen. Each screen checks the touch point against the
 * activity's rectangles. When the surface is created, it builds a back buffer the size of the
 * background. It then either restores a saved game, falls back to the draw loop, or redraws and
 * resumes a running game.
 */
package com.brisavia.blocks.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.brisavia.blocks90s_free.R;

/**
 * GameView.java Handles viewing of the components on canvas
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	public Context context;
	public SurfaceHolder holder;
	public Paint paint;
	final RustrisActivity activity;
	volatile boolean drawing;
	
	/**
	 * Constructor for the Class implying GameView method itself
	 * @param activity is the activity of the game
	 * @param context the context of the class
	 */
	public GameView(RustrisActivity activity, Context context)
	{
		super(context);
		this.drawing = false;
		this.paint = new Paint();
		this.activity = activity;
		this.context = context;

		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		// Registering this view as the holder's callback is what makes surfaceCreated run and
		// rebuild the buffer.
		getHolder().addCallback(this);
		holder = getHolder();
		setFocusable(true);
	}
	
	/**
	 * Returns the paint used for drawing
	 */
	public final Paint getPaint()
	{
		return paint;
	}
	
	/**
	 * Provides drawing to the canvas 
	 */
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
		
	/**
	 * Handles touches for the current screen
	 * @param m the motion event
	 * @return always true
	 */
	public final boolean onTouchEvent(MotionEvent m)
	{
		// While input is blocked, every touch is ignored, yet the method still returns true, so
		// the event counts as handled.
		if (!activity.inputBlocked)
		{
			int x = (int) m.getX();
			int y = (int) m.getY();
			switch (activity.screen)
			{
				case 0:
					if (m.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (activity.newGameRect.contains(x, y))
							activity.startNewGame();
						else if (activity.exitRect.contains(x, y))
						{
							// The repeater, the game timer and the draw loop are all stopped
							// before the exit screen is shown.
							activity.keyRepeater.stop();
							activity.gameTimer.stop();
							activity.screen = 2;
							activity.drawLoop.stop();
							activity.showExitScreen();
						}
						else if (activity.helpRect.contains(x, y))
							activity.showHelp();
						else if (activity.levelUpRect.contains(x, y))
						{
			        		// The menu is redrawn right away so the changed level shows.
			        		activity.levelUp();
							activity.drawMenu();
						}
				        else if (activity.levelDownRect.contains(x, y))
				        {
			        		activity.levelDown();
				            activity.drawMenu();
				        }
					}
					break;
				case 1:
					// Movement and rotation work only while unpaused. The pause, menu, sound and
					// controls buttons below are still handled when paused.
					if (!activity.gameTimer.isPaused())
					{
						/* Repeat delay for dropping */
						long delta = 
							activity.levelDelays[activity.level - 1] / 10L;
						// Both delays come from a tenth of the level delay. For example, 500 ms
						// gives a drop repeat of 50 ms, with a minimum of 1 ms, and a left/right
						// repeat of 250 ms.
						long keyRepeatDelay = delta;
						if (keyRepeatDelay <= 0) 
							keyRepeatDelay = 1;
						/* Repeat delay for moving left and right */ 
						long initialDelay = delta * 5L;
						
						int action = m.getAction();
						int pointerIndex = -1;
						/* repeat codes: 3 left, 4 right, 6 down */
						switch (action & MotionEvent.ACTION_MASK) 
						{
							case MotionEvent.ACTION_DOWN:
								if (activity.leftRect.contains(x, y))
									activity.keyRepeater.setRepeat(
										3, initialDelay);
								else if (activity.rightRect.contains(x, y))
									activity.keyRepeater.setRepeat(
										4, initialDelay);
								else if (activity.rotateRect.contains(x, y))
								{
									// Rotation runs once on its own thread at maximum priority
									// instead of through the key repeater.
									Thread thread = new Thread(
										new ActivityUpdateTask(this));
						            thread.setPriority(Thread.MAX_PRIORITY);
						            thread.start();
								}
								else if (activity.downRect.contains(x, y))
								{
									activity.gameTimer.setFastDrop(true);
									activity.keyRepeater.setRepeat(
										6, keyRepeatDelay);
								}
								break;
							case MotionEvent.ACTION_UP:
								// Lifting the last finger ends fast drop. Repeat code 0 matches
								// none of the repeater's moves, so it idles every 500 ms.
								activity.gameTimer.setFastDrop(false);
								activity.keyRepeater.setRepeat(0, 500L);
								break;
							case MotionEvent.ACTION_POINTER_DOWN:
								// The pointer index comes from the action's pointer bits. For
								// example, a second finger going down gives index 1.
								pointerIndex = 
									(action & MotionEvent.ACTION_POINTER_ID_MASK) >> 
									MotionEvent.ACTION_POINTER_ID_SHIFT;
								x = (int) m.getX(pointerIndex);
								y = (int) m.getY(pointerIndex);

								if (activity.rotateRect.contains(x, y))
								{
									// A second finger on the rotate area runs ActivityRefreshTask
									// on its own high-priority thread.
									Thread thread = new Thread(
										new ActivityRefreshTask(this));
						            thread.setPriority(Thread.MAX_PRIORITY);
						            thread.start();
								}
								break;
							case MotionEvent.ACTION_POINTER_UP:
								activity.gameTimer.setFastDrop(false);
								// Only two pointers are handled: if index 0 lifted, index 1 is
								// read, and for any other index, index 0 is read. This lets the
								// finger that is still down pick up its movement again.
								pointerIndex = 
									(action & MotionEvent.ACTION_POINTER_ID_MASK) >> 
									MotionEvent.ACTION_POINTER_ID_SHIFT;
								/* continue with the pointer that stays down */
								if (pointerIndex == 0)
									pointerIndex = 1;
								else
									pointerIndex = 0;
								x = (int) m.getX(pointerIndex);
								y = (int) m.getY(pointerIndex);
		
								// If the remaining finger is on none of these areas, setRepeat is
								// not called and the earlier repeat keeps running.
								if (activity.leftRect.contains(x, y))
									activity.keyRepeater.setRepeat(
										3, initialDelay);
								else if (activity.rightRect.contains(x, y))
									activity.keyRepeater.setRepeat(
										4, initialDelay);
								else if (activity.downRect.contains(x, y))
								{
									activity.gameTimer.setFastDrop(true);
									activity.keyRepeater.setRepeat(
										6, keyRepeatDelay);
								}
								break;
						}
					}
					// getAction() equals ACTION_DOWN only for the first finger, so these buttons
					// react only to that finger.
					if (m.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (activity.pauseRect.contains(x, y))
							activity.gameTimer.togglePause();
						else if (activity.menuRect.contains(x, y))
							activity.showMenu();
				        else if (activity.soundRect.contains(x, y))
				        {
				         	// The sound setting changes only when sound is available. If saving
				         	// fails, the in-memory setting is still changed.
				         	if (!SoundManager.unavailable)
				         	{
					            if (RustrisActivity.soundEnabled)
					            	RustrisActivity.soundEnabled = false;
					            else 
					            	RustrisActivity.soundEnabled = true;
					            try
					            {
					            	SaveStorage.saveSoundMode(RustrisActivity.instance, RustrisActivity.soundEnabled);
					            }
					            catch (SaveException e)
					            {
					            }
				         	}
				        }
				        else if (activity.controlsRect.contains(x, y))
				        {
				            try 
				            {
				            	// The game is paused first. The stored mode is then flipped: 0
				            	// becomes 1, and any other value becomes 0. The new mode is saved,
				            	// applied and redrawn. If loading or saving fails, the remaining
				            	// steps are skipped, but the pause stays.
				            	if (!activity.gameTimer.isPaused())
				            		activity.gameTimer.togglePause();
				            	int controlsMode = SaveStorage.loadControlsMode(RustrisActivity.instance) == 0 
				            	                                 ? 1 : 0;
				                SaveStorage.saveControlsMode(RustrisActivity.instance, controlsMode);
				                activity.setControlsMode(controlsMode);
				                activity.redrawGame();
				            }
				            catch (SaveException e)
				            {
				            }
				        }
					}
					break;
				case 2:
					if (m.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (activity.marketRect.contains(x, y))
						{
							// The store address is tried first, then the online address. A toast
							// appears only if neither can be opened.
							ActivityLauncher launcher = new ActivityLauncher(this);
				            
				            Intent intent = new Intent(Intent.ACTION_VIEW);
				            intent.setData(Uri.parse(getResources().getString(R.string.playuri)));
				            if (!launcher.startActivitySafely(intent))
				            {
				                intent.setData(Uri.parse(getResources().getString(R.string.onlineplayuri)));
					            if (!launcher.startActivitySafely(intent))
					            {
					        		String txt = getResources().getString(R.string.errmarket);
					        		Toast.makeText(RustrisActivity.instance, txt, Toast.LENGTH_SHORT).show();
					            }
				            }
						}
						// Any tap on the exit screen returns to the menu and restarts the draw
						// loop, whether or not the market area was hit.
						activity.screen = 0;
				        activity.drawLoop.start();
					}
					break;
			}
		}
		return true;
	}

	/**
	 * Size changes are ignored, because the buffer is sized from the background and not from the
	 * surface.
	 */
	public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h)
	{
	}

	/**
	 * Creates the back buffer and restores the state of the current screen
	 */
	public final void surfaceCreated(SurfaceHolder surfaceholder)
	{
		// The back buffer is made again each time the surface is created, at the background's
		// size.
		activity.bufferBitmap = Bitmap.createBitmap(activity.background.getWidth(), activity.background.getHeight(),
				Bitmap.Config.ARGB_8888);
		activity.bufferCanvas = new Canvas();
		activity.bufferCanvas.setBitmap(activity.bufferBitmap);
		
		switch (activity.screen)
		{
		// An exit screen is not kept. It is replaced by the menu, which then tries to restore a
		// save.
		case 2:
			activity.screen = 0;
			/* falls through */
        case 0: 
        	try
        	{
        		// The save is deleted before it is restored, so each save is used at most once. If
        		// the save cannot be read, only the draw loop is started.
        		GameState currentGame = SaveStorage.loadGame(RustrisActivity.instance);
        		SaveStorage.deleteSave(RustrisActivity.instance);
        		activity.restoreGame(currentGame);
        	}
        	catch (SaveException loadError)
        	{
        		activity.drawLoop.start();
        		loadError.printStackTrace();
        	}
			break;
		case 1: 
			// The game screen is redrawn before play resumes, so the new buffer is filled first.
			activity.redrawGame();
			activity.resumeGame();
			break;
		}
	}
	
	public final void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
	}
}
