/*
 * Shared small plain system font and its line height, both fixed at class load.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int height = font.getHeight();
}
