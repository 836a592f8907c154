package game;

/** Shared tuning: the companion's shot template and the damage of attacks once they have hit. */
public final class Config {
	/** Template of the shot the companion fires at the nearest enemy. */
	public static int trailEffect = 32;

	/** [3][0]: the damage an attack deals each tick it touches a target after its hit. */
	public static int[][] damageTable = { { 0 }, { 0 }, { 0 }, { 10 } };
}
