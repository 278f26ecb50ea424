package JTP;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Random;

/**
* <p> Title: Challenge </p>
* 
* <p> Description: LevelSet challenge generator </p>
*/
public class Challenge
{
  /**
   * Gaussian samples are kept within 2.5 standard deviations, then scaled to [0, 1).
   */
  private final static double DEVIATIONS = 2.5;
  
  /**
  * <p> Generates a level set to the given parameters. </p>
  * 
  * @param  levels number of levels to generate
  * @param  start  size of first level
  * @param  incr   size increment after each level
  * @param  size   dimensions of levels
  * @param  offset minimum distance of first and last tiles from wall
  * @param  hLimit height limit of set
  * @param  tries  number of tries to generate a level
  * @param  twoP   two player levels
  * @return generated level set
  * @throws IllegalArgumentException
  *           Dimensions not large enough for offset
  */
  public static LevelSet genSet(final int levels, final int start, final int incr, 
      final Dimension size, final Point offset, final int hLimit, final int tries, 
      final boolean twoP) throws IllegalArgumentException
  {
    // The offset is kept on both sides of each axis, as randomGridPosition does.
    if (size.width <= offset.x * 2 || size.height <= offset.y * 2) 
    {
      throw new IllegalArgumentException("Offset too large");
    }
    Random rand = new Random(); 
    LevelSet set = new LevelSet(((twoP) ? "2P Challenge" : "Challenge"), 
                                size.width, size.height, hLimit, twoP);
    int curLen = start;
    for (int i = 0; i < levels; i++)
    {
      int t = 0;
      set.addLevel(genLevel(size, offset, curLen, hLimit, twoP, rand));
      // A level is regenerated until its size equals curLen or tries retries are used up, so with
      // tries of 0 the first attempt is kept whatever its size.
      while (set.getLevel(i).size() != curLen && t < tries)
      {
        set.removeLevel(i);
        set.addLevel(genLevel(size, offset, curLen, hLimit, twoP, rand));
        t++;
      }
      // Level i has length start + i * incr; for example start 10 and incr 5 give 10, 15, 20.
      curLen += incr;
    }
    return set;
  }
  
  /**
  * <p> Generates a level set to the given parameters; Offset is set to offset for both x
  *     and y axes, level dimensions are uniform. </p>
  * 
  * @param  levels number of levels to generate
  * @param  start  size of first level
  * @param  incr   size increment after each level
  * @param  size   length/width of levels
  * @param  offset minimum distance of first and last tiles from wall
  * @param  hLimit height limit of set
  * @param  tries  number of tries to generate a level
  * @param  twoP   two player levels
  * @return generated level set
  */  
  public static LevelSet genSet(final int levels, final int start, final int incr, 
      final int size, final int offset, final int hLimit, final int tries, 
      final boolean twoP)
  {
    return genSet(levels, start, incr, new Dimension(size, size), 
        new Point(offset, offset), hLimit, tries, twoP);
  }
  
  /**
  * <p> Generates a level to match the given parameters. </p>
  * 
  * @param  size   dimensions of levels
  * @param  offset minimum distance of first and last tiles from wall
  * @param  len    length of level
  * @param  hLimit height limit
  * @param  twoP   two player levels
  * @param  rand   Random object
  * @return generated level
  */
  public static Level genLevel(final Dimension size,
      final Point offset, final int len, final int hLimit, final boolean twoP, 
      final Random rand)
  {
    Level level = 
      new Level(size.width, size.height, hLimit, (twoP) ? 30 : 60, twoP);
    Point cur = randomGridPosition(size, offset, rand);
    int curLen = 0;
    level.pushTile(cur, true);
    // Generation stops once the walk exceeds len or the current tile is boxed in by walls and
    // tiles at hLimit.
    while (curLen <= len && canStillPush(level, cur, size, offset, hLimit))
    {
      Point target = randomGridPosition(size, offset, rand);
      //Create up/down offset, pushing tiles down Y axis
      int yStep = (cur.y < target.y) ? 1 : -1;   
      while (cur.y != target.y)
      {
        cur.translate(0, yStep);
        // A refused push steps back, so cur always stays on the last tile that was pushed.
        if (!level.pushTile(cur, false))
        {
          cur.translate(0, -yStep);
          break;
        }
        curLen += 1;
        // curLen counts pushed steps, so the path ends after len + 1 steps beyond the start tile.
        if (curLen > len) 
        {
          finaliseLevel(level, cur, twoP);
          return level;
        }
      }
      //Create left/right offset, pushing tiles down X axis
      int xStep = (cur.x < target.x) ? 1 : -1;
      while (cur.x != target.x)
      {
        cur.translate(xStep, 0);
        if (!level.pushTile(cur, false))
        {
          cur.translate(-xStep, 0);
          break;
        }
        curLen += 1;
        if (curLen > len) 
        {
          finaliseLevel(level, cur, twoP);
          return level;
        }
      }
    }
    finaliseLevel(level, cur, twoP);
    return level;
  }
  
  private static void finaliseLevel(final Level level, final Point cur, 
      final boolean twoP)
  {
    // Two-player levels mark the last position as a start too; one-player levels undo the final
    // push.
    if (twoP) {level.pushTile(cur, true);} else {level.popTile(cur);}
  }
  
  private static boolean canStillPush(final Level level, final Point cur, 
      final Dimension size, final Point offset, final int hLimit)
  {
    // This returns false only when all four neighbours are either a wall at the offset or the far
    // edge, or a tile already at hLimit.
    return 
      !((cur.x == offset.x || tileHeight(level, cur.x - 1, cur.y) == hLimit) &&
        (cur.y == offset.y || tileHeight(level, cur.x, cur.y - 1) == hLimit) &&
        (cur.x == size.width - 1 || tileHeight(level, cur.x + 1, cur.y) == hLimit) &&
        (cur.y == size.height - 1 || tileHeight(level, cur.x, cur.y + 1) == hLimit));
  }
  
  private static int tileHeight(final Level level, final int x, final int y)
  {
    // A missing tile counts as height 0.
    return (level.tile(x, y) == null) ? 0 : level.tile(x, y).getHeight();
  }
  
  private static Point randomGridPosition(final Dimension size, final Point offset, 
      final Random rand)
  {
    // For example, a width of 10, an offset of 2 and a sample of 0.5 give x = (int)(0.5 * 6) + 2 =
    // 5; x stays between the offset and width minus the offset minus 1.
    return new Point(
        (int) (gaussianDouble(rand, DEVIATIONS) * (size.width - offset.x * 2)) + offset.x, 
        (int) (gaussianDouble(rand, DEVIATIONS) * (size.height - offset.y * 2)) + offset.y);
  }
  
  private static double gaussianDouble(final Random rand, final double devs)
  {
    double gauss;
    //Generate random (Gaussian) for X up to devs, to ensure values between 0 and 1 
    do {gauss = rand.nextGaussian();} while (Math.abs(gauss) >= devs);
    //Convert [-devs, +devs] to [0, 1]
    return (((gauss / devs) + 1) / 2); 
  }
}
