package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Loops the background music (/bin/bgm.mid, a silent placeholder while the art is missing). */
public final class MusicPlayer {
	public static boolean playing;
	private static Player player;

	public static void play() {
		try {
			if (player == null) {
				player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream("/bin/bgm.mid"), "audio/midi");
				player.setLoopCount(-1);
			}
			player.start();
			playing = true;
		} catch (Exception e) {
			playing = false;
		}
	}

	public static void stop() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
		}
		playing = false;
	}
}
