/*
 * Drives stage objects in the running emulated game. Each test starts a fresh game with Phone.at
 * at a chosen stage and x position, finds actors by type id with Phone.find or Phone.count, and
 * feeds key presses and ticks through Phone and GameCanvas. It then asserts on the static game
 * state that results. That state is shared by every test, so flags, bonuses and stage limits are
 * set before use or put back after, and each body holds GameCanvas.LOCK, as Phone.newGame asks of
 * its caller.
 */
package game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.Camera;
import unnamed.Effects;
import unnamed.Keys;
import unnamed.PlayerUnit;
import unnamed.Quests;
import unnamed.Sound;
import unnamed.StateActor;
import unnamed.Stats;
import unnamed.WorldMap;

public class ObjectTest {
	/**
	 * Phone.start launches the MIDlet only while GameMIDlet.instance is null, so every test class
	 * in one JVM shares one emulator.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Each shot is a one-tick press of key -5 followed by 15 idle ticks, 16 ticks per shot;
	 * strongholdFallsAfterFiveHits counts hits at this pace.
	 */
	static void shoot(int times) {
		for (int i = 0; i < times; i++) {
			Phone.hold(-5, 1);
			Phone.ticks(15);
		}
	}

	@Test
	public void regionsBoundTheCameraAndOpenStageSelect() {
		synchronized (GameCanvas.LOCK) {
			// maxStage is reset to 0 first, so the check below proves that entering the region at
			// x 40 raised it to World.stageCount - 2 rather than a value left by an earlier test.
			StateActor.maxStage = 0;
			Phone.at(0, 40);
			assertTrue(Camera.bounded);
			assertEquals(1440, Camera.limits[2]);
			assertEquals(World.stageCount - 2, StateActor.maxStage);
			// On stage 1 at x 560 px no region is active yet, which activeRegion reports as -1.
			Phone.at(1, 560);
			Phone.ticks(5);
			assertEquals(-1, StateActor.activeRegion);
			Actor boss = Phone.find(72);
			// With attrs[0] set to 1, takeDamage(10) ends the actor held as boss in one hit; 40
			// ticks later region 2 is active and Camera.limits[0] is 480.
			boss.attrs[0] = 1;
			boss.takeDamage(10);
			Phone.ticks(40);
			assertEquals(2, StateActor.activeRegion);
			assertEquals(480, Camera.limits[0]);
		}
	}

	@Test
	public void pickupsCapCoinsPayWithBonusAndTimeOut() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 100);
			// energyStones starts at 4, so walking onto the pickup at x 130 px (130 << 8 = 33280
			// in the 1/256 px units of actor positions) leaves the count at 4 and the type 42
			// actor still in the world.
			StateActor.energyStones = 4;
			Phone.ticks(1);
			World.player.x = 130 << 8;
			Phone.ticks(2);
			assertEquals(4, StateActor.energyStones);
			assertTrue(Phone.find(42).inWorld);
			// bonus[10] is set only around the pickup at x 260 px and cleared at once, since
			// EquipStats is static and would leak into later tests; with it the payout is expected
			// to be 36 gold.
			EquipStats.bonus[10] = 20;
			int gold = World.player.gold;
			World.player.x = 260 << 8;
			Phone.ticks(2);
			EquipStats.bonus[10] = 0;
			assertEquals(gold + 36, World.player.gold);
			// A type 41 actor spawned in the air at (600, 200) px comes to rest at y 272 px (272
			// << 8 = 69632) within 200 ticks and leaves the world within 200 more.
			Actor coin = Actor.spawn(41, 600 << 8, 200 << 8, false);
			Phone.ticks(200);
			assertEquals(272 << 8, coin.y + 0);
			Phone.ticks(200);
			assertFalse(coin.inWorld);
		}
	}

	@Test
	public void crateBreaksWithAnEffect() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 250);
			Actor crate = Phone.find(52);
			// One tick of -5 at x 250 px hits the crate: 8 ticks later its anim is 1 and a type 40
			// actor exists, and 20 more ticks remove it.
			Phone.hold(-5, 1);
			Phone.ticks(8);
			assertEquals(1, crate.anim);
			assertTrue(Phone.count(40) > 0);
			Phone.ticks(20);
			assertFalse(crate.inWorld);
		}
	}

	@Test
	public void doorOpensWithTheDemonKeyFromTheShop() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 1260);
			Actor door = Phone.find(59);
			// Holding -4 for 20 ticks still leaves the player more than 8 px short of the door, so
			// the closed door blocks the way.
			Phone.hold(-4, 20);
			assertTrue(World.player.x < door.x - (8 << 8));
			// -4 stays pressed while -1 is held for 40 ticks; the next assert shows the player
			// still ends on the near side of the door.
			GameCanvas.key(-4);
			Phone.hold(-1, 40);
			Keys.release(-4);
			Phone.ticks(20);
			assertTrue(World.player.x < door.x);
			Phone.hold(-5, 1);
			assertEquals(0, door.state);
			// With 500 gold, the keys -7, -2, -5, three -2 and -5 make the purchase; exactly one
			// item 2 is expected on the player and one entry in Inventory.items.
			World.player.gold = 500;
			GameCanvas.key(-7);
			GameCanvas.key(-2);
			GameCanvas.key(-5);
			for (int i = 0; i < 3; i++)
				GameCanvas.key(-2);
			GameCanvas.key(-5);
			assertEquals(1, World.player.countItem(2));
			assertEquals(1, Inventory.items.size());
			GameCanvas.key(-7);
			GameCanvas.key(-5);
			// -7 then -5 reach state 13, and two -7 presses return to state 4, the play state
			// Phone.newGame leaves the game in.
			assertEquals(13, GameCanvas.currentState);
			GameCanvas.key(-7);
			GameCanvas.key(-7);
			assertEquals(4, GameCanvas.currentState);
			Phone.ticks(20);
			// Pressing -5 at the door while holding the item sets door.state to 1 and uses the
			// item up, so both counts fall to 0.
			Phone.hold(-5, 1);
			assertEquals(1, door.state);
			assertEquals(0, Inventory.items.size());
			assertEquals(0, World.player.countItem(2));
			Phone.ticks(20);
			Phone.hold(-4, 20);
			assertTrue(World.player.x > door.x);
			// Reloading stage 0 at x 1260 px brings the door back with anim 2 and lets the player
			// walk past, while a new game through Phone.at resets its state to 0.
			World.loadStage(0);
			World.player.x = 1260 << 8;
			Phone.ticks(2);
			door = Phone.find(59);
			assertEquals(2, door.anim);
			Phone.hold(-4, 20);
			assertTrue(World.player.x > door.x);
			Phone.at(0, 1260);
			assertEquals(0, Phone.find(59).state);
			assertEquals(0, Sound.messageTicks);
		}
	}

	@Test
	public void dialogShowsAndItsResultEndsTheObject() {
		synchronized (GameCanvas.LOCK) {
			// Both values are static and the test checks that they change, so they are cleared
			// first.
			Quests.flags[15] = 0;
			StateActor.doneFlags[0] = false;
			Phone.at(0, 370);
			Actor npc = Phone.find(58);
			Phone.hold(-5, 1);
			// One tick of -5 beside the npc sets World.mode to 32; the next -5 ends it, and one
			// tick later the npc is gone with doneFlags[0] and flags[15] set.
			assertEquals(32, World.mode);
			GameCanvas.key(-5);
			Phone.ticks(1);
			assertFalse(npc.inWorld);
			assertTrue(StateActor.doneFlags[0]);
			assertEquals(1, Quests.flags[15]);
			// A new game brings the npc back and resets flags[15] to 0.
			Phone.at(0, 370);
			assertNotNull(Phone.find(58));
			assertEquals(0, Quests.flags[15]);
		}
	}

	@Test
	public void strongholdFallsAfterFiveHits() {
		synchronized (GameCanvas.LOCK) {
			// doneFlags[1] is cleared so the fort is placed, and counters[9] is read first so the
			// later check compares with it, not with a fixed number.
			StateActor.doneFlags[1] = false;
			Phone.at(0, 1150);
			Actor fort = Phone.find(60);
			int cleared = Stats.counters[9];
			Phone.ticks(1);
			// A single tick in range sets soundFlags[14] and blocked.
			assertEquals(1, Sound.soundFlags[14]);
			assertTrue(StateActor.blocked);
			// Four shots leave attrs[0] at 1 with doneFlags[1] still unset; the fifth raises
			// counters[9] by one and marks WorldMap.cleared[0][4].
			shoot(4);
			assertEquals(1, fort.attrs[0]);
			assertFalse(StateActor.doneFlags[1]);
			shoot(1);
			assertEquals(cleared + 1, Stats.counters[9]);
			assertTrue(StateActor.doneFlags[1]);
			assertTrue(WorldMap.cleared[0][4]);
			Phone.ticks(20);
			assertFalse(fort.inWorld);
			assertFalse(StateActor.blocked);
			// Phone.newGame is expected to zero counters[9] and clear the map mark and
			// doneFlags[1], so this progress does not carry into the next game.
			Phone.newGame();
			assertEquals(0, Stats.counters[9]);
			assertFalse(WorldMap.cleared[0][4]);
			assertFalse(StateActor.doneFlags[1]);
		}
	}

	@Test
	public void switchTakesTheFireKeyUntilItsFlagIsSet() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 1180);
			Actor sw = Phone.find(57);
			// Five ticks of -5 beside the switch produce no type 30 actor.
			GameCanvas.key(-5);
			Phone.ticks(5);
			Keys.release(-5);
			assertEquals(0, Phone.count(30));
			// tileFlags[0] is set for one tick and cleared at once because it is static; that
			// single tick removes the switch.
			StateActor.tileFlags[0] = 1;
			Phone.ticks(1);
			StateActor.tileFlags[0] = 0;
			assertFalse(sw.inWorld);
		}
	}

	@Test
	public void emitterLauncherOrbsAndEffects() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 540);
			// shots keeps the peak count of type 37 actors over 40 ticks, as each can leave the
			// world between samples.
			int shots = 0;
			for (int t = 0; t < 40; t++) {
				Phone.ticks(1);
				shots = Math.max(shots, Phone.count(37));
			}
			assertTrue(shots > 0);
			// An orb 60 px ahead and 40 px above the player, given bonus 7, is expected within 40
			// ticks to add exactly 7 to PlayerUnit.score and leave the world.
			StateActor orb = (StateActor) Actor.spawn(53, World.player.x + (60 << 8), World.player.y - (40 << 8), false);
			orb.bonus = 7;
			int score = PlayerUnit.score;
			Phone.ticks(40);
			assertEquals(score + 7, PlayerUnit.score);
			assertFalse(orb.inWorld);
			// An orb 200 px away is still in state 0 after 10 ticks.
			orb = (StateActor) Actor.spawn(53, World.player.x + (200 << 8), World.player.y - (40 << 8), false);
			Phone.ticks(10);
			assertEquals(0, orb.state);
			Phone.at(0, 1120);
			Actor launcher = Phone.find(55);
			int y = launcher.y;
			// With the player at its x the launcher rises within 3 ticks (a smaller y is higher,
			// as falling actors settle at y 272 px) and leaves within 20 more.
			World.player.x = launcher.x;
			Phone.ticks(3);
			assertTrue(launcher.y < y);
			Phone.ticks(20);
			assertFalse(launcher.inWorld);
		}
	}

	@Test
	public void attacksInEachModeAndFallingShots() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 40);
			PlayerUnit p = World.player;
			// Each type, spawned 10 px above the player, costs attrs[0] within 2 ticks;
			// respawnTimer is zeroed before and 20 ticks pass after, so a timer from the last hit
			// does not carry over.
			int[] hurting = { 31, 35, 504, 36 };
			for (int i = 0; i < hurting.length; i++) {
				p.respawnTimer = 0;
				int hp = p.attrs[0];
				Effects.spawn(p.x, p.y - (10 << 8), hurting[i], 1, 5);
				Phone.ticks(2);
				assertTrue("type " + hurting[i], p.attrs[0] < hp);
				Phone.ticks(20);
			}
			// A type 34 spawned 100 px right and 60 px above the player moves left and down after
			// 2 ticks, toward the player.
			Effects.spawn(p.x + (100 << 8), p.y - (60 << 8), 34, 1, 5);
			Phone.ticks(2);
			Actor aimed = Phone.find(34);
			assertTrue(aimed.vx < 0 && aimed.vy > 0);
			// A type 32 spawned 40 px above with a last argument of 0 is gone within 2 ticks.
			Effects.spawn(p.x, p.y - (40 << 8), 32, 1, 0);
			Phone.ticks(2);
			assertEquals(0, Phone.count(32));
			// The one-tick step of this type 37 actor is equal in x (leftward) and y (downward), a
			// 45 degree path toward the player, and it leaves within 40 ticks.
			Effects.spawn(p.x + (100 << 8), p.y - (100 << 8), 37, 1, 0);
			Actor diagonal = Phone.find(37);
			int x = diagonal.x, y = diagonal.y;
			Phone.ticks(1);
			assertEquals(x - diagonal.x, diagonal.y - y);
			Phone.ticks(40);
			assertFalse(diagonal.inWorld);
			// A type 40 spawned at the player is gone within 10 ticks.
			Effects.spawn(p.x, p.y, 40, 1, 0);
			Phone.ticks(10);
			assertEquals(0, Phone.count(40));
		}
	}

	@Test
	public void platformsCarryThePlayer() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 940);
			Actor moving = null, lift = null;
			// Both platforms have type 56, so position splits them: the one left of x 1000 px is
			// moving and the other is lift; Phone.find would return only one.
			for (int i = World.firstActive; i != -1; i = World.nextActive[i])
				if (World.actors[i].typeId == 56 && World.actors[i].x < 1000 << 8)
					moving = World.actors[i];
				else if (World.actors[i].typeId == 56)
					lift = World.actors[i];
			Phone.ticks(60);
			assertTrue(moving.x > 980 << 8);
			World.player.x = moving.x;
			// The player is placed 8 px above the platform's y; after 2 ticks World.player.target
			// is that platform, and over 10 ticks x changes with it while y stays at platform y
			// minus 8 px.
			World.player.y = moving.y - (8 << 8);
			Phone.ticks(2);
			assertSame(moving, World.player.target);
			int px = World.player.x;
			Phone.ticks(10);
			assertTrue(World.player.x != px);
			assertEquals(moving.y - (8 << 8), World.player.y);
			// On the lift the player's x stays the same over 10 ticks while target is the lift.
			World.player.x = lift.x;
			World.player.y = lift.y - (8 << 8);
			Phone.ticks(1);
			px = World.player.x;
			Phone.ticks(10);
			assertSame(lift, World.player.target);
			assertEquals(px, World.player.x);
		}
	}

	@Test
	public void stageSelectMenuMovesBacksAndStartsAStage() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 40);
			// -5 on the type 51 actor opens the menu; two -2 presses put the cursor on maxStage
			// and two -1 presses put it back on 0.
			Actor menu = Phone.find(51);
			Phone.hold(-5, 1);
			assertTrue(StateActor.menuOpen);
			Phone.hold(-2, 1);
			Phone.hold(-2, 1);
			assertEquals(StateActor.maxStage, StateActor.menuCursor);
			Phone.hold(-1, 1);
			Phone.hold(-1, 1);
			assertEquals(0, StateActor.menuCursor);
			// -7 closes the menu within one tick, back in play state 4 with the menu actor in
			// state 0.
			GameCanvas.key(-7);
			Phone.ticks(1);
			assertFalse(StateActor.menuOpen);
			assertEquals(4, GameCanvas.currentState);
			assertEquals(0, menu.state);
			// Reopening, one -2 and -5 start stage 1.
			Phone.hold(-5, 1);
			Phone.hold(-2, 1);
			Phone.hold(-5, 1);
			assertEquals(1, PlayerUnit.stage);
		}
	}
}
