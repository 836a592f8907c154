package game;

import org.microemu.app.Headless;

import unnamed.Keys;

/** Starts the game's MIDlet once inside MicroEmulator and drives it as the loop does. */
public final class Phone {
	public static synchronized void start() throws InterruptedException {
		if (GameMIDlet.instance == null) {
			new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
							"game.GameMIDlet" });
				}
			}).start();
			for (int i = 0; i < 100 && GameMIDlet.instance == null; i++)
				Thread.sleep(100);
			Thread.sleep(300);
		}
	}

	/** Main menu, then a new game on the first stage; the caller holds GameCanvas.LOCK. */
	public static void newGame() {
		GameCanvas.setState(2);
		GameCanvas.menuIndex = 0;
		GameCanvas.key(-5);
		Keys.clear();
	}

	public static void ticks(int n) {
		for (int i = 0; i < n; i++)
			GameCanvas.step();
	}

	/** Holds a key for n ticks. */
	public static void hold(int code, int n) {
		GameCanvas.key(code);
		ticks(n);
		Keys.release(code);
	}
}
