package unnamed;

/**
 * The game's keys as bits: 1 up, 2 down, 4 left, 8 right, 32/64 jump left/right, 128 auto fire,
 * 256 weapon, 512 spell, 1024 first-aid kit, 2048 pet, 8192 back, 16384 fire.
 */
public final class Keys {
	private static final int[] CODES = { -1, 1, -2, 2, -3, 4, -4, 8, -5, 16384, 50, 1, 56, 2, 52, 4, 54, 8,
			53, 16384, 49, 32, 51, 64, 48, 128, 57, 256, 55, 512, 42, 1024, 35, 2048, -7, 8192 };
	private static int held, pressed, lastTap, tapTicks;

	static int bit(int code) {
		for (int i = 0; i < CODES.length; i += 2)
			if (CODES[i] == code)
				return CODES[i + 1];
		return 0;
	}

	public static void press(int code) {
		int b = bit(code);
		if ((b & 12) != 0 && b == lastTap && tapTicks > 0)
			pressed |= b << 16;
		lastTap = b;
		tapTicks = 4 * Timing.scale();
		held |= b;
		pressed |= b;
	}

	public static void release(int code) {
		held &= ~bit(code);
	}

	/** Called at the end of each tick: presses are read once. */
	public static void endTick() {
		pressed = 0;
		if (tapTicks > 0)
			tapTicks--;
	}

	public static boolean isPressed(int k) {
		return (pressed & k) != 0;
	}

	public static boolean isHeld(int k) {
		return (held & k) != 0;
	}

	public static boolean isDoubleTapped(int k) {
		return (pressed & k << 16) != 0;
	}

	public static void clear() {
		held = pressed = 0;
	}
}
