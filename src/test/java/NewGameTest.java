/*
 * Starts every mode and level pair in turn on one phone. For each it checks that the saved
 * solution is valid and that the screen draws exactly the givens, in column-then-row order. It
 * also checks that the givens admit one solution, then Exit to Main returns to the menu for the
 * next pair.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Every mode and level draws a new puzzle whose givens fix one valid solution. */
public class NewGameTest {

	@Test
	public void eachModeAndLevelDrawsAPuzzleWithOneSolution() throws Exception {
		Phone phone = Phone.start();
		for (int mode = 0; mode < 2; mode++) {
			for (int level = 0; level < 3; level++) {
				Play.newGame(phone, SudokuCanvas.modeItems[mode], SudokuCanvas.levelItems[level]);
				assertEquals(Arrays.asList("Menu"), phone.commands());
				boolean greaterThan = mode == 0;
				byte[] saved = phone.canvas.board.serialize();
				byte[][] solution = Play.solution(saved);
				byte[][] givens = Play.givens(saved);
				assertTrue(Play.isValidSolution(solution));

				Phone.Screen screen = phone.screen();
				List<String> shown = new ArrayList<String>();
				for (int i = 0; i < 9; i++)
					for (int j = 0; j < 9; j++)
						if (givens[i][j] != 0)
							shown.add("" + givens[i][j]);
				assertEquals(shown, screen.text);
				assertEquals(greaterThan, screen.lines > 100); // comparison signs
				// Normal levels are stored three above the Greater Than ones, so Normal Hard gives
				// 2 + 3 = 5.
				assertEquals(level + (greaterThan ? 0 : 3), phone.canvas.board.level);

				byte[][] puzzle = new byte[9][9];
				SudokuSolver.copyGrid(puzzle, givens);
				// A limit of 2 stops the count at a second solution, so 1 means unique. Greater
				// Than puzzles pass their solution as the guide for the comparison signs.
				assertEquals(1, new SudokuSolver().countSolutions(puzzle, 2, greaterThan ? solution : null));
				phone.command("Menu");
				phone.choose("Exit to Main");
			}
		}
	}
}
