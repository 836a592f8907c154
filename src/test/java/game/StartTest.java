/*
 * Checks that the emulated game opens on the main menu (state 2) with the expected item texts and
 * that a new game enters play (state 4) with more than three StateActor objects. It also checks
 * that -4 moves the player right and that after 130 more ticks of -4 at least one Enemy is active.
 */
package game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Enemy;
import unnamed.StateActor;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void menuThenStageTicks() {
		synchronized (GameCanvas.LOCK) {
			assertEquals(2, GameCanvas.currentState);
			assertEquals("激活正版", GameCanvas.menuItems[2]);
			assertEquals("精品游戏推荐", GameCanvas.menuItems[3]);
			Phone.newGame();
			assertEquals(4, GameCanvas.currentState);
			int enemies = 0, objects = 0;
			for (int i = World.firstActive; i != -1; i = World.nextActive[i]) {
				enemies += World.actors[i] instanceof Enemy ? 1 : 0;
				objects += World.actors[i] instanceof StateActor ? 1 : 0;
			}
			assertTrue(objects > 3);
			int x = World.player.x;
			Phone.hold(-4, 10);
			assertTrue(World.player.x > x);
			Phone.hold(-4, 120);
			Phone.ticks(5);
			enemies = 0;
			for (int i = World.firstActive; i != -1; i = World.nextActive[i])
				enemies += World.actors[i] instanceof Enemy ? 1 : 0;
			assertTrue(enemies > 0);
		}
	}
}
