package game;

import org.junit.Test;

import unnamed.*;

public class ExploreTest {
	@Test
	public void explore() throws Exception {
		Phone.start();
		synchronized (GameCanvas.LOCK) {
			Phone.newGame();
			Phone.hold(-4, 18);
			Phone.ticks(5);
			Actor m = Phone.find(51);
			int[] b = new int[4], pb = new int[4];
			Actor.findAt(m.id, b); World.player.getBounds(1, pb);
			System.out.println("M " + (World.player.x >> 8) + " menu " + java.util.Arrays.toString(b) + " p " + java.util.Arrays.toString(pb) + " st " + m.state + " id " + m.id + " pst " + World.player.state);
			Phone.hold(-5, 1);
			System.out.println("M open " + StateActor.menuOpen + " st " + m.state);
		}
	}
}
