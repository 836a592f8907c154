package unnamed;

/** Spawns the actor of an effect or attack template with its facing and damage. */
public final class Effects {
	public static void spawn(int x, int y, int id, int facing, int damage) {
		if (id <= 0)
			return;
		Actor a = Actor.spawn(id, x, y, facing < 0);
		a.attrs[4] = (short) damage;
		if (a.mode == 4)
			Actor.firing = true;
	}
}
