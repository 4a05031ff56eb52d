/*
 * Runs the game as a MIDlet: startApp shows one GameCanvas that is kept across pauses, and
 * exitGame lets the canvas end the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class mncyMIDlet extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		// startApp runs again after a pause, so the canvas is made only once.
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exitGame() {
		// notifyDestroyed does not call destroyApp itself, so it is called here first.
		destroyApp(true);
		notifyDestroyed();
	}
}
