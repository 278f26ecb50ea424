package JTP;

import java.awt.Rectangle;

/**
* <p> Title: Square </p>
* 
* <p> Description: A Rectangle whose width and height are equal. </p>
*/
public class Square extends Rectangle
{
  /**
  * <p> Constructs a Square at (x, y) with the given side length. </p>
  * 
  * @param x X position of the top left corner
  * @param y Y position of the top left corner
  * @param side width and height of the square
  */
  public Square(int x, int y, int side)
  {
    super(x, y, side, side);
  }
}
