/*
 * Detects what changed between two frames of the same size. quickCompare samples random pixel
 * positions and keeps the sampled pixels whose summed RGB channel difference exceeds a tolerance.
 * Otherwise it reports the frames as identical or totally different. compare runs quickCompare
 * first. Only when that finds sampled differences does it scan every pixel and group the unequal
 * ones into rectangles held in an ImageDiff.
 */
package net.obretec.screenmirror.imagecompare;

import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

public class ImageCompare {

	/** tolerated sum of channel differences */
	private final static int MAX_RGB_DIST = 12;

	/**
	 * A null old image or a size mismatch yields totallyDifferent, and a maxChecks of zero or less
	 * yields identical. Sampling stops once maxDiffs differing pixels are collected, and bounds
	 * grows to enclose every collected pixel.
	 */
	public static ImageDiff quickCompare(BufferedImage oldImage, BufferedImage newImage, int maxChecks, int maxDiffs) {
		if (oldImage == null) {
			return ImageDiff.totallyDifferent();
		}

		// TODO get min w/h of both images?
		int W = oldImage.getWidth();
		int H = oldImage.getHeight();
		if (W != newImage.getWidth() || H != newImage.getHeight()) {
			// different size: display new image
			return ImageDiff.totallyDifferent();
		}

		DiffRect bounds = null;
		List<DiffPixel> diffPixels = new LinkedList<DiffPixel>();

		// sample random pixels and collect those that differ noticeably
		for (int i = 0; i < maxChecks; i++) {
			// Any exception or error while sampling makes the whole result totallyDifferent.
			try {
				int x = (int) (Math.random() * W);
				int y = (int) (Math.random() * H);
				int oldPixel = oldImage.getRGB(x, y);
				int newPixel = newImage.getRGB(x, y);
				if (rgbDistance(oldPixel, newPixel) > MAX_RGB_DIST) {
					diffPixels.add(new DiffPixel(x, y, newPixel));
					if (bounds == null) {
						bounds = new DiffRect(x, y, x, y);
					}
					else {
						bounds.growTo(x, y);
					}
					if (diffPixels.size() >= maxDiffs) {
						break;
					}
				}
			}
			catch (Throwable e) {
				// if some exception happens on array access, we just cannot compare the images
				// and should display the whole image
				return ImageDiff.totallyDifferent();
			}
		}
		if (diffPixels.size() > 0) {
			return ImageDiff.diffPixels(diffPixels, bounds);
		}
		else {
			return ImageDiff.identical();
		}
	}

	private static int rgbDistance(int rgb1, int rgb2) {
		// Alpha is masked off. For example, blue 0x30 against 0x1A differs by 22, which is above
		// the tolerance of 12 even when red and green match.
		int b1 = (rgb1) & 0xff;
		int g1 = (rgb1>>8) & 0xff;
		int r1 = (rgb1>>16) & 0xff;
		int b2 = (rgb2) & 0xff;
		int g2 = (rgb2>>8) & 0xff;
		int r2 = (rgb2>>16) & 0xff;
		return Math.abs(b1 - b2) + Math.abs(g1 - g2) + Math.abs(r1 - r2);
	}

	public static ImageDiff compare(BufferedImage oldImage, BufferedImage newImage, int maxChecks) {
		ImageDiff quick = quickCompare(oldImage, newImage, maxChecks, maxChecks);
		if (quick.isIdentical() || quick.isTotallyDifferent()) {
			return quick;
		}
		ImageDiff diff = ImageDiff.diffRectsEmpty();

		int W = oldImage.getWidth();
		int H = oldImage.getHeight();
		long startTime = System.currentTimeMillis();

		// Unlike the sampling pass, this scan treats any unequal ARGB value as different.
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int oldPixel = oldImage.getRGB(x, y);
				int newPixel = newImage.getRGB(x, y);
				if (oldPixel != newPixel) {
					diff.addPixelToDiffRects(x, y);
				}
			}
		}
		long endTime = System.currentTimeMillis();

		System.out.println("compare rects took "+(endTime - startTime)+" ms");
		return diff;
	}
}
