import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. It owns the display, the shared commands and the canvas, and it handles
 * every command from the canvas and from the help, error and difficulty screens.
 */
public class Sudoku extends MIDlet implements CommandListener {

	public static final String appTitle = "GT Sudoku"; // app title
	public static final String copyright = "(c) Sample Games"; 
	
	Display display; // This MIDlet's display object
	public Command exitCommand; // exit game
	public Command menuCommand; // MIDlet menu
	public Command yesCommand; // positive answer to question
	public Command noCommand; // negative answer to question
	public Command backCommand; // Return to main menu
	public Command okCommand;
	private Form helpForm;
	private Form errorForm;
	public NumberEntryForm difficultyMenu;
	private SudokuCanvas gameCanvas;
	String errorText;
	String helpText;
	String helpFullText;


	public void startGame() {
		gameCanvas.setState(SudokuCanvas.STATE_MENU);
		gameCanvas.addCommand(exitCommand);
		gameCanvas.setCommandListener(this);
		display.setCurrent(gameCanvas);
	} // startGame

	public void pauseApp() {
	} 

	public void releaseGame(boolean unconditional)
			throws MIDletStateChangeException {
		// Passing null asks the platform to move the MIDlet to the background; the record stores
		// are closed afterwards.
		display.setCurrent(null);
		gameCanvas.closeStores();
	} 

	public void exitGame() {
		// The checked exception from releaseGame is dropped here so the exit check below always
		// runs.
		releaseGameQuietly(false);
		exitIfUnneeded();
	} // exitGame

	public void commandAction(Command c, Displayable d) {

		if (c == exitCommand) { // If exit selected:
			exitGame();
		} else if (c == backCommand) {
			gameCanvas.showMainMenu();
			gameCanvas.repaint();
		} else if (c == menuCommand) { // if menu selected and can be shown:
			// While the solver shows a message box, Menu is ignored and the state is left unchanged.
			if (gameCanvas.board.getState() == SudokuBoard2.MODE_MESSAGE)
				return;
			gameCanvas.setState(SudokuCanvas.STATE_MENU);
			if (gameCanvas.board.getState() == SudokuBoard2.MODE_GIVEN) // entering givens
				gameCanvas.currentMenu = gameCanvas.solveMenu;
			else if (gameCanvas.board.getState() == SudokuBoard2.MODE_REVEALED) // solution shown
				gameCanvas.currentMenu = gameCanvas.pauseMenu;
			else
				gameCanvas.currentMenu = gameCanvas.gameMenu;
			gameCanvas.repaint();
		} else if (c == noCommand) { // if a negative answer:
			gameCanvas.removeCommand(yesCommand); // hide y-n commands
			gameCanvas.removeCommand(noCommand);
			// Only a pending quit question changes state; any other question just loses
			// its Yes/No commands.
			if (gameCanvas.getState() == SudokuCanvas.STATE_LOST_CONFIRM) { // canvas was requesting quit:
				gameCanvas.setState(SudokuCanvas.STATE_PLAY); // return to game
				gameCanvas.addCommand(menuCommand);
			}
			gameCanvas.repaint();
		} else if (c == yesCommand) { // if a positive answer:
			gameCanvas.removeCommand(yesCommand); // hide y-n commands
			gameCanvas.removeCommand(noCommand);
			// Confirming quit goes back to the main menu with Exit restored; the MIDlet keeps
			// running.
			if (gameCanvas.getState() == SudokuCanvas.STATE_LOST_CONFIRM) { // canvas was requesting quit:
				gameCanvas.addCommand(exitCommand);
				gameCanvas.setState(SudokuCanvas.STATE_MENU);
				gameCanvas.currentMenu = gameCanvas.mainMenu;
			}
			gameCanvas.repaint();
		} else if (c == okCommand) {
			if (gameCanvas.getState() == SudokuCanvas.STATE_NAME_ENTRY) {
				String name = gameCanvas.highScoreForm.getName();
				int time = (int) gameCanvas.board.getElapsedSeconds();
				int level = gameCanvas.board.level;
				// A -1 time or level means there is no valid result to record; the name screen
				// still closes.
				if ((time != -1) && (level != -1))
					gameCanvas.highScores.insertScore(time, level, name);
				gameCanvas.showMainMenu();
				display.setCurrent(gameCanvas);
				gameCanvas.repaint();
			} else if (gameCanvas.getState() == SudokuCanvas.STATE_DIFFICULTY) {
				int level = difficultyMenu.getNumber();
				// -1 means no valid level was entered, so the difficulty form stays on screen.
				if (level != -1) {
					display.setCurrent(gameCanvas);
					gameCanvas.startGenerating(level);
				}
			}
		} // end else if ok

	} // commandAction

	void showHelp() // shows the help screen:
	{ 
		// Built once and reused; the listener is set again on every show.
		if (helpForm == null) {
			helpForm = new Form(appTitle + " Help");
			helpForm.append(helpFullText);
			helpForm.addCommand(backCommand);
		}
		helpForm.setCommandListener(this);
		display.setCurrent(helpForm);
	} // showHelp

	void showError() // shows an error screen:
	{
		// Rebuilt on every call so the current errorText is shown.
		errorForm = new Form("Error");
		errorForm.append(errorText);
		errorForm.addCommand(exitCommand);
		errorForm.setCommandListener(this);
		display.setCurrent(errorForm);
	} // showError

	public void initialize() {
		exitCommand = new Command("Exit", Command.EXIT, 60);
		menuCommand = new Command("Menu", Command.SCREEN, 60);
		yesCommand = new Command("Yes", Command.SCREEN, 60);
		noCommand = new Command("No", Command.SCREEN, 60);
		backCommand = new Command("Back", Command.BACK, 60);
		okCommand = new Command("OK", Command.OK, 60);
		errorText = "";
		helpText = "Fill each cell with one number from 1 to 9 such that each number appears once in every row, column, and 3x3 box.\n\n";
		helpText += "Greater Than: for every pair of adjacent cells within a box, the greater-than sign points from the larger number to the smaller\n\n";
		helpFullText = helpText + "Controls:\n";
		helpFullText += "nav. keys: Move selection around\n";
		helpFullText += "1-9: Place a number\n";
		helpFullText += "0: Clear square\n";
		helpFullText += "fire,*,#: Switch to notes mode\n";
		helpFullText += "Using hints disables high scores";

		
		display = Display.getDisplay(this);
		gameCanvas = new SudokuCanvas(this); // create canvas
	} // initialize

	protected final void startApp() throws MIDletStateChangeException {
		// Mode 0 builds everything and mode 2 reuses the objects from before; any other mode
		// leaves the current screen as it is.
		int startMode = LaunchMode.getStartMode(this);
		if (startMode == 0) { // fresh start
			initialize();
			startGame();
		} else if (startMode == 2) { // resumed
			startGame();
		}
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Released before the block check, so even a refused destroy has already cleared the
		// display and reset the puzzle.
		releaseGame(unconditional);
		if (LaunchMode.isDestroyBlocked(unconditional)) {
			throw new MIDletStateChangeException();
		}
	}

	/**
	 * For callers that cannot pass MIDletStateChangeException on.
	 */
	public final void releaseGameQuietly(boolean unconditional) {
		try {
			releaseGame(unconditional);
		} catch (MIDletStateChangeException ignored) {
		}
	}


	public final void exitIfUnneeded() {
		if (LaunchMode.canExit()) {
			notifyDestroyed();
		}
	}

}
