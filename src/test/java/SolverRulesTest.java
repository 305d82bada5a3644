import static org.junit.Assert.*;

import org.junit.Test;

/** SudokuSolver's counting, in both of its searches, and the Greater Than guide. */
public class SolverRulesTest {

	static byte[][] grid(String[] rows) {
		byte[][] g = new byte[9][9];
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 9; c++)
				g[r][c] = (byte) (rows[r].charAt(c) - '0');
		return g;
	}

	static final String[] EMPTY = {"000000000", "000000000", "000000000", "000000000",
			"000000000", "000000000", "000000000", "000000000", "000000000"};

	/** Both searches, on a fresh copy of the grid. */
	static int[] count(String[] rows, int limit, byte[][] guide) {
		return new int[] {new SudokuSolver().countSolutions(grid(rows), limit, guide),
				new SudokuSolver().countSolutionsWithGrid(grid(rows), limit, guide)};
	}

	@Test
	public void countsNoneOneOrMoreAndLimitZeroFollowsSinglesOnly() {
		assertArrayEquals(new int[] {1, 1}, count(SolverTest.SOLUTION, 2, null));
		assertArrayEquals(new int[] {1, 1}, count(SolverTest.PUZZLE, 2, null));
		assertArrayEquals(new int[] {2, 2}, count(EMPTY, 2, null));
		String[] none = EMPTY.clone();
		none[0] = "123456780";
		none[3] = "000000009";
		assertArrayEquals(new int[] {0, 0}, count(none, 2, null));

		// The easy puzzle falls to singles; the empty grid needs a guess at once.
		assertTrue(new SudokuSolver().countSolutions(grid(SolverTest.PUZZLE), 0, null) > 0);
		assertTrue(new SudokuSolver().countSolutionsWithGrid(grid(SolverTest.PUZZLE), 0, null) > 0);
		assertArrayEquals(new int[] {0, 0}, count(EMPTY, 0, null));

		// With limit 1 the solution found is left in the grid.
		byte[][] g = grid(SolverTest.PUZZLE);
		assertEquals(1, new SudokuSolver().countSolutions(g, 1, null));
		assertArrayEquals(grid(SolverTest.SOLUTION), g);
	}

	@Test
	public void searchesKeepTheGuidesOrderAndItsGeneratedGridIsUnique() {
		byte[][] guide = grid(SolverTest.SOLUTION);
		byte[][] a = grid(EMPTY), b = grid(EMPTY);
		assertEquals(1, new SudokuSolver().countSolutions(a, 1, guide));
		assertEquals(1, new SudokuSolver().countSolutionsWithGrid(b, 1, guide));
		for (byte[][] found : new byte[][][] {a, b}) {
			assertTrue(Play.isValidSolution(found));
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					if (x % 3 < 2)
						assertEquals(guide[x][y] < guide[x + 1][y], found[x][y] < found[x + 1][y]);
					if (y % 3 < 2)
						assertEquals(guide[x][y] < guide[x][y + 1], found[x][y] < found[x][y + 1]);
				}
		}

		// A middle-row cell is held to the order with its filled upper neighbour as well.
		SudokuSolver solver = new SudokuSolver();
		byte[][] board = grid(EMPTY);
		board[0][0] = 5;
		int allowed = guide[1][0] > guide[0][0] ? 6 : 4;
		assertTrue(solver.isValidPlacement(board, 1, 0, allowed, guide));
		assertFalse(solver.isValidPlacement(board, 1, 0, 10 - allowed, guide));

		// A clue tightens its box neighbours: (1,0) is larger than the 5 at (0,0), so at least 6.
		board[0][0] = guide[0][0];
		assertTrue(solver.computeBoxLimits(board, guide, 0));
		assertEquals(6, solver.lowerLimits[1][0]);

		byte[][] puzzle = new byte[9][9], solution = new byte[9][9];
		solver.generateSolution(puzzle, solution);
		assertTrue(Play.isValidSolution(solution));
		assertArrayEquals(grid(EMPTY), puzzle);
		assertArrayEquals(new int[] {1, 1}, count(EMPTY, 2, solution));
	}
}
