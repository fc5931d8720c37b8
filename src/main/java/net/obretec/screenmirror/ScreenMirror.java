/*
 * Main window of the mirror. It shows copyPanel sized to screenRect plus the frame decoration, and
 * it owns the state shared with the capture thread and the panel. The constructor loads the
 * configuration, sizes and places the window, loads images, adds a tray icon, then starts the
 * ScreenCopier and shows the area frame. Changes to the capture rectangle go through
 * setScreenRect, which resizes the window and panel, recomputes the pixel check count and saves
 * the config; moving the window also saves its position.
 */
package net.obretec.screenmirror;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.obretec.screenmirror.conf.ScreenMirrorConfig;
import net.obretec.screenmirror.imagecompare.ImageDiff;
import net.obretec.screenmirror.util.SystemUtil;

public class ScreenMirror extends JFrame {

	/**
	 * Default capture area, used until the config supplies one and restored by resetLocations.
	 */
	public Rectangle screenRect = new Rectangle(0, 0, 800, 450);
	private Point mirrorPos = new Point(800, 40);
	/**
	 * Added to screenRect to get the window size, and subtracted again when choosing a default
	 * position.
	 */
	private Dimension frameDecoSize = new Dimension(16, 40);
	private int taskBarHeight = 40;

	public Color copyPanelBorderColor = Color.black;
	public Color circleMouseCursorColor = new Color(255, 255, 0, 100);
	public Color screenRectBgColor = new Color(0, 255, 0, 80);
	public Color screenRectFgColor = new Color(200, 255, 200, 200);
	public Color screenRectBgSelectColor = screenRectBgColor;

	BufferedImage screenImage = null;
	Point mousePos = null;
	ImageDiff diff = null;
	/**
	 * Recomputed by setCorrectSize as area / 1000; the default 800x450 gives 360.
	 */
	int nrPixelChecks = 100;

	Robot robot;
	
	CopyPanel copyPanel;
	private ScreenCopier screenCopier;

	BufferedImage cursorImage;
	BufferedImage cursorShadowImage;

	private boolean adjustScreenRect = false;

	/**
	 * Read by ScreenCopier and CopyPanel; cleared while the window is iconified, which pauses
	 * capturing and painting.
	 */
	public boolean copyActive = true;

	public ScreenRectFrame2 screenRectFrame;

	ScreenMirrorConfig config;


	//////////////////////////////////////////////////////////////////////
	// main
	//////////////////////////////////////////////////////////////////////


	public static void main(String[] args) throws Exception {
		// The first argument, if given, becomes the window title.
		final String title = (args.length > 0) ? args[0] : "Screen Mirror";
		new ScreenMirror(title);
	}


	//////////////////////////////////////////////////////////////////////
	// ScreenMirror
	//////////////////////////////////////////////////////////////////////


	public ScreenMirror(String title) throws Exception {
		super(title);
		Container cp = getContentPane();
		
		cp.setLayout(new BorderLayout());
		copyPanel = new CopyPanel(this);
		cp.add(copyPanel, BorderLayout.CENTER);

		config = new ScreenMirrorConfig(this);
		// A saved rectangle wins; without one, macOS moves the default origin to (6,31).
		if(config.screenRect != null)
			screenRect.setBounds(config.screenRect);
		else
		if(SystemUtil.isMac())
			screenRect.setLocation(6, 31);
		// Sizing relies on copyPanel, which is created above.
		setCorrectSize();
		if(config.mirrorPos != null)
			mirrorPos = config.mirrorPos;
		else
			setGoodMirrorPos();
		setLocation(mirrorPos);

		setResizable(false);
		setDefaultCloseOperation(EXIT_ON_CLOSE); 
		setVisible(true);

		cursorImage = ImageIO.read(getClass().getResourceAsStream("images/cursor.png"));
		cursorShadowImage = ImageIO.read(getClass().getResourceAsStream("images/cursor_shadow.png"));

		Image icon = Toolkit.getDefaultToolkit().getImage(ScreenMirror.class.getResource("images/screenmirror-icon.png"));
		TaskBarHelper.setIconImage(this, icon);
		
		Image trayIconImage = Toolkit.getDefaultToolkit().getImage(ScreenMirror.class.getResource("images/screenmirror-icon.png"));
		TrayIcon trayIcon = new TrayIcon(trayIconImage, "ScreenMirror", new ContextMenu());
		trayIcon.setImageAutoSize(true);
		SystemTray.getSystemTray().add(trayIcon);

		// The robot and the cursor images are set before the capture thread starts, because that
		// thread and the painting use them.
		robot = new Robot();
		screenCopier = new ScreenCopier(this);
		screenCopier.start();

		// The area frame must exist before setAdjustScreenRect, which shows or hides it.
		screenRectFrame = new ScreenRectFrame2(this);
		setAdjustScreenRect(true);

		copyPanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A left click toggles the area frame, and a right click or a click with Alt or
				// Ctrl opens the config; a left click with a modifier does both.
				final int mods = e.getModifiersEx() & (MouseEvent.ALT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK);
				if(SwingUtilities.isLeftMouseButton(e))
					setAdjustScreenRect(!adjustScreenRect);
				if(SwingUtilities.isRightMouseButton(e) || mods != 0)
					config.setVisible(true);
			}
		});

		addWindowListener(new WindowAdapter() {
			public void windowIconified(WindowEvent e) {
				copyActive = false;
				setAdjustScreenRect(false);
			}
			public void windowDeiconified(WindowEvent e) {
				copyActive = true;
				setAdjustScreenRect(true);
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				// Each window move is saved at once, including the moves made by resetLocations.
				config.mirrorPos = getLocation();
				config.save();
			}
		});
		
		// The initial save is queued on the event thread to run after construction finishes.
		SwingUtilities.invokeLater(() -> saveLocations());
	}


	//////////////////////////////////////////////////////////////////////
	// UI
	//////////////////////////////////////////////////////////////////////


	class ContextMenu extends PopupMenu {
		public ContextMenu() {
			MenuItem item;
			add(item = new MenuItem("Show Config"));
			item.addActionListener(e -> config.setVisible(true));

			addSeparator();
			add(item = new MenuItem("Reset Locations"));
			item.addActionListener(e -> resetLocations());

			addSeparator();
			MenuItem exitItem = new MenuItem("Exit");
			exitItem.addActionListener(e -> System.exit(0));
			add(exitItem);
		}
	}

	private void resetLocations() {
		// The rectangle is reset first, because the frame bounds and the mirror position below are
		// derived from it.
		setScreenRect(new Rectangle(0,0,800,450));
		screenRectFrame.updateBounds(screenRect);
		setGoodMirrorPos();
		setLocation(mirrorPos);
		saveLocations();
	}

	private void saveLocations() {
		config.screenRect = screenRect;
		config.mirrorPos = getLocation();
		config.save();
	}

	private void setGoodMirrorPos() {
		final Dimension totalScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Places the mirror in the lower right corner; on a 1920x1080 screen an 800x450 area gives
		// x = 1920-800-16 = 1104 and y = 1080-450-40-40 = 550.
		mirrorPos.x = Math.max(0, totalScreenSize.width - screenRect.width - frameDecoSize.width);
		mirrorPos.y = Math.max(0, totalScreenSize.height - screenRect.height - frameDecoSize.height - taskBarHeight);
	}

	private void setGoodNrPixelChecks() {
		// Integer division yields 0 for areas under 1000 pixels.
		nrPixelChecks = (screenRect.getSize().width * screenRect.getSize().height) / 1000;
	}

	private void setCorrectSize() {
		copyPanel.setCorrectSize();
		Dimension frameSize = new Dimension(screenRect.getSize().width + frameDecoSize.width, screenRect.getSize().height + frameDecoSize.height);
		setSize(frameSize);
		setPreferredSize(frameSize);
		setMinimumSize(frameSize);
		setMaximumSize(frameSize);
		setGoodNrPixelChecks();
	}


	//////////////////////////////////////////////////////////////////////
	// set state
	//////////////////////////////////////////////////////////////////////


	void setAdjustScreenRect(boolean adjust) {
		adjustScreenRect = adjust;
		screenRectFrame.setVisible(adjust);
	}

	public void setScreenRect(Rectangle screenRect) {
		this.screenRect = screenRect;
		setCorrectSize();
		config.screenRect = screenRect;
		Container cp = getContentPane();
		cp.invalidate();
		cp.doLayout();
		copyPanel.repaint();
		if(config.isVisible())
			config.setVisible(true);
		config.save();
	}

}
