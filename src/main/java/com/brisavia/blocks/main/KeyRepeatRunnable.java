package com.brisavia.blocks.main;

/**
 * Repeats the held move on its own thread until stop is called. Any keyCode other than 3, 4 or 6
 * makes each pass do nothing.
 */
final class KeyRepeatRunnable implements Runnable
{
	final RustrisActivity activity;
    public volatile Thread thread;
    private boolean stopped;
    private boolean paused;
    private volatile int keyCode;
    private volatile long repeatDelay;
    private boolean dirty;
	    
    public KeyRepeatRunnable(RustrisActivity activity)
    {
        this.activity = activity;
        this.thread = null;
        this.stopped = false;
        this.paused = false;
        this.keyCode = 0;
        this.repeatDelay = 100L;
        this.dirty = false;
    }
	   
    public final void start()
    {
        boolean wasStopped = this.stopped;
        this.stopped = false;
        this.paused = false;
        // A new thread is made when none exists, the old one has ended or was stopped, so start
        // on a running repeater keeps its thread. A stopped one ends once it sees its successor.
        if (this.thread == null)
        {
            this.thread = new Thread(this);
            this.thread.start();
        }
        else if (!this.thread.isAlive() || wasStopped)
        {
        	this.thread = new Thread(this);
        	this.thread.start();
        }
    }

    public final void setRepeat(int code, long delay)
    {
	    // Setting the same code and delay again does nothing, so a held key keeps its rhythm. A
	    // change interrupts the sleep so it takes effect at once.
	    if ((code != this.keyCode) 
	    	|| (delay != this.repeatDelay))
	    {
	    	this.keyCode = code;
	    	this.repeatDelay = delay;
	    	// After a change, the move runs at once, the next one follows 100 ms later, and from
	    	// then on moves come every repeatDelay.
	    	this.dirty = true;
	        if ((this.thread != null) && (this.thread.isAlive()))
	            this.thread.interrupt();
	    }
    }
    
    public final void stop()
    {
        this.stopped = true;
        this.paused = false;
        if ((this.thread != null) && (this.thread.isAlive()))
            this.thread.interrupt();
    }
    
    public final void run()
    {
	    // An interrupt only ends the current sleep. The loop exits once stopped, or another thread
	    // in its place, is seen at the top.
	    while (!this.stopped && this.thread == Thread.currentThread())
	    {
	    	try
	    	{
	    		while (this.paused)
	    		{
	    			try
	    			{
	    				Thread.sleep(100L);
	    			}
	                catch (InterruptedException localInterruptedException)
	                {
	                    // While paused, interrupts are ignored unless stop has been called.
	                    if (this.stopped)
	                    	throw localInterruptedException;
	                }
	    		}
	            /* 3: left, 4: right, 6: down */
	            switch (this.keyCode)
		        {
		  	        case 3:
		                this.activity.movePiece(-1, false, false);
		                break;
			        case 4:
			            this.activity.movePiece(1, false, false);
			            break;
			        case 6:
			            this.activity.movePiece(0, true, false);
			            break;
		        }
	            Thread.yield();
	            if (!this.dirty)
	                Thread.sleep(this.repeatDelay);
	            else 
	            {
	                Thread.sleep(100L);	
	                this.dirty = false;
	            }
	    	}
	    	catch (InterruptedException e)
	        {
	        }
    	}
    }
}
