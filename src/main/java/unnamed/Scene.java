package unnamed;

/** The view: camera position in pixels, and a state the player is held in during a scene. */
public final class Scene {
	public static int cameraX, cameraY;
	public static boolean forceState;
	public static int forcedState;
}
