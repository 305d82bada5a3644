import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Tells Sudoku how the platform is starting, destroying or ending it.
 */
public class LaunchMode {

	/**
	 * The MIDlet instance whose first startApp has been seen.
	 */
	private static MIDlet started;

	/**
	 * 0 on the first startApp of a MIDlet instance, 2 on a later one after the game was released
	 * (the display shows nothing), 1 on a later one that keeps the current screen.
	 */
	public static int getStartMode(MIDlet midlet) {
		if (started != midlet) {
			started = midlet;
			return 0;
		}
		if (Display.getDisplay(midlet).getCurrent() == null)
			return 2;
		return 1;
	}

	/**
	 * An unconditional destroy is never blocked, and nothing needs a conditional one refused.
	 */
	public static boolean isDestroyBlocked(boolean unconditional) {
		return false;
	}

	/**
	 * Whether Exit may end the MIDlet; on MIDP it may, so Sudoku calls notifyDestroyed.
	 */
	public static boolean canExit() {
		return true;
	}
}
