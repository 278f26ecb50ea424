package JTP;

/**
 * A Tile that can be a level start point. Only a start tile may have height 0, and every other
 * tile keeps a height of at least 1.
 */
public class StartableTile extends Tile {
    protected boolean levelStart;
    
    //
    // Protected
    //
    
    @Override
    protected void tileCheck() throws TileException {
        if (height < 0)
            throw new TileException("StartableTile.tileCheck(): Invalid height.");
    }
    
    @Override
    protected void transferAttributesFrom(Tile t) {
        height = t.height;
        // A tile that cannot be a start copies as a non-start.
        levelStart = t.isStartable() ? ((StartableTile)t).isStart() : false;
        // A non-start tile copied with height 0 is raised to 1 to keep the invariant.
        if (!levelStart && height == 0) {
            height++;
        }
    }
    
    /**
     * Transfers the attributes of another Tile's object into itself.
     * <p>
     * No checking is done, thus it is possible that this Tile becomes
     * invalid.
     * 
     * @param t The Tile whose attributes are to be copied.
     */
    protected void transferAttributesFrom(StartableTile t) {
        // No adjustment is made here, since the source already keeps the same invariant.
        height = t.height;
        levelStart = t.isStart();
    }
    
    //
    // Public
    //
    
    public boolean isStart() {
        return levelStart;
    }
    
    @Override
    public boolean isStartable() {
        return true;
    }
    
    /**
     * Sets whether this is a level start point.
     * <p>
     * Only a level start point may have a height of zero, so clearing the
     * start point is invalid when the height is zero.
     * @param startPoint A true/false value depending on whether this is a 
     *                   level start point.
     * @throws TileException Throws a TileException if the internal invariant
     *                       is not satisfied.
     */
    public void setStart(boolean startPoint) throws TileException {
        if (!startPoint && height == 0) {
            throw new TileException("StartableTile.setStart(): Only start tile "
                                  + "can have height of zero.");
        }
        levelStart = startPoint;
    }

    @Override
    public boolean decHeight() {
        // Height can drop to 0 only from 1, and only on a start tile. Any other tile stops at 1,
        // and height 0 never decreases.
        if (height <= 1 && (!levelStart || height != 1)) {
            return false;
        }
        height--;
        return true;
    }
    
    @Override
    public void setHeight(int height) {
        if (levelStart) {
            // Negative heights clamp to 0 for a start tile and to 1 for any other tile.
            this.height = (height < 0) ? 0 : height;
        } else {
            this.height = (height < 1) ? 1 : height;
        }
    }
}
