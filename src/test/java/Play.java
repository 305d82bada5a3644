import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * Plays the steps that several tests share, and reads a board from its saved form (cells are
 * [column][row], as SudokuBoard2 keeps them).
 */
class Play {

	/** Main menu -> New game -> mode -> level, then waits for the puzzle. */
	static void newGame(Phone phone, String mode, String level) throws Exception {
		phone.choose("New game");
		phone.choose(mode);
		phone.choose(level);
	}

	/** Moves the cursor right and down by the given steps, wrapping at the edges. */
	static void move(Phone phone, int right, int down) throws Exception {
		for (int i = 0; i < right; i++)
			phone.press(Canvas.RIGHT);
		for (int i = 0; i < down; i++)
			phone.press(Canvas.DOWN);
	}

	/** From the top left cell, types each row's digits ('0' skipped) and comes back to that cell. */
	static void enter(Phone phone, String[] rows) throws Exception {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (rows[r].charAt(c) != '0')
					phone.type(rows[r].substring(c, c + 1));
				move(phone, 1, 0);
			}
			move(phone, 0, 1);
		}
	}

	/** From the top left cell, types the solution into every empty cell; the last after a second. */
	static void finish(Phone phone) throws Exception {
		byte[] saved = phone.canvas.board.serialize();
		byte[][] solution = solution(saved);
		byte[][] givens = givens(saved);
		String[] rows = new String[9];
		int last = -1;
		for (int r = 0; r < 9; r++) {
			rows[r] = "";
			for (int c = 0; c < 9; c++) {
				rows[r] += givens[c][r] == 0 ? solution[c][r] : 0;
				if (givens[c][r] == 0)
					last = r * 9 + c;
			}
		}
		char digit = rows[last / 9].charAt(last % 9);
		rows[last / 9] = rows[last / 9].substring(0, last % 9) + "0" + rows[last / 9].substring(last % 9 + 1);
		enter(phone, rows);
		Thread.sleep(1100);
		move(phone, last % 9, last / 9);
		phone.type("" + digit);
	}

	/** On "Well Done!", FIRE opens the best-time form; the name goes in and OK records it. */
	static void record(Phone phone, String name) throws Exception {
		phone.press(Canvas.FIRE);
		HighScoreForm form = (HighScoreForm) phone.current();
		assertEquals("New Hi-Score!", form.getTitle());
		((TextField) form.get(1)).setString(name);
		phone.command("OK");
	}

	/** row * 9 + column of the first cell, in reading order, with a given (or, with false, without). */
	static int firstCell(byte[][] givens, boolean given) {
		int i = 0;
		while ((givens[i % 9][i / 9] != 0) != given)
			i++;
		return i;
	}

	static byte[][] solution(byte[] saved) {
		byte[][] grid = new byte[9][9];
		for (int i = 0; i < 81; i++)
			grid[i / 9][i % 9] = (byte) ((saved[i] >> 4) & 0x0f);
		return grid;
	}

	static byte[][] givens(byte[] saved) {
		byte[][] grid = solution(saved);
		for (int i = 0; i < 81; i++)
			if ((saved[81 + i * 2 + 1] & 0x02) == 0)
				grid[i / 9][i % 9] = 0;
		return grid;
	}

	static byte[][] digits(byte[] saved) {
		byte[][] grid = new byte[9][9];
		for (int i = 0; i < 81; i++)
			grid[i / 9][i % 9] = (byte) (saved[i] & 0x0f);
		return grid;
	}

	/** The candidate marks of a cell: bit v-1 for digit v. */
	static int notes(byte[] saved, int column, int row) {
		int i = 81 + (column * 9 + row) * 2;
		return (saved[i] & 0xff) | ((saved[i + 1] & 1) << 8);
	}

	/** Every row, column and box holds 1 to 9 once. */
	static boolean isValidSolution(byte[][] g) {
		for (int a = 0; a < 9; a++) {
			int row = 0, col = 0, box = 0;
			for (int b = 0; b < 9; b++) {
				row |= 1 << g[a][b];
				col |= 1 << g[b][a];
				box |= 1 << g[(a % 3) * 3 + b % 3][(a / 3) * 3 + b / 3];
			}
			if (row != 0x3fe || col != 0x3fe || box != 0x3fe)
				return false;
		}
		return true;
	}
}
