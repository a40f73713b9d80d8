/*
 * Starts the MIDlet, checks that a second startApp shows the splash and then the menu again
 * without blocking the caller, and exits with pound.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.launcher.Launcher;

public class MidletLifecycleTest {
	@Test
	public void startShowsSplashThenMenuAndPoundExits() throws Exception {
		Phone.start();
		Phone.waitFor(SplashCanvas.class);
		Phone.waitFor(MenuCanvas.class);

		// startApp returns at once, leaving the phone free to draw the splash
		long begin = System.currentTimeMillis();
		((DictionaryMIDlet) Phone.midlet()).startApp();
		assertTrue(System.currentTimeMillis() - begin < 1000);
		Phone.waitFor(SplashCanvas.class);
		MenuCanvas menu = Phone.waitFor(MenuCanvas.class);

		menu.keyPressed(Canvas.KEY_POUND);
		// After exit, the host's current MIDlet is its Launcher.
		assertTrue(Phone.midlet() instanceof Launcher);
	}
}
