package game;

import org.junit.Test;

import unnamed.*;

public class ExploreTest {
	@Test
	public void explore() throws Exception {
		Phone.start();
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 40);
			PlayerUnit p = World.player;
			Effects.spawn(p.x + (100 << 8), p.y - (60 << 8), 34, 1, 5);
			Actor a = Phone.find(34);
			int[] b = new int[4];
			for (int t = 0; t < 4; t++) { a.getBounds(2, b); System.out.println("a t" + t + " " + (a.x>>8) + "," + (a.y>>8) + " vx " + a.vx + " vy " + a.vy + " st " + a.state + " mode " + a.mode + " in " + a.inWorld + " box " + java.util.Arrays.toString(b) + " anim " + a.anim); Phone.ticks(1); }
		}
	}
}
