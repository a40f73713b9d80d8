/*
 * Drives the dictionary screen of the running MIDlet by calling its key and pointer handlers
 * directly, and checks the results by reading its private fields through Phone's reflection
 * helpers. The host is started once for the class. Before each test the screen is reopened from
 * menu row 0, so each test begins on the first entry with an empty query. The tests cover the
 * keypad search, stepping between entries, scrolling a definition, bookmarks, the message strip
 * and the on-screen keyboard.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DictionaryCanvasTest {
	/**
	 * Replaced before every test by the screen that Phone.waitFor returns.
	 */
	private DictionaryCanvas dictionary;

	@BeforeClass
	public static void start() throws Exception {
		// Phone.start only launches the host on a new thread and returns, so the wait below is
		// what guarantees the menu exists.
		Phone.start();
		Phone.waitFor(MenuCanvas.class);
	}

	// each test starts on a new dictionary screen, opened from the menu
	@Before
	public void openDictionary() throws Exception {
		// If an earlier test left the dictionary shown, pound returns to the menu; otherwise
		// Phone.open would wait for a MenuCanvas and fail after 10 s.
		if (Phone.current() instanceof DictionaryCanvas) {
			((DictionaryCanvas) Phone.current()).keyPressed(Canvas.KEY_POUND);
		}
		Phone.open(0);
		dictionary = Phone.waitFor(DictionaryCanvas.class);
		// as a person would, wait until the message strip has begun before pressing keys
		long end = System.currentTimeMillis() + 10000;
		// Polls every 10 ms for up to 10 s; on timeout the loop just ends and the test goes on
		// without failing here.
		while (Phone.number(dictionary, "animState") == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	/**
	 * Each key is handled on the test thread, in the order given.
	 */
	private void press(int... keys) {
		for (int key : keys) {
			dictionary.keyPressed(key);
		}
	}

	/**
	 * Maps a game action such as FIRE to this canvas's key code, so the tests do not depend on the
	 * device's key layout.
	 */
	private int game(int action) {
		return dictionary.getKeyCode(action);
	}

	/**
	 * String.valueOf turns a null field into "null" instead of throwing.
	 */
	private String shown(String field) {
		return String.valueOf(Phone.get(dictionary, field));
	}

	private int scrollOffset() {
		return Phone.number(dictionary, "scrollOffset");
	}

	@Test
	public void keypadQueryFindsFirstEntryAtOrAfterIt() throws Exception {
		assertEquals("aardvark", shown("currentWord"));

		// w, g-h-i, m-n, t
		press(Canvas.KEY_NUM9, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM8);
		// Repeated presses of one key step through its letters, so 444 gives i and 66 gives n.
		assertEquals("wint", shown("query"));
		// The query changes at once, but the word can arrive later, so this polls instead of
		// reading once.
		assertEquals("winter", Phone.waitUntil(dictionary, "currentWord", "winter"));
		assertEquals("the coldest season of the year, between autumn and spring.", shown("definition"));

		// Key 1 deletes the last letter, "wint" to "win", and FIRE runs the search at once.
		press(Canvas.KEY_NUM1, game(Canvas.FIRE));
		assertEquals("win", shown("query"));
		assertEquals("window", shown("currentWord"));

		// no file holds words from "fa" to "hn": the next file's first entry
		press(Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM3, game(Canvas.FIRE));
		// Three presses of 1 empty "win", then 333 types f.
		assertEquals("f", shown("query"));
		assertEquals("horizon", shown("currentWord"));

		// An empty query returns the very first entry.
		press(Canvas.KEY_NUM1, game(Canvas.FIRE));
		assertEquals("", shown("query"));
		assertEquals("aardvark", shown("currentWord"));

		// past the last word list the search wraps round to the first entry
		press(Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9, game(Canvas.FIRE), Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9, game(Canvas.FIRE));
		// 9999 reaches z and FIRE closes that letter, so the next 9999 appends a second z.
		assertEquals("zz", shown("query"));
		assertEquals("aardvark", shown("currentWord"));
	}

	@Test
	public void nextAndPreviousCrossFilesAndWrapAround() {
		// Each word pairs with the key at the same index; the third LEFT from aardvark wraps to
		// the last entry, and RIGHT wraps back.
		String[] expected = {"aardwolf", "abacus", "aardwolf", "aardvark", "zebra", "aardvark"};
		int[] keys = {Canvas.RIGHT, Canvas.RIGHT, Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, Canvas.RIGHT};
		for (int i = 0; i < keys.length; i++) {
			press(game(keys[i]));
			assertEquals(expected[i], shown("currentWord"));
		}
		assertEquals("a burrowing African mammal with a long snout and a sticky tongue that feeds on ants and termites.", shown("definition"));

		// before the search runs, a typed letter has already chosen the word list that the next entry comes from
		press(Canvas.KEY_NUM9, game(Canvas.RIGHT));
		assertEquals("winter", shown("currentWord"));
	}

	@Test
	public void longDefinitionScrollsAndStopsAtBothEnds() {
		press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, game(Canvas.FIRE));
		assertEquals("horizon", shown("currentWord"));

		// Starting at -1 makes the loop run at least once; it stops when a DOWN leaves the offset
		// unchanged, that is at the bottom.
		int last = -1;
		while (last != scrollOffset()) {
			last = scrollOffset();
			press(game(Canvas.DOWN));
		}
		assertTrue(last > 0);
		// the bottom of the definition is drawn without reading past it
		dictionary.paint(Image.createImage(dictionary.getWidth(), dictionary.getHeight()).getGraphics());

		while (scrollOffset() > 0) {
			press(game(Canvas.UP));
		}
		// One more UP at offset 0 must not take the offset below zero.
		press(game(Canvas.UP));
		assertEquals(0, scrollOffset());
	}

	@Test
	public void bookmarkIsRecordedAndRestored() {
		press(Canvas.KEY_NUM0);
		assertEquals("No bookmark found!", shown("message"));

		// Three steps from aardvark reach abandon, which star bookmarks.
		press(game(Canvas.RIGHT), game(Canvas.RIGHT), game(Canvas.RIGHT), Canvas.KEY_STAR);
		assertEquals("Bookmark recorded", shown("message"));
		// 9 then 444 with FIRE gives "wi", which finds window.
		press(Canvas.KEY_NUM9, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4, game(Canvas.FIRE));
		assertEquals("window", shown("currentWord"));

		press(Canvas.KEY_NUM0);
		assertEquals("abandon", shown("currentWord"));
		assertEquals("Bookmark restored", shown("message"));
	}

	@Test
	public void messageStripMovesOnToTheNextMessage() throws Exception {
		assertEquals(DictionaryStrings.messages[0], shown("message"));
		assertEquals(DictionaryStrings.messages[1], Phone.waitUntil(dictionary, "message", DictionaryStrings.messages[1]));
	}

	@Test
	public void onScreenKeyboardTypesAndSteps() throws Exception {
		int width = dictionary.getWidth(), height = dictionary.getHeight();
		int fontHeight = ((Font) Phone.get(dictionary, "font")).getHeight();
		// the keyboard as drawn: rows of buttons fontHeight + 2 high, 10 a row
		int buttonWidth = (width + 3) / 10 - 3;
		// Example with width 240, height 320 and fontHeight 16: buttonWidth is 243 / 10 - 3 = 21,
		// a pitch of 24, and top is 320 - 66 - 32 - 6 + 3 = 219.
		int top = height - (3 * fontHeight + 18) - 2 * fontHeight - 6 + 3;

		dictionary.pointerPressed(width / 2, fontHeight + 12);
		assertEquals("true", shown("keyboardVisible"));
		// Each pair is a row and a column; the tap goes to the centre of that button.
		int[][] taps = {{0, 1}, {0, 7}, {2, 8}, {2, 7}}; // W, I, >, <
		String[] expected = {"window", "window", "winter", "window"};
		for (int i = 0; i < taps.length; i++) {
			dictionary.pointerPressed(taps[i][1] * (buttonWidth + 3) + buttonWidth / 2, top + taps[i][0] * (fontHeight + 5) + fontHeight / 2);
			assertEquals(expected[i], shown("currentWord"));
		}
		// The arrow buttons change the word but leave the query as typed.
		assertEquals("wi", shown("query"));

		// A tap near the top edge returns to the menu.
		dictionary.pointerPressed(width / 2, 2);
		Phone.waitFor(MenuCanvas.class);
	}
}
