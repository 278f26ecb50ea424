package JTP;

/**
* <p> Title: GrvTile </p>
* 
* <p> Description: GrvTile object </p>
*/
public class GrvTile extends Tile
{
  
  /**
  * <p> Constructor. </p>
  * 
  * @param height height of the tile
  * @throws TileException 
  *           Exceptions thrown in tile constructors; See methods for details
  */
  public GrvTile(int height) throws TileException
  {
    // Height is set before tileCheck, which validates it.
    this.height = height;
    tileCheck();
    // GRAVITY is what equalsApartFromHeight compares against; GrvTile has no other state to
    // compare.
    type = GRAVITY;
  }

  /**
  * Returns true if tile type equals type of this tile.
  * 
  * @param tile tile to check for equality
  * @return whether specified tile's type equals type of this tile
  */
  public boolean equalsApartFromHeight(Tile tile){return tile.getType() == GRAVITY;}
  
  /**
  * Returns a copy of a GrvTile
  * 
  * @return copy of this Tile
  */
  public Tile copy()
  {
    // A failed construction is printed and null returned, so callers of copy can receive null.
    try {return new GrvTile(height);} 
    catch(Exception e) {e.printStackTrace(); return null;}
  }
}
