package JTP;

import java.io.Serializable;

/**
* A container for storing unlock progress and highscores.
*/
public class Progress implements Serializable
{
	/**
	 * Scores are stored XORed with MASK, so a fresh 0 is stored as MASK.
	 */
	public static final int HIGH_SCORE_COUNT=9;	//how many high scores are kept in memory
	
	private static final int HIGH_SCORE_TABLES=2;	//how many tables of high scores there are
	
	public static final boolean SINGLE=false;
	public static final boolean COOP=true;
	
    // stored values are XORed with this mask
    private static final int MASK=0x2AAAAAAF;

	private int[] levelReached;
	
	private int[][] highScores;
	private String[][] highScoreNames;
	
	public Progress()
	{
		// Index 0 holds single-player progress and index 1 cooperative progress, matching SINGLE
		// and COOP.
		levelReached=new int[2];
		levelReached[1]=MASK;
		levelReached[0]=MASK;
		
		highScores=new int[HIGH_SCORE_TABLES][];
		highScoreNames=new String[HIGH_SCORE_TABLES][];
		for(int table=0;table<HIGH_SCORE_TABLES;table++)
		{
			highScores[table]=new int[HIGH_SCORE_COUNT];
			highScoreNames[table]=new String[HIGH_SCORE_COUNT];
			for(int i=0;i<HIGH_SCORE_COUNT;i++)
			{
				highScores[table][i]=MASK;
			}
		}
	}
	
	public int getReachedLevel(boolean coop) {
        return levelReached[coop?1:0]^MASK;
    }
	
	/**
	* Saves player's current progress in the selected mode only if the new level is higher than the old.
	*
    * @throws IllegalArgumentException if the levelnumber is less than zero.
	*/
	public void setReachedLevel(int lev, boolean coop) throws IllegalArgumentException
	{
		if(lev<0) throw new IllegalArgumentException("levelnumber is less than zero");
		if (lev>getReachedLevel(coop)) levelReached[coop?1:0]=lev^MASK;
	}
	
	/**
	 * Tables are ascending, so index 0 is the lowest score. The result is the slot the score would
	 * take, or -1 if it does not beat the lowest. Example: table 0,0,5 and score 3 gives 1.
	 */
	public int isHighScoreWhere(boolean coop, int score) {
        int table=coop?1:0;
        int place=-1;
        if (score>(highScores[table][0]^MASK)) {
            // Empty loop body; it advances while the score still beats the next entry.
            for (place=0;place<HIGH_SCORE_COUNT-1 && score>(highScores[table][place+1]^MASK);place++);
        }
        return place;
    }
    
    private boolean isHighScore(boolean coop, int score) {
        return isHighScoreWhere(coop,score)>=0;
    }
	
	/**
	* Adds new highscore to the high score table, if it is big enough.
	*
	* @return true if name was added to the table, false otherwise.
	* @throws NullPointerException if the name parameter is null.
	* @throws IllegalArgumentException if the score is less than one.
	*/
	public boolean addHighScore(boolean coop, int score, String name) throws NullPointerException,IllegalArgumentException
	{
		if(name==null) throw new NullPointerException("name is null");
		if(score<1) throw new IllegalArgumentException("score is less than one");
        if (!isHighScore(coop,score)) return false;
        int table=coop?1:0;
        int i;
        // Shifts lower entries down one slot, dropping the old lowest, and stops at the insertion
        // point.
        for (i=0;i<HIGH_SCORE_COUNT-1 && score>(highScores[table][i+1]^MASK);i++) {
            highScores[table][i]=highScores[table][i+1];
            highScoreNames[table][i]=highScoreNames[table][i+1];
        }
        highScores[table][i]=score^MASK;
        highScoreNames[table][i]=name;
        return true;		
	}
    
    public int getScore(boolean coop, int i) throws ArrayIndexOutOfBoundsException {
        return highScores[coop?1:0][i]^MASK;
    }
    
    public String getName(boolean coop, int i) throws ArrayIndexOutOfBoundsException {
        return highScoreNames[coop?1:0][i];
    }
}
