/*
 * Checks that a fresh launch sits in state -1, the start screen, and paints its background, the
 * trial fee strip and a black bottom edge.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void startScreenShows() throws Exception {
		Emu emu = new Emu();
		assertEquals(-1, emu.num("stateByte"));
		Image img = emu.paint();
		assertEquals(0xffe6f0, Emu.pixel(img, 5, 5)); // fback
		assertEquals(0xc8ffc8, Emu.pixel(img, 5, 200)); // zifei0, the trial fee strip
		assertEquals(0x000000, Emu.pixel(img, 5, 210));
		assertEquals(0x000000, Emu.pixel(img, 170, 219));
	}
}
