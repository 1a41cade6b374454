package com.ea.madden08;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.DebugLog;
import unnamed.GameMain;
import unnamed.SplashCanvas;
import unnamed.SubscriptionCanvas;

public final class NFLMidlet extends MIDlet {
	public static NFLMidlet instance;
	
	public static Display display;
	
	public static int subscriptionEnabled = 1;
	
	public static int startCount = 0;

    /**
     * Only the first start shows the splash; later starts, such as resuming after a pause, go
     * straight to the subscription check.
     */
    public final void startApp() {
    	if (startCount == 0) {
    		new SplashCanvas(this).startThread();
    		startCount++;
    	}
    	else {
    		checkSubscription();
    	}
    }
    
    public final void showCanvas(int canvas, boolean updateEventQueueLocation) {
    	// A null DebugLog.instance marks the first call, so the log, the display and the initial
    	// screen are set up once here.
    	if (DebugLog.instance == null) {
			DebugLog.createInstance();

			display = Display.getDisplay(this);
			display.setCurrent(DebugLog.instance);
		}
		else {
			display.setCurrent(DebugLog.instance);

			// On later calls, the game thread waiting on GameMain.instance is woken after its
			// canvas is shown again; the monitor must be held to call notify.
			synchronized (GameMain.instance) {
				GameMain.instance.notify();
			}
		}
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {
        try {
    		if (DebugLog.instance != null) {
	    		
    			// Config is saved and closed only if the game has started, so an exit during the
    			// splash writes nothing.
    			if (GameMain.loadComplete) {
    				Config.save();
    				Config.updateDisplay();
    			}

    			DebugLog.destroy();
    			DebugLog.clearSoftKeys();
    		}
    		
        	instance = null;
            
            SubscriptionCanvas.reset();
        }
        catch (final Throwable e) {}
        
        notifyDestroyed();
    }
    
    public final void quit() {
        try { destroyApp(true); } catch (final Exception e) {}
    }
    
    public static final void resetState() {
    }

    public static final void shutdownServices() {
        SubscriptionCanvas.promptCancel();
    }

    public final boolean checkStatus(final int status) {
        return status == 0;
    }

    public final void exit() {
        quit();
    }
    
    public void registerInstance() {
    	instance = this;
    }
    
    public void checkSubscription() {
    	System.out.println();
    	  
        // Uses the static instance, so registerInstance must have run first. A missing or
        // non-numeric property throws from parseInt.
        subscriptionEnabled = Integer.parseInt(instance.getAppProperty("Subscription_Enable"));

        // A value of 1 runs the subscription screen; any other number goes straight to the game
        // canvas.
        if (subscriptionEnabled == 1) {
        	SubscriptionCanvas.start(this, this);
        }
        else {
        	showCanvas(0, true);
        }
    }
    
    public void initInstance() {
    	registerInstance();
    }
    
    public void runSubscriptionCheck() {
    	checkSubscription();
    }
}
