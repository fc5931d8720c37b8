/*
 * End-to-end tests that start the real ScreenMirror in this JVM and check what it does from
 * outside. Input comes from java.awt.Robot. Results are read from the screen's pixels, the
 * mirror's public fields and the .screenmirror file in the test's home. Each test calls start
 * first, which clears and fills a home directory and picks up the new ScreenMirror frame. stop
 * runs after each test and removes all tray icons and windows, so the next test starts from an
 * empty screen and tray. The exit test runs the program in a child JVM because it ends the whole
 * process.
 */
package net.obretec.screenmirror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Starts the program as the README does, on the display of the build (Xvfb with trayer), and
 * drives it with java.awt.Robot. Every test gets its own user.home under target/.
 */
class ScreenMirrorTest {

	/**
	 * Read once when the class loads, before start changes user.home, so each test's home is a
	 * sibling under the build's home, not nested inside the previous test's home.
	 */
	private static final File HOMES = new File(System.getProperty("user.home"));

	private File home;
	private ScreenMirror mirror;
	private Robot robot;
	private JWindow content;

	//////////////////////////////////////////////////////////////////////
	// what the program does
	//////////////////////////////////////////////////////////////////////

	@Test
	void startShowsMirrorEdgeFramesTrayIconAndWritesDefaults() throws Exception {
		// The third argument becomes the window title; defaultTitleWithoutArgument covers the case
		// without it.
		start("start", null, "Mirror");

		assertEquals("Mirror", mirror.getTitle());
		assertTrue(mirror.isShowing());
		// The mirror is 16 wider and 40 taller than the 800 by 450 area; the same offsets appear
		// later for 850 by 450 (866 by 490) and 400 by 300 (416 by 340).
		assertEquals(new Dimension(816, 490), mirror.getSize());
		// A 6 px frame on each side of the 800 by 450 area at 0,0: the top and bottom frames span
		// x from -6 to 805, so they are 812 wide; the side frames are 450 tall and cover only the
		// area's rows.
		assertEquals(Set.of(new Rectangle(-6, -6, 812, 6), new Rectangle(-6, 450, 812, 6),
				new Rectangle(-6, 0, 6, 450), new Rectangle(800, 0, 6, 450)), edgeFrameBounds());
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		// The file exists before the positions are stored, so the test waits for the mirrorPos key
		// rather than for the file.
		waitFor("locations saved", () -> savedConfig().contains("mirrorPos:"));
		String saved = savedConfig();
		for(String line : new String[]{"copyDelay: 50", "border: 6", "multiCapture: true",
				"multiCaptureReduction: 100", "multiCaptureSize: 100", "screenRect: 0 0 800 450"})
			assertTrue(saved.contains(line), line);
	}

	@Test
	void defaultTitleWithoutArgument() throws Exception {
		start("title", null);
		assertEquals("Screen Mirror", mirror.getTitle());
	}

	@Test
	void multiCaptureMirrorsChangesInTheArea() throws Exception {
		start("multi", null);
		assertChangesAreMirrored();
		assertNull(mirror.diff);
	}

	@Test
	void pixelCheckMirrorsChangesWhenMultiCaptureIsOff() throws Exception {
		start("single", "multiCapture: false\n");
		assertChangesAreMirrored();
		assertNotNull(mirror.diff);
	}

	@Test
	void pointerAndShadowAreDrawnInTheMirror() throws Exception {
		start("pointer", null);
		showContent(new Rectangle(300, 100, 300, 250), Color.white);
		robot.mouseMove(400, 200);
		// the black cursor image at the pointer, its grey shadow 4 right and 2 down
		waitFor("cursor in the mirror", () -> mirrorPixel(405, 210).equals(Color.black));
		// The real screen shows white at the cursor point, so the black here can only come from
		// the pointer drawn into the mirror.
		waitFor("shadow in the mirror", () -> mirrorPixel(414, 219).equals(new Color(0x808080)));
		assertEquals(Color.white, robot.getPixelColor(405, 210));
	}

	@Test
	void edgeFramesResizeAndMoveTheArea() throws Exception {
		start("resize", null);
		// left-drag the east frame: wider area, the mirror follows, the area is saved
		drag(InputEvent.BUTTON1_DOWN_MASK, 0, new Point(802, 200), new Point(852, 200));
		// The east frame covers x 800 to 805, so grabbing it at 802 and moving 50 right makes the
		// area 850 wide and places the frame at x 850.
		waitFor("wider area", () -> mirror.screenRect.equals(new Rectangle(0, 0, 850, 450)));
		assertEquals(new Dimension(866, 490), mirror.getSize());
		assertTrue(savedConfig().contains("screenRect: 0 0 850 450"));
		assertTrue(edgeFrameBounds().contains(new Rectangle(850, 0, 6, 450)));

		// right-drag the south frame moves the whole area
		drag(InputEvent.BUTTON3_DOWN_MASK, 0, new Point(300, 452), new Point(330, 472));
		// The south frame covers y 450 to 455; a drag of 30,20 moves the area's origin from 0,0 to
		// 30,20 and keeps its size.
		waitFor("moved area", () -> mirror.screenRect.equals(new Rectangle(30, 20, 850, 450)));

		// a Ctrl-drag moves it too
		drag(InputEvent.BUTTON1_DOWN_MASK, KeyEvent.VK_CONTROL, new Point(882, 200), new Point(872, 190));
		// With the area at 30,20 the east frame starts at x 880, so 882 hits it; a drag of -10,-10
		// gives 20,10.
		waitFor("moved back", () -> mirror.screenRect.equals(new Rectangle(20, 10, 850, 450)));

		// a height under 50 is refused
		robot.mouseMove(300, 462);
		// The south frame now starts at y 460; releasing at y 50 would make the area about 40
		// high, which the program must reject.
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(300, 50);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// Robot moves straight to the end point here, with no intermediate steps; waitForIdle lets
		// the events settle before the unchanged area is checked.
		assertEquals(new Rectangle(20, 10, 850, 450), mirror.screenRect);
	}

	@Test
	void clicksOnTheMirrorToggleEdgeFramesAndOpenConfig() throws Exception {
		start("clicks", null);
		// A left click toggles the edge frames each time; a right click opens the config window
		// and leaves the frames as they are.
		click(InputEvent.BUTTON1_DOWN_MASK, mirrorPoint(400, 200));
		waitFor("edge frames hidden", () -> edgeFrameBounds().isEmpty());
		click(InputEvent.BUTTON1_DOWN_MASK, mirrorPoint(400, 200));
		waitFor("edge frames shown", () -> edgeFrameBounds().size() == 4);
		assertFalse(mirror.config.isVisible());
		click(InputEvent.BUTTON3_DOWN_MASK, mirrorPoint(400, 200));
		waitFor("config shown", () -> mirror.config.isShowing());
		assertEquals(4, edgeFrameBounds().size());
	}

	@Test
	void configWindowAppliesClampsAndSavesFields() throws Exception {
		start("config", null);
		click(InputEvent.BUTTON3_DOWN_MASK, mirrorPoint(400, 200));
		waitFor("config shown", () -> mirror.config.isShowing());
		// Fields are found depth-first in layout order; the test uses 0 as copyDelay, 1 as border
		// and 3 as multiCaptureSize.
		List<JTextField> fields = components(mirror.config, JTextField.class);

		enter(fields.get(0), "1000");
		// Input above the allowed range is clamped; the field text and the saved file both show
		// the clamped value.
		waitFor("copyDelay clamped", () -> mirror.config.copyDelay == 250);
		assertEquals("250", fields.get(0).getText());
		assertTrue(savedConfig().contains("copyDelay: 250"));

		enter(fields.get(3), "abc");
		// Input that is not a number leaves the value at 50.
		waitFor("multiCaptureSize at its middle value", () -> mirror.config.multiCaptureSize == 50);

		enter(fields.get(1), "12");
		// With a new border of 12, the east frame is rebuilt 12 wide at the area's right edge, x
		// 800.
		waitFor("edge frames re-placed", () -> edgeFrameBounds().contains(new Rectangle(800, 0, 12, 450)));
		assertTrue(savedConfig().contains("border: 12"));

		JLabel hide = components(mirror.config, JLabel.class).stream()
				.filter(l -> l.getText().equals(" X ")).findFirst().get();
		// The " X " label acts as the window's close control.
		click(InputEvent.BUTTON1_DOWN_MASK, center(hide));
		waitFor("config hidden", () -> !mirror.config.isVisible());
	}

	@Test
	void draggingTheConfigWindowMovesItOrShiftsTheArea() throws Exception {
		start("configdrag", null);
		click(InputEvent.BUTTON3_DOWN_MASK, mirrorPoint(400, 200));
		waitFor("config shown", () -> mirror.config.isShowing());
		Point at = mirror.config.getLocation();
		// A fixed point inside the config window where both drags start.
		Point grip = new Point(at.x + 125, at.y + 235);

		// a left-drag shifts the area, and the window keeps beside it
		drag(InputEvent.BUTTON1_DOWN_MASK, 0, grip, new Point(grip.x + 20, grip.y + 10));
		waitFor("area shifted", () -> mirror.screenRect.equals(new Rectangle(20, 10, 800, 450)));
		// The window moves by the same 20,10 as the area, so it stays next to it.
		assertEquals(new Point(at.x + 20, at.y + 10), mirror.config.getLocation());

		// a right-drag moves the window alone
		grip.translate(20, 10);
		drag(InputEvent.BUTTON3_DOWN_MASK, 0, grip, new Point(grip.x + 40, grip.y + 30));
		// The window has moved 20,10 and then 40,30 in total, so it ends at 60,40 from its
		// starting point.
		waitFor("config moved", () -> mirror.config.getLocation().equals(new Point(at.x + 60, at.y + 40)));
		assertEquals(new Rectangle(20, 10, 800, 450), mirror.screenRect);
		// The area from the first drag is still the saved one; moving the window alone does not
		// change it.
		assertTrue(savedConfig().contains("screenRect: 20 10 800 450"));
	}

	@Test
	void savedSettingsAreUsedAtTheNextStart() throws Exception {
		// The file has a comment line, a blank line, an unknown key and copyDelay twice; the
		// assertions show that those lines are skipped and the later copyDelay, 120, wins.
		start("saved", "# written by hand\n\ncopyDelay: 70\nborder: 9\nmultiCapture: false\n"
				+ "unknownKey: 1\nmultiCaptureReduction: 200\nmultiCaptureSize: 60\n"
				+ "screenRect: 100 80 400 300\nmirrorPos: 900 500\ncopyDelay: 120\n");

		assertEquals(120, mirror.config.copyDelay);
		assertEquals(9, mirror.config.border);
		assertFalse(mirror.config.multiCapture);
		assertEquals(200, mirror.config.multiCaptureReduction);
		assertEquals(60, mirror.config.multiCaptureSize);
		assertEquals(new Rectangle(100, 80, 400, 300), mirror.screenRect);
		assertEquals(new Dimension(416, 340), mirror.getSize());
		assertEquals(new Point(900, 500), mirror.getLocation());
		// The east frame of the 100,80 400 by 300 area sits at x 100+400 = 500, and is 9 wide
		// because border is 9.
		assertTrue(edgeFrameBounds().contains(new Rectangle(500, 80, 9, 300)));

		// Moved on the event thread, as Swing requires; the new position must reach the file.
		SwingUtilities.invokeAndWait(() -> mirror.setLocation(950, 520));
		waitFor("mirrorPos saved", () -> savedConfig().contains("mirrorPos: 950 520"));
	}

	@Test
	void trayMenuShowsConfigAndResetsLocations() throws Exception {
		// Non-default area and position, so the reset has something to change.
		start("tray", "screenRect: 100 80 400 300\nmirrorPos: 50 600\n");

		trayItem("Show Config");
		waitFor("config shown", () -> mirror.config.isShowing());

		trayItem("Reset Locations");
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		waitFor("area reset", () -> mirror.screenRect.equals(new Rectangle(0, 0, 800, 450)));
		// The reset position is measured back from the screen's width and height.
		assertEquals(new Point(screen.width - 816, screen.height - 530), mirror.getLocation());
		assertEquals(new Dimension(816, 490), mirror.getSize());
		assertTrue(edgeFrameBounds().contains(new Rectangle(800, 0, 6, 450)));
		waitFor("reset saved", () -> savedConfig().contains("screenRect: 0 0 800 450"));
	}

	@Test
	void trayMenuExitEndsTheProgram() throws Exception {
		// Exit ends the whole process, so the test runs it in a child JVM with the same classpath
		// and its own user.home and cleans that home first.
		home = new File(HOMES, "exit");
		FileUtils.deleteDirectory(home);
		assertTrue(home.mkdirs());
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"),
				TrayExit.class.getName()).inheritIO().start();
		try {
			// Fails after 60 s if the child is still running, and then checks that it exited with
			// status 0 and wrote its settings file.
			assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the program did not end");
			assertEquals(0, process.exitValue());
			assertTrue(new File(home, ".screenmirror").exists());
		}
		finally {
			// Kills the child even when an assertion failed, so no program is left on the display.
			process.destroyForcibly();
		}
	}

	/** Run in a process of its own by trayMenuExitEndsTheProgram. */
	public static class TrayExit {
		/**
		 * The argument is only a title; the tray action runs on the event thread once main has
		 * returned.
		 */
		public static void main(String[] args) throws Exception {
			ScreenMirror.main(new String[]{"Exit"});
			SwingUtilities.invokeAndWait(() -> trayItemOf("Exit"));
		}
	}

	@Test
	void minimizingStopsCopyingAndRestoringStartsIt() throws Exception {
		start("minimize", null);
		showContent(new Rectangle(100, 100, 200, 150), Color.red);
		waitFor("red mirrored", () -> capturedPixel(200, 175) == Color.red.getRGB());

		// The iconify event is sent straight to the frame instead of going through the window
		// manager.
		SwingUtilities.invokeAndWait(() -> mirror.dispatchEvent(new WindowEvent(mirror, WindowEvent.WINDOW_ICONIFIED)));
		waitFor("edge frames hidden", () -> edgeFrameBounds().isEmpty());
		setContentColor(Color.blue);
		// Gives the copy loop time to pick up the blue if it were still running; the captured
		// image must still hold red.
		Thread.sleep(1500);
		assertEquals(Color.red.getRGB(), capturedPixel(200, 175), "copied while minimized");

		SwingUtilities.invokeAndWait(() -> mirror.dispatchEvent(new WindowEvent(mirror, WindowEvent.WINDOW_DEICONIFIED)));
		waitFor("edge frames shown", () -> edgeFrameBounds().size() == 4);
		waitFor("blue mirrored", () -> capturedPixel(200, 175) == Color.blue.getRGB());
	}

	//////////////////////////////////////////////////////////////////////
	// helpers
	//////////////////////////////////////////////////////////////////////

	private void start(String name, String config, String... args) throws Exception {
		// Deleting the directory first stops one run's saved settings from leaking into the next.
		home = new File(HOMES, name);
		FileUtils.deleteDirectory(home);
		assertTrue(home.mkdirs());
		if(config != null)
			FileUtils.write(new File(home, ".screenmirror"), config, StandardCharsets.UTF_8);
		// ScreenMirror reads and writes .screenmirror under this home.
		System.setProperty("user.home", home.getPath());
		ScreenMirror.main(args);
		// Frame.getFrames can still list frames from earlier tests; the isDisplayable check skips
		// those disposed ones.
		for(Frame frame : Frame.getFrames())
			if(frame instanceof ScreenMirror && frame.isDisplayable())
				mirror = (ScreenMirror) frame;
		robot = new Robot();
		// Waits 10 ms after each Robot event.
		robot.setAutoDelay(10);
		// the pointer rests outside the area, so it is not drawn over what is checked
		robot.mouseMove(1000, 300);
		robot.waitForIdle();
	}

	/**
	 * Clears copyActive, removes every tray icon and disposes every window. The next test relies
	 * on this when it asserts a single tray icon and reads icon 0.
	 */
	@AfterEach
	void stop() throws Exception {
		if(mirror != null)
			mirror.copyActive = false;
		for(TrayIcon icon : SystemTray.getSystemTray().getTrayIcons())
			SystemTray.getSystemTray().remove(icon);
		// Disposes the windows on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			for(Window window : Window.getWindows())
				window.dispose();
		});
	}

	private void assertChangesAreMirrored() throws Exception {
		// The content window lies inside the default 800 by 450 area, and 300,175 is its centre
		// (200+100, 100+75).
		showContent(new Rectangle(200, 100, 200, 150), Color.red);
		waitFor("red mirrored", () -> mirrorPixel(300, 175).equals(Color.red));
		setContentColor(Color.blue);
		waitFor("blue mirrored", () -> mirrorPixel(300, 175).equals(Color.blue));
	}

	private void showContent(Rectangle bounds, Color color) throws Exception {
		// A new undecorated window, created and shown on the event thread; setContentColor then
		// paints it.
		SwingUtilities.invokeAndWait(() -> {
			content = new JWindow();
			content.setBounds(bounds);
			content.setVisible(true);
		});
		setContentColor(color);
	}

	private void setContentColor(Color color) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			content.getContentPane().setBackground(color);
			content.repaint();
		});
		// Waits until the real screen shows the colour, so later mirror checks do not race the
		// repaint.
		Point p = center(content.getContentPane());
		waitFor("content shown", () -> robot.getPixelColor(p.x, p.y).equals(color));
	}

	/** What the mirror window shows for the screen point x,y inside the area. */
	private Color mirrorPixel(int x, int y) {
		// Reads the colour the mirror window shows on screen, not the captured image;
		// capturedPixel reads that.
		Point p = mirrorPoint(x, y);
		return robot.getPixelColor(p.x, p.y);
	}

	private Point mirrorPoint(int x, int y) {
		// the panel fills the undecorated window and centres the image in it
		Point origin = mirror.copyPanel.getLocationOnScreen();
		// Centring offset: for example, a panel 10 px wider than the area puts the image 5 px in.
		origin.translate((mirror.copyPanel.getWidth() - mirror.screenRect.width) / 2,
				(mirror.copyPanel.getHeight() - mirror.screenRect.height) / 2);
		// Subtracts the area origin, so x,y stay screen coordinates even after the area has moved.
		return new Point(origin.x + x - mirror.screenRect.x, origin.y + y - mirror.screenRect.y);
	}

	private int capturedPixel(int x, int y) {
		// Returns 0 while no image is captured; 0 never equals the opaque red or blue RGB, so
		// waits keep polling.
		return mirror.screenImage == null ? 0 : mirror.screenImage.getRGB(x - mirror.screenRect.x, y - mirror.screenRect.y);
	}

	private Set<Rectangle> edgeFrameBounds() {
		Set<Rectangle> bounds = new HashSet<>();
		// Only edge frames that are showing count, so an empty set means the frames are hidden.
		for(Window window : Window.getWindows())
			if(window instanceof ScreenRectFrame2.RectFrame && window.isShowing())
				bounds.add(window.getBounds());
		return bounds;
	}

	private String savedConfig() {
		try {
			return FileUtils.readFileToString(new File(home, ".screenmirror"), StandardCharsets.UTF_8);
		}
		catch(Exception e) {
			return "";
		}
	}

	private void trayItem(String label) throws Exception {
		SwingUtilities.invokeAndWait(() -> trayItemOf(label));
	}

	private static void trayItemOf(String label) {
		// Takes icon 0; stop leaves no other icon from earlier tests.
		PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		for(int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			// The action event is sent to each item whose label matches, without opening the
			// native tray menu.
			if(label.equals(item.getLabel()))
				item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
		}
	}

	/**
	 * Press and release at one point, then wait until the events have been handled.
	 */
	private void click(int button, Point at) {
		robot.mouseMove(at.x, at.y);
		robot.mousePress(button);
		robot.mouseRelease(button);
		robot.waitForIdle();
	}

	private void drag(int button, int key, Point from, Point to) {
		robot.mouseMove(from.x, from.y);
		// An optional modifier key is held down for the whole drag.
		if(key != 0)
			robot.keyPress(key);
		robot.mousePress(button);
		// Ten intermediate moves produce drag events along the way; integer division makes the
		// last step land exactly on to, e.g. 802 to 852 goes 807, 812 and so on.
		for(int step = 1; step <= 10; step++)
			robot.mouseMove(from.x + (to.x - from.x) * step / 10, from.y + (to.y - from.y) * step / 10);
		robot.mouseRelease(button);
		if(key != 0)
			robot.keyRelease(key);
		robot.waitForIdle();
	}

	/** Clicks into the field, replaces its text by typing and presses Enter. */
	private void enter(JTextField field, String text) {
		click(InputEvent.BUTTON1_DOWN_MASK, center(field));
		// Typing only reaches the field once it has focus.
		waitFor("field focused", field::isFocusOwner);
		// Ctrl-A selects the old text so the typed text replaces it.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		for(char c : text.toCharArray()) {
			// Maps each character to its key code; this covers the digits and lowercase letters
			// the tests type.
			int code = KeyEvent.getExtendedKeyCodeForChar(c);
			robot.keyPress(code);
			robot.keyRelease(code);
		}
		// The tests expect the value to be applied and saved once Enter is pressed.
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
		robot.waitForIdle();
	}

	private static Point center(Component component) {
		Point p = component.getLocationOnScreen();
		// The on-screen centre, so the point works for Robot.
		return new Point(p.x + component.getWidth() / 2, p.y + component.getHeight() / 2);
	}

	private static <T> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Recursive depth-first search: each component comes before its children, which gives the
		// field order the tests index into.
		for(Component component : container.getComponents()) {
			if(type.isInstance(component))
				found.add(type.cast(component));
			if(component instanceof Container)
				found.addAll(components((Container) component, type));
		}
		return found;
	}

	/**
	 * Polls every 20 ms; after 10 s it fails with the given description, and an interrupt also
	 * fails the test.
	 */
	private static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end)
				fail("timed out waiting for: " + what);
			try {
				Thread.sleep(20);
			}
			catch(InterruptedException e) {
				fail(e);
			}
		}
	}
}
