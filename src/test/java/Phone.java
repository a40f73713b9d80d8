import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts DictionaryMIDlet in MicroEmulator's headless host, in this JVM, and reads what it shows.
final class Phone {
	private Phone() {
	}

	// the host calls startApp() on this thread, as the phone does
	static void start() {
		new Thread(new Runnable() {
			public void run() {
				// With the system class loader, the screens found here are the same classes the
				// tests cast to and read.
				Headless.main(new String[] {"--appclassloader", "system", "DictionaryMIDlet"});
			}
		}).start();
	}

	static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		MIDlet midlet = midlet();
		// until the MIDlet has asked for its Display, asking here would make it a second one
		if (midlet == null || MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() == null) {
			return null;
		}
		return Display.getDisplay(midlet).getCurrent();
	}

	// waits until the screen shown is of the given class
	static <T> T waitFor(Class<T> screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Displayable shown = current();
			if (screen.isInstance(shown)) {
				return screen.cast(shown);
			}
			Thread.sleep(20);
		}
		fail(screen.getName() + " was not shown; the screen is " + current());
		// This is never reached, because fail throws.
		return null;
	}

	// on the menu: moves the selection to the given row, then presses select (5)
	static void open(int row) throws InterruptedException {
		MenuCanvas menu = waitFor(MenuCanvas.class);
		// Row must be a valid menu index, or this loop never ends.
		while (number(menu, "selectedItem") != row) {
			menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		}
		menu.keyPressed(Canvas.KEY_NUM5);
	}

	static Object get(Object owner, String name) {
		try {
			// Only fields declared in the object's own class are found, and any failure fails the
			// test.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static int number(Object owner, String name) {
		// The field must be an int.
		return ((Integer) get(owner, name)).intValue();
	}

	// waits until a field of the screen holds the given value, then returns it
	static String waitUntil(Object owner, String name, String expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !expected.equals(String.valueOf(get(owner, name)))) {
			Thread.sleep(20);
		}
		// On timeout the last value is returned, so the caller's assertion shows it.
		return String.valueOf(get(owner, name));
	}
}
