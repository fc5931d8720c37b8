/*
 * Four undecorated frames draw a border just outside ScreenMirror's capture rectangle, one frame
 * per side, and let the user drag them to change it. A plain drag on a frame moves only that
 * frame's side of the rectangle. A right-button drag, or a drag with Ctrl or Alt held, moves the
 * whole rectangle. Each drag step copies screenMirror.screenRect, applies the mouse delta measured
 * in screen coordinates, and drops the step if the result is too small. Otherwise it passes the
 * result to setScreenRect and re-lays out all four frames through updateBounds. The drag origin
 * and mode are fields of the outer class, so all four frames share one drag state.
 */
package net.obretec.screenmirror;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.obretec.screenmirror.util.SystemUtil;

public class ScreenRectFrame2
{
	private ScreenMirror 			screenMirror;
	/**
	 * Last screen position that was applied. It only advances when a step is accepted, so movement
	 * in a rejected step carries over into the next delta.
	 */
	private Point					oldMousePos  = new Point(0,0);	
	
    /**
     * none is idle, moving shifts the whole rectangle, and resizing moves only the pressed frame's
     * side.
     */
    private enum Mode { none, moving, resizing };
    private Mode mode = Mode.none; 
	
	private RectFrame				frames[];
	
	private ImageIcon				icon;
	
	public ScreenRectFrame2(ScreenMirror screenMirror)
	{
		this.screenMirror = screenMirror;
		this.icon = new ImageIcon(getClass().getResource("images/screenmirror-area-icon.png"));
		
		// Indexed by Position ordinal, one frame per Position.
		frames = new RectFrame[Position.values().length];
		
		frames[Position.NORTH.ordinal()] = new RectFrame(Position.NORTH);
		frames[Position.SOUTH.ordinal()] = new RectFrame(Position.SOUTH);
		frames[Position.WEST.ordinal()]  = new RectFrame(Position.WEST);
		frames[Position.EAST.ordinal()]  = new RectFrame(Position.EAST);

		// Places the frames at once, so they have bounds before they are first shown.
		updateBounds(this.screenMirror.screenRect);
	}

	public void setVisible(boolean visible)
	{
		// screenRect can change while the frames are hidden, so they are laid out again before
		// each show.
		updateBounds(screenMirror.screenRect);
		
		for(int i=0; i<frames.length; i++)
		{
			frames[i].setAlwaysOnTop(visible);
			frames[i].setVisible(visible);
			frames[i].setResizable(true);
		}
	}
	
	public void updateBounds(Rectangle r)
	{
		for(int i=0; i<frames.length; i++)
			frames[i].updateRectBounds(r);
	}

	/**
	 * The side of the rectangle a frame covers. Its ordinal indexes the frames array.
	 */
	enum Position { NORTH, SOUTH, WEST, EAST }
	
	class RectFrame extends JFrame
	{
		private Position	pos;
		
		public RectFrame(Position pos)
		{
			super("ScreenMirror RectFrame");
			this.pos = pos;
			
			setUndecorated(true);
			setBackground(screenMirror.screenRectBgColor);
			setIconImage(icon.getImage());

			addMouseListener
			(
				new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						oldMousePos = e.getLocationOnScreen();
						mode = Mode.resizing;

						// Only Ctrl and Alt are kept from the modifier bits, so Shift or Meta
						// alone still gives a resize.
						int mods = e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
						if(SwingUtilities.isRightMouseButton(e) || mods != 0)
							mode = Mode.moving; //right mouse button or ctrl/alt held

						updatePaint();
					}

					public void mouseReleased(MouseEvent e)
					{
						mode = Mode.none;
					
						updatePaint();
					}

					public void mouseEntered(MouseEvent e)
					{
						setCursor(e);
					}
				}
			);

			addMouseMotionListener
			(
				new MouseMotionAdapter()
				{
					public void mouseDragged(MouseEvent e)
					{
						Point newMousePos = e.getLocationOnScreen();

						// Screen coordinates are needed because the frames move during the drag,
						// which makes component-relative positions unreliable.
						int dx = newMousePos.x - oldMousePos.x;
						int dy = newMousePos.y - oldMousePos.y;

						// Works on a copy, so the shared rectangle stays untouched if the step is
						// rejected.
						Rectangle r = new Rectangle(screenMirror.screenRect);

						// Resizing keeps the opposite side fixed. For example, NORTH with dy=-10
						// on y=100, height=200 gives y=90, height=210, so the bottom stays at 300.
						if (mode == Mode.moving)
							r.setLocation(r.x + dx, r.y + dy);
						else
						if (pos == Position.NORTH)
							r.setBounds(r.x, r.y + dy, r.width, r.height - dy);
						else
						if (pos == Position.SOUTH)
							r.setBounds(r.x, r.y, r.width, r.height + dy);
						else
						if (pos == Position.WEST)
							r.setBounds(r.x + dx, r.y, r.width - dx, r.height);
						else
						if (pos == Position.EAST)
							r.setBounds(r.x, r.y, r.width + dx, r.height);

						if (isBadRect(r))
							return;

						oldMousePos = newMousePos;

						screenMirror.setScreenRect(r);
						// Reads back whatever rectangle ScreenMirror stored, so the frames follow
						// the value it kept.
						r = new Rectangle(screenMirror.screenRect);
						updateBounds(r);
					}

					public void mouseMoved(MouseEvent e)
					{
						// Hovering always resets the mode to none, and it repaints only when
						// leaving a non-idle mode.
						Mode lastMode = mode;

						setCursor(e);
                    
						mode = Mode.none;
                    
						if (mode != lastMode)
							updatePaint();
					}
				}
			);
    	}

    
		/**
		 * Rejects any rectangle under 50 pixels wide or tall, negative sizes included; width 49
		 * fails and 50 passes.
		 */
		private boolean isBadRect(Rectangle r)
		{
	  		if (r.width < 50)			return true;
	  		if (r.height < 50)			return true;

			return false;
		}

		/**
		 * Overload of Component.setCursor(Cursor). It predicts the mode a press would pick, using
		 * the same test as mousePressed, so the hover cursor matches what a drag will do.
		 */
		public void setCursor(MouseEvent e)
		{
			Mode anticipatedMode = Mode.resizing;

			int mods = e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
			if(SwingUtilities.isRightMouseButton(e) || mods != 0)
				anticipatedMode = Mode.moving; //right mouse button or ctrl/alt held

			if (anticipatedMode == Mode.resizing)
			{
				if (pos == Position.NORTH || pos == Position.SOUTH)
					setCursor
					(
						Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)
					);
				else
					setCursor
					(
						Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR)
					);
			}
			else
			{
				setCursor
				(
					Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
				);
			}
		}

		/**
		 * Shows the selection colour and a mode-specific cursor while dragging, and restores the
		 * normal colour and default cursor when idle.
		 */
		private void updatePaint()
		{ 
			if (mode == Mode.none)
			{
				setBackground(screenMirror.screenRectBgColor);

				setCursor(Cursor.getDefaultCursor());
			}
    		else
    		{
				setBackground(screenMirror.screenRectBgSelectColor);

				if (mode == Mode.resizing)
				{
					if (pos == Position.NORTH || pos == Position.SOUTH)
						setCursor
						(
							Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)
						);
					else
						setCursor
						(
							Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR)
						);
				}
				else
					setCursor
					(
						Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
					);
			}
		}
    
		/**
		 * Frames lie just outside r. NORTH and SOUTH are widened by 2*border to cover the corners.
		 * Example: r=(100,100,200,150) and border 6 give NORTH (94,94,212,6), SOUTH
		 * (94,250,212,6), WEST (94,100,6,150) and EAST (300,100,6,150).
		 */
		public void updateRectBounds(Rectangle r)
		{
		    int border = screenMirror.config.border;
		    
		    if (pos == Position.NORTH)
		    	setBounds			      							(r.x-border, r.y-border, r.width+2*border, border);
		    else
			if (pos == Position.SOUTH)
		    	setBounds			      							(r.x-border, r.y+r.height, r.width+2*border, border);
		    else 
			if (pos == Position.WEST)
		    	setBounds			      							(r.x-border, r.y, border, r.height);
		    else 
			if (pos == Position.EAST)
		    	setBounds			      							(r.x+r.width, r.y, border, r.height);
		    
		    if (SystemUtil.isMac()) //keep the frames below the top 25 pixels of the screen
		    {		    	
		        int y = getY(); //old y
		    	// dh is how far the frame's top lies above y=25. Example: NORTH at y=22 with
		    	// border 6 gives dh=3, so it is moved to 25 with height 3. With dh>=6 it is made
		    	// transparent instead.
		    	int dh = 25 - y;
		    	if (dh > 0)
		    	{
		    		if (pos == Position.NORTH)
		    		{
		    			if (dh < border)
		    			{
		    		    	setLocation(getX(), y+dh);
		    		    	
		    		    	setSize(getWidth(), border-dh);
		    		    	
		    		    	setBackground(screenMirror.screenRectBgColor);
		    			}
		    			else
		    				setBackground(new Color(0,0,0,0));
		    		}
		    		
		    		// Side frames are shifted down by dh and shortened by the same amount, so
		    		// their bottom edge stays put.
		    		if (pos == Position.WEST || pos == Position.EAST)
	    		    {
	    				setLocation(getX(), y+dh);
	    		    	
		    			setSize(border, getHeight()-dh);
	    		    }
		    	}
		    	else
		    	if (pos == Position.NORTH)
		    		setBackground(screenMirror.screenRectBgColor);
		    }
		}

		public void paint(Graphics g)
		{
			super.paint(g);
		} 
	}
}
