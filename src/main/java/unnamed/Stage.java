package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The current stage's tiles (1 solid, 17 a platform the player can drop through) and its drawing. */
public final class Stage {
	public static Stage map;
	public static boolean needsRedraw;

	final String[] rows;
	final int width;

	public Stage(String[] rows) {
		this.rows = rows;
		int w = 0;
		for (int i = 0; i < rows.length; i++)
			w = Math.max(w, rows[i].length());
		width = w;
	}

	public int tileAt(int tx, int ty) {
		if (ty < 0 || ty >= rows.length || tx < 0 || tx >= rows[ty].length())
			return tx < 0 || tx >= width ? 1 : 0;
		char c = rows[ty].charAt(tx);
		return c == '#' ? 1 : c == '=' ? 17 : 0;
	}

	/**
	 * Opens the paid stage, the last row of the stage-select menu; the regions (kind 3) open the
	 * rows before it, so the rows are the same in whichever order the two come.
	 */
	public static void unlock() {
		StateActor.maxStage = game.World.stageCount - 1;
	}

	private static Image layer;

	/** Draws the tiles in view, rendering them again when asked to. */
	public static void paint(Graphics screen) {
		if (layer == null)
			layer = Image.createImage(240, 320);
		if (needsRedraw)
			render(layer.getGraphics());
		screen.drawImage(layer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private static void render(Graphics g) {
		g.setColor(0x203040);
		g.fillRect(0, 0, 240, 320);
		int tx0 = Scene.cameraX / 16, ty0 = Scene.cameraY / 16;
		for (int ty = ty0; ty <= ty0 + 20; ty++)
			for (int tx = tx0; tx <= tx0 + 15; tx++) {
				int t = map.tileAt(tx, ty);
				if (t == 0)
					continue;
				g.setColor(t == 1 ? 0x806040 : 0x60A060);
				g.fillRect(tx * 16 - Scene.cameraX, ty * 16 - Scene.cameraY, 16, t == 1 ? 16 : 4);
			}
		needsRedraw = false;
	}
}
