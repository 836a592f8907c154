/*
 * Runs the in-game SMS purchase screen. It loads fee data from a bundled binary resource, sends
 * text messages through the wireless messaging API, counts how many messages each item has been
 * paid with, and keeps that progress in a record store. The constructor loads resources, settles
 * the fee mode from the resource flags and QqSms.getFeeMode(), then restores saved state. select()
 * picks an item and opens the payment screen. onKey() starts an SmsSendThread on confirm, paint()
 * draws whichever view the shared static flags call for, and onCommand() applies the purchase or
 * leaves.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.Fonts;
import unnamed.MusicPlayer;
import unnamed.PlayerUnit;
import unnamed.QqSms;
import unnamed.Records;
import unnamed.SinaSms;
import unnamed.Sound;
import unnamed.Stage;

public final class SmsPaymentMenu {
	private static QqSms qqSms;

	private static SinaSms sinaSms;

	/**
	 * Last parameters from a fee provider: index 0 is put in front of the message text and index 1
	 * is appended to the address in sendSms.
	 */
	private static String[] smsParams;

	/**
	 * Encoded addresses from the resource, each paired by index with passwords to produce
	 * decodedNumbers.
	 */
	private static String[] numberCodes;

	private static String[] decodedNumbers;

	private static String[] passwords;

	/**
	 * Message body per item, later prefixed by decorateContents or decorateContentsSina.
	 */
	private static String[] contents;

	/**
	 * Per item, [0] is the number of messages required and [1] the amount per message, used for
	 * fee lookups and the paid/remaining totals.
	 */
	public static int[][] counts;

	/**
	 * Per item flag; select() opens nothing for items marked false.
	 */
	private static boolean[] valid;

	/**
	 * Per item table of int pairs; onCommand reads results[1][0][1] as the money to add.
	 */
	private static int results[][][];

	/**
	 * Description per item, wrapped into wrappedLines by select().
	 */
	private static String[] texts;

	/**
	 * Strings whose leading # disables the matching menu feature; index 0 is also inserted into
	 * every decorated message body.
	 */
	public static String[] recommends;

	/**
	 * qqMode, sinaMode and trialMode are read from the resource and may be overridden by the
	 * constructor; smsMode is set only by the constructor.
	 */
	private static boolean qqMode, sinaMode, trialMode, smsMode;

	public static boolean hasMenu = false;

	/**
	 * Read from list.bin; hasMenu is set when listMenu has at least one entry.
	 */
	public static String listMenu[], listMessage[];

	private static String listResourcePath = "/bin/list.bin";

	private static String qqResourcePath = "/bin/qq.bin";

	/**
	 * Loaded instead of qqResourcePath when the fee mode is 1.
	 */
	private static String doResourcePath = "/bin/do.bin";

	private static int doCount = 0;

	private static String doStrings[][] = new String[20][2];

	/**
	 * Item shown on the payment screen, shared with SmsSendThread and used to index every per-item
	 * array.
	 */
	public static byte selected = 0;

	public static boolean unlocked[] = new boolean[4];

	public static boolean finished[] = new boolean[20];

	/**
	 * Messages already paid per item, compared with counts[i][0] to decide completion.
	 */
	private static byte[] progress = new byte[4];

	private static String recordStoreName = "nokia_-N731210--";
	private static int progressTotal = 0;

	/**
	 * Writes unlocked, finished, progress and progressTotal in that order into record 1, so
	 * loadState must read them in the same order; with 4, 20 and 4 entries plus an int the record
	 * is 4+20+4+4 = 32 bytes.
	 */
	public static void saveState() {
		RecordStore rs = null;

		try {
			// Opening without create fails when the store does not exist yet, leaving rs null.
			rs = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception e) {
		}

		if (rs == null) {
			try {
				// A new store gets a one-byte placeholder so that record ID 1 exists for setRecord
				// below.
				rs = RecordStore.openRecordStore(recordStoreName, true);

				rs.addRecord(new byte[] { 0 }, 0, 1);
			} catch (RecordStoreFullException e) {
			} catch (RecordStoreNotFoundException e) {
			} catch (RecordStoreException e) {
			}
		}

		try {
			ByteArrayOutputStream boa = new ByteArrayOutputStream();

			DataOutputStream out = new DataOutputStream(boa);

			try {
				for (int i = 0; i < unlocked.length; i++) {
					out.writeBoolean(unlocked[i]);
				}

				for (int i = 0; i < finished.length; i++) {
					out.writeBoolean(finished[i]);
				}

				for (int i = 0; i < progress.length; i++) {
					out.writeByte(progress[i]);
				}

				out.writeInt(progressTotal);

			} catch (IOException e) {
			}

			out.close();

			byte[] bt = boa.toByteArray();

			rs.setRecord(1, bt, 0, bt.length);

			rs.closeRecordStore();

			rs = null;

			boa.close();

			boa = null;

			bt = null;
		} catch (Exception ex) {
			// Any exception in writing or storing is printed and this save is abandoned.
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the fields in the order saveState wrote them; if the store does not open or a read
	 * fails, the fields not yet read keep their current values.
	 */
	private static void loadState() {

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, false);
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		if (rs != null) {
			try {
				byte[] bt = rs.getRecord(1);

				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(bt));

				for (int i = 0; i < unlocked.length; i++) {
					unlocked[i] = in.readBoolean();
				}

				for (int i = 0; i < finished.length; i++) {
					finished[i] = in.readBoolean();
				}

				for (int i = 0; i < progress.length; i++) {
					progress[i] = in.readByte();
				}

				progressTotal = in.readInt();

				in.close();

				rs.closeRecordStore();

				rs = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads two length-prefixed UTF string arrays from list.bin, menu entries first and then
	 * messages; on any failure hasMenu is cleared and menu slot 3 is blanked.
	 */
	private void loadListResources() {
		DataInputStream in = new DataInputStream(getClass()
				.getResourceAsStream(listResourcePath));
		try {

			int N = in.readInt();

			System.out.println("listMenu len =" + N);

			listMenu = new String[N];

			for (int i = 0; i < N; i++) {
				listMenu[i] = in.readUTF();
				System.out.println("listMenu[" + i + "]=" + listMenu[i]);
			}

			N = in.readInt();

			System.out.println("listMessage len =" + N);

			listMessage = new String[N];

			for (int i = 0; i < N; i++) {
				listMessage[i] = in.readUTF();
				System.out.println("listMessage[" + i + "]="
						+ listMessage[i]);
			}

			if (listMenu.length > 0) {
				hasMenu = true;
			}
			// Slot 3 is filled whenever parsing succeeded, even if listMenu came back empty.
			GameCanvas.menuItems[3] = "精品游戏推荐";
		} catch (Exception ex) {
			hasMenu = false;
			GameCanvas.menuItems[3] = "";
		}
	}

	/**
	 * Order matters: loadResources sets the mode flags and contents that the switch and decorate
	 * calls below depend on, and loadState runs last.
	 */
	public SmsPaymentMenu() {
		doCount = 0;
		qqSms = new QqSms(GameMIDlet.instance);
		loadResources();

		loadListResources();
		// Mode 1 forces plain SMS using doStrings. Mode 2 sets sinaMode but leaves qqMode as read,
		// so a true qqMode still wins in the chain below. Other modes keep the resource flags.
		switch (QqSms.getFeeMode()) {
		case 1:
			qqMode = false;
			sinaMode = false;
			smsMode = true;
			break;
		case 2:
			sinaMode = true;
			break;
		}
		System.out.println("mQQSms.getFeeMode()=" + QqSms.getFeeMode());

		if (qqMode) {
			decorateContents();
		} else if (sinaMode) {

			sinaSms = new SinaSms(GameMIDlet.instance);
			decorateContentsSina();
		} else if (smsMode) {
			// Entries are fetched from index 1 upward until getDoEntry returns null; entry k lands
			// in doStrings[k-1].
			while (qqSms.getDoEntry(doCount + 1, 0) != null) {
				doStrings[doCount] = qqSms.getDoEntry(doCount + 1, 0);
				System.out.println("DoString[" + doCount + "][0]="
						+ doStrings[doCount][0]);
				System.out.println("DoString[" + doCount + "][1]="
						+ doStrings[doCount][1]);
				doCount++;
			}
		}

		loadState();
	}

	/**
	 * Puts a space-separated header of recommends[0] and the QqSms identifiers in front of every
	 * message body; sendSms later adds smsParams[0] in front of that.
	 */
	private static void decorateContents() {
		for (int i = 0; i < contents.length; i++) {
			contents[i] = " " + recommends[0] + " " + QqSms.getGameId()
					+ " " + QqSms.getChannelId() + " "
					+ QqSms.getDeviceId() + " " + QqSms.getVersion()
					+ " " + QqSms.getUserId() + " "
					+ contents[i];
			System.out.println("strContents[" + i + "] " + contents[i]);
		}
	}

	/**
	 * Builds the header from the SinaSms identifiers and the charge prefix for each item's amount;
	 * the last contents entry is skipped, so with 4 entries only indices 0 to 2 change.
	 */
	private static void decorateContentsSina() {
		for (int i = 0; i < contents.length - 1; i++) {
			smsParams = sinaSms.getChargeParams(counts[i][1]);
			contents[i] = smsParams[0] + " " + recommends[0] + " "
					+ sinaSms.getAppId() + " " + sinaSms.getChannelId() + " "
					+ sinaSms.getVersion() + " " + "381" + " "
					+ sinaSms.getDeviceId() + " " + contents[i];
			System.out.println("strContents[" + i + "] " + contents[i]);
		}
	}

	/**
	 * Parses length-prefixed sections in fixed order: numberCodes, passwords, contents, counts,
	 * valid, results, texts, recommends, then three mode booleans. Any exception stops parsing and
	 * is printed, leaving later fields as they were.
	 */
	private void loadResources() {
		DataInputStream in = new DataInputStream(
				getClass()
						.getResourceAsStream(
								(QqSms.getFeeMode() == 1) ? doResourcePath
										: qqResourcePath));
		try {
			int N = in.readInt();

			System.out.println("number len =" + N);

			numberCodes = new String[N];

			for (int i = 0; i < N; i++) {
				numberCodes[i] = in.readUTF();
				System.out.println("number=" + numberCodes[i]);
			}

			N = in.readInt();

			System.out.println("PASSWORD len =" + N);

			passwords = new String[N];

			decodedNumbers = new String[N];

			for (int i = 0; i < N; i++) {
				passwords[i] = in.readUTF();
				System.out.println("PASSWORD[" + i + "]=***");

				// The number list must hold at least as many entries as the password list, since
				// each password decodes the number at the same index.
				decodedNumbers[i] = xorDecode(numberCodes[i], passwords[i]);
				System.out
						.println("number[" + i + "]=" + decodedNumbers[i]);
			}

			N = in.readInt();

			contents = new String[N];

			System.out.println("contents len =" + N);

			for (int i = 0; i < N; i++) {
				contents[i] = in.readUTF();
				System.out.println("contents[" + i + "]=" + contents[i]);
			}

			N = in.readInt();

			// Every counts row holds exactly two ints.
			counts = new int[N][2];

			System.out.println("count len =" + N);

			for (int i = 0; i < N; i++) {
				for (int j = 0; j < counts[i].length; j++) {
					counts[i][j] = in.readInt();
					System.out.print("COUNT[" + i + "]" + "[" + j + "] = "
							+ counts[i][j] + "   ");
				}
				System.out.println();
			}

			N = in.readInt();

			valid = new boolean[N];

			System.out.println("boolValid len = " + N);

			for (int i = 0; i < N; i++) {
				valid[i] = in.readBoolean();
				System.out.println("VALID[" + i + "]=" + valid[i]);
			}

			N = in.readInt();

			results = new int[N][][];

			System.out.println("RESULT len =" + N);

			for (int i = 0; i < N; i++) {
				// Each results entry carries its own row count, and each row holds two ints.
				int rows = in.readInt();
				results[i] = new int[rows][2];
				for (int j = 0; j < results[i].length; j++) {
					for (int k = 0; k < results[i][j].length; k++) {
						results[i][j][k] = in.readInt();
						System.out.print("RESULT[" + i + "]" + "[" + j + "]"
								+ "[" + k + "] =" + results[i][j][k] + "   ");
					}
				}
				System.out.println();
			}

			N = in.readInt();

			texts = new String[N];

			System.out.println("texts len =" + N);

			for (int i = 0; i < N; i++) {
				texts[i] = in.readUTF();
				System.out.println("texts[" + i + "]=" + texts[i]);
			}

			N = in.readInt();

			recommends = new String[N];

			System.out.println("strRecommand len =" + N);

			for (int i = 0; i < N; i++) {
				recommends[i] = in.readUTF();
				System.out.println("strRecommand[" + i + "]=" + recommends[i]);
			}

			// Indices up to 6 are read without a length check, so the resource must supply at
			// least seven strings. Without a # on recommends[2], menu slot 2 shows recommends[1].
			if (!recommends[2].startsWith("#")) {
				GameCanvas.menuItems[2] = recommends[1];
			}

			if (!recommends[4].startsWith("#")) {
			} else {
			}

			// A # on recommends[6] hides the recommendation entry through
			// GameCanvas.recommendHidden.
			if (!recommends[6].startsWith("#")) {
			} else {
				GameCanvas.recommendHidden = true;
			}

			// The mode flags come after the last section; the constructor may still override them.
			qqMode = in.readBoolean();
			System.out.println("QQ_FLAG=======" + qqMode);
			sinaMode = in.readBoolean();
			System.out.println("SINA_FLAG=======" + sinaMode);

			trialMode = in.readBoolean();
			System.out.println("TRIAL_FLAG=======" + trialMode);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// XORs each byte of the encoded string with every key byte in turn
	private static final String xorDecode(String encodedString, String key) {

		byte[] encodedBytes = encodedString.getBytes();

		byte keyBytes[] = key.getBytes();

		// Because every key byte is applied in turn, each byte ends up XORed with the XOR of all
		// key bytes; for key bytes 0x0F and 0x03 every byte is XORed with 0x0C. The default
		// platform encoding is used both ways.
		for (int i = 0; i < encodedBytes.length; i++) {
			for (int j = 0; j < keyBytes.length; j++) {
				encodedBytes[i] = (byte) (keyBytes[j] ^ encodedBytes[i]);
			}
		}

		String decodedString = new String(encodedBytes);

		return decodedString;
	}

	public static boolean isPaid(int nIndex) {
		if (qqMode) {
			if (sendSms(decodedNumbers[nIndex], contents[nIndex]).equals(
					xorDecode(numberCodes[nIndex], passwords[nIndex]))) {
				return true;
			} else {
				return false;
			}
		} else if (sinaMode) {

			if (sendSms(decodedNumbers[nIndex], contents[nIndex]).equals(
					xorDecode(numberCodes[nIndex], passwords[nIndex]))) {
				return true;
			} else {
				return false;
			}
		} else if (smsMode) {

			if (sendSms("sms://" + doStrings[nIndex][1], doStrings[nIndex][0])
					.equals("sms://" + doStrings[nIndex][1])) {
				return true;
			} else {
				return false;
			}
		} else {
			if (sendSms(decodedNumbers[nIndex], contents[nIndex]).equals(
					xorDecode(numberCodes[nIndex], passwords[nIndex]))) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Opens a connection to number, with smsParams[1] appended in qqMode and sinaMode. It sends
	 * content with smsParams[0] in front in those modes, then closes. Fee parameters come from the
	 * amount of the currently selected item.
	 */
	private static String sendSms(String number, String content) {
		try {
			if (qqMode) {
				smsParams = QqSms.getFeeParams(counts[selected][1]);
				messageConnection = (MessageConnection) Connector.open(number
						+ smsParams[1]);
			} else if (sinaMode) {

				smsParams = sinaSms.getChargeParams(counts[selected][1]);
				messageConnection = (MessageConnection) Connector.open(number
						+ smsParams[1]);
			} else {
				messageConnection = (MessageConnection) Connector.open(number);
			}

			TextMessage txtMsgSend = (TextMessage) messageConnection
					.newMessage(MessageConnection.TEXT_MESSAGE);

			if (qqMode || sinaMode) {
				txtMsgSend.setPayloadText(smsParams[0] + content);
			} else {
				txtMsgSend.setPayloadText(content);
			}
			messageConnection.send(txtMsgSend);
			((Connection) messageConnection).close();
			messageConnection = null;
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Callers treat this value as a failed send.
			return "false";
		}
		return number;
	}

	/**
	 * Items other than 3 are refused in states 12 and 13 while PlayerUnit.active is false. Invalid
	 * items are stored but open nothing. Otherwise state 24 opens with the description wrapped to
	 * 200 pixels; for sprites, only while the item is still locked.
	 */
	public static void select(byte nIndex, boolean isSprite) {
		if ((GameCanvas.currentState == 12 || GameCanvas.currentState == 13)
				&& !PlayerUnit.active && nIndex != 3) {
			return;
		}
		selected = nIndex;

		if (!valid[selected]) {
			return;
		}

		if (isSprite) {

			if (!unlocked[nIndex]) {
				if (MusicPlayer.playing) {
					MusicPlayer.stop();
				}
				GameCanvas.setState(24);
				wrappedLines = TextRenderer.wrapText(texts[selected],
						Fonts.font, 200);
				// Each newly opened description starts on its first page.
				page = 0;
			}
		} else {
			if (MusicPlayer.playing) {
				MusicPlayer.stop();
			}
			GameCanvas.setState(24);
			wrappedLines = TextRenderer.wrapText(texts[selected], Fonts.font,
					200);
			page = 0;
		}
	}

	/**
	 * SmsSendThread sets this around a send, so onKey ignores keys and paint shows the sending
	 * view.
	 */
	static boolean setSending(boolean sending) {
		return SmsPaymentMenu.sending = sending;
	}

	static byte[] getProgress() {
		return progress;
	}

	/**
	 * Sets the success view regardless of the argument.
	 */
	static boolean markSuccess(boolean success) {
		showSuccess = true;
		return true;
	}

	static boolean isSuccess() {
		return showSuccess;
	}

	static boolean markFailure(boolean failure) {
		showFailure = true;
		return true;
	}

	private static int page = 0;

	private static int pageCount;

	private static String[] wrappedLines;

	/**
	 * Compares absolute key codes so negative device codes match: 6 confirms, 7 goes back, 2/56
	 * pages down and 1/50 pages up. All keys are ignored while a send is running.
	 */
	public static void onKey(int nKeyCode) {
		int effectiveKeyCode = Math.abs(nKeyCode);

		if (sending) {
			return;
		}

		// A fully paid item shows the success view, so the next confirm runs onCommand(1) instead
		// of sending again.
		if (progress[selected] == counts[selected][0]) {
			showSuccess = true;
		}

		if (showSuccess) {
			switch (effectiveKeyCode) {
			case 6:
				showSuccess = false;
				onCommand(1);
				return;
			}
		} else if (showFailure) {
			switch (effectiveKeyCode) {
			case 6:
				showFailure = false;
				return;
			}
		} else {
			if (effectiveKeyCode == 6 && !sending) {
				// The send runs on its own thread so the screen keeps repainting the sending
				// animation; paging and back keys are still handled in this same call.
				new SmsSendThread().start();
			}

			switch (effectiveKeyCode) {
			case 2:
			case 56:
				if (page < pageCount - 1) {
					page++;
				}
				break;
			case 1:
			case 50:
				if (page > 0) {
					page--;
				}
				break;
			}

			// Back: item 0 ends the game into state 23, item 3 returns to state 2, and items 1 and
			// 2 return to the previous state.
			if (effectiveKeyCode == 7 && !sending) {
				GameCanvas.menuIndex = 0;

				switch (selected) {
				case 0:
					GameCanvas.setGameOver(true);
					GameCanvas.setState(23);
					return;

				case 1:
					GameCanvas.setState(GameCanvas.previousState);
					return;

				case 2:
					GameCanvas.setState(GameCanvas.previousState);
					break;

				case 3:
					GameCanvas.setState(2);
					return;
				}
			}
		}
	}

	/**
	 * Draws on a fixed 240x320 layout and ignores w and h. It picks the first matching view:
	 * sending, success, failure, then the item description with payment totals.
	 */
	public static void paint(Graphics g, int w, int h) {

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		int SCREEN_WIDTH = 240;
		int SCREEN_HEIGHT = 320;

		GameCanvas.clearScreen(g, 0);

		GameCanvas.drawBackground(g);

		int BORDER = 10;

		int OFFSET = 24;

		Sound.fillPanel(g, BORDER, BORDER, SCREEN_WIDTH - BORDER * 2,
				SCREEN_HEIGHT - BORDER * 2, Integer.MIN_VALUE,
				0);

		if (sending) {
			animTick++;

			char comma = '.';

			// Shows 0 to 3 dots, advancing one step each repaint while sending.
			int numCommas = animTick % 4;

			g.setColor(0xFFFF00);

			String sending = "发" + "送" + "中";

			for (int i = 0; i < numCommas; i++) {
				sending += comma;
			}

			// Shifted left by two glyph widths to roughly centre the three-character label.
			g.drawString(sending, SCREEN_WIDTH / 2
					- 2 * g.getFont().charWidth('发'),
					SCREEN_HEIGHT / 2 - g.getFont().getHeight() / 2,
					0);
		} else if (showSuccess) {

			g.setColor(0xFFFF00);

			if (GameCanvas.messageLines == null) {

				GameCanvas.messageLines = TextRenderer.wrapText("感谢您支持正版!|祝您游戏愉快!",
						Fonts.font, 220);

			}

			TextRenderer.drawLines(GameCanvas.messageLines, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2,
					0xFF00FF, 0, Graphics.HCENTER | Graphics.TOP);

			// Cleared after drawing, so the message is wrapped again on every frame.
			GameCanvas.messageLines = null;

			g.setColor(0xFFFFFF);

			g.drawString("进入", BORDER + 25, 282,
					Graphics.BOTTOM | Graphics.LEFT);

		} else if (showFailure) {

			g.setColor(0xFFFF00);

			if (GameCanvas.messageLines == null) {

				GameCanvas.messageLines = TextRenderer.wrapText("发送失败了！", Fonts.font, 220);
			}

			TextRenderer.drawLines(GameCanvas.messageLines, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2,
					0xFF00FF, 0, Graphics.HCENTER | Graphics.TOP);

			GameCanvas.messageLines = null;

			g.setColor(0xFFFFFF);

			g.drawString("确定", BORDER + 24, 282,
					Graphics.BOTTOM | Graphics.LEFT);

		} else {

			g.setColor(0xFFFF00);

			// Totals appear only for multi-message items; with counts {3, 2} and progress 1 they
			// read 2 paid and 3*2-1*2 = 4 remaining.
			if (counts[selected][0] > 1) {
				String infoStr = "已经支付"
						+ progress[selected] * counts[selected][1] + "元";

				g.drawString(infoStr, SCREEN_WIDTH / 2, 234,
						Graphics.HCENTER | Graphics.TOP);

				infoStr = "还需支付"
						+ (counts[selected][0] * counts[selected][1] - progress[selected]
								* counts[selected][1]) + "元";

				g.drawString(infoStr, SCREEN_WIDTH / 2, 252,
						Graphics.HCENTER | Graphics.TOP);
			}

			if (progress[selected] == counts[selected][0]) {
				g.setColor(0xFFFFFF);

				g.drawString("进入", BORDER + 24, 282,
						Graphics.BOTTOM | Graphics.LEFT);
			} else {
				g.drawString("确认", OFFSET + BORDER, 282,
						Graphics.BOTTOM | Graphics.LEFT);
			}

			g.drawString("返回", SCREEN_WIDTH - OFFSET - BORDER, 282,
					Graphics.BOTTOM | Graphics.RIGHT);

			// Nine lines per page, so 10 wrapped lines give (10-1)/9+1 = 2 pages; onKey reads this
			// value for paging.
			pageCount = (wrappedLines.length - 1) / 9 + 1;

			int FONT_HEIGHT = Fonts.height + 3;

			int beginIndex = page * 9;
			for (int i = 0; i < 9
					&& beginIndex + i < wrappedLines.length; i++) {
				TextRenderer.drawText(g, wrappedLines[beginIndex + i], 113,
						40 + FONT_HEIGHT * i, Graphics.HCENTER
								| Graphics.BOTTOM, 0xffcc00, -1);

				g.setColor(0xffffff);
				g.drawRect(220, 20, 10, FONT_HEIGHT * 9);
				g.setColor(0x000000);
				g.fillRect(220 + 1, 21, 8, FONT_HEIGHT * 9 - 2);
				g.setColor(0xffffff);
				// The inner bar grows with the page: on page 0 of 2 it fills half the track
				// height.
				g.fillRect(220 + 3, 22, 4, (FONT_HEIGHT * 9 - 4)
						* (page + 1) / pageCount);
			}
		}
	}

	/**
	 * Command 0 applies the purchase: item 0 refills attrs[0] and attrs[2] and revives the player,
	 * item 1 adds money and saves a record, item 2 unlocks the stage, item 3 does nothing. Command
	 * 1 leaves, to state 4 for item 0 and the previous state otherwise.
	 */
	public static void onCommand(int nCmdId) {
		switch (nCmdId) {

		case 0:
			switch (selected) {

			case 0:
				World.player.attrs[0] = World.player.attrs[1];
				World.player.attrs[2] = World.player.attrs[3];
				World.player.timer = 50;
				World.player.killed = false;
				World.player.playState(0, -1, true);
				break;

			case 1:
				PlayerUnit.addMoney(results[selected][0][1]);
				Records.save("EE_GAME", 1);
				break;

			case 2:
				Stage.unlock();
				break;

			case 3:

				break;
			}
			break;

		case 1:
			switch (selected) {

			case 0:
				GameCanvas.setState(4);
				break;

			case 1:
				GameCanvas.setState(GameCanvas.previousState);
				break;

			case 2:

			case 3:
				GameCanvas.setState(GameCanvas.previousState);
				break;
			}
			break;
		}
	}

	private static boolean sending = false;

	private static boolean showSuccess = false;

	private static boolean showFailure = false;

	private static byte animTick = 0;
	private static MessageConnection messageConnection = null;
}
