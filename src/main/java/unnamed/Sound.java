package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import game.GameMIDlet;
import game.World;

/**
 * Sound effects with their shake, flash and vibration, and the HUD they go with: the player's bars,
 * counters, messages and the boss bar (soundFlags[14]).
 */
public final class Sound {
	public static int[] soundFlags = new int[16];
	/** Milliseconds until the next scheduled sound may play. */
	public static int cooldown, shake;
	private static int barMax, barValue, shakeTicks, flashTicks, messageColor;
	public static int messageTicks;
	private static String message;
	private static int[] panel;

	public static void setBarMax(int max) {
		barMax = max;
	}

	public static void setBarValue(int value) {
		barValue = value;
	}

	/** Plays sound id with the shake, flash and vibration that the options allow. */
	public static void schedule(int id, int ms) {
		cooldown = ms;
		Options.playSound(id, ms / 4);
		if (Options.shakeOn)
			shakeTicks = ms / Timing.FRAME_MS;
		if (Options.flashOn)
			flashTicks = 2;
		if (Options.vibrationOn && GameMIDlet.instance != null)
			Display.getDisplay(GameMIDlet.instance).vibrate(ms);
	}

	static void message(String text, byte style) {
		message = text;
		messageColor = style == 1 ? 0xFFFF00 : 0xFFFFFF;
		messageTicks = 30;
	}

	/** Counts the effects down once a tick; shake is the view's offset while the screen shakes. */
	public static void tick() {
		cooldown -= Timing.FRAME_MS;
		if (messageTicks > 0)
			messageTicks--;
		shake = shakeTicks > 0 ? (shakeTicks-- % 2) * 4 - 2 : 0;
	}

	/** A translucent panel of colour argb with a border of colour border. */
	public static void fillPanel(Graphics g, int x, int y, int w, int h, int argb, int border) {
		if (panel == null || panel.length < w)
			panel = new int[w];
		for (int i = 0; i < w; i++)
			panel[i] = argb;
		for (int j = 0; j < h; j++)
			g.drawRGB(panel, 0, w, x, y + j, w, 1, true);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void paintHud(Graphics g) {
		PlayerUnit p = World.player;
		bar(g, 4, 4, 80, p.attrs[0], p.attrs[1], 0xE03030);
		bar(g, 4, 12, 80, p.attrs[2], p.attrs[3], 0x3060E0);
		g.setColor(0xFFFFFF);
		g.setFont(Fonts.font);
		g.drawString("Lv" + p.attrs[19] + " 金" + p.gold + " 分" + PlayerUnit.score, 4, 20, Graphics.TOP | Graphics.LEFT);
		g.drawString("石" + StateActor.energyStones + " 药" + StateActor.firstAidCount + " 枪" + p.attrs[37], 236, 4,
				Graphics.TOP | Graphics.RIGHT);
		if (soundFlags[14] == 1)
			bar(g, 20, 300, 200, barValue, barMax, 0xC000C0);
		if (messageTicks > 0) {
			g.setColor(messageColor);
			g.drawString(message, 120, 150, Graphics.TOP | Graphics.HCENTER);
		}
		if (flashTicks > 0) {
			flashTicks--;
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
		}
	}

	private static void bar(Graphics g, int x, int y, int w, int value, int max, int color) {
		g.setColor(0x404040);
		g.fillRect(x, y, w, 6);
		g.setColor(color);
		g.fillRect(x, y, max > 0 ? w * Math.max(value, 0) / max : 0, 6);
	}
}
