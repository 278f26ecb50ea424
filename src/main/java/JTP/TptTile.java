/*
 * Teleport tile holding a destination grid point. The constructor validates the height through
 * tileCheck, then takes its own copy of the destination and rejects negative coordinates. The
 * static getDestination returns null for any non-teleport tile, and equalsApartFromHeight compares
 * destinations only.
 */
package JTP;

import java.awt.Point;

public class TptTile extends Tile{       
	
private Point destination;

public TptTile(int             h,
				Point          dest)
 throws NullPointerException, TileException{
	
	height = h;     
	tileCheck();
	
	type = TELEPORT;
	// new Point(dest) throws NullPointerException on a null dest before tptCheck runs.
	destination = new Point(dest);
	
	tptCheck();
	}

private void tptCheck() 
 throws TileException, NullPointerException{

	if(destination == null)
		throw new NullPointerException("destination is null");
			
	//only negative coordinates are rejected, the board size is not known here
	if(destination.x < 0 || destination.y < 0)
		throw new TileException("TptTile: Invalid destination coordinates");             
	}

public Point getDestination(){       
	
	return destination;
	}

//overloaded version
public static Point getDestination(Tile t){
	
	if(t.getType() == TELEPORT)
		return ((TptTile)t).getDestination();
	else
		return null;
	}

public boolean equalsApartFromHeight(Tile t){
	
	if(t.getType() == TELEPORT)
		return destination.equals(((TptTile)t).getDestination());
	else
		return false;
	}

public Tile copy(){
	
	try{
		return new TptTile(height, destination);
		}
	catch(Exception e){e.printStackTrace(); return null;}
	}
}
