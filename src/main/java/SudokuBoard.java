/**
 * Stores a 9x9 grid where each cell is a bitmask of candidate digits, digit d in bit d-1 through
 * bitValues[d], with allCandidates (511) meaning all nine. initTables builds static lookups: the
 * bit count of every mask, each cell's in-box neighbour directions, and masks of digits below or
 * above a digit. candidateCount and printMask read bitCounts, so the tables must be built, as
 * reset does, before those are used.
 */
public class SudokuBoard {
	static short allCandidates = 511;
	static short reservedValue = 24;



	static short[] bitValues = {0,1,2,4,8,16,32,64,128,256};
	static short[] directionFlags = {1,2,4,8};

	static short downFlag = 1;
	static short upFlag = 2;
	static short rightFlag = 4; 	
	static short leftFlag = 8;



	/**
	 * Indexed by a whole cell mask; e.g. 5 (digits 1 and 3) holds 2.
	 */
	static short[] bitCounts = new short[allCandidates+1];
	static short[][] peerFlags = new short[9][9];

	static short[] lowMasks = new short[10];
	static short[] highMasks = new short[10];

	short[][] cells = new short[9][9];


	void clearCells()
	{
		for (int i  = 0 ; i < 9 ; i ++)
			for (int j = 0 ; j < 9 ; j++)
			{
				cells[i][j] = 0;
			}
	}


	/**
	 * n is 0-based over the cell's digits in ascending order; returns -1 when the cell has n or
	 * fewer candidates.
	 */
	int nthCandidate(int i,int j,int n)
	{
		int j2 = 0;
		for (short v = 1; v <= 9; v++) {
			if (hasCandidate(i,j,v)) {
				if (j2 == n)
					return v;
				j2++;
			}
		}
		return -1;
	}

	static void initTables()
	{
		for (int i = 1 ; i <= allCandidates ; i++)
		{
			bitCounts[i] = 0;
			int j = i;

			while (j != 0)
			{
				if ((j & 1)!= 0) bitCounts[i]++;
				j >>= 1;
			}
		}




		for (int i = 0 ; i < 9 ; i ++)
			for (int j = 0 ; j < 9 ; j++)
			{
				peerFlags[i][j] = 0;
				// A direction flag is set only when that neighbour stays in the same 3x3 box; e.g.
				// row 4, column 3 gets up, down and right, 2|1|4 = 7.
				if (i % 3 > 0) peerFlags[i][j] |= upFlag;
				if (i % 3 < 2) peerFlags[i][j] |= downFlag;
				if (j % 3 > 0) peerFlags[i][j] |= leftFlag;
				if (j % 3 < 2) peerFlags[i][j] |= rightFlag;
			}



		for (int i = 0;i <= 9; i++)
		{
			lowMasks[i] = 0;
			highMasks[i] = 0;

			// lowMasks[i] ends up with digits 1..i-1 and highMasks[i] with digits i+1..9; e.g. i =
			// 4 gives 7 (digits 1-3) and 496 (digits 5-9).
			for (int j = 0; j < i - 1 ; j++)
			{
				lowMasks[i] |= (short)(1 << j);
			}

			for (int j = i; j < 9 ; j++)
			{
				highMasks[i] |= (short)(1 << j);
			}
		}

	}

	void reset()
	{
		cells = new short[9][9];

		initTables();
	}


	void printCell(int i,int j)
	{
		short mask= 1;



		System.out.print(candidateCount(i,j)+" : ");

		for (int k = 0 ; k < 9 ; k++)
		{
			if ((cells[i][j] & mask)!=0) System.out.print((k+1) + " ");
			mask = (short) (mask << 1);
		}
		System.out.println(" :: "+cells[i][j]);
	}

	void printMask(short m)
	{
		short mask= 1;


		System.out.print(bitCounts[m]+" : ");

		for (int k = 0 ; k < 9 ; k++)
		{
			if ((m & mask)!=0) System.out.print((k+1) + " ");
			mask = (short) (mask << 1);
		}
		System.out.println();
	}



	void addCandidate(int i, int j, int num) {
		cells[i][j] = (short) (cells[i][j] | bitValues[num]);
	}

	void fillCell(int i, int j) {
		cells[i][j] = allCandidates;
	}

	void removeCandidate(int i, int j, int num) {
		cells[i][j] = (short) (cells[i][j] & (~bitValues[num]));
	}

	void toggleCandidate(int i, int j, int num) {
		if (hasCandidate(i,j,num))
			cells[i][j] = (short) (cells[i][j] & (~bitValues[num]));
		else 
			cells[i][j] = (short) (cells[i][j] | bitValues[num]);
	}

	boolean hasCandidate(int i,int j,int num)
	{
		if ((cells[i][j] & bitValues[num]) != 0)
			return true;
		else
			return false;
	}


	int candidateCount(int i,int j)
	{
		return bitCounts[cells[i][j]];
	}


	/**
	 * Starts at digit start_index+1, scans upward, then wraps from digit 1; e.g. digits 3 and 6
	 * with start 4 give 6, with start 7 give 3. Returns -1 for an empty cell.
	 */
	int randomCandidate(int i, int j)
	{	

		int start_index =  SudokuSolver.randomBelow(9);
		int mask = bitValues[start_index+1];
		for (int k = start_index ; k < 9 ; k++)
		{
			if ((cells[i][j] & mask)!=0) return k+1;
			mask = (mask << 1);
		}
		mask = 1;
		for (int k = 0 ; k < start_index; k++)
		{
			if ((cells[i][j] & mask)!=0) return k+1;
			mask = (mask << 1);
		}
		return -1;
	}

	/**
	 * Same wrapping scan as randomCandidate, run on the given mask instead of a cell.
	 */
	int pickFromMask( short maskToPickFrom)
	{
		int start_index =  SudokuSolver.randomBelow(9);
		int mask = bitValues[start_index+1];
		for (int k = start_index ; k < 9 ; k++)
		{
			if ((maskToPickFrom & mask)!=0) return k+1;
			mask = (mask << 1);
		}
		mask = 1;
		for (int k = 0 ; k < start_index; k++)
		{
			if ((maskToPickFrom & mask)!=0) return k+1;
			mask = (mask << 1);
		}
		return -1; //error
	}
}
