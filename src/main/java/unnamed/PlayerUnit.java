/*
 * Runs the player's actor: each tick runStateMachine reads keys, handles the actions that work in
 * any state (healing, pet summoning, mana regeneration, spells, weapon switching), then moves,
 * jumps or shoots according to the current state. playState and setState change the state and its
 * starting animation, while the try* helpers test keys and choose the next state. Stats come from
 * setLevel's level curves plus equipment bonuses in updateStats, and items sit in two Hashtables
 * keyed by the decimal item key. Static fields such as weaponcd, pet, sideJump and airActionUsed
 * carry across ticks, and render draws after-images, shadow, dust and then the body with the
 * palette chosen in setMode.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;
import game.MathUtil;
import game.EquipStats;
import game.Item;
import game.WeaponTable;
import game.World;

public final class PlayerUnit extends Actor implements ActorAnimations {
	/**
	 * Hard-fall distance in tiles; playState state 10 compares y - fallStartY against 16 * 7 << 8
	 * = 28672, which is 112 pixels in 8.8 fixed point.
	 */
	private static byte hardFallTiles = 7;

	/**
	 * Start height of a fall in 8.8 fixed point, read by playState for state 10.
	 */
	public int fallStartY;
	/**
	 * Taken from the sprite in setMode and passed to sprite.draw in render, so it always matches
	 * the current sprite set.
	 */
	private short[] palette; // 寄存用

	/**
	 * Changed by addMoney through World.player and shared by copyFrom.
	 */
	public int gold;
	// 使用道具的背包
	private Hashtable equipItems;
	/**
	 * Stackable items under the same key format as equipItems; the stack count is data[2], capped
	 * at 999 by addBagItem.
	 */
	private Hashtable bagItems;

	/**
	 * Two after-image sprites, rebuilt by resetState and rotated by saveTrail.
	 */
	private static Sprite[] trail;
	private Sprite trailTemp;
	/**
	 * resetAll fills slot 0 and slot 1 with the starting items.
	 */
	private Item[] skillSlots;
	/**
	 * Set when a jump starts from a side jump key; state 6 clears it when the start animation ends
	 * and picks anims[6][3] instead of anims[6][1].
	 */
	private static boolean sideJump = false;

	/**
	 * Ticks counted toward the next mana point; wraps at 40.
	 */
	private static int manaTicks = 0;

	public static int stage = 0;

	/**
	 * Cleared at the start of each runStateMachine and set once the death animation has finished.
	 */
	public static boolean exitStage;

	/**
	 * The summoned actor; non-null means a pet is out.
	 */
	public static Actor pet = null;
	public static boolean petSummoned = false;

	/**
	 * Allows one air action per jump; tryLand clears it.
	 */
	private static boolean airActionUsed;
	// 冷却计数器,第二个为剩余时间
	public static int[][] weaponcd = new int[2][2];

	/**
	 * Raised by reward once per kill.
	 */
	public static int kills = 0;

	/**
	 * Running counter for item uids, taken modulo 32767 in addEquip.
	 */
	private static int itemUid;

	/** The actor held or ridden: a platform, a door. */
	public Actor target;
	/** A game is running. */
	public static boolean active;
	public static int score;
	/**
	 * status becomes 12 after an accepted applyEvent, and 2 in states 12 and 13. reactMask is
	 * reset to 1548 by every setState.
	 */
	public int status, reactMask;

	static {
		trail = new Sprite[2];
	}

	/**
	 * Only the containers are built here; the stats are filled in by resetAll.
	 */
	public PlayerUnit() {
		equipItems = new Hashtable();
		bagItems = new Hashtable();
		skillSlots = new Item[2];
	}

	/**
	 * The level's values with the equipment bonuses added, keeping health, mana and experience.
	 * attrs[6] is capped at 100.
	 */
	public final void updateStats() {
		// setLevel reloads the level attributes, so health, mana and experience are read first and
		// restored after it.
		short health = attrs[0];
		short mana = attrs[2];
		short experience = attrs[35];
		setLevel(attrs[19]);
		if (health != 0)
			attrs[0] = health;
		if (mana != 0)
			attrs[2] = mana;
		attrs[35] = experience;
		// The bonuses are added after setLevel has reset attrs[4] to [8], so each call applies
		// them once. A bonus of 120 on attrs[6] ends at 100.
		attrs[4] += EquipStats.bonus[4];
		attrs[5] += EquipStats.bonus[5];
		attrs[6] += EquipStats.bonus[6];
		if (attrs[6] >= 100)
			attrs[6] = 100;
		attrs[7] += EquipStats.bonus[7];
		attrs[8] += EquipStats.bonus[8];
		// Called after every attribute has its final value.
		refresh();
	}

	/**
	 * 重置参数
	 */
	public final void resetState() {
		// The base reset runs first; the flag bits, the motion reset and the idle state are then
		// applied over it.
		super.resetState();
		flags |= 0x1000001;
		resetMotion();

		playState(0, -1, true);
		// Both trail sprites start at the current pixel position (x >> 8) with the current sprite
		// set, which saveTrail needs before its first rotation.
		trail[0] = new Sprite(Levels.spriteData[spriteIndex], x >> 8,
				y >> 8);
		trail[1] = new Sprite(Levels.spriteData[spriteIndex], x >> 8,
				y >> 8);
		dustSprite = null;
	}

	/**
	 * 清除所有状态及装备
	 */
	public final void resetAll() {
		// Every attribute is zeroed first; slots 20, 21, 22, 24 and 27 then start at -1, slots 31
		// and 33 at 1, and the level at 1.
		equipItems.clear();
		bagItems.clear();
		skillSlots = new Item[2];
		for (int i = 0; i < attrs.length; ++i)
			attrs[i] = 0;

		attrs[21] = -1;
		attrs[22] = -1;
		attrs[20] = -1;
		attrs[24] = -1;
		attrs[27] = -1;

		attrs[31] = 1;
		attrs[33] = 1;

		attrs[34] = 0;
		setLevel(1);

		showDust = false;
		afterImages.removeAllElements();
		// Weapon mode 0 and sprite set 0, matching what setMode(0, …) selects.
		attrs[37] = 0;
		spriteIndex = 0;

		// The two starting items are built with Item.create type 2 from ItemTable.classItems[0][3]
		// and [0][5], and updateStats then recomputes the stats.
		Item weapon = Item.create((short) 2, ItemTable.classItems[0][3]);
		skillSlots[0] = weapon;
		Item armor = Item.create((short) 2, ItemTable.classItems[0][5]);
		skillSlots[1] = armor;
		updateStats();
	}

	/**
	 * Indices 0 to 2 select the sprite set; any other index keeps spriteIndex but still rebuilds
	 * the sprite. With init true it plays state 14, which returns to idle when its animation ends;
	 * otherwise it plays idle at once.
	 */
	public final void setMode(int index, boolean init) {
		if (index == 0) {
			setSpriteIndex(0);
		} else if (index == 1) {
			setSpriteIndex(1);
		} else if (index == 2) {
			setSpriteIndex(2);
		}
		sprite = new Sprite(Levels.spriteData[spriteIndex], x >> 8,
				y >> 8);
		// palette has to come from the new sprite, because render draws the body with it.
		palette = sprite.data.getPalette();

		if (init) {
			playState(14, -1, true);
			return;
		}
		playState(0, -1, true);
	}

	private void setSpriteIndex(int index) {
		spriteIndex = index;
	}

	/**
	 * Only references are assigned, so both players then share the same tables, slot array and
	 * attrs; a change through one shows in the other.
	 */
	public final void copyFrom(PlayerUnit chr) {
		equipItems = chr.equipItems;
		bagItems = chr.bagItems;
		skillSlots = chr.skillSlots;
		attrs = chr.attrs;
		gold = chr.gold;
	}

	/**
	 * Bit 0x1 is set only for states 0, 1 and 2 while nothing is held or ridden, and cleared in
	 * every other case. The result is always true.
	 */
	public final boolean setState(int state) {
		super.setState(state);
		if ((state == 0 || state == 1 || state == 2) && target == null) {
			flags |= 0x00000001;
		} else {
			flags &= ~0x00000001;
		}
		reactMask = 1548;
		return true;
	}

	/**
	 * airborne is always cleared here, so tryFall and the air actions call setState directly or
	 * set airborne again afterwards.
	 */
	public final boolean playState(int state, int condition, boolean withAnim) {
		// With withAnim false the state changes but the current animation is kept. The air
		// actions set their own animation right after.
		setState(state);
		airborne = false;
		if (withAnim)
			switch (state) {
			case 0:
				setAnim(ActorAnimations.anims[0][0]);
				break;
			case 2:
				setAnim(ActorAnimations.anims[2][0]);
				break;
			case 5:
				setAnim(ActorAnimations.anims[5][0]);
				break;
			case 6:
				setAnim(ActorAnimations.anims[6][0]);
				break;
			case 9:
				setAnim(ActorAnimations.anims[9][2]);
				break;
			case 10:
				// The threshold is (16 * 7) << 8 = 28672, which is 112 pixels.
				if (y - fallStartY > 16 * hardFallTiles << 8) {
					setAnim(ActorAnimations.anims[10][0]);
				} else
					setAnim(ActorAnimations.anims[10][0]);
				break;
			case 11:
				setAnim(ActorAnimations.anims[11][0]);
				break;
			case 12:
				setAnim(ActorAnimations.anims[12][0]);
				break;
			case 13:
				setAnim(ActorAnimations.anims[13][0]);
				break;
			case 14:
				setAnim(ActorAnimations.anims[14][0]);
				break;
			default:
				break;
			}
		return true;
	}

	/**
	 * The forward (right, 8) or back (left, 4) direction key. The facing-left bit -2147483647
	 * swaps them. 4 and 8 are the same codes that steer left and right in state 17.
	 */
	private int directionKey(boolean forward) {
		if (forward ^ hasFlag(-2147483647))
			return 8;
		return 4;
	}

	/**
	 * The forward or back jump key, 64 (key 3) and 32 (key 1), swapped by the same bit.
	 * sideJumpKey(true) gives 64 while the bit is clear.
	 */
	private int sideJumpKey(boolean forward) {
		if (forward == hasFlag(-2147483647))
			return 32;
		return 64;
	}

	/**
	 * status 12 marks an event accepted by the base class.
	 */
	public final boolean applyEvent(int cmd) {
		if (super.applyEvent(cmd)) {
			status = 12;

			return true;
		}
		return false;
	}

	/**
	 * Starts walking (state 2) when the forward key is held or pressed.
	 */
	private boolean tryWalk() {
		if (Keys.isHeld(directionKey(true)) || Keys.isPressed(directionKey(true))) {
			playState(2, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * Turns around on the back key without changing the state.
	 */
	private boolean tryTurn() {
		if (Keys.isHeld(directionKey(false)) || Keys.isPressed(directionKey(false))) {
			turnAround();
			return true;
		}
		return false;
	}

	/**
	 * Key 1 jumps straight up. The forward side key jumps and sets sideJump. The back side key
	 * turns first, so the jump heads in the new facing.
	 */
	private void tryJump() {
		if (Keys.isPressed(1) || Keys.isHeld(1)) {
			playState(6, -1, true);
		} else if (Keys.isPressed(sideJumpKey(true)) || Keys.isHeld(sideJumpKey(true))) {
			playState(6, -1, true);
			sideJump = true;
		} else if (Keys.isPressed(sideJumpKey(false)) || Keys.isHeld(sideJumpKey(false))) {
			turnAround();
			sideJump = true;
			playState(6, -1, true);
		}
	}

	private boolean tryCrouch() {
		if (Keys.isPressed(2) || Keys.isHeld(2)) {
			playState(9, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * In the air, setState is used instead of playState because playState would clear airborne
	 * again; the falling animation anims[6][2] starts directly.
	 */
	private boolean tryFall() {
		if (!onGround) {
			airborne = true;
			setState(6);
			setAnim(ActorAnimations.anims[6][2]);
			return true;
		} else {
			// Positions are 8.8 fixed point and tiles are 16 pixels wide, so x 8192 is pixel
			// 32, which is tile 2. The row is read one pixel below y to get the tile under the
			// feet.
			int tileX = (x >> 8) / 16;
			int tileY = ((y >> 8) + 1) / 16;
			if (state == 9
					&& Stage.map.tileAt(tileX, tileY) == 17)
				if (Keys.isPressed(2)) {
					// Dropping through tile 17 while crouched: floor collision is turned off and y
					// moves 4096, which is 16 pixels or one tile, down.
					collideFloor = false;
					y += 4096;
					airborne = true;
					setState(6);
					setAnim(ActorAnimations.anims[6][2]);
					return true;
				}
		}
		return false;
	}

	/**
	 * Any shoot key enters state 3. Animation 16 fires; animation 18 is used while Actor.firing is
	 * set, while mode 1 is at 50 or while mode 2 is at 60. Mode 0 is never held back by the
	 * counters.
	 */
	private boolean tryShoot() {
		if (Keys.isPressed(16384) || Keys.isHeld(16384)) {
			setState(3);
			/* 枪械冷却 */
			if (!Actor.firing
					&& (weaponcd[0][0] < 50 || attrs[37] != 1)
					&& (weaponcd[1][0] < 60 || attrs[37] != 2)) {
				setAnim(16); // 攻击动作
			} else {
				if (!Actor.firing) {
					showMessage(0, "枪械未冷却", (byte) 0);
				}
				setAnim(18); // 冷却中动作
			}
			return true;
		}
		return false;
	}

	private boolean hasWeapon() {
		// Weapon switching here only cycles attrs[37] through 0, 1 and 2.
		if (attrs[37] == 0 || attrs[37] == 1 || attrs[37] == 2) {
			return true;
		}
		return false;
	}

	private boolean tryLand() {
		if (onGround) {
			airActionUsed = false;
			airborne = false;
			// 11776 is 46 pixels per tick in 8.8; a landing faster than that plays the hard
			// landing state 10.
			if (vy > 11776)
				playState(10, -1, true);
			else
				playState(0, -1, true); // 回到静止状态
			return true;
		}
		return false;
	}

	public final void applyGroupEffects() {
		// pushX, the ridden actor's speed, is added to vx before its collision test so the test
		// sees the pushed velocity. It is taken back out only when the player was blocked.
		for (int i = World.firstActive; i != -1; i = World.nextActive[i]) {
			Actor actor = World.actors[i];
			// Only actors with flag 32 take part; blockMove runs after every target that tryTarget
			// accepts.
			if (actor.hasFlag(32)) {
				if (pushX != 0 && actor == target)
					vx += pushX;
				if (actor != this && tryTarget(actor)) {
					blockMove();
					if (pushX != 0 && (contactSides & 12) != 0)
						vx -= pushX;
				}
			}
		}
	}

	/**
	 * Only kinds 107, 213, 214 and 400 are handled. A current target is dropped once the two
	 * type-1 boxes stop overlapping, which is the only path that returns false. Otherwise, kinds
	 * 107 and 400 test all four sides (mask 15) and need bits 12 in the result, while the other
	 * kinds test mask 2 and need bit 2; a match becomes the new target.
	 */
	public final boolean tryTarget(Actor actor) {
		short actorType = Levels.typeKinds[actor.typeId];
		switch (actorType) {
		case 107:
		case 213:
		case 214:
		case 400: {
			if (target == actor && target != null) {
				target.getBounds(1, Actor.rectA);
				getBounds(1, Actor.rectB);
				if (this.target == actor) {
					if (!MathUtil.intersects(Actor.rectA, Actor.rectB)) {
						contactSides = 0;
						// 清除原本对象
						this.target = null;
						return false;
					}
				}
			} else {
				boolean wide = actorType == 107 || actorType == 400;
				int result = collideSides(actor, wide ? 15 : 2);
				if (wide ? (result & 12) != 0 : (result & 2) != 0) {
					contactSides = result;
					this.target = actor;
					return true;
				}
			}
		}
			break;
		default:
			break;
		}
		return true;
	}

	public final boolean runStateMachine() {
		// The per-tick flags are reset before the base tick, so exitStage is true only in the tick
		// where death finishes.
		exitStage = false;
		Stage.needsRedraw = true;
		GameMenu.paused = false;

		if (super.runStateMachine()) {
			// Entered once: the state-4 check keeps the death animation from restarting.
			if (killed && state != 4) {
				playState(4, -1, true);
				setAnim(26);
			}
			// On level-up, setLevel raises the maximum values, experience restarts at 0, and
			// health and mana are refilled to attrs[1] and attrs[3].
			if (Actor.checkLevelUp()) {
				setLevel(attrs[19] + 1);
				attrs[35] = 0;
				attrs[0] = attrs[1];
				attrs[2] = attrs[3];
			}
			// The hit flag picks one reaction per hit: death at health 0 or less, anims[6][9] in
			// the air, anims[9][4] while crouched, else state 5. The flag and silentHit are
			// cleared so the reaction is not repeated.
			if (hasFlag(1074790400)) {
				if (attrs[0] <= 0) {
					setState(4);
					setAnim(ActorAnimations.anims[4][0]);
				} else if (state == 6)
					setAnim(ActorAnimations.anims[6][9]);
				else if (state == 9) {
					setAnim(ActorAnimations.anims[9][4]);
				} else {
					setState(5);
					if (!silentHit) {
						setAnim(ActorAnimations.anims[5][0]);
					}
				}
				clearFlag(1074790400);
				silentHit = false;
			}

			// 宠物携带
			if (petSummoned) {
				if (pet == null) {
					// The pet appears getFacing() times 3840 (15 pixels) from the player's x and
					// 12288 (48 pixels) above. While petSummoned stays set, it is re-spawned in
					// any tick where pet is null.
					int offsetX = World.player.x - World.player.getFacing()
							* 3840;
					pet = Actor.spawn(World.player
							.readParam(16403), offsetX,
							(World.player.y - 12288), false);
					pet.setAnim(0);
				}
			}

			// Event codes 8 and 9 play a sound and toggle music, 12 to 14 toggle the matching
			// option, and 15 applies the settings.
			switch (eventCode()) {
			case 8:
				Options.playSound(2, 100);
				break;
			case 9:
				Options.setMusic(!Options.musicOn);
				break;
			case 12:
				Options.vibrationOn = !Options.vibrationOn;
				break;
			case 13:
				Options.shakeOn = !Options.shakeOn;
				break;
			case 14:
				Options.flashOn = !Options.flashOn;
				break;
			case 15:
				Options.applySettings();
				break;
			default:
				break;
			}

			/* 医疗包 */
			if (state != 4) {
				if (Keys.isPressed(1024)) {
					if (StateActor.firstAidCount > 0) {
						if (attrs[0] < attrs[1]) {
							StateActor.firstAidCount--;
							// Heals half of attrs[1], rounded down, up to attrs[1], and uses one kit.
							// Nothing is used while attrs[0] is at or above attrs[1].
							attrs[0] = (short) Math.min(attrs[1], attrs[0] + attrs[1] / 2);
							refresh();
						}
					}
				}
			}

			if (Keys.isPressed(2048)) {
				// Summoning needs exactly four energy stones and no pet out. With a pet out the
				// already-summoned message is shown, else the shortage message.
				if (StateActor.energyStones == 4 && pet == null) {
					int offsetX = World.player.x - World.player.getFacing()
							* 3840;
					pet = Actor.spawn(World.player
							.readParam(16403), offsetX,
							(World.player.y - 12288), false);
					pet.setAnim(0);
					petSummoned = true;
				} else if (pet != null && StateActor.energyStones > 0) {
					showMessage(0, "宠物已被召唤", (byte) 0);
				} else
					showMessage(0, "能量能量石不足", (byte) 0);
			}
			// Without petSummoned, the pet is dropped as soon as the stones run out.
			if (!petSummoned && pet != null && StateActor.energyStones == 0) {
				pet.deactivate(false);
				pet = null;
			}

			if (GameCanvas.currentState == 4) {
				if (state != 4) {
					if (attrs[2] < attrs[3]) {
						// Mana regenerates only in GameCanvas.currentState 4 and outside the death state, one
						// point per 40 ticks while below attrs[3].
						manaTicks++;
						if (manaTicks >= 40) {
							manaTicks = 0;
							attrs[2]++;
						}
					}
				}
			}

			/* 普通魔法攻击 */
			if (state != 4) {
				if (Keys.isPressed(512)) {
					// The spell costs attrs[3] / 5 in integer division. With attrs[3] 50, it needs
					// and spends 10. Nothing is charged while already in state 13.
					if (attrs[2] < (attrs[3] / 5)) {
						showMessage(0, "魔能不足", (byte) 0);
					} else {
						if (state != 13) {
							playState(13, -1, true);
							attrs[2] -= (attrs[3] / 5);
						}
					}
				}
			}

			/* 切换武器 */
			if (Keys.isPressed(256)) {
				// Switching works only while idle, walking or crouched, cycles 0 → 1 → 2 → 0, and
				// plays state 14 through setMode.
				if (state == 0 || state == 2 || state == 9) {
					attrs[37]++;
					if (attrs[37] > 2) {
						attrs[37] = 0;
					}
					setMode(attrs[37], true);
				}
			}

			switch (state) {
			case 0: {
				int anim0 = ActorAnimations.anims[0][0];
				if (tryFall())
					break;
				boolean dashed = false;
				// A double tap on either direction starts state 16. dashed then keeps shooting and
				// the other actions from running in the same tick.
				if (Keys.isDoubleTapped(8) || Keys.isDoubleTapped(4)) {
					setState(16);
					setAnim(24);
					dashed = true;
				}
				if (!dashed && tryShoot())
					break;
				// Other actions run only while the base idle animation plays. Turning and
				// crouching end the tick; jump and walk are both tried.
				if (!dashed && anim == anim0) {
					if (tryTurn())
						break;
					if (tryCrouch())
						break;
					tryJump();
					tryWalk();
				}
			}
				break;
			case 2: {
				// Counts ticks spent in the first walk animation; it is reset when the second one
				// starts.
				timer++;
				int anim0 = ActorAnimations.anims[2][0];
				int anim1 = ActorAnimations.anims[2][1];
				if (tryFall())
					break;
				if (tryShoot())
					break;
				if (tryCrouch())
					break;
				if (anim == anim0) {
					if (Keys.isHeld(directionKey(true))) {
						tryJump();
						break;
					}
					// After more than eight ticks in the first walk animation, the walk moves on
					// to its second one.
					if (timer > 8) {
						timer = 0;
						setAnim(anim1);
						break;
					}
					playState(0, -1, true);
				} else if (anim == anim1)
					if (tryTurn()) {
						playState(0, -1, true);
						break;
					} else if (sprite.hasFlag(4))
						playState(0, -1, true);
				break;
			}
			case 3: {
				if (tryFall())
					break;
				// At the end of the animation, holding key 128 replays animation 16; otherwise the
				// player idles and flag bits 1073807360 are cleared.
				if (sprite.hasFlag(4)) {
					if (Keys.isHeld(128)) {
						sprite.setAnim(16);
					} else {
						playState(0, -1, true);
						clearFlag(1073807360);
					}
				}
				if (anim == 16) {
					// Effects start at the corner of the type-2 box, shifted back to 8.8. Damage
					// is attrs[4] plus upgrades row 0, 1 or 3 for modes 0, 1 and 2.
					if (isAttackFrame()) {
						getBounds(2, Actor.rectA);
						if (attrs[37] == 0) {
							Effects.spawn(
									Actor.rectA[0] << 8,
									Actor.rectA[1] << 8,
									eventCode(), getFacing(), attrs[4]
											+ WeaponTable.upgrades[0][0]);
						} else if (attrs[37] == 1) {
							Effects.spawn(
									Actor.rectA[0] << 8,
									Actor.rectA[1] << 8,
									eventCode(), getFacing(), attrs[4]
											+ WeaponTable.upgrades[1][0]);
							if (weaponcd[0][0] < 50) {
								weaponcd[0][0]++;
							}
							if (weaponcd[0][0] == 50) {
								// With upgrades[2][1] at 2, the remaining time is 30 - 6 = 24.
								weaponcd[0][1] = 30 - WeaponTable.upgrades[2][1] * 3;// 武器冷却时间
							}
						} else if (attrs[37] == 2) {
							Effects.spawn(
									Actor.rectA[0] << 8,
									Actor.rectA[1] << 8,
									eventCode(), getFacing(), attrs[4]
											+ WeaponTable.upgrades[3][0]);
							if (weaponcd[1][0] < 60) {
								weaponcd[1][0]++;
							}
							if (weaponcd[1][0] == 60) {
								// With upgrades[4][1] at 3, the remaining time is 60 - 9 = 51.
								weaponcd[1][1] = 60 - WeaponTable.upgrades[4][1] * 3;
							}
						}
					}
				} else
					clearAttack();
			}
				break;
			case 4:
				if (anim == ActorAnimations.anims[4][0] && sprite.hasFlag(4)) {
					exitStage = true;
				}
				break;
			case 5: {
				if (sprite.hasFlag(4)) {
					playState(0, -1, true);
				}
			}
				break;
			case 6: {
				int anim0 = ActorAnimations.anims[6][0];
				int anim1 = ActorAnimations.anims[6][1];
				int anim2 = ActorAnimations.anims[6][2];
				int anim3 = ActorAnimations.anims[6][3];
				int anim6 = ActorAnimations.anims[6][6];
				int anim4 = ActorAnimations.anims[6][4];
				int anim5 = ActorAnimations.anims[6][5];
				int anim9 = ActorAnimations.anims[6][9];
				boolean skipKeys = false;
				// In the air, landing is checked first; a landing skips the key handling and the
				// animation chain below.
				if (airborne) {
					if (tryLand())
						skipKeys = true;
					else {
						boolean shot = false;
						// Shooting in the air uses animation 19 and takes the tick's place of the
						// jump keys; the cooldown test is the same as in tryShoot.
						if (anim != 19 && Keys.isPressed(16384)) {
							clearFlag(1077936128);
							if (!Actor.firing
									&& (weaponcd[0][0] < 50 || attrs[37] != 1)
									&& (weaponcd[1][0] < 60 || attrs[37] != 2)) {
								setAnim(19);
							} else if (!Actor.firing) {
								showMessage(0, "枪械未冷却", (byte) 0);
							}
							shot = true;
						}
						if (!shot) {
							// Key 1 gives one air action per jump and only with a weapon mode; the
							// state stays 6 and only the animation changes.
							if (Keys.isPressed(1) && hasWeapon()
									&& !airActionUsed) {
								airActionUsed = true;
								playState(6, -1, false);
								setAnim(anim6);
							} else if (!airActionUsed && airborne) {
								if ((Keys.isPressed(sideJumpKey(true))) && hasWeapon()) {
									airActionUsed = true;
									playState(6, -1, false);
									setAnim(anim5);
									// Side air actions also spawn the effect actor from
									// readParam(16399) at the player's position; the back key
									// version turns afterwards.
									Actor effect = Actor.spawn(
											readParam(16399), x, y,
											true);
									effect.setAnim(9);
								} else if ((Keys.isPressed(sideJumpKey(false)))
										&& hasWeapon()) {
									airActionUsed = true;
									playState(6, -1, false);
									setAnim(anim5);
									Actor effect = Actor.spawn(
											readParam(16399), x, y,
											true);
									effect.setAnim(9);
									turnAround();
								}
							}
							if (Keys.isPressed(directionKey(false))
									&& anim != ActorAnimations.anims[3][3]) {
								turnAround();
							}
							if (Keys.isPressed(directionKey(true))
									|| (Keys.isHeld(directionKey(true)))) {
								// Forward sets vx to facing << 11, which is 8 pixels per tick.
								vx = getFacing() << 11;
							}

							if (vy > 0) {
								// While falling, ay steps by 256 up to 768: from 0 it goes 256,
								// 512, 768 and stays there.
								ay = ay == 768 ? 768 : ay + 256;
							}
							// For the first 4 * Timing.scale() ticks of a rise, holding the key
							// lifts by 256 per tick; otherwise half of ay is added as gravity.
							if (vy <= 0
									&& timer < (4 * Timing.scale())) {
								// 向上g速
								if (anim == ActorAnimations.anims[6][1]) {
									if (Keys.isHeld(1))
										vy -= 256;
									else
										vy += ay >> 1;
								}
								// 向下g速
								else if (anim == ActorAnimations.anims[6][3]) {
									if (Keys.isHeld(sideJumpKey(true))
											|| (Keys.isHeld(directionKey(true)) && Keys
													.isHeld(1))) {
										vy -= 256;
									} else
										vy += ay >> 1;
								}
							}
						}
						if (vy <= 0) {
							// Touching a ceiling ends the rise at once.
							if (ceilingHit) {
								vy = 0;
							}
						}
					}
				}
				if (!skipKeys) {
					// Animation chain: the start animation leads to anims[6][1], or to anims[6][3]
					// after a side jump. Both of those, and the air actions, switch to their
					// falling animations once vy turns non-negative.
					if (anim == anim0 && sprite.hasFlag(4)) {
						if (sideJump) {
							sideJump = false;
							setAnim(ActorAnimations.anims[6][3]);
						} else
							setAnim(anim1);
					} else if (anim == anim1) {
						if (anim != anim0) {
							airborne = true;
						}
						if (vy >= 0) {
							clearFlag(1077936128);
							setAnim(anim2);
						}

					} else if (anim == anim3 || anim == anim6
							|| anim == anim5) {
						if (anim != anim0) {
							airborne = true;
						}
						if (vy >= 0) {
							clearFlag(1077936128);
							sprite.setFrame(8);
							setAnim(anim4);
						}

					} else if (anim == 19) {
						// The air shot holds the player still until its animation ends, then
						// falling resumes with the restarted anims[6][2].
						vy = 0;
						ay = 0;
						vx = 0;
						ax = 0;
						if (isAttackFrame()) {
							getBounds(2, Actor.rectA);
							if (attrs[37] == 0) {
								Effects.spawn(
										Actor.rectA[0] << 8,
										Actor.rectA[1] << 8,
										eventCode(), getFacing(), attrs[4]
												+ WeaponTable.upgrades[0][0]);
							} else if (attrs[37] == 1) {
								Effects.spawn(
										Actor.rectA[0] << 8,
										Actor.rectA[1] << 8,
										eventCode(), getFacing(), attrs[4]
												+ WeaponTable.upgrades[1][0]);
								if (weaponcd[0][0] < 50) {
									weaponcd[0][0]++;
								}
								if (weaponcd[0][0] == 50) {
									weaponcd[0][1] = 30 - WeaponTable.upgrades[2][1] * 3;// 武器冷却时间
								}
							} else if (attrs[37] == 2) {
								Effects.spawn(
										Actor.rectA[0] << 8,
										Actor.rectA[1] << 8,
										eventCode(), getFacing(), attrs[4]
												+ WeaponTable.upgrades[3][0]);
								if (weaponcd[1][0] < 60) {
									weaponcd[1][0]++;
								}
								if (weaponcd[1][0] == 60) {
									weaponcd[1][1] = 60 - WeaponTable.upgrades[4][1] * 3;
								}
							}
						} else
							clearAttack();
						if (sprite.hasFlag(4)) {
							clearFlag(1077936128);
							setAnim(anim2);
							restartAnim();
						}
					} else if (anim == anim9) {
						// Air hit reaction: facing is updated, the fall is checked at the
						// animation end, and landing is checked every tick.
						updateFacing();
						if (sprite.hasFlag(4))
							tryFall();
						tryLand();
					}
				}
			}
				break;
			case 9: {
				int anim0 = ActorAnimations.anims[9][0];
				int anim1 = ActorAnimations.anims[9][1];
				int anim2 = ActorAnimations.anims[9][2];
				int anim4 = ActorAnimations.anims[9][4];
				int anim5 = ActorAnimations.anims[9][5];
				if (tryFall())
					break;
				// anims[9][2] is the crouch-down animation from playState and leads to the held
				// crouch anims[9][0]; anims[9][1] stands up into idle.
				if (anim == anim2) {
					if (sprite.hasFlag(4)) {
						setAnim(anim0);
					}
				} else if (anim == anim1) {
					if (sprite.hasFlag(4)) {
						playState(0, -1, true);
					}
				} else if (anim == anim0) {
					if (Keys.isPressed(1)) {
						setAnim(ActorAnimations.anims[9][1]);
						Keys.clear();
					} else if (Keys.isPressed(16384)
							|| (Keys.isHeld(16384))) {
						// A crouched shot keeps state 9 with animation 21; while cooling, it moves
						// to state 3 with animation 18.
						if (!Actor.firing
								&& (weaponcd[0][0] < 50 || attrs[37] != 1)
								&& (weaponcd[1][0] < 60 || attrs[37] != 2)) {
							setState(9);
							setAnim(21);
						} else {
							setState(3);
							if (!Actor.firing) {
								showMessage(0, "枪械未冷却", (byte) 0);
							}
							setAnim(18);
						}
						Keys.clear();
					} else {
						if (anim == 20) {
							if (!tryTurn())
								tryWalk();
						}
					}
				} else if (anim == anim4) {
					if (sprite.hasFlag(4)) {
						setAnim(anim0);
					}
				} else if (anim == anim5) {
					if (sprite.hasFlag(4)) {
						setAnim(anim0);
					}
					// anims[9][5] spawns effects on attack frames in the same way as state 3.
					if (isAttackFrame()) {
						getBounds(2, Actor.rectA);
						if (attrs[37] == 0) {
							Effects.spawn(
									Actor.rectA[0] << 8,
									Actor.rectA[1] << 8,
									eventCode(), getFacing(), attrs[4]
											+ WeaponTable.upgrades[0][0]);
						} else if (attrs[37] == 1) {
							Effects.spawn(
									Actor.rectA[0] << 8,
									Actor.rectA[1] << 8,
									eventCode(), getFacing(), attrs[4]
											+ WeaponTable.upgrades[1][0]);
							if (weaponcd[0][0] < 50) {
								weaponcd[0][0]++;
							}
							if (weaponcd[0][0] == 50) {
								weaponcd[0][1] = 30 - WeaponTable.upgrades[2][1] * 3;// 武器冷却时间
							}
						} else if (attrs[37] == 2) {
							Effects.spawn(
									Actor.rectA[0] << 8,
									Actor.rectA[1] << 8,
									eventCode(), getFacing(), attrs[4]
											+ WeaponTable.upgrades[3][0]);
							if (weaponcd[1][0] < 60) {
								weaponcd[1][0]++;
							}
							if (weaponcd[1][0] == 60) {
								weaponcd[1][1] = 60 - WeaponTable.upgrades[4][1] * 3;
							}
						}
					} else
						clearAttack();
				}
			}
				break;
			case 10: {
				// At the end of the hard landing, the back key turns, the forward key walks, and
				// otherwise the player idles.
				if (sprite.hasFlag(4)) {
					tryTurn();
					if (!tryWalk())
						playState(0, -1, true);
				}
				break;
			}
			case 12: {
				status = 2;

				if (sprite.hasFlag(4)) {
					playState(0, -1, true);
				}
				break;
			}
			case 13: {
				// status stays 2 for the spell and returns to 0 when its animation ends.
				status = 2;
				if (tryFall())
					break;

				if (sprite.hasFlag(4)) {
					playState(0, -1, true);
					status = 0;
				}
				if (isAttackFrame()) {
					getBounds(2, Actor.rectA);
					if (attrs[37] == 2) {
						// Only weapon mode 2 casts. With attrs[4] 21, the damage is 21 * 3 / 2 =
						// 31 plus upgrades[3][0].
						int spellDamage = World.player.attrs[4] * 3 / 2;
						spellDamage += WeaponTable.upgrades[3][0];
						Effects.spawn(
								Actor.rectA[0] << 8,
								Actor.rectA[1] << 8,
								eventCode(), getFacing(), spellDamage);
					} else
						clearAttack();
				}
				break;
			}
			case 14: {
				boolean isEnd = sprite.hasFlag(4);
				if (anim == ActorAnimations.anims[14][0] && isEnd)
					playState(0, -1, true);
			}
				break;
			case 16: {
				// The dash (state 16, set by a double tap with animation 24) returns to idle at
				// its end; its attack frames only clear the attack.
				if (sprite.hasFlag(4)) {
					playState(0, -1, true);
				}
				if (isAttackFrame()) {
					getBounds(2, Actor.rectA);
					clearAttack();
				}
			}
				break;
			case 17: {
				// Velocity is zeroed every tick, so it moves only while keys 1, 2, 4 or 8 are
				// held, at 5 pixels (1280) per tick.
				tryTurn();
				vx = 0;
				vy = 0;
				if (Keys.isHeld(1))
					vy = -5 * 256;
				if (Keys.isHeld(2))
					vy = 5 * 256;
				if (Keys.isHeld(4))
					vx = -5 * 256;
				if (Keys.isHeld(8))
					vx = 5 * 256;
			}
				break;

			default:
				break;
			}

			// In GameCanvas.currentState 2 or 23 the tick stops here and returns false. That skips the facing
			// update and any forced scene state.
			if (GameCanvas.currentState == 2 || GameCanvas.currentState == 23) {
				return false;
			}
			// A forced scene state replaces the state through setState, which leaves the animation
			// as it is.
			updateFacing();
			if (Scene.forceState) {
				setState(Scene.forcedState);
			}
		}

		// Runs even when the base tick returned false. Key 4097 is (1 << 12) | 1, bag item 1 in
		// countItem's format. Ten or more sets the flag to 99; dropping below ten from 99 sets it
		// to 98.
		if (Quests.flags[15] > 0 && Quests.flags[15] < 100) {
			short count = 0;
			Item item;
			if ((item = (Item) bagItems
					.get("4097")) != null)
				count = item.getCount();
			if (count >= 10 && Quests.flags[15] < 99)
				Quests.flags[15] = 99;
			else if (count < 10 && Quests.flags[15] == 99)
				Quests.flags[15] = 98;
		}
		return true;
	}

	public final void render(Graphics g) {
		if (sprite == null)
			return;
		// 画残影
		if (afterImages.size() > 0)
			drawAfterImages(g, (x >> 8) - Scene.cameraX,
					pixelY() - Scene.cameraY);
		drawBackLayer(g);
		if (showDust) {
			// The dust sprite is built on first use and released with showDust cleared when its
			// animation ends, so it plays once per showDust.
			if (dustSprite == null || dustSprite.data == null) {
				dustSprite = new Sprite(Levels.spriteData[Levels.dustSpriteId], 0, 0,
						6);
			}
			getBounds(1, Actor.rectA);
			dustSprite.setPosition(x >> 8,
					Actor.rectA[1]);
			dustSprite.setDirection(1);
			dustSprite.draw(g, null);
			dustSprite.update();
			if (dustSprite.hasFlag(4)) {
				dustSprite.release();
				dustSprite = null;
				showDust = false;
			}
		}
		// 画玩家
		sprite.setPosition(x >> 8, y >> 8);
		sprite.draw(g, palette);
	}

	public static boolean addMoney(int amount) {
		// No cap is applied; a negative amount subtracts. It acts on World.player, not on an
		// instance.
		World.player.gold += amount;
		return true;
	}

	public final boolean addEquip(Item item) {
		item.data[2]++;
		// Each call adds one entry; an item whose key is already present replaces the earlier
		// entry. With itemUid at 32768, the uid becomes 1.
		item.setUid(itemUid++ % 32767);
		this.equipItems.put(String.valueOf(item.getKey()), item);

		System.out.println("增加装备： " + item.getName());
		return true;
	}

	public final int countItem(int item) {
		int counter = 0;
		int bag = 0;
		int id = -1;
		// 装备
		if (item >= ItemTable.equips.length) {
			bag = 1;
			id = item - ItemTable.equips.length;
		} else {
			id = item;
		}
		short itemid = (short) (bag << 12 | id);
		if (bag == 0) {
			Item iref = Item.create((short) 0, (short) id);
			if (iref == null) {
				return 0;
			} else {
				String itemname = iref.getName();
				for (Enumeration e = equipItems.keys(); e.hasMoreElements();) {
					Item i = (Item) equipItems.get(e.nextElement());
					// 计算装备数量
					if (i.getName().equals(itemname))
						counter++;
				}
			}
			return counter;
		} else {
			Item i = null;
			if ((i = (Item) bagItems.get(itemid + "")) == null)
				counter = 0;
			else
				counter = i.data[2];
			return counter;
		}
	}

	public final boolean addBagItem(Item item) {
		// A stack of the same kind gets one more, up to 999, and the passed item is not stored.
		// Otherwise the item itself is stored with its own data[2] raised by one.
		for (Enumeration e = bagItems.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Item i = (Item) bagItems.get(key);
			// 仍然可堆放
			if (Item.sameKind(i, item)) {
				i.data[2]++;
				if (i.data[2] > 999) {
					i.data[2] = 999;
				}
				return true;
			}
		}
		item.data[2]++;
		bagItems.put(String.valueOf(item.getKey()), item);

		System.out.println("增加物品： " + item.getName());
		return true;
	}

	public final boolean removeBagItem(int key, int count) {
		Item item = null;

		if ((item = (Item) bagItems.get(String
				.valueOf(key))) == null) {
			System.out
					.println("丢弃的物品不存在，id =  " + (key & 0xfff));
			return (false);
		}

		// The entry is removed once the result reaches 0 or less. With data[2] 5 and count 5, it
		// is removed.
		int num = item.data[2] - count;
		if (num > 0)
			item.data[2] = (short) num;
		else {
			item.data[2] = (short) num;
			bagItems.remove(String.valueOf(key));
		}
		return true;
	}

	public final void saveTrail() {
		// The older trail sprite is reused as the newest in trail[1], and the previous newest
		// moves to trail[0], so no sprite is allocated per call.
		trailTemp = trail[0];
		trail[0] = trail[1];

		trailTemp.setAnim(anim);
		trailTemp.frameIndex = sprite.frameIndex;
		trailTemp.setPosition(x >> 8, y >> 8);
		trailTemp.setDirection(sprite.getDirection());
		trail[1] = trailTemp;
	}

	/** Level n: the attributes from the player's curves in Stats; 6 to 8 have none and start at 0. */
	public final void setLevel(int n) {
		// attrs[0] and attrs[2] are left as they are; runStateMachine refills them on level-up,
		// and updateStats restores them.
		attrs[19] = (short) n;
		attrs[6] = attrs[7] = attrs[8] = 0;
		attrs[1] = (short) Stats.value(0, 0, n);
		attrs[3] = (short) Stats.value(0, 3, n);
		attrs[4] = (short) Stats.value(0, 4, n);
		attrs[5] = (short) Stats.value(0, 5, n);
	}

	/** Experience for a kill of an enemy of level lvl. */
	public final void reward(int lvl) {
		attrs[35] += lvl;
		kills++;
	}

	/** Rides the platform while standing on its top, falling or at rest. */
	public final void updateRide(Actor platform) {
		getBounds(1, Actor.rectA);
		platform.getBounds(1, Actor.rectB);
		// The test needs horizontal overlap, vy of 0 or more, and feet from 2 pixels above the top
		// down to 8 + (vy >> 8) pixels below it. At vy 1024 that reaches 12 pixels below.
		if (vy >= 0 && rectA[0] < rectB[2] && rectB[0] < rectA[2] && rectA[3] >= rectB[1] - 2
				&& rectA[3] <= rectB[1] + 8 + (vy >> 8)) {
			// The push of the platform ridden before does not carry on to this one.
			if (target != platform)
				pushX = 0;
			target = platform;
			onGround = true;
			vy = 0;
		} else if (target == platform) {
			target = null;
		}
	}

	boolean carried() {
		// True only while riding a kind-214 actor.
		return target != null && Levels.typeKinds[target.typeId] == 214;
	}

	/** A killed player takes no more hits until revived, so the death animation runs to its end. */
	public void takeDamage(int n) {
		if (!killed)
			super.takeDamage(n);
	}

	/** The player faces the object, standing. */
	public final boolean canUse(Actor a) {
		return isFacing(a) && onGround;
	}

	private void drawAfterImages(Graphics g, int sx, int sy) {
		g.setColor(0x406040);
		for (int i = 0; i < afterImages.size(); i++) {
			int[] p = (int[]) afterImages.elementAt(i);
			// The player's own x cancels out, so each rectangle's left edge sits at p[0] - cameraX
			// - 8. The box is 16 by 28 and ends at the stored point.
			g.drawRect(sx + p[0] - (x >> 8) - 8, sy + p[1] - (y >> 8) - 28, 16, 28);
		}
	}

	/** The shadow under the player. */
	private void drawBackLayer(Graphics g) {
		g.setColor(0x101010);
		// A 16 by 4 ellipse centred on the player's pixel x, from 2 pixels above y.
		g.fillArc((x >> 8) - Scene.cameraX - 8, (y >> 8) - Scene.cameraY - 2, 16, 4, 0, 360);
	}
}
