package JTP;

/**
* <p> Title: GameTile </p>
* 
* <p> Description: Represents a Tile in active gameplay; Provides Tile 
*     data-independent functionality and stores current height </p>
*/
public class GameTile
{
  private int height;
  private Tile tile;
  private boolean disabled;
  
  /**
  * <p> Constructs a GameTile </p>
  * 
  * @param  tile tile to construct GameTile to
  * @throws NullPointerException if tile is null
  */
  public GameTile(Tile tile) throws NullPointerException
  {
    if (tile == null) {throw new NullPointerException("tile is null");}
    this.tile = tile;
    // The current height starts from the tile's height; reset restores it, and the shared Tile is
    // never modified.
    this.height = tile.getHeight();
    this.disabled = false;
  }
  
  /**
  * <p> Returns current height of GameTile </p>
  * 
  * @return current height of GameTile
  */
  public int getHeight() 
  {
    return height;
  }
  
  /**
  * <p> Returns whether GameTile is disabled </p>
  * 
  * @return whether GameTile is disabled
  */
  public boolean isDisabled()
  {
    return disabled;
  }
  
  /**
  * <p> Disables this GameTile </p>
  */
  public void disable()
  {
    disabled = true;
  }
  
  /**
  * <p> Returns the Tile type for this GameTile </p>
  * 
  * @return Tile type for this GameTile
  */
  public int getType()
  {
    return tile.getType();
  }
  
  /**
  * <p> Returns the underlying Tile for this GameTile </p>
  * 
  * @return underlying Tile for this GameTile
  */
  public Tile getTile()
  {
    return tile;
  }
  
  /**
  * <p> Decreases the height of this GameTile if it is not at the limit 
  * (zero) </p>
  * 
  * @return false if operation was not carried out
  */
  public boolean decHeight()
  {
    // Height never drops below zero; the return value tells the caller whether a step was used.
    if (height > 0) {height--; return true;}
    return false;
  }
  
  /**
  * <p> Resets this GameTile; Resets height to underlying Tile's and sets 
  *     not disabled </p>
  */
  public void reset() 
  {
    height = tile.getHeight();
    disabled = false;
  }
}
