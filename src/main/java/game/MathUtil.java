package game;

import java.util.Random;

/** Box test, random numbers and trigonometry on 256 steps a turn. */
public final class MathUtil {
	private static final Random RANDOM = new Random();

	/** Boxes are {left, top, right, bottom}; touching edges meet, an empty box meets nothing. */
	public static boolean intersects(int[] a, int[] b) {
		return a[0] < a[2] && b[0] < b[2] && a[1] < a[3] && b[1] < b[3] && a[0] <= b[2] && b[0] <= a[2]
				&& a[1] <= b[3] && b[1] <= a[3];
	}

	/** A whole number from lo to hi inclusive. */
	public static int random(int lo, int hi) {
		return lo + (RANDOM.nextInt() >>> 1) % (hi - lo + 1);
	}

	/** amp times the sine of an angle of 256 steps a turn. */
	public static int sin(int amp, int angle) {
		return (int) Math.round(amp * Math.sin(angle * Math.PI / 128));
	}

	public static int projectX(int r, int angle) {
		return sin(r, angle + 64);
	}

	public static int projectY(int r, int angle) {
		return sin(r, angle);
	}

	/** The angle (256 steps a turn) of a vector. */
	public static int angleOf(int dx, int dy) {
		return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 255;
	}
}
