import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The solver takes givens from the keys, solves or says why not, and plays the board. */
public class SolverTest {

	static final String[] PUZZLE = {
		"530070000", "600195000", "098000060",
		"800060003", "400803001", "700020006",
		"060000280", "000419005", "000080079"};
	static final String[] SOLUTION = {
		"534678912", "672195348", "198342567",
		"859761423", "426853791", "713924856",
		"961537284", "287419635", "345286179"};

	@Test
	public void solverSolvesOrSaysWhyNotAndPlaysTheBoard() throws Exception {
		Phone phone = Phone.start();
		phone.choose("Solver");
		assertTrue(phone.screen().shows("Place numbers on the"));
		assertEquals(Arrays.asList("Menu"), phone.commands());
		phone.press(Canvas.FIRE);

		solve(phone, "No unique solution");
		phone.type("1");
		phone.press(Canvas.RIGHT);
		phone.type("1");
		phone.press(Canvas.LEFT);
		solve(phone, "Invalid Board");
		clear(phone);
		// Row 1 needs a 9 in its last cell, which the 9 below it in that column forbids.
		Play.enter(phone, new String[] {"123456780", "000000000", "000000000", "000000009",
				"000000000", "000000000", "000000000", "000000000", "000000000"});
		solve(phone, "No solution found");
		clear(phone);

		Play.enter(phone, PUZZLE);
		phone.command("Menu");
		phone.choose("Solve");
		byte[] saved = phone.canvas.board.serialize();
		for (int i = 0; i < 81; i++)
			assertEquals(SOLUTION[i % 9].charAt(i / 9) - '0', Play.digits(saved)[i / 9][i % 9]
					+ Play.givens(saved)[i / 9][i % 9]);

		phone.command("Menu");
		phone.choose("Play board");
		saved = phone.canvas.board.serialize();
		assertArrayEquals(Play.digits(new byte[341]), Play.digits(saved));
		assertEquals(SudokuBoard2.MODE_INPUT, phone.canvas.board.state);
		Play.move(phone, 2, 0); // an empty cell, whose third note shows as in a new game
		int fours = Collections.frequency(phone.screen().text, "4");
		phone.type("*124");
		assertEquals(fours + 1, Collections.frequency(phone.screen().text, "4"));
		phone.command("Menu");
		assertTrue(phone.screen().shows("Hint"));
		phone.choose("Exit to Main");
		assertTrue(phone.screen().shows("New game"));
	}

	/** Menu -> Solve shows the message, and a key then goes back to entering givens. */
	private static void solve(Phone phone, String message) throws Exception {
		phone.command("Menu");
		phone.choose("Solve");
		assertTrue(phone.screen().shows(message));
		phone.press(Canvas.FIRE);
	}

	private static void clear(Phone phone) throws Exception {
		phone.command("Menu");
		phone.choose("Clear");
		assertArrayEquals(Play.givens(new byte[341]), Play.givens(phone.canvas.board.serialize()));
	}
}
