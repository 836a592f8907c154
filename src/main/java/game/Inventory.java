package game;

import java.util.Vector;

/** The bag as a list, for the objects that take an item from it. */
public final class Inventory {
	public static int[] bonuses = EquipStats.bonus;

	public static Vector items = new Vector();

	public static void removeItem(int index) {
		Item item = (Item) items.elementAt(index);
		items.removeElementAt(index);
		World.player.removeBagItem(item.getKey(), 1);
	}
}
