/*
 * Shows one help section as a full-screen scrolling page. The constructor paints a static frame
 * into imageToBePainted: gradient title and soft-key bars, the section title, the "MENU" label and
 * a scroll track. It also wraps the body text once into textImage, below the logo. paint copies a
 * window of textImage starting at scrollOffset over that frame, draws the scroll thumb and records
 * the thumb's midpoint in thumbY. The key and pointer handlers move scrollOffset by one font line,
 * clamped to the text, or return to the menu.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class DefinitionCanvas extends Canvas {
	private DictionaryMIDlet midlet;

	private String text;
	private int width = 0, height = 0;
	private int scrollOffset = 0;
	/**
	 * Vertical midpoint of the scroll thumb from the last paint, or -1 when all text fits;
	 * pointerPressed compares taps against it, so it reflects the most recent paint.
	 */
	private int thumbY;

	private Image logoImage;
	private Image imageToBePainted;
	private Image textImage;

	private Font font;

	public DefinitionCanvas(final DictionaryMIDlet midlet, final int index) {
		this.midlet = midlet;
		// Column 1 of the help table is the body text; column 0 is drawn as the title below.
		text = DictionaryStrings.helpSections[index][1];

		setFullScreenMode(true);

		try {
			logoImage = Image.createImage("/logo.jpg");
		} catch (final IOException ex) {
		} // try
		width = getWidth();
		height = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		imageToBePainted = Image.createImage(width, height);
		final Graphics imageToBePaintedG = imageToBePainted.getGraphics();
		imageToBePaintedG.setFont(font);
		imageToBePaintedG.setColor(245, 235, 245);
		imageToBePaintedG.fillRect(0, 0, width, height);
		// Gradient bars font height plus 4 rows tall at top and bottom; green rises with i, e.g.
		// with a 12-pixel font row 6 gets 6*100/12+100 = 150.
		for (int i = 0; i < (font.getHeight() + 4); i++) {
			imageToBePaintedG.setColor(255, (i * 100) / font.getHeight() + 100, 0);
			imageToBePaintedG.drawLine(0, i, width, i);
			imageToBePaintedG.drawLine(0, height - i, width, height - i);
		} // for loop
		imageToBePaintedG.setColor(0, 0, 0);
		imageToBePaintedG.drawLine(0, font.getHeight() + 4, width - 1, font.getHeight() + 4);
		imageToBePaintedG.drawLine(0, height - font.getHeight() - 4, width - 1, height - font.getHeight() - 4);
		imageToBePaintedG.drawString(DictionaryStrings.helpSections[index][0], 5, 2, 0);
		imageToBePaintedG.drawString("MENU", width - font.stringWidth("MENU"), height - font.getHeight(), 0);

		// Scroll track on the right edge spanning the text viewport, which starts at font height
		// plus 6 and is height minus twice the font height minus 10 tall.
		imageToBePaintedG.drawRoundRect(width - 3, font.getHeight() + 6, 3, height - (font.getHeight() << 1) - 10, 1, 1);

		// Relies on width, height, font and logoImage being set above.
		layoutText();
	} // DefinitionCanvas(DictionaryMIDlet, int)

	public final void paint(final Graphics g) {
		g.setFont(font);

		g.drawImage(imageToBePainted, 0, 0, 0);

		Image temp;
		// A viewport-tall slice is cut while more text remains below scrollOffset; the scroll
		// limits keep that true whenever scrolling is possible, so the whole-image branch is
		// reached only at offset 0.
		if (textImage.getHeight() - scrollOffset > height - (font.getHeight() << 1) - 10) {
			temp = Image.createImage(textImage, 0, scrollOffset, textImage.getWidth(), height - (font.getHeight() << 1) - 10,
					Sprite.TRANS_NONE);
		} else {
			temp = Image.createImage(textImage, 0, scrollOffset, textImage.getWidth(), textImage.getHeight(), Sprite.TRANS_NONE);
		} // if ... else
		g.drawImage(temp, 7, font.getHeight() + 6, 0);
		// A full-height slice means everything fits, so the thumb fills the track and tap paging
		// is disabled.
		if (temp.getHeight() == textImage.getHeight()) {
			g.drawLine(width - 2, font.getHeight() + 6, width - 2, height - font.getHeight() - 4);
			thumbY = -1;
		} else {
			// Thumb start and length scale by viewport/text height: viewport 200, text 400, offset
			// 100 gives a 100-pixel thumb starting 50 below the track top, and thumbY lands 100
			// below it.
			g.drawLine(width - 2, (scrollOffset * temp.getHeight()) / textImage.getHeight() + font.getHeight() + 6, width - 2,
					((height - (font.getHeight() << 1) - 10) * temp.getHeight()) / textImage.getHeight()
							+ (scrollOffset * temp.getHeight()) / textImage.getHeight() + font.getHeight() + 6);
			thumbY = ((height - (font.getHeight() << 1) - 10) * temp.getHeight()) / textImage.getHeight() / 2
					+ (scrollOffset * temp.getHeight()) / textImage.getHeight() + font.getHeight() + 6;
		} // if ... else
	} // paint(Graphics)

	protected final void keyPressed(final int keyCode) {
		// These key codes leave the page for the menu regardless of game action.
		if ((keyCode == -7) || (keyCode == KEY_NUM1) || (keyCode == KEY_POUND) || (keyCode == -11)) {
			midlet.showMenuScreen();
		} else {
			int gameKey = -1;
			try {
				// getGameAction throws IllegalArgumentException for an invalid key code, leaving
				// gameKey at -1 so nothing scrolls.
				gameKey = getGameAction(keyCode);
			} catch (final java.lang.IllegalArgumentException i) {
			} // try ... catch

			if (gameKey == DOWN || gameKey == RIGHT) {
				// Scrolls only when the text is taller than the viewport plus one; the largest
				// offset is text height minus viewport minus 1, and a step past it snaps to it.
				if (textImage.getHeight() > height - (font.getHeight() << 1) - 9) {
					if (scrollOffset + font.getHeight() <= textImage.getHeight() - height + (font.getHeight() << 1) + 9) {
						scrollOffset += font.getHeight();
					} else {
						scrollOffset = textImage.getHeight() - height + (font.getHeight() << 1) + 9;
					} // if ... else
					repaint();
					// Forces the new offset onto the screen before the handler returns.
					serviceRepaints();
				} // if
			} else if ((gameKey == UP) || (gameKey == LEFT)) {
				if (scrollOffset - font.getHeight() >= 0) {
					scrollOffset -= font.getHeight();
				} else {
					scrollOffset = 0;
				} // if ... else
				repaint();
				serviceRepaints();
			} // if ... elseif
		} // if ... else
	} // keyPressed(int)

	/**
	 * Greedy word wrap into lines at most width-16 pixels wide, then renders them into textImage
	 * below the logo.
	 */
	private void layoutText() {
		int firstIndexOfCurrentLine = 0, firstIndexOfNextLine = 0;
		StringBuffer temp = new StringBuffer("");
		final Vector lines = new Vector();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\n') {
				temp.append(text.charAt(i));
			} else {
				temp.append(' ');
			} // if ... else
			// Commas, spaces, tabs, newlines and the last character are places a line may end;
			// firstIndexOfNextLine points just past the latest one.
			if ((text.charAt(i) == ',') || (text.charAt(i) == ' ') || (text.charAt(i) == '	') || (text.charAt(i) == '\n') || (i == text.length() - 1)) {
				firstIndexOfNextLine = i + 1;
			} // if
			if ((font.stringWidth(text.substring(firstIndexOfCurrentLine, i + 1)) > width - 16) || (text.charAt(i) == '\n') || (i == text.length() - 1)) {
				// With a break point inside the line, the line is cut there without its delimiter
				// and i rewinds so the loop resumes at the next line's first character.
				if ((firstIndexOfCurrentLine != firstIndexOfNextLine) && (i != text.length() - 1)) {
					lines.addElement(temp.toString().substring(0,
							firstIndexOfNextLine - firstIndexOfCurrentLine - 1));
					firstIndexOfCurrentLine = firstIndexOfNextLine;
					i = firstIndexOfNextLine - 1;
				} else {
					// With no break point (one overlong word) the buffered characters are emitted
					// as they are and i steps back; at the end of the text the remaining buffer
					// becomes the last line.
					if (i != text.length() - 1) {
						firstIndexOfCurrentLine = i - 1;
						firstIndexOfNextLine = i - 1;
						i--;
					} // if
					lines.addElement(temp.toString());
				} // if ... else
				temp.setLength(0);
			} // if
		} // for loop
		// One font line per wrapped line plus the logo's height; empty text yields just the logo.
		textImage = Image.createImage(width - 16, (lines.size() * font.getHeight()) + logoImage.getHeight());
		final Graphics textImageG = textImage.getGraphics();
		textImageG.setColor(245, 235, 245);
		textImageG.fillRect(0, 0, width - 14, lines.size() * font.getHeight() + logoImage.getHeight());
		textImageG.drawImage(logoImage, (width - 14) / 2 - logoImage.getWidth() / 2, 0, 0);
		textImageG.setColor(255, 110, 0);
		textImageG.setFont(font);
		for (int i = 0; i < lines.size(); i++) {
			textImageG.drawString((String) lines.elementAt(i), 0, i * font.getHeight() + logoImage.getHeight(), 0);
		} // for loop
	} // layoutText

	protected final void pointerPressed(final int x, final int y) {
		// Taps in the title or soft-key bar return to the menu.
		if (y > height - font.getHeight() - 4 || y < font.getHeight() + 4) {
			midlet.showMenuScreen();
		} else {
			// Taps on the 3-pixel track page by one font line, above thumbY upward and at or below
			// it downward, with the same limits as the keys.
			if ((x >= width - 3) && (thumbY != -1)) {
				if (y < thumbY) {
					if (scrollOffset - font.getHeight() >= 0) {
						scrollOffset -= font.getHeight();
					} else {
						scrollOffset = 0;
					} // if ... else
					repaint();
					serviceRepaints();
				} else {
					if (textImage.getHeight() > height - (font.getHeight() << 1) - 9) {
						if (scrollOffset + font.getHeight() <= textImage.getHeight()
								- height + (font.getHeight() << 1) + 9) {
							scrollOffset += font.getHeight();
						} else {
							scrollOffset = textImage.getHeight() - height + (font.getHeight() << 1) + 9;
						} // if ... else
						repaint();
						serviceRepaints();
					} // if
				} // if ... else
			} // if
		} // if ... else
	} // pointerPressed(int, int)

} // DefinitionCanvas
