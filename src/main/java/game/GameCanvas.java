/*
 * Runs the game loop on its own thread and sends keys and painting to the screen named by
 * currentState. Each pass of run() holds LOCK while step() advances the playing state, then
 * repaints and sleeps out the rest of the frame. keyPressed and paint take the same LOCK, so
 * neither sees the world halfway through a tick. setState keeps the state it replaces in
 * previousState. Keys are matched both by the negative arrow and soft-key codes and by the
 * characters '2', '8' and '5'.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Fonts;
import unnamed.GameMenu;
import unnamed.Keys;
import unnamed.Options;
import unnamed.PlayerUnit;
import unnamed.Sound;
import unnamed.Stage;
import unnamed.StateActor;
import unnamed.Timing;

/**
 * The screen and the game loop. States: 2 main menu, 4 playing, 12 in-game menu, 13 shop,
 * 23 game over, 24 payment, 25 games list.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/** Held by the loop for each tick and by paint. */
	public static final Object LOCK = new Object();
	/**
	 * The game starts on the main menu (2); previousState is written only by setState.
	 */
	public static int currentState = 2, previousState;
	public static int menuIndex;
	public static String[] menuItems = { "开始游戏", "退出游戏", "", "" };
	public static boolean recommendHidden, gameOver;
	public static String[] messageLines;
	/**
	 * Cleared by GameMIDlet.destroyApp; run() then leaves its loop after the current pass.
	 */
	boolean running = true;

	GameCanvas() {
		setFullScreenMode(true);
		// Created before the loop below reads SmsPaymentMenu.finished; the instance itself is not
		// kept.
		new SmsPaymentMenu();
		// A stage bought in an earlier run (SmsSendThread marks it in finished) stays open.
		for (int i = 0; i < SmsPaymentMenu.finished.length; i++)
			if (SmsPaymentMenu.finished[i])
				Stage.unlock();
		Options.applySettings();
	}

	public static void setState(int s) {
		previousState = currentState;
		currentState = s;
	}

	public static void setGameOver(boolean over) {
		gameOver = over;
	}

	public static void clearScreen(Graphics g, int color) {
		g.setColor(color);
		// The screen is taken as a fixed 240 by 320 pixels here, as the camera and spawn code also
		// assume.
		g.fillRect(0, 0, 240, 320);
	}

	/** The stage behind a screen drawn over the game, or the title's backdrop. */
	public static void drawBackground(Graphics g) {
		if (PlayerUnit.active)
			World.paint(g);
		else
			clearScreen(g, 0x102040);
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			synchronized (LOCK) {
				step();
			}
			repaint();
			serviceRepaints();
			try {
				// If the tick and paint together took longer than FRAME_MS, the sleep is still 1
				// ms, so the thread always yields.
				Thread.sleep(Math.max(1, Timing.FRAME_MS - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	/** One tick of the playing state; the player's death offers the revive (payment item 0). */
	public static void step() {
		// Outside play, or while a dialog (mode 32) is open, nothing moves; keys can still close
		// the dialog.
		if (currentState != 4 || World.mode == 32)
			return;
		World.tick();
		Keys.endTick();
		Sound.tick();
		if (PlayerUnit.exitStage) {
			// When offering payment item 0 moves the game to the payment screen (24), the
			// game-over screen is skipped; otherwise the run ends at state 23.
			SmsPaymentMenu.select((byte) 0, true);
			if (currentState != 24) {
				setGameOver(true);
				setState(23);
			}
		}
	}

	protected void keyPressed(int code) {
		synchronized (LOCK) {
			key(code);
		}
	}

	protected void keyReleased(int code) {
		Keys.release(code);
	}

	static void key(int code) {
		boolean up = code == -1 || code == 50, down = code == -2 || code == 56;
		boolean ok = code == -5 || code == -6 || code == 53;
		switch (currentState) {
		case 2:
			if (up || down) {
				// Up adds 3 mod 4, which is one step back. From 0, up gives 3, then 2 if 3 is
				// hidden, then 1. Items 0 and 1 always have labels, so the loop ends.
				do
					menuIndex = (menuIndex + (up ? 3 : 1)) % 4;
				while (!shown(menuIndex));
			} else if (ok) {
				if (menuIndex == 0) {
					World.newGame();
					setState(4);
				} else if (menuIndex == 1)
					GameMIDlet.instance.notifyDestroyed();
				else if (menuIndex == 2)
					SmsPaymentMenu.select((byte) 3, false);
				else
					setState(25);
			}
			break;
		case 4:
			// During a dialog only the ok keys act, and they close it; any other key is dropped.
			if (World.mode == 32) {
				if (ok)
					World.closeDialog();
			} else if (code == -7 && !StateActor.menuOpen) {
				GameMenu.open();
			} else if (code == -6 && (World.player.state == 0 || World.player.state == 17)) {
				// The left soft key starts and ends free move (player state 17) from standing.
				World.player.setState(World.player.state == 17 ? 0 : 17);
			} else {
				// Any other key is held in Keys for the player's state machine to read.
				Keys.press(code);
			}
			break;
		case 12:
		case 13:
			// Both screens share GameMenu.key, which tells them apart by currentState.
			GameMenu.key(code);
			break;
		case 23:
			if (ok) {
				setGameOver(false);
				// With the player inactive, drawBackground paints the title backdrop instead of a
				// stale stage.
				PlayerUnit.active = false;
				setState(2);
			}
			break;
		case 24:
			SmsPaymentMenu.onKey(code);
			break;
		case 25:
			if (code == -7 || ok)
				setState(2);
			break;
		}
	}

	/** Items 2 and 3 show only with the labels the payment data gives them. */
	private static boolean shown(int i) {
		// An item shows only when it has a label; item 3 also needs payment menu data and must not
		// be hidden.
		return menuItems[i].length() > 0 && (i != 3 || SmsPaymentMenu.hasMenu && !recommendHidden);
	}

	protected void paint(Graphics g) {
		synchronized (LOCK) {
			// Lets TextRenderer.drawLines, used by the dialog box in World.paint, draw on this
			// Graphics.
			TextRenderer.screen = g;
			g.setFont(Fonts.font);
			switch (currentState) {
			case 2:
				clearScreen(g, 0x102040);
				for (int i = 0; i < 4; i++)
					if (shown(i))
						TextRenderer.drawText(g, menuItems[i], 120, 140 + i * 24, Graphics.TOP | Graphics.HCENTER,
								i == menuIndex ? 0xFFFF00 : 0xFFFFFF, -1);
				break;
			case 4:
				// The shake offset moves only the game scene and is undone at once, so other
				// screens are not shifted.
				g.translate(Sound.shake, 0);
				World.paint(g);
				g.translate(-Sound.shake, 0);
				break;
			case 12:
			case 13:
				World.paint(g);
				GameMenu.paint(g);
				break;
			case 23:
				World.paint(g);
				TextRenderer.drawText(g, "游戏结束", 120, 150, Graphics.TOP | Graphics.HCENTER, 0xFF4040, 0);
				break;
			case 24:
				SmsPaymentMenu.paint(g, getWidth(), getHeight());
				break;
			case 25:
				clearScreen(g, 0x102040);
				// List titles go at y 40, 80, 120 and so on, each followed 20 px lower by its
				// message line.
				for (int i = 0; i < SmsPaymentMenu.listMenu.length; i++)
					TextRenderer.drawText(g, SmsPaymentMenu.listMenu[i], 120, 40 + i * 40,
							Graphics.TOP | Graphics.HCENTER, 0xFFFF00, -1);
				for (int i = 0; i < SmsPaymentMenu.listMessage.length; i++)
					TextRenderer.drawText(g, SmsPaymentMenu.listMessage[i], 120, 60 + i * 40,
							Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, -1);
				break;
			}
		}
	}
}
