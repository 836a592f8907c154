/*
 * Builds the game's static tables once, when the class loads. The static block spreads each TYPES
 * row over five arrays indexed by type id, so a type's kind, flags, class, sprite and params are
 * each one array read away. sd and row expand compact sprite rows into full 12-entry anim rows.
 * Field initializers run top to bottom before the static block, so any table that a later
 * initializer or the block reads must be declared above it.
 */
package unnamed;

/**
 * The game's data: actor types, sprites (frame boxes and events; the art is missing), stages and
 * their placements, dialogs. A type row is {type id, kind, flags, class, sprite, param pairs}; the
 * flags are 1 hittable, 2 moved by the base, 4 outlives its animation, 8 reset on activation,
 * 16 counts its own hits, 32 solid to the player; the class 0 StateActor, 1 Enemy, 2 PlayerUnit.
 */
public final class Levels {
	/**
	 * Indexed by type id, not by TYPES row. Every id in TYPES must stay below 512 or loading the
	 * class throws. An id absent from TYPES reads kind 0, flags 0, class 0, sprite 0 and null
	 * params.
	 */
	public static short[] typeKinds = new short[512];
	/**
	 * A bit set per type: row 73's 41 is 1 + 8 + 32, that is hittable, reset on activation and
	 * solid to the player.
	 */
	public static int[] typeFlags = new int[512];
	/**
	 * Bytes, so class ids and sprite indexes into spriteData must fit in 0..127.
	 */
	static byte[] typeClass = new byte[512], typeSprite = new byte[512];
	/**
	 * The tail of the TYPES row from index 5 on. A row that ends at the sprite column gets an
	 * empty array, not null.
	 */
	static short[][] typeParams = new short[512][];

	/**
	 * If two rows share an id, the later one wins. Example: {41, 8, 0, 0, 11, 15, 5} gives type 41
	 * kind 8, no flags, class 0, sprite 11 and params {15, 5}.
	 */
	private static final int[][] TYPES = {
			{ 1, 0, 2, 2, 0, 15, 40, 16, 53, 17, 41, 19, 43 },
			{ 30, 4, 4, 0, 14, 0, 4, 1, 1, 3, 10, 6, 12 },
			{ 31, 4, 0, 0, 17, 0, 0, 1, 1 },
			{ 32, 4, 4, 0, 14, 0, 3, 1, 1 },
			{ 33, 4, 4, 0, 15, 0, 4, 1, 1, 3, 6, 6, 20 },
			{ 34, 4, 4, 0, 14, 0, 1, 1, 1 },
			{ 35, 4, 4, 0, 15, 0, 2, 1, 1, 3, 4, 6, 40 },
			{ 36, 126, 0, 0, 14 },
			{ 37, 121, 0, 0, 14 },
			{ 40, 1000, 0, 0, 18 },
			{ 41, 8, 0, 0, 11, 15, 5 },
			{ 42, 7, 0, 0, 12, 15, 1 },
			{ 43, 502, 0, 0, 20 },
			{ 44, 7, 0, 0, 13, 15, 2 },
			{ 45, 8, 0, 0, 11 },
			{ 50, 3, 0, 0, 21 },
			{ 51, 109, 0, 0, 22, 2, 0 },
			{ 52, 9, 0, 0, 26 },
			{ 53, 211, 0, 0, 12 },
			{ 54, 108, 0, 0, 23 },
			{ 55, 204, 0, 0, 13, 3, 2, 4, -6, 5, 40 },
			{ 56, 214, 32, 0, 19 },
			{ 57, 300, 0, 0, 12 },
			{ 58, 501, 0, 0, 11 },
			{ 59, 107, 32, 0, 25 },
			{ 60, 503, 17, 0, 16 },
			{ 70, 100, 9, 1, 4, 15, 40, 16, 30, 23, 2, 28, 40, 29, 1 },
			{ 71, 101, 9, 1, 5, 15, 60, 23, 3, 24, 5, 28, 40 },
			{ 72, 105, 9, 1, 6, 15, 40, 16, 120, 17, 0, 18, 8 },
			{ 73, 106, 41, 1, 6, 15, 40, 16, 150, 17, 0, 18, 10 },
			{ 74, 504, 1, 1, 7, 15, 20, 16, 40, 17, 10 },
			{ 75, 505, 1, 1, 8, 15, 20, 16, 40, 17, 10 },
			{ 76, 506, 1, 1, 9, 15, 6, 16, 40, 17, 20 },
			{ 77, 507, 1, 1, 7, 15, 20, 16, 40, 17, 10, 19, 50 },
			{ 78, 999, 1, 1, 10, 15, 160, 16, 0, 28, 40 },
			{ 79, 4, 0, 1, 4 },
			{ 504, 4, 0, 0, 24, 0, 5, 1, 1 },
			{ 507, 4, 0, 0, 24, 0, 5, 1, 1 } };

	/** Anim rows {frames, ticks, body w, body h, attack frame, attack x, y, w, h, event, step, jump}. */
	private static final int[][] PLAYER = { { 2, 6, 16, 32, -1, 0, 0, 0, 0, 0, 0, 0 },
			{ 4, 2, 16, 32, -1, 0, 0, 0, 0, 0, 3, 0 }, { 4, 2, 16, 32, -1, 0, 0, 0, 0, 0, 4, 0 },
			{ 1, 2, 16, 28, -1, 0, 0, 0, 0, 0, 0, 0 }, { 2, 3, 16, 32, -1, 0, 0, 0, 0, 0, 0, -8 },
			{ 2, 3, 16, 32, -1, 0, 0, 0, 0, 0, 0, 0 }, { 2, 3, 16, 32, -1, 0, 0, 0, 0, 0, 3, -8 },
			{ 2, 3, 16, 32, -1, 0, 0, 0, 0, 0, 0, 0 }, { 2, 3, 16, 32, -1, 0, 0, 0, 0, 0, 0, -7 },
			{ 2, 3, 16, 32, -1, 0, 0, 0, 0, 0, 0, -10 }, { 2, 3, 16, 32, -1, 0, 0, 0, 0, 0, 0, 0 },
			{ 1, 2, 16, 20, -1, 0, 0, 0, 0, 0, 0, 0 }, { 1, 2, 16, 20, -1, 0, 0, 0, 0, 0, 0, 0 },
			{ 2, 3, 16, 20, -1, 0, 0, 0, 0, 0, 0, 0 }, { 1, 4, 16, 24, -1, 0, 0, 0, 0, 0, 0, 0 },
			{ 2, 6, 16, 32, -1, 0, 0, 0, 0, 0, 0, 0 }, { 3, 2, 16, 32, 1, 8, -22, 8, 4, 30, 0, 0 },
			{ 4, 3, 16, 32, 2, 8, -24, 12, 8, 33, 0, 0 }, { 2, 4, 16, 32, -1, 0, 0, 0, 0, 0, 0, 0 },
			{ 3, 2, 16, 32, 1, 8, -22, 8, 4, 30, 0, 0 }, { 2, 6, 16, 20, -1, 0, 0, 0, 0, 0, 0, 0 },
			{ 3, 2, 16, 20, 1, 8, -14, 8, 4, 30, 0, 0 }, { 3, 3, 16, 32, -1, 0, 0, 0, 0, 8, 0, 0 },
			{ 2, 3, 16, 32, -1, 0, 0, 0, 0, 0, 0, 0 }, { 4, 2, 16, 28, -1, 0, 0, 0, 0, 0, 6, 0 },
			{ 4, 4, 16, 12, -1, 0, 0, 0, 0, 0, 0, 0 }, { 4, 4, 16, 12, -1, 0, 0, 0, 0, 0, 0, 0 } };

	/**
	 * Indexed by the sprite ids that typeSprite holds. PLAYER must stay declared above this field:
	 * if it were still null here, sd would take the count path with count 0, and the player
	 * sprites would get no anims. Example: sprite 4 is 25 copies of {2, 4, 20, 30}, padded with
	 * attack frame -1. Its anim 8 is then replaced by 3 frames of 3 ticks, attacking on frame 1
	 * with a 16x12 box at (6, -24), event 31.
	 */
	public static SpriteData[] spriteData = {
			sd(0x4C4, PLAYER, 0, null, null), sd(0x88F, PLAYER, 0, null, null), sd(0xF84, PLAYER, 0, null, null),
			// 3 dust, 4-10 the enemies, 11-13 small objects, 14-15 shots
			sd(0xCCC, null, 7, new int[] { 3, 2, 24, 4 }, null),
			sd(0xC44, null, 25, new int[] { 2, 4, 20, 30 }, new int[][] { { 1, 2, 3, 20, 30 },
					{ 4, 2, 6, 20, 30 }, { 6, 4, 3, 20, 30, -1, 0, 0, 0, 0, 0, 1 },
					{ 8, 3, 3, 20, 30, 1, 6, -24, 16, 12, 31 }, { 21, 4, 3, 20, 10 }, { 24, 3, 3, 20, 30 } }),
			sd(0xA4A, null, 3, new int[] { 4, 3, 18, 18, -1, 0, 0, 0, 0, 0, 1 }, new int[][] {
					{ 1, 3, 4, 18, 18, 1, -4, 0, 8, 8, 36 }, { 2, 3, 3, 18, 8 } }),
			sd(0x828, null, 4, new int[] { 2, 6, 40, 48 }, new int[][] {
					{ 1, 4, 3, 40, 48, 2, 16, -36, 8, 8, 34 }, { 2, 4, 3, 40, 48, 2, 16, -20, 8, 8, 35 },
					{ 3, 6, 4, 40, 20 } }),
			sd(0xE60, null, 2, new int[] { 2, 8, 16, 16, -1, 0, 0, 0, 0, 0, 1 }, new int[][] {
					{ 1, 4, 3, 24, 24 } }),
			sd(0xE06, null, 2, new int[] { 4, 10, 12, 8, 3, -6, -8, 12, 8, 504 }, new int[][] {
					{ 1, 3, 3, 12, 8 } }),
			sd(0x666, null, 2, new int[] { 2, 10, 16, 20 }, new int[][] {
					{ 1, 3, 4, 16, 20, 1, 8, -16, 4, 4, 34 } }),
			sd(0xC8C, null, 25, new int[] { 2, 3, 20, 12 }, new int[][] { { 21, 3, 3, 20, 8 } }),
			sd(0xFF0, null, 10, new int[] { 2, 6, 16, 16 }, new int[][] { { 1, 3, 3, 16, 16 } }),
			sd(0x0CF, null, 10, new int[] { 2, 6, 16, 16 }, new int[][] { { 1, 3, 3, 16, 16 } }),
			sd(0x0F0, null, 10, new int[] { 2, 6, 16, 16 }, new int[][] { { 1, 3, 3, 16, 16 } }),
			sd(0xFFF, null, 2, new int[] { 1, 2, 6, 4, 0, -3, -4, 6, 4 }, new int[][] { { 1, 2, 2, 8, 8 } }),
			sd(0x0FF, null, 2, new int[] { 1, 2, 12, 12, 0, -6, -12, 12, 12 }, new int[][] {
					{ 1, 3, 2, 16, 16 } }),
			// 16 stronghold, 17 melee, 18 spark, 19 platform, 20 pet, 21 region, 22 menu cursor
			sd(0x963, null, 10, new int[] { 2, 8, 32, 40 }, new int[][] { { 1, 4, 3, 32, 40 },
					{ 2, 1, 8, 32, 10 } }),
			sd(0xF00, null, 2, new int[] { 1, 4, 0, 0, 0, -8, -6, 16, 12 }, new int[][] { { 1, 1, 1, 0, 0 } }),
			sd(0xFF8, null, 10, new int[] { 3, 2, 12, 12 }, null),
			sd(0x999, null, 1, new int[] { 1, 4, 48, 8 }, null),
			sd(0x8FF, null, 1, new int[] { 1, 4, 12, 12, 0, 4, -12, 4, 4 }, null),
			sd(0, null, 1, new int[] { 1, 1, 0, 0 }, null),
			sd(0xFF0, null, 10, new int[] { 2, 4, 108, 24 }, null),
			// 23 emitter, 24 blast, 25 door (anim 2 open; as tall as the stage), 26 crate
			sd(0x888, null, 1, new int[] { 2, 10, 16, 8, -1, 0, 0, 0, 0, 37 }, null),
			sd(0xF80, null, 2, new int[] { 1, 8, 0, 0, 0, -24, -32, 48, 40 }, new int[][] { { 1, 1, 1, 0, 0 } }),
			sd(0x630, null, 3, new int[] { 1, 8, 16, 272 }, new int[][] { { 1, 4, 3, 0, 272 },
					{ 2, 1, 8, 0, 272 } }),
			sd(0xA72, null, 2, new int[] { 1, 8, 20, 28 }, new int[][] { { 1, 4, 3, 20, 28 } }) };

	/**
	 * Must match the dust sprite's position in spriteData if the sprites are reordered.
	 */
	public static int dustSpriteId = 3;

	/** The stage-select menu's rows, a frame a stage. */
	public static SpriteData[] dialogs = { sd(0x446, null, 1, new int[] { 4, 1, 100, 20 }, null) };

	/** Tiles a row: '#' solid, '=' a platform that can be dropped through. */
	private static final String[] HUB = {
		"", "", "", "", "", "", "", "", "", "", "",
		"                    ======                                  ======",
		"#                                                                                        #",
		"#                                                                                        #",
		"#                                                                                        #",
		"#                                               #                                        #",
		"#                                               #                                        #",
		"##########################################################################################",
		"##########################################################################################",
		"##########################################################################################" };

	/**
	 * Twelve empty rows, one row with a platform, four walled rows, then three solid rows. With
	 * 16-pixel tiles the floor's top is row 17, y 272, which is the feet y the placements use.
	 * Empty rows read as open air inside the widest row and as solid outside it, per Stage.tileAt.
	 */
	private static final String[] ARENA = {
		"", "", "", "", "", "", "", "", "", "", "", "", "#         =====                             #",
		"#                                           #", "#                                           #",
		"#                                           #", "#                                           #",
		"#############################################", "#############################################",
		"#############################################" };

	/**
	 * One entry per stage, in the same order as placements. Stages 1 to 3 share one ARENA array,
	 * so their tiles are identical.
	 */
	public static String[][] maps = { HUB, ARENA, ARENA, ARENA };

	/** Per stage: {type, x px, y px (feet), facing, param pairs}; type 1 is where the player starts. */
	public static int[][][] placements = {
			{ { 1, 40, 272, 1 }, { 50, 0, 0, 1, 15, 0, 16, 0, 17, 6, 18, 1, 19, 1 }, { 51, 40, 272, 1 },
					{ 42, 130, 272, 1 }, { 42, 150, 272, 1 }, { 42, 170, 272, 1 }, { 42, 190, 272, 1 },
					{ 44, 210, 272, 1 }, { 45, 260, 272, 1, 15, 30 }, { 52, 300, 272, 1, 24, 40 },
					{ 58, 380, 272, -1, 15, 0, 16, 0 }, { 70, 480, 272, -1 },
					{ 54, 560, 176, 1, 15, 20 }, { 71, 620, 272, 1 }, { 78, 700, 200, 1 }, { 74, 760, 272, 1 },
					{ 75, 800, 272, 1 }, { 76, 840, 272, -1 }, { 77, 900, 272, 1 }, { 79, 940, 272, 1 },
					{ 56, 980, 240, 1, 15, 1, 16, 60, 17, 3, 18, 20, 19, 1 },
					{ 56, 1080, 250, 1, 15, 1, 16, 200, 17, 0, 18, 10, 19, 0 }, { 55, 1140, 272, 1 },
					{ 57, 1180, 272, 1 }, { 60, 1220, 272, -1, 15, 1 }, { 59, 1300, 272, -1, 15, 2 },
					{ 45, 1350, 272, 1, 15, 100 }, { 45, 1380, 272, 1, 15, 100 } },
			{ { 1, 40, 272, 1 }, { 50, 0, 0, 1, 15, 0, 16, 0, 17, 2, 18, 1 }, { 50, 480, 0, 1, 15, 2, 16, 0, 17, 1, 18, 1 },
					{ 51, 40, 272, 1 }, { 72, 360, 272, -1 } },
			{ { 1, 40, 272, 1 }, { 50, 0, 0, 1, 15, 0, 16, 0, 17, 2, 18, 1 }, { 50, 480, 0, 1, 15, 2, 16, 0, 17, 1, 18, 1 },
					{ 51, 40, 272, 1 }, { 73, 360, 272, -1 } },
			{ { 1, 40, 272, 1 }, { 50, 0, 0, 1, 15, 0, 16, 0, 17, 3, 18, 1 }, { 51, 40, 272, 1 },
					{ 72, 300, 272, -1 }, { 73, 560, 272, -1 } } };

	/** Dialog texts and the quest each one starts. */
	public static String[] dialogTexts = { "村长: 恶魔占据了前方的据点。|收集10个能量碎片交给我吧。" };
	/**
	 * Kept the same length as dialogTexts: entry i goes with text i.
	 */
	public static int[] dialogQuests = { 15 };

	static {
		// Runs after every field initializer above, so the per-type arrays already exist when the
		// loop fills them.
		for (int i = 0; i < TYPES.length; i++) {
			int[] t = TYPES[i];
			// Each cast keeps the value only while it fits: kinds up to 1000 fit a short, and the
			// classes and sprites shown fit a byte.
			typeKinds[t[0]] = (short) t[1];
			typeFlags[t[0]] = t[2];
			typeClass[t[0]] = (byte) t[3];
			typeSprite[t[0]] = (byte) t[4];
			// shorts allocates a new array on each call, so no two types share a params array.
			typeParams[t[0]] = shorts(t, 5);
		}
	}

	/**
	 * Returns a new array of v from index from to the end, each value cast to short. When from
	 * equals v.length the result is empty; a larger from gives a negative size and throws.
	 */
	static short[] shorts(int[] v, int from) {
		short[] s = new short[v.length - from];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) v[from + i];
		return s;
	}

	/** A sprite of count anims from a default row, with rows {anim, row...} that differ. */
	private static SpriteData sd(int color, int[][] all, int count, int[] def, int[][] differ) {
		// With a full table, each of its rows is copied and count is ignored; otherwise count
		// copies of the default row are made. Each anim gets its own array, so replacing one below
		// leaves the others alone.
		short[][] anims = new short[all != null ? all.length : count][];
		for (int i = 0; i < anims.length; i++)
			anims[i] = all != null ? shorts(all[i], 0) : row(def, 0);
		// differ[i][0] names the anim to replace and must be below the anim count; the rest of
		// that row becomes the new anim row.
		for (int i = 0; differ != null && i < differ.length; i++)
			anims[differ[i][0]] = row(differ[i], 1);
		// The palette is the single 12-bit colour that Sprite.draw widens, one nibble to a byte.
		return new SpriteData(anims, new short[] { (short) color });
	}

	/**
	 * Pads a row to the 12 fields Sprite reads. At most 12 values may follow from, or the copy
	 * throws.
	 */
	private static short[] row(int[] v, int from) {
		short[] r = new short[12];
		// The attack frame defaults to -1, no attack box, for rows of four values. Longer rows
		// overwrite it: {1, 4, 0, 0, 0, -8, -6, 16, 12} sets attack frame 0. The other unset
		// fields stay 0.
		r[4] = -1;
		for (int i = from; i < v.length; i++)
			r[i - from] = (short) v[i];
		return r;
	}
}
