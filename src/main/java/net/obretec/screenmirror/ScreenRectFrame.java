/*
 * Shows an undecorated, translucent frame that marks the capture area on screen. A left drag moves
 * it, a right drag or a drag with Alt or Ctrl resizes it, and Escape hides it. Each move or resize
 * event passes the frame's bounds to ScreenMirror.setScreenRect, so the mirror follows. The mode
 * set on press and cleared on release chooses both the drag behaviour and the marks painted in the
 * middle.
 */
package net.obretec.screenmirror;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ScreenRectFrame extends JFrame {
	private ScreenMirror screenMirror;
	/**
	 * Last pointer position in screen coordinates; dragging works on the deltas from it.
	 */
	private Point oldMousePos = new Point(0, 0);

	private static enum Mode { none, moving, resizing };
	private Mode mode = Mode.none;


	public ScreenRectFrame(ScreenMirror screenMirror) {
		super("Recording Screen Area");
		this.screenMirror = screenMirror;
		setUndecorated(true);
		setBackground(screenMirror.screenRectBgColor);
		setBounds(screenMirror.screenRect);

        ImageIcon icon = new ImageIcon(getClass().getResource("images/screenmirror-area-icon.png"));
        setIconImage(icon.getImage());

		addWindowListener(new WindowAdapter() {
			// Closing only leaves adjust mode in ScreenMirror.
			public void windowClosed(WindowEvent e) {
				screenMirror.setAdjustScreenRect(false);
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				super.componentMoved(e);
				// Every intermediate position during a drag is pushed to the mirror, not just the
				// final one.
				screenMirror.setScreenRect(getBounds());
			}
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				screenMirror.setScreenRect(getBounds());
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Screen coordinates are used because the frame itself moves under the pointer
				// during a drag.
				oldMousePos = e.getLocationOnScreen();
				mode = Mode.none;
				final int mods = e.getModifiersEx() & (MouseEvent.ALT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK);
				if(SwingUtilities.isLeftMouseButton(e) && mods == 0)
					mode = Mode.moving;
				else
				if(SwingUtilities.isRightMouseButton(e) || mods != 0)
					mode = Mode.resizing;
				updatePaint();
			}
			public void mouseReleased(MouseEvent e) {
				mode = Mode.none;
				updatePaint();
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				Point newMousePos = e.getLocationOnScreen();
				final int dx = newMousePos.x - oldMousePos.x;
				final int dy = newMousePos.y - oldMousePos.y;
				oldMousePos = newMousePos;
				final Dimension totalScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

				if(mode == Mode.moving) {
					Point oldFramePos = getLocation();
					int newX = oldFramePos.x + dx;
					int newY = oldFramePos.y + dy;
					// Keeps the whole area on screen; on a 1920-wide screen with an 800-wide area,
					// x is clamped to [0, 1120].
					newX = Math.max(0, Math.min(totalScreenSize.width - screenMirror.screenRect.getSize().width, newX));
					newY = Math.max(0, Math.min(totalScreenSize.height - screenMirror.screenRect.getSize().height, newY));
					setLocation(newX, newY);
					updatePaint();
				}
				else
				if(mode == Mode.resizing) {
					Dimension oldFrameSize = getSize();
					// Each side is at least 200, and the frame is capped so it ends at the screen
					// edge, but only while that cap is positive.
					int newWidth = Math.max(200, oldFrameSize.width + dx);
					int newHeight = Math.max(200, oldFrameSize.height + dy);
					final int maxWidth = totalScreenSize.width - screenMirror.screenRect.x;
					final int maxHeight = totalScreenSize.height - screenMirror.screenRect.y;
					if(maxWidth > 0)
						newWidth = Math.min(maxWidth, newWidth);
					if(maxHeight > 0)
						newHeight = Math.min(maxHeight, newHeight);
					setSize(new Dimension(newWidth, newHeight));
				}
			}
			public void mouseMoved(MouseEvent e) {
				Mode lastMode = mode;
				// Moving without a button held always ends any mode, and repaints only if one was
				// active.
				mode = Mode.none;
				if(mode != lastMode)
					updatePaint();
			}
		});

		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if(e.getKeyChar() == '\u001b')  // ESC
					screenMirror.setAdjustScreenRect(false);
			}
		});
	}
	
	private void updatePaint() {
		repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);

		// b is the border thickness in pixels, drawn over the translucent background.
		final int b = 4;
		g.setColor(screenMirror.screenRectFgColor);
		g.fillRect(0, 0, getWidth()-1, b);
		g.fillRect(0, getHeight()-b, getWidth()-1, b);
		g.fillRect(0, b, b, getHeight()-2*b);
		g.fillRect(getWidth()-b-1, b, b, getHeight()-2*b);

		final int mx = getWidth()/2;
		final int my = getHeight()/2;
		final int sx = getWidth()/8;
		final int sy = getHeight()/8;
		final int tx = getWidth()/16;
		final int ty = getHeight()/16;
		// The marks scale with the smaller side; an 800x450 area gives s = 56 and t = 28.
		final int s = Math.min(sx,sy);
		final int t = Math.min(tx,ty);

		if(mode == Mode.moving) {
			g.fillRect(mx - t - s, my - b, s, 2*b);
			g.fillRect(mx + t, my - b, s, 2*b);
			g.fillRect(mx - b, my - t - s, 2*b, s);
			g.fillRect(mx - b, my + t, 2*b, s);
		}
		else
		if(mode == Mode.resizing) {
			g.fillRect(mx - s, my - s, s, 2*b);
			g.fillRect(mx - s, my - s + 2*b, 2*b, s);
			g.fillRect(mx, my + s - 2*b, s, 2*b);
			g.fillRect(mx + s - 2*b, my - 2*b, 2*b, s);
		}
	}

	public void setVisible(boolean visible) {
		// Bounds are synced to screenRect before showing, and the frame stays always on top only
		// while it is visible.
		setBounds(screenMirror.screenRect);
		setAlwaysOnTop(visible);
		super.setVisible(visible);
		setResizable(true);
	}

}
