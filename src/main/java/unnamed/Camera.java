package unnamed;

import game.World;

/** Keeps the view inside the current camera region and the stage. */
public final class Camera {
	public static boolean bounded;
	public static short[] limits = new short[4];

	/** With follow the view is first centred on the player. */
	public static void applyLimits(boolean follow) {
		if (follow) {
			Scene.cameraX = (World.player.x >> 8) - 120;
			Scene.cameraY = (World.player.y >> 8) - 220;
		}
		if (bounded) {
			Scene.cameraX = Math.max(limits[0], Math.min(Scene.cameraX, limits[2] - 240));
			Scene.cameraY = Math.max(limits[1], Math.min(Scene.cameraY, limits[3] - 320));
		}
		Scene.cameraX = Math.max(0, Math.min(Scene.cameraX, Stage.map.width * 16 - 240));
		Scene.cameraY = Math.max(0, Math.min(Scene.cameraY, Stage.map.rows.length * 16 - 320));
	}
}
