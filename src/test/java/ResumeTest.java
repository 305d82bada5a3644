/*
 * Checks that the game saved by Exit to Main comes back on Resume. With no usable save, Resume
 * shows a message that a key dismisses. Otherwise the resumed board matches the saved serialized
 * bytes, mode and level after a restart and keeps its elapsed time. A later game ended by Solution
 * does not replace the save, and the same save resumes twice.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Resume brings back the game saved by Exit to Main, also after a restart. */
public class ResumeTest {

	@Test
	public void withNoSavedGameResumeSaysSo() throws Exception {
		Phone phone = Phone.start();
		phone.canvas.highScores.saveGame(new byte[10]); // shorter than a game: the store refuses it
		phone.choose("Resume");
		Phone.Screen screen = phone.screen();
		assertTrue(screen.shows("No saved game"));
		assertTrue(screen.shows("available"));
		phone.press(Canvas.LEFT);
		assertTrue(phone.screen().shows("New game"));
	}

	@Test
	public void savedGameComesBackAsItWasLeftAfterARestart() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Greater Than", "Medium");
		byte[] left = leaveWithADigitAndANote(phone);

		phone.command("Exit");
		phone = phone.restart();
		phone.choose("Resume");
		assertEquals(Arrays.asList("Menu"), phone.commands());
		byte[] back = phone.canvas.board.serialize();
		assertArrayEquals(Arrays.copyOf(left, 337), Arrays.copyOf(back, 337));
		assertTrue(phone.canvas.board.greaterThan);
		assertEquals(1, phone.canvas.board.level);
		assertTrue(phone.screen().lines > 100); // comparison signs
	}

	@Test
	public void resumedGameKeepsItsTime() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Normal", "Easy");
		// More than two seconds pass before the save, and finish waits another second before the
		// last digit, so 3 seconds or more is reached only if the saved time carries over the
		// restart.
		Thread.sleep(2100);
		phone.command("Menu");
		phone.choose("Exit to Main");
		phone.command("Exit");
		phone = phone.restart();
		phone.choose("Resume");
		Play.finish(phone);
		assertTrue(phone.screen().shows("Well Done!"));
		assertTrue(phone.canvas.board.getElapsedSeconds() >= 3);
	}

	@Test
	public void resumedGameKeepsItsMode() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Normal", "Easy");
		byte[] normal = phone.canvas.board.serialize();
		phone.command("Menu");
		phone.choose("Exit to Main");
		Play.newGame(phone, "Greater Than", "Easy");
		phone.command("Menu");
		phone.choose("Solution");
		phone.command("Menu");
		phone.choose("Exit to Main");

		phone.choose("Resume");
		assertArrayEquals(Play.solution(normal), Play.solution(phone.canvas.board.serialize()));
		assertFalse(phone.canvas.board.greaterThan);
		assertTrue(phone.screen().lines < 100); // no comparison signs
	}

	@Test
	public void sameSaveResumesTwiceAsItWasSaved() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Normal", "Easy");
		byte[] left = leaveWithADigitAndANote(phone);
		phone.choose("Resume");
		phone.command("Menu");
		phone.choose("Solution");
		phone.command("Menu");
		phone.choose("Exit to Main");

		phone.choose("Resume");
		byte[] back = phone.canvas.board.serialize();
		assertArrayEquals(Arrays.copyOf(left, 337), Arrays.copyOf(back, 337));
	}

	/** Puts an 8 in the first empty cell and a note 9 in the next, then Menu -> Exit to Main. */
	private static byte[] leaveWithADigitAndANote(Phone phone) throws Exception {
		byte[][] givens = Play.givens(phone.canvas.board.serialize());
		int empty = Play.firstCell(givens, false);
		// Marking the first empty cell as a given makes the next search skip it, so next is the
		// second empty cell in reading order.
		givens[empty % 9][empty / 9] = 1;
		int next = Play.firstCell(givens, false);
		Play.move(phone, empty % 9, empty / 9);
		phone.type("8");
		// Adding 9 before % 9 keeps the step count non-negative when next lies left of or above
		// empty. For example, from column 7 a wrapped step of 8 right reaches column 6.
		Play.move(phone, (next % 9 - empty % 9 + 9) % 9, (next / 9 - empty / 9 + 9) % 9);
		// # switches to notes, so 9 sets bit 8 instead of placing a digit.
		phone.type("#9");
		byte[] left = phone.canvas.board.serialize();
		assertEquals(1 << 8, Play.notes(left, next % 9, next / 9));
		phone.command("Menu");
		phone.choose("Exit to Main");
		return left;
	}
}
