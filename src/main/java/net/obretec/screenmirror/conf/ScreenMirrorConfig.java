/*
 * A frameless, always-on-top panel that edits capture settings and stores them, together with the
 * last capture rectangle and mirror position, in a ".screenmirror" text file in the user's home
 * directory. The constructor builds the widgets, then loads the file if it exists or writes the
 * defaults otherwise, then copies the fields into the widgets. Pressing Enter in a text field, or
 * toggling the checkbox, runs onChanged, which clamps every value, writes it back to its widget
 * and rewrites the file. Dragging the panel with the right button moves the panel, and dragging
 * with other buttons shifts the capture rectangle.
 */
package net.obretec.screenmirror.conf;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.StringJoiner;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.obretec.screenmirror.ScreenMirror;
import net.obretec.screenmirror.util.JGlowingLabel;

import org.apache.commons.io.FileUtils;

public class ScreenMirrorConfig extends JFrame {

	/**
	 * These defaults stay in effect for any key the file lacks. onChanged clamps copyDelay to
	 * 5..250 milliseconds.
	 */
	public int copyDelay = 50;

	private JTextField copyDelayField;
	
	/**
	 * Thickness in pixels of the outline frames, clamped to 1..20 by onChanged.
	 */
	public int border = 6;

	private JTextField borderField;

	public boolean multiCapture = true;

	private JCheckBox multiCaptureField;

	/**
	 * Clamped to 10..1000 by onChanged.
	 */
	public int multiCaptureReduction = 100;

	private JTextField multiCaptureReductionField;

	/**
	 * Clamped to 10..100 by onChanged.
	 */
	public int multiCaptureSize = 100;

	private JTextField multiCaptureSizeField;

	/**
	 * Stays null until a file provides it, and save leaves the key out while it is null.
	 */
	public Rectangle screenRect = null;
	
	public Point mirrorPos = null;
	
	private File file;
	
	private ScreenMirror screenMirror;

	/**
	 * Press point relative to the panel's top-left corner, so a drag keeps the pointer at the same
	 * spot on the panel.
	 */
	private Point moveOffset = new Point(0,0);
	
	public ScreenMirrorConfig(ScreenMirror screenMirror) {
		super("ScreenMirror Config");

		this.screenMirror = screenMirror;

		initUI();

		// check the config
		String userHome = System.getProperty("user.home");
		file = new File(userHome, ".screenmirror");
		
		// On first run the defaults are written, so the file exists afterwards.
		if(file.exists())
			load();
		else
			save();
		
		// Must follow load. initUI leaves the fields empty, and onChanged would otherwise parse
		// blank text as the defaults.
		updateUI();
	}

	private void initUI() {
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());

		// Negative sizes are TableLayout constants: -1 fill, -2 preferred and -3 minimum. The
		// middle column therefore takes the spare width. Constraint strings are "column row".
		JPanel panel = new JPanel(new TableLayout(
				new double[]{-3, -1, -3}, //columns
				new double[]{-2, -2, -2, -2, -2, -2, -2})); //rows
		panel.setBorder(new EmptyBorder(16, 16, 16, 16));
		cp.add(panel, BorderLayout.CENTER);

		// hide
		JLabel hideButton = new JGlowingLabel(" X ");
		panel.add(hideButton, "2 0");
		hideButton.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							// Only hides the panel. The overridden setVisible recomputes its
							// position when it is shown again.
							setVisible(false);
						}
					});
		
		// 3x3 grid panel
		Color bg = screenMirror.screenRectFgColor;
		{
			// Fills the top-left cell at 70x70, which sets the height of the first row.
			JPanel gridPanel = new JPanel(new TableLayout(new double[] { 20, 20, 20 }, new double[] { 20, 20, 20 }));
			gridPanel.setOpaque(false);
			gridPanel.setPreferredSize(new Dimension(70, 70));
			panel.add(gridPanel, "0 0");
		}
		
		// copyDelay
		JLabel copyDelayLabel = new JGlowingLabel("copyDelay (ms)");
		copyDelayLabel.setBackground(bg);
		panel.add(copyDelayLabel, "0 1");

		copyDelayField = new JTextField();
		copyDelayField.setBackground(bg);
		copyDelayField.addActionListener(e -> onChanged());
		panel.add(copyDelayField, "1 1");

		// border
		JLabel borderLabel = new JGlowingLabel("border");
		borderLabel.setBackground(bg);
		panel.add(borderLabel, "0 2");

		borderField = new JTextField();
		borderField.setBackground(bg);
		// onChanged runs first, so the new border is stored before the frames are re-laid out and
		// the current rectangle is applied again.
		borderField.addActionListener(e -> {onChanged(); screenMirror.screenRectFrame.updateBounds(screenMirror.screenRect); screenMirror.setScreenRect(screenMirror.screenRect);} );
		panel.add(borderField, "1 2");

		//multiCapture
		JLabel multiCaptureLabel = new JGlowingLabel("multiCapture");
		multiCaptureLabel.setBackground(bg);
		panel.add(multiCaptureLabel, "0 3");

		multiCaptureField = new JCheckBox();
		multiCaptureField.setBackground(bg);
		multiCaptureField.addActionListener(e -> onChanged());
		panel.add(multiCaptureField, "1 3");

		//multiCaptureReduction
		JLabel multiCaptureReductionLabel = new JGlowingLabel("multiCaptureReduction");
		multiCaptureReductionLabel.setBackground(bg);
		panel.add(multiCaptureReductionLabel, "0 4");

		multiCaptureReductionField = new JTextField();
		multiCaptureReductionField.setBackground(bg);
		multiCaptureReductionField.addActionListener(e -> onChanged());
		multiCaptureReductionField.setToolTipText("low=more tests, higher cpu load <-- default: 100 --> high=fewer tests, lower cpu load");
		panel.add(multiCaptureReductionField, "1 4");

		//multiCaptureSize
		JLabel multiCaptureSizeLabel = new JGlowingLabel("multiCaptureSize");
		multiCaptureSizeLabel.setBackground(bg);
		panel.add(multiCaptureSizeLabel, "0 5");

		multiCaptureSizeField = new JTextField();
		multiCaptureSizeField.setBackground(bg);
		multiCaptureSizeField.addActionListener(e -> onChanged());
		multiCaptureSizeField.setToolTipText("low=smaller test boxes, lower cpu load <-- default: 50 --> high=bigger test boxes, higher cpu load");
		panel.add(multiCaptureSizeField, "1 5");

		setUndecorated(true);
		// The window and content pane are transparent, so only the panel's own colour shows.
		setBackground(new Color(0,0,0,0));
		cp.setBackground(new Color(0,0,0,0));
		
		panel.setBackground(screenMirror.screenRectBgColor); //custom configframe bg color

		setAlwaysOnTop(true);
		
		// Size is fixed at 250x250 by making the minimum, maximum and current size equal.
		Dimension size = new Dimension(250,250);
		setSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		
		addMouseListener
		(
				new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						moveOffset = e.getLocationOnScreen();
						Point window = getLocation();

						moveOffset.x -= window.x;
						moveOffset.y -= window.y;
					}
				}
			);

		addMouseMotionListener
		(
			new MouseMotionAdapter()
			{
				public void mouseDragged(MouseEvent e)
				{
					Point newLocation = e.getLocationOnScreen();

					newLocation.x -= moveOffset.x;
					newLocation.y -= moveOffset.y;

					if (SwingUtilities.isRightMouseButton(e))
						setLocation(newLocation);
					else
					{
						// The panel does not move on a left drag, so dx and dy are the pointer's
						// distance from the press point. That distance is added to the current
						// capture rectangle.
						int dx = newLocation.x - getLocation().x;
						int dy = newLocation.y - getLocation().y;
						
						Rectangle rect = new Rectangle(screenMirror.screenRect);
						rect.x += dx;
						rect.y += dy;
						
						screenMirror.setScreenRect(rect);
						screenMirror.screenRectFrame.updateBounds(rect);
					}						
				}
	  		}
		);
	}

	/**
	 * Places the panel right of the rectangle, past the border and level with the top frame. If
	 * that overruns the screen width it goes to the left instead. Example: rect
	 * (1500,100,300,200), border 6, screen 1920, panel 250: 2050>1920 gives x=1244. If the left
	 * position is negative, the panel sits at the rectangle's corner.
	 */
	@Override
	public void setVisible(boolean b) {
		Rectangle rect = screenMirror.screenRect;
		Dimension totalScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		int x = rect.x + rect.width + border;
		int y = rect.y - border;
		
		if(rect.x + rect.width + getWidth() > totalScreenSize.width) {
			x = rect.x - border - getWidth();
			if(x < 0) {
				x = rect.x;
				y = rect.y;
			}
		}
		
		setLocation(x, y);
		
		super.setVisible(b);
	}

	/**
	 * Re-reads every field, not just the one that fired. Non-numeric text falls back to the
	 * default ("abc" gives copyDelay 50), and 1000 is cut to 250. The whole file is then saved.
	 */
	private void onChanged() {
		copyDelay = intInRange(5, 50, 250, copyDelayField);
		border = intInRange(1, 6, 20, borderField);
		multiCapture = multiCaptureField.isSelected();
		multiCaptureReduction = intInRange(10, 100, 1000, multiCaptureReductionField);
		multiCaptureSize = intInRange(10, 50, 100, multiCaptureSizeField);

		save();
	}
	
	public void updateUI() {
		copyDelayField.setText(Integer.toString(copyDelay));
		borderField.setText(Integer.toString(border));
		multiCaptureField.setSelected(multiCapture);
		multiCaptureReductionField.setText(Integer.toString(multiCaptureReduction));
		multiCaptureSizeField.setText(Integer.toString(multiCaptureSize));
	}
	
	/**
	 * Reads "key: value" lines and skips blank lines and lines starting with "#". Unknown keys are
	 * ignored, and a repeated key keeps its last value. On IOException the stack trace is printed
	 * and the current values stay.
	 */
	public void load() {
		try {
			String text = FileUtils.readFileToString(file, Charset.forName("UTF-8"));

			// The trim below also strips a trailing "\r", so files with CRLF line endings parse
			// too.
			String[] lines = text.split("\\n");

			for(String line : lines) {
				line = line.trim();
				if(line.isEmpty())
					continue;

				if(line.startsWith("#"))
					continue;

				// The value is the text after the first colon, trimmed.
				String[] key_value = line.split("\\:");
				String key = key_value[0].trim();
				String value = key_value[1].trim();

				if(key.equals("copyDelay")) copyDelay = Integer.parseInt(value);
				if(key.equals("border")) border = Integer.parseInt(value);
				if(key.equals("multiCapture")) multiCapture = isTrue(value);
				if(key.equals("multiCaptureReduction")) multiCaptureReduction = Integer.parseInt(value);
				if(key.equals("multiCaptureSize")) multiCaptureSize = Integer.parseInt(value);
				if(key.equals("screenRect")) screenRect = toRectangle(value);
				if(key.equals("mirrorPos")) mirrorPos = toPoint(value);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isTrue(String value) {
		// Matches "true" in any letter case, and every other value gives false.
		return value != null && value.equalsIgnoreCase("true");
	}

	private String toString(Rectangle rect) {
		// Space-separated "x y width height", the form toRectangle parses back; for example "10 20
		// 300 200".
		return rect.x+" "+rect.y+" "+rect.width+" "+rect.height;
	}

	private Rectangle toRectangle(String str) {
		String[] s = str.split(" ");
		return new Rectangle(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
	}
	
	private String toString(Point point) {
		return point.x+" "+point.y;
	}

	private Point toPoint(String str) {
		String[] s = str.split(" ");
		return new Point(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
	}

	/**
	 * Clamps the parsed text to low..high and uses the default when it is not an integer. It
	 * writes the result back, so the field shows the effective value; for example "3" with low 5
	 * becomes 5.
	 */
	private int intInRange(int low, int default_, int high, JTextField field) {
		int val = default_;
		try { val = Math.max(low, Math.min(high, Integer.parseInt(field.getText()))); } catch(NumberFormatException e) {}
		field.setText(Integer.toString(val));
		return val;
	}
	
	/**
	 * Rewrites the whole file each time, in the form load parses. The header's own "\n" plus the
	 * joiner's separator leave a blank line after it.
	 */
	public void save() {
		try {
			StringJoiner str = new StringJoiner("\n");
			
			str.add("# ScreenMirror config file\n");
			
			str.add("copyDelay: " + Integer.toString(copyDelay));
			str.add("border: " + Integer.toString(border));
			str.add("multiCapture: " + Boolean.toString(multiCapture));
			str.add("multiCaptureReduction: " + Integer.toString(multiCaptureReduction));
			str.add("multiCaptureSize: " + Integer.toString(multiCaptureSize));
			if(screenRect != null)
				str.add("screenRect: " + toString(screenRect));
			if(mirrorPos != null)
				str.add("mirrorPos: " + toString(mirrorPos));
			
			FileUtils.write(file, str.toString(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}			
	}
}
