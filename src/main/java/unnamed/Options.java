package unnamed;

import javax.microedition.media.Manager;

/** Sound, music, vibration, screen shake and flash switches. */
public final class Options {
	public static boolean musicOn = true, vibrationOn = true, shakeOn = true, flashOn = true;

	/** A short tone per sound id. */
	public static void playSound(int id, int ms) {
		try {
			Manager.playTone(60 + id * 4, ms, 80);
		} catch (Exception e) {
		}
	}

	public static void setMusic(boolean on) {
		musicOn = on;
		applySettings();
	}

	/** Starts or stops the music as the switch says. */
	public static void applySettings() {
		if (musicOn && !MusicPlayer.playing)
			MusicPlayer.play();
		else if (!musicOn && MusicPlayer.playing)
			MusicPlayer.stop();
	}
}
