/*
 * Opens Help and About from the main menu and checks that each offers only Back. Help is a
 * separate Form whose Back returns the display to the canvas and its Exit command. About is drawn
 * on the canvas and also gives way to a plain key, here DOWN.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The help form and the title screen, each back to the main menu. */
public class HelpAboutTest {

	@Test
	public void helpShowsRulesAndControlsAndBackReturns() throws Exception {
		Phone phone = Phone.start();
		phone.choose("Help");
		Form help = (Form) phone.current();
		assertEquals("GT Sudoku Help", help.getTitle());
		String text = ((StringItem) help.get(0)).getText();
		assertTrue(text.contains("Greater Than"));
		assertTrue(text.contains("Controls"));
		assertEquals(Arrays.asList("Back"), phone.commands());
		phone.command("Back");
		assertSame(phone.canvas, phone.current());
		assertEquals(Arrays.asList("Exit"), phone.commands());
		assertTrue(phone.screen().shows("New game"));
	}

	@Test
	public void aboutShowsTheTitleUntilAKeyOrBack() throws Exception {
		Phone phone = Phone.start();
		phone.choose("About");
		Phone.Screen screen = phone.screen();
		assertTrue(screen.shows("GT Sudoku"));
		assertTrue(screen.shows(Sudoku.copyright));
		assertEquals(Arrays.asList("Back"), phone.commands());
		// DOWN rather than FIRE shows that a key with no menu meaning still leaves the title
		// screen.
		phone.press(Canvas.DOWN);
		assertTrue(phone.screen().shows("New game"));
		phone.choose("About");
		phone.command("Back");
		assertTrue(phone.screen().shows("New game"));
		assertEquals(Arrays.asList("Exit"), phone.commands());
	}
}
