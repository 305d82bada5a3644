/*
 * Drives the Best Times screens through Phone. With empty stores, each mode shows its three levels
 * in turn with "No scores", one FIRE per level, and the last FIRE returns to the main menu. A
 * Normal Easy time recorded under a name is listed before and after the MIDlet restarts on the
 * same record stores.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Best Times shows the three levels of a mode, one key each, then the main menu. */
public class BestTimesTest {

	@Test
	public void eachModeShowsItsThreeLevelsThenTheMainMenu() throws Exception {
		Phone phone = Phone.start();
		String[] lists = {"GT - Easy", "GT - Medium", "GT - Hard",
				"Normal - Easy", "Normal - Medium", "Normal - Hard"};
		for (int mode = 0; mode < 2; mode++) {
			phone.choose("Best Times");
			phone.choose(SudokuCanvas.modeItems[mode]);
			for (int level = 0; level < 3; level++) {
				Phone.Screen screen = phone.screen();
				// mode * 3 + level picks the heading. For example, Normal (mode 1) Medium (level
				// 1) gives lists[4], "Normal - Medium".
				assertTrue(screen.shows(lists[mode * 3 + level]));
				assertTrue(screen.shows("No scores"));
				phone.press(Canvas.FIRE);
			}
			assertTrue(phone.screen().shows("New game"));
		}
	}

	@Test
	public void normalTimeShowsStraightAfterAndAfterARestart() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Normal", "Easy");
		Play.finish(phone);
		String time = HighScores.formatTime(phone.canvas.board.getElapsedSeconds());
		Play.record(phone, "Bob");

		for (int run = 0; run < 2; run++) {
			phone.choose("Best Times");
			phone.choose("Normal");
			Phone.Screen screen = phone.screen();
			assertTrue(screen.shows("Normal - Easy"));
			// The first entry's name is the third string drawn and its time the fourth.
			assertEquals("Bob", screen.text.get(2).trim());
			assertEquals(time, screen.text.get(3));
			phone.command("Back");
			phone.command("Exit");
			// The second pass runs on the restarted MIDlet, which keeps the record stores, so the
			// listed time must have been stored.
			phone = phone.restart();
		}
	}
}
