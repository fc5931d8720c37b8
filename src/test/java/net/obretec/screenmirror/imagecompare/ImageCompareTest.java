/*
 * Unit tests for ImageCompare on small solid-colour images. quickCompare is checked for its pixel
 * limit and the bounds of the pixels it finds, and for null input, a size mismatch, identical
 * images, the tolerance and zero checks. compare is checked for how it joins nearby changed pixels
 * into rectangles.
 */
package net.obretec.screenmirror.imagecompare;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class ImageCompareTest {

	@Test
	void quickCompareFindsDifferingPixelsAndTheirBounds() {
		BufferedImage oldImage = image(40, 30, Color.gray);
		BufferedImage newImage = image(40, 30, Color.gray);
		// a summed distance of 15 counts
		fill(newImage, 10, 5, 8, 6, new Color(128 + 5, 128 + 5, 128 + 5));

		// sampling stops at maxDiffs
		ImageDiff diff = ImageCompare.quickCompare(oldImage, newImage, 5000, 3);
		// Exactly maxDiffs pixels are kept, even though the block has 48 changed pixels.
		assertEquals(3, diff.getNrDiffPixels());
		DiffRect bounds = diff.getDiffPixelBounds();
		// The filled block covers x 10 to 17 (10+8-1) and y 5 to 10 (5+6-1); the sampled bounds
		// must lie inside it.
		assertTrue(bounds.x1 >= 10 && bounds.x2 <= 17 && bounds.y1 >= 5 && bounds.y2 <= 10, bounds.toString());
		for(DiffPixel pixel : diff.getDiffPixels()) {
			// Each pixel carries the new image's colour.
			assertEquals(newImage.getRGB(pixel.x, pixel.y), pixel.rgb);
			assertTrue(pixel.x >= bounds.x1 && pixel.x <= bounds.x2 && pixel.y >= bounds.y1 && pixel.y <= bounds.y2);
		}
	}

	@Test
	void quickCompareSpecialCases() {
		BufferedImage oldImage = image(40, 30, Color.gray);
		// A missing old image or a different size counts as totally different, not as a set of
		// pixels.
		assertTrue(ImageCompare.quickCompare(null, oldImage, 50, 1).isTotallyDifferent());
		assertTrue(ImageCompare.quickCompare(oldImage, image(40, 31, Color.gray), 50, 1).isTotallyDifferent());
		assertTrue(ImageCompare.quickCompare(oldImage, image(40, 30, Color.gray), 50, 1).isIdentical());
		// a summed distance of 12 is tolerated
		assertTrue(ImageCompare.quickCompare(oldImage, image(40, 30, new Color(132, 132, 132)), 50, 1).isIdentical());
		// no checks, no differences
		assertTrue(ImageCompare.quickCompare(oldImage, image(40, 30, Color.white), 0, 1).isIdentical());
	}

	@Test
	void compareGroupsNearbyPixelsIntoRectangles() {
		BufferedImage oldImage = image(60, 30, Color.black);
		BufferedImage newImage = image(60, 30, Color.black);
		fill(newImage, 10, 10, 10, 10, Color.white);
		// 8 px right of the first block: joins it
		fill(newImage, 27, 10, 3, 10, Color.white);
		// 9 px right of the grown block: a rectangle of its own
		fill(newImage, 38, 10, 8, 10, Color.white);

		// The blocks 10 to 19 and 27 to 29 have 8 columns between them and merge to x 10 to 29;
		// from 29 to 38 there are 9, so 38 to 45 becomes its own rectangle. All blocks span rows
		// 10 to 19.
		ImageDiff diff = ImageCompare.compare(oldImage, newImage, 2000);
		List<DiffRect> rects = diff.getDiffRects();
		assertEquals(2, rects.size());
		assertArrayEquals(new int[]{10, 10, 29, 19}, corners(rects.get(0)));
		assertArrayEquals(new int[]{38, 10, 45, 19}, corners(rects.get(1)));

		// Equal images give an identical result from compare too.
		assertTrue(ImageCompare.compare(oldImage, image(60, 30, Color.black), 2000).isIdentical());
	}

	private static int[] corners(DiffRect rect) {
		return new int[]{rect.x1, rect.y1, rect.x2, rect.y2};
	}

	private static BufferedImage image(int width, int height, Color color) {
		// TYPE_INT_RGB keeps the filled colours exact, so getRGB returns them unchanged.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		fill(image, 0, 0, width, height, color);
		return image;
	}

	/**
	 * The width and height are pixel counts, so the last filled column is x+width-1.
	 */
	private static void fill(BufferedImage image, int x, int y, int width, int height, Color color) {
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.dispose();
	}
}
