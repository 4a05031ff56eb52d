/*
 * Supplies one shared random source for inclusive integer ranges, plus a helper that draws a
 * single rectangle of a larger image by narrowing the clip and then restoring the caller's clip.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {
	private static final Random random = new Random();

	// min to max, both ends included
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Draws the part of img inside r (image coordinates) with its top-left at (x, y), then puts
	 * back the clip that was set before.
	 */
	public static void drawClipped(Graphics g, Image img, ClipRect r, int x, int y) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.setClip(x, y, r.width, r.height);
		// Shifting the image by r.x and r.y puts the wanted region at (x, y); for example, r at
		// (10, 20) drawn at (50, 60) draws the image from (40, 40).
		g.drawImage(img, x - r.x, y - r.y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
