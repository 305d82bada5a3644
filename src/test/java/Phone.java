import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator's Headless host and drives it as a player would: keys and
 * soft-key commands go through the emulator's event thread, and each action waits until that
 * thread has handled it and any puzzle generation it started has finished.
 */
class Phone {

	final Sudoku midlet;
	final SudokuCanvas canvas;
	private final Display display;
	private final DisplayAccess access;

	private Phone(Sudoku midlet) throws Exception {
		this.midlet = midlet;
		display = Display.getDisplay(midlet);
		access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int i = 0; i < 100 && !(display.getCurrent() instanceof SudokuCanvas); i++)
			Thread.sleep(50);
		canvas = (SudokuCanvas) display.getCurrent();
		settle();
	}

	/** A new phone with empty record stores, running the MIDlet. */
	static Phone start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Sudoku"});
		return new Phone((Sudoku) MIDletBridge.getCurrentMIDlet());
	}

	/** Starts the MIDlet again on the same phone, whose record stores are kept. */
	Phone restart() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return new Phone((Sudoku) MIDletBridge.getCurrentMIDlet());
	}

	Displayable current() {
		return display.getCurrent();
	}

	/** Presses the key of a game action such as Canvas.FIRE. */
	void press(int gameAction) throws Exception {
		key(canvas.getKeyCode(gameAction));
	}

	void key(int keyCode) throws Exception {
		access.keyPressed(keyCode);
		access.keyReleased(keyCode);
		settle();
	}

	/** Types digits on the keypad, '*' and '#' included. */
	void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++)
			key(keys.charAt(i));
	}

	/** The labels of the soft-key commands that the current screen shows. */
	List<String> commands() {
		List<String> labels = new ArrayList<String>();
		Vector ui = access.getCurrentUI().getCommandsUI();
		for (int i = 0; i < ui.size(); i++)
			labels.add(((CommandUI) ui.elementAt(i)).getCommand().getLabel());
		return labels;
	}

	/** Presses the soft key that shows the command with this label. */
	void command(String label) throws Exception {
		Vector ui = access.getCurrentUI().getCommandsUI();
		for (int i = 0; i < ui.size(); i++) {
			final Command c = ((CommandUI) ui.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				final Displayable d = current();
				onEventThread(new Runnable() {
					public void run() {
						access.commandAction(c, d);
					}
				});
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label + " in " + commands());
	}

	/** Moves the highlight of the menu on screen to the item and chooses it with FIRE. */
	void choose(String item) throws Exception {
		Field items = OptionMenu.class.getDeclaredField("items");
		Field selected = OptionMenu.class.getDeclaredField("selected");
		items.setAccessible(true);
		selected.setAccessible(true);
		String[] labels = (String[]) items.get(canvas.currentMenu);
		for (int i = 0; i < labels.length; i++) {
			if (labels[selected.getInt(canvas.currentMenu)].equals(item)) {
				press(Canvas.FIRE);
				return;
			}
			press(Canvas.DOWN);
		}
		throw new AssertionError("no menu item " + item);
	}

	/** What the canvas draws now. */
	Screen screen() throws Exception {
		final Screen s = new Screen();
		onEventThread(new Runnable() {
			public void run() {
				canvas.paint(s);
			}
		});
		return s;
	}

	/** Waits until the event thread has handled all that is queued and no puzzle is pending. */
	void settle() throws Exception {
		for (int i = 0; i < 2 || canvas.state == SudokuCanvas.STATE_GENERATING
				|| canvas.board.dirty; i++) {
			onEventThread(new Runnable() {
				public void run() {
				}
			});
			if (!running())
				return;
			access.serviceRepaints();
		}
	}

	/** Whether this MIDlet is still the one the phone runs. */
	boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	private void onEventThread(final Runnable r) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Throwable[] failure = new Throwable[1];
		display.callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				done.countDown();
			}
		});
		for (int waited = 0; !done.await(100, TimeUnit.MILLISECONDS); waited += 100) {
			if (!running())
				return;
			if (waited > 120000)
				throw new AssertionError("the event thread did not answer");
		}
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	/** Graphics that keeps the strings drawn and counts the lines. */
	static class Screen extends Graphics {
		final List<String> text = new ArrayList<String>();
		int lines;
		private Font font = Font.getDefaultFont();

		public void drawString(String s, int x, int y, int anchor) {
			text.add(s);
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			lines++;
		}

		public void setFont(Font f) {
			font = f;
		}

		public Font getFont() {
			return font;
		}

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawRect(int x, int y, int w, int h) {
		}

		boolean shows(String s) {
			return text.contains(s);
		}
	}
}
