package JTP;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Level will store the data necessary for a level, i.e. a 2D array consisting of Tiles as
 * well as start points, texts, a time limit, etc.
 */
public class Level implements Serializable
{
	/**
	 * Changing this value makes previously serialized levels unreadable.
	 */
	static final long	serialVersionUID	= 6051174117516761959L;
	/**
	 * start2 is set only in two-player levels; setStart refuses a second-player start otherwise.
	 */
	private Point		start, start2;
	private int			maxTileHeight, timeLimit;
	private Tile[][]	tiles;
	private String		inText,		// The text to display when the player enters the level
						outText;	// The text to display when the player leaves the level
	/**
	 * Each entry is {teleport tile location, destination}; there is at most one entry per teleport
	 * location.
	 */
	private ArrayList<Point[]> tpLocations;		// StartPoint and destination of teleports
	private boolean twoPlayer;

	public Level(final int sizeH, final int sizeV, final int maxTileHeight, final int timeLimit, final boolean twoPlayer)
	{
		initLevel(sizeH, sizeV, maxTileHeight, timeLimit, twoPlayer);
	}

	/**
	 * Default time limit to 0, i.e. disabled.
	 */
	public Level(final int sizeH, final int sizeV, final int maxHeight, final boolean twoPlayer)
	{
		initLevel(sizeH, sizeV, maxHeight, 0, twoPlayer);
	}

	/**
	 * Disable 2P mode by default.
	 */
	public Level(final int sizeH, final int sizeV, final int maxHeight, final int timeLimit)
	{
		initLevel(sizeH, sizeV, maxHeight, timeLimit, false);
	}

	/**
	 * Disables 2P mode and sets the time limit to 0, i.e. off.
	 */
	public Level(final int sizeH, final int sizeV, final int maxHeight)
	{
		initLevel(sizeH, sizeV, maxHeight, 0, false);
	}

	private void initLevel(final int sizeH, final int sizeV, final int maxTileHeight, final int timeLimit, final boolean twoPlayer) throws IllegalArgumentException
	{
		// The level needs at least 2 by 2 tiles; a time limit of 0 means no limit.
		if (maxTileHeight < 1 || sizeV < 2 || sizeH < 2 || timeLimit < 0)
			throw new IllegalArgumentException("one of the parameters is invalid");
		// The grid is indexed [y][x], row first.
		tiles = new Tile[sizeV][];
		for (int i = 0; i < sizeV; i++)
			tiles[i] = new Tile[sizeH];
		this.maxTileHeight = maxTileHeight;
		this.timeLimit = timeLimit;
		this.twoPlayer = twoPlayer;
	}

	/**
	 * Adds a tile either to a completely untouched position on the board,
	 * increases a tile's height, or replaces the type of a tile from one
	 * location with the type from another location (also introducing a new
	 * start if applicable)
	 *
	 * @param location The coordinates of the tile to push
	 * @param tile If we are adding a new tile, this parameter specifies which kind of tile is added;
	 * If the tile already exists, this parameter may be null, which signifies that we're
	 * to increase the tile's height; otherwise the tile's height will be copied from
	 * the existing tile.
	 * @param secondPlayer If this parameter is set to true, we are to add a start tile for player 2.
	 *
	 * @throws NullPointerException If location is null.
	 * @throws IllegalArgumentException If location contains invalid coordinates.
	 */
	public void pushTile(final Point location, final Tile tile, final boolean secondPlayer) throws NullPointerException, IllegalArgumentException
	{
		if (location == null)
			throw new NullPointerException("location is null");
		if (!validCoordinates(location))
			throw new IllegalArgumentException("location is not a valid coordinate");

		// Increase existing tile's height
		if (tile == null)
		{
			// With no tile given, an empty spot gets a plain tile of height 1, and an occupied
			// spot grows by one up to maxTileHeight.
			if (tile(location) != null)
				incTileHeight(location);
			else
				try
				{
					setTile(location, new NrmTile(1, false));
				}
				catch (final TileException e)
				{
					e.printStackTrace();
				}
		}
		// Tile does not already exist, so we're adding a new one
		else if (tile(location) == null)
		{
			// Introduce a new start if the tile is a start tile
			if (isStart(tile))
				setStart(location, secondPlayer);
			setTile(location, tile);
		}
		// Tile already exists, so check what we have to do
		else
		{
			// Only increase height if changing the type isn't desired
			if (tile(location).equalsApartFromHeight(tile))
				if (hasEqualStarts())
					incTileHeight(location);
				else
				if ( start  != null && location.equals(start)  && secondPlayer ||
					 start2 != null && location.equals(start2) && !secondPlayer)
					setStart(location, secondPlayer);
				else
					incTileHeight(location);
			else	// Else introduce new type at this location, overwriting the old one.
			{
				// A changed type keeps the height of the tile it replaces.
				tile.setHeight(tile(location).getHeight());

				// Introduce a new start if the tile is a start tile
				if (isStart(tile))
					setStart(location, secondPlayer);
				// Tile to draw isn't start tile, so cancel that start if applicable
				else if (isStart(location))
					cancelStart(location);
				setTile(location, tile);
			}
		}
	}

	/**
	 * Pops the tile from the given position on the board.<br/>
	 * If the tile specified by the <code>location</code> is a teleport tile with a height
	 * greater than 1, only its height is decreased.<br/>
	 * If you want to check the tile type beforehand, you can use the <code>tileType</code>
	 * method.
	 * @throws NullPointerException If location is null.
	 * @throws IllegalArgumentException If location contains invalid coordinates.
	 *
	 * @param location The location of the tile to pop from.
	 */
	public void popTile(final Point location) throws NullPointerException, IllegalArgumentException
	{
		if (location == null)
			throw new NullPointerException("location is null");
		if (!validCoordinates(location))
			throw new IllegalArgumentException("location is not a valid coordinate");

		final Tile currTile = tile(location);	// Find out which tile is at the location
		ArrayList<Point> teleportStarts;

		// A start tile can have height 0; popping it removes the start, and the tile itself only
		// when no other start shares it.
		if (currTile != null)					// There is a tile to pop from
			if (currTile.getHeight() == 0)		// If there is a start tile with a height of zero
				cancelStart(location);			// cancel that start
			else
				if (currTile.getHeight() == 1)	// If the height would then become 0,
				{
					// Replace possible adjoining teleport Tiles
					if ((teleportStarts = findTeleportStarts(location)) != null)
						replaceTeleports(teleportStarts);
					// If we are replacing a teleport tile, the location is still registered somewhere
					if (currTile.getType() == Tile.TELEPORT)
						removeTeleportLocation(location);

					if (isStart(currTile))		// If it's a start tile, retain it with a height of 0
						currTile.decHeight();
					else						// Replace the tile with null unless it's a start tile
						setTile(location, null);
				}
				else
					currTile.decHeight();		// Else decrease the height by one
	}

	/**
	 * Draws a rectangular area of the tile on the whole level - from startPos to endPos.
	 *
	 * @param startPos The starting point for the manipulation
	 * @param endPos The ending point for the manipulation
	 * @param tile The tile to use a basis in the area. If this parameter is null, the area
	 * specified will be erased.
	 */
	public void manipulateMultiple(final Point startPos, final Point endPos, final Tile tile)
	{
		final Rectangle area = pointsToArea(startPos, endPos);
		final Point currPoint = new Point(0, 0);

		// Now we iterate through all the tiles that are within the rectangle
		// Both corners are included, hence <= rather than <
		for (int i = area.x; i <= area.x + area.width; i++)
			for (int j = area.y; j <= area.y + area.height; j++)
			{
				// Current point to process
				currPoint.setLocation(i, j);
				final Tile existing = tile(currPoint);

				// If an input tile was specified and there's no existing tile, or the existing
				// tile is no teleport tile and the current location isn't a start tile,
				// overwrite or introduce the tile specified by the user if possible.
				if (tile != null &&
						(existing == null || existing != null && existing.getType() != Tile.TELEPORT && !isStart(currPoint)))
					pushTile(currPoint, tile.copy(), false);
				// If there was an existing tile that is no teleport tile and no start tile,
				// decrease the tile's height.
				else if (existing != null && existing.getType() != Tile.TELEPORT && !isStart(currPoint))
					if (countTeleportTilesTo(currPoint) < existing.getHeight())	// Only pop if the tile is higher than what teleports bring to it
						popTile(currPoint);
			}
	}

	/**
	 * Constructs a rectangle that has the points as a diagonal to the new rectangle.
	 *
	 * @param pos1 The first corner of the rectangle.
	 * @param pos2 The second corner of the rectangle.
	 * @return Returns the finished java.awt.Rectangle object.
	 */
	private Rectangle pointsToArea(final Point pos1, final Point pos2)
	{
		final Rectangle area = new Rectangle(pos1);
		area.add(pos2);	// Add the point as the second corner
		return area;
	}

	/**
	 * Returns the type of the tile at the given location.
	 *
	 * @param location The location of the tile we want to check.
	 * @return Returns the type of the tile at the given location.
	 *
	 * @throws NullPointerException If location is null.
	 * @throws IllegalArgumentException If location contains invalid coordinates.
	 */
	public int tileType(final Point location) throws NullPointerException, IllegalArgumentException
	{
		if (location == null)
			throw new NullPointerException("location is null");
		if (!validCoordinates(location))
			throw new IllegalArgumentException("location is not a valid coordinate");
		// Throws NullPointerException on an empty location, since tile() returns null there.
		return tile(location).getType();
	}

	/**
	 * Gives the starting point of the level.
	 * @return The starting point of the level.
	 */
	public Point getStart() { return start; }
	public Point getStart2() { return start2; }

	private boolean isStart(final Point location)
	{
		if (location == null) return false;
		if (start != null && start.equals(location) ||
			start2 != null && start2.equals(location))
			return true;
		return false;
	}

	/**
	 * Removes all tiles and starts from the board.
	 */
	public void clear()
	{
		start = start2 = null;
		if (tpLocations != null)
			tpLocations.clear();
		for (int y = 0; y < lvlHeight(); y++)
			for (int x = 0; x < lvlWidth(); x++)
				setTile(x, y, null);
	}

	/**
	 * Checks if the starting point is valid, i.e. if it's adjoined to at least
	 * one tile.
	 *
	 * @return Returns true if the starting point is valid, i.e. if it's adjoined
	 * 			to at least one tile. Returns false otherwise.
	 */
	public boolean isValid()
	{
		// In a 1P level only the first start is checked.
		if (isValid(start) && (!twoPlayer || twoPlayer && isValid(start2)))
			return true;
		return false;
	}

	// Conditions for the point to be valid: At least one of its adjoining
	// tiles exists and has a height of at least 1
	private boolean isValid(final Point start)
	{
		// Only the four side neighbours count; diagonals do not make a start valid.
		if (start != null &&
			(	start.x > 0 &&
				tile(start.x - 1, start.y) != null &&
				tile(start.x - 1, start.y).getHeight() >= 1
				||
				start.x < lvlWidth() - 1 &&
				tile(start.x + 1, start.y) != null &&
				tile(start.x + 1, start.y).getHeight() >= 1
				||
				start.y > 0 &&
				tile(start.x, start.y - 1) != null &&
				tile(start.x, start.y - 1).getHeight() >= 1
				||
				start.y < lvlHeight() - 1 &&
				tile(start.x, start.y + 1) != null &&
				tile(start.x, start.y + 1).getHeight() >= 1))
			return true;
		return false;
	}

	public boolean isEmpty()
	{
		for (int y = 0; y < lvlHeight(); y++)
			for (int x = 0; x < lvlWidth(); x++)
				if (tile(x, y) != null)
					return false;
		return true;
	}

	private void setStart(final Point location, final boolean secondPlayer) throws IllegalArgumentException
	{
		if (!twoPlayer && secondPlayer)
			throw new IllegalArgumentException("No 2P start in 1P level");
		// Setting a start to where it already is returns at once, before the old start is
		// cancelled, so the start tile is kept.
		if (!secondPlayer && start  != null && start .equals(location) ||
			 secondPlayer && start2 != null && start2.equals(location))
			return;		// Skip the process if the start is already where we want it

		if (!secondPlayer)
		{
			if (start != null)
				cancelStart(start, false);
			// A copy is stored, so later changes to the caller's Point do not move the start.
			start  = (location == null) ? null : new Point(location);
		}
		else
		{
			if (start2 != null)
				cancelStart(start2, true);
			start2 = (location == null) ? null : new Point(location);
		}
	}

	private void cancelStart(final Point location)
	{
		if (start != null && location.equals(start))
			cancelStart(location, false);
		if (start2 != null && location.equals(start2))
			cancelStart(location, true);
	}

	private void cancelStart(final Point location, final boolean secondPlayer)
	{
		if (isStart(location))
		{
			// Don't touch the tile if the other start is on it as well
			if (!hasEqualStarts())
				if (tile(location).getHeight() == 0)
					setTile(location, null);
				else
					try
					{
						((StartableTile) tile(location)).setStart(false);
					}
					catch (final TileException e)
					{
						e.printStackTrace();
					}
			// Actually cancel the start
			if (!secondPlayer)
				start = null;
			else
				start2 = null;
		}
	}

	private void addTeleportLocation(final Point start, final Point dest)
	{
		if (tpLocations == null)
			tpLocations = new ArrayList<Point[]>(1);
		final Point[] points = new Point[2];
		points[0] = new Point(start);
		points[1] = new Point(dest);
		tpLocations.add(points);
	}

	private void removeTeleportLocation(final Point start)
	{
		if (tpLocations != null)
			for (int i = 0; i < tpLocations.size(); i++)
				if (tpLocations.get(i)[0].equals(start))
				{
					tpLocations.remove(i);
					return;
				}
	}

	private void replaceTeleports(final ArrayList<Point> teleportStarts)
	{
		// Every teleport leading to the destination is turned into a height-1 plain tile, and its
		// entry is dropped from tpLocations.
		try	// Now replace the old TptTiles with N'RM tiles, and remove them from the list
			{
				for (int i = 0; i < teleportStarts.size(); i++)
				{
					pushTile(teleportStarts.get(i), new NrmTile(1, false), false);
					removeTeleportLocation(teleportStarts.get(i));
				}
			}
		catch (final TileException e)
		{
			e.printStackTrace();
		}
	}

	private ArrayList<Point> findTeleportStarts(final Point teleportDest)
	{
		if (tpLocations != null)
		{
			final ArrayList<Point> teleportStarts = new ArrayList<Point>(3);
			for (int i = 0; i < tpLocations.size(); i++)
				if (tpLocations.get(i)[1].equals(teleportDest))
					teleportStarts.add(tpLocations.get(i)[0]);
			if (!teleportStarts.isEmpty())
				return teleportStarts;
		}
		return null;
	}

	private int countTeleportTilesTo(final Point destination)
	{
		int result = 0;
		if (tpLocations != null)
			for (int i = 0; i < tpLocations.size(); i++)
				if (tpLocations.get(i)[1].equals(destination) && tile(tpLocations.get(i)[0]) != null)
					result += tile(tpLocations.get(i)[0]).getHeight();
		return result;
	}

	private void setTile(final Point location, final Tile tile)
	{
		ArrayList<Point> teleportStarts;

		if (tile != null)
		{
			teleportStarts = findTeleportStarts(location);

			if (teleportStarts != null)
				if (tile.getType() == Tile.ICE || tile.getHeight() == 0)
					replaceTeleports(teleportStarts);

			if (tile.getType() == Tile.TELEPORT)
			{
				// If the teleport cannot be set up, nothing is written to the grid.
				if (!teleportSetupSuccessful(location, tile))
					return;
			}
		}
		setTile(location.x, location.y, tile);
	}

	private boolean teleportSetupSuccessful(final Point location, final Tile tile)
	{
		final Point destination = ((TptTile) tile).getDestination();
		if (validCoordinates(destination))
			if (tile(destination) == null)	// Add a new tile on the destination
				try
				{
					setTile(destination, new NrmTile(tile.getHeight(), false));
				}
				catch (final TileException e)
				{
					e.printStackTrace();
				}
			else	// The tile exists
				// Replace an ice dest tile with a normal tile of the same height
				if (tile(destination).getType() == Tile.ICE)
					try
					{
						setTile(destination, new NrmTile(tile(destination).getHeight(), false));
					}
					catch (final TileException e)
					{
						e.printStackTrace();
					}
				else if (tile(destination).getHeight() == 0)
				{
					incTileHeight(destination);
				}
				else	// Add the dest tile onto the existing one unless that would make it too high
				{		// Remember to take teleport tiles that go to there into account as well
					// The destination must hold the sum of the incoming teleports; with incoming
					// teleports of total height 2 and a new teleport of height 3, the target needs
					// 5 and must not exceed maxTileHeight.
					final int destHeight = countTeleportTilesTo(destination) + tile.getHeight();
					if (destHeight <= tile(destination).getHeight())
							{}
					else if (destHeight > maxTileHeight)
							return false;
					else
						tile(destination).setHeight(destHeight);
				}
		else
			return false;

		// Now manage the elements inside the tpLocations list
		removeTeleportLocation(location);
		addTeleportLocation(location, destination);	// Replace the destination point

		return true;
	}


	/**
	 * Unlike pushTile(Point, Tile, boolean), this does no bounds check; an out-of-range location
	 * throws ArrayIndexOutOfBoundsException.
	 */
	protected boolean pushTile(final Point location, final boolean startTile)
	{
		if (tile(location) == null)
		{
			if (startTile) setStart(location, false);
			try
			{
				// A new start tile begins at height 0, and a plain tile at height 1.
				setTile(location.x, location.y, new NrmTile(startTile ? 0 : 1, startTile));
			}
			catch (final TileException e)
			{
				e.printStackTrace();
			}
			return true;
		}

		if (startTile)
		{
			if (isStart(location))
			{
				// The tile is already a start, so this makes it the second player's start too;
				// setStart throws IllegalArgumentException in a 1P level.
				setStart(location, true);			// Reset the second start
				try
				{
					((StartableTile) tile(location)).setStart(true);
					tile(location).decHeight();
					return true;
				}
				catch (final TileException e)
				{
					e.printStackTrace();
					return true;
				}
			}
			else
			{
				// The first start goes to player 1, a later one to player 2; in a 1P level the
				// second case throws.
				setStart(location, start != null);	// Use start 2 if a first start already exists
				try
				{
					((StartableTile) tile(location)).setStart(true);	// Cast Tile to StartableTile
					// Turning a tile into a start lowers it by one, so a height-1 tile becomes a
					// height-0 start.
					tile(location).decHeight();
					return true;
				}
				catch (final TileException e)
				{
					e.printStackTrace();
				}
			}
		}

		return incTileHeight(location);
	}

	public boolean hasEqualStarts()
	{
		return (start != null && start2 != null && start.equals(start2));
	}

	protected Tile tile(final Point p)
	{
		return tile(p.x, p.y);
	}

	protected Tile tile(final int x, final int y)
	{
		return tiles[y][x];
	}

	private void setTile(final int x, final int y, final Tile tile)
	{
		tiles[y][x] = tile;
	}

	private boolean incTileHeight(final Point position)
	{
		if (tile(position).getHeight() < maxTileHeight)
		{
			// Raising a teleport also raises its destination, and it fails when the destination is
			// already at maxTileHeight.
			if (tile(position).getType() == Tile.TELEPORT)	// Teleport tile: check if the dest tile isn't too high
				if (tile(((TptTile)tile(position)).getDestination()).getHeight() >= maxTileHeight)
					return false;
				else								// Increment the dest tile
					tile(((TptTile)tile(position)).getDestination()).incHeight();
			tile(position).incHeight();
			return true;
		}
		return false;
	}

	private boolean isStart(final Tile t)
	{
		return (t.isStartable() && ((StartableTile) t).isStart());
	}

	private int lvlWidth()
	{
		// This relies on every row having the same length, as initLevel creates them.
		return tiles[0].length;
	}

	private int lvlHeight()
	{
		return tiles.length;
	}

	private boolean validCoordinates(final Point location)
	{
		if (location.x >= 0 && location.x < lvlWidth() && location.y >= 0 && location.y < lvlHeight())
			return true;
		else
			return false;
	}

	protected Tile[][] getTiles()
	{
		return tiles;
	}

	/**
	 * Calculates the level's "size", i.e. the sum of the heights of all its
	 * tiles.
	 *
	 * @return The current "size" of the level
	 */
	public int size()
	{
		int result = 0;
		for (int y = 0; y < tiles.length; y++)
			for (int x = 0; x < tiles[y].length; x++)
				if (tiles[y][x] != null)
					result += tiles[y][x].getHeight();
		return result;
	}

	public void setInText(final String inText)
	{
		this.inText = inText;
	}

	public void setOutText(final String outText)
	{
		this.outText = outText;
	}

	public String getInText()
	{
		return inText;
	}

	public String getOutText()
	{
		return outText;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(final int timeLimit) throws IllegalArgumentException {
		// Allowed range is 0 to 3599, one second short of an hour; this setter is stricter than
		// the constructors, which have no upper bound.
		if (timeLimit < 0 || timeLimit > 3599)
			throw new IllegalArgumentException("seconds parameter invalid");
		this.timeLimit = timeLimit;
	}

}
