package game;

import org.junit.Test;

import unnamed.*;

public class ExploreTest {
	@Test
	public void explore() throws Exception {
		Phone.start();
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 700);
			Actor f = Phone.find(76);
			for (int t = 0; t < 60; t++) { Phone.ticks(1); if (t % 3 == 0) System.out.println("f t" + t + " " + (f.x >> 8) + "," + (f.y >> 8) + " st " + f.state + " anim " + f.anim + " fr " + f.sprite.frameIndex + " in " + f.inWorld + " hp " + f.attrs[0] + " done " + f.sprite.hasFlag(4) + " shots " + Phone.count(34) + " hb " + f.hasHitbox() + " ev " + f.eventCode()); }
		}
	}
}
