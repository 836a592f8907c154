package game;

import org.microemu.app.Headless;

import unnamed.Actor;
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

	public static int count(int type) {
		int n = 0;
		for (int i = World.firstActive; i != -1; i = World.nextActive[i])
			n += World.actors[i].typeId == type && World.actors[i].inWorld ? 1 : 0;
		return n;
	}

	public static Actor find(int type) {
		for (int i = World.firstActive; i != -1; i = World.nextActive[i])
			if (World.actors[i].typeId == type && World.actors[i].inWorld)
				return World.actors[i];
		return null;
	}

	/** A new game on a stage with the player at x px on the ground, the actors there placed. */
	public static void at(int stage, int x) {
		newGame();
		if (stage != 0)
			World.loadStage(stage);
		World.player.x = x << 8;
		ticks(2);
	}
}
