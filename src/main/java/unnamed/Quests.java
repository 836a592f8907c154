package unnamed;

/** Quest progress: 0 not started, 1 to 98 running, 99 its goal reached. */
public final class Quests {
	public static int[] flags = new int[20];
}
