/*
 * Checked exception carrying only a message, thrown by tile validation.
 */
package JTP;

public class TileException extends Exception{

public TileException(String message){
	super(message);
	}
}
