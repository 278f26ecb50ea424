/*
 * Tests Level's editing rules: pushTile and popTile change a tile's height within the level's
 * limit, starts always sit at height zero, and a teleport raises its destination. It also covers
 * area edits through manipulateMultiple and the validity rule that every start needs a tile beside
 * it.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

/** Editing a level: heights, starts, teleports, areas and validity. */
class LevelTest {
    /**
     * Two cells on row 1, two apart, used as a tile and a teleport destination.
     */
    private static final Point A = new Point(1, 1), B = new Point(3, 1);

    @Test
    void pushRaisesToTheLimitAndPopLowersAndRemoves() {
        // Height limit 2: the third push leaves the height at 2, and the second pop removes the
        // tile.
        Level level = new Level(5, 5, 2);
        level.pushTile(A, null, false);
        level.pushTile(A, null, false);
        level.pushTile(A, null, false);
        assertEquals(2, level.tile(A).getHeight());
        level.popTile(A);
        assertEquals(1, level.tile(A).getHeight());
        level.popTile(A);
        assertNull(level.tile(A));
    }

    @Test
    void startsSitAtHeightZeroAndOnlyTwoPlayerLevelsHaveASecond() throws Exception {
        Level level = new Level(5, 5, 5);
        // A start is pushed as a height-0 normal tile; a one-player level rejects a second start
        // with IllegalArgumentException.
        level.pushTile(A, new NrmTile(0, true), false);
        assertEquals(A, level.getStart());
        assertEquals(0, level.tile(A).getHeight());
        assertThrows(IllegalArgumentException.class, () -> level.pushTile(B, new NrmTile(0, true), true));
        level.popTile(A);
        assertNull(level.getStart());
        assertNull(level.tile(A));

        Level two = Levels.of(true, "S.1", "...");
        // Player 2's start placed on player 1's gives equal starts; pushing a start onto the
        // height-1 tile at (2,0) moves player 2 there and sets that tile to 0.
        two.pushTile(new Point(0, 0), new NrmTile(0, true), true);
        assertTrue(two.hasEqualStarts());
        assertTrue(two.pushTile(new Point(2, 0), true), "a second start on a tile goes to player 2");
        assertEquals(new Point(2, 0), two.getStart2());
        assertEquals(0, two.tile(2, 0).getHeight());
    }

    @Test
    void teleportsRaiseTheirDestinationWithinTheLimit() throws Exception {
        Level level = new Level(5, 5, 3);
        // A height-2 teleport raises the empty destination B to 2; a second one would take B to 4,
        // over the limit of 3, so nothing is placed at c.
        level.pushTile(A, new TptTile(2, B), false);
        assertEquals(2, level.tile(B).getHeight());
        Point c = new Point(2, 2);
        level.pushTile(c, new TptTile(2, B), false);
        assertNull(level.tile(c), "4 would pass the height limit of 3");
        // Two pops clear B, and the teleport at A, now pointing at nothing, turns normal.
        level.popTile(B);
        level.popTile(B);
        assertEquals(Tile.NORMAL, level.tile(A).getType(), "a teleport to a cleared tile becomes normal");
    }

    @Test
    void areaEditsSpareStartsAndTeleports() throws Exception {
        Level level = Levels.of(true, ".....", ".T...", ".....");
        level.pushTile(new Point(3, 0), new TptTile(1, new Point(4, 0)), false);
        // Filling (0,0) to (3,2) with height-1 tiles spares player 2's start at (1,1) and the
        // teleport at (3,0); clearing the same area with null spares them too.
        level.manipulateMultiple(new Point(0, 0), new Point(3, 2), new NrmTile(1, false));
        assertEquals(new Point(1, 1), level.getStart2(), "player 2's start survives with no player 1 start in it");
        assertEquals(Tile.TELEPORT, level.tile(3, 0).getType());
        assertEquals(1, level.tile(0, 2).getHeight());
        level.manipulateMultiple(new Point(0, 0), new Point(3, 2), null);
        assertNull(level.tile(0, 2));
        assertEquals(new Point(1, 1), level.getStart2());
        assertEquals(Tile.TELEPORT, level.tile(3, 0).getType());
    }

    @Test
    void aLevelIsValidWhenEveryStartHasATileBeside() throws Exception {
        // "S.1" leaves the start with no tile beside it; in "S1.T" player 2's start has none
        // either.
        assertFalse(Levels.of(false, "S.1").isValid());
        assertTrue(Levels.of(false, "S1.").isValid());
        assertFalse(Levels.of(true, "S1.T").isValid());
        assertTrue(Levels.of(true, "S1T").isValid());
    }
}
