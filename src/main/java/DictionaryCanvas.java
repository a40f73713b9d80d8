/*
 * Shows one dictionary entry at a time on a full-screen canvas. Entries are read in order from
 * word-list resources named by a two-letter prefix. A query typed by multi-tap digits or an
 * on-screen keyboard moves `prefix` and `search()` walks forward to the first word not below it.
 * The fields `prefix`, `wordIndex`, `reopen` and `dataStream` are shared state: `loadEntries`
 * reads through the open stream and `layoutText` must run after it, because `paint` slices
 * `definitionImage`. A worker thread runs `scrollMessage`, which slides a banner message across
 * the bottom bar through `animState` and `animStep`, and `paint` reads those two fields.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// the definition display screen.
final class DictionaryCanvas extends Canvas implements Runnable {
	/**
	 * Captured once, after full-screen mode is set; every layout coordinate below is derived from
	 * these and the font height.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Multi-tap state: pressing the same digit again replaces the last query letter with the next
	 * letter on that key, chosen by `keyCycle`.
	 */
	private int lastKey = 0;
	private int keyCycle = 0;
	/**
	 * Zero-based position of the current entry in the open word list; -1 asks `loadEntries` to
	 * land on the last entry of the list.
	 */
	private int wordIndex = 0;
	/**
	 * Pixel offset of the top of the visible slice within `definitionImage`, moved in steps of one
	 * font height.
	 */
	private int scrollOffset = 0;
	/**
	 * -1 means no bookmark has been recorded.
	 */
	private int bookmark;
	/**
	 * `animState` is 0 when idle, 1 while the shade grows or shrinks, and 2 while the message
	 * scrolls; `animStep` is the pixel progress within that state.
	 */
	private int animStep = 0;
	private int animState = 0;
	private int messageIndex = 0;
	/**
	 * Vertical midpoint of the scrollbar thumb, set by `paint` and used by `pointerPressed` to
	 * pick the scroll direction; -1 when the whole definition fits.
	 */
	private int thumbY;
	/**
	 * Letters for keys 2 to 9, indexed by `keyCode - KEY_NUM2`.
	 */
	private char[][] keyLetters = {
		{'a', 'b', 'c'},
		{'d', 'e', 'f'},
		{'g', 'h', 'i'},
		{'j', 'k', 'l'},
		{'m', 'n', 'o'},
		{'p', 'q', 'r', 's'},
		{'t', 'u', 'v'},
		{'w', 'x', 'y', 'z'}
	};
	/**
	 * On-screen keyboard rows; `pointerPressed` treats '#', '<', '>' and the unlabelled tenth cell
	 * of the last row as commands rather than letters.
	 */
	private char[][] keyboardChars = {
		{'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P'},
		{'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L', '#'},
		{'Z', 'X', 'C', 'V', 'B', 'N', 'M', '<', '>'}
	};
	private Font font;
	/**
	 * `resourcePath` is a template whose characters 6 and 7 are overwritten with the two `prefix`
	 * letters.
	 */
	private StringBuffer query, resourcePath, prefix, bookmarkPrefix;
	private String currentWord = "", definition = "", message;
	private Timer timer, animTimer;
	private ScreenSwitchTask idleTask, animTask;
	private Image searchIcon, definitionImage, background, shadeImage, keyboardImage;
	/**
	 * Kept open between calls so that moving to the next entry can continue reading where the last
	 * read stopped.
	 */
	private InputStream dataStream;
	/**
	 * `reopen` makes `loadEntries` reopen the list and skip `wordIndex` entries; `useForward` is
	 * the direction for stepping past missing lists; `busy` makes `paint` show only the wait
	 * marker.
	 */
	private boolean reopen, useForward, busy, active, keyboardVisible, wrapped;
	private DictionaryMIDlet midlet;
	private Thread worker;

	public DictionaryCanvas(DictionaryMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);

		try {
			searchIcon = Image.createImage("/search.jpg");
		} catch (IOException ioe) {
			// go without the search icon
		}

		width = getWidth();
		height = getHeight();
		timer = new Timer();
		animTimer = new Timer();
		idleTask = new ScreenSwitchTask(this, false);
		query = new StringBuffer("");
		busy = false;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The shade mask is one font line high and spans the full width.
		int[] shadeImageRgb = new int[width * font.getHeight()];
		// create a translucent mask for the expanded message view
		for (int i = 0; i < shadeImageRgb.length; i++) {
			shadeImageRgb[i] = 0xccb4d2ff;
		}
		// store the mask image
		shadeImage = Image.createRGBImage(shadeImageRgb, width, font.getHeight(), true);
		background = Image.createImage(width, height);
		Graphics g = background.getGraphics();
		g.setFont(font);
		g.setColor(245, 245, 245);
		g.fillRect(0, 0, width, height);
		g.setColor(0, 0, 0);
		g.fillRect(6, 8 + font.getHeight(), width - 9, font.getHeight() + 5);
		// draw the title bar
		for (int i = 0; i < font.getHeight() + 4; i++) {
			// Gradient shading for the top bar, the query box and the bottom bar at once; with a
			// 12 px font, row 0 is (128,100,255) and row 12 is (180,210,255).
			g.setColor(128 + 52 * i / font.getHeight(), 100 + (150 - 40) * i / font.getHeight(), 255);
			g.drawLine(0, i, width, i);
			g.drawLine(5, 7 + font.getHeight() + i, width - 6, 7 + font.getHeight() + i);
			g.drawLine(0, height - i, width, height - i);
		}
		g.setColor(0, 0, 0);
		g.drawLine(0, 4 + font.getHeight(), width - 1, 4 + font.getHeight());
		g.drawLine(0, height - 4 - font.getHeight(), width - 1, height - 4 - font.getHeight());
		g.drawString("Dictionary v2.7", 5, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("SEARCH", 0, height - font.getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawString("BACKSPACE", width - font.stringWidth("BACKSPACE"), height - font.getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawRect(5, 3 + font.getHeight() + 4, width - 10, font.getHeight() + 4);
		// Outline of the scrollbar track along the right edge, starting at the definition area's
		// top.
		g.drawRoundRect(width - 3, font.getHeight() * 3 + 15, 3, height - font.getHeight() - 4 - font.getHeight() * 3 - 15, 1, 1);
		resourcePath = new StringBuffer("/data/aa.dat");
		prefix = new StringBuffer("aa");
		bookmarkPrefix = new StringBuffer("aa");
		bookmark = -1;
		reopen = true;
		useForward = true;
		// load the first definition
		loadEntries();
		layoutText();
		message = DictionaryStrings.messages[0];
		// Starts the banner animation; `run` creates `animTask` before `scrollMessage` cancels it.
		worker = new Thread(this);
		worker.start();
		active = true;
	}

	public final void paint(Graphics g) {
		g.setFont(font);
		// While busy, `paint` draws only the wait marker over whatever is already on screen and
		// returns early.
		if (busy) {
			// draw a wait message instead of everything else
			g.drawImage(searchIcon, width - font.stringWidth("wait") - searchIcon.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
			g.drawString("wait", width - font.stringWidth("wait"), 0, Graphics.LEFT | Graphics.TOP);
			return;
		}
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		// Removes one character per paint until the query and cursor fit inside the query box.
		if (font.stringWidth(query.toString() + "_") > width - 14) {
			// adjust the query length to fit on screen
			deleteLastChar();
		}

		// draw the curent word
		g.setColor(95, 0, 255);
		g.drawString(currentWord + ":", 3 + 4, font.getHeight() * 2 + 15, Graphics.TOP | Graphics.LEFT);
		// draw the definition
		Image scrollBuffer;
		// The visible definition area is `height - 4*fontHeight - 19` pixels tall, so with a 320
		// px screen and a 12 px font it is 253 px.
		if (definitionImage.getHeight() - scrollOffset > height - font.getHeight() * 4 - 19) {
			scrollBuffer = Image.createImage(definitionImage, 0, scrollOffset, definitionImage.getWidth(), height - font.getHeight() * 4 - 19, Sprite.TRANS_NONE);
		} else {
			scrollBuffer = Image.createImage(definitionImage, 0, scrollOffset, definitionImage.getWidth(), definitionImage.getHeight(), Sprite.TRANS_NONE);
		}
		g.drawImage(scrollBuffer, 3 + 4, font.getHeight() * 3 + 15, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);
		// draw the query
		g.drawString(query.toString() + "_", 3 + 5, font.getHeight() + 6 + 3, Graphics.TOP | Graphics.LEFT);
		// draw the scrollbar
		if (scrollBuffer.getHeight() == definitionImage.getHeight()) {
			g.drawLine(width - 2, font.getHeight() * 3 + 15, width - 2, height - font.getHeight() - 4);
			thumbY = -1;
		} else {
			g.drawLine(width - 2, scrollOffset * scrollBuffer.getHeight() / definitionImage.getHeight() + font.getHeight() * 3 + 15, width - 2, (height - font.getHeight() * 4 - 19) * scrollBuffer.getHeight() / definitionImage.getHeight() + scrollOffset * scrollBuffer.getHeight() / definitionImage.getHeight() + font.getHeight() * 3 + 15);
			
			thumbY = scrollOffset * scrollBuffer.getHeight() / definitionImage.getHeight() + font.getHeight() * 3 + 15 + (height - font.getHeight() * 4 - 19) * scrollBuffer.getHeight() / definitionImage.getHeight() / 2;
		}
		
		// draw the expanded message view
		if (animState != 0) {
			if (animState == 1) {
				g.drawImage(Image.createImage(shadeImage, 0, 0, shadeImage.getWidth(), animStep, Sprite.TRANS_NONE), 0, height - 4 - font.getHeight() - animStep, Graphics.TOP | Graphics.LEFT);
			} else if (animState == 2) {
				g.drawImage(shadeImage, 0, height - 4 - font.getHeight() - shadeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString(message, width - animStep, height - 4 - font.getHeight() - shadeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		
		if (keyboardVisible) {
			drawKeyboard(g);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Any key press cancels the pending idle task first; the digit branch schedules a fresh
		// one.
		idleTask.cancel();

		// Setting `active` to false stops `scrollMessage` from scheduling the next banner round.
		if (keyCode == Canvas.KEY_POUND || keyCode == -11) {
			active = false;
			midlet.showMenuScreen();
			return;
		}

		// record a bookmark
		if (keyCode == Canvas.KEY_STAR) {
			// Only the two prefix letters and the index are stored, enough for `loadEntries` to
			// find the entry again.
			bookmarkPrefix.setCharAt(0, prefix.charAt(0));
			bookmarkPrefix.setCharAt(1, prefix.charAt(1));
			bookmark = wordIndex;
			message = "Bookmark recorded";
			// If a message is already scrolling, restarting the step replays it from the right
			// edge with the new text. If the banner is idle, a new worker shows it at once. During
			// the shade animation, only the text is replaced.
			if (animState == 2) {
				animStep = 1;
			}
			if (animState == 0) {
				animTask.cancel();
				worker = new Thread(this);
				worker.start();
			}
			return;
		}

		// restore to a bookmark
		if (keyCode == Canvas.KEY_NUM0) {
			// Restoring reopens the saved list and skips to the saved index, then redraws the
			// definition from the top.
			if (bookmark != -1) {
				prefix.setCharAt(0, bookmarkPrefix.charAt(0));
				prefix.setCharAt(1, bookmarkPrefix.charAt(1));
				wordIndex = bookmark;
				reopen = true;
				loadEntries();
				layoutText();
				scrollOffset = 0;
				message = "Bookmark restored";
			} else {
				message = "No bookmark found!";
			}
			if (animState == 2) {
				animStep = 1;
			}
			if (animState == 0) {
				animTask.cancel();
				worker = new Thread(this);
				worker.start();
			}
			return;
		}

		// build the query string
		if (keyCode > Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
			if (lastKey != keyCode) {
				keyCycle = 0;
			} else {
				keyCycle++;
				keyCycle %= keyLetters[keyCode - Canvas.KEY_NUM2].length;
				query.deleteCharAt(query.length() - 1);
			}
			query.insert(query.length(), keyLetters[keyCode - Canvas.KEY_NUM2][keyCycle]);
			
			// load the appropriate word list if it is not already loaded
			if (query.length() == 1) {
				prefix.setCharAt(0, query.charAt(0));
				prefix.setCharAt(1, 'a');
				wordIndex = 0;
				reopen = true;
			} else if (query.length() == 2) {
				prefix.setCharAt(1, query.charAt(1));
				wordIndex = 0;
				reopen = true;
			}
			scrollOffset = 0;
			repaint();
			serviceRepaints();
			idleTask = new ScreenSwitchTask(this, false);
			// Schedules `idleTask` one second after the press; the next key press cancels it.
			timer.schedule(idleTask, 1000);
			lastKey = keyCode;
			return;
		} else if (keyCode == Canvas.KEY_NUM1 || keyCode == -7) {
			// delete last character
			if (query.length() > 0) {
				deleteLastChar();
			}
			lastKey = keyCode;
			return;
		} else if (keyCode == -8) {
			// create a new query
			query.setLength(0);
			reopen = true;
			scrollOffset = 0;
			repaint();
			serviceRepaints();
			lastKey = keyCode;
			return;
		}
		int action;

		try {
			// Codes that are not valid for `getGameAction` become -1, so they fall through to the
			// final branch.
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException ie) {
			action = -1;
		}

		if (action == Canvas.RIGHT) {
			// retrieve the next entry
			wordIndex++;
			loadEntries();
			reopen = false;
			layoutText();
			scrollOffset = 0;
			repaint();
			serviceRepaints();
			lastKey = keyCode;
			return;
		} else if (action == Canvas.LEFT) {
			// retrieve the previous entry
			if (wordIndex > 0) {
				wordIndex--;
			} else {
				decrementPrefix();
				wordIndex = -1;
			}
			reopen = true;
			useForward = false;
			// Skipping can take a while, so the wait marker is painted before loading and the
			// definition is painted after.
			busy = true;
			repaint();
			serviceRepaints();
			loadEntries();
			layoutText();
			busy = false;
			scrollOffset = 0;
			repaint();
			serviceRepaints();
			lastKey = keyCode;
			return;
		} else if (action == Canvas.DOWN) {
			// scroll down
			if (definitionImage.getHeight() > height - font.getHeight() * 4 - 18) {
				if (scrollOffset + font.getHeight() <= definitionImage.getHeight() - height + font.getHeight() * 4 + 18) {
					scrollOffset += font.getHeight();
				} else {
					scrollOffset = definitionImage.getHeight() - height + font.getHeight() * 4 + 18;
				}
				repaint();
				serviceRepaints();
			}
			lastKey = keyCode;
			return;
		} else if (action == Canvas.UP) {
			// scroll up
			if (scrollOffset - font.getHeight() >= 0) {
				scrollOffset -= font.getHeight();
			} else {
				scrollOffset = 0;
			}
			repaint();
			serviceRepaints();
			lastKey = keyCode;
			return;
		} else if (keyCode == -5 || keyCode == -6 || keyCode == -10 || keyCode == 8) {
			// search for a word
			search();
		}
	}

	public final void search() {
		// Resetting the multi-tap state makes the next digit append a new letter instead of
		// replacing one.
		keyCycle = 0;
		lastKey = 0;
		busy = true;
		repaint();
		serviceRepaints();
		String searchQuery = query.toString();
		StringBuffer wordEntry = new StringBuffer(), definitionEntry = new StringBuffer();
		
		// The list is chosen from the query: "aa" for an empty query, the letter plus 'a' for one
		// letter, else the first two letters. For two or more letters, it is reopened only if the
		// prefix changed.
		if (searchQuery.length() == 0) {
			prefix.setCharAt(0, 'a');
			prefix.setCharAt(1, 'a');
			reopen = true;
		} else if (searchQuery.length() == 1) {
			prefix.setCharAt(0, searchQuery.charAt(0));
			prefix.setCharAt(1, 'a');
			reopen = true;
		} else if (prefix.charAt(0) != searchQuery.charAt(0) || prefix.charAt(1) != searchQuery.charAt(1)) {
			prefix.setCharAt(0, searchQuery.charAt(0));
			prefix.setCharAt(1, searchQuery.charAt(1));
			reopen = true;
		}
		// A reopened list starts at its first entry, so the scan below goes forward from there.
		if (reopen) {
			wordIndex = 0;
			loadEntries();
		}
		// a query past the last word list has wrapped round to the first one: stay on its first entry
		scan:
		if (currentWord.compareTo(searchQuery) < 0 && prefix.toString().compareTo(searchQuery.substring(0, Math.min(2, searchQuery.length()))) >= 0) {
			try {
				while (true) {
					wordIndex++;

					wordEntry.setLength(0);
					wordEntry.append(prefix);
					definitionEntry.setLength(0);
					int c;
					// Word bytes run up to a byte of 1, and a -1 here means the list has ended.
					while ((c = dataStream.read()) != 1) {
						if (c == -1) {
							// end of this word list: continue with the next one
							wordIndex = 0;
							reopen = true;
							incrementPrefix();
							loadEntries();
							// Leaving the labelled block skips the `reopen = false` below, so the
							// first entry of the next list stays current and the list is reopened
							// on the next step.
							break scan;
						}
						wordEntry.append((char) c);
					}
					while ((c = dataStream.read()) != 1) {
						definitionEntry.append((char) (c - 7));
					}
					definitionEntry.append('.');
					definition = definitionEntry.toString();
					currentWord = wordEntry.toString();
					
					// Stops at the first word that sorts at or after the query, so "cat" lands on
					// "cat" itself or on the next word after it.
					if (wordEntry.toString().compareTo(searchQuery) >= 0) {
						break;
					}
				}
			} catch (IOException ioe) {
			}
			// The stream now sits just after the found entry, so moving right continues from
			// there.
			reopen = false;
		}
		
		layoutText();
		busy = false;
		scrollOffset = 0;
		repaint();
		serviceRepaints();
		return;
	}

	/**
	 * Callers check that the query is not empty before calling. Multi-tap is reset, and `reopen`
	 * is set because the prefix may no longer match the query.
	 */
	private void deleteLastChar() {
		query.deleteCharAt(query.length() - 1);
		reopen = true;
		keyCycle = 0;
		lastKey = 0;
		scrollOffset = 0;
		repaint();
		serviceRepaints();
	}

	/**
	 * Moves the prefix to the next pair, carrying into the first letter: "az" becomes "ba", and
	 * "zz" wraps to "aa".
	 */
	private void incrementPrefix() {
		char c0 = prefix.charAt(0), c1 = prefix.charAt(1);
		if (c1 == 'z') {
			prefix.setCharAt(1, 'a');
			if (c0 == 'z') {
				prefix.setCharAt(0, 'a');
			} else {
				c0++;
				prefix.setCharAt(0, c0);
			}
		} else {
			c1++;
			prefix.setCharAt(1, c1);
		}
	}

	/**
	 * Mirror of `incrementPrefix`: "ba" becomes "az", and "aa" wraps to "zz".
	 */
	private void decrementPrefix() {
		char c0 = prefix.charAt(0), c1 = prefix.charAt(1);
		if (c1 == 'a') {
			prefix.setCharAt(1, 'z');
			if (c0 == 'a') {
				prefix.setCharAt(0, 'z');
			} else {
				c0--;
				prefix.setCharAt(0, c0);
			}
		} else {
			c1--;
			prefix.setCharAt(1, c1);
		}
	}

	// entries are stored as a word and a definition, each ended by a byte of 1;
	// definition bytes are shifted up by 7
	private void loadEntries() {
		int c;
		StringBuffer wordEntry = new StringBuffer(), definitionEntry = new StringBuffer();
		boolean stop = false;

		try {
			// Tries prefixes in the `useForward` direction until a resource opens, so lists with
			// no resource are passed over.
			if (reopen) {
				while (true) {
					resourcePath.setCharAt(6, prefix.charAt(0));
					resourcePath.setCharAt(7, prefix.charAt(1));
					dataStream = getClass().getResourceAsStream(resourcePath.toString());
					if (dataStream == null) {
						if (useForward) {
							incrementPrefix();
						} else {
							decrementPrefix();
						}
					} else {
						break;
					}
				}
				// Forward stepping is restored at once, so only the load right after a backward
				// move searches backward.
				useForward = true;
				// Skips `wordIndex` whole entries; the text read here is discarded.
				for (int i = 0; i < wordIndex; i++) {
					while ((c = dataStream.read()) != 1) {
						wordEntry.append((char) c);
					}
					while ((c = dataStream.read()) != 1) {
						definitionEntry.append((char) (c - 7));
					}
				}
				// Index -1 reads every entry and keeps the last. Starting from -1 and adding one
				// per entry, a list of 3 entries leaves `wordIndex` at 2, the last entry's index.
				// `stop` then skips the single read below.
				if (wordIndex == -1) {
					while (!stop) {
						wordEntry.setLength(0);
						wordEntry.append(prefix);
						definitionEntry.setLength(0);
						while ((c = dataStream.read()) != 1) {
							if (c == -1) {
								stop = true;
								break;
							}
							wordEntry.append((char) c);
						}
						if (c != -1) {
							while ((c = dataStream.read()) != 1) {
								definitionEntry.append((char) (c - 7));
							}
							definitionEntry.append('.');
							currentWord = wordEntry.toString();
							definition = definitionEntry.toString();
							wordIndex++;
						}
					}
				}
			}
			if (!stop) {

				wordEntry.setLength(0);
				// Word bytes in a list leave out the two prefix letters, which are put back in
				// front here.
				wordEntry.append(prefix);
				definitionEntry.setLength(0);
				while ((c = dataStream.read()) != 1) {
					 // Past the last entry of a list, this opens the next prefix at index 0 and
					 // reads its first entry through a recursive call.
					 if (c == -1) {
						wordIndex = 0;
						incrementPrefix();
						reopen = true;
						loadEntries();
						return;
					 } else {
					 	wordEntry.append((char) c);
					 }
				}
				if (c != -1) {
					while ((c = dataStream.read()) != 1) {
						definitionEntry.append((char) (c - 7));
					}
					// A full stop is added to every definition; `layoutText` also treats it as a
					// break point.
					definitionEntry.append('.');
					currentWord = wordEntry.toString();
					definition = definitionEntry.toString();
				}

			}
		} catch (IOException ioe) {
			return;
		}
	}

	/**
	 * Wraps `definition` into lines that fit `width - 16` pixels and renders them into
	 * `definitionImage`, one font height per line.
	 */
	private void layoutText() {
		StringBuffer currentLine = new StringBuffer("");
		Vector lines = new Vector();
		int firstIndexOfCurrentLine = 0, firstIndexOfNextLine = 0;

		for (int i = 0; i < definition.length(); i++) {
			currentLine.append(definition.charAt(i));
			// `firstIndexOfNextLine` tracks the position just after the latest break character: a
			// space, ';', '.', or the final character.
			if (definition.charAt(i) == ' ' || i == definition.length() - 1 || definition.charAt(i) == ';' || definition.charAt(i) == '.') {
				firstIndexOfNextLine = i + 1;
			}
			if (font.stringWidth(definition.substring(firstIndexOfCurrentLine, i + 1)) > width - 16 || i == definition.length() - 1) {
				// cut the string at the last word
				if (firstIndexOfCurrentLine == firstIndexOfNextLine) {
					if (i == definition.length() - 1) {
						lines.addElement(currentLine.toString());
					} else {
						currentLine.setCharAt(currentLine.length() - 1, '-');
						lines.addElement(currentLine.toString());
						firstIndexOfCurrentLine = i;
						firstIndexOfNextLine = i;
					}
				} else {
					lines.addElement(definition.substring(firstIndexOfCurrentLine, firstIndexOfNextLine));
					i = firstIndexOfNextLine;
					firstIndexOfCurrentLine = firstIndexOfNextLine;
				}
				currentLine.setLength(0);
			}
		}
		// The image is `width - 14` wide to match the draw area, and its height grows with the
		// number of lines.
		definitionImage = Image.createImage(width - 14, lines.size() * font.getHeight());
		Graphics g = definitionImage.getGraphics();
		g.setColor(245, 235, 245);
		g.fillRect(0, 0, width - 14, lines.size() * font.getHeight());
		g.setColor(95, 0, 255);
		g.setFont(font);
		for (int i= 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), 0, i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void run() {
		// `scrollMessage` cancels `animTask` as its first step, so it needs an instance even on
		// the first run.
		animTask = new ScreenSwitchTask(this, true);
		scrollMessage();
	}

	public final void scrollMessage() {
		try {
			animState = 1;
			animTask.cancel();
			animStep = 1;
			// Phase one grows the shade one row every 10 ms until it is one font height tall.
			while (animStep < font.getHeight()) {
				repaint();
				serviceRepaints();
				Thread.sleep(10);
				animStep++;
			}
			animState = 2;
			animStep = 1;
			// Phase two moves the message 5 px left every 100 ms until it has fully left the
			// screen. With a 240 px screen and a 300 px message, that takes 108 steps, about 11
			// seconds.
			while (animStep < font.stringWidth(message) + width) {
				repaint();
				serviceRepaints();
				Thread.sleep(100);
				animStep += 5;
			}
			animState = 1;
			messageIndex++;
			// The last message is skipped on one round and shown on the next: the first time the
			// index reaches it, the index jumps past it and wraps to 0.
			if (messageIndex == DictionaryStrings.messages.length - 1) {
				if (!wrapped) {
					messageIndex++;
					wrapped = true;
				} else {
					wrapped = false;
				}
			}
			messageIndex %= DictionaryStrings.messages.length;
			message = DictionaryStrings.messages[messageIndex];
			animStep = font.getHeight();
			// Phase three shrinks the shade back to nothing, using the next message already chosen
			// above.
			while (animStep > 0) {
				repaint();
				serviceRepaints();
				Thread.sleep(10);
				animStep--;
			}
			// The next round is scheduled 12 seconds later, but only while this screen is still
			// active.
			if (active) {
				animTask = new ScreenSwitchTask(this, true);
				animTimer.schedule(animTask, 12000);
			}
			animState = 0;
			repaint();
			serviceRepaints();
		} catch (InterruptedException ie) {
			// When interrupted, the animation stops wherever it is, leaving `animState` at its
			// current value.
			return;
		}
	}
	
	private void drawKeyboard(Graphics g) {
		// Built once and cached. Each key is one tenth of the width less a 3 px gap: with a 240 px
		// screen, keys are 21 px wide on a 24 px pitch.
		if (keyboardImage == null) {
			keyboardImage = Image.createImage(width, 3 * font.getHeight() + 18);
			int buttonWidth = (width + 3) / 10 - 3;
			Graphics b = keyboardImage.getGraphics();
			int[] imageRgb;
			b.setColor(255, 255, 255);
			b.fillRect(0, 0, width, 3 * font.getHeight() + 18);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 10; j++) {
					b.setColor(180, 180, 255);
					b.fillRoundRect(j * (buttonWidth + 3), 3 + i * (font.getHeight() + 5), buttonWidth, font.getHeight() + 2, 3, 3);
					b.setColor(0, 0, 0);
					// The tenth cell of the last row has no character and is drawn as a cross
					// instead.
					if (i == 2 && j >= 9) {
						b.drawLine(j * (buttonWidth + 3) + 2, i * (font.getHeight() + 5) + 2 +2, j * (buttonWidth + 3) + buttonWidth - 2, 3 + i * (font.getHeight() + 5) + font.getHeight());
						b.drawLine(j * (buttonWidth + 3) + 2, 3 + i * (font.getHeight() + 5) + font.getHeight(), j * (buttonWidth + 3) + buttonWidth - 2, i * (font.getHeight() + 5) + 2 + 2);
					} else {
						b.drawChar(keyboardChars[i][j], j * (buttonWidth + 3) + 2, i * (font.getHeight() + 5) + 2, 0);
					}
				}
			}
			imageRgb = new int[width * (3 * font.getHeight() + 18)];
			keyboardImage.getRGB(imageRgb, 0, keyboardImage.getWidth(), 0, 0, keyboardImage.getWidth(), keyboardImage.getHeight());
			// Pure white pixels are swapped for the translucent shade colour, so the rebuilt image
			// with alpha lets the definition show through around the keys.
			for (int i = 0; i < imageRgb.length; i++) {
				if ((imageRgb[i] & 0x00ffffff) == 0x00ffffff) {
					imageRgb[i] = 0xccb4d2ff;
				}
			}
			keyboardImage = Image.createRGBImage(imageRgb, keyboardImage.getWidth(), keyboardImage.getHeight(), true);
		}
		// The keyboard sits just above the bottom bar, two font lines up.
		g.drawImage(keyboardImage, 0, height - keyboardImage.getHeight() - 2 * font.getHeight() - 6, 0);
	}
	
	protected final void pointerPressed(int x, int y) {
		// A tap in the query box shows the keyboard. A tap on the bottom bar deletes on the right
		// half and searches on the left half. A tap on the title bar returns to the menu.
		if (x > 3 + 3 && x < width - 3 && y > 3 + 5 + font.getHeight() && y < 8 + font.getHeight() * 2 + 5) {
			keyboardVisible = true;
		} else if (y > height - 4 - font.getHeight()) {
			if (x > width / 2) {
				if (query.length() > 0) {
					deleteLastChar();
				}
			} else {
				search();
			}
			return;
		} else if (y < 4 + font.getHeight()) {
			active = false;
			midlet.showMenuScreen();
			return;
		} else if (keyboardVisible) {
			int keyRow, keyCol;
			// Key rows start 3 px below the keyboard image's top. The modulo tests reject taps in
			// the gaps between rows and columns.
			if (y < height - 2 * font.getHeight() - 9 && y > height - keyboardImage.getHeight() - 2 * font.getHeight() - 3) {
				if ((y - (height - keyboardImage.getHeight() - 2 * font.getHeight() - 3)) % (font.getHeight() + 5) < font.getHeight() + 2) {
					// With a 240 px screen, x=50 gives column 2 because 50/24 is 2, and 50%24 is
					// 2, which is under the 21 px key width; in row 0 that is 'E'.
					if (x % ((width + 3) / 10) < (width + 3) / 10 - 3) {
						if (x / ((width + 3) / 10) < 10) {
							keyRow = (y - (height - keyboardImage.getHeight() - 2 * font.getHeight() - 3)) / (font.getHeight() + 5);
							keyCol = x / ((width + 3) / 10);
							
							// Letter keys append lowercase and search at once. Row 1 column 9 and
							// row 2 columns 7 to 9 are commands, so the nine-entry last row is
							// never indexed past its end.
							if ((keyCol != 9 || keyRow != 1) && (keyCol < 7 || keyRow != 2)) {
								query.insert(query.length(), Character.toLowerCase(keyboardChars[keyRow][keyCol]));
								if (query.length() == 1) {
									prefix.setCharAt(0, query.charAt(0));
									prefix.setCharAt(1, 'a');
									wordIndex = 0;
									reopen = true;
								} else if (query.length() == 2) {
									prefix.setCharAt(1, query.charAt(1));
									wordIndex = 0;
									reopen = true;
								}
								scrollOffset = 0;
								repaint();
								serviceRepaints();
								search();
								return;
							} else {
								if (keyRow == 1 && keyCol == 9) {
									active = false;
									midlet.showMenuScreen();
									return;
								} else if (keyRow == 2 && keyCol == 7) {
									if (wordIndex > 0) {
										wordIndex--;
									} else {
										decrementPrefix();
										wordIndex = -1;
									}
									reopen = true;
									useForward = false;
									busy = true;
									repaint();
									serviceRepaints();
									loadEntries();
									layoutText();
									busy = false;
									scrollOffset = 0;
									repaint();
									serviceRepaints();
									return;
								} else if (keyRow == 2 && keyCol == 8) {
									wordIndex++;
									loadEntries();
									reopen = false;
									layoutText();
									scrollOffset = 0;
									repaint();
									serviceRepaints();
									return;
								} else if (keyRow == 2 && keyCol == 9) {
									keyboardVisible = false;
									repaint();
									serviceRepaints();
								}
							}
						}	
					}
				}	
			}
			return;
		} else if (x > width - 3 && y > font.getHeight() * 3 + 15 && thumbY != -1) {
			if (y > thumbY) {
				if (definitionImage.getHeight() > height - font.getHeight() * 4 - 18) {
					if (scrollOffset + font.getHeight() <= definitionImage.getHeight() - height + font.getHeight() * 4 + 18) {
						scrollOffset += font.getHeight();
					} else {
						scrollOffset = definitionImage.getHeight() - height + font.getHeight() * 4 + 18;
					}
					repaint();
					serviceRepaints();
				}
				return;
			} else {
				if (scrollOffset - font.getHeight() >= 0) {
					scrollOffset -= font.getHeight();
				} else {
					scrollOffset = 0;
				}
			}				
		} else {
			return;
		}
		repaint();
		serviceRepaints();
	}
	
	
}
