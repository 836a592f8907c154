package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Fonts;

/** Wraps text to a width ('|' breaks a line) and draws it on the screen being painted. */
public final class TextRenderer {
	/** The screen's Graphics while GameCanvas paints. */
	static Graphics screen;

	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '|' && font.stringWidth(line.toString() + c) <= width) {
				line.append(c);
				continue;
			}
			lines.addElement(line.toString());
			line.setLength(0);
			if (c != '|')
				line.append(c);
		}
		lines.addElement(line.toString());
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	/** One line under another from y, in the font's height plus a gap. */
	public static void drawLines(String[] lines, int x, int y, int rgb, int outline, int anchor) {
		for (int i = 0; i < lines.length; i++)
			drawText(screen, lines[i], x, y + i * (Fonts.height + 2), anchor, rgb, outline);
	}

	/** Text in rgb; an outline colour of -1 draws none. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int rgb, int outline) {
		g.setFont(Fonts.font);
		if (outline != -1) {
			g.setColor(outline);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
		}
		g.setColor(rgb);
		g.drawString(s, x, y, anchor);
	}
}
