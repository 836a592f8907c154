/*
 * Handles keys and drawing for the in-game menu (12) and its shop (13); GameCanvas chooses between
 * them by currentState. Opening sets paused, which Actor.runStateMachine reports. One cursor
 * serves both screens. In the shop, row 0 buys money through payment item 1, and the following
 * rows list the equipment and then the bag items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.EquipStats;
import game.GameCanvas;
import game.Inventory;
import game.Item;
import game.SmsPaymentMenu;
import game.World;

/** The in-game menu (state 12) and its shop (state 13); the stage stands still while it is open. */
public final class GameMenu {
	public static boolean paused;
	private static final String[] MENU = { "继续游戏", "商店", "开启新关卡", "回主菜单" };
	private static int cursor;

	public static void open() {
		paused = true;
		cursor = 0;
		GameCanvas.setState(12);
	}

	/** Up/down move, fire or the left soft key chooses, the right soft key goes back. */
	public static void key(int code) {
		int b = Keys.bit(code), shop = GameCanvas.currentState == 13 ? 1 : 0;
		// The shop has one row more than its item names: the money row at the top.
		int count = shop == 1 ? ItemTable.names[0].length + ItemTable.names[1].length + 1 : MENU.length;
		// Up adds count - 1, which steps back and wraps. With 4 rows, up from 0 lands on 3.
		if (b == 1 || b == 2)
			cursor = (cursor + (b == 1 ? count - 1 : 1)) % count;
		else if (b == 8192) {
			// Back from the shop stands on the shop's row of the in-game menu.
			cursor = shop;
			GameCanvas.setState(shop == 1 ? 12 : 4);
		} else if (b == 16384 || code == -6)
			choose(shop == 1 ? cursor - 1 : cursor, shop == 1);
	}

	private static void choose(int i, boolean shop) {
		if (shop) {
			if (i < 0)
				SmsPaymentMenu.select((byte) 1, false);
			else
				buy(i < ItemTable.equips.length ? 0 : 1, i < ItemTable.equips.length ? i : i - ItemTable.equips.length);
		} else if (i == 0) {
			GameCanvas.setState(4);
		} else if (i == 1) {
			cursor = 0;
			GameCanvas.setState(13);
		} else if (i == 2) {
			// Row 2 offers payment item 2.
			SmsPaymentMenu.select((byte) 2, false);
		} else {
			// Back to the title: the inactive player makes drawBackground skip the stage.
			PlayerUnit.active = false;
			GameCanvas.setState(2);
		}
	}

	static void buy(int type, int id) {
		PlayerUnit p = World.player;
		// A piece of equipment can be owned only once.
		if (type == 0 && p.countItem(id) > 0) {
			p.showMessage(0, "已经装备", (byte) 0);
			return;
		}
		// The price is checked before it is taken, so a purchase never leaves gold below zero.
		if (p.gold < ItemTable.prices[type][id]) {
			p.showMessage(0, "金钱不足", (byte) 0);
			return;
		}
		p.gold -= ItemTable.prices[type][id];
		Item item = Item.create((short) type, (short) id);
		if (type == 0) {
			p.addEquip(item);
			// The item's bonus goes into EquipStats before updateStats recomputes the player's
			// attributes.
			EquipStats.add(id);
			p.updateStats();
		} else {
			p.addBagItem(item);
			Inventory.items.addElement(item);
		}
		p.showMessage(0, "购买 " + item.getName(), (byte) 1);
	}

	public static void paint(Graphics g) {
		boolean shop = GameCanvas.currentState == 13;
		Sound.fillPanel(g, 20, 40, 200, 240, 0xC0000000, 0xFFFFFF);
		g.setFont(Fonts.font);
		int y = 50, row = 0;
		if (shop) {
			g.setColor(0xFFFF00);
			g.drawString("金钱 " + World.player.gold, 120, y, Graphics.TOP | Graphics.HCENTER);
			line(g, "购买金钱", y += 20, row++);
			for (int t = 0; t < 2; t++)
				for (int i = 0; i < ItemTable.names[t].length; i++)
					line(g, ItemTable.names[t][i] + " " + ItemTable.prices[t][i] + "金 有"
							+ World.player.countItem(t * ItemTable.equips.length + i), y += 20, row++);
		} else {
			for (int i = 0; i < MENU.length; i++)
				line(g, MENU[i], y += 20, row++);
			int cells = 0;
			// Counts the regions of the current stage, out of 64, that are marked cleared.
			for (int i = 0; i < 64; i++)
				cells += WorldMap.cleared[PlayerUnit.stage][i] ? 1 : 0;
			g.setColor(0xC0C0C0);
			g.drawString("据点 " + Stats.counters[9] + " 区域 " + cells, 120, y += 30, Graphics.TOP | Graphics.HCENTER);
			// Quest 15 shows once started and reads "完成" at value 99; its pieces are counted as
			// bag item 1.
			if (Quests.flags[15] > 0)
				g.drawString("任务: 能量碎片 " + World.player.countItem(ItemTable.equips.length + 1) + "/10"
						+ (Quests.flags[15] == 99 ? " 完成" : ""), 120, y += 20, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void line(Graphics g, String text, int y, int row) {
		g.setColor(row == cursor ? 0xFFFF00 : 0xFFFFFF);
		g.drawString((row == cursor ? "> " : "") + text, 120, y, Graphics.TOP | Graphics.HCENTER);
	}
}
