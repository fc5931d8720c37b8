/*
 * Carries the outcome of an image comparison, tagged by Type. identical and totallyDifferent hold
 * no data. pixels holds the sampled pixels with their count and bounding rectangle. rects holds a
 * list of rectangles built up one differing pixel at a time through addPixelToDiffRects.
 */
package net.obretec.screenmirror.imagecompare;

import java.util.LinkedList;
import java.util.List;

public class ImageDiff {
	public enum Type {
		identical,
		totallyDifferent,
		pixels,
		rects
	}
	private Type type;

	/**
	 * Only the fields that match the Type are filled; the rest stay null or zero.
	 */
	private int nrDiffPixels;
	private DiffRect diffPixelBounds;
	private List<DiffPixel> diffPixels;
	private List<DiffRect> diffRects;

	private ImageDiff(Type type) {
		this.type = type;
	}

	public static ImageDiff totallyDifferent() {
		return new ImageDiff(Type.totallyDifferent);
	}

	public static ImageDiff identical() {
		return new ImageDiff(Type.identical);
	}

	public static ImageDiff diffPixels(List<DiffPixel> diffPixels, DiffRect diffPixelBounds) {
		ImageDiff diff = new ImageDiff(Type.pixels);
		diff.nrDiffPixels = diffPixels.size();
		diff.diffPixels = diffPixels;
		diff.diffPixelBounds = diffPixelBounds;
		return diff;
	}

	public static ImageDiff diffRectsEmpty() {
		ImageDiff diff = new ImageDiff(Type.rects);
		diff.diffRects = new LinkedList<DiffRect>();
		return diff;
	}

	@Override
	public String toString() {
		switch (type) {
			case identical:
			case totallyDifferent:
				return type.name();
			case pixels:
				return "pixels: "+nrDiffPixels;
			case rects:
				return "rects: "+diffRects.size();
			default:
				return "unknown type!";
		}
	}

	/**
	 * Needs diffRects to be non-null, as set by diffRectsEmpty or setDiffRects. The pixel grows
	 * the first nearby rectangle that findRect finds, or else starts a new one-pixel rectangle.
	 * Rectangles are never merged, so they may overlap after growing.
	 */
	public void addPixelToDiffRects(int x, int y) {
		DiffRect rect = findRect(x, y);
		if (rect != null) {
			rect.growTo(x, y);
		}
		else {
			rect = new DiffRect(x, y, x, y);
			diffRects.add(rect);
		}
	}

	private DiffRect findRect(int x, int y) {
		final int delta = 0;
		for (DiffRect rect : diffRects) {
			if (x >= rect.x1 - delta && x <= rect.x2 + delta &&
					y >= rect.y1 - delta && y <= rect.y2 + delta) {
				// x,y inside rect
				return rect;
			}
		}
		// The second pass accepts a pixel within 8 of a rectangle's edges. With rect
		// (10,10)-(12,12), pixel (20,11) passes because 20 <= 12+8, and the rect grows to x2 = 20.
		// Pixel (21,11) starts a new rect.
		final int step = 8;
		for (DiffRect rect : diffRects) {
			if (x >= rect.x1 - step && x <= rect.x2 + step &&
					y >= rect.y1 - step && y <= rect.y2 + step) {
				// x,y inside delta rect
				return rect;
			}

		}

		return null;
	}

	public boolean isIdentical() {
		return type == Type.identical;
	}

	public boolean isTotallyDifferent() {
		return type == Type.totallyDifferent;
	}

	public boolean hasDiffRects() {
		return diffRects != null && !diffRects.isEmpty();
	}

	public int getNrDiffPixels() {
		return type == Type.pixels ? nrDiffPixels : 0;
	}

	public void setNrDiffPixels(int nrDiffPixels) {
		this.nrDiffPixels = nrDiffPixels;
	}

	public List<DiffPixel> getDiffPixels() {
		return diffPixels;
	}

	public void setDiffPixels(List<DiffPixel> diffPixels) {
		this.diffPixels = diffPixels;
	}

	public List<DiffRect> getDiffRects() {
		return diffRects;
	}

	public void setDiffRects(List<DiffRect> diffRects) {
		this.diffRects = diffRects;
	}

	public DiffRect getDiffPixelBounds() {
		return diffPixelBounds;
	}

	public void setDiffPixelBounds(DiffRect diffPixelBounds) {
		this.diffPixelBounds = diffPixelBounds;
	}
}
