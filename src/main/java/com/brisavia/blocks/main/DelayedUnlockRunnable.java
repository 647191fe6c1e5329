/*
 * Runnable that waits out a lock delay based on the current level, then clears locked and sets
 * lockState to 3 while holding lockMonitor.
 */
package com.brisavia.blocks.main;

final class DelayedUnlockRunnable implements Runnable
{
    final RustrisActivity activity;

    DelayedUnlockRunnable(RustrisActivity activity)
    {
        this.activity = activity;
    }
    
    public final void run()
    {
    	try
    	{
    		// The delay is the current level's delay divided by 1.5, with a floor of 170 ms. For
    		// example, 300 gives 200, and 240 gives 160, which is raised to 170.
    		long lockTime = Math.round(
    				activity.levelDelays[activity.level - 1] / 1.5);
    		if (lockTime < 170)
    			lockTime = 170L;
    		Thread.sleep(lockTime);
        	synchronized (activity.lockMonitor)
        	{
        		activity.locked = false;
        		activity.lockState = 3;
        	}
    	}
    	catch (InterruptedException e)
    	{
    		// When the sleep is interrupted, lockState still becomes 3, but locked is left as it
    		// was.
    		activity.lockState = 3;
    	}
    }
}
