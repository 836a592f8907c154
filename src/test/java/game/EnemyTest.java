/*
 * Drives enemy types through whole fights and checks their states, hit points, drops and removal.
 * Each test holds GameCanvas.LOCK for its whole body, places the player, advances the game with
 * Phone.ticks and finds actors by type id. Positions are fixed point with 8 fraction bits, so 300
 * << 8 is 300 pixels.
 */
package game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.PlayerUnit;
import unnamed.Sound;
import unnamed.StateActor;

public class EnemyTest {
	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class, so the tests share all static game state.
		Phone.start();
	}

	/** Kills an enemy with one hit and ticks until it is gone or respawning. */
	static void kill(Actor e) {
		// Leaves one hit point before a 10-point hit, so the hit exceeds what is left.
		e.attrs[0] = 1;
		e.respawnTimer = 0;
		e.takeDamage(10);
	}

	@Test
	public void type100IdlesPatrolsAttacksDiesDropsAndRespawns() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 40);
			Actor e = Phone.find(70);
			// The patrol's start: later checks keep the enemy within 44 px of it, and within 10 px
			// after it respawns.
			int origin = e.x;
			Phone.ticks(5);
			assertEquals(0, e.state);
			World.player.x = 300 << 8;
			Phone.ticks(2);
			assertEquals(10, e.state);
			for (int t = 0; t < 200; t++) {
				Phone.ticks(1);
				assertTrue(Math.abs(e.x - origin) <= 44 << 8);
			}
			// Puts the player 8 px ahead on the side the enemy faces, so 30 ticks must cost the
			// player hit points.
			World.player.x = e.x + (8 << 8) * e.getFacing();
			int hp = World.player.attrs[0];
			Phone.ticks(30);
			assertTrue(World.player.attrs[0] < hp);
			World.player.x = 300 << 8;
			Phone.ticks(30);
			int exp = World.player.attrs[35];
			kill(e);
			Phone.ticks(1);
			assertEquals(4, e.state);
			assertTrue(World.player.attrs[35] > exp);
			Phone.ticks(20);
			assertEquals(495, e.state);
			assertEquals(1, Phone.count(53));
			// Gives the respawn 200 ticks: the enemy must come back near its start with attrs[0]
			// equal to attrs[1].
			Phone.ticks(200);
			assertTrue(Math.abs(e.x - origin) <= 10 << 8);
			assertEquals(e.attrs[1], e.attrs[0]);
			assertTrue(e.attrs[0] > 0);
			// After a second kill and only 120 ticks, the enemy is expected to still be at 495.
			kill(e);
			Phone.ticks(120);
			assertEquals(495, e.state);
		}
	}

	@Test
	public void type100TakesAHurtReactionFromWeapon2() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 300);
			Phone.ticks(5);
			Actor e = Phone.find(70);
			World.player.attrs[37] = 2;
			StateActor.attackFlag = true;
			e.takeDamage(1);
			Phone.ticks(1);
			assertEquals(5, e.state);
			assertEquals(1, e.anim);
		}
	}

	@Test
	public void type101PatrolsAttacksBelowAndDies() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 560);
			Actor e = Phone.find(71);
			int x = e.x;
			Phone.ticks(10);
			assertEquals(2, e.state);
			assertTrue(e.x != x);
			World.player.x = e.x;
			World.player.y = e.y + (20 << 8);
			e.y += 6 << 8;
			Phone.ticks(1);
			assertEquals(3, e.state);
			kill(e);
			Phone.ticks(1);
			assertEquals(4, e.state);
			Phone.ticks(20);
			// Unlike type 70, which waits at 495, type 71 leaves the world 20 ticks after dying.
			assertFalse(e.inWorld);
		}
	}

	@Test
	public void bossesShowTheBarBlockRegionsAttackAndDrop() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(1, 250);
			Actor boss = Phone.find(72);
			Phone.ticks(1);
			assertEquals(1, Sound.soundFlags[14]);
			assertTrue(StateActor.blocked);
			Phone.ticks(40);
			// Type 72 uses sprite 6, whose attack anims carry events 34 and 35.
			assertTrue(Phone.count(34) + Phone.count(35) > 0);
			kill(boss);
			Phone.ticks(1);
			assertEquals(0, Sound.soundFlags[14]);
			Phone.ticks(40);
			assertFalse(boss.inWorld);
			assertFalse(StateActor.blocked);
			assertEquals(1, Phone.count(53));
			Phone.at(2, 250);
			// Type 73's flags include 32, solid to the player, so one tick at its x must push the
			// player more than 20 px away.
			Actor pusher = Phone.find(73);
			World.player.x = pusher.x;
			Phone.ticks(1);
			assertTrue(Math.abs(World.player.x - pusher.x) > 20 << 8);
		}
	}

	@Test
	public void explosivesBlastHurtShakeAndEnd() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 740);
			Actor barrel = Phone.find(74), mine = Phone.find(75), turret = Phone.find(76), bomb = Phone.find(77);
			int bx = bomb.x;
			World.player.x = barrel.x;
			int hp = World.player.attrs[0];
			World.player.respawnTimer = 0;
			// Cleared first so the blast's damage and the cooldown that Sound.schedule sets can be
			// seen.
			Sound.cooldown = 0;
			kill(barrel);
			Phone.ticks(1);
			assertTrue(World.player.attrs[0] < hp);
			assertTrue(Sound.cooldown > 0);
			assertTrue(Phone.count(504) > 0);
			Phone.ticks(60);
			assertFalse(barrel.inWorld);
			assertFalse(mine.inWorld);
			World.player.x = 700 << 8;
			int shots = 0;
			for (int t = 0; t < 40; t++) {
				Phone.ticks(1);
				shots = Math.max(shots, Phone.count(34));
			}
			assertTrue(shots > 0);
			assertTrue(Math.abs(bomb.x - bx) <= 54 << 8);
			kill(turret);
			Phone.ticks(1);
			assertFalse(turret.inWorld);
			World.player.x = bomb.x;
			Phone.ticks(1);
			assertEquals(4, bomb.state);
		}
	}

	@Test
	public void flyerAndTimedEnemy() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 640);
			Actor flyer = Phone.find(78), ghost = Phone.find(79);
			int ox = flyer.x;
			Phone.ticks(20);
			assertEquals(1, flyer.state);
			assertTrue(flyer.x != ox);
			kill(flyer);
			Phone.ticks(20);
			assertEquals(3, flyer.state);
			assertEquals(1, Phone.count(41));
			// While in state 3 the flyer sits at a negative x; the loop waits up to 260 ticks for
			// it to leave that state.
			assertTrue(flyer.x < 0);
			for (int t = 0; t < 260 && flyer.state == 3; t++)
				Phone.ticks(1);
			Phone.ticks(2);
			assertTrue(Math.abs(flyer.x - ox) < 20 << 8);
			assertTrue(flyer.attrs[0] > 0);
			Phone.ticks(200);
			assertFalse(ghost.inWorld);
		}
	}
}
