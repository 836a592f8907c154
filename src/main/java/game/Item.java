package game;

import unnamed.ItemTable;

/** An item: data {type (0 equipment, 1 bag, 2 class item), id, count, uid}. */
public final class Item {
	public short[] data = new short[4];

	public static Item create(short type, short id) {
		if (type < 0 || type >= ItemTable.names.length || id < 0 || id >= ItemTable.names[type].length)
			return null;
		Item item = new Item();
		item.data[0] = type;
		item.data[1] = id;
		return item;
	}

	public static boolean sameKind(Item a, Item b) {
		return a.data[0] == b.data[0] && a.data[1] == b.data[1];
	}

	public void setUid(int uid) {
		data[3] = (short) uid;
	}

	/** Bag items are 4096 + id, the rest their id. */
	public int getKey() {
		return (data[0] == 1 ? 1 << 12 : 0) | data[1];
	}

	public String getName() {
		return getText(0);
	}

	public short getCount() {
		return data[2];
	}

	/** The name: 0 is the only text an item has. */
	public String getText(int i) {
		return ItemTable.names[data[0]][data[1]];
	}
}
