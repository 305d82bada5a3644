/*
 * Drives a Sudoku midlet's screens from one integer state, which picks what paint draws and where
 * keyPressed sends each key. In menu state, currentMenu is painted and receives keys, and
 * handleMenuChoice routes an option index to the handler for whichever menu is current. Handlers
 * move between states, swap the midlet's exit, back and menu commands, and call into the board and
 * high scores. A new game takes several steps: main menu, mode menu, level menu, then a generating
 * state that paint turns into play.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class SudokuCanvas extends Canvas {

    /**
     * Positions match the MENU_* constants, 0 for New game through 6 for Exit.
     */
    public static String[] mainMenuItems = {"New game", "Resume", "Solver", "Best Times", "Help", "About", "Exit"};
    /**
     * Index 0 sets greaterThan for a new game; for best times, the index times 3 becomes the level
     * shown.
     */
    public static String[] modeItems = {"Greater Than", "Normal"};
    public static final String[] levelItems = {"Easy", "Medium", "Hard"};

    /**
     * handleGameMenu tests positions 2, 3 and 4 with the SOLVE_CLEAR, SOLVE_EXIT and SOLVE_RESUME
     * values, which equal those positions.
     */
    public static final String[] gameItems = {"Hint", "Solution", "Clear", "Exit to Main", "Resume"};
    /**
     * Handled by index, OPTION_FIRST for exit and OPTION_SECOND for resume.
     */
    public static final String[] pauseItems = {"Exit to Main", "Resume"};
    public static final String[] solveItems = {"Play board", "Solve", "Clear", "Exit to Main", "Resume"};

    private static final int MENU_NEW_GAME = 0;
    private static final int MENU_RESUME = 1;
    private static final int MENU_SOLVER = 2;
    private static final int MENU_BEST_TIMES = 3;
    private static final int MENU_HELP = 4;
    private static final int MENU_ABOUT = 5;
    private static final int MENU_EXIT = 6;
    private static final int LEVEL_EASY = 0;
    private static final int LEVEL_MEDIUM = 1;
    private static final int LEVEL_HARD = 2;
    private static final int SOLVE_PLAY_BOARD = 0;
    private static final int SOLVE_SOLVE = 1;
    private static final int SOLVE_CLEAR = 2;
    private static final int SOLVE_EXIT = 3;
    private static final int SOLVE_RESUME = 4;
    private static final int GAME_HINT = 0;
    private static final int GAME_SOLUTION = 1;

    private static final int OPTION_FIRST = 0;
    private static final int OPTION_SECOND = 1;
    private static final int OPTION_THIRD = 2;
    private static final int OPTION_FOURTH = 3;
    private static final int OPTION_FIFTH = 4;
    /**
     * Marks whichever of action or number a key did not set in keyPressed.
     */
    public static final int NO_SELECTION = -1;
    /**
     * Each state picks one paint branch and one key route; HELP, FINISHED and NAME_ENTRY draw
     * nothing in paint.
     */
    public static final int STATE_MENU = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_HELP = 2;
    public static final int STATE_ABOUT = 3;
    public static final int STATE_LOST_CONFIRM = 4;
    public static final int STATE_FINISHED = 5;
    public static final int STATE_SOLVED = 6;
    public static final int STATE_BEST_TIMES = 7;
    public static final int STATE_NAME_ENTRY = 8;
    public static final int STATE_DIFFICULTY = 9;
    public static final int STATE_GENERATING = 10;
    public static final int STATE_NO_SAVED = 11;
    /**
     * Set in createMenus; showMainMenu and showHighScoreForm switch screens through it.
     */
    private Display display;

    
    
    
    public HighScores highScores;
    public Sudoku midlet;

    public OptionMenu mainMenu;
    public OptionMenu levelMenu;
    public OptionMenu gameMenu;
    public OptionMenu pauseMenu;
    public OptionMenu modeMenu;
    public OptionMenu solveMenu;
    /**
     * Compared by identity in handleMenuChoice, so it must always refer to one of the menu fields.
     */
    public OptionMenu currentMenu;
    public int state;
    public SudokuBoard2 board;
    public HighScoreForm highScoreForm;
    /**
     * Chosen in the mode menu and passed to startGame when the pending puzzle is built.
     */
    private boolean greaterThan;
    /**
     * Written by startGenerating and read only when paint starts the game.
     */
    private int pendingLevel;
    /**
     * Tells handleModeMenu whether the mode menu was opened for New game (go on to levels) or for
     * Best Times.
     */
    private boolean newGameFlag = false;

    /**
     * createMenus also builds the board, high scores and display and sets the menu state, so the
     * canvas is usable right after construction.
     */
    public SudokuCanvas( Sudoku midlet ) 
    {
        this.midlet = midlet;

        createMenus();
    }

    public int getState() 
    {
        return state;
    }

    public void setState(int s) 
    {
        state = s;
    }

    /**
     * Repaints each time the canvas is shown, so the current state is redrawn after another
     * screen.
     */
    protected void showNotify() {
    	
        repaint();
    }

    /**
     * Menus, high scores and board are all sized from the canvas width and height at the time of
     * this call.
     */
    public void createMenus() {

        mainMenu = new OptionMenu(mainMenuItems, "GT Sudoku", Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_LARGE),
                getWidth(), getHeight());
        levelMenu = new OptionMenu(levelItems,
                Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_LARGE),
                getWidth(), getHeight());

        modeMenu = new OptionMenu(modeItems,
                Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_LARGE),
                getWidth(), getHeight());

        gameMenu = new OptionMenu(gameItems, Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM),
                getWidth(), getHeight());
        pauseMenu = new OptionMenu(pauseItems, Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM),
                getWidth(), getHeight());
        solveMenu = new OptionMenu(solveItems, Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM),
                getWidth(), getHeight());

        mainMenu.setColors( Screens.CREAM, Screens.BLACK, Screens.LIGHT_GREEN, Screens.WHITE,Screens.BLACK);
        levelMenu.setColors( Screens.CREAM, Screens.BLACK, Screens.LIGHT_GREEN, Screens.WHITE,Screens.BLACK);

        modeMenu.setColors( Screens.CREAM, Screens.BLACK, Screens.LIGHT_GREEN, Screens.WHITE,Screens.BLACK);

        gameMenu.setColors( Screens.CREAM, Screens.BLACK, Screens.LIGHT_GREEN, Screens.WHITE,Screens.BLACK);
        pauseMenu.setColors( Screens.CREAM, Screens.BLACK, Screens.LIGHT_GREEN, Screens.WHITE,Screens.BLACK);
        solveMenu.setColors( Screens.CREAM, Screens.BLACK, Screens.LIGHT_GREEN, Screens.WHITE,Screens.BLACK);
        
        highScores = new HighScores(getWidth(), getHeight());

        display = Display.getDisplay( midlet );
        
        state = STATE_MENU;
        currentMenu = mainMenu;


        addCommand( midlet.exitCommand );

        board = new SudokuBoard2(getWidth(), getHeight());
        
        Screens.setScreenSize(this);

    }

    public void closeStores() {

    	highScores.closeStores();
    	
    }
    
    /**
     * Draws according to state; states without a branch draw nothing.
     */
    protected void paint( Graphics g ) 
    {
        if ( state == STATE_MENU ) 
        {
            currentMenu.paint( g );
        }
        else if (state == STATE_ABOUT) 
        {
        	Screens.drawTitleScreen(g);
        } 
        else if (state == STATE_PLAY)
        {
        	if (board.dirty) 
        	{
        		// a pending puzzle is built before the board is drawn
        		board.startGame(this, pendingLevel, greaterThan);
        		// Nothing is drawn on this pass, so the board only appears on a later paint.
        		return;
        	}
        	else
        	{
        		board.paint(g);
        	}
        }
        else if (state == STATE_LOST_CONFIRM) 
        {
        	Screens.drawBoldTwoLineBox(g, "Game will be lost!", "Are you sure?");
        }
        else if (state == STATE_NO_SAVED) 
        {
        	Screens.drawBoldTwoLineBox(g, "No saved game", "available");
        }
        else if (state == STATE_SOLVED) 
        {
        	// Any saved game is cleared once the puzzle is solved, on every paint of this state.
        	if (highScores.hasSavedGame)
        		highScores.clearSavedGame();
        	
        	board.paint(g);
        	Screens.drawBoldTwoLineBox(g, "Well Done!", HighScores.formatTime(board.getElapsedSeconds()));
        }
        else if (state == STATE_GENERATING) 
        {
        	// The message is drawn first; marking the board dirty and switching to play then makes
        	// the next paint build the puzzle while this frame is showing.
        	Screens.drawBoldOneLineBox(g, "Generating...");
        	
        	board.dirty = true;
        	setState(STATE_PLAY);
        	repaint();
        }
       
        else if (state == STATE_BEST_TIMES)
        {
        	highScores.drawBestTimes(g);
        }
    }

    protected void pointerReleased(int x, int y)
    {

    }
    protected void keyPressed( int key ) 
    {
    	// A state of -1 ignores every key.
    	if (state == -1)
    		return;
    	
        // In these states any key returns to the main menu.
        if ( state == STATE_HELP || state == STATE_ABOUT || state == STATE_NO_SAVED) 
        {
            showMainMenu();
            repaint();
            return;
        }
        // Any key leaves the finished state and goes back to play.
        if ( state == STATE_FINISHED) {
        	setState(STATE_PLAY);
        	repaint();
        	return;
        }
        
     

        // Each key sets only one of the two: digits set number 0-9, other keys set action from the
        // game-action mapping.
        int action = NO_SELECTION;
        int number = NO_SELECTION;

        // star and pound keys are passed on as extra actions
        switch (key){
        // As GAME_A and GAME_B, handleKey cannot tell star and pound apart from those game keys.
        case Canvas.KEY_STAR: action = Canvas.GAME_A; break;
        case Canvas.KEY_POUND:  action = Canvas.GAME_B; break;
        case Canvas.KEY_NUM1: number = 1; break;
        case Canvas.KEY_NUM0: number = 0; break;
        case Canvas.KEY_NUM2: number = 2; break;
        case Canvas.KEY_NUM3: number = 3; break;
        case Canvas.KEY_NUM4: number = 4; break;
        case Canvas.KEY_NUM5: number = 5; break;
        case Canvas.KEY_NUM6: number = 6; break;
        case Canvas.KEY_NUM7: number = 7; break;
        case Canvas.KEY_NUM8: number = 8; break;
        case Canvas.KEY_NUM9: number = 9; break;
        default: action = getGameAction(key); break;
        }



        if (state == STATE_PLAY) {

            // The board gets both values and uses whichever is not NO_SELECTION.
            board.handleKey(this, action, number);
       
        } 
        else if ( state == STATE_MENU ) 
        {
            // Menus get only the action, so digit keys reach them as NO_SELECTION.
            currentMenu.keyPressed( this, action );
        }
        else if ( state == STATE_BEST_TIMES) 
        { 
        	highScores.cycleLevel(this, action);
    	} 
        else if (state == STATE_SOLVED && action == Canvas.FIRE)
        {
        	int secs = (int)board.getElapsedSeconds();
        	boolean newBest = highScores.qualifiesForBest(secs, board.level);
        	if (newBest){
        		showHighScoreForm();
        	}
        	else {
       			setState(STATE_MENU);
				currentMenu = mainMenu;
				addCommand( midlet.exitCommand);
        	}

        	repaint();
    	} 
    }

    
   
    
    /**
     * A menu that matches none of the fields leaves the option unhandled.
     */
    public void handleMenuChoice( int option) 
    {
    	if (currentMenu == mainMenu) 
        {
            handleMainMenu( option );
        } 
    	else  if (currentMenu == modeMenu) 
        {
            handleModeMenu( option );
        } 
        else if (currentMenu == levelMenu) 
        {
            handleLevelMenu( option );
        } 
        else if (currentMenu == gameMenu) 
        {
            handleGameMenu( option );
        } else if (currentMenu == pauseMenu) 
        {
            handlePauseMenu(option );
        } else if (currentMenu == solveMenu) 
        {
            handleSolveMenu( option );
        }
    }

    /**
     * New game and Best Times both open the mode menu; only newGameFlag tells the later steps
     * apart.
     */
    public void handleMainMenu( int option ) 
    {
        if ( option == MENU_NEW_GAME ) 
        {
        	addCommand( midlet.backCommand ); 
        	removeCommand(midlet.exitCommand);
        	newGameFlag = true;
        	setState(STATE_MENU);
        	currentMenu = this.modeMenu;
        	
        } 
        else  if ( option== MENU_RESUME ) 
        {
        	// Without a saved game the NO_SAVED box is shown, and any key dismisses it.
        	if (highScores.hasSavedGame) {
            state = STATE_PLAY;
            
            removeCommand( midlet.exitCommand);
            addCommand(midlet.menuCommand);


            // State is already play when the saved data is loaded into the board.
            board.loadGame(highScores.loadGame());
        	} else {
        		state = STATE_NO_SAVED;
        	}
        } 
        else if (option == MENU_SOLVER)
        {
        	startSolver();
        }
        else if ( option == MENU_HELP ) 
        {
            // Help is shown by the midlet. STATE_HELP makes the next key here return to the
            // main menu.
            state = STATE_HELP;
            midlet.showHelp();
        } 
        else if (option == MENU_ABOUT) {
        	// About paints the title screen.
        	state = STATE_ABOUT;
            removeCommand( midlet.exitCommand);
            addCommand(midlet.backCommand);
        } 
        else  if ( option== MENU_BEST_TIMES ) 
        {
        	
        	addCommand( midlet.backCommand ); 
        	removeCommand(midlet.exitCommand);
        	newGameFlag = false;
        	setState(STATE_MENU);
        	currentMenu = this.modeMenu;
        } 
        else if ( option == MENU_EXIT ) 
        {
            midlet.exitGame();
        }
    }

  
    /**
     * Each level option equals its level constant and is passed on unchanged; other values are
     * ignored.
     */
    public void handleLevelMenu( int option ) 
    {
    	if (option == LEVEL_EASY) 
    	{
    		startGenerating(LEVEL_EASY);
    	} 
    	else if (option == LEVEL_MEDIUM) 
    	{
    		startGenerating(LEVEL_MEDIUM);
    	} 
    	else if (option == LEVEL_HARD) 
    	{
    		startGenerating(LEVEL_HARD);
    	}
    }
  
    /**
     * On the best-times path the option is scaled by 3, so Greater Than shows level 0 and Normal
     * level 3.
     */
    public void handleModeMenu( int option ) 
    {
        
    
    	if (newGameFlag)
    	{
    		if (option == 0)
    			greaterThan = true;
    		else
    			greaterThan = false;
    		currentMenu = this.levelMenu;
    	}
    	else 
    	{
    		addCommand( midlet.backCommand ); 
        	removeCommand(midlet.exitCommand);
        	highScores.setLevel(3 * option);
        	state = STATE_BEST_TIMES;
    	}

    	repaint();
    }
   
    
   
    /**
     * Only records the level and state; the board is built later in paint, after the generating
     * box is drawn.
     */
    public void startGenerating(int lvl)
    {
    	state = STATE_GENERATING;
    	this.pendingLevel = lvl;
    	removeCommand( midlet.backCommand);
    	addCommand(midlet.menuCommand);
    }
    /**
     * Goes straight to play on an empty solver board, with the menu command in place of exit.
     */
    public void startSolver() {
        state = STATE_PLAY;
        board.newSolverBoard();
        removeCommand( midlet.exitCommand);
        addCommand(midlet.menuCommand);
     }
    public void handleGameMenu( int option ) 
    {
        if (option == GAME_HINT) 
        {
        	board.revealCell();
        	state = STATE_PLAY;
        }
        else if (option == SOLVE_CLEAR) 
        {
        	board.clearCells();
            state = STATE_PLAY;
        }
        else if (option == SOLVE_RESUME)
        {
            state = STATE_PLAY;
        	
        }
        else if (option == SOLVE_EXIT)
        {
    
        	// The state and menu switch to the main menu before the board state is checked for
        	// saving.
        	removeCommand( midlet.menuCommand);
        	addCommand(midlet.exitCommand);
           	setState(STATE_MENU);
           	currentMenu = mainMenu;
        	// The game is saved on exit only in input or pencil mode.
        	if ((board.state == SudokuBoard2.MODE_INPUT) || (board.state == SudokuBoard2.MODE_PENCIL))
        		highScores.saveGame(board.serialize());
        	
        }
        else if (option == GAME_SOLUTION) 
        {
        	board.showSolution();
        	state = STATE_PLAY;
        }
    }
  
    /**
     * Option 0 leaves for the main menu without saving the board; option 1 resumes.
     */
    public void handlePauseMenu( int option ) 
    {
        if (option == OPTION_SECOND) 
        {
        	state = STATE_PLAY;
        }
        else if (option == OPTION_FIRST)
        {
        	removeCommand( midlet.menuCommand);
        	addCommand(midlet.exitCommand);
           	setState(STATE_MENU);
           	currentMenu = mainMenu;
           	
        }
    }
    /**
     * Solve and Play board repaint right away after changing the board.
     */
    public void handleSolveMenu( int option ) 
    {
        if (option == SOLVE_RESUME) {
        	state = STATE_PLAY;
        }
        else if (option == SOLVE_CLEAR) {
        	board.clearCells();
        	state = STATE_PLAY;
        	
        }
        else if (option == SOLVE_EXIT)
        {
        	removeCommand( midlet.menuCommand);
        	addCommand(midlet.exitCommand);
           	setState(STATE_MENU);
           	currentMenu = mainMenu;
           	
        }
        else if (option == SOLVE_SOLVE) {
        	state = STATE_PLAY;
        	
        	board.solve();
         	repaint();
        }
       
        else if (option == SOLVE_PLAY_BOARD) {
        	state = STATE_PLAY;
        	board.playBoard();
        	repaint();
        	
        }
    }



    /**
     * Also makes this canvas the current displayable, whichever screen was showing before.
     */
    public void showMainMenu() {
        setState(STATE_MENU);
        currentMenu = mainMenu;
        removeCommand( midlet.backCommand);
        addCommand( midlet.exitCommand );

        display.setCurrent( this );
    }


	   void showHighScoreForm() 
	    {
	        // No paint or key branch here handles STATE_NAME_ENTRY. The form takes over, and its
	        // commands go to the midlet.
	        state = STATE_NAME_ENTRY;
	    	
	        // A new form is built on every call.
	        highScoreForm = new HighScoreForm();
	    
	        highScoreForm.addCommand(midlet.okCommand);
	        highScoreForm.setCommandListener(midlet);
	
	        display.setCurrent(highScoreForm);
	    }
    
}
