/*
 * Generates and solves 9x9 Sudoku grids, optionally with an inequality layout taken from a guide
 * grid: for orthogonal neighbours inside one box, the guide's order says which cell must hold the
 * larger value. Two parallel searches sit behind the entry points. countSetSolutions works on
 * CellCandidates sets and countGridSolutions on SudokuBoard bitmasks; each picks the empty cell
 * with the fewest candidates and undoes its placements from a removed record when it backtracks.
 * The makePuzzle variants fill a random grid with a first-solution search, copy it, then remove
 * clues while a singles-only or unique-solution check still passes. generateSolution derives
 * per-cell value bounds from the inequality chains, propagates singles, and retries until the
 * layout alone fixes the grid; scratch counters and bound arrays are instance fields, so calls on
 * one instance must not overlap.
 */
import java.util.Random;

public class SudokuSolver {

    /**
     * In this mode a search returns 0 at the first node whose fewest-candidate cell still offers
     * more than one value, so a positive count means forced moves alone finish the grid.
     */
    public static final int MODE_SINGLES_ONLY = 0;

    /**
     * The search returns as soon as its running total is positive, and it leaves the solution it
     * found written into the puzzle array.
     */
    public static final int MODE_FIRST_SOLUTION = 1;

    /**
     * The search keeps going until its total passes one, so a result of exactly 1 proves the
     * solution is unique.
     */
    public static final int MODE_COUNT_TWO = 2;

    /**
     * generateSolution sets this node budget for countGridSolutions; once the budget is passed the
     * search returns -2 and that candidate layout is rejected.
     */
    private static final int NODE_LIMIT = 1000;

    /**
     * generateSolution runs the bounded search only when propagation alone has filled more than
     * this many of the 81 cells.
     */
    private static final int CLUE_THRESHOLD = 60;

    /**
     * Bounds for each position inside one box (see flatIndex). They hold the box last passed to
     * computeBoxBounds or computeBoxLimits.
     */
    int [] lowBound=new int[9];

    int [] highBound=new int[9];


    /**
     * Bounds for each cell of the whole grid, filled by computeBoxLimits and tightened by
     * placeAndPrune.
     */
    int [][]lowerLimits=new int[9][9];

    int [][]upperLimits=new int[9][9];

    /**
     * Holds the fewest candidate count seen in the current scan. It starts at 10, one above any
     * possible count, so a value still at 10 after the scan means no empty cell remains. Recursive
     * calls overwrite it, so each call reads it before it recurses.
     */
    private int minCandidates; 

    /**
     * row, col, idx and idx2 are scratch counters that many methods share as loop variables
     * instead of locals. A method that loops on one of them must not call another method that uses
     * the same one inside that loop.
     */
    private int row;
    private int col;
    private int idx;
    private int idx2; 

    /**
     * This is the grid being searched, set by the countSolutions entry points. Placements write
     * into it and backtracking clears them again.
     */
    private byte [][]puzzle;

    /**
     * The value order between box neighbours in this grid defines the inequalities; null means
     * plain Sudoku.
     */
    private byte [][]guide;

    /**
     * These are the candidate sets for the set-based search, rebuilt from scratch by each
     * countSolutions call.
     */
    private CellCandidates [][]cellSets;

    /**
     * Holds one of the MODE constants; both searches read it to decide when to stop.
     */
    private int solutionLimit;

    /**
     * A value of zero or below disables the node budget. generateSolution sets NODE_LIMIT here and
     * puts -1 back when it is done.
     */
    private long nodeLimit = -1;
    private long nodeCount;

    /**
     * This is the bitmask board for the mask search. countSolutionsWithGrid and generateSolution
     * replace it with a new board, and countSolutionsOn adopts the caller's board.
     */
    private SudokuBoard candidates = new SudokuBoard();
    
    /**
     * These flags are indexed by flatIndex for the box being walked. visitedCells marks cells
     * whose neighbours were already explored, and countedCells marks cells already included in a
     * count.
     */
    boolean []visitedCells;
    boolean []countedCells;

    private static Random random = new Random();
    
    /**
     * Scratch space for computeCellStats. Slot 0 counts the neighbours the cell exceeds and slot 1
     * the rest. Slot 2 holds the lowest upper limit among the rest (starting at 10) and slot 3 how
     * many share it. Slot 4 holds the highest lower limit among the exceeded neighbours and slot 5
     * how many share it.
     */
    int []groupStats = new int[6];

    public SudokuSolver() {
        candidates.reset();
    	
    }
    
    // Deliberately throws (division by zero) when the condition holds.
    void fail(boolean condition) { 
    	if(condition) { 
                              // This acts as an assertion: restoreCell and computeBoxLimits call
                              // fail with a condition that must not hold, and the
                              // ArithmeticException stops the run.
                              int i=1/0;
                              } 
    }
    
    /**
     * Fills b in place with the first solution found. Candidate values are drawn in random order,
     * so an empty b yields a random full grid. The loop repeats while the search reports zero
     * solutions.
     */
    public void solve(  byte [][]b) {
    	while(countSolutions(b,MODE_FIRST_SOLUTION,null)==0); 
    }

    /**
     * Builds a random full grid in b, then derives a puzzle from it in two pruning passes. With
     * withGuide, a copy of b becomes the inequality layout for both passes, so every check counts
     * only solutions that respect b's order between box neighbours.
     */
    public void makePuzzle(  byte [][]b,  byte [][]puzzle,   boolean withGuide) { 
        byte [][]guide=null; 
        clearGrid(b); 
        while(countSolutions(b,MODE_FIRST_SOLUTION,guide)==0);  
        if(withGuide) { 
            guide = new byte[9][9]; 
            copyGrid(guide,b); 
        }
        copyGrid(puzzle,b);
        if(withGuide) 
        	pruneClues(puzzle,guide);
        else 
        	pruneClues(puzzle,null);
        // The second pass uses MODE_COUNT_TWO, so it can drop clues that singles alone could not
        // spare, as long as exactly one solution remains.
        pruneCluesUnique(puzzle,guide);
    }

    /**
     * Follows the same flow as makePuzzle, but every count runs on the bitmask search, which also
     * fills hidden singles after each placement.
     */
    public void makePuzzleOnGrid(  byte [][]b,  byte [][]puzzle,   boolean withGuide) { 
        byte [][]guide=null; 
        clearGrid(b); 
        while(countSolutionsWithGrid(b,MODE_FIRST_SOLUTION,guide)==0);  
        if(withGuide) { 
            guide = new byte[9][9]; 
            copyGrid(guide,b); 
        }
        copyGrid(puzzle,b);
        if(withGuide) 
        	pruneCluesOnGrid(puzzle,guide);
        else 
        	pruneCluesOnGrid(puzzle,null);
        pruneCluesUniqueOnGrid(puzzle,guide);
    }

    /**
     * After the singles pass, a guided puzzle loses up to holes more clues, each only if the
     * solution stays unique. Without a guide only the singles pass runs.
     */
    public void makePuzzleWithHoles(  byte [][]b,  byte [][]puzzle, int holes,  boolean withGuide) { 
        byte [][]guide=null; 
        clearGrid(b); 
        while(countSolutions(b,MODE_FIRST_SOLUTION,guide)==0);  
        if(withGuide) { 
            guide = new byte[9][9]; 
            copyGrid(guide,b); 
        }
        copyGrid(puzzle,b);
        // guide is null when withGuide is false, so this pass then checks the plain Sudoku rules
        // only.
        pruneClues(puzzle,guide);
        if(withGuide) { 
        	pruneCluesUpTo(puzzle,guide,holes);
        }
    }

    /**
     * This is the bitmask-search counterpart of makePuzzleWithHoles, with the same order of
     * passes.
     */
    public void makePuzzleWithHolesOnGrid(  byte [][]b,  byte [][]puzzle, int holes,  boolean withGuide) { 
        byte [][]guide=null; 
        clearGrid(b); 
        while(countSolutionsWithGrid(b,MODE_FIRST_SOLUTION,guide)==0);  
        if(withGuide) { 
            guide = new byte[9][9]; 
            copyGrid(guide,b); 
        }
        copyGrid(puzzle,b);
        pruneCluesOnGrid(puzzle,guide);
        if(withGuide) { 
        	pruneCluesUpToOnGrid(puzzle,guide,holes);
        }
    }
    
    /**
     * Runs a single singles pass that stops once the clue count drops below limit. With limit 30
     * it stops at 29 clues; with limit 0 it visits all 81 cells.
     */
    public void makeReducedPuzzle(  byte [][]b,  byte [][]puzzle, int limit,  boolean withGuide) { 
        byte [][]guide=null; 
        clearGrid(b); 
        while(countSolutions(b,MODE_FIRST_SOLUTION,guide)==0);  
        if(withGuide) { 
            guide = new byte[9][9]; 
            copyGrid(guide,b); 
        }
        copyGrid(puzzle,b);
        pruneCluesToLimit(puzzle,guide,limit);
    	
    }

    /**
     * This is the bitmask-search counterpart of makeReducedPuzzle.
     */
    public void makeReducedPuzzleOnGrid(  byte [][]b,  byte [][]puzzle, int limit,  boolean withGuide) { 
        byte [][]guide=null; 
        clearGrid(b); 
        while(countSolutionsWithGrid(b,MODE_FIRST_SOLUTION,guide)==0);  
        if(withGuide) { 
            guide = new byte[9][9]; 
            copyGrid(guide,b); 
        }
        copyGrid(puzzle,b);
        pruneCluesToLimitOnGrid(puzzle,guide,limit);
    	
    }
    
    /**
     * Starts every cell with all nine values, then places each clue through placeInSets, which
     * strips that value from the clue's row, column and box. Passing null guideSets skips the
     * neighbour trimming inside placeInSets; with a guide, the box bounds from computeBoxBounds
     * are applied instead, one box at a time.
     */
    public void initCandidateSets(  byte [][]puzzle,  CellCandidates [][]cellSets,    byte [][]guide) {
        // This collects the undo record that placeInSets always writes; setup never undoes
        // anything, so the record is discarded.
        CellCandidates removed = new CellCandidates(1);
    	for (int i = 0; i < 9; i++)
    		for (int c1 = 0; c1 < 9; c1++) {
    			cellSets[i][c1] = new CellCandidates(9);
    			cellSets[i][c1].fillAll(true);
    		}
    	for (int i = 0; i < 9; i++)
    		for (int c1 = 0; c1 < 9; c1++) {
    			if (puzzle[i][c1] != 0) {
    				placeInSets(puzzle,cellSets,i,c1,puzzle[i][c1],removed,null,null);
    			}
    		} 
    	if(guide != null) { 
    		for(int i = 0; i < 9; i++) {
                // computeBoxBounds fills lowBound and highBound for box i only, so refreshBoxSets
                // must run right after it, before the next box overwrites them.
                computeBoxBounds(puzzle,guide,i);
                refreshBoxSets(cellSets, null, i);
    		}
        } 

    }

    /**
     * This is the mask counterpart of initCandidateSets. Here placeInGrid receives the guide, so
     * each clue also trims its box neighbours by the inequality before clearBoundBits applies each
     * box's bounds.
     */
    public void initCandidateGrid(  byte [][]puzzle,  SudokuBoard candidates,    byte [][]guide) {
    	SudokuBoard removed = new SudokuBoard();
    	candidates.clearCells();
    	
    	for (int i = 0; i < 9; i++)
    		for (int c1 = 0; c1 < 9; c1++) {
    			candidates.cells[i][c1] = SudokuBoard.allCandidates;
    		}
    	for (int i = 0; i < 9; i++)
    		for (int c1 = 0; c1 < 9; c1++) {
    			if (puzzle[i][c1] != 0) {
    				placeInGrid(puzzle,candidates,i,c1,puzzle[i][c1],removed,guide, null);
    			}
    		} 
    	if(guide != null) { 
    		for(int i = 0; i < 9; i++) { 
                computeBoxBounds(puzzle,guide,i);
                clearBoundBits(candidates, null, i);
    		}
        }
    	
    }
    
    /**
     * Rebuilds the candidate sets, then stores the puzzle, mode and guide in the fields that the
     * recursive search reads. The puzzle array is changed in place, and in MODE_FIRST_SOLUTION a
     * found solution stays in it, so callers that only want the count pass a copy.
     */
    public int countSolutions(  byte [][]puzzle,  int limit,    byte [][]guide) {
    	cellSets = new CellCandidates[9][9];
    	initCandidateSets(puzzle,cellSets,guide);
    	this.puzzle = puzzle;
    	solutionLimit = limit;
    	this.guide = guide;
    	return(countSetSolutions());
    }
    
    /**
     * Works like countSolutions but on a fresh bitmask board. nodeLimit and nodeCount are left as
     * they are, so a budget applies only if a caller has set one.
     */
    public int countSolutionsWithGrid(  byte [][]puzzle,  int limit,    byte [][]guide) {
    	candidates = new SudokuBoard();
    	initCandidateGrid(puzzle,candidates,guide);
    	this.puzzle = puzzle;
    	solutionLimit = limit;
    	this.guide = guide;
    	return(countGridSolutions());
    }

    /**
     * Searches on a board the caller has already prepared, such as the bound-trimmed board from
     * generateSolution. That board becomes the instance's candidates and the search changes it.
     */
    public int countSolutionsOn(  byte [][]puzzle,  SudokuBoard candidates,
    		int limit,  byte [][]guide) {
    	this.candidates = candidates;
    	this.puzzle = puzzle;
    	solutionLimit = limit;
    	this.guide = guide;
    	return(countGridSolutions());
    }

    
    
    /**
     * Copies all 81 values of s into the existing rows of d, so d must already be at least 9x9.
     */
    public static void copyGrid(byte [][]d,  byte [][]s) {
    	for(int i = 0; i < 9; i++) { 
    		for(int c1 = 0; c1 < 9; c1++)
        		d[i][c1] = s[i][c1];
        }
    }
    
    private boolean pruneClues(byte [][]board, byte [][]guide) {
    	return(pruneCluesToLimit(board,guide,0));
    }
    
    private boolean pruneCluesOnGrid(byte [][]board, byte [][]guide) {
    	return(pruneCluesToLimitOnGrid(board,guide,0));
    }

    /**
     * Visits the cells in random order: clues holds the 81 one-based cell indices and is drained
     * one random pick at a time. Each cell is tested on a copy with that cell blanked, because the
     * search writes into the grid it is given. A clue is dropped when singles still solve the
     * copy. countClues starts at 81, so the board is taken to be full.
     */
    private boolean pruneCluesToLimit(byte [][]board, byte [][]guide,int limit) {
    	int countClues = 81;
    	byte remaining[][] = new byte[9][9];
    	CellCandidates clues = new CellCandidates(81);
    	clues.fillAll(true);
    	while(clues.getCount() > 0) {
    		int idx = clues.randomIndex();
    		clues.clearIndex(idx);
    		// Indices are one-based, so cell 40 becomes 39, which is row 4, column 3.
    		idx--; 
    		int i = idx / 9;
    		int c1 = idx % 9;
    		copyGrid(remaining,board);
    		remaining[i][c1] = 0;
    		// In MODE_SINGLES_ONLY, any positive count means forced moves alone finish the copy.
    		if(countSolutions(remaining,MODE_SINGLES_ONLY,guide) > 0) {
    			board[i][c1] = 0;
    			countClues--;
    		}
    		// With limit 0 this test never succeeds, so every cell is tried.
    		if(countClues < limit)
    			return(true);
    	}
    	return(true);
    }

    /**
     * Tries each cell once in random order and blanks a clue only when the rest still has exactly
     * one solution; cells already empty are skipped. Each test is made on the board with all
     * earlier removals applied.
     */
    private boolean pruneCluesUnique(byte [][]board, byte [][]guide) {
    	byte remaining[][] = new byte[9][9];
    	CellCandidates clues = new CellCandidates(81);
    	clues.fillAll(true);
    	while(clues.getCount() > 0) {
    		int idx = clues.randomIndex();
    		clues.clearIndex(idx);
    		idx--; 
    		int i = idx / 9;
    		int c1 = idx % 9;
    		if(board[i][c1] != 0) {
    		copyGrid(remaining,board);
    		remaining[i][c1] = 0;
    			// MODE_COUNT_TWO stops once a second solution appears, so a result of 1 means the
    			// solution is unique, and 0 or a higher count keeps the clue.
    			if(countSolutions(remaining,MODE_COUNT_TWO, guide)==1) 
    				board[i][c1] = 0;
    		}
    	}
    	return(true);
    }
    
    /**
     * Works like pruneCluesUnique, but returns once the number of successful removals ct reaches
     * limit. A limit of 0 or less still removes one clue, because the check only runs after a
     * removal.
     */
    private boolean pruneCluesUpTo(byte [][]board, byte [][]guide,int limit) {
    	int ct = 0;
    	byte remaining[][] = new byte[9][9];
    	CellCandidates clues = new CellCandidates(81);
    	clues.fillAll(true);
    	while(clues.getCount() > 0) {
    		int idx = clues.randomIndex();
    		clues.clearIndex(idx);
    		idx--; 
    		int i = idx / 9;
    		int c1 = idx % 9;
    		if(board[i][c1] != 0) {
    		copyGrid(remaining,board);
    		remaining[i][c1] = 0;
    			if(countSolutions(remaining,MODE_COUNT_TWO, guide)==1) { 
    				board[i][c1] = 0;
    				ct++; 
    				if(ct >= limit)
    					return(true);
    			}
    		}
    	}
    	return(true);
    }

    /**
     * This is the mask-search counterpart of pruneCluesToLimit.
     */
    private boolean pruneCluesToLimitOnGrid(byte [][]board, byte [][]guide,int limit) {
    	int countClues = 81;
    	byte remaining[][] = new byte[9][9];
    	CellCandidates clues = new CellCandidates(81);
    	clues.fillAll(true);
    	while(clues.getCount() > 0) {
    		int idx = clues.randomIndex();
    		clues.clearIndex(idx);
    		idx--; 
    		int i = idx / 9;
    		int c1 = idx % 9;
    		copyGrid(remaining,board);
    		remaining[i][c1] = 0;
    		if(countSolutionsWithGrid(remaining,MODE_SINGLES_ONLY,guide) > 0) {
    			board[i][c1] = 0;
    			countClues--;
    		}
    		if(countClues < limit)
    			return(true);
    	}
    	return(true);
    }

    /**
     * This is the mask-search counterpart of pruneCluesUnique.
     */
    private boolean pruneCluesUniqueOnGrid(byte [][]board, byte [][]guide) {
    	byte remaining[][] = new byte[9][9];
    	CellCandidates clues = new CellCandidates(81);
    	clues.fillAll(true);
    	while(clues.getCount() > 0) {
    		int idx = clues.randomIndex();
    		clues.clearIndex(idx);
    		idx--; 
    		int i = idx / 9;
    		int c1 = idx % 9;
    		if(board[i][c1] != 0) {
    		copyGrid(remaining,board);
    		remaining[i][c1] = 0;
    			if( countSolutionsWithGrid(remaining,MODE_COUNT_TWO, guide)==1) 
    				board[i][c1] = 0;
    		}
    	}
    	return(true);
    }

    /**
     * This is the mask-search counterpart of pruneCluesUpTo.
     */
    private boolean pruneCluesUpToOnGrid(byte [][]board, byte [][]guide,int limit) {
    	int ct = 0;
    	byte remaining[][] = new byte[9][9];
    	CellCandidates clues = new CellCandidates(81);
    	clues.fillAll(true);
    	while(clues.getCount() > 0) {
    		int idx = clues.randomIndex();
    		clues.clearIndex(idx);
    		idx--; 
    		int i = idx / 9;
    		int c1 = idx % 9;
    		if(board[i][c1] != 0) {
    		copyGrid(remaining,board);
    			remaining[i][c1] = 0;
    			if(countSolutionsWithGrid(remaining,MODE_COUNT_TWO, guide)==1) { 
    				board[i][c1] = 0;
    				ct++; 
    				if(ct >= limit)
    					return(true);
    			}
    		}
    	}
    	return(true);
    }

    // Backtracking search on the cell with the fewest candidates; returns the number of solutions found.
    private int countSetSolutions() {
    	int total = 0;
    	CellCandidates []guideSets = null;
    	int px, py;
    	px = -1;
    	py = -1;
    	// row and col are fields here, which works because this scan ends before any recursive
    	// call.
    	minCandidates = 10;
    	for(row  = 0; row < 9; row++) { 
    		for(col = 0; col < 9; col++) {
    			if(puzzle[row][col] == 0) { 
    				if(cellSets[row][col].getCount() < minCandidates) {
    					px = row;
    					py = col;
    					minCandidates = cellSets[row][col].getCount();
    					// An empty cell with no candidates left means this branch cannot be
    					// completed.
    					if(minCandidates == 0) {
    						return(0);
    					}
    				}
    			}
    		}
    	}
    	// minCandidates still at 10 means no empty cell was found, so the grid is complete and
    	// counts as one solution.
    	if(minCandidates == 10) {
    		return(1);
    	}
    	CellCandidates removed;
    	// The chosen cell's set is copied because placements made during recursion change
    	// cellSets[px][py] while its values are still being tried.
    	CellCandidates s = new CellCandidates (cellSets[px][py]);
    	// Singles mode refuses to guess, so the first cell that needs a choice makes the whole
    	// count 0.
    	if(solutionLimit == MODE_SINGLES_ONLY && s.getCount() > 1)
    		return(0);
    	// guideSets keeps, for each direction (0 up, 1 down, 2 left, 3 right), the values
    	// placeInSets strips from that neighbour, so they can be restored on backtrack. Only
    	// indices 0 to 3 of the nine are used.
    	if(guide != null) { 
    		guideSets = new CellCandidates[9]; 
    		for(row = 0; row < 9; row++) {
    			guideSets[row] = new CellCandidates(9);
    			guideSets[row].fillAll(false);
    		}
    	}
    	// removed collects the one-based indices of the cells whose set lost the placed value.
    	removed = new CellCandidates(81);
    	while(s.getCount() > 0) {
	        	// Candidate values are tried in random order, which is what makes solve produce
	        	// random grids.
	        	int nEntry = s.randomIndex();
	        	s.clearIndex(nEntry);
	        	removed.fillAll(false);
	        	placeInSets(puzzle,cellSets,px,py,nEntry,removed,guide,guideSets);
	        	int ct = countSetSolutions();
	        	// These early returns skip the undo below, so the placements of the solution
	        	// remain in puzzle.
	        	if(ct > 0) { 
	        		total += ct;
	        		if(total > 0 && solutionLimit == MODE_FIRST_SOLUTION)
	        			return(total);
	        		else if(total > 1)
	        			return(total);
	        	}
	        	// restoreCell puts the value back into every recorded cell and blanks (px,py); the
	        	// guide trims are restored separately afterwards.
	        	restoreCell(puzzle,cellSets,px,py,removed);
	    		if(guideSets != null) {
	        		// A direction is only filled when that neighbour exists inside the box, so a
	        		// non-empty set never indexes outside the box.
	        		for(int dir = 0; dir < 4; dir++) { 
	        			while(guideSets[dir].getCount() > 0) {
	        				int idx = guideSets[dir].randomIndex();
	        				guideSets[dir].clearIndex(idx);
	        				if(dir == 0)
	        					cellSets[px-1][py].setIndex(idx);
	        				else if(dir == 1)
	        					cellSets[px+1][py].setIndex(idx);
	        				else if(dir == 2)
	        					cellSets[px][py-1].setIndex(idx);
	        				else if(dir == 3)
	        					cellSets[px][py+1].setIndex(idx);
	        			}
	        		} 
	        	}

    	}
    	return(total);
    }
            

    // Bitmask-based search; returns -2 when the node limit is exceeded.
    private int countGridSolutions() {
    	int total = 0;
    	int px, py;
    	px = -1;
    	py = -1;
    	minCandidates = 10; 
    	// The budget only counts when nodeLimit is positive, and a -2 result passes up unchanged
    	// through every level.
    	if(nodeLimit > 0) {
    		nodeCount++;
    		if(nodeCount > nodeLimit)
    			return(-2);
    	}
    	for(row  = 0; row < 9; row++) { 
    		for(col = 0; col < 9; col++) {
    			if(puzzle[row][col] == 0) { 
    				if(candidates.candidateCount(row,col) < minCandidates) {
    					px = row;
    					py = col;
    					minCandidates = candidates. candidateCount(row,col);
    					if(minCandidates == 0) {
    						return(0);
    					}
    				}
    			}
    		}
    	}
    	if(minCandidates == 10) {
    		return(1);
    	}
    	// s is a copy of the mask, so the loop can use up its bits while recursion edits the
    	// board.
    	short s = candidates.cells[px][py];
    	// As in the set search, singles mode returns 0 at the first cell that still needs a
    	// choice.
    	if(solutionLimit == MODE_SINGLES_ONLY && minCandidates > 1)
    		return(0);
        // Each level has its own undo records: placed marks every cell this branch fills,
        // including singles, and removed records every candidate bit it clears.
        boolean[][] placed= new boolean[9][9];
        SudokuBoard removed = new SudokuBoard();
    	while(s != 0) {
	        	int nEntry = candidates.pickFromMask(s);
	        	// Clearing the chosen value's bit from s ensures each candidate is tried only
	        	// once.
	        	s = (short)(s & (~ SudokuBoard.bitValues[nEntry]));
	        	removed.clearCells();
	            clearFlags(placed);
	        	// After the placement, hidden and naked singles are filled repeatedly until a pass
	        	// places nothing. All of it is logged in removed and placed, so one undo reverts
	        	// the whole branch.
	        	if(placeInGrid(puzzle,candidates,px,py,nEntry,removed,guide, placed)) {
		        	while(propagateHiddenSinglesTracked(candidates,puzzle,guide, removed, placed)); 
			        	int ct = countGridSolutions();
		        	if(ct > 0) {
		            	total += ct;
		        		if(total > 0 && solutionLimit == MODE_FIRST_SOLUTION)
		        			return(total);
		        		else if(total > 1)
		        			return(total);
		        	}
		        	// -2 means the budget ran out somewhere below, so the count is abandoned
		        	// without undoing the placements.
		        	if(ct == -2)
		        		return(-2);
	        	}
	        	// Blanks (px,py) and every cell flagged in placed, then ORs the removed bits back
	        	// into the board.
	        	restoreCellState(puzzle,candidates,px,py,removed,placed); 
    		
    	}
    	return(total);
    }
       
    private void clearFlags(  boolean [][]b) {
        for (int i=0;i<9;i++) {
            for (int j=0;j<9;j++) {
            	b[i][j] = false;
            }
        }
    }

    /**
     * Writes val into b and removes it from every cell of row x, column y and the box, logging in
     * removed the one-based index of each cell whose set actually changed. When guideSets is
     * given, it also trims the in-box neighbours by the inequality and logs those values by
     * direction.
     */
    private void placeInSets( byte [][]b,  CellCandidates [][]cellSets, int x, int y, int val,  CellCandidates removed,
    		byte [][]guide, CellCandidates []guideSets) { 
    	b[x][y] = (byte)val;
    	for(idx = 0; idx < 9; idx++){
    		// clearIndex reports whether the value was present, so only real removals are logged
    		// and the undo restores exactly those.
    		if(cellSets[idx][y].clearIndex(val))
    			removed.setIndex(((idx*9)+y)+1);
    		if(cellSets[x][idx].clearIndex(val))
    			removed.setIndex(((x*9)+idx)+1);
    	}
    	// Box cells are visited by offset, at row (k%3)*3+idx2 and column (k/3)*3+idx, which
    	// matches blockCellRow and blockCellCol.
    	int k = blockOf(x,y);
    	for(idx = 0; idx < 3; idx++) {
        	for(idx2 = 0; idx2 < 3; idx2++) {
            	if(cellSets[((k%3)*3)+idx2][((k/3)*3)+idx].clearIndex(val))
            		removed.setIndex(((((k%3)*3)+idx2)*9)+(((k/3)*3)+idx)+1);
        	}
        }
        if(guideSets != null) { 
        	// A neighbour above in the same box exists only when x is not on the box's first row.
        	if((x % 3) > 0) { 
            	// If the guide makes this cell larger than the one above, that cell cannot hold
            	// val+1 to 9; otherwise it cannot hold 1 to val-1. For example, val 6 with a
            	// larger guide value here clears 7, 8 and 9 from the cell above.
            	if(guide[x][y] > guide[x-1][y]) {
            		for(idx = val + 1; idx <= 9; idx++) { 
                    	if( cellSets[x-1][y].clearIndex(idx))
                    		guideSets[0].setIndex(idx);
            		}
            	}
            	else { 
            		for(idx = 1; idx < val; idx++) { 
                    	if( cellSets[x-1][y].clearIndex(idx))
                    		guideSets[0].setIndex(idx);
            		}
            	}            		
        	}
        	if((x % 3) < 2) { 
            	if(guide[x][y] > guide[x+1][y]) {
            		for(idx = val + 1; idx <= 9; idx++) { 
                    	if( cellSets[x+1][y].clearIndex(idx))
                    		guideSets[1].setIndex(idx);
            		}
            	}
            	else { 
            		for(idx = 1; idx < val; idx++) { 
                    	if( cellSets[x+1][y].clearIndex(idx))
                    		guideSets[1].setIndex(idx);
            		}
            	}            		
        	}
        	if((y % 3) > 0) { 
            	if(guide[x][y] > guide[x][y-1]) {
            		for(idx = val + 1; idx <= 9; idx++) { 
                    	if( cellSets[x][y-1].clearIndex(idx))
                    		guideSets[2].setIndex(idx);
            		}
            	}
            	else { 
            		for(idx = 1; idx < val; idx++) { 
                    	if( cellSets[x][y-1].clearIndex(idx))
                    		guideSets[2].setIndex(idx);
            		}
            	}            		
        	}
        	if((y % 3) < 2) { 
            	if(guide[x][y] > guide[x][y+1]) {
            		for(idx = val + 1; idx <= 9; idx++) { 
                    	if( cellSets[x][y+1].clearIndex(idx))
                    		guideSets[3].setIndex(idx);
            		}
            	}
            	else { 
            		for(idx = 1; idx < val; idx++) { 
                    	if( cellSets[x][y+1].clearIndex(idx))
                    		guideSets[3].setIndex(idx);
            		}
            	}            		
        	}
        }
    }
    
    /**
     * This is the mask counterpart of placeInSets. It writes val, flags the cell in placed when
     * that array is given, clears the val bit from the row, column and box, and ORs each cleared
     * bit into removed so restoreCellState can OR it back. Unlike placeInSets, the inequality trim
     * runs whenever guide is non-null.
     */
    private boolean placeInGrid(  byte [][]b, SudokuBoard candidates, int x, int y, int val, SudokuBoard removed,  byte [][]guide , boolean [][]placed) {
    	
    	b[x][y] = (byte)val;
    	if(placed != null)
    		placed[x][y] = true;
    	for(idx = 0; idx < 9; idx++){
        	// Only bits that are actually set are logged, so the undo never adds a bit the board
        	// did not have.
        	if((candidates.cells[idx][y] & SudokuBoard.bitValues[val]) != 0) {
        		removed.cells[idx][y] = (short)(removed.cells[idx][y] | SudokuBoard.bitValues[val]);
        		candidates.cells[idx][y] = (short)(candidates.cells[idx][y] & ~SudokuBoard.bitValues[val]);
        	}
        	if((candidates.cells[x][idx] & SudokuBoard.bitValues[val]) != 0) {
        		removed.cells[x][idx] = (short)(removed.cells[x][idx] | SudokuBoard.bitValues[val]);
        		candidates.cells[x][idx] = (short)(candidates.cells[x][idx] & ~SudokuBoard.bitValues[val]);
        	}
    	}
    	int k = blockOf(x,y);
    	for(idx = 0; idx <9; idx++) {
    		int row = blockCellRow(k,idx);
    		int col = blockCellCol(k,idx);
    		// Box cells that share row x or column y were already handled by the loops above, so
    		// they are skipped.
    		if((row!=x)&&(col!=y)) {
    			if((candidates.cells[row][col] & SudokuBoard.bitValues[val]) != 0) {
    				removed.addCandidate(row,col,val);
            		candidates.cells[row][col] = (short)(candidates.cells[row][col] & ~SudokuBoard.bitValues[val]);
    			}
    		}
    	}
        if(guide != null) { 
        	if((x % 3) > 0) { 
            	if(guide[x][y] > guide[x-1][y]) {
        			// Here the guide makes this cell larger than the one above, so that neighbour
        			// loses the bits in highMasks[val]; idx briefly holds exactly those bits so
        			// they go into the undo record. The other branch does the same with lowMasks.
        			idx = candidates.cells[x-1][y] & SudokuBoard.highMasks[val];
        			candidates.cells[x-1][y] = (short)(candidates.cells[x-1][y] & ~SudokuBoard.highMasks[val]);
        			removed.cells[x-1][y] = (short)(removed.cells[x-1][y] | idx);
            	}
            	else { 
        			idx = candidates.cells[x-1][y] & SudokuBoard.lowMasks[val];
        			candidates.cells[x-1][y] = (short)(candidates.cells[x-1][y]  & ~SudokuBoard.lowMasks[val]);
        			removed.cells[x-1][y] = (short)(removed.cells[x-1][y] | idx);
            	}            		
        	}
        	if((x % 3) < 2) { 
            	if(guide[x][y] > guide[x+1][y]) {
        			idx = candidates.cells[x+1][y] & SudokuBoard.highMasks[val];
        			candidates.cells[x+1][y] = (short)(candidates.cells[x+1][y] & ~SudokuBoard.highMasks[val]);
        			removed.cells[x+1][y] = (short)(removed.cells[x+1][y] | idx);
            	}
            	else { 
        			idx = candidates.cells[x+1][y] & SudokuBoard.lowMasks[val];
        			candidates.cells[x+1][y] = (short)(candidates.cells[x+1][y] & ~SudokuBoard.lowMasks[val]);
        			removed.cells[x+1][y] = (short)(removed.cells[x+1][y] | idx);
            	}            		
        	}
        	if((y % 3) > 0) { 
            	if(guide[x][y] > guide[x][y-1]) {
        			idx = candidates.cells[x][y-1] & SudokuBoard.highMasks[val];
        			candidates.cells[x][y-1] = (short)(candidates.cells[x][y-1] & ~SudokuBoard.highMasks[val]);
        			removed.cells[x][y-1] = (short)(removed.cells[x][y-1] | idx);
            	}
            	else { 
        			idx = candidates.cells[x][y-1] & SudokuBoard.lowMasks[val];
        			candidates.cells[x][y-1] = (short)(candidates.cells[x][y-1] & ~SudokuBoard.lowMasks[val]);
        			removed.cells[x][y-1] = (short)(removed.cells[x][y-1] | idx);
            	}            		
        	}
        	if((y % 3) < 2) { 
            	if(guide[x][y] > guide[x][y+1]) {
        			idx = candidates.cells[x][y+1] & SudokuBoard.highMasks[val];
        			candidates.cells[x][y+1] = (short)(candidates.cells[x][y+1] & ~SudokuBoard.highMasks[val]);
        			removed.cells[x][y+1] = (short)(removed.cells[x][y+1] | idx);
            	}
            	else { 
        			idx = candidates.cells[x][y+1] & SudokuBoard.lowMasks[val];
        			candidates.cells[x][y+1] = (short)(candidates.cells[x][y+1] & ~SudokuBoard.lowMasks[val]);
        			removed.cells[x][y+1] = (short)(removed.cells[x][y+1] | idx);
            	}            		
        	}
        }
        return(true);
        
    }
    
    /**
     * r is a box number. The method reads lowBound and highBound as computeBoxBounds left them for
     * that same box, so it must follow that call box by box. Values below the lower and above the
     * upper bound are removed.
     */
    private void refreshBoxSets(  CellCandidates [][]cellSets,  CellCandidates []guideSets, int r) { 
    	for(idx = 0; idx < 9; idx++) { 
    		row = blockCellRow(r,idx);
    		col = blockCellCol(r,idx);
            // Clears 1 to lowBound-1 and highBound+1 to 9, so bounds of [3,7] remove 1, 2, 8 and
            // 9. guideSets, when given, is indexed here by box position, not by direction.
            for(idx2 = 1; idx2 < lowBound[idx]; idx2++) { 
        		if(cellSets[row][col].clearIndex(idx2) && guideSets != null)
        			guideSets[idx].setIndex(idx2);
            }
            for(idx2 = highBound[idx] + 1; idx2 <= 9; idx2++) { 
        		if(cellSets[row][col].clearIndex(idx2) && guideSets != null)
            		guideSets[idx].setIndex(idx2);
            }
        }
    }

    /**
     * Mask version of refreshBoxSets with the same ordering rule. removed is optional and collects
     * the cleared bits for undo.
     */
    private void clearBoundBits(  SudokuBoard candidates, SudokuBoard removed, int r) { 
    	for(idx = 0; idx < 9; idx++) { 
    		row = blockCellRow(r,idx);
    		col = blockCellCol(r,idx);
            // idx2 first captures the bits about to be cleared, so the undo record gets exactly
            // those bits.
            idx2 = candidates.cells[row][col] & SudokuBoard.lowMasks[lowBound[idx]];
    		candidates.cells[row][col] = (short)(candidates.cells[row][col] & ~SudokuBoard.lowMasks[lowBound[idx]]); 
    		if(removed != null)
    			removed.cells[row][col] =(short) (removed.cells[row][col] | idx2);
            idx2 = candidates.cells[row][col] & SudokuBoard.highMasks[highBound[idx]];
    		candidates.cells[row][col] = (short)(candidates.cells[row][col] & ~SudokuBoard.highMasks[highBound[idx]]); 
    		if(removed != null)
    			removed.cells[row][col] = (short)(removed.cells[row][col] | idx2);
    	}
    }

    /**
     * Same as clearBoundBits, but it reads the per-cell lowerLimits and upperLimits, so it must
     * follow computeBoxLimits for box r.
     */
    private void clearLimitBits(  SudokuBoard candidates, SudokuBoard removed, int r) { 
    	for(idx = 0; idx < 9; idx++) { 
    		row = blockCellRow(r,idx);
    		col = blockCellCol(r,idx);
            // The limits are indexed here by grid coordinates, not by box position.
            idx2 = candidates.cells[row][col] & SudokuBoard.lowMasks[lowerLimits[row][col]];
    		candidates.cells[row][col] = (short)(candidates.cells[row][col] & ~SudokuBoard.lowMasks[lowerLimits[row][col]]); 
    		if(removed != null)
    			removed.cells[row][col] = (short)(removed.cells[row][col] | idx2);
            idx2 = candidates.cells[row][col] & SudokuBoard.highMasks[upperLimits[row][col]];
    		candidates.cells[row][col] = (short)(candidates.cells[row][col] & ~SudokuBoard.highMasks[upperLimits[row][col]]); 
    		if(removed != null)
    			removed.cells[row][col] = (short)(removed.cells[row][col] | idx2);
    	}
    }

    /**
     * Undoes one placeInSets call. It reads the value from the puzzle before blanking the cell,
     * then returns that value to every cell logged in removed, which ends up empty. The guide
     * trims are not part of this record.
     */
    private void restoreCell(  byte [][]puzzle,  CellCandidates [][]cellSets, int x, int y,  CellCandidates removed) {
    	byte val = puzzle[x][y];
        fail(val == 0);
    	puzzle[x][y] = 0;
    	// Drains removed in random order; the order does not matter because each entry only sets
    	// one value back.
    	while(removed.getCount() > 0) {
    		int idx = removed.randomIndex();
    		removed.clearIndex(idx);
    		idx--; 
    		int xx = idx / 9;
    		int yy = idx % 9;
    		cellSets[xx][yy].setIndex(val);
    	}
    }

    /**
     * Rebuilds the board by OR, which works because removed holds only bits that were set when
     * they were cleared.
     */
    private void restoreCellState(  byte [][]puzzle,  SudokuBoard candidates, int x, int y,  SudokuBoard removed,  boolean [][]placed) {
    	puzzle[x][y] = 0;
    	for(idx = 0; idx < 9; idx++) { 
    		for(idx2 = 0; idx2 < 9; idx2++) { 
    	        // Every cell the branch filled through propagation is blanked, not only (x,y).
    	        if(placed[idx][idx2])
    	        	puzzle[idx][idx2] = 0;
            	candidates.cells[idx][idx2] = (short)(candidates.cells[idx][idx2] | removed.cells[idx][idx2]);
        	}
    	}
    }


    /**
     * Folds the sign of nextInt and then takes the remainder by max; for max 9 and a draw of -23
     * the result is 23 % 9 = 5.
     */
    public static int randomBelow(int max) {
        int nr = random.nextInt();
        if(nr < 0)
            nr *= -1;
        nr %= max;
        return(nr);
    }
    
    /**
     * Boxes are numbered down first: x/3 selects the box row, and y/3 adds three for each box
     * column. For example, (4,7) gives 1 + 2*3 = 7, and blockCellRow(7,0) and blockCellCol(7,0)
     * give back (3,6).
     */
    public  static int blockOf(int x, int y) {
    	return((x/3)+((y/3)*3));
    }
    public static boolean sameBlock(int x, int y,int xx,int yy) { 
    	return(blockOf(x,y)==blockOf(xx,yy));
    }
    

    private void  clearGrid(  byte [][]b) {
    	for( int i = 0; i < 9; i++) { 
    		for( int c1 = 0; c1 < 9; c1++) {
    			b[i][c1] = 0;
    		}
    	}
    }
    
    static boolean gridsEqual(  byte [][]p1,  byte [][]p2) {
		for(int i = 0; i < 9; i++) { 
			for(int c1 = 0; c1 < 9; c1++) { 
				if(p1[i][c1] != p2[i][c1]) 
					return(false);
			}
		}
		return(true);
	}

    /**
     * Prints the rows with a separator every three rows and bars every three columns, then prints
     * the number of nonzero cells when the grid is not full.
     */
    public void printGrid(byte [][]p) {
        int hints;
        hints = 0;
        for(int c1 = 0; c1 < 9; c1++) {
            if(( c1% 3) == 0)
            	System.out.println("---------------------------");
			for(int i = 0; i < 9; i++) {
                if(( i% 3) == 0)
                	System.out.print(" | ");
                System.out.print(""+p[c1][i]+" ");
                if(p[c1][i] != 0)
                	hints++;
            }
            System.out.print(" | ");
            System.out.println();
        }
        System.out.println("---------------------------");
        if(hints != 81)
        	System.out.println("hints =  "+hints);
    }

    
    // Solves a random grid into solution and repeats until its inequality layout has a unique answer.
    public long generateSolution(  byte [][]puzzle,  byte [][]solution) {
    	
    	int ct = -1;
    	long stats = 0;
    	
    	// A fresh board is created so that no earlier search state carries over.
    	candidates = new SudokuBoard();
    	do { 
	    	// Each round starts from a blank puzzle and a new random full grid, and that grid
	    	// serves as the guide for every later step of the round.
	    	clearGrid(puzzle); 
	    	clearGrid(solution); 
	    	solve(solution);
	    	
	        // Every cell's candidates are reset because the previous round's deductions are still
	        // in the board.
	        for(int i = 0; i < 9; i++) { 
	    		for(int c1 = 0; c1 < 9; c1++) {
	    			candidates.cells[i][c1] = SudokuBoard.allCandidates;
	    		}
	    	}

	        for(int i = 0; i < 9; i++) { 
	            // puzzle is blank, so every cell gets its bounds from the inequality chains of its
	            // box, tightened by compareBoxBounds.
	            computeBoxLimits(puzzle,solution,i);
	        }
	            
	        for(int i = 0; i < 9; i++) { 
	            clearLimitBits(candidates, null, i);
	        }
	        while(propagateHiddenSingles(candidates,puzzle,solution)); 
	           
	        // Propagation has filled puzzle as far as singles reach, and the number of filled
	        // cells decides the next step.
	        int solvedCells = 0;
	        for(int r = 0; r < 9; r++) { 
	            for(int c = 0; c < 9; c++) {
	            	if(puzzle[r][c]!=0)
	            		solvedCells++;
	            }
	        }
	        // The budget and node counter are set here so that the bounded search below starts
	        // from zero each round.
	        nodeLimit = NODE_LIMIT;
	        nodeCount = 0;
	        // A full grid from propagation alone means the inequalities fix the solution, so it is
	        // accepted without a search.
	        if(solvedCells == 81) { 
	        	ct = 1;
	        }
		    else if(solvedCells > CLUE_THRESHOLD) { 
		    	// Counts with MODE_COUNT_TWO and the full grid as guide; only a result of 1 ends
		    	// the loop, and any other result starts a new round. When 60 or fewer cells were
		    	// filled, ct keeps its last value, which is never 1 at that point, so the round
		    	// also repeats.
		    	ct = countSolutionsOn(puzzle,candidates,MODE_COUNT_TWO,solution);
		    }
	    } while(ct!= 1);
       	// puzzle is blanked and nodeLimit is set back to -1 so later searches run without a
       	// budget; solution keeps the accepted grid.
       	clearGrid(puzzle); 
        nodeLimit = -1;
    	return(stats);
    }

    
   /**
    * Makes one pass over the index r, using it at once as row r, column r and box r. For each
    * digit it records where that digit can go in each unit. A digit with exactly one place whose
    * cell is still empty is placed through placeAndPrune, which also updates the limits by the
    * guide. Naked singles in row r follow, and the method returns whether anything was placed, so
    * callers loop until it returns false.
    */
   boolean propagateHiddenSingles(  SudokuBoard candidates, byte [][]p,  byte [][]guide) { 
    	
        int []rows=new int[9];
        int []cols=new int[9];
        int []boxes=new int[9];
        
    	boolean f = false;
        for(int r=0; r < 9; r++) {
        	// -2: no position seen yet, -1: more than one position
        	for(int i = 0; i < 9; i++) 
        		boxes[i] = cols[i] = rows[i] = -2;
        	for(int c=0; c < 9; c++) {
        		for(int i = 0; i < 9; i++) { 
        			// rows[i] ends as the column of the only cell in row r that allows digit i+1.
        			if(rows[i] != -1 && candidates.hasCandidate(r,c,i+1)) {
        				if(rows[i] == -2)
        					rows[i] = c;
        				else 
        					rows[i] = -1; 
        			}
        			// hasCandidate(c,r,...) reads column r, so cols[i] holds a row index.
        			if(cols[i] != -1 && candidates.hasCandidate(c,r,i+1)) {
        				if(cols[i] == -2)
        					cols[i] = c;
        				else 
        					cols[i] = -1; 
        			}
        			// For box r, c is a position within the box, and the stored position is turned
        			// back into coordinates by blockCellRow and blockCellCol.
        			if(boxes[i] != -1 && candidates.hasCandidate(blockCellRow(r,c),blockCellCol(r,c),i+1)) {
        				if(boxes[i] == -2)
        					boxes[i] = c;
        				else 
        					boxes[i] = -1; 
        			}
        		}
        	}

        	for(int i = 0; i < 9; i++) {
        		if(rows[i] >= 0) { 
        			// A filled cell keeps its own digit's bit after placeAndPrune, so a digit
        			// already placed shows up as a single again; this empty check skips it.
        			if(p[r][rows[i]]==0) {
        				f = true;
        				placeAndPrune(p,candidates,r,rows[i],i+1,guide);
        			}
        		}
        		if(cols[i] >= 0) { 
        			if(p[cols[i]][r]==0) {
        				f = true;
        				placeAndPrune(p,candidates,cols[i],r,i+1,guide);
        			}
        		}
        		if(boxes[i] >= 0) { 
        			if(p[blockCellRow(r,boxes[i])][blockCellCol(r,boxes[i])]==0) {
        				placeAndPrune(p,candidates,blockCellRow(r,boxes[i]),blockCellCol(r,boxes[i]),i+1,guide);
        				f = true;
        			}
        		}
        	}
        	for(int c=0; c < 9; c++) {
        	    // A cell left with one candidate is filled with that candidate.
        	    if(p[r][c] == 0 && candidates.candidateCount(r,c)==1) {
        	    	f = true;
       				placeAndPrune(p,candidates,r,c,candidates.randomCandidate(r,c),guide);
        	    }
        	    
        	}
    	}
    return(f);
    }

   /**
    * Makes the same pass as propagateHiddenSingles, but places through placeInGrid, so every
    * cleared bit and filled cell lands in removed and placed and countGridSolutions can undo a
    * whole branch at once. lowerLimits and upperLimits are not updated here.
    */
   boolean propagateHiddenSinglesTracked(  SudokuBoard candidates, byte [][]p,  byte [][]guide, SudokuBoard removed, boolean [][]placed) { 
   	
       int []rows=new int[9];
       int []cols=new int[9];
       int []boxes=new int[9];
       
   	boolean f = false;
       for(int r=0; r < 9; r++) {
       	for(int i = 0; i < 9; i++) 
       		boxes[i] = cols[i] = rows[i] = -2;
       	for(int c=0; c < 9; c++) {
       		for(int i = 0; i < 9; i++) { 
       			if(rows[i] != -1 && candidates.hasCandidate(r,c,i+1)) {
       				if(rows[i] == -2)
       					rows[i] = c;
       				else 
       					rows[i] = -1; 
       			}
       			if(cols[i] != -1 && candidates.hasCandidate(c,r,i+1)) {
       				if(cols[i] == -2)
       					cols[i] = c;
       				else 
       					cols[i] = -1; 
       			}
       			if(boxes[i] != -1 && candidates.hasCandidate(blockCellRow(r,c),blockCellCol(r,c),i+1)) {
       				if(boxes[i] == -2)
       					boxes[i] = c;
       				else 
       					boxes[i] = -1; 
       			}
       		}
       	}

       	
       	for(int i = 0; i < 9; i++) {
       		if(rows[i] >= 0) { 
       			if(p[r][rows[i]]==0) {
       				f = true;
       				placeInGrid(p,candidates,r,rows[i],i+1,removed,guide, placed);
       			}
       		}
       		if(cols[i] >= 0) { 
       			if(p[cols[i]][r]==0) {
       				f = true;
       				placeInGrid(p,candidates,cols[i],r,i+1,removed,guide, placed);
       			}
       		}
       		if(boxes[i] >= 0) { 
       			if(p[blockCellRow(r,boxes[i])][blockCellCol(r,boxes[i])]==0) {
       				placeInGrid(p,candidates,blockCellRow(r,boxes[i]),blockCellCol(r,boxes[i]),i+1,removed,guide,placed);
       				f = true;
       			}
       		}
       	}
       	for(int c=0; c < 9; c++) {
       	    if(p[r][c] == 0 && candidates.candidateCount(r,c)==1) {
       	    	f = true;
      				placeInGrid(p,candidates,r,c,candidates.randomCandidate(r,c),removed,guide,placed);
       	    }
       	    
       	}
   	}
   return(f);
   }

    
    /**
     * Counts the in-box neighbours whose guide value exceeds this cell's, which is how many must
     * hold a larger value; neighbours across a box edge are ignored.
     */
    int countSmallerNeighbors( byte [][]grid, int r, int c) { 
    	int sm = 0;
    	
    	if((r % 3) > 0 && grid[r][c] < grid[r - 1][c])
    		sm++;
    	if((r % 3) < 2 && grid[r][c] < grid[r+1][c]) 
    		sm++;
    	if((c % 3) > 0 && grid[r][c] < grid[r][c - 1])
    		sm++;
    	if((c % 3) < 2 && grid[r][c] < grid[r][c+1])
    		sm++;
    	return(sm);
    }

    /**
     * Counts the in-box neighbours whose guide value is below this cell's, which is how many must
     * hold a smaller value.
     */
    int countGreaterNeighbors( byte [][]grid, int r, int c) { 
    	int sm = 0;
    	
    	if((r % 3) > 0 && grid[r][c] > grid[r - 1][c])
    		sm++;
    	if((r % 3) < 2 && grid[r][c] > grid[r+1][c]) 
    		sm++;
    	if((c % 3) > 0 && grid[r][c] > grid[r][c - 1])
    		sm++;
    	if((c % 3) < 2 && grid[r][c] > grid[r][c+1])
    		sm++;
    	return(sm);
    }

    /**
     * This is the per-box version of computeCellStats, with the same six slots. It reads lowBound
     * and highBound by box position, so it describes the box that was loaded last, and it returns
     * 0.
     */
    int computeNeighborStats(   byte [][]grid, int r, int c,  int []stat) { 
    	stat[0] = 0;
    	stat[1] = 0;
    	stat[2] = 10;
    	stat[3] = 0;
    	stat[4] = 0;
    	stat[5] = 0;
    	
    	if((r % 3) > 0) { 
    		if(grid[r][c] > grid[r - 1][c]) {
    			stat[0]++;
    			if(lowBound[flatIndex(r-1,c)] > stat[4]) {
    				stat[4] = lowBound[flatIndex(r-1,c)];
    				stat[5] = 1;
    			} 
    			else if (lowBound[flatIndex(r-1,c)] == stat[4])
    				stat[5]++;
    		}
    		else {
    			stat[1]++;
    			if(highBound[flatIndex(r-1,c)] < stat[2]) {
    				stat[2] = highBound[flatIndex(r-1,c)];
    				stat[3] = 1;
    			} 
    			else if (highBound[flatIndex(r-1,c)] == stat[2]) 
    				stat[3]++;
    		}
    	}
    	if((r % 3) < 2) { 
    		if(grid[r][c] > grid[r + 1][c]) {
    			stat[0]++;
    			if(lowBound[flatIndex(r+1,c)] > stat[4]) {
    				stat[4] = lowBound[flatIndex(r+1,c)];
    				stat[5] = 1;
    			} 
    			else if (lowBound[flatIndex(r+1,c)] == stat[4]) 
    				stat[5]++;
    		}
    		else {
    			stat[1]++;
    			if(highBound[flatIndex(r+1,c)] < stat[2]) {
    				stat[2] = highBound[flatIndex(r+1,c)];
    				stat[3] = 1;
    			} 
    			else if (highBound[flatIndex(r+1,c)] == stat[2]) 
    				stat[3]++;
    		}
    	}
    	if((c % 3) > 0) { 
    		if(grid[r][c] > grid[r][c - 1]) {
    			stat[0]++;
    			if(lowBound[flatIndex(r,c-1)] > stat[4]) {
    				stat[4] = lowBound[flatIndex(r,c-1)];
    				stat[5] = 1;
    			} 
    			else if (lowBound[flatIndex(r,c-1)] == stat[4]) 
    				stat[5]++;
    		}
    		else {
    			stat[1]++;
    			if(highBound[flatIndex(r,c-1)] < stat[2]) {
    				stat[2] = highBound[flatIndex(r,c-1)];
    				stat[3] = 1;
    			} 
    			else if (highBound[flatIndex(r,c-1)] == stat[2]) 
    				stat[3]++;
    		}
    	}
    	if((c % 3) < 2) { 
    		if(grid[r][c] > grid[r][c + 1]) {
    			stat[0]++;
    			if(lowBound[flatIndex(r,c+1)] > stat[4]) {
    				stat[4] = lowBound[flatIndex(r,c+1)];
    				stat[5] = 1;
    			} 
    			else if (lowBound[flatIndex(r,c+1)] == stat[4]) 
    				stat[5]++;
    		}
    		else {
    			stat[1]++;
    			if(highBound[flatIndex(r,c+1)] < stat[2]) {
    				stat[2] = highBound[flatIndex(r,c+1)];
    				stat[3] = 1;
    			} 
    			else if (highBound[flatIndex(r,c+1)] == stat[2])
    				stat[3]++;
    		}
    	}
    	return(0);
    }
    
    // Tightens the bounds of (x,y) against a fixed neighbour (xx,yy): -1 contradiction, 1 changed, 0 unchanged.
    private int compareBoxBounds( byte [][]grid,int x, int y,int xx, int yy) {
        int a,b;
        int changed = 0;
    	
    	 a = flatIndex(x,y);
    	 b = flatIndex(xx,yy);
    	 // Only a neighbour already fixed to one value can tighten this cell, and a cell that is
    	 // already fixed needs no tightening.
    	 if(lowBound[b] !=highBound[b]) 
    		 return(0);
    	 if(lowBound[a] ==highBound[a]) 
    		 return(0);
    	 // This cell's minimum equals the neighbour's value, and cells in a box differ. If the
    	 // guide wants this cell smaller, no value fits; otherwise the minimum rises by one.
    	 if(lowBound[a] == lowBound[b]) {
    		 if(grid[x][y] <= grid[xx][yy]) 
    			 return(-1);
    		 lowBound[a]++;
    		 changed = 1;
    	 }
    	 else if(highBound[a] == lowBound[b]) {
    		 // This is the mirror case at the maximum: if the guide wants this cell larger, no
    		 // value fits; otherwise the maximum drops by one.
    		 if(grid[x][y] >= grid[xx][yy]) 
    			 return(-1);
    		 highBound[a]--;
    		 changed = 1;
    	 }
    	 else if((highBound[a] > lowBound[b]) && (lowBound[a] < lowBound[b])) {
    		 // A neighbour value strictly inside the range splits it. With a range of [2,7], a
    		 // neighbour of 5 and a smaller guide value give [2,4], while a larger guide value
    		 // gives [6,7].
    		 if(grid[x][y] < grid[xx][yy]) {
    			 highBound[a] = lowBound[b] - 1;
    			 changed = 1;
    		 }
    		 else {  
    			 lowBound[a] = lowBound[b] + 1;
    			 changed = 1;
    		 }
    	 }
    	 else { 
    		 // When the neighbour's value lies outside the range, the range must already be on the
    		 // guide's side of it; otherwise it is a contradiction.
    		 if(grid[x][y] < grid[xx][yy] && lowBound[a] > lowBound[b]) 
    			 return(-1);
    		 if(grid[x][y] > grid[xx][yy] && highBound[a] < lowBound[b]) 
    			 return(-1);
    	 }
    	 // A range that has become empty also counts as a contradiction.
    	 if(lowBound[a] > highBound[a]) 
    		 return(-1);
    	 if(changed != 0)
    		 return(1);
    	return(0);
    }
    

    
    /**
     * Prints box k's bounds as three lines. Position i has row offset i%3, so positions 0, 3 and 6
     * form the box's top row.
     */
    public void printBoxBounds( int k) { 
  	  System.out.println("box "+k);
  	  for(int i = 0; i < 9; i += 3) 
  		  System.out.print(""+lowBound[i]+"-"+highBound[i]+" | ");
  	  System.out.println("");
  	  for(int i = 1; i < 9; i += 3) 
  		  System.out.print(""+lowBound[i]+"-"+highBound[i]+" | ");
  	  System.out.println("");
  	  for(int i = 2; i < 9; i += 3) 
  		  System.out.print(""+lowBound[i]+"-"+highBound[i]+" | ");
  	  System.out.println("");
  	  System.out.println("--");
    }

  /**
   * For position i in box b, i%3 is the row offset and i/3 the column offset, which inverts
   * flatIndex within one box.
   */
  public int blockCellRow(int b, int i) {
	  return((b % 3)*3)+(i%3);
  }
  public int blockCellCol(int b, int i) {
	  return((b / 3)*3)+(i/3);
  }

  /**
   * Gives the box position of (x,y); for example, (4,7) gives 1 + 1*3 = 4.
   */
  public int flatIndex(int x, int y) {
	  return((x % 3)+((y%3)*3));
  }

  /**
   * Loads box k into lowBound and highBound. Clues fix both bounds; an empty cell gets 1 plus the
   * number of neighbours it must exceed, and 9 minus the number it must stay below. For example,
   * one smaller and two larger neighbours give [2,7]. It then repeats compareBoxBounds over each
   * in-box neighbour pair until a full sweep changes nothing, and returns false at the first
   * contradiction.
   */
  public boolean computeBoxBounds( byte [][]board, byte [][]grid, int k) { 
	  for(int i = 0; i < 9; i++) { 
		  int row=blockCellRow(k,i);
		  int col=blockCellCol(k,i);
		  if(board[row][col]!=0) { 
			  lowBound[i] = board[row][col];
			  highBound[i] = board[row][col];
		  }
		  else { 
			  highBound[i] = 9 - countSmallerNeighbors(grid,row,col);
			  lowBound[i] = 1 + countGreaterNeighbors(grid,row,col);
		  }
	  }
	  int changed;
	  // Each change only narrows a range of at most nine values, so the repetition ends.
	  do { 
		  changed =  0;
		  for(int i = 0; i < 9; i++) { 
			  int row=blockCellRow(k,i);
			  int col=blockCellCol(k,i);
			  int lastChanged = 0;
			  if((row%3) > 0) {   
				  lastChanged = compareBoxBounds(grid,row,col,row-1,col);
				  if(lastChanged == -1) { 
					  return(false);
				  }
				  if(lastChanged == 1)
					  changed = 1;
			  }
			  if((row%3) < 2) {   
				  lastChanged = compareBoxBounds(grid,row,col,row+1,col);
				  if(lastChanged == -1) 
					  return(false);
				  if(lastChanged == 1)
					  changed = 1;
			  }
			  if((col%3) > 0) {   
				  lastChanged = compareBoxBounds(grid,row,col,row,col-1);
				  if(lastChanged == -1) 
					  return(false);
				  if(lastChanged == 1)
					  changed = 1;
			  }
			  if((col%3) < 2) { 
				  lastChanged = compareBoxBounds(grid,row,col,row,col+1);
				  if(lastChanged == -1) { 
					  return(false);
				  }
				  if(lastChanged == 1)
					  changed = 1;
			  }
		  }
	  } while(changed!=0);
	  return(true);
  }

    /**
     * Checks val at (x,y) against the current board: no equal value elsewhere in the row, column
     * or box. With grid given, each filled box neighbour must compare with val the same way the
     * grid values compare. For example, if grid makes (x,y) smaller than the cell below and that
     * cell holds 4, val 6 fails.
     */
    public boolean isValidPlacement( byte [][]board,  int x,  int y,  int val,   byte [][]grid) { 
    	for(int i = 0; i < 9; i++) { 
    		if(i != y && board[x][i] == val) 
    			return false;
    		if(i != x && board[i][y] == val) 
    			return false;
    	}
    	int k = blockOf(x,y);
    	for(int i = 0; i < 3; i++) {
    		for(int j = 0; j < 3; j++) {
    			int xx = ((k%3)*3)+j;
    			int yy = ((k/3)*3)+i;
    			if((x != xx||y != yy) && board[xx][yy] == val)
    				return false;
    		}
    	}
    	if(grid != null) { 
    		if((x % 3) > 0 && board[x-1][y] != 0 && 
    				((grid[x][y] < grid[x-1][y]) != (val < board[x-1][y]))) 
    			return false;  
    		if((x % 3) < 2 && board[x+1][y] != 0 && 
    				((grid[x][y] < grid[x+1][y]) != (val < board[x+1][y]))) 
    			return false;  
    		if((y % 3) > 0 && board[x][y-1] != 0 && 
    				((grid[x][y] < grid[x][y-1]) != (val < board[x][y-1])))  
    			return false;
    		if((y % 3) < 2 && board[x][y+1] != 0 && 
    				((grid[x][y] < grid[x][y+1]) != (val < board[x][y+1]))) 
    			return false;   
    		
    	}
    	return(true);
    }

    /**
     * Prints lowerLimits and upperLimits for the whole grid, using the same layout as printGrid.
     */
    public void printBounds() {
    	for(int c1 = 0; c1 < 9; c1++)  {
            if(( c1% 3) == 0)
            	System.out.println("---------------------------");
			for(int i = 0; i < 9; i++) {
                if(( i% 3) == 0)
                	System.out.print(" | ");
                System.out.print(""+lowerLimits[c1][i]+"-"+upperLimits[c1][i]+" ");
            }
            System.out.print(" | ");
            System.out.println();
        }
        System.out.println("---------------------------");
    	
    }
    
    /**
     * Adds one neighbour (rr,cc) into stat. If the guide makes (r,c) larger, the neighbour counts
     * in slot 0 and competes for the highest lower limit in slots 4 and 5; otherwise it counts in
     * slot 1 and competes for the lowest upper limit in slots 2 and 3. A new extreme resets its
     * share count to 1, and a tie raises it.
     */
    void accumulateStats( byte [][]grid, int r, int c, int rr, int cc,  int []stat) {
		if(grid[r][c] > grid[rr][cc]) {
			stat[0]++;
			if(lowerLimits[rr][cc] > stat[4]) {
				stat[4] = lowerLimits[rr][cc];
				stat[5] = 1;
			} 
			else if (lowerLimits[rr][cc] == stat[4])
				stat[5]++;
		}
		else {
			stat[1]++;
			if(upperLimits[rr][cc] < stat[2]) {
				stat[2] = upperLimits[rr][cc];
				stat[3] = 1;
			} 
			else if (upperLimits[rr][cc] == stat[2]) 
				stat[3]++;
		}
    }
 
    
    /**
     * Resets stat and passes each in-box neighbour to accumulateStats; the return value is always
     * 0.
     */
    int computeCellStats(  byte [][]grid, int r, int c,   int []stat) { 
    	stat[0] = 0;
    	stat[1] = 0;
    	stat[2] = 10;
    	stat[3] = 0;
    	stat[4] = 0;
    	stat[5] = 0;
    	
    	if((r % 3) > 0) { 
    		accumulateStats(grid,r,c,r-1,c,stat);
    	}
    	if((r % 3) < 2) { 
    		accumulateStats(grid,r,c,r+1,c,stat);
    	}
    	if((c % 3) > 0) { 
    		accumulateStats(grid,r,c,r,c-1,stat);
    	}
    	if((c % 3) < 2) { 
    		accumulateStats(grid,r,c,r,c+1,stat);
    	}
    	return(0);
    }

    /**
     * The larger of two adjacent cells must exceed the smaller, which is at least the lower limit,
     * so when the lower limits are equal the larger cell's limit rises by one. For example, both
     * limits at 3 with (r1,c1) larger make its limit 4. Equal upper limits likewise lower the
     * smaller cell's limit by one.
     */
    void adjustBounds(  byte [][]grid, int r1, int c1, int r2,int c2) { 
		if(lowerLimits[r1][c1] == lowerLimits[r2][c2]) {
			if(grid[r1][c1] > grid[r2][c2])
				lowerLimits[r1][c1]++;
			else
				lowerLimits[r2][c2]++;
		}
		if(upperLimits[r1][c1] == upperLimits[r2][c2]) {
			if(grid[r1][c1] > grid[r2][c2])
				upperLimits[r2][c2]--;
			else
				upperLimits[r1][c1]--;
		}
    }
   
    /**
     * Resets groupStats and applies adjustBounds between (r,c) and each in-box neighbour. The
     * stats slots are filled only afterwards, by computeCellStats.
     */
    int updateCellStats(  byte [][]grid, int r, int c) { 
    	groupStats[0] = 0;
    	groupStats[1] = 0;
    	groupStats[2] = 10;
    	groupStats[3] = 0;
    	groupStats[4] = 0;
    	groupStats[5] = 0;
    	
    	if((r % 3) > 0) { 
    		adjustBounds(grid,r,c,r-1,c);
    	}
    	if((r % 3) < 2) { 
    		adjustBounds(grid,r,c,r+1,c);
    	}
    	if((c % 3) > 0) { 
    		adjustBounds(grid,r,c,r,c-1);
    	}
    	if((c % 3) < 2) { 
    		adjustBounds(grid,r,c,r,c+1);
    	}
    	return(0);
    }
   
    /**
     * This is the grid-wide version of computeBoxBounds. Empty cells start from the chain counts
     * of computeBounds, the box is tightened through the per-box arrays, and the result is written
     * back to lowerLimits and upperLimits. A final pass adjusts equal limits between neighbours
     * and uses fail to assert that the limits still leave room.
     */
    public boolean computeBoxLimits( byte [][]board, byte [][]grid, int k) { 
  	  for(int i = 0; i < 9; i++) { 
  		  int row=blockCellRow(k,i);
  		  int col=blockCellCol(k,i);
  		  if(board[row][col]!=0) { 
  			  lowerLimits[row][col] = board[row][col];
  			  upperLimits[row][col] = board[row][col];
  		  }
  		  else { 
  				  computeBounds(grid,row,col); 
  		  }
  		  // compareBoxBounds works on the per-box arrays, so the limits go there for the loop
  		  // below and come back after it.
  		  lowBound[i] = lowerLimits[row][col];
  		  highBound[i] = upperLimits[row][col];
  	  }
  	  int changed;
  	  do { 
  		  changed =  0;
  		  for(int i = 0; i < 9; i++) { 
  			  int row=blockCellRow(k,i);
  			  int col=blockCellCol(k,i);
  			  int lastChanged = 0;
  			  if((row%3) > 0) {   
  				  lastChanged = compareBoxBounds(grid,row,col,row-1,col);
  				  if(lastChanged == -1) { 
  					  return(false);
  				  }
  				  if(lastChanged == 1)
  					  changed = 1;
  			  }
  			  if((row%3) < 2) {   
  				  lastChanged = compareBoxBounds(grid,row,col,row+1,col);
  				  if(lastChanged == -1) 
  					  return(false);
  				  if(lastChanged == 1)
  					  changed = 1;
  			  }
  			  if((col%3) > 0) {   
  				  lastChanged = compareBoxBounds(grid,row,col,row,col-1);
  				  if(lastChanged == -1) 
  					  return(false);
  				  if(lastChanged == 1)
  					  changed = 1;
  			  }
  			  if((col%3) < 2) { 
  				  lastChanged = compareBoxBounds(grid,row,col,row,col+1);
  				  if(lastChanged == -1) { 
  					  return(false);
  				  }
  				  if(lastChanged == 1)
  					  changed = 1;
  			  }
  		  }
  	  } while(changed!=0);
  	  // The tightened per-box bounds go back into the grid-wide limits for box k.
  	  for(int i = 0; i < 9; i++) { 
  		  lowerLimits[blockCellRow(k,i)][blockCellCol(k,i)] = lowBound[i];
  		  upperLimits[blockCellRow(k,i)][blockCellCol(k,i)] = highBound[i];
  	  }
  	  for(int i  = 0; i < 9; i++) { 
  		  int row=blockCellRow(k,i);
  		  int col=blockCellCol(k,i);
  		  if(board[row][col]==0) { 
  			  // updateCellStats clears groupStats, so the stats are taken after it.
  			  updateCellStats(grid,row,col);
  			  computeCellStats(grid,row,col,groupStats);
  		  	// When the cell has smaller neighbours, the highest lower limit among them plus the
  		  	// number sharing it must stay within 9, or fail throws. For example, two smaller
  		  	// neighbours that both have lower limit 8 give 10.
  		  	if(groupStats[0] > 0) { 
  	  			if(groupStats[4] != 1) { 
  	  				if((groupStats[4]+groupStats[5]) > 9) 
  	  					fail(true);
  	  			}
  		  	}
  		  	// This is the mirror check: the lowest upper limit among the larger neighbours minus
  		  	// its share count must stay at least 1.
  		  	if(groupStats[1] > 0) { 
  	  			if(groupStats[2] != 9) { 
  	  				if((groupStats[2]-groupStats[3]) < 1) 
  	  					fail(true);
  	  			}
  		  	}

  		  }
  		  
  	  }
  	  return(true);
    }

    /**
     * Trims neighbour (xx,yy) by the guide after val is placed at (x,y). If the placed cell must
     * be larger, the neighbour loses highMasks[val] and its upper limit drops to at most val-1;
     * otherwise it loses lowMasks[val] and its lower limit rises to at least val+1. For example,
     * val 5 with a smaller neighbour whose upper limit is 8 makes that limit 4.
     */
    private void removeBoundBit( SudokuBoard candidates,int val, int x, int  y, int xx, int yy, byte [][]grid ) { 
    	if(grid[x][y] > grid[xx][yy]) {
    		candidates.cells[xx][yy] = (short)(candidates.cells[xx][yy] & ~SudokuBoard.highMasks[val]);
    		if(upperLimits[xx][yy] >= val) {	
    			upperLimits[xx][yy] = val - 1;
    		}
    	}
    	else { 
    		candidates.cells[xx][yy] = (short)(candidates.cells[xx][yy] & ~SudokuBoard.lowMasks[val]);
    		if(lowerLimits[xx][yy] <= val) {
    			lowerLimits[xx][yy] = val + 1;
    		}
    	}
    }
    
    /**
     * Places val without keeping an undo record. It clears val's bit from the row, the column and
     * the other box cells, trims the in-box neighbours through removeBoundBit, then fixes the
     * cell's limits to val.
     */
    private void placeAndPrune( byte [][]b, SudokuBoard candidates, int x, int y, int val,  byte [][]guide) { 
    	b[x][y] = (byte)val;
    	for(idx = 0; idx < 9; idx++){
    		candidates.cells[idx][y] = (short)(candidates.cells[idx][y] & ~SudokuBoard.bitValues[val]);
    		candidates.cells[x][idx] = (short)(candidates.cells[x][idx] & ~SudokuBoard.bitValues[val]);
    	}
    	int k = blockOf(x,y);
    	for(idx = 0; idx < 9; idx++) {
    		int row = blockCellRow(k,idx);
    		int col = blockCellCol(k,idx);
    		if((row!=x)&&(col!=y)) {
            	candidates.cells[row][col] = (short)(candidates.cells[row][col] & ~SudokuBoard.bitValues[val]);
    		}
    	}
        if((x % 3) > 0) { 
        	removeBoundBit(candidates,val,x,y,x-1,y,guide);
        }
        if((x % 3) < 2) { 
        	removeBoundBit(candidates,val,x,y,x+1,y,guide);
        }
        if((y % 3) > 0) { 
        	removeBoundBit(candidates,val,x,y,x,y-1,guide);
        }
        if((y % 3) < 2) { 
        	removeBoundBit(candidates,val,x,y,x,y+1,guide);
        }
        lowerLimits[x][y] = val;
        upperLimits[x][y] = val;
        // The cell's own mask is set last because the row and column loops above cleared its bit
        // as well.
        candidates.cells[x][y] = SudokuBoard.bitValues[val];
    }
 
    
    // Derives the possible value range of a cell from the chains of greater/smaller neighbours in its box.
    public void computeBounds( byte [][]grid, int r, int c) {
    	 
    	  // Fresh flag arrays start all false, so each call walks the box from scratch.
    	  visitedCells = new boolean[9]; 
    	  countedCells = new boolean[9]; 
    	  
    	  for(int i = 0; i < 9; i++) {
    		  visitedCells[r] = countedCells[r] = false;
    	  } 
    	  // larger is the number of distinct box cells reached by steps to a larger neighbour.
    	  // Each of them must hold a larger value, so the cell can be at most 9 - larger; for
    	  // example, a chain of cell < A < B gives an upper limit of 7.
    	  int larger = countReachableLarger(grid,r,c);
    	  for(int i = 0; i < 9; i++) {
    		  visitedCells[r] = countedCells[r] = false;
    	  } 
    	  int smaller = countReachableSmaller(grid,r,c);
    	  upperLimits[r][c] = 9 - larger; 
    	  lowerLimits[r][c] = smaller + 1; 
    }

    /**
     * Returns 1 the first time neighbour (rr,cc) is found larger than (r,c) during the walk, and
     * marks it so another path to it does not count it twice.
     */
    int countLargerUncounted( byte [][]grid, int r, int c, int rr, int cc) { 
      int sc = 0;
      if(grid[r][c] < grid[rr][cc]) {
      if(!countedCells[flatIndex(rr,cc)]) {
    	  sc++;
    	  countedCells[flatIndex(rr,cc)] = true;
      	} 
      } 
      return(sc);
    }

    /**
     * Walks depth-first inside the box. It first counts the larger neighbours of the current cell,
     * then continues from each larger neighbour not yet visited, so the total covers every cell
     * reached along rising steps.
     */
    int countReachableLarger( byte [][]grid, int r,int c) {
    	int sc = 0;
    	visitedCells[flatIndex(r,c)] = true;
    	if ((r % 3) > 0) { 
    		sc += countLargerUncounted(grid, r, c, r - 1, c);
    	}
    	if ((r % 3) < 2) { 
    		sc += countLargerUncounted(grid, r, c, r + 1, c);
    	}
    	if ((c % 3) > 0) { 
    		sc += countLargerUncounted(grid, r, c, r, c - 1);
    	}
    	if ((c % 3) < 2) { 
    		sc += countLargerUncounted(grid, r, c, r, c + 1);
    	}
    	// Recursion only follows rising steps, so the walk stays on cells that must be above the
    	// start.
    	if (((r % 3) > 0) && (grid[r][c] < grid[r - 1][c]) && (!visitedCells[flatIndex(r - 1, c)])) {
    		sc += countReachableLarger(grid, r -1, c);
    	}
    	if (((r % 3) < 2) && (grid[r][c] < grid[r + 1][c]) && (!visitedCells[flatIndex(r + 1, c)])) {
    		sc += countReachableLarger(grid, r + 1, c);
    	}
    	if (((c % 3) > 0) && (grid[r][c] < grid[r][c - 1]) && (!visitedCells[flatIndex(r, c - 1)])) {
    		sc += countReachableLarger(grid, r, c - 1);
    	}
    	if (((c % 3) < 2) && (grid[r][c] < grid[r][c + 1]) && (!visitedCells[flatIndex(r, c + 1)])) {
    		sc += countReachableLarger(grid, r,c + 1);
    	}
    	return (sc);
    }

    /**
     * Returns 1 the first time neighbour (rr,cc) is found smaller than (r,c), and marks it as
     * counted.
     */
    int countSmallerUncounted( byte [][]grid, int r, int c, int rr, int cc) { 
    	int sc = 0;
    	if (grid[r][c] > grid[rr][cc]) {
    		if (!countedCells[flatIndex(rr, cc)]) {
    			sc++;
    			countedCells[flatIndex(rr, cc)] = true;
    		}
    	}
    	return (sc);
    }

    /**
     * Mirror of countReachableLarger over smaller neighbours. Its count raises the lower limit: two
     * cells below gives at least 3.
     */
    int countReachableSmaller( byte [][]grid, int r, int c) {
    	int sc = 0;
    	visitedCells[flatIndex(r,c)] = true;
    	if ((r % 3) > 0) { 
    		sc += countSmallerUncounted(grid, r, c, r - 1, c);
    	}
    	if ((r % 3) < 2) { 
    		sc += countSmallerUncounted(grid, r, c, r + 1, c);
    	}
    	if ((c % 3) > 0) { 
    		sc += countSmallerUncounted(grid, r, c, r, c - 1);
    	}
    	if ((c % 3) < 2) { 
    		sc += countSmallerUncounted(grid, r, c, r, c + 1);
    	}
    	// Only falling steps are followed, mirroring countReachableLarger.
    	if (((r % 3) > 0) && (grid[r][c] > grid[r - 1][c]) && (!visitedCells[flatIndex(r - 1,c)])) {
    		sc += countReachableSmaller(grid, r - 1, c);
    	}
    	if (((r % 3) < 2) && (grid[r][c] > grid[r + 1][c]) && (!visitedCells[flatIndex(r + 1, c)])) {
    		sc += countReachableSmaller(grid, r + 1, c);
    	}
    	if (((c % 3) > 0) && (grid[r][c] > grid[r][c - 1]) && (!visitedCells[flatIndex(r, c - 1)])) {
    		sc += countReachableSmaller(grid, r, c - 1);
    	}
    	if (((c % 3) < 2) && (grid[r][c] > grid[r][c + 1]) && (!visitedCells[flatIndex(r, c + 1)])) {
    		sc += countReachableSmaller(grid, r, c + 1);
    	}
    	return (sc);
    }
    
}
