package JTP;

/**
* <p> Title: ArwTile </p>
* 
* <p> Description: ArwTile object </p>
*/
public class ArwTile extends StartableTile
{
  /** Up */
  public static final int UP = 0;
  /** Down */
  public static final int DOWN = 1;
  /** Left */
  public static final int LEFT = 2;
  /** Right */
  public static final int RIGHT = 3; 
  
  private boolean[] directions;
  
  /**
  * <p> Constructor. </p>
  * 
  * @param  height height of the tile
  * @param  start whether this tile is a start tile
  * @param  directions allowed directions
  * @throws NullPointerException 
  *           if directions is null
  * @throws TileException 
  *           Exceptions thrown in tile constructors; See methods for details
  */  
  public ArwTile(int height, boolean start, boolean[] directions) 
    throws NullPointerException, TileException
  {
    // Height is assigned before tileCheck so the inherited check sees this tile's value; the
    // height rules live in tileCheck.
    this.height = height;
    tileCheck();
    setStart(start);
    // A null array is reported as a TileException here, so the NullPointerException in arwCheck
    // cannot be reached from this constructor.
    if (directions == null || directions.length != 4) 
    {
      throw new TileException("Invalid directions array length");
    }
    // The caller's array is copied so later changes to it cannot turn this tile into one that
    // allows all or no directions.
    this.directions = new boolean[4];
    System.arraycopy(directions, 0, this.directions, 0, 4);
    arwCheck();
    // ARROW is the tag that equalsApartFromHeight tests before casting to ArwTile.
    type = ARROW;
  }
  
  /**
  * <p> Validates directions (that it is non-null, and not all or none true). </p>
  * 
  * @throws NullPointerException 
  *           directions is null
  * @throws TileException 
  *           if all or no directions are allowed
  */
  private void arwCheck() throws NullPointerException, TileException
  {
    if (directions == null) {throw new NullPointerException("directions parameter is null");}
    // A tile allowing every direction or none is rejected, so a valid tile allows between one and
    // three directions.
    if ((directions[UP] && directions[DOWN] && directions[LEFT] && directions[RIGHT]) || 
        (!directions[UP] && !directions[DOWN] && !directions[LEFT] && !directions[RIGHT]))
    {
      throw new TileException("ArwTile: Invalid tile directions (either all or none)");
    }
  }
  
  /**
  * <p> Returns whether the specified direction is allowed by this tile </p>
  * 
  * @param direction direction to check
  * @return whether the specified direction is allowed by this tile
  */
  public boolean allowsDirection(int direction)
  {
    // The direction must be UP, DOWN, LEFT or RIGHT (0 to 3); any other value throws
    // ArrayIndexOutOfBoundsException.
    return directions[direction];
  }
  
  /**
  * <p> Returns true if tile is an ArwTile and has equal levelStart and directions
  *     values </p>
  * 
  * @param tile tile to check for equality
  * @return whether specified tile is ArwTile and has equal levelStart and directions
  *         values
  */
  public boolean equalsApartFromHeight(Tile tile)
  {
    if (tile.getType() == ARROW)
    {
      // The cast relies on type ARROW being set only by ArwTile.
      ArwTile aTile = (ArwTile) tile;
      return (levelStart == aTile.isStart() &&
               directions[UP] == aTile.allowsDirection(UP) &&
               directions[DOWN] == aTile.allowsDirection(DOWN) &&
               directions[LEFT] == aTile.allowsDirection(LEFT) &&
               directions[RIGHT] == aTile.allowsDirection(RIGHT));
    }
    return false;
  }
  
  /**
  * <p> Returns a copy of this ArwTile </p>
  */
  public Tile copy()
  {
    // The constructor copies the directions array again, so the copy shares no state with this
    // tile.
    try {return new ArwTile(height, levelStart, directions);} 
    catch(Exception e) {e.printStackTrace(); return null;}
  }
}
