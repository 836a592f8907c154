package unnamed;

/**
 * Frame data of one sprite, an anim a row: {frames, ticks a frame, body width, body height,
 * attack frame (-1 none), attack x, y, width, height, event code, step px a tick, jump speed}.
 * The art itself is missing: the palette only colours the placeholder boxes.
 */
public final class SpriteData {
	final short[][] anims;
	private final short[] palette;

	SpriteData(short[][] anims, short[] palette) {
		this.anims = anims;
		this.palette = palette;
	}

	public short[] getPalette() {
		return palette;
	}
}
