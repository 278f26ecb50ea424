package JTP;

/**
* A normal tile.
*/
public class NrmTile extends StartableTile
{
  /**
   * tileCheck validates the height and throws TileException for invalid input.
   */
  public NrmTile(int h, boolean start) throws TileException
  {
    height=h;
    tileCheck();
    setStart(start);
    type=NORMAL;
  }
  
  public boolean equalsApartFromHeight(Tile t)
  {
    // Type NORMAL marks a NrmTile, which makes the cast safe.
    if(t.getType()==NORMAL) return levelStart==((NrmTile)t).isStart();
    else return false;
  }
  
  public Tile copy()
  {
    // The copy's arguments came from a valid tile, so the constructor should not throw; null is
    // returned if it does.
    try {
		return new NrmTile(height,levelStart);
	} catch (Exception e) {
		e.printStackTrace();
		return null;
	}
  }
}
