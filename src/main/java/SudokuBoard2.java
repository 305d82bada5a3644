import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
  SudokuBoard2 class

  Contains all the functions and parameters for displaying a Sudoku
board, storing and manipulating the state of a Sudoku board, and saving
and loading Sudoku board states.

*/
public class SudokuBoard2 {

  /* Board states */
  /** Used when in normal input mode (i.e. entering numbers) */
  public static final int MODE_INPUT  = 0;
  /** Used when in pencil mode (i.e. candidate marks) */
  public static final int MODE_PENCIL = 1;
  /** Used after the user reveals the solution */
  public static final int MODE_REVEALED = 2;
  /** Used when building a puzzle (different entry method) */
  public static final int MODE_GIVEN    = 3;
  /** Same as MODE_GIVEN except it is used when a board with no puzzle built is
   * displayed */
  public static final int MODE_MESSAGE  = 4;
  
  private static final int CELL_PADDING = 8;
  
  private static final int CELL_TEXT_PADDING = 6;

  /* RGB colors used on the board */
  /** Background around the board and of empty cells */
  public static final int COLOR_CELL_BACKGROUND = 0x00ffff66;
  /** Board interiors are white */
  public static final int COLOR_WHITE = 0x00ffffff;
  /** Lines and player digits are black */
  public static final int COLOR_BLACK = 0x00000000;
  /** Cursor in input mode */
  public static final int COLOR_YELLOW = 0x00ffff00;
  /** Cursor in pencil mode */
  public static final int COLOR_RED   = 0x00ff0000;
  /** Candidate marks are red */
  public static final int COLOR_CANDIDATE_RED = COLOR_RED;
  /** Given digits are light blue */
  public static final int COLOR_LIGHT_BLUE = 0x003399ff;
  /** Value of an empty cell */
  public static final int EMPTY_VALUE = 0;

  /** The width of the context in which the board is being drawn */
  private int width; /* x axis */
  /** The height of the context in which the board is being drawn */
  private int height; /* y axis */

  /** Offset from (0,0) on x axis */
  private int originX;
  /** Offset from (0,0) on y axis */
  private int originY;
  /** Pixel width of one side */
  private int boardPixels;

  /** Number of cells along one side of the board */
  private int cells;

  /** Pixels per cell (same for x and y) */
  private int cellSize;

  /** Location of the cursor */
  private int cursorColumn;
  private int cursorRow;

  /**
   * 0 small, 1 medium, 2 large.
   */
  private int fontLevel;

  /** The solver for generating puzzles */
  private SudokuSolver solver;

  /** State of the player entered digits */
  private byte[][] playerDigits;
  /** A solution for the displayed puzzle */
  private byte[][] solution;
  /** The puzzle digits that are provided */
  private byte[][] givens;
  /** The candidate digits for each cell */
  private SudokuBoard candidates;

  /** True for the variant that draws comparison signs between cells */
  public boolean greaterThan;

  /**
   * State of the board (input, pencil, revealed, given, or message)
   * @see MODE_INPUT
   * @see MODE_PENCIL
   * @see MODE_REVEALED
   * @see MODE_GIVEN
   * @see MODE_MESSAGE
   */
  public int state;

  /**
   * Number of solutions found in the current puzzle (updated
   * whenever the puzzle is updated; negative values are used to
   * indicate states such as invalid and unsolved)
   */
  public int solutionCount;

  /** Timer values in seconds */
  private long nowSeconds;
  /**
   * Start of the current session; elapsedSeconds holds the time from earlier sessions.
   */
  private long startSeconds;
  private long elapsedSeconds;

  public boolean dirty = false;

  /**
   * -1 means none; it is serialized as a value + 1.
   */
  public int level;

  /** Number of candidate marks shown per cell (2 or 4) */
  private int noteLevel;

  /**
  Fonts for cell text and candidate marks */
  private static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
  private static Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
  private static Font smallFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);

  /** One of largeFont, mediumFont, or smallFont  */
  Font font;

  /**
   * cells stays 0 until startGame, loadGame or newSolverBoard sets the layout.
   */
  SudokuBoard2 (int w, int h) {
    solver = new SudokuSolver();
    playerDigits = new byte[9][9];
    solution = new byte[9][9];
    givens = new byte[9][9];
    candidates = new SudokuBoard();
    width = w;
    height = h;
  }

  /** Get the data structure to a byte array so that it can be stored in
   * permanent memory.
   *
   * Bytes 0-80: one byte per cell, solution in the high nibble and
   * player digit in the low nibble.
   *
   * From byte 81: two bytes per cell holding the candidate bits;
   * bit 1 of the second byte marks a given.
   *
   * Byte 82 additionally holds the greaterThan flag (bit 2) and
   * level + 1 in bits 4-7.
   *
   * Bytes 337-340 hold the elapsed seconds.
   * */
  byte[] serialize() {
    // Bytes 81-242 hold the candidates, two bytes for each of the 81 cells.
    byte[] buf = new byte[341];

    for (int i=0;i<9;i++) {
      for (int j=0;j<9;j++) {
        //solution in the high nibble, player digit in the low nibble
        buf[i*9+j] = solution[i][j];
        // A solution of 9 shifted left gives 0x90, which is negative as a byte; the player digit
        // is then ORed into the low nibble, so solution 9 with player 5 is stored as 0x95.
        buf[i*9+j] <<= 4;
        buf[i*9+j] |= playerDigits[i][j];
      }
    }
    for (int i=0;i<9;i++) {
      for (int j=0;j<9;j++) {
        buf[81+(i*9+j)*2] = (byte) (candidates.cells[i][j] & 0xff);
        buf[81+(i*9+j)*2+1] = (byte) ((candidates.cells[i][j] >> 8) & 0xff);

        //store given status
        if (givens[i][j] != 0)
          buf[81+(i*9+j)*2+1] |= 0x02;
      }
    }
    if (greaterThan) {
      // Byte 82 is also the second byte of cell (0,0). Its bit 1 is that cell's given flag, so the
      // flags here must stay clear of bits 0 and 1.
      buf[82] |= 0x04;
    }
    // level + 1 must stay below 8. Otherwise the top bit of the signed byte is set, and
    // the >> 4 in deserialize would sign-extend it. Levels give at most 5 + 1 = 6.
    buf[82] |= (byte) ((level + 1) << 4);
    // The earlier sessions plus the running one, which updateTime adds only when solved.
    HighScores.writeInt(buf, 337,
        (int) (elapsedSeconds + System.currentTimeMillis() / 1000 - startSeconds));

    return buf;
  }

  /** Reload all puzzle and gamestate data from a byte array.
   *
   * These values are stored in byte 82:
   * bit 2 = greaterThan flag
   * bits 4-7 = level + 1
   * **/
  private void deserialize(byte[] buf) {
    for (int i=0;i<9;i++) {
      for (int j=0;j<9;j++) {
        playerDigits[i][j] = (byte) (buf[i*9+j] & 0x0f);
        // A negative byte keeps its sign on >>, so the mask is what recovers the digit: 0x95
        // shifts to 0xF9, and & 0x0f gives solution 9. The buffer itself is left as it was.
        solution[i][j] = (byte)((buf[i*9+j] >> 4) & 0x0f);
      }
    }
    for (int i=0;i<9;i++) {
      for (int j=0;j<9;j++) {
        candidates.cells[i][j] = (short)(buf[81 + (i*9+j) * 2] & 0xff);
        // Only bit 0 of the second byte is read back as a candidate, for digit 9. The higher bits
        // hold the given flag and, in byte 82, the board flags.
        if ((buf[81 + (i*9+j) * 2+1] & 0x1) != 0) {
          candidates.addCandidate(i,j,9);
        }
      }
    }
    
    for (int i=0;i<9;i++) {
      for (int j=0;j<9;j++) {
        if ((buf[81+(i*9+j)*2+1] & 0x02) != 0)
          givens[i][j] = solution[i][j];
        else
          givens[i][j] = 0;
      }
    }

    if ((buf[82] & 0x4) != 0)
      greaterThan = true;
    else
      greaterThan = false;
   
    // Reverses the +1 from serialize, so a stored 0 means no selected digit (-1).
    level = (buf[82] >> 4) - 1;
    
    elapsedSeconds = HighScores.readInt(buf, 337);
  }

  public int getState() {
    return state;
  }

  /**
   * Use the solver on the puzzle to determine and count the number of
   * solutions.  The solver's digits are placed on the game board for
   * all cells that are not givens.
   *
   * Sets the <code>solutionCount</code> member.
   *
   * @return int -1 invalid board; 0 no solution;
   * 1 unique solution; 2 or more multiple solutions
   */
  public int solve() {
    // Abort on an invalid board
    int solutions = 0;
    for (int i=0;i<9;i++) {
      for (int j=0;j<9;j++) {
        if (givens[i][j] != 0) {
          if (!solver.isValidPlacement(givens,i,j,
                                       givens[i][j],null)) {
            solutions = -1;
            // Leaves only the inner loop; the outer loop keeps scanning, but solutions stays -1.
            break;
          }
        }
      }
    }
    if (solutions != -1) {
      SudokuSolver.copyGrid(solution,givens);
      // A limit of 2 is enough to tell a unique puzzle from one with several solutions. When it is
      // unique, the grid is recopied from the givens and searched with a limit of 1. The digits
      // left in solution are then copied to the non-given cells.
      solutions = solver.countSolutions(solution,SudokuSolver.MODE_COUNT_TWO,null);
      if (solutions == 1) {
        SudokuSolver.copyGrid(solution,givens);
        solutions = solver.countSolutions(solution,SudokuSolver.MODE_FIRST_SOLUTION,null);
      }
      for (int i=0;i<9;i++) {
        for (int j=0;j<9;j++) {
          if (givens[i][j] == 0)
            playerDigits[i][j] = solution[i][j];
        }
      }
    }
    solutionCount = solutions;
    // Only the stored count is capped, to match the "No unique solution" message in paint. The
    // returned value is not capped.
    if (solutionCount > 2) solutionCount = 2;

    // Any result other than exactly one solution (-1, 0 or 2+) switches the board to the message
    // box.
    if (solutions != 1) 
      state = MODE_MESSAGE;

    return solutions;
  }

  /**
   * Solves the givens and, if they have a unique solution, resets the
   * game state.  Player digits and candidates are always cleared.
   */
  public void playBoard() {
    // solve() fills every non-given cell of playerDigits with the solver's digits. The loop below
    // then empties them again whether or not the puzzle was unique.
    if (solve() == 1) {
      level = -1;
      greaterThan = false;
      elapsedSeconds = 0;
      state = MODE_INPUT;
      dirty = false;
      startSeconds = System.currentTimeMillis() / 1000;
      noteLevel = computeNoteLevel();
    }

    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        playerDigits[i][j] = EMPTY_VALUE;
        candidates.cells[i][j] = 0;
      }
    }
  }

  /**
   * Gets the number of seconds the user has spent solving the sudoku.
   * @return the number of seconds of elapsed solving time, or -1 if no
   * time has been recorded.
   */
  public long getElapsedSeconds() {
    // Zero elapsed time is reported as -1, the same as no time recorded.
    if (elapsedSeconds <= 0) return -1;
    else return elapsedSeconds;
  }


  /**
   * Sets up the board for a new game.  Generate a new puzzle and
   * solution.  Reset elapsed time.  Calling this function will
   * remove any unsaved marks that the player may have made, and
   * will completely restart a puzzle that the player has already
   * been solving.
   *
   * @param canvas  The SudokuCanvas that has this board.
   * @param newLevel  Difficulty level.
   * @param newGreaterThan  Boolean, true for the variant with comparison signs.
   */
  public void startGame(SudokuCanvas canvas,int newLevel,boolean newGreaterThan) {
    cells = 9;
    // The cell size is the smaller of width/9 and height/9, so the board fits both ways. For
    // 240x320 this gives 26, a 234 px board, and origin (3, 43).
    int rowSize = width/cells;
    int colSize = height/cells;
    cellSize = rowSize;
    if (colSize < cellSize) cellSize = colSize;
    boardPixels = cells * cellSize;

    originX = (width-boardPixels)/2;
    originY = (height-boardPixels)/2;

    cursorRow = 0;
    cursorColumn = 0;

    // Runs while state is still the previous mode. clearCells wipes the givens only if that mode
    // was MODE_GIVEN or MODE_MESSAGE.
    clearCells();

    greaterThan = newGreaterThan;

    level = newLevel;

    // newLevel 0-2 gives level 0-2 with comparison signs, or 3-5 without.
    if (!greaterThan) level += 3;

    if (newLevel == 0)
      solver.makeReducedPuzzleOnGrid(solution,
                                  givens,
                                  greaterThan ? 19 : 33,
                                  greaterThan);
    else if (newLevel == 1) {
      solver.makePuzzleWithHolesOnGrid(solution,
                                    givens,
                                    5,
                                    greaterThan);
    } else {
      if (greaterThan) {
        solver.generateSolution(givens,solution);
      } else {
        solver.makePuzzle(solution,
                          givens,
                          greaterThan);
      }
    }

    // Strictly greater: a font exactly as tall as a cell falls to the next size down.
    if (cellSize > largeFont.getHeight()) {
      font = largeFont;
      fontLevel = 2;
    }
    else if (cellSize > mediumFont.getHeight()) {
      font = mediumFont;
      fontLevel = 1;
    }
    else {
      fontLevel = 0;
      font = smallFont;
    }

    startSeconds = System.currentTimeMillis() / 1000;
    state = MODE_INPUT;
    // Must come after the font is chosen, because computeNoteLevel compares font with smallFont.
    noteLevel = computeNoteLevel();
    dirty = false;
    elapsedSeconds = 0;
    canvas.state = SudokuCanvas.STATE_PLAY;
    canvas.repaint();
  }


  /**
   * Loads a saved game board.
   *
   * @param buf  The serialized game
   */
  public void loadGame(byte[] buf) {
    cells = 9;
    int rowSize = width/cells;
    int colSize = height/cells;
    cellSize = rowSize;
    if (colSize < cellSize) cellSize = colSize;
    boardPixels = cells * cellSize;

    originX = (width-boardPixels)/2;
    originY = (height-boardPixels)/2;

    cursorRow = 0;
    cursorColumn = 0;

    if (cellSize > largeFont.getHeight()) {
      font = largeFont;
      fontLevel = 2;
    }
    else if (cellSize > mediumFont.getHeight()) {
      font = mediumFont;
      fontLevel = 1;
    }
    else {
      fontLevel = 0;
      font = smallFont;
    }

    deserialize(buf);
    state = MODE_INPUT;
    // Same ordering as startGame: the font must be chosen before the note level is computed.
    noteLevel = computeNoteLevel();
    dirty = false;
    startSeconds = System.currentTimeMillis() / 1000;
  }

  /**
   * Switches the board from any existing puzzle to a blank puzzle.
   */
  public void newSolverBoard() {
    cells = 9;
    int rowSize = width/cells;
    int colSize = height/cells;
    cellSize = rowSize;
    if (colSize < cellSize) cellSize = colSize;
    boardPixels = cells * cellSize;
 
    originX = (width-boardPixels)/2;
    originY = (height-boardPixels)/2;

    cursorRow = 0;
    cursorColumn = 0;

    greaterThan = false;

    if (cellSize > largeFont.getHeight()) {
      font = largeFont;
      fontLevel = 2;
    }
    else if (cellSize > mediumFont.getHeight()) {
      font = mediumFont;
      fontLevel = 1;
    }
    else {
      fontLevel = 0;
      font = smallFont;
    }
    state = MODE_MESSAGE;

    // State is set to MODE_MESSAGE first so that clearCells also empties the givens.
    clearCells();
    // -2 selects the "place numbers" instructions in paint.
    solutionCount = -2;
    // With 0, paintCandidates draws only the two top marks.
    noteLevel = 0;
    dirty = false;
  }

  /**
   * Adds the time since the start of the current session to the
   * elapsed solving time.
   */
  public void updateTime() {
      nowSeconds = System.currentTimeMillis() / 1000;
      // startSeconds is left unchanged, so a second call adds the same span again.
      elapsedSeconds += (nowSeconds-startSeconds);
  }
 
  /**
   * The player has chosen to show the solution.  Reveal the
   * correct digits for all blank cells.
   */
  public void showSolution() {
    state = MODE_REVEALED;
    for (int i = 0; i < 9; i++)
      for (int j = 0; j < 9; j++) {
        candidates.cells[i][j] = 0;
        if (givens[i][j] == 0)
          playerDigits[i][j] = solution[i][j];
      }
    level = -1;
  }

  /**
   * The player has chosen to reveal a single cell.  Reveal the
   * correct digit for the selected cell.
   */
  public void revealCell() {
    // All board arrays are indexed [column][row], matching cellX for the first index.
    if (givens[cursorColumn][cursorRow] == 0) {
        playerDigits[cursorColumn][cursorRow] = solution[cursorColumn][cursorRow];
      candidates.cells[cursorColumn][cursorRow] = 0;
    }
    level = -1;
  }

  /**
   * Returns whether the player has solved the puzzle.
   * @return boolean True if the puzzle is solved
   */
  public boolean isSolved() {
    // Only input and pencil modes can count as solved. Given cells are skipped, since the player
    // cannot change them.
    if ((state != MODE_REVEALED) && (state != MODE_GIVEN) && (state != MODE_MESSAGE)) {
      for (int i=0;i<9;i++)
        for (int j=0;j<9;j++)
          if (givens[i][j] == 0 && solution[i][j] != playerDigits[i][j])
            return false;
      return true;
    } else {
      return false;
    }
  }


  /**
   * Draws the board, or a message box when the board is in the
   * message state.
   *
   * @param g The graphics object for the canvas
   */
  public void paint(Graphics g) {
    if (state == MODE_MESSAGE) {
      // Count 1 matches no branch, so nothing is drawn in message mode.
      if (solutionCount == -2) {
        Screens.drawThreeLineBox(g,"Place numbers on the","board and have the solver","find a solution");
      }
      else if (solutionCount == -1) {
        Screens.drawOneLineBox(g,"Invalid Board");
      }
      else if (solutionCount == 0) {
        Screens.drawOneLineBox(g,"No solution found");
      }
      else if (solutionCount == 2) {
        Screens.drawOneLineBox(g,"No unique solution");
      }
      return;
    }

    Screens.fillColorRect(g,COLOR_CELL_BACKGROUND,0,0,width,height);
    Screens.fillColorRect(g,COLOR_WHITE,originX,originY,boardPixels,boardPixels);

    paintGivens(g);
    paintCandidates(g);
    // The lines come after the digits so that the grid is drawn on top; the cursor comes last.
    paintDigits(g);

    if (greaterThan) {
      paintComparisonSigns(g);
    } else {
      paintGrid(g);
    }

    paintCursor(g);
  }

  public void paintEmptyCells(Graphics g) {
    for (int i = 0; i < cells; i++)
      for (int j = 0; j < cells; j++) {
        if (solution[i][j] == EMPTY_VALUE) {
          g.setColor(COLOR_CELL_BACKGROUND);
          // fontLevel (0-2) doubles as an inset in pixels on each side.
          g.fillRect(cellX(i) + fontLevel,
                     cellY(j) + fontLevel,
                     cellSize - 2 * fontLevel,
                     cellSize - 2 * fontLevel);
        } //end empty cell
      } //end loop over columns j
  } //end paintEmptyCells

  private void paintCursor(Graphics g) {
    int cursorColor = COLOR_YELLOW;
    if (state == MODE_PENCIL) cursorColor = COLOR_RED;
    if ((playerDigits[cursorColumn][cursorRow] == 0) &&
        (candidates.cells[cursorColumn][cursorRow] != 0) &&
        (noteLevel == 2)){
      //get size and location just like it was drawn
      int candidateSize = 2 * (smallFont.getHeight()-2);
      int hiX = cellX(cursorColumn) + (cellSize - candidateSize)/2;
      int hiY = cellY(cursorRow) + (cellSize - candidateSize)/2;

      if (hiX < 0) hiX = 0;
      if (hiY < 0) hiY = 0;
      // Only the right and bottom edges are pulled back by the box size; the left and top are
      // clamped to 0.
      if (hiX > width) hiX = width - candidateSize;
      if (hiY > height ) hiY = height - candidateSize;
      g.setColor(COLOR_WHITE);
      g.fillRect(hiX,hiY,candidateSize,candidateSize);
      g.setColor(cursorColor);
      g.drawRect(hiX,hiY,candidateSize,candidateSize);
      g.drawRect(hiX+1,hiY+1,candidateSize-2,candidateSize-2);

      g.setColor(COLOR_CANDIDATE_RED);
      g.setFont(smallFont);
      int n = 0;
      int nCandidates = candidates.candidateCount(cursorColumn,cursorRow);
      if (nCandidates > n) {
        g.drawString(""+candidates.nthCandidate(cursorColumn,cursorRow,n),hiX+2,hiY,
                     Graphics.TOP|Graphics.LEFT);
      } n++;

      if (nCandidates > n) {
        g.drawString(""+candidates.nthCandidate(cursorColumn,cursorRow,n),hiX+candidateSize-2,hiY,
                     Graphics.TOP|Graphics.RIGHT);
      } n++;

      if (nCandidates > n) {
        g.drawString(""+candidates.nthCandidate(cursorColumn,cursorRow,n),hiX+2,hiY+candidateSize,
                     Graphics.BOTTOM|Graphics.LEFT);
      } n++;

      if (nCandidates > n) {
        g.drawString(""+candidates.nthCandidate(cursorColumn,cursorRow,n),hiX+candidateSize-2,hiY+candidateSize,
                     Graphics.BOTTOM|Graphics.RIGHT);
      }
    } else {
      g.setColor(cursorColor);
      g.drawRect(cellX(cursorColumn), cellY(cursorRow),
                 cellSize, cellSize);
      g.drawRect(cellX(cursorColumn) + 1, cellY(cursorRow) + 1,
                 cellSize - 2, cellSize - 2);

    }
  }


  private void paintThickGrid(Graphics g) {
    g.setColor(COLOR_BLACK);
    for (int i = 0; i <= cells; i+=3) {
      // The +1 offset draws a second line next to the one paintGrid draws, so box borders at 0, 3,
      // 6 and 9 come out two pixels thick.
      g.drawLine(originX+1,originY+(cellSize*i)+1,originX+(cellSize*cells),originY+(cellSize*i)+1);
      g.drawLine(originX+(cellSize*i)+1,originY,originX+(cellSize*i)+1,originY+(cellSize*cells));
    }
    // The outer right and bottom edges are drawn without the +1 offset, which would fall outside
    // the board.
    g.drawLine(originX,originY+(cellSize*cells),originX+(cellSize*cells),originY+(cellSize*cells));
    g.drawLine(originX+(cellSize*cells),originY,originX+(cellSize*cells),originY+(cellSize*cells));
  }

  private void paintGrid(Graphics g) {
    paintThickGrid(g);
    g.setColor(COLOR_BLACK);
    for (int i = 0; i <= cells; i++) {
      g.drawLine(originX,originY+(cellSize*i),originX+(cellSize*cells),originY+(cellSize*i));
      g.drawLine(originX+(cellSize*i),originY,originX+(cellSize*i),originY+(cellSize*cells));
    }
  }

  private void paintComparisonSigns(Graphics g) {
    paintThickGrid(g);
    g.setColor(COLOR_BLACK);
    for (int i = 0; i <= cells; i+=3) {
      g.drawLine(originX,originY+(cellSize*i),originX+(cellSize*cells),originY+(cellSize*i));
      g.drawLine(originX+(cellSize*i),originY,originX+(cellSize*i),originY+(cellSize*cells));
    }
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j<9; j++) {
        // Signs go only between cells of the same box (i%3 < 2); box borders get a solid line
        // instead. i < 8 keeps i+1 inside the grid.
        if (i < 8 && i%3 < 2) {
          // The inner line is split around the cell middle to leave a gap for the sign. With
          // cellSize 26, the gap runs from 9 to 17 px.
          g.drawLine(cellX(i+1),cellY(j),
                     cellX(i+1),cellY(j)+cellSize/2 - cellSize/6);
          g.drawLine(cellX(i+1),cellY(j)+cellSize/2 + cellSize/6,
                     cellX(i+1),cellY(j+1));

          // The signs come from solution, not from the player's digits. The vertex faces the
          // smaller digit: "<" when the left cell is less.
          if (solution[i][j] < solution[i+1][j]) {
            g.drawLine(cellX(i+1)-cellSize/8,cellY(j)+cellSize/2,
                       cellX(i+1)+cellSize/8,cellY(j)+cellSize/2+cellSize/6);
            g.drawLine(cellX(i+1)-cellSize/8,cellY(j)+cellSize/2,
                       cellX(i+1)+cellSize/8,cellY(j)+cellSize/2-cellSize/6);
          } else {
            g.drawLine(cellX(i+1)+cellSize/8,cellY(j)+cellSize/2,
                       cellX(i+1)-cellSize/8,cellY(j)+cellSize/2+cellSize/6);
            g.drawLine(cellX(i+1)+cellSize/8,cellY(j)+cellSize/2,
                       cellX(i+1)-cellSize/8,cellY(j)+cellSize/2-cellSize/6);
          }
        }
        if (j < 8 && j%3 < 2) {
          g.drawLine(cellX(i),cellY(j+1),
                     cellX(i)+cellSize/2 - cellSize/6,cellY(j+1));
          g.drawLine(cellX(i)+cellSize/2 + cellSize/6,cellY(j+1),
                     cellX(i+1),cellY(j+1));

          if (solution[i][j] < solution[i][j+1]) {
            g.drawLine(cellX(i)+cellSize/2,cellY(j+1)-cellSize/8,
                       cellX(i)+cellSize/2+cellSize/6,cellY(j+1)+cellSize/8);
            g.drawLine(cellX(i)+cellSize/2,cellY(j+1)-cellSize/8,
                       cellX(i)+cellSize/2-cellSize/6,cellY(j+1)+cellSize/8);
          } else {
            g.drawLine(cellX(i)+cellSize/2,cellY(j+1)+cellSize/8,
                       cellX(i)+cellSize/2+cellSize/6,cellY(j+1)-cellSize/8);
            g.drawLine(cellX(i)+cellSize/2,cellY(j+1)+cellSize/8,
                       cellX(i)+cellSize/2-cellSize/6,cellY(j+1)-cellSize/8);
          }
        }
      }
    }

  }

  private void paintDigits(Graphics g) {
    int hiY = (cellSize - font.getHeight())/2;
    g.setFont(font);
    g.setColor(COLOR_BLACK);
    for (int i = 0; i < cells; i++) {
      for (int j = 0; j<cells; j++) {
        if (playerDigits[i][j] > 0) {
          g.drawString(""+playerDigits[i][j],cellX(i)+(cellSize/2),cellY(j)+hiY,Graphics.TOP|Graphics.HCENTER);
        }
      }
    }
  }

  private void paintGivens(Graphics g) {
    int hiY = (cellSize - font.getHeight())/2;
    g.setFont(font);
    g.setColor(COLOR_LIGHT_BLUE);
    for (int i = 0; i < cells; i++)
      for (int j = 0; j<cells; j++)
        if (givens[i][j] > 0) {
          int hiX = font.stringWidth(""+givens[i][j]);
          // Centres by measured width, with a LEFT anchor, while paintDigits uses HCENTER.
          hiX = (cellSize - hiX)/2;
          g.drawString(""+givens[i][j],cellX(i)+hiX,cellY(j)+hiY,Graphics.TOP|Graphics.LEFT);
        }
  }

  private int computeNoteLevel() {
      if (font == smallFont)
          return 2;
      else if ((2*(smallFont.getHeight()+2)) > cellSize) {
          return 2;
      }
      else return 4;
  }

  private void paintCandidates(Graphics g) {
    g.setFont(smallFont);
    g.setColor(COLOR_CANDIDATE_RED);
    for (int i = 0; i < cells; i++)
      for (int j = 0; j<cells; j++) {
        if (candidates.cells[i][j] > 0) {
        int n = 0;
        int nCandidates = candidates.candidateCount(i,j);
        if (nCandidates > n) {
        g.drawString(""+candidates.nthCandidate(i,j,n), cellX(i)+2,cellY(j),
                     Graphics.TOP|Graphics.LEFT);
        } n++;

        if (nCandidates > n) {
        g.drawString(""+candidates.nthCandidate(i,j,n), cellX(i)+cellSize-2,cellY(j),
                     Graphics.TOP|Graphics.RIGHT);
        } n++;

        // The bottom two corners show only when noteLevel allows four marks. Past the fourth,
        // candidates are never drawn.
        if (nCandidates > n && noteLevel > 2) {
        g.drawString(""+candidates.nthCandidate(i,j,n), cellX(i)+2,cellY(j)+cellSize,
                     Graphics.BOTTOM|Graphics.LEFT);
        } n++;

        if (nCandidates > n && noteLevel > 3) {
        g.drawString(""+candidates.nthCandidate(i,j,n), cellX(i)+cellSize-2,cellY(j)+cellSize,
                     Graphics.BOTTOM|Graphics.RIGHT);
        }
        }
      }
  }

  private int cellX(int column) {
    return originX + (cellSize * column);
  }
  private int cellY(int row) {
    return originY + (cellSize * row);
  }

  /**
   * Moves the cursor by the given number of columns.  If the target
   * column is out of bounds, wrap to the opposite side of the board.
   *
   * @param direction The column offset
   */
  public void moveColumn(int direction) {
    // Adding cells keeps the sum non-negative before %, because Java's % keeps the sign of the
    // dividend: 0 + 9 - 1 gives 8. This holds for steps down to -cells.
    cursorColumn = ((cursorColumn + cells + direction) % cells);
  }

  /**
   * Moves the cursor by the given number of rows.  If the target
   * row is out of bounds, wrap to the other side of the board.
   *
   * @param direction The row offset
   */
  public void moveRow(int direction) {
    cursorRow = ((cursorRow + cells + direction) % cells);
  }

  /**
   * Handles keypress events for the board canvas.
   * <p>
   * Depending on the state, a digit is placed, a candidate is toggled
   * or a given is set.  The cursor is moved, the input and pencil modes
   * are switched, and the affected area is repainted.
   *
   * @param canvas The screen canvas
   * @param action Game action of the key pressed (special functions and cursor movement)
   * @param digit Digit value of the key pressed, or -1 if none
   */
  public void handleKey(Canvas canvas, int action, int digit) {
    int beforeX = cursorColumn;
    int beforeY = cursorRow;
    int beforeCandidateFlag = 0;

    // Any key in the message box only switches to given entry and is consumed.
    if (state == MODE_MESSAGE) {
      state = MODE_GIVEN;
      canvas.repaint();
      return;
    }
    if (playerDigits[cursorColumn][cursorRow] == 0 &&
        candidates.cells[cursorColumn][cursorRow] != 0)
      beforeCandidateFlag = 1;
    if (digit > -1) {
      if (givens[cursorColumn][cursorRow] == 0) {
        //Check to see if we're adding a digit or a candidate
        if (state == MODE_INPUT) {
          playerDigits[cursorColumn][cursorRow] = (byte) digit;
          candidates.cells[cursorColumn][cursorRow] = 0;
        } else if (state == MODE_PENCIL) {
          playerDigits[cursorColumn][cursorRow] = EMPTY_VALUE;
          //flip whether or not a candidate exists at the cursor location
          candidates.toggleCandidate(cursorColumn,cursorRow,digit);
        }
      }
    }
    // In given mode, a digit goes straight into givens and the player digit there is cleared.
    if (digit > -1 && state == MODE_GIVEN) {
      playerDigits[cursorColumn][cursorRow] = EMPTY_VALUE;
      givens[cursorColumn][cursorRow] = (byte) digit;
    }
    switch (action) {
    case Canvas.UP:
      moveRow(-1);
      break;
    case Canvas.LEFT:
      moveColumn(-1);
      break;
    case Canvas.RIGHT:
      moveColumn(+1);
      break;
    case Canvas.DOWN:
      moveRow(+1);
      break;
    case Canvas.FIRE:
    case Canvas.GAME_A:
    case Canvas.GAME_B:
    case Canvas.GAME_C:
      // state++ then %2 flips MODE_INPUT (0) and MODE_PENCIL (1). Given and revealed modes are
      // left unchanged.
      if (state != MODE_GIVEN && state != MODE_REVEALED) {
        state++;
        state %= 2;
      }
      break;
    default:
      // A key that is neither mapped nor a digit returns without repainting.
      if (digit == -1) {
        return;
      }
    }

    if (isSolved()) {
      ((SudokuCanvas) canvas).state = SudokuCanvas.STATE_SOLVED;
      canvas.removeCommand(((SudokuCanvas)canvas).midlet.menuCommand);
      canvas.repaint();
      updateTime();
    } else {
      int candidateFlag = 0;
      if (playerDigits[cursorColumn][cursorRow] == 0 &&
          (candidates.cells[cursorColumn][cursorRow] != 0))
        candidateFlag = 1;

      if (candidateFlag != 0) {
        // The area starts two cells before the cursor cell and spans five, to cover the enlarged
        // candidate box.
        canvas.repaint(cellX(cursorColumn) - 2 * cellSize, cellY(cursorRow) - 2 * cellSize,
                       5 * cellSize, 5 * cellSize);
      } else {
        canvas.repaint(cellX(cursorColumn) - 2, cellY(cursorRow) - 2,
                       cellSize + 4, cellSize + 4);
      }

      //don't want to repaint the previous cursor area if the cursor stays put.
      if ((beforeX != cursorColumn) || (beforeY != cursorRow) ||
          (beforeCandidateFlag != candidateFlag)) {
        if (beforeCandidateFlag != 0) {
          canvas.repaint(cellX(beforeX) - cellSize, cellY(beforeY) - cellSize,
                       3 * cellSize, 3 * cellSize);
        } else {
          canvas.repaint(cellX(beforeX) - 2, cellY(beforeY) - 2,
                       cellSize + 4, cellSize + 4);
        }
      }
    } //end not solved

  } // end handleKey


  /** Clears the playerDigits and candidates arrays; the givens are
   * cleared too when in the given or message state.*/
  public void clearCells() {
    // Loops to cells, which stays 0 until startGame, loadGame or newSolverBoard sets it. Called
    // before any of them, this clears nothing.
    for (int i = 0; i < cells; i++)
      for (int j = 0; j < cells; j++) {
        playerDigits[i][j] = EMPTY_VALUE;
        candidates.cells[i][j] = 0;
        if (state == MODE_GIVEN || state == MODE_MESSAGE)
          givens[i][j] = EMPTY_VALUE;
      }
  }

}
