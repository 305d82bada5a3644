/*
 * Keeps the best five completion times for each of six levels in one record store, and at most one
 * saved game in a second store. Each score is a 16-byte record whose first byte gives its level
 * and position. loadScores reads every record into the names, times and recordIds tables by that
 * byte, and qualifiesForBest, insertScore and drawBestTimes call it before using the tables.
 * insertScore moves slower scores down by rewriting their position bytes, not by copying data.
 * drawBestTimes paints one level, and cycleLevel steps through the levels, going to the main menu
 * when the index wraps to 0 or reaches 3.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScores {

	/**
	 * Indexed by level 0 to 5; the index is also the tens digit of each record's slot byte.
	 */
	private static final String[] LEVEL_NAMES = 
		{"GT - Easy",   "GT - Medium",   "GT - Hard",  
		 "Normal - Easy", "Normal - Medium", "Normal - Hard",
		 };
	private static final String TIMES_STORE_NAME = "GTSudoTms";
	private static final String GAME_STORE_NAME = "GTSudoGame";
	private static final int SLOTS_PER_LEVEL = 5;
	private static final int LEVEL_COUNT = LEVEL_NAMES.length;
	/**
	 * One slot byte, 11 name characters and a 4-byte big-endian time.
	 */
	private static final int RECORD_SIZE = 1 + 11 + 4;
	private Font titleFont;
	private Font bodyFont;
	private int screenWidth;
	private int screenHeight;
	private int level;
	private RecordStore timesStore;
	private RecordStore gameStore;
	/**
	 * Set from the game store's record count in the constructor and updated by clearSavedGame and
	 * saveGame; loadGame reads nothing while it is false.
	 */
	public boolean hasSavedGame = false;
	/**
	 * Tables filled by loadScores and indexed [level][position 0..4]; recordIds keeps each
	 * position's record-store id so insertScore can rewrite or delete that record, and a time of 0
	 * marks an empty position.
	 */
	private String[][] names = new String[LEVEL_COUNT][SLOTS_PER_LEVEL];
	private int[][] times = new int[LEVEL_COUNT][SLOTS_PER_LEVEL];
	private int[][] recordIds = new int[LEVEL_COUNT][SLOTS_PER_LEVEL];

	public HighScores(int width, int height) {
		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		screenWidth = width;
		screenHeight = height;
		level = 0;
		// The game store is opened only if the times store opened; a null times store makes
		// qualifiesForBest, insertScore and loadScores return early.
		if (openTimesStore() && openGameStore()) {
			try {
				// A new, empty store is seeded with one blank record per position, 30 in all, so
				// loadScores finds a record for each slot.
				if (timesStore.getNumRecords() == 0) {
					for (int i = 0; i < LEVEL_COUNT; i++)
						for (int j = 0; j < SLOTS_PER_LEVEL; j++) {
							// Slot byte is position 1 to 5 plus ten times the level, e.g. level 2,
							// first position gives 21.
							int slot = (1 + j) + i * 10;
							timesStore.addRecord(encodeRecord(slot, "", 0), 0,
									RECORD_SIZE);
						}
				}
				
				hasSavedGame = gameStore.getNumRecords() > 0;
				
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	//Returns true if a score would get recorded on the High Score list
	public boolean qualifiesForBest(int t, int levelIDX) {
		if (timesStore == null)
			return false;
		if (levelIDX < 0 || levelIDX >= LEVEL_COUNT)
			return false;
			
		loadScores();
		
		// Counts positions with a stored time at or below t, and an empty position qualifies at
		// once. With times 100,200,300,400,500, t=450 counts 4 and qualifies, while t=500 counts 5
		// and does not, so a tie with the slowest entry is rejected.
		int slotsAbove = 0;
		for (int j = 0; j < SLOTS_PER_LEVEL; j++) {
			if (t >= times[levelIDX][j])
				slotsAbove ++;
			if (times[levelIDX][j] == 0) {
				return true;	
			}
		}
		if (slotsAbove >= SLOTS_PER_LEVEL) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike qualifiesForBest, the level index is used without a range check. After this call the
	 * tables are stale until loadScores runs again.
	 */
	public boolean insertScore(int t, int levelIDX, String name) {
		if (timesStore == null)
			return false;
		loadScores();

		int slotsAbove = 0;
		// Empty positions are not counted, so the new score goes just after the last filled time
		// that is no slower. Example: times 100,200,0,0,0 with t=150 give position index 1.
		for (int j = 0; j < SLOTS_PER_LEVEL; j++) {
			if (t >= times[levelIDX][j]) {
				if (times[levelIDX][j] != 0) {
					slotsAbove++;
				}
			}
		}
		if (slotsAbove >= SLOTS_PER_LEVEL) {
			return false;
		}

		try {
			// In that example for level 0, the records at positions 1 to 3 get slot bytes 3, 4 and
			// 5, and the new record gets slot 2. The loop stops before the last position because
			// that record is deleted, not renumbered to 6.
			for (int j = slotsAbove; j < (SLOTS_PER_LEVEL - 1); j++) {
				byte[] data = timesStore.getRecord(recordIds[levelIDX][j]);
				data[0] = (byte) (2 + j + 10 * levelIDX);
				timesStore.setRecord(recordIds[levelIDX][j], data, 0,
						RECORD_SIZE);
			}
			// setRecord keeps record ids, so this id still names the old last-position record;
			// deleting it before adding keeps five records per level.
			timesStore.deleteRecord(recordIds[levelIDX][SLOTS_PER_LEVEL - 1]);
			byte[] data = encodeRecord(slotsAbove + 1 + 10 * levelIDX, name, t);
			timesStore.addRecord(data, 0, RECORD_SIZE);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	boolean openTimesStore() {
		try {
			// Passing true creates the store when it is missing; an exception leaves the field
			// null, which is reported as false.
			timesStore = RecordStore.openRecordStore(TIMES_STORE_NAME, true);
		} catch (RecordStoreException e) {
		}
		if (timesStore == null)
			return false;
		return true;
	}

	boolean openGameStore() {
		try {
			gameStore = RecordStore.openRecordStore(GAME_STORE_NAME, true);
		} catch (RecordStoreException e) {
		}
		if (gameStore == null)
			return false;
		return true;
	}

	void closeStores() {
		try {
			if (timesStore != null)
				timesStore.closeRecordStore();
			if (gameStore != null)
				gameStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	// [0]=slot id (level * 10 + position)
	// [1-11]=name
	// [12-15]=time
	byte[] encodeRecord(int slot, String name, int t) {
		byte[] data = new byte[RECORD_SIZE];
		data[0] = (byte) (slot & 255);
		// A name shorter than 11 characters is padded with spaces, and only the first 11
		// characters are kept, so an empty name becomes 11 spaces and a longer name is cut.
		if (name.length() < 11)
			name = name + "                "; // plenty
		for (int x = 1; x <= 11; x++)
			data[x] = (byte) name.charAt(x - 1);
		writeInt(data, 12, t);
		return data;
	}

	int readSlot(byte[] data) {
		return data[0] & 255;
	}

	String readName(byte[] data) {
		String name = "";
		try {
			// Returns all 11 stored characters, padding spaces included.
			for (int x = 1; x <= 11; x++)
				name += (char) data[x];
		} catch (Exception e) {
		}
		return name;
	}

	int readTime(byte[] data) {
		return readInt(data, 12);
	}

	public void loadScores() {
		if (timesStore == null)
			return;
		try {
			RecordEnumeration e = timesStore.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int recordId = e.nextRecordId();
				byte[] data = timesStore.getRecord(recordId);
				int slot = readSlot(data);
				
				// Decodes the slot byte: 23 gives level 2 and position index 2. The tables are not
				// cleared first, so a position with no matching record keeps its earlier values.
				int pos = slot % 10 - 1;
				int lvl = slot / 10;

				if (pos < SLOTS_PER_LEVEL) {
					recordIds[lvl][pos] = recordId;
					names[lvl][pos] = readName(data);
					times[lvl][pos] = readTime(data);
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public void resetScores() {
		try {
			// Deletes every score record and reseeds the 30 blank ones with the constructor's slot
			// numbering; unlike loadScores it does not check for a null store.
			RecordEnumeration e = timesStore.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int recordId = e.nextRecordId();
				timesStore.deleteRecord(recordId);
			}
			
			for (int i = 0; i < LEVEL_COUNT; i++)
				for (int j = 0; j < SLOTS_PER_LEVEL; j++) {
					int slot = (1 + j) + i * 10;
					timesStore.addRecord(encodeRecord(slot, "", 0), 0,
							RECORD_SIZE);
				}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public void clearSavedGame() {
		try {
			RecordEnumeration e = gameStore.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int recordId = e.nextRecordId();
				gameStore.deleteRecord(recordId);
			}
			hasSavedGame = false;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public void saveGame(byte[] data) {
		clearSavedGame();
		try {
			// Stores exactly the first 341 bytes of data as the one saved record; if adding fails,
			// hasSavedGame stays false from the clear.
			gameStore.addRecord(data, 0, 341);
			hasSavedGame = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public byte[] loadGame() {
		if (!hasSavedGame)
			return null;
		byte[] data = null;
		try {
			RecordEnumeration e = gameStore.enumerateRecords(null, null, false);
			// Takes the first record the enumeration yields; data stays null if reading throws.
			data = e.nextRecord();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static int readInt(byte[] data, int startAt) {
		// Big-endian: writeInt stores 125 as bytes 0,0,0,125, and this rebuilds 125 from them.
		return ((data[startAt + 0] & 255) << 24)
				| ((data[startAt + 1] & 255) << 16)
				| ((data[startAt + 2] & 255) << 8)
				| ((data[startAt + 3] & 255) << 0);
	}

	public static void writeInt(byte[] data, int startAt, int value) {
		data[startAt + 0] = (byte) ((value >> 24) & 255);
		data[startAt + 1] = (byte) ((value >> 16) & 255);
		data[startAt + 2] = (byte) ((value >> 8) & 255);
		data[startAt + 3] = (byte) ((value >> 0) & 255);
	}


	public static String formatTime(long s) {
		// Whole seconds to minutes and seconds, so 125 gives 2m5s; zero or negative input gives
		// Invalid Time.
		int mins = (int) (s / 60);
		int secs = (int) (s % 60);
		if (s > 0)
			return "" + mins + "m" + secs + "s";
		else
			return "Invalid Time";		
	}

	public void setLevel(int i) {
		level = i;
	}

	public void drawBestTimes(Graphics g) {
		// Scores are reloaded for the first level of each mode; the next two show what it read.
		if (level == 0 || level == 3)
			loadScores();
		g.setColor(Screens.CREAM);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.setColor(Screens.BLACK);
		g.setFont(titleFont);
		int titleHeight = titleFont.getHeight();
		g.drawString("Best Times", screenWidth/2, 0, Graphics.HCENTER
				| Graphics.TOP);
		g.drawString(LEVEL_NAMES[level], screenWidth/2, titleHeight, Graphics.HCENTER
				| Graphics.TOP);
		
		g.setFont(bodyFont);
		int rowHeight = bodyFont.getHeight();
		int boxX = 5;
		int boxWidth = screenWidth - (2 * boxX);
		int boxHeight = 8 + (SLOTS_PER_LEVEL * rowHeight);
		// Half the height left below two title lines. Example: height 320, title 20, row 16 gives
		// box 88 and margin 96; the box grows to 174, the margin becomes 48, rows are 33 apart and
		// boxY is 88.
		int availableMargin = ((screenHeight - (2 * titleHeight)) - boxHeight) / 2;
		if (availableMargin > 10)
		{
			boxHeight += (availableMargin - 10);
			availableMargin /= 2;
			rowHeight = ( boxHeight - 8) / SLOTS_PER_LEVEL;
		}
		int boxY = availableMargin + (2 * titleHeight);
		g.setColor(Screens.WHITE);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);

		g.setColor(Screens.BLACK);
		g.drawRect(boxX, boxY, boxWidth, boxHeight);
		g.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
		
		boolean noneFound = true;
		
		// Each row stays at its position, so an empty position leaves a gap; No scores shows only
		// when all five times are 0.
		for (int slot = 0; slot < SLOTS_PER_LEVEL; slot++) {
			if (times[level][slot] != 0) {
				String name = names[level][slot];
				String time = formatTime(times[level][slot]);
				g.drawString(name, boxX + 4, boxY + 4 + (slot * rowHeight), Graphics.LEFT | Graphics.TOP);
				g.drawString(time, boxX + boxWidth - 4, boxY + 4 + (slot * rowHeight), Graphics.RIGHT | Graphics.TOP);
				noneFound = false;
			}
		}
		if(noneFound)
		{
			g.drawString("No scores", screenWidth/2, boxY + (boxHeight / 2) - (rowHeight / 2), Graphics.HCENTER | Graphics.TOP);
		}
	}

	public void cycleLevel(Canvas c, int action) {
		// Wraps after level 5; reaching 0 or 3 switches to the main menu, and the cast needs c to
		// be a SudokuCanvas.
		level = (level + 1) % LEVEL_COUNT;
		if (level == 0 || level == 3)
			((SudokuCanvas) c).showMainMenu();
		c.repaint();
	}

}
