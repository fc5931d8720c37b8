/*
 * Paints a label's text with a one-pixel outline in the background colour, drawn at four offsets
 * before the foreground pass. It skips the superclass painting.
 */
package net.obretec.screenmirror.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;

import javax.swing.JLabel;

public class JGlowingLabel extends JLabel {

	public JGlowingLabel(String text) {
		super(text);
	}

	@Override
	protected void paintComponent(Graphics g) {
		String s = getText();
		FontMetrics fm = g.getFontMetrics();
		LineMetrics metrics = fm.getLineMetrics(s, g);
		// Baseline example: with a height of 30 and a line height of 14, h is 16 and y is 22.
		int h = getHeight() - (int) metrics.getHeight();
		int x = 0;
		int y =  getHeight() - h / 2;
		Color fgCol = getForeground();
		Color bgCol = getBackground();

		// outline in background colour, then the text itself on top
		g.setColor(bgCol);
		g.drawString(getText(), x - 1, y);
		g.drawString(getText(), x + 1, y);
		g.drawString(getText(), x, y - 1);
		g.drawString(getText(), x, y + 1);
		g.setColor(fgCol);
		g.drawString(getText(), x, y);
	}
}
