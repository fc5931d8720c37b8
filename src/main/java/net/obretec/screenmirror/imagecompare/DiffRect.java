package net.obretec.screenmirror.imagecompare;

/**
 * A rectangle of differing pixels; x1,y1 and x2,y2 are both inclusive.
 */
public class DiffRect {
	public int x1;
	public int y1;
	public int x2;
	public int y2;

	public DiffRect(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public void growTo(int x, int y) {
		x1 = Math.min(x1, x);
		y1 = Math.min(y1, y);
		x2 = Math.max(x2, x);
		y2 = Math.max(y2, y);
	}

	/**
	 * Widens the rect by amount on every side, kept within 0 and maxX/maxY (the last valid
	 * column and row).
	 */
	public void grow(int amount, int maxX, int maxY) {
		x1 = Math.max(0, x1 - amount);
		y1 = Math.max(0, y1 - amount);
		x2 = Math.min(maxX, x2 + amount);
		y2 = Math.min(maxY, y2 + amount);
	}

	public int width() {
		return x2 - x1 + 1;
	}

	public int height() {
		return y2 - y1 + 1;
	}

	@Override
	public String toString() {
		return x1+","+y1+" - "+x2+","+y2;
	}
}
