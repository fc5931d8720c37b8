/*
 * Runs the background loop that keeps ScreenMirror.screenImage and mousePos current and queues a
 * repaint of copyPanel when either changed. Each pass either sleeps a second while copying is
 * inactive, or captures with one of two strategies chosen by config.multiCapture and then sleeps
 * config.copyDelay milliseconds. An interrupt during either sleep ends the thread. The fields
 * written here are read by painting on the event thread, so each new image is assigned in one
 * step.
 */
package net.obretec.screenmirror;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import net.obretec.screenmirror.imagecompare.DiffRect;
import net.obretec.screenmirror.imagecompare.ImageCompare;
import net.obretec.screenmirror.imagecompare.ImageDiff;

class ScreenCopier extends Thread {
	private ScreenMirror screenMirror;

	ScreenCopier(ScreenMirror screenMirror) {
		this.screenMirror = screenMirror;
	}

	/**
	 * A failing capture is only printed and the loop goes on, so one bad pass does not stop the
	 * mirroring.
	 */
	public void run() {
		while(!interrupted()) {
			if(!screenMirror.copyActive) {
				try {Thread.sleep(1000);} catch (InterruptedException ie) {break;}
				continue;
			}

			try {
				if(screenMirror.config.multiCapture)
					shootScreen_multiCapture();
				else
					shootScreen();
			}
			catch(Exception e) {
				System.err.println("Exception while shooting screen: ("+e.getClass().getName()+") "+e.getMessage());
			}

			try {Thread.sleep(screenMirror.config.copyDelay);} catch (InterruptedException ie) {break;}
		}
	}

	/**
	 * Cheaper change detection: a full capture is taken only when no image exists, when its size
	 * no longer matches screenRect, or when a sampled box differs from the stored image.
	 */
	private void shootScreen_multiCapture() {
		Point newMousePos = MouseInfo.getPointerInfo().getLocation();
		boolean mouseChanged = !newMousePos.equals(screenMirror.mousePos);
		if(mouseChanged) screenMirror.mousePos = newMousePos;
		boolean needsRepaint = mouseChanged;

		// The size check catches rectangles changed through setScreenRect; getSubimage below needs
		// the stored image to have the current size.
		if( screenMirror.screenImage == null
		||  screenMirror.screenImage.getWidth() != (int)screenMirror.screenRect.getWidth()
		||  screenMirror.screenImage.getHeight() != (int)screenMirror.screenRect.getHeight()
		)
		{
			needsRepaint = true;
			BufferedImage newImageBig = screenMirror.robot.createScreenCapture(screenMirror.screenRect);
			if(screenMirror.screenImage != null)
				screenMirror.screenImage.flush();
			screenMirror.screenImage = newImageBig;
		}
		else {
			int nrCaptures = 1;
			int nrChecksPerCapture = screenMirror.nrPixelChecks;
			final int X = (int) screenMirror.screenRect.getX();
			final int Y = (int) screenMirror.screenRect.getY();
			int W = (int) screenMirror.screenRect.getWidth();
			int H = (int) screenMirror.screenRect.getHeight();
			final int REDUX = screenMirror.config.multiCaptureReduction;
			final int BOX = screenMirror.config.multiCaptureSize;
			// Only rectangles larger than BOX in both directions are sampled in boxes. Otherwise W
			// and H stay the full size, and both loop passes compare the whole area with
			// nrPixelChecks checks.
			if(W > BOX && H > BOX) {
				// For example, with a 1920x1080 area and a REDUX of 100, sqrt(2073600) = 1440
				// gives 14 random boxes.
				nrCaptures = Math.max(1, (int)Math.sqrt(W*H) / REDUX);
				nrChecksPerCapture = 20;
				W = BOX;
				H = BOX;
			}
			// first probe the area around the mouse, then random boxes
			for(int i=-1; i<nrCaptures; i++) {
				int x, y;
				if(i < 0) { 
					x = newMousePos.x - W/2;
					y = newMousePos.y - H/2;
					// Clamping keeps the box inside the rectangle; a pointer at x = 10 with X = 0
					// gives max(0, min(width - W, 10 - W/2)) = 0.
					x = Math.max(X, Math.min(X+(int)screenMirror.screenRect.getWidth()-W, x));
					y = Math.max(Y, Math.min(Y+(int)screenMirror.screenRect.getHeight()-H, y));
				}
				else {
					// Random offsets lie in [X, X + width - W), so every box fits inside the
					// stored image.
					x = X + (int)(Math.random()*(screenMirror.screenRect.getWidth()-W));
					y = Y + (int)(Math.random()*(screenMirror.screenRect.getHeight()-H));
				}
				final Rectangle captureRect = new Rectangle(x, y, W, H);
				final BufferedImage newImage =
					screenMirror.robot.createScreenCapture(captureRect);
				// Offsets are taken relative to the rectangle's origin because the stored image
				// starts at (0,0).
				BufferedImage oldImage = screenMirror.screenImage.getSubimage(x - X, y - Y, W, H);

				final ImageDiff diff = ImageCompare.quickCompare(oldImage, newImage, nrChecksPerCapture, 1);
				// The first box that differs triggers one full recapture and stops the probing, so
				// the remaining boxes are not grabbed.
				if(diff.isTotallyDifferent() || diff.getNrDiffPixels() > 0) {
					needsRepaint = true;
					final BufferedImage newImageBig = screenMirror.robot.createScreenCapture(screenMirror.screenRect);
					if(screenMirror.screenImage != null)
						screenMirror.screenImage.flush();
					screenMirror.screenImage = newImageBig;
					break;
				}
			}
		}

		// The repaint is handed to the event thread because Swing painting belongs there.
		if(needsRepaint)
			SwingUtilities.invokeLater(() -> screenMirror.copyPanel.repaint());
	}

	/**
	 * Always captures the whole rectangle, then either replaces the stored image, patches changed
	 * regions into a copy of it, or keeps it.
	 */
	private void shootScreen() {
		final Point newMousePos = MouseInfo.getPointerInfo().getLocation();
		final BufferedImage newImage = screenMirror.robot.createScreenCapture(screenMirror.screenRect);
		boolean mouseChanged = !newMousePos.equals(screenMirror.mousePos);
		if(mouseChanged) screenMirror.mousePos = newMousePos;
		boolean needsRepaint = mouseChanged;

        final ImageDiff diff = ImageCompare.quickCompare(screenMirror.screenImage, newImage, screenMirror.nrPixelChecks, 1);
		screenMirror.diff = diff;

		// A large or total difference replaces the image outright.
		if(diff.isTotallyDifferent() || diff.getNrDiffPixels() > 0) {
			if(screenMirror.screenImage != null)
				screenMirror.screenImage.flush();
			screenMirror.screenImage = newImage;
			needsRepaint = true;
		}
		else {
			if(diff.hasDiffRects()) {
				System.out.println("image diff rects: "+diff.getDiffRects());
				// Patches a copy and then swaps it in, so a paint on the event thread never sees a
				// half-patched image.
				final BufferedImage image = new BufferedImage(screenMirror.screenImage.getColorModel(), screenMirror.screenImage.copyData(null), screenMirror.screenImage.isAlphaPremultiplied(), null);
			    // Both ends of each DiffRect are inclusive, as the <= bounds show.
			    for(DiffRect rect : diff.getDiffRects())
				    for(int y=rect.y1; y<=rect.y2; y++)
					    for(int x=rect.x1; x<=rect.x2; x++)
						    image.setRGB(x, y, newImage.getRGB(x, y));
				image.setData(image.getData());
				screenMirror.screenImage = image;
				needsRepaint = true;
			}
			else if(diff.getDiffPixels() != null && diff.getDiffPixelBounds() != null) {
				System.out.println("image diff pixels: "+diff.getNrDiffPixels()+"  bounds: "+diff.getDiffPixelBounds()+"\t"+diff.getDiffPixels());
				DiffRect bounds = diff.getDiffPixelBounds();
				// The bounds are widened by a margin of 20, and the largest valid x and y are
				// passed along with it.
				bounds.grow(20, newImage.getWidth()-1, newImage.getHeight()-1);
				// The buffer holds exactly width*height pixels with the width as scanline stride,
				// so one bulk getRGB and one setRGB move the whole region.
				int rgb[] = new int[bounds.width() * bounds.height()];
				rgb = newImage.getRGB(bounds.x1, bounds.y1, bounds.width(), bounds.height(), rgb, 0, bounds.width());
				final BufferedImage image = new BufferedImage(screenMirror.screenImage.getColorModel(), screenMirror.screenImage.copyData(null), screenMirror.screenImage.isAlphaPremultiplied(), null);
				image.setRGB(bounds.x1, bounds.y1, bounds.width(), bounds.height(), rgb, 0, bounds.width());
				image.setData(image.getData());
				screenMirror.screenImage = image;
				needsRepaint = true;
			}
		}

		if(needsRepaint)
			SwingUtilities.invokeLater(() -> screenMirror.copyPanel.repaint());
	}
}
