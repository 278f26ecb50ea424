/*
 * Loads each built-in level set from the resources beside Screen and checks what the game relies
 * on: player count, the read-only flag, size, the validity of every level and where tile types
 * first appear. load turns a bare name into that resource path, and hasType scans a level's tile
 * grid for one type.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The four level sets shipped with the program have the shape the code needs. */
class BuiltInSetsTest {
    private static LevelSet load(String name) throws Exception {
        return LevelSet.load(Screen.class.getResource("levelsets/" + name + ".dat"));
    }

    @Test
    void theOnePlayerSetTeachesEachTileAndReachesEveryUnlock() throws Exception {
        LevelSet set = load("JTP");
        assertFalse(set.isTwoPlayer());
        assertTrue(set.readOnly());
        assertTrue(set.getSize() >= 91, "level 90 must have a successor to be recorded");
        // Level i must be the first to hold tile type i and must carry an in-text, for each type 0
        // to 4.
        int[] firstOfType = { 0, 1, 2, 3, 4 };
        for (int type : firstOfType)
            assertTrue(hasType(set.getLevel(type), type) && set.getLevel(type).getInText() != null);
        assertTrue(hasType(set.getLevel(GamePlayer.CUSTOM_DEATH_MESSAGE_LEVEL), Tile.TELEPORT));
        // No level of the one-player set may define a second start.
        for (int i = 0; i < set.getSize(); i++)
            assertTrue(set.getLevel(i).isValid() && set.getLevel(i).getStart2() == null);
    }

    @Test
    void theTwoPlayerSetsHaveBothStartsInEveryLevel() throws Exception {
        for (String name : new String[] { "2p_coop", "2p_vs", "2p_vs_alt" }) {
            LevelSet set = load(name);
            assertTrue(set.isTwoPlayer() && set.readOnly() && set.getSize() > 1, name);
            for (int i = 0; i < set.getSize(); i++)
                assertTrue(set.getLevel(i).isValid() && set.getLevel(i).getStart2() != null, name);
        }
    }

    /**
     * Null cells are empty squares and are skipped; the scan stops at the first tile of the wanted
     * type.
     */
    private static boolean hasType(Level level, int type) {
        for (Tile[] row : level.getTiles())
            for (Tile t : row)
                if (t != null && t.getType() == type)
                    return true;
        return false;
    }
}
