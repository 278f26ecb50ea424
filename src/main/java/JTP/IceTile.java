/*
 * Ice tile whose height is validated by tileCheck; it matches any ice tile regardless of height
 * and copies itself by height.
 */
package JTP;

public class IceTile extends Tile
{
	public IceTile(int height) throws TileException
	{
		super();
		this.height = height;
		tileCheck();	// throws Exception if check fails
		type = ICE;
	}
	
	@Override
	public boolean equalsApartFromHeight(Tile testTile)
	{
		return (testTile.getType() == ICE);
	}

	@Override
	public Tile copy()
	{
		try {
			return new IceTile(height);
		} catch (Exception e) { e.printStackTrace(); /* can't really happen */ }
		return null;
	}
}
