/*
 * Fetches a high score list over HTTP once and shows it as horizontally scrolling rows over the
 * game's menu background. The constructor starts a thread whose run loop calls updateScores every
 * 60 ms. The fetch happens only on the call that sees state equal to 1, which must be set from
 * outside because the constructor leaves it at 0. parseScores splits the response into entries,
 * and paint draws them into the shared scoreCardImage before copying it to the screen. The scroll
 * position, the row offset, the empty-column flag and the per-entry text fields all live on the
 * ShootGameCanvas.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class HighScoreCanvas extends Canvas implements Runnable {

	/**
	 * Raw HTTP response; parseScores eats it from the front, leaving only the text after the last
	 * "~~".
	 */
	private String responseText;
	/**
	 * 0 is idle and 1 means fetch on the next update; updateScores increments any positive value,
	 * so each setting to 1 gives exactly one fetch.
	 */
	int state;
	/**
	 * Kept as a field so keyPressed can close it when the player leaves.
	 */
	private HttpConnection connection;
	/**
	 * Number of slots in entries that paint draws.
	 */
	private int entryCount;
	private String[] entries;
	private int frame;
	private ShootGameCanvas game;

	public HighScoreCanvas(ShootGameCanvas g) {
		game = g;
		state = 0;
		this.setFullScreenMode(true);
		// The thread never stops, so it keeps calling updateScores and repainting this canvas even
		// after the menu is shown.
		new Thread(this).start();
	}

	public final void updateScores() {
		InputStream stream = null;
		if (state == 1)
			try {
				responseText = "";
				String url = "http://www.scores.example/backend/globalhighscore1.asp?game=ShotGame&series=N60&top=10";
				int ch;
				DebugLog.messages.addElement("start get score");
				connection = (HttpConnection) Connector.open(url);
				DebugLog.messages.addElement("c=" + connection);

				// Getting the InputStream from the HttpConnection
				stream = connection.openInputStream();
				DebugLog.messages.addElement("is=" + stream);
				// Read the information from the InputStream
				while ((ch = stream.read()) != -1) {
					responseText += (char) ch;
				}
				parseScores();
			} catch (Exception e) {
				// On any failure the game goes to screenState 2 and the menu is shown, the same as
				// leaving by key.
				DebugLog.messages.addElement("#error1");
				game.screenState = 2;
				ShootGameMIDlet.display.setCurrent(null);
				ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.menu);
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
					}
				}
			}
		// Advancing state here means state 1 is seen by only one call, so a failed fetch is not
		// retried.
		if (state > 0) {
			state++;
		}
		repaint();
	}

	// Each entry ends with "~~"; the entry count follows the '{'
	private void parseScores() {
		try {
			// The count is everything from after the first '{' to the end, so the response must
			// end with it. With no '{' the whole text is parsed, the exception is caught, and
			// entries keep their old value.
			int count = Integer.parseInt(responseText.substring(responseText
					.indexOf('{') + 1, responseText.length()));
			int separators = 0;
			for (int p = responseText.indexOf("~~"); p != -1; p = responseText
					.indexOf("~~", p + 2)) {
				separators++;
			}
			if (count < 0) {
				count = 0;
			}
			// Clamping to the separator count keeps the array no larger than the entries present.
			if (count > separators) {
				count = separators;
			}
			entries = new String[count];
			entryCount = count;
			int n = 0;
			// For "1.Ann,fi-125~~2.Bo,se-90~~{2" the count is 2 with 2 separators, so entries
			// become "1.Ann,fi-125" and "2.Bo,se-90" and responseText ends as "{2".
			while (responseText.indexOf("~~") != -1) {
				entries[n] = responseText.substring(0, responseText.indexOf("~~"));
				responseText = responseText
						.substring(responseText.indexOf("~~") + 2);
				// n stops at the last slot, so any pieces beyond the count overwrite that slot.
				if (n < entryCount - 1) {
					n++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g) {
		// scoreCardScrollX scrolls the rows leftwards, from 135 down to -150, then wraps back to 135.
		if (game.scoreCardScrollX > -150) {
			game.scoreCardScrollX--;
		} else {
			game.scoreCardScrollX = 135;
		}
		Graphics scoreg = game.scoreCardImage.getGraphics();
		if (frame < 2000) {
			frame++;
		} else {
			frame = 0;
		}
		g.setClip(0, 0, 128, 190);
		g.setColor(0, 0, 0);
		g.fillRect(0, 160, 128, 190);

		g.drawImage(ShootGameCanvas.getMenuBackground(game), 0, 0, Graphics.TOP | Graphics.LEFT);
		// Redrawing the background into scoreCardImage erases the previous frame's text before the
		// rows are drawn at the new scroll position.
		scoreg.drawImage(ShootGameCanvas.getMenuBackground(game), 0, 0, Graphics.TOP | Graphics.LEFT);
		GameAssets.paintHelper.setColor(GameAssets.selectedColor);
		// The two loops fill 15-pixel bands in alternating greys, starting at 85 and 100 and
		// stepping by 30, which gives ten striped rows matching the 15-pixel text rows.
		for (int i = 0; i < 5; i++) {
			scoreg.setColor(77, 77, 77);
			scoreg.fillRect(10, 85 + game.scoreCardRowOffset + (i * 30), 108, 15);
		}
		for (int i = 0; i < 5; i++) {
			scoreg.setColor(53, 53, 53);
			scoreg.fillRect(10, 100 + game.scoreCardRowOffset + (i * 30), 108, 15);
		}

		for (int i = 0; i < entryCount; i++) {
			GameAssets.paintHelper.setColor(GameAssets.selectedColor);
			game.entryText = entries[i];
			// The rank is the text up to and including the first '.', for example "1." from
			// "1.Ann,fi-125". With no '.', the rank is empty and the entry text stays whole.
			game.rankText = game.entryText.substring(0, game.entryText
					.indexOf(".") + 1);
			GameAssets.paintHelper.drawText(scoreg, game.rankText, 12 + game.scoreCardScrollX,
					85 + game.scoreCardRowOffset + (i * 15), Graphics.TOP
							| Graphics.HCENTER);
			game.entryText = game.entryText.substring(game.entryText.indexOf(".") + 1);
			// The score follows the first '-' after the comma, so a name may hold a '-'.
			int dash = game.entryText.indexOf("-", game.entryText.indexOf(",") + 1);
			if (game.entryText.indexOf(",") != -1 && dash != -1) {
				game.nameText = game.entryText.substring(0, game.entryText
						.indexOf(","));
				game.countryText = game.entryText.substring(game.entryText
						.indexOf(",") + 1, dash);
				game.scoreText = game.entryText.substring(dash + 1);
				for (int i2 = 0; i2 < game.countryKeys.length; i2++) {
					// The lowercased field is matched against countryKeys to pick the flag at the
					// same index in flagImages.
					game.countryText = game.countryText.toLowerCase();
					if (game.countryKeys[i2].equals(game.countryText)) {
						scoreg.drawImage(game.flagImages[i2], 110 + game.scoreCardScrollX,
								85 + game.scoreCardRowOffset + (i * 15), Graphics.TOP
										| Graphics.HCENTER);
					}
				}
				// The score is shown with a point before its last digit, so "125" is drawn as
				// "12", ".", "5". A score of "0" draws nothing.
				if (!game.scoreText.equals("0")) {
					GameAssets.paintHelper.drawText(scoreg, game.scoreText.substring(0,
							game.scoreText.length() - 1), 135 + game.scoreCardScrollX,
							85 + game.scoreCardRowOffset + (i * 15), Graphics.TOP
									| Graphics.HCENTER);
					GameAssets.paintHelper.drawText(scoreg, ".", 145 + game.scoreCardScrollX, 85
							+ game.scoreCardRowOffset + (i * 15), Graphics.TOP
							| Graphics.HCENTER);
					GameAssets.paintHelper.drawText(scoreg, game.scoreText.substring(
							game.scoreText.length() - 1, game.scoreText.length()),
							152 + game.scoreCardScrollX, 85 + game.scoreCardRowOffset + (i * 15),
							Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				game.nameText = "---";
				game.countryText = "---";
				game.scoreText = "---";
				// For entries without a comma and a score, the "---" columns only show while
				// showEmptyColumns is 1, which keys 6 and 4 set and clear.
				if(game.showEmptyColumns == 1){
				// These x positions omit scoreCardScrollX, so the "---" columns stay still while
				// the names scroll.
				GameAssets.paintHelper.drawText(scoreg, game.countryText, 110, 85 + game.scoreCardRowOffset
						+ (i * 15), Graphics.TOP | Graphics.HCENTER);
				GameAssets.paintHelper.drawText(scoreg, game.scoreText, 135, 85 + game.scoreCardRowOffset
						+ (i * 15), Graphics.TOP | Graphics.HCENTER);
				}
			}
			GameAssets.paintHelper.drawText(scoreg, game.nameText, 60 + game.scoreCardScrollX, 85
					+ game.scoreCardRowOffset + (i * 15), Graphics.TOP | Graphics.HCENTER);
			// The clip and copy sit inside the loop, so the image is copied once per entry. With
			// no entries, the screen shows only the background.
			g.setClip(10, 0, 108, 160);
			g.drawImage(game.scoreCardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			break;
		case -3:
		case KEY_NUM4:
			game.showEmptyColumns = 0;
			break;
		case -4:
		case KEY_NUM6:
			game.showEmptyColumns = 1;
			break;
		case -2:
		case KEY_NUM8:
			break;
		case KEY_NUM5:
		case -5:
		case -7:
		case KEY_POUND:
			// Any open connection is closed before the game returns to screenState 2 and the menu.
			try {
				if (connection != null) {
					connection.close();
				}
				System.gc();
				game.screenState = 2;
				ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.menu);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;			
		
		case KEY_STAR:
			break;
		}
	}

	/**
	 * Updates the scores every 60 ms: the first update after state is set to 1 fetches them, and
	 * each one repaints, which drives the scrolling in paint.
	 */
	public final void run() {
		while (true) {
			updateScores();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
