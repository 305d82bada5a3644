/*
 * Finishes puzzles with Play.finish and checks what follows. A clean Greater Than game shows "Well
 * Done!" with its time and no soft keys, takes the name, and lands on the main menu, where Best
 * Times lists it. A game that used Hint ends the same way, but FIRE goes straight to the main menu
 * and no time is kept.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The last right digit ends the game, and a best time goes in under the player's name. */
public class FinishTest {

	@Test
	public void finishedGameRecordsItsTimeUnderTheName() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Greater Than", "Easy");
		Play.finish(phone);
		// The time is read from the board just after the last digit, so it must equal the one the
		// finish screen draws.
		String time = HighScores.formatTime(phone.canvas.board.getElapsedSeconds());
		Phone.Screen screen = phone.screen();
		assertTrue(screen.shows("Well Done!"));
		assertTrue(screen.shows(time));
		assertEquals(Arrays.asList(), phone.commands());

		Play.record(phone, "Ann");
		assertSame(phone.canvas, phone.current());
		assertTrue(phone.screen().shows("New game"));
		assertEquals(Arrays.asList("Exit"), phone.commands());

		phone.choose("Best Times");
		phone.choose("Greater Than");
		screen = phone.screen();
		assertTrue(screen.shows("GT - Easy"));
		assertTrue(screen.shows(time));
		assertEquals("Ann", screen.text.get(2).trim());
	}

	@Test
	public void gameWithAHintRecordsNoTime() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Normal", "Easy");
		phone.command("Menu");
		phone.choose("Hint");
		Play.finish(phone);
		assertTrue(phone.screen().shows("Well Done!"));
		phone.press(Canvas.FIRE);
		assertEquals(Arrays.asList("Exit"), phone.commands());
		assertSame(phone.canvas, phone.current());
		assertTrue(phone.screen().shows("New game"));
		phone.choose("Best Times");
		phone.choose("Normal");
		assertTrue(phone.screen().shows("No scores"));
	}
}
