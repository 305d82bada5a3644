/*
 * Pauses and restarts a running Normal Hard game through MicroEmulator's MIDletAccess. It checks
 * that the same canvas comes back in play state with the same solution and the Menu command, then
 * asks for a conditional destroy.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The platform's pause, start and destroy calls, through LaunchMode. */
public class LifecycleTest {

	@Test
	public void startAfterPauseKeepsTheGameAndDestroyIsNotRefused() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Normal", "Hard");
		byte[][] solution = Play.solution(phone.canvas.board.serialize());
		MIDletAccess platform = MIDletBridge.getMIDletAccess(phone.midlet);
		platform.pauseApp();
		platform.startApp();
		phone.settle();
		assertSame(phone.canvas, phone.current());
		assertEquals(SudokuCanvas.STATE_PLAY, phone.canvas.state);
		assertArrayEquals(solution, Play.solution(phone.canvas.board.serialize()));
		assertEquals(Arrays.asList("Menu"), phone.commands());
		platform.destroyApp(false);
	}
}
