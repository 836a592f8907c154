package game;

import org.junit.Test;

import unnamed.*;

public class ExploreTest {
	static void p(String s) { PlayerUnit u = World.player; System.out.println(s + " p " + (u.x >> 8) + "," + (u.y >> 8) + " st " + u.state + " anim " + u.anim + " vy " + u.vy + " g " + u.onGround + " hp " + u.attrs[0] + " mp " + u.attrs[2] + " f " + u.getFacing()); }
	@Test
	public void explore() throws Exception {
		Phone.start();
		synchronized (GameCanvas.LOCK) {
			Phone.newGame();
			Phone.ticks(3);
			int top = 999;
			GameCanvas.key(-1); Keys.release(-1);
			for (int t = 0; t < 30; t++) { Phone.ticks(1); top = Math.min(top, World.player.y >> 8); if (t%3==0) p("tap" + t); }
			System.out.println("tap apex " + top);
			top = 999; GameCanvas.key(-1);
			for (int t = 0; t < 40; t++) { Phone.ticks(1); top = Math.min(top, World.player.y >> 8); }
			Keys.release(-1);
			System.out.println("hold apex " + top); p("after hold");
			Phone.ticks(10); p("landed");
			Phone.hold(-2, 10); p("crouch");
			Phone.ticks(10); p("crouch2");
			GameCanvas.key(-4); Phone.ticks(2); Keys.release(-4); Phone.ticks(3); GameCanvas.key(-4); Keys.release(-4); Phone.ticks(1); p("dash");
			Phone.ticks(10); p("dash2");
			World.player.x = 360 << 8; World.player.y = 176 << 8; Phone.ticks(3); p("on platform");
			Phone.hold(-2, 6); p("crouched on platform");
			GameCanvas.key(-2); Phone.ticks(1); Keys.release(-2); p("drop"); Phone.ticks(20); p("dropped");
			World.player.x = 1080 << 8; World.player.y = -40 << 8; int vmax = 0; for (int t = 0; t < 40; t++) { Phone.ticks(1); vmax = Math.max(vmax, World.player.vy); if (World.player.state == 10) p("hard"); } System.out.println("vmax " + vmax); p("fell");
		}
	}
}
