/*
 * Creates the canvas and starts its loop thread only once, even when startApp runs again after a
 * pause; pausing stops the music, and destroying ends the loop.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;
	private GameCanvas canvas;

	protected void startApp() {
		instance = this;
		if (canvas == null) {
			canvas = new GameCanvas();
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		unnamed.MusicPlayer.stop();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.running = false;
	}
}
