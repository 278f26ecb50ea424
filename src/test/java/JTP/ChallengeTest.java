/*
 * Checks Challenge.genSet: level count, size growing by a fixed step, validity, start positions
 * and time limits for one and two players, and refusal of a bad argument combination.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Generated challenge levels. */
class ChallengeTest {
    @Test
    void levelsGrowByTheIncrementAndCanBeStarted() {
        LevelSet set = Challenge.genSet(8, 10, 5, 15, 0, 5, 50, false);
        assertEquals(8, set.getSize());
        for (int i = 0; i < set.getSize(); i++) {
            Level level = set.getLevel(i);
            // Size grows by the increment for each index: starting at 10 with a step of 5, level 3
            // has 25.
            assertEquals(10 + 5 * i, level.size());
            assertTrue(level.isValid());
            assertNull(level.getStart2());
            // One player gets 60 seconds per level here; the two-player test below expects half
            // that, 30.
            assertEquals(60, level.getTimeLimit());
        }
    }

    @Test
    void twoPlayerLevelsHaveBothStartsAndHalfTheTime() {
        LevelSet set = Challenge.genSet(3, 10, 10, 15, 0, 5, 50, true);
        assertTrue(set.isTwoPlayer());
        for (int i = 0; i < set.getSize(); i++) {
            assertNotNull(set.getLevel(i).getStart2());
            assertTrue(set.getLevel(i).isValid());
            assertEquals(30, set.getLevel(i).getTimeLimit());
        }
        assertThrows(IllegalArgumentException.class, () -> Challenge.genSet(1, 5, 1, 10, 5, 5, 1, false));
    }
}
