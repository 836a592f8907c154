package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.MathUtil;
import game.World;

/**
 * Base of every object in a stage. Positions and speeds are 8.8 fixed point; boxes are pixels
 * {left, top, right, bottom}. update() runs when the actor is activated, runStateMachine() every
 * tick.
 */
public class Actor {
	/** Added to vy every tick by the base motion while the actor is not standing. */
	static final int GRAVITY = 256;

	public static int[] tmpBox = new int[4], tmpPos = new int[4], rectA = new int[4], rectB = new int[4];
	private static int[] ownBox = new int[4], otherBox = new int[4];

	/** A shot is in the air: the player cannot fire another one until it ends. */
	public static boolean firing;
	/** Set by a stronghold while the player stands next to it: tiles do not stop the player. */
	public static boolean ignoreCollision;

	public int x, y, vx, vy, ax, ay;
	public int prevX, prevY;
	public int pushX;
	public short[] attrs = new short[40];
	public int[] params = new int[12];
	public int state, anim, timer, mode, landAnim, iconIndex;
	public int flags;
	private int[] flagWords = new int[3];
	public Sprite sprite;
	public int typeId, id = -1;
	public int spriteIndex;
	public int respawnTimer, lifeTimer, contactSides;
	public boolean pinned, inWorld;
	public boolean killed, silentHit, airborne, onGround, ceilingHit, collideFloor = true;
	public boolean finished, atRest, inView, acted;
	public boolean showDust;
	public Sprite dustSprite;
	public Vector afterImages = new Vector();
	/** Placement params as {index, value} pairs, read before the type's own. */
	short[] placeParams;

	/** On activation: the template's mode and speeds, and the first-tick bit the kinds' init blocks read. */
	public void update() {
		mode = readParam(0x4000);
		landAnim = readParam(0x4001);
		iconIndex = readParam(0x4002);
		vx = getFacing() * readParam(0x4003) << 8;
		vy = readParam(0x4004) << 8;
		ay = readParam(0x4005);
		lifeTimer = readParam(0x4006);
		addFlag(0x40080000);
	}

	/** The common step: motion of physical types, timers and the animation. */
	public boolean runStateMachine() {
		prevX = x;
		prevY = y;
		timer++;
		if (respawnTimer > 0)
			respawnTimer--;
		if (lifeTimer > 0 && --lifeTimer == 0) {
			deactivate(false);
			return false;
		}
		if ((Levels.typeFlags[typeId] & 2) != 0)
			updateMotion();
		if (sprite != null) {
			sprite.update();
			refreshSprite();
			if (sprite.started() && sprite.row()[11] != 0)
				vy = sprite.row()[11] << 8;
		}
		return inWorld && !GameMenu.paused;
	}

	public void render(Graphics g) {
		if (sprite != null && state != 495) {
			refreshSprite();
			sprite.draw(g, null);
		}
	}

	public void resetState() {
		resetMotion();
		applyGravity();
		setState(0);
	}

	public void resetMotion() {
		clearInput();
		vy = 0;
	}

	public void clearInput() {
		vx = ax = 0;
	}

	public void applyGravity() {
		ay = 0;
		onGround = false;
	}

	public boolean setState(int s) {
		state = s;
		timer = 0;
		return true;
	}

	public boolean applyEvent(int cmd) {
		return setState(cmd);
	}

	public void setAnim(int a) {
		anim = a;
		if (sprite != null)
			sprite.setAnim(a);
	}

	public final void changeState(int a, int spriteMode) {
		setAnim(a);
		sprite.setMode(spriteMode);
	}

	/** Word 0 holds raw bits; 0x40000000 selects word 1 and 0x80000000 word 2 on the low 30 bits. */
	public final boolean hasFlag(int f) {
		int w = f >>> 30;
		return w == 0 ? (flags & f) != 0 : (flagWords[w] & f & 0x3FFFFFFF) != 0;
	}

	public final void addFlag(int f) {
		int w = f >>> 30;
		if (w == 0)
			flags |= f;
		else
			flagWords[w] |= f & 0x3FFFFFFF;
	}

	public final void clearFlag(int f) {
		int w = f >>> 30;
		if (w == 0)
			flags &= ~f;
		else
			flagWords[w] &= ~(f & 0x3FFFFFFF);
	}

	/** Facing left is the word-2 bit 1 that also swaps the player's forward key. */
	public final int getFacing() {
		return hasFlag(0x80000001) ? -1 : 1;
	}

	public final void setFacing(int f) {
		if (f < 0)
			addFlag(0x80000001);
		else
			clearFlag(0x80000001);
		if (sprite != null)
			sprite.setDirection(getFacing());
	}

	public final void turnAround() {
		setFacing(-getFacing());
	}

	public final void updateFacing() {
		if (sprite != null)
			sprite.setDirection(getFacing());
	}

	public final void aimAt(Actor a) {
		setFacing(a.x < x ? -1 : 1);
	}

	public final boolean isFacing(Actor a) {
		return (a.x - x) * getFacing() >= 0;
	}

	/** Box of a kind (1 body, 2 attack) of the current frame; an empty attack box is a point. */
	public final void getBounds(int kind, int[] box) {
		int px = x >> 8, py = y >> 8;
		short[] r = sprite == null ? null : sprite.row();
		if (r == null || state == 495 || kind == 2 && (r[4] < 0 || r[4] != sprite.frameIndex)) {
			box[0] = box[2] = px;
			box[1] = box[3] = py;
			return;
		}
		int f = getFacing();
		int x1 = kind == 1 ? -r[2] / 2 : r[5], x2 = kind == 1 ? r[2] / 2 : r[5] + r[7];
		box[0] = px + (f > 0 ? x1 : -x2);
		box[2] = px + (f > 0 ? x2 : -x1);
		box[1] = py + (kind == 1 ? -r[3] : r[6]);
		box[3] = py + (kind == 1 ? 0 : r[6] + r[8]);
	}

	public final boolean hasHitbox() {
		getBounds(2, ownBox);
		return ownBox[0] != ownBox[2];
	}

	/** The current frame's event (the template of its effect), on the tick the frame starts. */
	public final int eventCode() {
		return sprite == null ? 0 : sprite.event();
	}

	public final boolean isAttackFrame() {
		return hasHitbox() && eventCode() != 0;
	}

	/** No attack this frame: the attack-landed bit goes. */
	public final void clearAttack() {
		clearFlag(0x40010000);
	}

	public final boolean touches(Actor a) {
		getBounds(1, ownBox);
		a.getBounds(1, otherBox);
		return MathUtil.intersects(ownBox, otherBox);
	}

	public final boolean canInteract(Actor a) {
		getBounds(2, ownBox);
		a.getBounds(1, otherBox);
		return MathUtil.intersects(ownBox, otherBox);
	}

	/** Sides of a's box that this actor's box touches: 1 its bottom, 2 its top, 4 its left, 8 its right. */
	public final int collideSides(Actor a, int mask) {
		if (!touches(a))
			return 0;
		int sides = 0;
		int below = ownBox[3] - otherBox[1], above = otherBox[3] - ownBox[1];
		int left = ownBox[2] - otherBox[0], right = otherBox[2] - ownBox[0];
		int minY = Math.min(below, above), minX = Math.min(left, right);
		if (minY <= minX)
			sides = below < above ? (vy >= 0 ? 2 : 0) : 1;
		else
			sides = left < right ? 4 : 8;
		return sides & mask;
	}

	/** Stops this actor against the actor it collided with (PlayerUnit.target's sides). */
	public final void blockMove() {
		if ((contactSides & 12) != 0) {
			x = prevX;
			vx = 0;
		}
	}

	/** Loses n health (types that count their own hits keep it), then a few ticks unhittable. */
	public void takeDamage(int n) {
		if (respawnTimer > 0 || n <= 0)
			return;
		if ((Levels.typeFlags[typeId] & 16) == 0)
			attrs[0] -= n;
		if (attrs[0] <= 0) {
			attrs[0] = 0;
			killed = true;
		}
		respawnTimer = 5 * Timing.scale();
		addFlag(0x40100000);
	}

	/** Clamps health and mana to their maximums after the attributes change. */
	public final void refresh() {
		if (attrs[0] > attrs[1])
			attrs[0] = attrs[1];
		if (attrs[2] > attrs[3])
			attrs[2] = attrs[3];
	}

	/** Removes the actor from the world; with respawn it waits hidden and intangible in state 495. */
	public final void deactivate(boolean respawn) {
		if (respawn) {
			setState(495);
		} else {
			inWorld = false;
			if (mode == 4)
				firing = false;
		}
	}

	/** A param of the placement, else of the type; keys are 0x4000 | index. */
	public final short readParam(int key) {
		int i = key & 0x3FFF;
		short v = find(placeParams, i);
		if (v == Short.MIN_VALUE)
			v = find(Levels.typeParams[typeId], i);
		return v == Short.MIN_VALUE ? 0 : v;
	}

	private static short find(short[] pairs, int i) {
		for (int k = 0; pairs != null && k < pairs.length; k += 2)
			if (pairs[k] == i)
				return pairs[k + 1];
		return Short.MIN_VALUE;
	}

	/** Applies this tick's animation step and speed, then gravity while not standing. */
	public final void stepMotion() {
		if (onGround && vy > 0)
			vy = 0;
		if (sprite != null)
			x += getFacing() * sprite.row()[10] << 8;
		x += vx;
		y += vy;
		vx += ax;
		vy += ay;
		if (!onGround)
			vy += GRAVITY;
	}

	/** Moves and stops at the stage's tiles. */
	public final void updateMotion() {
		stepMotion();
		getBounds(1, tmpBox);
		moveWithin(tmpBox, getFacing());
		if (onGround && state != 17)
			vx = 0;
	}

	/**
	 * Pushes the body box out of solid tiles. onGround and atRest on landing (vy keeps the landing
	 * speed for this tick), ceilingHit on a ceiling, finished when a wall or a ledge is ahead.
	 */
	public final void moveWithin(int[] box, int facing) {
		getBounds(1, box);
		Stage m = Stage.map;
		boolean wasGround = onGround;
		finished = atRest = ceilingHit = false;
		if (m == null || box[0] == box[2])
			return;
		onGround = false;
		int cx = (box[0] + box[2]) / 2;
		if (vy >= 0) {
			int from = box[3] - (y - prevY >> 8);
			for (int ty = Math.max(from, 0) / 16; ty <= box[3] / 16; ty++) {
				int t = m.tileAt(cx / 16, ty);
				if (t == 1 || t == 17 && collideFloor && from <= ty * 16) {
					if (!wasGround && vy > 11776)
						showDust = true;
					y -= (box[3] - ty * 16) << 8;
					atRest = !wasGround;
					onGround = true;
					ay = 0;
					break;
				}
			}
		} else if (m.tileAt(cx / 16, box[1] / 16) == 1 && !ignoreCollision) {
			y += (16 - box[1] % 16) << 8;
			vy = 0;
			ceilingHit = true;
		}
		if (onGround || vy > 0)
			collideFloor = true;
		int ahead = facing > 0 ? box[2] : box[0] - 1;
		int midY = (box[1] + box[3]) / 2;
		if (m.tileAt(ahead / 16, midY / 16) == 1 && !ignoreCollision) {
			x = prevX;
			finished = true;
		} else if (onGround && m.tileAt(ahead / 16, (box[3] + 1) / 16) == 0) {
			finished = true;
		}
		if (carried())
			onGround = true;
		if (y >> 8 > m.rows.length * 16 + 64)
			killed = true;
	}

	/** Stands on a moving platform. */
	boolean carried() {
		return false;
	}

	public final void refreshSprite() {
		sprite.setPosition(x >> 8, y >> 8);
		sprite.setDirection(getFacing());
	}

	/** Moves by the speed, as a moving platform does while it travels. */
	public final void moveBySpeed() {
		x += vx;
		y += vy;
	}

	public final void restartAnim() {
		sprite.setFrame(0);
		sprite.clearFlag(4);
	}

	public final void showMessage(int value, String text, byte style) {
		Sound.message(text, style);
	}

	public final boolean isOnScreen() {
		getBounds(1, ownBox);
		return ownBox[2] >= Scene.cameraX && ownBox[0] <= Scene.cameraX + 240 && ownBox[3] >= Scene.cameraY
				&& ownBox[1] <= Scene.cameraY + 320;
	}

	public final boolean isOffScreen(int mx, int my) {
		int px = x >> 8, py = y >> 8;
		return px < Scene.cameraX - mx || px > Scene.cameraX + 240 + mx || py < Scene.cameraY - my
				|| py > Scene.cameraY + 320 + my;
	}

	public final int timeScale() {
		return Timing.scale();
	}

	public final int pixelY() {
		return y >> 8;
	}

	/** The player within range pixels ahead (or on either side). */
	public final boolean playerWithin(int range, boolean eitherSide) {
		return Math.abs(World.player.x - x) <= range << 8 && (eitherSide || isFacing(World.player));
	}

	public final boolean checkTimer(int count, int unit) {
		return timer >= count * unit;
	}

	/** Area damage of an explosion: the effect template fx with the blast's power. */
	public final void blast(int power, short fx) {
		Effects.spawn(x, y, fx, getFacing(), power);
	}

	public final void applyContactDamage() {
		if (touches(World.player))
			World.player.takeDamage(attrs[4]);
	}

	/** Kind 2: a prop that falls and rests on the stage. */
	public final void defaultBehavior() {
		updateMotion();
	}

	/** The nearest live actor of a type (-1 any) with one of the type flags, within range px. */
	public final Actor findNearest(int type, int typeFlags, int range, int dx, int dy) {
		Actor best = null;
		int bestD = range * range + 1;
		for (int i = World.firstActive; i != -1; i = World.nextActive[i]) {
			Actor a = World.actors[i];
			if (a == this || !a.inWorld || a.attrs[0] <= 0 || type != -1 && a.typeId != type
					|| (Levels.typeFlags[a.typeId] & typeFlags) == 0)
				continue;
			int ddx = (a.x >> 8) - (x >> 8) - dx, ddy = (a.y >> 8) - (y >> 8) - dy;
			if (ddx * ddx + ddy * ddy < bestD) {
				bestD = ddx * ddx + ddy * ddy;
				best = a;
			}
		}
		return best;
	}

	public static boolean checkLevelUp() {
		short[] a = World.player.attrs;
		return a[35] >= Stats.value(0, 1, a[19]);
	}

	/** The body box of the placed actor with this id. */
	public static void findAt(int id, int[] box) {
		for (int i = World.firstActive; i != -1; i = World.nextActive[i])
			if (World.actors[i].id == id) {
				World.actors[i].getBounds(1, box);
				return;
			}
	}

	/** A new actor of a template, not yet in the world. */
	public static Actor preload(int tmpl, boolean flip) {
		Actor a = Levels.typeClass[tmpl] == 1 ? (Actor) new Enemy() : Levels.typeClass[tmpl] == 2
				? (Actor) new PlayerUnit() : new StateActor();
		a.typeId = tmpl;
		a.flags = Levels.typeFlags[tmpl] & 0x28;
		if ((Levels.typeFlags[tmpl] & 1) != 0)
			a.addFlag(0x80000008);
		a.pinned = (Levels.typeFlags[tmpl] & 4) != 0;
		a.spriteIndex = Levels.typeSprite[tmpl];
		a.sprite = new Sprite(Levels.spriteData[a.spriteIndex], 0, 0);
		a.setFacing(flip ? -1 : 1);
		return a;
	}

	/** Creates an actor of a template at an 8.8 position and puts it in the world. */
	public static Actor spawn(int tmpl, int x, int y, boolean flip) {
		Actor a = preload(tmpl, flip);
		a.x = a.prevX = x;
		a.y = a.prevY = y;
		World.add(a);
		return a;
	}

	/** Puts a stage placement {type, x px, y px, facing, param pairs} in the world. */
	public static Actor place(int[] p, int id) {
		Actor a = preload(p[0], p[3] < 0);
		a.placeParams = Levels.shorts(p, 4);
		a.id = id;
		a.x = a.prevX = p[1] << 8;
		a.y = a.prevY = p[2] << 8;
		World.add(a);
		return a;
	}
}
