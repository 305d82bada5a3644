/*
 * Plays one Normal Medium game through each in-game Menu item and checks the board by its
 * serialized form. Resume keeps a note, Clear empties digits and notes, and Hint puts the solution
 * digit in a cell. Exit to Main saves the game, and Solution on the resumed game fills every
 * non-given cell. After Solution the Menu shows the pause items, without Hint or Solution.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The in-game Menu's Hint, Clear, Resume, Solution and Exit to Main. */
public class GameMenuTest {

	@Test
	public void menuItemsActOnTheBoard() throws Exception {
		Phone phone = Phone.start();
		Play.newGame(phone, "Normal", "Medium");
		byte[] saved = phone.canvas.board.serialize();
		byte[][] givens = Play.givens(saved);
		byte[][] solution = Play.solution(saved);
		int empty = Play.firstCell(givens, false);
		int col = empty % 9, row = empty / 9;
		Play.move(phone, col, row);
		// solution % 9 + 1 is always a wrong digit, so 9 becomes 1. Then # switches to notes and 6
		// sets bit 5, and the placed digit leaves no note behind.
		phone.type("" + (solution[col][row] % 9 + 1) + "#" + "6");

		phone.command("Menu");
		assertTrue(phone.screen().text.containsAll(Arrays.asList(SudokuCanvas.gameItems)));
		phone.choose("Resume");
		assertEquals(1 << 5, Play.notes(phone.canvas.board.serialize(), col, row));

		phone.command("Menu");
		phone.choose("Clear");
		saved = phone.canvas.board.serialize();
		assertArrayEquals(Play.digits(new byte[341]), Play.digits(saved));
		assertEquals(0, Play.notes(saved, col, row));

		phone.command("Menu");
		phone.choose("Hint");
		assertEquals(solution[col][row], Play.digits(phone.canvas.board.serialize())[col][row]);

		phone.command("Menu");
		phone.choose("Exit to Main");
		assertEquals(Arrays.asList("Exit"), phone.commands());
		assertTrue(phone.screen().shows("New game"));
		assertTrue(phone.canvas.highScores.hasSavedGame);

		phone.choose("Resume");
		phone.command("Menu");
		phone.choose("Solution");
		byte[][] digits = Play.digits(phone.canvas.board.serialize());
		for (int i = 0; i < 81; i++)
			assertEquals(givens[i / 9][i % 9] == 0 ? solution[i / 9][i % 9] : 0, digits[i / 9][i % 9]);
		phone.command("Menu");
		Phone.Screen menu = phone.screen();
		assertTrue(menu.text.containsAll(Arrays.asList(SudokuCanvas.pauseItems)));
		assertFalse(menu.shows("Hint"));
		assertFalse(menu.shows("Solution"));
	}
}
