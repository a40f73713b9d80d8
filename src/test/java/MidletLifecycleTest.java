import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.launcher.Launcher;

public class MidletLifecycleTest {
	@Test
	public void startShowsSplashThenMenuAndPoundExits() throws Exception {
		Phone.start();
		Phone.waitFor(SplashCanvas.class);
		MenuCanvas menu = Phone.waitFor(MenuCanvas.class);

		menu.keyPressed(Canvas.KEY_POUND);
		assertTrue(Phone.midlet() instanceof Launcher);
	}
}
