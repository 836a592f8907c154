package game;

/** Weapon upgrades: {damage bonus, level}; rows 0, 1 and 3 are the weapons, 2 and 4 their coolers. */
public final class WeaponTable {
	public static int[][] upgrades = { { 2, 1 }, { 4, 1 }, { 0, 2 }, { 6, 1 }, { 0, 4 } };
}
