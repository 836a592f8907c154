package game;

import org.junit.Test;

import unnamed.*;

public class ExploreTest {
	static void p(String s) { PlayerUnit u = World.player; System.out.println(s + " p " + (u.x >> 8) + "," + (u.y >> 8) + " st " + u.state + " anim " + u.anim + " vy " + u.vy + " ay " + u.ay + " air " + u.airborne + " g " + u.onGround + " w " + u.attrs[37] + " cd " + PlayerUnit.weaponcd[0][0] + " firing " + Actor.firing); }
	@Test
	public void explore() throws Exception {
		Phone.start();
		synchronized (GameCanvas.LOCK) {
			Phone.newGame();
			Phone.ticks(3);
			World.player.y = -40 << 8;
			for (int t = 0; t < 40; t++) { Phone.ticks(1); p("fall" + t); }
			Phone.hold(57, 1); for (int t = 0; t < 12; t++) { Phone.ticks(1); p("sw" + t); }
			PlayerUnit.weaponcd[0][0] = 49;
			Phone.hold(-5, 1); for (int t = 0; t < 14; t++) { Phone.ticks(1); p("shot" + t); }
		}
	}
}
