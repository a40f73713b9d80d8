/*
 * Checks that the menu's selection wraps at both ends and that select opens each screen by its
 * row, with pound returning to the menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.waitFor(MenuCanvas.class);
	}

	private static int selected() {
		return Phone.number(Phone.current(), "selectedItem");
	}

	@Test
	public void upAndDownWrapAtBothEnds() throws Exception {
		MenuCanvas menu = Phone.waitFor(MenuCanvas.class);
		// Steps down until the first row is selected.
		while (selected() != 0) {
			menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		}

		menu.keyPressed(menu.getKeyCode(Canvas.UP));
		// UP from row 0 wraps to row 2, so the menu has three rows.
		assertEquals(2, selected());
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		assertEquals(0, selected());
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		assertEquals(1, selected());
	}

	@Test
	public void selectOpensEachScreenByPositionAndPoundReturns() throws Exception {
		Phone.open(0);
		Phone.waitFor(DictionaryCanvas.class).keyPressed(Canvas.KEY_POUND);

		for (int row = 1; row <= 2; row++) {
			Phone.open(row);
			DefinitionCanvas text = Phone.waitFor(DefinitionCanvas.class);
			// Rows 1 and 2 show help text; row n shows helpSections[n - 1][1].
			assertEquals(DictionaryStrings.helpSections[row - 1][1], Phone.get(text, "text"));
			text.keyPressed(Canvas.KEY_POUND);
			Phone.waitFor(MenuCanvas.class);
		}
	}
}
