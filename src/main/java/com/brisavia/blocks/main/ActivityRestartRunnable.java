/*
 * Runnable that restarts the activity and then starts its draw loop, in that order.
 */
package com.brisavia.blocks.main;

final class ActivityRestartRunnable implements Runnable
{
   final RustrisActivity activity;
    
    ActivityRestartRunnable(RustrisActivity activity)
    {
        this.activity = activity;
    }
	   
    public final void run()
    {
        activity.restart();
        activity.drawLoop.start();
    }
}
