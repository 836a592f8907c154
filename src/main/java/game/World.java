/*
 * Keeps the current stage's actors in a fixed 128-slot array, with occupied slots chained
 * newest-first through firstActive and nextActive. newGame resets all game-wide progress and calls
 * loadStage, which empties the slots, builds the Stage and places the player. Each tick then
 * spawns placements near the camera, runs every live actor, unlinks those no longer inWorld, and
 * switches stage when a choice is pending. paint draws the stage, the other actors, the player on
 * top, the HUD and any open dialog.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Actor;
import unnamed.Camera;
import unnamed.Enemy;
import unnamed.Fonts;
import unnamed.Keys;
import unnamed.Levels;
import unnamed.PlayerUnit;
import unnamed.Quests;
import unnamed.Scene;
import unnamed.Sound;
import unnamed.Stage;
import unnamed.StateActor;
import unnamed.Stats;
import unnamed.Timing;
import unnamed.WorldMap;

/** The actors of the current stage, their tick and their drawing. */
public final class World {
	public static PlayerUnit player;
	public static Actor[] actors = new Actor[128];
	/**
	 * nextActive[i] is the slot after slot i in the active chain; -1 ends the chain.
	 */
	public static int[] nextActive = new int[128];
	public static int firstActive = -1;
	public static int stageCount = Levels.maps.length;
	public static int viewMode, dialogId, mode;
	public static boolean dialogActive;
	/** Set when a dialog closes; [3] tells that it was read to the end. */
	public static boolean[] dialogResult;
	/**
	 * placed[i] marks placement i as already in the world, so spawnNear never places it twice; it
	 * is rebuilt for each stage.
	 */
	private static boolean[] placed;
	/**
	 * Counts world ticks, so the weapon cooldowns can advance every Timing.scale() ticks.
	 */
	private static int ticks;

	/**
	 * A new player at level 1 on the first stage, without the last game's equipment bonuses, bag,
	 * marks, quests, counters, cleared strongholds, message, pet, stones or kits.
	 */
	public static void newGame() {
		for (int i = 0; i < EquipStats.bonus.length; i++)
			EquipStats.bonus[i] = 0;
		Inventory.items.removeAllElements();
		StateActor.doneFlags = new boolean[StateActor.doneFlags.length];
		Quests.flags = new int[Quests.flags.length];
		Stats.counters = new int[Stats.counters.length];
		WorldMap.cleared = new boolean[WorldMap.cleared.length][64];
		Sound.messageTicks = 0;
		player = (PlayerUnit) Actor.preload(1, false);
		player.resetAll();
		player.setMode(0, false);
		// Starts at full health and mana: attrs[1] and attrs[3] are the maximums that refresh()
		// clamps to.
		player.attrs[0] = player.attrs[1];
		player.attrs[2] = player.attrs[3];
		PlayerUnit.active = true;
		PlayerUnit.petSummoned = false;
		PlayerUnit.score = 0;
		StateActor.energyStones = StateActor.firstAidCount = 0;
		loadStage(0);
	}

	public static void loadStage(int stage) {
		// Every slot is dropped, including the old pet; add() rebuilds the chain from empty.
		for (int i = 0; i < actors.length; i++)
			actors[i] = null;
		firstActive = -1;
		Actor.firing = false;
		PlayerUnit.stage = stage;
		PlayerUnit.pet = null;
		Stage.map = new Stage(Levels.maps[stage]);
		Stage.needsRedraw = true;
		StateActor.activeRegion = -1;
		StateActor.blocked = false;
		StateActor.menuOpen = false;
		Camera.bounded = false;
		Sound.soundFlags[14] = 0;
		int[][] list = Levels.placements[stage];
		placed = new boolean[list.length];
		// Placement 0 is the player's start, {type, x px, y px, facing}; pixels are shifted into
		// 8.8 fixed point.
		player.x = list[0][1] << 8;
		player.y = list[0][2] << 8;
		player.setFacing(list[0][3]);
		add(player);
		player.resetState();
		// Marks entry 0 so spawnNear does not spawn a second player from it.
		placed[0] = true;
		// The camera is centred before spawnNear, so the first spawn window matches the starting
		// view.
		Camera.applyLimits(true);
		spawnNear();
	}

	/** Places the stage's actors that come within a screen of the view. */
	private static void spawnNear() {
		int[][] list = Levels.placements[PlayerUnit.stage];
		for (int i = 0; i < list.length; i++) {
			int[] p = list[i];
			// The window runs from one screen left of the view to one screen right of it. For
			// cameraX 100, placements with x from -140 to 580 are placed.
			if (placed[i] || p[1] < Scene.cameraX - 240 || p[1] > Scene.cameraX + 480)
				continue;
			placed[i] = true;
			Actor.place(p, i);
		}
	}

	public static void add(Actor a) {
		// Takes the lowest free slot and links it at the head of the chain. update() runs after
		// inWorld is set and after place() has stored the placement params.
		int i = 0;
		while (actors[i] != null)
			i++;
		actors[i] = a;
		nextActive[i] = firstActive;
		firstActive = i;
		a.inWorld = true;
		a.update();
	}

	public static void tick() {
		ticks++;
		spawnNear();
		// Actors added during this loop join at the head, ahead of where the walk started, so they
		// first run on the next tick.
		for (int i = firstActive; i != -1; i = nextActive[i])
			if (actors[i].inWorld)
				actors[i].runStateMachine();
		player.applyGroupEffects();
		Camera.applyLimits(true);
		// Each weapon's [1] counts down once every Timing.scale() ticks, and reaching zero clears
		// [0]. With a scale of 2, a count of 3 lasts 6 ticks.
		for (int w = 0; w < 2; w++)
			if (PlayerUnit.weaponcd[w][1] > 0 && ticks % Timing.scale() == 0
					&& --PlayerUnit.weaponcd[w][1] == 0)
				PlayerUnit.weaponcd[w][0] = 0;
		// In state 16 the last three pixel positions are kept as after-images, newest first; any
		// other state drops them.
		if (player.state == 16) {
			player.saveTrail();
			player.afterImages.insertElementAt(new int[] { player.x >> 8, player.y >> 8 }, 0);
			if (player.afterImages.size() > 3)
				player.afterImages.removeElementAt(3);
		} else {
			player.afterImages.removeAllElements();
		}
		// prev is the last slot kept. A removed slot is unlinked either from the head or from
		// prev's next, so the walk can continue from nextActive[i].
		int prev = -1;
		for (int i = firstActive; i != -1; i = nextActive[i]) {
			if (actors[i].inWorld) {
				prev = i;
			} else {
				// The pet reference is dropped with its actor, so nothing reads a removed pet.
				if (actors[i] == PlayerUnit.pet)
					PlayerUnit.pet = null;
				actors[i] = null;
				if (prev == -1)
					firstActive = nextActive[i];
				else
					nextActive[prev] = nextActive[i];
			}
		}
		// The stage switch comes last, so no actor runs against the new stage within this tick;
		// menuCursor is the chosen stage index.
		if (StateActor.confirmed) {
			StateActor.confirmed = false;
			loadStage(StateActor.menuCursor);
		}
	}

	/** 32 opens the dialog World.dialogId: the enemies wait and the player stands. */
	public static void setMode(int m) {
		mode = m;
		dialogResult = null;
		Enemy.paused = true;
		Scene.forceState = true;
		Scene.forcedState = 0;
	}

	/** The dialog was read: its result ends the object and it may start a quest. */
	static void closeDialog() {
		mode = 0;
		dialogActive = false;
		Enemy.paused = false;
		Scene.forceState = false;
		// A fresh result in which only [3], read to the end, is true.
		dialogResult = new boolean[4];
		dialogResult[3] = true;
		int q = Levels.dialogQuests[dialogId];
		// A quest only moves from 0 to 1; one already started or done keeps its value.
		if (Quests.flags[q] == 0)
			Quests.flags[q] = 1;
		// Clears held keys, so the ok press that closed the dialog does not carry into play.
		Keys.clear();
	}

	public static void paint(Graphics g) {
		Stage.paint(g);
		for (int i = firstActive; i != -1; i = nextActive[i])
			if (actors[i].inWorld && actors[i] != player)
				actors[i].render(g);
		// The player is drawn after the others, which the loop above skips, so the player shows in
		// front.
		player.render(g);
		Sound.paintHud(g);
		if (mode == 32) {
			Sound.fillPanel(g, 10, 200, 220, 110, 0xC0000000, 0xFFFFFF);
			// Text is wrapped to 200 px so it fits inside the 220 px panel at x 20 with a margin.
			TextRenderer.drawLines(TextRenderer.wrapText(Levels.dialogTexts[dialogId], Fonts.font, 200), 20, 210,
					0xFFFFFF, -1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
