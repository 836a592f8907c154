package game;

import org.junit.Test;

import unnamed.*;

public class ExploreTest {
	@Test
	public void explore() throws Exception {
		Phone.start();
		synchronized (GameCanvas.LOCK) {
			Phone.newGame();
			World.player.x = 400 << 8;
			Phone.ticks(2);
			Enemy e = null;
			for (int i = World.firstActive; i != -1; i = World.nextActive[i])
				if (World.actors[i].typeId == 70) e = (Enemy) World.actors[i];
			for (int t = 0; t < 320; t++) {
				if (t % 12 == 0 && t < 60) GameCanvas.key(-5);
				Phone.ticks(1);
				if (t % 8 == 0) System.out.println("t" + t + " p " + (World.player.x >> 8) + "," + (World.player.y >> 8) + " st " + World.player.state + " anim " + World.player.anim + " hp " + World.player.attrs[0]
					+ " | e " + (e.x >> 8) + "," + (e.y >> 8) + " st " + e.state + " anim " + e.anim + " hp " + e.attrs[0] + "/" + e.attrs[1] + " inW " + e.inWorld + " firing " + Actor.firing);
			}
		}
	}
}
