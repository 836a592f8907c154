package unnamed;

/** Names of the items by type (0 equipment, 1 bag, 2 class item), and the equipment's bonus. */
public final class ItemTable {
	public static String[][] names = { { "铁甲", "招财戒指" }, { "恶魔钥匙", "能量碎片" },
			{ "短剑", "长剑", "皮帽", "手枪", "皮甲", "布衣" } };

	/** Shop prices of the equipment and the bag items. */
	public static int[][] prices = { { 100, 150 }, { 200, 20 } };

	public static String[] equips = names[0];

	/** {attribute, amount} that each piece of equipment adds. */
	public static short[][] bonuses = { { 5, 5 }, { 10, 20 } };

	/** Class items of the two skill slots, by class. */
	public static short[][] classItems = { { 0, 1, 2, 3, 4, 5 } };
}
