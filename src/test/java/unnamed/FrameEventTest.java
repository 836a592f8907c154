/*
 * Patches frame slot 9 of animation 22 in Levels.spriteData[1] with each code in turn, and plays
 * it in a fresh game by holding key 57 (the 9 key) for 4 ticks. Each Options flag is then compared
 * with its value before. The saved code goes back in finally and the options are restored after,
 * since Levels and Options are static state later tests share.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import game.GameCanvas;
import game.Phone;

public class FrameEventTest {
	/** Codes 9, 12, 13 and 14 on the weapon-switch frame (to weapon 1) toggle music, vibration, shake and flash. */
	@Test
	public void frameEventsToggleTheOptions() throws Exception {
		Phone.start();
		synchronized (GameCanvas.LOCK) {
			short code = Levels.spriteData[1].anims[22][9];
			boolean[] before = { Options.musicOn, Options.vibrationOn, Options.shakeOn, Options.flashOn };
			int[] codes = { 9, 12, 13, 14 };
			try {
				for (int i = 0; i < codes.length; i++) {
					Phone.newGame();
					Levels.spriteData[1].anims[22][9] = (short) codes[i];
					Phone.hold(57, 4);
				}
			} finally {
				Levels.spriteData[1].anims[22][9] = code;
			}
			assertEquals(!before[0], Options.musicOn);
			assertEquals(!before[1], Options.vibrationOn);
			assertEquals(!before[2], Options.shakeOn);
			assertEquals(!before[3], Options.flashOn);
			Options.setMusic(before[0]);
			Options.vibrationOn = before[1];
			Options.shakeOn = before[2];
			Options.flashOn = before[3];
		}
	}
}
