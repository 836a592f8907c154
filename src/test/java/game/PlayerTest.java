/*
 * Checks the player's movement, shooting, weapons, magic, pickups, damage and item bookkeeping in
 * the running emulated game. Before every test newGame puts a fresh player at x 120 px on stage 0,
 * zeroes the four static PlayerUnit.weaponcd counters so earlier firing cannot delay shots, and
 * keeps World.player in p. Tests then press keys through Phone and GameCanvas, step ticks and
 * assert on p's state, anim, position and attrs. Positions are in 1/256 px, so 16 px is 16 << 8 =
 * 4096.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.ActorAnimations;
import unnamed.Keys;
import unnamed.PlayerUnit;
import unnamed.Quests;
import unnamed.Sprite;
import unnamed.StateActor;

public class PlayerTest {
	PlayerUnit p;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void newGame() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 120);
			PlayerUnit.weaponcd[0][0] = PlayerUnit.weaponcd[0][1] = PlayerUnit.weaponcd[1][0] = PlayerUnit.weaponcd[1][1] = 0;
			Phone.ticks(3);
			p = World.player;
		}
	}

	/**
	 * Presses -1, releases it after the given tick and tracks the smallest y over 40 ticks, then
	 * waits 20 ticks to land. It returns the height above ground y 272 px in 1/256 px, so apex(1)
	 * and apex(40) compare a tap with a full hold; the release after the loop covers ticks of 40
	 * or more.
	 */
	int apex(int ticks) {
		int top = p.y;
		GameCanvas.key(-1);
		for (int t = 0; t < 40; t++) {
			if (t == ticks)
				Keys.release(-1);
			Phone.ticks(1);
			top = Math.min(top, p.y);
		}
		Keys.release(-1);
		Phone.ticks(20);
		return (272 << 8) - top;
	}

	@Test
	public void walksTurnsJumpsCrouchesDropsAndDashes() {
		synchronized (GameCanvas.LOCK) {
			int x = p.x;
			// Key 51 (the 3 key) held 20 ticks moves the player over 16 px right, and key 49 (the
			// 1 key) over 16 px left.
			Phone.hold(51, 20);
			Phone.ticks(20);
			assertTrue(p.x > x + (16 << 8));
			x = p.x;
			Phone.hold(49, 20);
			Phone.ticks(20);
			assertTrue(p.x < x - (16 << 8));
			// Holding -4 for 12 ticks gives state 2; 20 ticks after release the state is 0.
			GameCanvas.key(-4);
			Phone.ticks(12);
			assertEquals(2, p.state);
			assertTrue(p.x > 60 << 8);
			Keys.release(-4);
			Phone.ticks(20);
			assertEquals(0, p.state);
			// One tick of -3 turns the player to facing -1.
			Phone.hold(-3, 1);
			assertEquals(-1, p.getFacing());
			int tap = apex(1), held = apex(40);
			assertTrue(tap > 16 << 8);
			assertTrue(held > tap + (16 << 8));
			assertEquals(0, p.state);
			assertEquals(272 << 8, p.y);
			// Holding -2 for 6 ticks gives state 9 with anim 20.
			Phone.hold(-2, 6);
			assertEquals(9, p.state);
			assertEquals(20, p.anim);
			Phone.ticks(10);
			// At (360, 176) px the player stays at y 176 over 3 ticks; then -2 held 6 ticks and a
			// second -2 tap drop the player to y 272 px within 30 ticks.
			p.x = 360 << 8;
			p.y = 176 << 8;
			Phone.ticks(3);
			assertEquals(176 << 8, p.y);
			Phone.hold(-2, 6);
			Phone.hold(-2, 1);
			Phone.ticks(30);
			assertEquals(272 << 8, p.y);
			x = p.x;
			// Two taps of -4 three ticks apart give state 16, which covers more than 30 px in 6
			// ticks.
			Phone.hold(-4, 1);
			Phone.ticks(3);
			Phone.hold(-4, 1);
			assertEquals(16, p.state);
			Phone.ticks(6);
			assertTrue(p.x > x + (30 << 8));
		}
	}

	@Test
	public void hardLandingAndFreeMove() {
		synchronized (GameCanvas.LOCK) {
			// Starting 40 px above the top, the fall passes through state 10 on some tick of the
			// next 40.
			p.y = -40 << 8;
			boolean hard = false;
			for (int t = 0; t < 40; t++) {
				Phone.ticks(1);
				hard |= p.state == 10;
			}
			assertTrue(hard);
			// After a tap of -6, -1 raises the player over 20 px in 8 ticks and, once released,
			// the height holds; holding -6 for 40 ticks brings y back to where it began.
			Phone.hold(-6, 1);
			int y = p.y;
			Phone.hold(-1, 8);
			assertTrue(p.y < y - (20 << 8));
			Phone.ticks(1);
			int top = p.y;
			Phone.ticks(10);
			assertEquals(top, p.y);
			Phone.hold(-6, 40);
			assertEquals(y, p.y);
		}
	}

	@Test
	public void shotsOnGroundCrouchedAndInTheAirHitEnemies() {
		synchronized (GameCanvas.LOCK) {
			// One tick of -5 makes exactly one type 30 actor standing, crouched under -2 (anim 21)
			// and in the air (anim 19).
			Phone.hold(-5, 1);
			Phone.ticks(4);
			assertEquals(1, Phone.count(30));
			Phone.ticks(20);
			GameCanvas.key(-2);
			Phone.ticks(6);
			Phone.hold(-5, 1);
			Keys.release(-2);
			Phone.ticks(3);
			assertEquals(21, p.anim);
			assertEquals(1, Phone.count(30));
			Phone.ticks(30);
			Phone.hold(-1, 1);
			Phone.ticks(10);
			Phone.hold(-1, 8);
			Phone.hold(-5, 1);
			Phone.ticks(3);
			assertEquals(19, p.anim);
			assertEquals(1, Phone.count(30));
			Phone.ticks(30);
			// At x 400 px, three shots 15 ticks apart lower the type 70 actor's attrs[0].
			p.x = 400 << 8;
			Phone.ticks(2);
			Actor enemy = Phone.find(70);
			int hp = enemy.attrs[0];
			for (int i = 0; i < 3; i++) {
				Phone.hold(-5, 1);
				Phone.ticks(14);
			}
			assertTrue(enemy.attrs[0] < hp);
		}
	}

	@Test
	public void weaponsOverheatAndCoolDown() {
		synchronized (GameCanvas.LOCK) {
			// Key 57 (the 9 key) sets attrs[37] to 1; with weaponcd[0][0] at 49 one shot brings it
			// to 50 and starts weaponcd[0][1], after which -5 gives anim 18, not 16, until 60
			// ticks bring the counter to 0.
			Phone.hold(57, 1);
			Phone.ticks(12);
			assertEquals(1, p.attrs[37]);
			PlayerUnit.weaponcd[0][0] = 49;
			Phone.hold(-5, 1);
			Phone.ticks(14);
			assertEquals(50, PlayerUnit.weaponcd[0][0]);
			assertTrue(PlayerUnit.weaponcd[0][1] > 0);
			Phone.hold(-5, 1);
			assertEquals(18, p.anim);
			Phone.ticks(60);
			assertEquals(0, PlayerUnit.weaponcd[0][0]);
			Phone.hold(-5, 1);
			assertEquals(16, p.anim);
		}
	}

	@Test
	public void weaponSwitchesOnlyStandingWalkingOrCrouched() {
		synchronized (GameCanvas.LOCK) {
			// Three presses of key 57 cycle attrs[37] through 1, 2 and 0 (w % 3); after 4 ticks of
			// -1 a press leaves it at 0.
			for (int w = 1; w <= 3; w++) {
				Phone.hold(57, 1);
				Phone.ticks(12);
				assertEquals(w % 3, p.attrs[37]);
			}
			Phone.hold(-1, 4);
			Phone.hold(57, 1);
			assertEquals(0, p.attrs[37]);
		}
	}

	@Test
	public void magicCostsAFifthAndManaRegenerates() {
		synchronized (GameCanvas.LOCK) {
			// Key 55 (the 7 key) gives state 13 and takes attrs[3] / 5 from attrs[2], e.g. 10 when
			// attrs[3] is 52. One point short of that cost the cast is refused, and 40 ticks bring
			// attrs[2] to exactly the cost.
			int mp = p.attrs[2];
			Phone.hold(55, 1);
			assertEquals(13, p.state);
			assertEquals(mp - p.attrs[3] / 5, p.attrs[2]);
			Phone.ticks(20);
			p.attrs[2] = (short) (p.attrs[3] / 5 - 1);
			Phone.hold(55, 1);
			assertTrue(p.state != 13);
			Phone.ticks(40);
			assertEquals(p.attrs[3] / 5, p.attrs[2]);
		}
	}

	@Test
	public void pickupsKitsAndThePet() {
		synchronized (GameCanvas.LOCK) {
			Phone.at(0, 60);
			p = World.player;
			// Both counters are zeroed so the 70-tick walk right from x 60 px can be expected to
			// collect exactly 4 stones and 1 kit; before it key 35 (the # key) leaves
			// PlayerUnit.pet null.
			StateActor.energyStones = StateActor.firstAidCount = 0;
			Phone.hold(35, 1);
			assertNull(PlayerUnit.pet);
			Phone.hold(-4, 70);
			assertEquals(4, StateActor.energyStones);
			assertEquals(1, StateActor.firstAidCount);
			p.attrs[0] = 10;
			// Key 42 (the * key) uses a kit: from 10 it adds attrs[1] / 2 to attrs[0], and from 5
			// below attrs[1] it stops at attrs[1].
			Phone.hold(42, 1);
			assertEquals(10 + p.attrs[1] / 2, p.attrs[0]);
			assertEquals(0, StateActor.firstAidCount);
			p.attrs[0] = (short) (p.attrs[1] - 5);
			StateActor.firstAidCount = 1;
			Phone.hold(42, 1);
			assertEquals(p.attrs[1], p.attrs[0]);
			// After the walk key 35 brings out the pet, which follows to within 30 px and sits 47
			// px above the player, and type 32 actors appear.
			Phone.hold(35, 1);
			assertNotNull(PlayerUnit.pet);
			p.x = 420 << 8;
			Phone.ticks(20);
			assertTrue(Math.abs(PlayerUnit.pet.x - p.x) < 30 << 8);
			p.y += 1;
			Phone.ticks(1);
			assertEquals((p.y >> 8) - 47, PlayerUnit.pet.y >> 8);
			assertTrue(Phone.count(32) > 0);
		}
	}

	@Test
	public void hitReactionAndDeath() {
		synchronized (GameCanvas.LOCK) {
			// takeDamage(10) gives state 5 and 1000 gives state 4 with anims[4][0], which -6 does
			// not leave; 1-point hits over 20 ticks end in exitStage or state 24.
			p.takeDamage(10);
			Phone.ticks(1);
			assertEquals(5, p.state);
			Phone.ticks(20);
			p.takeDamage(1000);
			Phone.ticks(1);
			assertEquals(4, p.state);
			assertEquals(ActorAnimations.anims[4][0], p.anim);
			Phone.hold(-6, 1);
			assertEquals(4, p.state);
			for (int t = 0; t < 20; t++) {
				p.takeDamage(1);
				Phone.ticks(1);
			}
			assertTrue(PlayerUnit.exitStage || GameCanvas.currentState == 24);
		}
	}

	@Test
	public void experienceLevelsAndEquipment() {
		synchronized (GameCanvas.LOCK) {
			// reward(100) with attrs[0] at 1 raises attrs[19] to 2 and refills attrs[0] to
			// attrs[1].
			int first = p.attrs[5];
			p.attrs[0] = 1;
			p.reward(100);
			Phone.ticks(1);
			assertEquals(2, p.attrs[19]);
			assertEquals(p.attrs[1], p.attrs[0]);
			int atk = p.attrs[5];
			// With 300 gold, -7, -2, -5, -2, -5, -5 spend 100 and add 5 to attrs[5]; -2, -2, -5
			// then leave one entry in Inventory.items.
			p.gold = 300;
			GameCanvas.key(-7);
			GameCanvas.key(-2);
			GameCanvas.key(-5);
			GameCanvas.key(-2);
			GameCanvas.key(-5);
			GameCanvas.key(-5);
			assertEquals(200, p.gold);
			assertEquals(atk + 5, p.attrs[5]);
			GameCanvas.key(-2);
			GameCanvas.key(-2);
			GameCanvas.key(-5);
			assertEquals(1, Inventory.items.size());
			// updateStats runs twice so a repeated bonus would show: attrs[5] stays at atk + 5 and
			// attrs[7] is 3, not 6; a new game restores attrs[5] and zeroes attrs[7] and the
			// inventory.
			EquipStats.bonus[7] = 3;
			p.updateStats();
			p.updateStats();
			assertEquals(atk + 5, p.attrs[5]);
			assertEquals(3, p.attrs[7]);
			Phone.newGame();
			assertEquals(first, World.player.attrs[5]);
			assertEquals(0, World.player.attrs[7]);
			assertEquals(0, Inventory.items.size());
		}
	}

	@Test
	public void moneyEquipmentBagQuestAndCopies() throws Exception {
		synchronized (GameCanvas.LOCK) {
			int gold = p.gold;
			PlayerUnit.addMoney(50);
			assertEquals(gold + 50, p.gold);
			p.addEquip(Item.create((short) 0, (short) 0));
			assertEquals(1, p.countItem(0));
			// A thousand identical bag items stop at a count of 999; removing 990 under 4097
			// leaves 9.
			for (int i = 0; i < 1000; i++)
				p.addBagItem(Item.create((short) 1, (short) 1));
			assertEquals(999, p.countItem(3));
			p.removeBagItem(4097, 990);
			// flags[15] set to 1 stays 1 on a tick with 9 items, becomes 99 once one more is added
			// and 98 once one is removed; with it cleared, removing the last 9 succeeds and one
			// more returns false.
			Quests.flags[15] = 1;
			Phone.ticks(1);
			assertEquals(1, Quests.flags[15]);
			p.addBagItem(Item.create((short) 1, (short) 1));
			Phone.ticks(1);
			assertEquals(99, Quests.flags[15]);
			p.removeBagItem(4097, 1);
			Phone.ticks(1);
			assertEquals(98, Quests.flags[15]);
			Quests.flags[15] = 0;
			assertTrue(p.removeBagItem(4097, 9));
			assertEquals(0, p.countItem(3));
			assertFalse(p.removeBagItem(4097, 1));
			// Writing 77 into the copy's attrs shows up in p, so copyFrom leaves both on the same
			// array.
			PlayerUnit copy = new PlayerUnit();
			copy.copyFrom(p);
			copy.attrs[4] = 77;
			assertEquals(77, p.attrs[4]);
			p.resetAll();
			assertEquals(0, p.countItem(0));
			assertEquals(1, p.attrs[19]);
			// The private static trail is read by reflection; after saveTrail the Sprite formerly
			// at index 0 is at index 1 and has p.sprite's frameIndex.
			java.lang.reflect.Field f = PlayerUnit.class.getDeclaredField("trail");
			f.setAccessible(true);
			Sprite[] trail = (Sprite[]) f.get(null);
			Sprite older = trail[0];
			p.saveTrail();
			assertSame(older, trail[1]);
			assertEquals(p.sprite.frameIndex, trail[1].frameIndex);
		}
	}
}
