package net.obretec.screenmirror.imagecompare;

/**
 * A pixel that differs, with its new colour.
 */
public class DiffPixel {
	public int x;
	public int y;
	public int rgb;

	public DiffPixel(int x, int y, int rgb) {
		this.x = x;
		this.y = y;
		this.rgb = rgb;
	}

	@Override
	public String toString() {
		return x+","+y;
	}
}
