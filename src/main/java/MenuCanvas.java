/*
 * Main menu over an animated background of falling symbols. The constructor slices a seven-cell
 * symbol sheet, sizes a column grid and starts a thread running run. That loop keeps shifting
 * random columns of the off-screen buffer down one cell and feeding a symbol or a blank into the
 * top cell. paint draws the buffer, the three-item menu image with an arrow beside selectedItem,
 * and the Select and Exit labels. On a choice, input clears isRunning to end the animation thread
 * and hands the index to the MIDlet.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class MenuCanvas extends Canvas implements Runnable {
	private DictionaryMIDlet midlet;

	private int screenWidth = 0, screenHeight = 0, cellWidth = 0, cellHeight = 0, numRows = 0, numColumns = 0, theMenuX = 0, theMenuY = 0;
	/**
	 * Per-column state: headY counts cells of the current symbol run, tailY those of the current
	 * blank run, lengthOfCol is the run length, and onPhase true means the column is emitting
	 * blanks.
	 */
	private int[] headY, tailY, lengthOfCol;
	/**
	 * Static, so the highlighted item carries over to any later MenuCanvas.
	 */
	private static int selectedItem = 0;
	private boolean[] onPhase;
	private Graphics backImageG;
	/**
	 * Cleared on selection; run checks it once per step and then returns.
	 */
	private boolean isRunning = true;
	private Random r;

	private Image buffer, theMenuImage, arrow;
	private Image[] symbols;

	private Font optionFont;

	public MenuCanvas(final DictionaryMIDlet midlet) {
		this.midlet = midlet;
		r = new Random();

		Image rawSymbols = null;
		symbols = new Image[7];

		try {
			rawSymbols = Image.createImage("/symbols.jpg");
			theMenuImage = Image.createImage("/menu.jpg");
			arrow = Image.createImage("/arrow.jpg");
		} catch (final IOException ioe) {
		} // try

		setFullScreenMode(true);

		screenWidth = getWidth();
		screenHeight = getHeight();
		cellWidth = rawSymbols.getWidth() / 7;
		cellHeight = rawSymbols.getHeight();
		for (int i = 0; i < 7; i++) {
			symbols[i] = Image.createImage(rawSymbols, cellWidth * i, 0, cellWidth, cellHeight, Sprite.TRANS_NONE);
		} // for loop

		// Only the seven slices are kept, so the full sheet is released and a collection
		// requested.
		rawSymbols = null;
		System.gc();

		// One cell wider than the screen; the strip right of screenWidth lies off the visible area
		// and is scratch space for column shifts.
		buffer = Image.createImage(screenWidth + cellWidth, screenHeight);
		backImageG = buffer.getGraphics();
		backImageG.setColor(0x000000);
		backImageG.fillRect(0, 0, screenWidth + cellWidth, screenHeight);

		theMenuX = (screenWidth / 2) - (theMenuImage.getWidth() / 2);
		theMenuY = (screenHeight / 2) - (theMenuImage.getHeight() / 2);

		// Integer division, so a partial cell at the right or bottom edge stays outside the grid.
		numRows = screenHeight / cellHeight;
		numColumns = screenWidth / cellWidth;
		headY = new int[numColumns];
		tailY = new int[numColumns];
		lengthOfCol = new int[numColumns];
		onPhase = new boolean[numColumns];

		for (int i = 0; i < numColumns; i++) {
			headY[i] = -1;
			tailY[i] = -1;
			// nextInt % (numRows/4) lies in (-numRows/4, numRows/4), so with 20 rows the run
			// length is 6 to 14.
			lengthOfCol[i] = Math.abs(r.nextInt() % (numRows / 4) + numRows / 2);
			// Every fourth column starts in the blank phase, staggering the columns.
			if (i % 4 == 0) {
				onPhase[i] = true;
			} else {
				onPhase[i] = false;
			} // if ... else
		} // for loop

		optionFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		new Thread(this).start();
	} // MenuCanvas

	public final void run() {
		int column = 0;
		while (isRunning) {
			// abs is needed because % of a negative int is negative.
			column = Math.abs(r.nextInt() % numColumns);
			// shift the chosen column down by one cell, using the spare strip right of the screen as scratch space
			backImageG.copyArea(column * cellWidth, 0, cellWidth, cellHeight * (numRows - 1), screenWidth, 0, Graphics.TOP | Graphics.LEFT);
			backImageG.copyArea(screenWidth, 0, cellWidth, cellHeight * (numRows - 1), column * cellWidth, cellHeight, Graphics.TOP | Graphics.LEFT);
			// Marks the cell at row headY+1 with the seventh symbol; skipped while headY is 0, as
			// it stays throughout a blank run after a reset.
			if (headY[column] != 0) {
				backImageG.drawImage(symbols[6], column * cellWidth, (headY[column] + 1) * cellHeight, 0);
			} // if
			if (onPhase[column] == false) {
				headY[column]++;
			} else {
				tailY[column]++;
			} // if ... else

			// Once a run passes lengthOfCol, its counter resets to 0 and the column switches
			// phase.
			if (headY[column] > lengthOfCol[column]) {
				headY[column] = 0;
				onPhase[column] = true;
			} // if
			if (tailY[column] > lengthOfCol[column]) {
				tailY[column] = 0;
				onPhase[column] = false;
			} // if
			// The new top cell gets one of the first six symbols, or is blanked in the blank phase
			// using the black still set on backImageG.
			if (onPhase[column] == false) {
				backImageG.drawImage(symbols[Math.abs(r.nextInt() % 6)], column * cellWidth, 0, 0);
			} else {
				backImageG.fillRect(column * cellWidth, 0, cellWidth, cellHeight);
			} // if ... else
			repaint();
			serviceRepaints();

			try {
				// A short sleep each step leaves time for other threads.
				Thread.sleep(1);
			} catch (final InterruptedException ire) {
			} // try
		} // while loop
	} // run

	public final void paint(final Graphics g) {
		g.setColor(0x00FF00);
		g.setFont(optionFont);

		g.drawImage(buffer, 0, 0, 0);
		// The menu image is treated as three equal rows, with the arrow beside row selectedItem.
		g.drawImage(arrow, theMenuX - arrow.getWidth(), theMenuY + (theMenuImage.getHeight() / 3) * selectedItem, 0);
		g.drawImage(theMenuImage, theMenuX, theMenuY, 0);

		g.drawString("Exit", screenWidth - optionFont.stringWidth("Exit"), screenHeight - optionFont.getHeight(), 0);
		g.drawString("Select", 0, screenHeight - optionFont.getHeight(), 0);
	} // paint

	protected final void keyPressed(final int keyCode) {
		int gameKey = -1;
		try {
			gameKey = getGameAction(keyCode);
		} catch (final java.lang.IllegalArgumentException i) {
		} // try ... catch

		// UP and DOWN wrap around items 0 to 2.
		if (gameKey == UP) {
			if (selectedItem != 0) {
				selectedItem--;
			} else {
				selectedItem = 2;
			} // if ... else
			repaint();
			serviceRepaints();
		} else if (gameKey == DOWN) {
			if (selectedItem != 2) {
				selectedItem++;
			} else {
				selectedItem = 0;
			} // if ... else
			repaint();
			serviceRepaints();
		} else {
			// isRunning is cleared before the MIDlet switches screens so the animation thread
			// stops.
			if ((keyCode == KEY_NUM5) || (keyCode == -5) || (keyCode == -6) || (keyCode == -10)) {
				isRunning = false;
				midlet.showDictionaryOrDefinition(selectedItem);
			} else if (keyCode == -7 || keyCode == KEY_POUND) {
				midlet.notifyDestroyed();
			} // if ... elseif
		} // if ... else
	} // keyPressed

	protected final void pointerPressed(final int x, final int y) {
		int temp = 0;
		// Only y decides: with a 90-pixel menu image, a tap 45 pixels below its top falls in the
		// middle third and selects item 1.
		if (y > theMenuY && y < theMenuY + theMenuImage.getHeight()) {
			temp = y - theMenuY;
			if (temp < theMenuImage.getHeight() / 3) {
				selectedItem = 0;
			} else if ((temp >= theMenuImage.getHeight() / 3) && (temp < (theMenuImage.getHeight() / 3) << 1)) {
				selectedItem = 1;
			} else {
				selectedItem = 2;
			} // if ... elseif
			isRunning = false;
			midlet.showDictionaryOrDefinition(selectedItem);
		} else if (y > screenHeight - optionFont.getHeight() - 4) {
			if (x > screenWidth / 2) {
				midlet.notifyDestroyed();
			} else {
				isRunning = false;
				midlet.showDictionaryOrDefinition(selectedItem);
			} // if ... else
		} // if ... elseif
	} // pointerPressed

} // MenuCanvas
