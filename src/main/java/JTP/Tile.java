package JTP;

import java.io.Serializable;

/**
 * Base class for all board tiles. Subclasses set type to one of the constants below and override
 * equalsApartFromHeight, isStartable and copy; the defaults here return false, false and null.
 */
public class Tile implements Serializable{

//generic Tile class
protected int type, height;                               

//Tile types------------------------------
public static final int NORMAL   = 0;
public static final int ICE      = 1;
public static final int TELEPORT = 2;
public static final int GRAVITY  = 3;
public static final int ARROW    = 4;
//----------------------------------------

protected void tileCheck()throws TileException{

	//checks if the height is valid
	if(height < 1)
		throw new TileException("Tile.tileCheck(): Invalid tile height.");
	}
/**
 * Copies only the height, never the type. A height of 0 is raised to 1 so the copy keeps the
 * minimum height of 1.
 */
protected void transferAttributesFrom(Tile t){
	height = t.height;
	
	//if a height of 0 is transferred, the height is set to 1
	if(height == 0)
		height++;
	}
public int getType(){
	return type;
	}
public int getHeight(){
	return height;
	}
/**
 * Height never drops below 1. The return value tells the caller whether anything changed, so a
 * false result can be used to reject the action.
 */
public boolean decHeight(){
	
	//if the height is 1, the height is not decremented and false is returned, true otherwise
	if(height > 1){
		height--;
		return true;
		}
	return false;
	}
public void incHeight(){	
	height++;
	}
/**
 * Zero or negative values are clamped to 1, so no exception is thrown here, unlike tileCheck.
 */
public void setHeight(int i){

	//if the height is incorrect, it is set to 1 instead
	height = (i < 1 ? 1 : i);
	}
public boolean equalsApartFromHeight(Tile t){
	
	//checks if this Tile has the same attributes as t, apart from height
	//subclasses override this
	return false;
	}
public boolean isStartable(){
	
	//overriden by subclasses
	return false;
	}
public Tile copy(){
	
	//overriden by subclasses
	return null;
	}
	
	
}
