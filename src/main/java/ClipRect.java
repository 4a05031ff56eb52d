/**
 * Holds a mutable rectangle of position and size; the constructor and later updates both go
 * through setBounds, which overwrites all four fields together.
 */
public final class ClipRect {
	public int x;
	public int y;
	public int width;
	public int height;

	public ClipRect(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
