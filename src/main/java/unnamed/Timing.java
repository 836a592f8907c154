package unnamed;

/** The frame time of the game loop. */
public final class Timing {
	public static final int FRAME_MS = 50;

	/** Ticks in a tenth of a second. */
	public static int scale() {
		return 100 / FRAME_MS;
	}
}
