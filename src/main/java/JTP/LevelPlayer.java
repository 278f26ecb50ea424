package JTP;

import java.awt.Point;

/**
 * Main game engine. Handles level logic and determines player moves.
 */
public class LevelPlayer {
	public static final int				MOVED						= 0,
										FINISHED					= 1,
										INVALID_MOVE				= 2,
										LOST						= 3,
										STUCK						= 4;
	
	private GameTile[][]				board;
	private int							tilesLeft,
										clearedByP1,
										clearedByP2;
	private Point						p1Position,
										p2Position,
										start,
										start2;
	private boolean						notStarted,
										playerTwoActive,
										twoPlayerMode,
										p1Dead,
										p2Dead;
	
	protected boolean					teleportDeath;
	
	
	/**
	 * Creates a new LevelPlayer and readies a level to play.
	 * 
	 * @param l
	 *            the Level to set the board configuration to and start
	 *            playing
	 * @throws NullPointerException
	 *             if <code>l</code> is null
	 */
	public LevelPlayer(Level l) throws NullPointerException {
		setLevel(l,false);
	}
	
	/**
	 * Creates a new LevelPlayer and readies a level offering two player game
	 * play.
	 * 
	 * @param l
	 *            the Level to set the board configuration to and start
	 *            playing
	 * @param tpm
	 *            is two player mode enabled?
	 * @throws NullPointerException
	 *             if <code>l</code> is null
	 * @throws IllegalArgumentException
	 *             if two player mode is enabled and level <code>l</code> is a
	 *             single player level
	 */
	public LevelPlayer(Level l,boolean tpm) throws NullPointerException,IllegalArgumentException {
		setLevel(l,tpm);
	}
	
	public void setLevel(Level l) throws NullPointerException {
		setLevel(l,false);
	}
	
	public void setLevel(Level l,boolean tpm) throws NullPointerException,IllegalArgumentException {
		setLevel(l,tpm,false);
	}

	/**
	 * Sets the level to play, in two or single player mode
	 * @param l the level to play
	 * @param tpm is two player mode enabled?
	 * @param swapStartingPositions should the players swap starting positions?
	 * @throws NullPointerException if l is null
	 * @throws IllegalArgumentException if two player mode is enabled with a single player level set as l
	 */
	public void setLevel(Level l,boolean tpm,boolean swapStartingPositions) throws NullPointerException,IllegalArgumentException {
		if (l == null)
			throw new NullPointerException("level is null");
		if (tpm && l.getStart2() == null)
			throw new IllegalArgumentException(
					"Cannot play single player level in two player mode.");
		twoPlayerMode = tpm;
		start = l.getStart();
		if (twoPlayerMode)
		{
			if (swapStartingPositions)
			{
				start = l.getStart2();
				start2 = l.getStart();
			}
			else
				start2 = l.getStart2();
		}
		else
			start2 = null;
		// Rows come from the level's tile array and every row takes the width of row 0, so the
		// board is indexed [y][x] and assumed rectangular.
		board = new GameTile[l.getTiles().length][];
		for (int i = 0; i < board.length; i++)
		{
			board[i] = new GameTile[l.getTiles()[0].length];
			for (int j = 0; j < board[i].length; j++)
				if (l.tile(j,i) != null)
					board[i][j] = new GameTile(l.tile(j,i));
		}
		reset();
	}
	
	/**
	 * Attempts to progress one move further in the level
	 * @param dir the direction to move in (AUTOSTART starts the game)
	 * @return one of these constants:<br>
	 * MOVED - the move occurred successfully and there are more moves left<br>
	 * FINISHED - the move occurred and the last tile on the level was just cleared<br>
	 * INVALID_MOVE - the move could not be made<br>
	 * LOST - the game is over and was lost<br>
	 * STUCK - a player can no longer move but the other player is still playing
	 */
	public int moveOne(int dir) {
		if (dir == GamePlayer.AUTOSTART && notStarted)
			notStarted = false;
		if (activePlayerDead())
			return INVALID_MOVE;
		// A teleport tile may always move. Otherwise with no valid move in dir, gravity
		// from two facing sides kills the player, and no usable pull makes the move invalid.
		if (!validMove(dir) && tileType(getActivePosition()) != Tile.TELEPORT)
			if (gravityPull() == -2) {
				markActivePlayerAsDead();
				return otherPlayerDead() ? LOST : STUCK;
			}
			else if (gravityPull() < 0)
				// no gravity pull to force a move
				return INVALID_MOVE;
		switch (tileType(getActivePosition())) {
			case Tile.NORMAL :
			case Tile.ICE :
			case Tile.GRAVITY :
			case Tile.ARROW :
				int gv;
				// A gravity pull overrides the requested direction, so the player can land
				// somewhere other than dir.
				if ((gv = gravityPull()) >= 0)
					// gravity forces the move
					setActiveLocation(adjacentTile(gv));
				else
					setActiveLocation(adjacentTile(dir));
				// The tile just entered loses one level of height; this is what decTiles below
				// counts.
				gameTile(getActivePosition()).decHeight();
				break;
			// No break at the end of this case; it falls into default, which only breaks.
			case Tile.TELEPORT :
				// The teleport jumps straight to the paired tile and clears one height there, not
				// on the teleport tile.
				if (tilesLeft > 0) {
					Point dest = TptTile.getDestination(tile(getActivePosition()));
					setActiveLocation(dest);
					if (gameTile(dest).getHeight() > 0)
						// teleport destination still there - clear it
						gameTile(getActivePosition()).decHeight();
					else
					{
						// destination already cleared - game over
						markActivePlayerAsDead();
						return otherPlayerDead() ? LOST : STUCK;
					}
				}
			default :
				break;
		}
		// Runs for every non-fatal move, including a start move with AUTOSTART on a tile of another
		// type, so each call that gets here counts one cleared height.
		decTiles();
		if (tilesLeft == 0)
			return FINISHED;
		switch (tileType(getActivePosition())) {
			case Tile.ICE :
				// An ice tile forces travel onward in the same direction; if that is blocked and
				// no gravity applies, the player dies here.
				if (!validMove(dir) && gravityPull() < 0)
				{
					markActivePlayerAsDead();
					// The other player may have been relying on the tile just cleared, so it is
					// checked as well.
					if (!otherPlayerDead() && !canStillMove(!playerTwoActive))
						markOtherPlayerAsDead();
					return otherPlayerDead()? LOST : STUCK;
				}
				break;
			case Tile.TELEPORT :
				// Looks one step ahead: standing on a teleport whose paired tile is already
				// cleared moves the player there and kills them at once.
				Point dest = TptTile.getDestination(tile(getActivePosition()));
				if (gameTile(dest).getHeight() == 0) {
					// teleported to a previously cleared tile - die
					setActiveLocation(dest);
					gameTile(getActivePosition()).disable();
					markActivePlayerAsDead();
					teleportDeath = true;
					return otherPlayerDead() ? LOST : STUCK;
				}
				break;
			default :
				break;
		}
		// Two gravity tiles on adjacent sides cannot be resolved, so the player dies even if a
		// normal move remains.
		if (gravityTileCount() == 2 && !oppositeGravity())
		{
			markActivePlayerAsDead();
			return otherPlayerDead() ? LOST : STUCK;
		}
		boolean loss = false;
		// Both players are checked after each move, so a move by one can leave the other stuck.
		if (!canStillMove(playerTwoActive))
		{
			loss = true;
			markActivePlayerAsDead();
		}
		if (!otherPlayerDead() && !canStillMove(!playerTwoActive))
		{
			loss = true;
			markOtherPlayerAsDead();
		}
		// In single player mode otherPlayerDead is always true, so any loss of the only player
		// returns LOST.
		if (activePlayerDead() && otherPlayerDead())
			return LOST;
		return loss ? STUCK : MOVED;
	}
	
	/**
	 * Checks whether the active player has a move that will be made
	 * automatically (gravity, teleport or a move onward from the current tile).
	 * @param dir the direction the player is moving in
	 * @return true if an automatic move is still left
	 */
	public boolean automaticMovesLeft(int dir) {
		// An ambiguous gravity pull (-2) is handled by moveOne, not by automatic moves.
		if (activePlayerDead() || tilesLeft <= 0 || gravityPull() == -2)
			return false;
		return (tileType(getActivePosition()) == Tile.ICE &&
				validMove(dir)) ||
				tileType(getActivePosition()) == Tile.TELEPORT ||
				gravityPull() >= 0 && tileType(getActivePosition()) != Tile.TELEPORT;
	}
	
	// returns the direction of gravity pull if a move should be forced
	// in that direction
	// returns -1 if no direction is pulling
	// returns -2 if opposite ends of the board are both pulling - game is
	// ambiguous
	private int gravityPull() {
		// With 0 or 4 gravity neighbours the pulls cancel out. With 1 the player falls toward it;
		// with 3 toward the free side, the opposite of the missing one. Two facing tiles cancel;
		// two adjacent ones give -2.
		switch (gravityTileCount()) {
			case 0 :
			case 4 :
				return -1;
			case 1 :
				for (int i = 0; i < 4; i++)
					if (isGravity(i))
						return validMove(i) ? i : -1;
				// Not reached in practice: a count of 1 means one direction matches in the loop.
				break;
			case 2 :
				return oppositeGravity() ? -1 : -2;
			case 3 :
				for (int i = 0; i < 4; i++)
					if (!isGravity(i))
						return validMove(oppositeDirection(i)) ? oppositeDirection(i) : -1;
		}
		return -1;
	}
	
	// checks if gravity is pushing both ways at once
	private boolean oppositeGravity() {
		return isGravity(0) && isGravity(1) ||
				isGravity(2) && isGravity(3);
	}
	
	// counts how many tiles around the active tile are gravity tiles
	private int gravityTileCount() {
		int r = 0;
		for (int i = 0; i < 4; i++)
			if (isGravity(i))
				r++;
		return r;
	}
	
	// is the tile in direction dir a gravity tile
	private boolean isGravity(int dir) {
		Point p = adjacentTile(dir);
		// A gravity tile only pulls while it still has height.
		return p != null && validCoordinates(p) && gameTile(p) != null && gameTile(p).getHeight() > 0 &&
		// not cleared
				tileType(p) == Tile.GRAVITY;
	}
	
	/**
	 * Resets the level to the state defined by the Level class
	 */
	public void reset() {
		// tilesLeft is the sum of all tile heights, not the number of tiles; for example a 2x2
		// board with heights 1, 2, 3, 0 starts at 6.
		tilesLeft = 0;
		for (int i = 0; i < board.length; i++)
			for (int j = 0; j < board[0].length; j++)
				if (gameTile(j,i) != null) {
					gameTile(j,i).reset();
					tilesLeft += gameTile(j,i).getHeight();
				}
		// Both players share the Point objects held in start and start2; setActiveLocation swaps
		// in a different object and never mutates them.
		p1Position = start;
		p2Position = start2;
		notStarted = true;
		teleportDeath = false;
		p2Dead = false;
		p1Dead = false;
		playerTwoActive = false;
		clearedByP2 = clearedByP1 = 0;
	}
	
	/**
	 * Can the player still make any moves at this point
	 * @return true if the player is not dead and a move is currently available
	 */
	protected boolean canStillMove(boolean playerTwo) {
		// Briefly swaps the active player so the helpers, which all read the active position, test
		// the requested player; the flag is restored before returning.
		boolean switchBack = playerTwo != playerTwoActive;
		if (switchBack)
			playerTwoActive = !playerTwoActive;
		boolean b = !activePlayerDead() && (tileType(getActivePosition()) == Tile.TELEPORT ||
				validMove(0) || validMove(1) ||
				validMove(2) || validMove(3));
		if (switchBack)
			playerTwoActive = !playerTwoActive;
		return b;
	}
	
	// determines if the tile in direction dir is targetable
	private boolean validMove(int dir) {
		Point p = adjacentTile(dir);
		// Needs a target on the board, present and not cleared; an arrow tile also limits
		// moves to the directions it allows.
		return p != null
				&& validCoordinates(p)
				&& gameTile(p) != null && // not out of range
				gameTile(p).getHeight() > 0
				&& // not cleared
				(tileType(getActivePosition()) == Tile.ARROW &&
				((ArwTile)tile(getActivePosition())).allowsDirection(dir)
				 || tileType(getActivePosition()) != Tile.ARROW);
	}
	
	// returns the coordinates of the tile in direction dir relative to the active position
	private Point adjacentTile(int dir) {
		// Directions: 0 up, 1 down, 2 left, 3 right. Any other value gives null, so dir 4 is never
		// a valid move.
		Point p = new Point(getActivePosition());
		switch (dir) {
			case 0 :
				p.translate(0,-1);
				break;
			case 1 :
				p.translate(0,1);
				break;
			case 2 :
				p.translate(-1,0);
				break;
			case 3 :
				p.translate(1,0);
				break;
			default :
				p = null;
		}
		return p;
	}
	
	// converts a direction into the opposite direction
	private int oppositeDirection(int dir) throws IllegalArgumentException {
		switch (dir) {
			case 0 :
				return 1;
			case 1 :
				return 0;
			case 2 :
				return 3;
			case 3 :
				return 2;
		}
		throw new IllegalArgumentException("Invalid direction");
	}
	
	// is p a valid position on the level
	private boolean validCoordinates(Point p) {
		if (p.x >= 0 && p.x < board[0].length &&
				p.y >= 0 && p.y < board.length)
			return true;
		return false;
	}
	
	// set the position of the active player on the board
	private void setActiveLocation(Point p) {
		if (p != null)
		{
			if (playerTwoActive)
				p2Position = p;
			else
				p1Position = p;
		}
		else
			throw new NullPointerException("p is null");
	}
	
	/**
	 * Sets the active player to player 1 or 2
	 * 
	 * @param v
	 *            true for player two
	 */
	public void setActivePlayerTo(boolean v) {
		playerTwoActive = v;
	}
	
	/**
	 * Checks which player is currently active
	 * 
	 * @return true for player two
	 */
	public boolean secondPlayerActive() {
		return playerTwoActive;
	}
	
	// decrements tilesLeft and updates player clear count
	private void decTiles() {
		tilesLeft--;
		if (playerTwoActive)
			clearedByP2++;
		else
			clearedByP1++;
	}
	
	// returns the tile type of the tile at p
	private int tileType(Point p) {
		return gameTile(p) != null ? gameTile(p).getType() : -1;
	}
	
	// returns the tile object at p
	private Tile tile(Point p) {
		return gameTile(p) != null ? gameTile(p).getTile() : null;
	}
	
	// returns the game tile at pos p
	private GameTile gameTile(Point p) {
		return gameTile(p.x,p.y);
	}
	
	// return the game tile at (x,y)
	private GameTile gameTile(int x,int y) {
		return board[y][x];
	}
	
	/**
	 * Get the game board.
	 * 
	 * @return a structure containing all GameTiles on the board
	 */
	protected GameTile[][] getGameTiles() {
		return board;
	}
	
	/**
	 * Marks the active player as dead
	 * 
	 * @return LOST or STUCK
	 */
	public int setActivePlayerDead() {
		markActivePlayerAsDead();
		if (otherPlayerDead())
			return LOST;
		else
			return STUCK;
	}
	
	/**
	 * Is the active player dead
	 * 
	 * @return true if the active player is in a losing position
	 */
	public boolean activePlayerDead() {
		return playerTwoActive ? p2Dead : p1Dead;
	}
	
	// is the other player (not the active player) dead?
	// returns true if there is only one player
	private boolean otherPlayerDead() {
		// With one player there is no other player, so this counts as dead and every death ends
		// the game.
		return twoPlayerMode ? playerTwoActive ? p1Dead : p2Dead : true;
	}
	
	// mark the other player as dead
	private void markOtherPlayerAsDead() {
		// Does nothing in single player mode, where no second position exists.
		if (twoPlayerMode)
		{
			playerTwoActive = !playerTwoActive;
			markActivePlayerAsDead();
			playerTwoActive = !playerTwoActive;
		}
	}
	
	// remove the player and mark as dead
	private void markActivePlayerAsDead() {
		// The tile under the dead player is disabled so that player's position is not used again.
		gameTile(getActivePosition()).disable();
		if (playerTwoActive)
			p2Dead = true;
		else
			p1Dead = true;
	}
	
	/**
	 * Returns the position of the active player.
	 * 
	 * @return position of active player on the board
	 */
	public Point getActivePosition() {
		return playerTwoActive ? p2Position : p1Position;
	}
	
	/**
	 * Returns the position of player one or null in case of loss.
	 * 
	 * @return position of player one on the board
	 */
	public Point getP1Position() {
		// Dead players are reported as having no position, though p1Position itself is kept.
		return p1Dead ? null : p1Position;
	}
	
	/**
	 * Returns the position of player two or null in case of loss.
	 * 
	 * @return position of player two on the board
	 */
	public Point getP2Position() {
		return p2Dead ? null : p2Position;
	}
	
	/**
	 * # of tiles remaining on the board
	 * 
	 * @return tiles left
	 */
	public int tilesLeft() {
		return tilesLeft;
	}
	
	/**
	 * Get number of tiles cleared by player one
	 * 
	 * @return number of tiles player one has cleared
	 */
	public int tilesClearedByP1() {
		return clearedByP1;
	}
	
	/**
	 * Get number of tiles cleared by player two
	 * 
	 * @return number of tiles player two has cleared
	 */
	public int tilesClearedByP2() {
		return clearedByP2;
	}
	
	/**
	 * Checks if the player has not started playing the level.
	 * 
	 * @return true if the level has not been started yet
	 */
	public boolean hasNotStarted() {
		return notStarted;
	}
}
