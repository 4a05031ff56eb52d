/*
 * Boots MicroEmulator's headless host with an in-memory record store, then keeps the MIDlet it
 * started and that MIDlet's current GameCanvas. Tests then paint frames offscreen, press keys
 * timed against the canvas tick counter, and read private canvas fields by reflection.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, as the emulator starts it, and drives it
 * from a test.
 */
class Emu {
	MIDlet midlet;
	GameCanvas canvas;

	Emu() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "mncyMIDlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
		// The cast needs GameCanvas from the same class loader as this test, which the system app
		// class loader option above provides.
		canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(Check c) throws Exception {
		// Polls every 5 ms for up to 60 seconds, then fails the test.
		long end = System.currentTimeMillis() + 60000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	// paints frames until c holds
	void paintUntil(Check c) throws Exception {
		waitFor(() -> {
			paint();
			return c.ok();
		});
	}

	// a key as the emulator sends it, held until the game loop has had a whole tick to take it
	void press(int key) throws Exception {
		int t = canvas.tickCount;
		canvas.keyPressed(key);
		// Two ticks, not one, guarantee that a whole tick ran after the press, because the first
		// increment may belong to a tick that was already in progress.
		waitFor(() -> canvas.tickCount >= t + 2);
		canvas.keyReleased(key);
	}

	Object get(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	boolean is(String name) throws Exception {
		return (Boolean) get(name);
	}

	Image paint() {
		// Paints into a fresh offscreen image, so pixel checks do not depend on the emulator's
		// display.
		Image img = Image.createImage(176, 220);
		canvas.paint(img.getGraphics());
		return img;
	}

	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking off the alpha byte lets results compare with plain 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}
}
