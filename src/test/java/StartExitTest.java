import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The main menu comes up with Exit, its keys wrap, and Exit ends the MIDlet. */
public class StartExitTest {

	@Test
	public void mainMenuWrapsAndItsExitItemEndsTheMidlet() throws Exception {
		Phone phone = Phone.start();
		Phone.Screen menu = phone.screen();
		assertTrue(menu.shows("GT Sudoku"));
		assertTrue(menu.text.containsAll(Arrays.asList(SudokuCanvas.mainMenuItems)));
		assertEquals(Arrays.asList("Exit"), phone.commands());

		phone.press(Canvas.UP); // from "New game" up to "Exit"
		phone.press(Canvas.DOWN); // and down again to "New game"
		phone.press(Canvas.UP);
		phone.press(Canvas.FIRE);
		assertFalse(phone.running());
	}

	@Test
	public void exitCommandEndsTheMidlet() throws Exception {
		Phone phone = Phone.start();
		phone.press(Canvas.DOWN);
		phone.command("Exit");
		assertFalse(phone.running());
	}
}
