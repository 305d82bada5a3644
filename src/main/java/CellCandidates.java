/**
 * Holds which values 1..size are still possible, as one flag per value plus a count that setIndex,
 * clearIndex and fillAll keep equal to the number of true flags by changing it only when a flag
 * flips. Value v lives at candidates[v-1], so every index passed in is 1-based.
 */
public class CellCandidates {
	private boolean[] candidates;
    private byte size;
    private byte count;

    CellCandidates(int size) {
        this.size = (byte) size;
        candidates = new boolean[size];
    }
    CellCandidates(CellCandidates other) {
        size = other.size;
        candidates = new boolean[size];
        count=other.count;
        for(byte i = 0; i < size; i ++)
        {
            candidates[i] = other.candidates[i];
        }
    }
    /**
     * Copies only this object's size flags, so other must hold at least that many.
     */
    public void copyFrom(CellCandidates other)
    {
              
        count=other.count;
        for(byte i = 0; i < size; i ++)
        {
            candidates[i] = other.candidates[i];
        }
    }
    void fillAll( boolean setTo) {
        for(byte i = 0; i < size; i ++)
            candidates[i] = setTo;
        if (setTo) count = size;
        else count = 0;
    }
    
    byte getCount( )
    {
    	return count;
    }
    
   	boolean isEmpty( )
	{
		if (count == 0)
			return true;
		else
			return false;
	}
    /**
     * Scans from a random start to the end, then wraps from 0, returning the first set value; e.g.
     * size 9, start 4, flags only at 1 and 7 gives 8. Returns -1 when empty.
     */
    byte randomIndex() {
        if(count == 0) return -1;
        int start_index= SudokuSolver.randomBelow(size);
        for (byte i = (byte) start_index; i < size; i ++)
            if (candidates[i]) return (byte)(i + 1);
        for (byte i = 0; i < start_index; i ++)
            if (candidates[i]) return (byte)(i + 1);

        return -1;
    }



    boolean clearIndex(int i) {
        if ((i <= 0)||(i > size))
        	return false; 
        	if (candidates[i-1]){
        		count--;
        		candidates[i-1] = false; 
        		return true;
        		}
        	else
        		return false;
    }
    void setIndex(int i) {
        if ((i <= 0)||(i > size))
            return;
        if (!candidates[i-1]){
	        count++;
	        candidates[i-1] = true;
	        }
    }
    boolean isSet(byte i)
    {
    	return candidates[i-1];
   }
}
