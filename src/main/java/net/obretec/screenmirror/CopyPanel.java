/*
 * Paints the latest screen capture held by the shared ScreenMirror, centred in the panel, with the
 * mouse drawn on top at its position translated into capture coordinates. The panel's fixed size
 * follows screenRect, so setCorrectSize must be called again whenever that rectangle changes.
 */
package net.obretec.screenmirror;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

class CopyPanel extends JPanel {
	private ScreenMirror screenMirror;
	private Dimension size;


	public CopyPanel(ScreenMirror screenMirror) {
		this.screenMirror = screenMirror;
		setCorrectSize();
	}

	public void setCorrectSize() {
		// Preferred, minimum and maximum are all pinned to the capture size so the layout cannot
		// stretch or shrink the panel.
		size = screenMirror.screenRect.getSize();
		setSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	protected void paintComponent(Graphics g) {
		if(!isVisible() || !screenMirror.copyActive)
			return;

		if(screenMirror.screenImage == null) {
			g.setColor(Color.black);
			g.fillRect(0, 0, size.width, size.height);
			return;
		}

		// Any extra space is split evenly as a margin; for example, a panel 816 wide showing an
		// 800-wide rectangle gives px = 8.
		final int px = Math.max(0, getWidth() - screenMirror.screenRect.getSize().width) / 2;
		final int py = Math.max(0, getHeight() - screenMirror.screenRect.getSize().height) / 2;
		
		if(px > 0 || py > 0) {
			g.setColor(screenMirror.copyPanelBorderColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		
		g.drawImage(screenMirror.screenImage, px, py, null);

		if(screenMirror.cursorImage != null) {
			g.drawImage(screenMirror.cursorShadowImage,
					px+screenMirror.mousePos.x+4-screenMirror.screenRect.x,
					py+screenMirror.mousePos.y+2-screenMirror.screenRect.y,
					null
			);
			g.drawImage(screenMirror.cursorImage,
					px+screenMirror.mousePos.x-screenMirror.screenRect.x,
					py+screenMirror.mousePos.y-screenMirror.screenRect.y,
					null
			);
		}
		else {
			// Without a cursor image, a 30 by 30 translucent circle is centred on the pointer
			// instead.
			g.setColor(screenMirror.circleMouseCursorColor);
			g.fillOval(px+screenMirror.mousePos.x-screenMirror.screenRect.x-15,
					py+screenMirror.mousePos.y-screenMirror.screenRect.y-15, 30, 30);
		}
	}
}
