/*
 * Tests LevelPlayer's move rules for each tile type on small grids built with Levels.of. The play
 * helper sends START before any direction, and each test then drives moveOne with direction codes,
 * checking the result codes, the players' positions and the tiles cleared. Ice slides, teleports
 * and gravity pulls are checked by asking automaticMovesLeft with a direction and then passing
 * that same direction to moveOne.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

/** The moves of the tile types, as LevelPlayer rules them. */
class LevelPlayerTest {
    /**
     * Codes passed to moveOne; START is sent once, by play, before any direction.
     */
    private static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, START = 4;

    /**
     * Builds a player for the level and sends START, so every test begins with the players already
     * placed.
     */
    private static LevelPlayer play(Level level, boolean twoPlayer) {
        LevelPlayer lp = new LevelPlayer(level, twoPlayer);
        lp.moveOne(START);
        return lp;
    }

    @Test
    void iceSlidesOnAndKillsAtTheEdge() throws Exception {
        // Start at (0,0), ice at (1,0) and (2,0), a normal tile at (3,0): stepping onto the ice
        // leaves a slide pending, and two more moves end on (3,0), where nothing is left to slide.
        LevelPlayer lp = play(Levels.of(false, "Sii1", "1..1"), false);
        assertEquals(LevelPlayer.MOVED, lp.moveOne(RIGHT));
        assertTrue(lp.automaticMovesLeft(RIGHT));
        lp.moveOne(RIGHT);
        lp.moveOne(RIGHT);
        assertEquals(new Point(3, 0), lp.getP1Position());
        assertFalse(lp.automaticMovesLeft(RIGHT));

        // Ice with no tile beyond it at the grid's edge: the slide runs off, the move is lost and
        // player 1 has no position.
        lp = play(Levels.of(false, "Si", "1."), false);
        assertEquals(LevelPlayer.LOST, lp.moveOne(RIGHT));
        assertNull(lp.getP1Position());
    }

    @Test
    void teleportClearsItsDestinationOrKillsWhenItIsGone() throws Exception {
        // The teleport at (2,0) points to (4,0), which is empty in the row and gets its tile from
        // the teleport push.
        Level level = Levels.of(false, "S1...1");
        level.pushTile(new Point(2, 0), new TptTile(1, new Point(4, 0)), false);
        LevelPlayer lp = play(level, false);
        lp.moveOne(RIGHT);
        // Stepping from (1,0) onto the teleport leaves a jump to (4,0) pending, and the move after
        // it reaches (5,0), the last tile.
        assertEquals(LevelPlayer.MOVED, lp.moveOne(RIGHT));
        assertTrue(lp.automaticMovesLeft(RIGHT));
        lp.moveOne(RIGHT);
        assertEquals(new Point(4, 0), lp.getP1Position());
        assertEquals(LevelPlayer.FINISHED, lp.moveOne(RIGHT));

        // Mirrored case: walking left from (5,0) clears the destination (4,0) first, so entering
        // the teleport at (2,0) loses and sets teleportDeath.
        level = Levels.of(false, "1..1.S");
        level.pushTile(new Point(2, 0), new TptTile(1, new Point(4, 0)), false);
        lp = play(level, false);
        lp.moveOne(LEFT);
        lp.moveOne(LEFT);
        assertEquals(LevelPlayer.LOST, lp.moveOne(LEFT));
        assertTrue(lp.teleportDeath);
    }

    @Test
    void gravityPullsFromOneSideAndKillsFromTwoAdjacentSides() throws Exception {
        // From (1,0), the gravity tile at (2,0) leaves an automatic move pending, and playing it
        // with DOWN puts the player on (2,0).
        LevelPlayer lp = play(Levels.of(false, "S1g1", ".1.."), false);
        lp.moveOne(RIGHT);
        assertTrue(lp.automaticMovesLeft(DOWN));
        lp.moveOne(DOWN);
        assertEquals(new Point(2, 0), lp.getP1Position(), "pulled onto the gravity tile");

        // At (1,1) the gravity tiles at (0,1) and (2,1) pull in opposite directions, so no
        // automatic move is left.
        lp = play(Levels.of(false, ".S.", "g1g", ".1."), false);
        assertEquals(LevelPlayer.MOVED, lp.moveOne(DOWN));
        assertFalse(lp.automaticMovesLeft(DOWN), "facing pulls cancel");

        // At (1,0), gravity at (2,0) to the right and at (1,1) below pull from two adjacent sides,
        // which loses.
        lp = play(Levels.of(false, "S1g", ".g."), false);
        assertEquals(LevelPlayer.LOST, lp.moveOne(RIGHT));
    }

    @Test
    void arrowTilesAllowOnlyTheirDirections() throws Exception {
        // The 'v' tile at (1,0) lets the player leave only downward: right is refused, down to
        // (1,1) is taken.
        LevelPlayer lp = play(Levels.of(false, "Sv1", ".11"), false);
        lp.moveOne(RIGHT);
        assertEquals(LevelPlayer.INVALID_MOVE, lp.moveOne(RIGHT));
        assertEquals(LevelPlayer.MOVED, lp.moveOne(DOWN));
    }

    @Test
    void aPlayerLeftWithoutMovesIsStuckAndTheOtherPlaysOn() throws Exception {
        // Player 1 starts at (2,0) and player 2 at (0,0); player 1's step to (1,0) leaves player 2
        // with no move, so player 2 drops out while player 1 goes on to clear (1,0) and (1,1).
        LevelPlayer lp = play(Levels.of(true, "T1S", ".1."), true);
        assertEquals(LevelPlayer.STUCK, lp.moveOne(LEFT));
        assertNull(lp.getP2Position());
        assertEquals(LevelPlayer.FINISHED, lp.moveOne(DOWN));
        assertEquals(2, lp.tilesClearedByP1());

        // The step right strands player 1 at (1,0); player 2's step from (4,0) to (3,0) then
        // strands it too while (2,1) still stands, so the level is lost.
        lp = play(Levels.of(true, "S1.1T", "..1.."), true);
        assertEquals(LevelPlayer.STUCK, lp.moveOne(RIGHT));
        lp.setActivePlayerTo(true);
        assertEquals(LevelPlayer.LOST, lp.moveOne(LEFT));
    }
}
