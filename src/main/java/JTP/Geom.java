package JTP;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

/**
* <p> Title: Geom </p>
* 
* <p> Description: Geometry, measurement and draw routines. </p>
*/
public class Geom
{
  /**
  * <p> Draw a line from startP to endP of colour c, unless both points are equal 
  * </p>
  * 
  * @param startP starting point of line
  * @param endP end point of line
  * @param c colour of line
  * @param g2 Graphics2D object to paint to
  */
  private static void drawLineAbs(Point startP, Point endP, Color c, Graphics2D g2)
  {
    // A zero-length line is skipped rather than drawn.
    if (startP.equals(endP)) return;
    g2.setColor(c);
    g2.drawLine(startP.x, startP.y, endP.x, endP.y);
  }
  
  /**
  * <p> Draw a line from startP to endP of colour c, adding startH and endH respectively 
  * of the total offset </p>
  * 
  * @param frames screen frames ScreenFrames object
  * @param startP starting point of line
  * @param startH height of start point (for offset)
  * @param endP end point of line
  * @param endH height of end point (for offset)
  * @param c colour of line
  * @param g2 Graphics2D object to paint to
  */
  public static void drawLineRel(ScreenFrames frames, Point startP, int startH, 
                                  Point endP, int endH, Color c, Graphics2D g2)
  {
    drawLineAbs(absPos(frames, startP, startH), absPos(frames, endP, endH), c, g2);
  }

  /**
  * <p> Draw a rectangle of colour c within area given </p>
  * 
  * @param area area to draw the rectangle in
  * @param c colour of rectangle
  * @param g2 Graphics2D object to paint to
  */
  public static void drawRect(Rectangle area, Color c, Graphics2D g2) 
  {
    g2.setColor(c);
    // Width and height are reduced by 1 because drawRect covers width + 1 by height + 1 pixels.
    g2.drawRect(area.x, area.y, (area.width - 1), (area.height - 1));
  }

  /**
  * <p> Fill an entire rectangle of colour c within area given </p>
  * 
  * @param area area to fill the rectangle in
  * @param c colour of rectangle
  * @param g2 Graphics2D object to paint to
  */
  public static void fillRect(Rectangle area, Color c, Graphics2D g2) 
  {
    fillRect(area, 0, 0, c, g2);
  }

  /**
  * <p> Fill a rectangle of colour c within area given, with the specified top/bottom border 
  * sizes in pixels </p>
  * 
  * @param area area to draw the rectangle in
  * @param topBorder size of the top border in pixels
  * @param bottomBorder size of the bottom border in pixels
  * @param c colour of rectangle
  * @param g2 Graphics2D object to paint to
  */
  protected static void fillRect(Rectangle area, int topBorder, int bottomBorder, 
                                    Color c, Graphics2D g2) 
  {
    g2.setColor(c);
    // The height removes both borders plus the 1-pixel adjustment; for example, a height of 20
    // with borders 2 and 3 fills 14 pixels starting at y + 2.
    g2.fillRect(area.x, area.y + topBorder, 
                (area.width - 1), 
                (area.height - (1 + topBorder + bottomBorder)));
  }
  
  /**
  * <p> Fill an entire rectangle of colour c within area given, without any -1 
  * values to width and height </p>
  * 
  * @param area area to fill the rectangle in
  * @param c colour of rectangle
  * @param g2 Graphics2D object to paint to
  */
  public static void fillRectMax(Rectangle area, Color c, Graphics2D g2) 
  {
    g2.setColor(c);
    g2.fillRect(area.x, area.y, area.width, area.height);
  }

  /**
  * <p> Fill a rectangle of colour c within area given, with the given arc </p>
  * 
  * @param area area to draw the rectangle in
  * @param arc arc width and height of the rounded corners
  * @param c colour of rectangle
  * @param g2 Graphics2D object to paint to
  */
  public static void fillRoundRect(Rectangle area, int arc, Color c, Graphics2D g2)
  {
    g2.setColor(c);
    g2.fillRoundRect(area.x, area.y, (area.width - 1), (area.height - 1), arc, arc); 
  }

  /**
  * Draw a rectangle of colour c within area given, with the specified stroke, 
  * and the given arc 
  * 
  * @param area area to draw the rectangle in
  * @param arc arc width and height of the rounded corners
  * @param c colour of rectangle
  * @param stroke stroke to use (value of null uses default stroke)
  * @param g2 Graphics2D object to paint to
  */
  public static void drawRoundRect(final Rectangle area, final int arc, 
      final Color c, final Stroke stroke, final Graphics2D g2)
  {
    // The old stroke is saved only when it is replaced, so g2 is left with its original stroke
    // afterwards.
    Stroke oldstroke = null;
    g2.setColor(c);
    if (stroke != null) 
    {
      oldstroke = g2.getStroke();
      g2.setStroke(stroke);
    }
    g2.drawRoundRect(area.x, area.y, (area.width - 1), (area.height - 1), arc, arc);
    if (stroke != null) {g2.setStroke(oldstroke);} //Only restore if a stroke was set above
  }

  /**
  * <p> Draws a character (typically letter/number) of colour c, at position 
  *     specified </p>
  * 
  * @param ch character to draw
  * @param x X position of character string
  * @param y Y position of character string
  * @param c colour of character
  * @param g2 Graphics2D object to paint to
  */
  public static void drawChar(char ch, int x, int y, Color c, Graphics2D g2) 
  {
    drawString(String.valueOf(ch), x, y, c, g2);
  }

  /**
  * <p> Draws a number in a string, of colour c, at position specified </p>
  * 
  * @param number number to draw
  * @param x X position of character string
  * @param y Y position of character string
  * @param c colour of character
  * @param g2 Graphics2D object to paint to
  */
  public static void drawNumber(int number, int x, int y, Color c, Graphics2D g2) 
  {
    drawString(Integer.toString(number), x, y, c, g2);
  }

  /**
  * <p> Draws a string of colour c, at position specified </p>
  * 
  * @param s string (of characters) to draw
  * @param x X position of character string
  * @param y Y position of character string
  * @param c colour of character
  * @param g2 Graphics2D object to paint to
  */
  public static void drawString(String s, int x, int y, Color c, Graphics2D g2)
  {
    g2.setColor(c);
    g2.drawString(s, x, y);
  }
  
  /**
  * <p> Draws a string of colour c, at position specified </p>
  * 
  * @param s string (of characters) to draw
  * @param pos position of character string
  * @param c colour of character
  * @param g2 Graphics2D object to paint to
  */
  public static void drawString(String s, Point pos, Color c, Graphics2D g2)
  {
    drawString(s, pos.x, pos.y, c, g2);
  }
  
  /**
  * <p> Draws a string of colour c, at position frontPos (moved by backPos) </p>
  * 
  * @param s string (of characters) to draw
  * @param frontPos position of string on frame
  * @param backPos position subtracted from frontPos
  * @param c color of character
  * @param g2 Graphics2D object to paint to
  */
  public static void drawString(String s, Point frontPos, Point backPos, Color c, Graphics2D g2)
  {
    drawString(s, (frontPos.x - backPos.x), (frontPos.y - backPos.y), c, g2);
  }
  
  /**
  * <p> Draws a image within area, filling it with c if non-null. </p>
  * 
  * @param img image to paint
  * @param area area to paint image to
  * @param c colour to use as frame background (null to disable)
  * @param g2 Graphics2D object to paint to
  */
  public static void drawImage(BufferedImage img, Rectangle area, Color c, Graphics2D g2)
  {
    //Fill area given (for small buttons drawn on larger panels)
    if (c != null) fillRectMax(area, c, g2);
    // Without a fill colour, area outside the image's own size is left as it was.
    g2.drawImage(img, null, area.x, area.y);
  }

  /**
  * <p> Draws a grid of squares size length, with no relation to the current level </p>
  * 
  * @param area entire area the grid is to be drawn on
  * @param squares number of squares to draw on each side
  * @param length length of square side in pixels
  * @param c colour of square
  * @param g2 Graphics2D object to paint to
  */
  public static void drawGrid(Rectangle area, int squares, int length, Color c, Graphics2D g2)
  {
    g2.setColor(c);
    for (int i = 0; i < squares; i++)
      for (int j = 0; j < squares; j++)
        g2.drawRect(area.x + i * length, area.y + j * length, (length - 1), (length - 1));
  }

  /**
  * <p> Calculates the area occupied by a tile on the level that is at pos. </p>
  * 
  * @param frames screen frames ScreenFrames object
  * @param tile grid tile to calculate absolute area for
  * @return area occupied by a tile on the level that is at pos
  */
  public static Square tilePosToArea(ScreenFrames frames, Point tile) throws NullPointerException 
  {
    // Each tile maps to a square of tileSize, offset by the grid origin.
    if (frames == null || tile == null) {throw new NullPointerException("frames or tile is null");}
    return new Square
      (tile.x * frames.getTileSize() + frames.getGridArea().x, 
       tile.y * frames.getTileSize() + frames.getGridArea().y, frames.getTileSize());
  }

  /**
  * <p> Calculates a suitable clip for a tile that is at pos. </p>
  * 
  * @param frames screen frames ScreenFrames object
  * @param tile grid tile to calculate absolute clip for
  * @return suitable clip for a tile that is at pos
  */
  public static Square calcTileClip(ScreenFrames frames, Point tile) 
  {
    // The clip starts one tile higher and is two tiles tall, so a tile raised by its height is
    // still covered.
    return new Square(
        tile.x * frames.getTileSize() + frames.getGridArea().x,
        (tile.y - 1) * frames.getTileSize() + frames.getGridArea().y,
        frames.getTileSize() * 2);
  }

  /**
  * <p> Calculates a suitable clip containing both tiles on the level that are at posOld 
  *     and pos. </p>
  * 
  * <p> Allows for tile to move up. </p>
  * 
  * @param frames screen frames ScreenFrames object
  * @param tileOld old grid tile to calculate absolute clip for
  * @param tileNew new grid tile to calculate absolute clip for
  * @return suitable clip containing both tiles on the level that are at posOld and pos
  */  
  public static Rectangle calcTilesClip(ScreenFrames frames, Point tileOld, Point tileNew) 
  {
    return calcTileClip(frames, tileOld).union(calcTileClip(frames, tileNew));
  }
	
  /**
  * <p> Returns the level grid position of pix </p>
  * 
  * @param frames screen frames ScreenFrames object
  * @param pix absolute point
  * @return level grid position of pix
  */
  public static Point gridPos(ScreenFrames frames, Point pix) 
  {
    // Points outside the grid return null, so callers must check for null.
    if (frames.getGridArea().contains(pix))
    {
      return new Point(
          (pix.x - frames.getGridArea().x) / frames.getTileSize(), 
          (pix.y - frames.getGridArea().y) / frames.getTileSize());
    }
    return null;
  }
	
  /**
  * <p> Adds height*offset to pos and returns the new point </p>
  * 
  * <p> This function allows for drawing lines in between two points on top of 
  * the level </p>
  * 
  * @param frames screen frames ScreenFrames object
  * @param pos grid tile to calculate absolute position for
  * @param height tile's current height
  * @return absolute point for arrow head/tail (centre of specified tile)
  */
  public static Point absPos(ScreenFrames frames, Point pos, int height) 
  {
    Point newPos = new Point
      (frames.getGridArea().x + ((pos.x * frames.getTileSize()) + (frames.getTileSize() / 2)), 
       frames.getGridArea().y + ((pos.y * frames.getTileSize()) + (frames.getTileSize() / 2)));
    // Each height level shifts the point right and up by heightPerLevel; for example, height 2 at
    // 4 px per level moves it (+8, -8).
    newPos.translate((frames.getHeightPerLevel() * height), 
        -(frames.getHeightPerLevel() * height));
    return newPos;
  }

  /**
  * <p> Calculates the bounds of a string in the given font on the feed Graphics2D 
  *     object </p>
  * 
  * @param s string to measure
  * @param f font for measuring
  * @param g2 Graphics2D object to calculate bounds from
  * @return bounds of a string in the given font
  */
  public static Rectangle calcTextBounds(String s, Font f, Graphics2D g2) 
  {
    TextLayout textLayout = new TextLayout(s, f, g2.getFontRenderContext());
    return textLayout.getBounds().getBounds();
  }
  
  /**
  * <p> Calculates the offset for drawing the given character within a tile on 
  *     the level (compensating for the character's draw origin and size) </p>
  * 
  * @param c character to calculate offset for
  * @param f font for calculating offset
  * @param frames screen frames ScreenFrames object
  * @param g2 Graphics2D object to calculate bounds from
  * @return offset for drawing the given character within a tile on the level 
  */
  public static Point calcCharOnTileOffset(char c, Font f, ScreenFrames frames, Graphics2D g2) 
  {
    // The glyph's bounds x and y are subtracted, so the offset centres the visible ink rather than
    // the draw origin.
    Rectangle charBounds = calcTextBounds(String.valueOf(c), f, g2);
    return new Point(
        ((frames.getTileSize() - charBounds.width) / 2) - charBounds.x, 
        ((frames.getTileSize() - charBounds.height) / 2) - charBounds.y);
  }
  
  /**
  * <p> Returns provided string, shortened to the given maximum width in the given font 
  *     minus the optional suffix </p>
  * 
  * <p> If no suffix is specified (null), then the string is shortened to max width. If 
  *     string given is already small enough, then it is returned. </p>
  * 
  * @param s string to shorten
  * @param s2 optional suffix to take into account (may be null)
  * @param maxWidth maximum width of string minus suffix
  * @param f font to measure in
  * @param g2 Graphics2D object to calculate with
  * @return provided string, shortened to the given maximum width in the given font minus 
  *         the optional suffix
  */
  public static String getMaxString(String s, String s2, int maxWidth, Font f, Graphics2D g2) 
  {
    String newString = s;
    int suffixWidth = 0;
    // A string narrower than maxWidth is returned without adding the suffix.
    if(calcTextBounds(s, f, g2).width < maxWidth) return s;
    //Only calculate suffix if supplied
    if (s2 != null)
    {
      //Not possible to fit string in at all
      Rectangle r = calcTextBounds(s2, f, g2);
      // If the suffix alone fills maxWidth, null is returned.
      if (r.width >= maxWidth) return null;
      suffixWidth = r.width;
    }
    //A single char that does not fit cannot be shortened
    if (newString.length() <= 1) return null;
    //Remove characters until string and suffix fit, or only one char is left
    int newWidth;
    do 
    {
      // One character is removed at a time, so this is linear in the string length, with a
      // measurement for each step.
      newString = newString.substring(0, newString.length() - 1);
      newWidth = calcTextBounds(newString, f, g2).width;
    } while (((newWidth + suffixWidth) > maxWidth) && (newString.length() > 1));
    //One char left but still too big
    if ((newWidth + suffixWidth) > maxWidth) return null;
    return (s2 == null) ? newString : newString + s2;
  }
  
  /**
  * <p> Returns the appropriate button width for the String provided, based on the tile size
  *     set, and optionally adds padding </p>
  * 
  * @param s string
  * @param addPadding whether to add padding to the button size
  * @param frames screen frames ScreenFrames object
  * @return appropriate button width for the String provided based on the tile size
  */
  public static int getTileButtonWidth(String s, boolean addPadding, ScreenFrames frames) 
  {
    // The width depends on the character count only, one tileSize per character, plus 10 px
    // padding when requested.
    return (s.length() * frames.getTileSize() + ((addPadding) ? 10 : 0));
  }
  
  /**
  * <p> Returns the maximum String bounds (width and height) from an array of 
  *     Strings in the given Font </p>
  * 
  * <p> For use when finding maximum button size from array of Strings </p>
  * 
  * @param args array of strings to calculate bounds from
  * @param f font to measure in
  * @param g2 Graphics2D object to calculate with
  * @return maximum String bounds (width and height) from an array of Strings in the given 
  *         Font
  */
  public static Dimension calcMaxLineDimensions(String[] args, Font f, Graphics2D g2) 
  {
    // An empty array returns a 0 by 0 dimension.
    Dimension maxDim = new Dimension();
    for (int i = 0; i < args.length; i++)
    {
      Rectangle r = calcTextBounds(args[i], f, g2);
      maxDim.width = Math.max(maxDim.width, r.width); 
      maxDim.height = Math.max(maxDim.height, r.height);
    }
    return maxDim;
  }
}
