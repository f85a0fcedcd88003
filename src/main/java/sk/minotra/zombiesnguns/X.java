/*
 * MIDlet entry point that owns the single MainCanvas through static fields. The constructor sets
 * platform options and registers itself as singleton. startApp creates and starts the canvas on
 * the first call and, on later resumes, restores the saved sound state and notifies the canvas.
 * The pause, lock and quit paths stop or mute sound before the canvas hides or the MIDlet ends.
 */
package sk.minotra.zombiesnguns;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class X extends MIDlet {

	public static X singleton = null;
	public static MainCanvas mainCanvas = null;
	/**
	 * This is the sound state saved by stopMusic and reapplied on the next startApp resume.
	 */
	boolean soundsState = true;

	public X() {
		super();
		// A package name containing ".nook" turns off wake-lock use.
		if (InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName().contains(".nook")) {
		    
			// no "wake lock" support
			InlogicMidletActivity.bDisableWakeLock = true;
			
		}
		
		/**
		 * Declare supported resolution.
		 */
		InlogicMidletActivity.addSupportedResolution(800, 480);
		
		singleton = this;
	}

	/**
	 * The canvas is built only once; later calls reuse it, so its state survives pause and resume.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if (mainCanvas == null) {
			mainCanvas = new MainCanvas();
			mainCanvas.startGame();
		} else {
			MainCanvas.soundManager.SetSoundOn(soundsState);
			mainCanvas.showNotify();
		}
		Display.getDisplay(this).setCurrent(mainCanvas);
		
		mainCanvas.initAdMob();
	}

	protected void pauseApp() {
		if (mainCanvas != null) {
			mainCanvas.hideNotify();
		}
	}

    public void destroyApp(boolean unconditional) {
    	MainCanvas.soundManager.Stop();
    }

    public void requestLink (String link){
     	MainCanvas.soundManager.Stop();
    	
    	// Sound is stopped and the app cleanup runs before the platform request, and the MIDlet
    	// ends even if the request throws.
    	X.singleton.destroyApp(true);
        try {
            platformRequest( link );
        } catch ( Exception e ) {
        }

        X.singleton.notifyDestroyed();
    }
    
    /**
     * Ends midlet (logically)
     */
    public static void quitApp() {
    	// The canvas is finalized and the text stream released before sound stops and the MIDlet
    	// is destroyed.
    	MainCanvas.callNotification();
		mainCanvas.finalizeInApp();
    	Resources.resTexts[0].releaseStream();
    	MainCanvas.soundManager.Stop();
        X.singleton.destroyApp( true );
        X.singleton.notifyDestroyed();
    }
	
    protected void stopMusic() {
        System.out.println("stopMusic()");
        if(mainCanvas != null && MainCanvas.soundManager != null){
        	// The current sound setting is saved before muting, so startApp can restore it.
        	soundsState = MainCanvas.soundManager.IsSoundOn();
        	MainCanvas.soundManager.SetSoundOn(false);
        }
        
        if(mainCanvas != null)
        	MainCanvas.callNotification();
    }

	/**
	 * Called when the screen gets locked; stops and mutes the sound.
	 */
	public void screenWasLocked() {
		if (mainCanvas != null) {
			MainCanvas.soundManager.Stop();

			MainCanvas.soundManager.SetSoundOn(false);
		}
	}
}
