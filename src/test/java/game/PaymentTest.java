/*
 * Exercises SmsPaymentMenu through the emulated game. Tests reach the payment screen (state 24)
 * from the main menu, the in-game menu or the player's death, confirm with key -6, and check
 * unlocks, progress and the messages the test sms Connection records. reset clears the Connection
 * flags, the unlock and progress of items 0 to 3 and the private success and failure flags before
 * every test, since all are static. Private fields go through field and set by reflection, and
 * confirm waits for the send thread before assertions run.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import unnamed.PlayerUnit;
import unnamed.StateActor;

public class PaymentTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void reset() throws Exception {
		// While open is false the sms protocol throws ConnectionNotFoundException, so payments
		// fail unless a test opens it.
		Connection.open = false;
		Connection.sent.removeAllElements();
		for (int i = 0; i < 4; i++) {
			SmsPaymentMenu.unlocked[i] = false;
			SmsPaymentMenu.getProgress()[i] = 0;
		}
		set("showSuccess", Boolean.FALSE);
		set("showFailure", Boolean.FALSE);
	}

	/**
	 * Passes null to Field.get, which works only because the fields read are static.
	 */
	static Object field(String name) throws Exception {
		Field f = SmsPaymentMenu.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(String name, Object value) throws Exception {
		Field f = SmsPaymentMenu.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Confirm (left soft key) and wait for the send thread. */
	static void confirm() throws Exception {
		// The send runs on an SmsSendThread, so each one alive is joined for up to 5 seconds.
		GameCanvas.key(-6);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof SmsSendThread)
				t.join(5000);
	}

	static void paint() {
		// TextRenderer.screen gets a Graphics of the same 240 by 320 image before painting;
		// painting fills wrappedLines.
		Image img = Image.createImage(240, 320);
		TextRenderer.screen = img.getGraphics();
		SmsPaymentMenu.paint(img.getGraphics(), 240, 320);
	}

	@Test
	public void fullVersionFromMainMenuPagesAndFailsUnpaid() throws Exception {
		synchronized (GameCanvas.LOCK) {
			// With active false and menuIndex 1, -2 then -5 open item 3 (selected 3) on screen 24.
			PlayerUnit.active = false;
			GameCanvas.setState(2);
			GameCanvas.menuIndex = 1;
			GameCanvas.key(-2);
			// texts[3] is doubled only for the -5 press that lays the screen out, and restored in
			// finally because the array is the menu's shared static text.
			String[] texts = (String[]) field("texts");
			String text = texts[3];
			// the text twice: ten lines at least, whatever the font's widths
			texts[3] = text + "|" + text;
			try {
				GameCanvas.key(-5);
			} finally {
				texts[3] = text;
			}
			assertEquals(24, GameCanvas.currentState);
			assertEquals(3, SmsPaymentMenu.selected);
			paint();
			// More than nine lines make a second page: key 56 (the 8 key) turns to page 1 and -1
			// back to page 0.
			assertTrue(((String[]) field("wrappedLines")).length > 9);
			GameCanvas.key(56);
			assertEquals(1, field("page"));
			GameCanvas.key(-1);
			assertEquals(0, field("page"));
			// With the connection closed the confirm fails: showFailure is set, progress stays 0
			// and item 3 stays locked; -6 then -7 return to state 2.
			confirm();
			assertTrue((Boolean) field("showFailure"));
			assertEquals(0, SmsPaymentMenu.getProgress()[3]);
			assertFalse(SmsPaymentMenu.unlocked[3]);
			GameCanvas.key(-6);
			GameCanvas.key(-7);
			assertEquals(2, GameCanvas.currentState);
		}
	}

	@Test
	public void paidFullVersionTakesThreeMessagesAndPersists() throws Exception {
		synchronized (GameCanvas.LOCK) {
			// Each confirm sends one message; item 3 takes three, so after two the progress is 2
			// and isSuccess is false, and the third unlocks it.
			Connection.open = true;
			GameCanvas.setState(2);
			SmsPaymentMenu.select((byte) 3, false);
			confirm();
			confirm();
			assertEquals(2, SmsPaymentMenu.getProgress()[3]);
			assertFalse(SmsPaymentMenu.isSuccess());
			confirm();
			assertTrue(SmsPaymentMenu.unlocked[3]);
			assertTrue(SmsPaymentMenu.isSuccess());
			// Connection.send joins address and text with "|"; the text begins with
			// getFeeParams(2)'s prefix "QF2 " and carries the QqSms ids.
			assertEquals("sms://10660003|QF2  GAME01 G01 C01 D01 1.0 U01 FH04", Connection.sent.elementAt(2));
			GameCanvas.key(-6);
			assertEquals(2, GameCanvas.currentState);
			// Clearing unlocked[3] and building a new SmsPaymentMenu shows the constructor
			// restores the unlock.
			SmsPaymentMenu.unlocked[3] = false;
			new SmsPaymentMenu();
			assertTrue(SmsPaymentMenu.unlocked[3]);
		}
	}

	@Test
	public void deathOffersReviveAndBackIsGameOver() throws Exception {
		synchronized (GameCanvas.LOCK) {
			Phone.newGame();
			// Damage of 1000 ends the player; 40 ticks later item 0 is offered on screen 24, and
			// -7 declines it into state 23 with gameOver set.
			World.player.takeDamage(1000);
			Phone.ticks(40);
			assertEquals(24, GameCanvas.currentState);
			assertEquals(0, SmsPaymentMenu.selected);
			GameCanvas.key(-7);
			assertEquals(23, GameCanvas.currentState);
			assertTrue(GameCanvas.gameOver);
		}
	}

	@Test
	public void paidReviveRestoresThePlayer() throws Exception {
		synchronized (GameCanvas.LOCK) {
			Connection.open = true;
			Phone.newGame();
			// attrs[2] is zeroed so the revive can be seen refilling it to attrs[3], as it refills
			// attrs[0] to attrs[1].
			World.player.attrs[2] = 0;
			World.player.takeDamage(1000);
			Phone.ticks(40);
			confirm();
			assertEquals(World.player.attrs[1], World.player.attrs[0]);
			assertEquals(World.player.attrs[3], World.player.attrs[2]);
			// -6 goes back to play, state 4, which 20 more ticks keep, with the player out of
			// state 4.
			GameCanvas.key(-6);
			assertEquals(4, GameCanvas.currentState);
			Phone.ticks(20);
			assertEquals(4, GameCanvas.currentState);
			assertTrue(World.player.state != 4);
		}
	}

	@Test
	public void moneyAndStageFromTheInGameMenu() throws Exception {
		synchronized (GameCanvas.LOCK) {
			Connection.open = true;
			Phone.newGame();
			// From the in-game menu (state 12), two -2 and -5 choose item 2; a paid confirm raises
			// maxStage to World.stageCount - 1 and marks the current stage finished.
			StateActor.maxStage = 0;
			GameCanvas.key(-7);
			assertEquals(12, GameCanvas.currentState);
			GameCanvas.key(-2);
			GameCanvas.key(-2);
			GameCanvas.key(-5);
			assertEquals(2, SmsPaymentMenu.selected);
			confirm();
			assertEquals(World.stageCount - 1, StateActor.maxStage);
			assertTrue(SmsPaymentMenu.finished[PlayerUnit.stage]);
			GameCanvas.key(-6);
			assertEquals(12, GameCanvas.currentState);
			// With both reset, a new GameCanvas and one tick of play bring maxStage back.
			StateActor.maxStage = 0;
			SmsPaymentMenu.finished[PlayerUnit.stage] = false;
			new GameCanvas();
			GameCanvas.setState(4);
			Phone.ticks(1);
			assertEquals(World.stageCount - 1, StateActor.maxStage);
			// Three -2 and -5 reach state 13, where -5 opens the gold item; a paid confirm adds
			// 1000 gold and -6 returns to state 13.
			GameCanvas.setState(12);
			GameCanvas.key(-2);
			GameCanvas.key(-2);
			GameCanvas.key(-2);
			GameCanvas.key(-5);
			assertEquals(13, GameCanvas.currentState);
			GameCanvas.key(-5);
			int gold = World.player.gold;
			confirm();
			assertEquals(gold + 1000, World.player.gold);
			GameCanvas.key(-6);
			assertEquals(13, GameCanvas.currentState);
		}
	}

	@Test
	public void invalidItemDoesNotOpen() throws Exception {
		synchronized (GameCanvas.LOCK) {
			GameCanvas.setState(2);
			// With valid[3] false, select refuses item 3 and the state stays 2; the flag is
			// restored at once since the array is static.
			boolean[] valid = (boolean[]) field("valid");
			valid[3] = false;
			SmsPaymentMenu.select((byte) 3, false);
			valid[3] = true;
			assertEquals(2, GameCanvas.currentState);
		}
	}

	@Test
	public void feeModesDecorateOrSendThePlainEntries() throws Exception {
		synchronized (GameCanvas.LOCK) {
			Connection.open = true;
			try {
				System.setProperty("fee.mode", "1");
				System.setProperty("do.1", "PLAIN1,10661111");
				new SmsPaymentMenu();
				SmsPaymentMenu.select((byte) 0, false);
				confirm();
				GameCanvas.key(-6);
				// Mode 2 reads qqResourcePath; finally clears fee.mode, restores the path and
				// rebuilds the menu so later tests run in mode 0.
				System.setProperty("fee.mode", "2");
				set("qqResourcePath", "/bin/do.bin");
				new SmsPaymentMenu();
				SmsPaymentMenu.select((byte) 0, false);
				confirm();
			} finally {
				System.clearProperty("fee.mode");
				set("qqResourcePath", "/bin/qq.bin");
				new SmsPaymentMenu();
			}
			assertEquals("sms://10661111|PLAIN1", Connection.sent.elementAt(0));
			assertEquals("sms://10660000|SF2SF2 GAME01 A01 C02 1.0 381 D02 DO01", Connection.sent.elementAt(1));
		}
	}

	@Test
	public void gamesListFromMainMenu() {
		synchronized (GameCanvas.LOCK) {
			// menuIndex 2, -2 and -5 open the games list in state 25, whose names and first
			// message come from SmsPaymentMenu's static lists; -7 returns to state 2.
			GameCanvas.setState(2);
			GameCanvas.menuIndex = 2;
			GameCanvas.key(-2);
			GameCanvas.key(-5);
			assertEquals(25, GameCanvas.currentState);
			assertArrayEquals(new String[] { "勇者传说", "魔法大陆" }, SmsPaymentMenu.listMenu);
			assertEquals("动作冒险新作", SmsPaymentMenu.listMessage[0]);
			GameCanvas.key(-7);
			assertEquals(2, GameCanvas.currentState);
		}
	}
}
