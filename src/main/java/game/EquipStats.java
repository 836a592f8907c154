package game;

/** Sum of the worn equipment's bonuses per attribute ([10] is the money bonus in percent). */
public final class EquipStats {
	public static int[] bonus = new int[11];

	public static void add(int equipId) {
		short[] b = unnamed.ItemTable.bonuses[equipId];
		bonus[b[0]] += b[1];
	}
}
