package unnamed;

/**
 * Attribute curves: table[row][attribute] = cubic coefficients x100 {level^3, level^2, level, 1}.
 * Row 0 the player (attribute 1 is the experience to the next level), row 1 the enemies.
 * counters[9] counts the strongholds cleared.
 */
public final class Stats {
	public static int[][][] table = {
			{ { 0, 0, 2000, 10000 }, { 0, 500, 2000, 0 }, {}, { 0, 0, 500, 5000 }, { 0, 0, 200, 1000 },
					{ 0, 0, 100, 0 } },
			{ { 0, 0, 1000, 1000 }, {}, {}, {}, { 0, 0, 100, 300 }, { 0, 0, 100, 0 } } };

	public static int[] counters = new int[10];

	public static int value(int row, int attr, int level) {
		int[] c = table[row][attr];
		return c[3] / 100 + level * c[2] / 100 + level * level * c[1] / 100 + level * level * level * c[0] / 100;
	}
}
