package unnamed;

/** Screens of each stage whose stronghold has been cleared. */
public final class WorldMap {
	public static boolean[][] cleared = new boolean[8][64];

	public static void markCleared(int cx, int cy) {
		cleared[PlayerUnit.stage][cy * 8 + cx] = true;
	}
}
