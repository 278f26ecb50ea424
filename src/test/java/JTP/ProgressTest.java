/*
 * Tests ProgressHandler's unlocking by reached level and Progress's highscore tables. The progress
 * file is deleted before each test, so each starts with no progress. Reached levels are kept apart
 * for one-player and co-op play.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Unlocking by reached level, and the highscore tables. */
class ProgressTest {
    @BeforeEach
    void noProgress() {
        // Without this, levels reached in one test would already unlock modes in the next.
        new File(ProgressHandler.progressFileName).delete();
    }

    @Test
    void milestonesUnlockOnceAndInOrder() {
        assertFalse(ProgressHandler.progressMade(false));
        // Reaching level 30 in one-player play unlocks the one-player challenge, once: 29 only
        // saves, and 30 unlocks then saves the second time.
        assertEquals(ProgressHandler.ONEP_CHALLENGE, ProgressHandler.levelWillUnlockMode(30));
        assertEquals(ProgressHandler.SAVED, ProgressHandler.setReachedLevel(29, false));
        assertEquals(ProgressHandler.UNLOCKED, ProgressHandler.setReachedLevel(30, false));
        assertEquals(ProgressHandler.SAVED, ProgressHandler.setReachedLevel(30, false));
        // Co-op progress is kept apart and unlocks nothing.
        assertEquals(ProgressHandler.SAVED, ProgressHandler.setReachedLevel(40, true), "co-op unlocks nothing");
        // Once unlocked, level 30 no longer reports a mode to unlock.
        assertEquals(-1, ProgressHandler.levelWillUnlockMode(30));
        assertTrue(ProgressHandler.areaUnlocked(ProgressHandler.ONEP_CHALLENGE));
        assertFalse(ProgressHandler.areaUnlocked(ProgressHandler.TWOP_COOP));
        assertEquals(ProgressHandler.UNLOCKED, ProgressHandler.setReachedLevel(90, false));
        assertTrue(ProgressHandler.areaUnlocked(ProgressHandler.EDITOR));
        assertEquals(90, ProgressHandler.getReachedLevel(false));
        assertEquals(40, ProgressHandler.getReachedLevel(true));
    }

    @Test
    void messagesNameTheModeAndItsLevel() {
        assertEquals("Editor unlocked!", ProgressHandler.getUnlockMessage(90));
        assertNull(ProgressHandler.getUnlockMessage(31));
        assertEquals("Complete One Player Normal Mode level 70 to unlock Two Player Versus Alternate Mode",
                ProgressHandler.getRequestMessage(ProgressHandler.TWOP_VS_ALT, false));
        assertEquals("Complete this level to unlock Custom Levelset loading",
                ProgressHandler.getRequestMessage(ProgressHandler.LOAD_CUSTOM, true));
        // 7 is not a mode, so the request message throws.
        assertThrows(IllegalArgumentException.class, () -> ProgressHandler.getRequestMessage(7, false));
    }

    @Test
    void highscoresKeepTheBestNineInOrderPerTable() {
        Progress p = new Progress();
        // Scores 10 to 100 are each accepted; a table keeps nine, lowest first, so 10 drops out
        // and 20 becomes the lowest.
        for (int score = 1; score <= 10; score++)
            assertTrue(p.addHighScore(false, score * 10, "P" + score));
        // 15 is below 20 and refused; 55 goes in and pushes 20 out, leaving 30, 40, 50, 55, 60,
        // 70, 80, 90 and 100.
        assertFalse(p.addHighScore(false, 15, "low"));
        assertTrue(p.addHighScore(false, 55, "mid"));
        assertEquals(100, p.getScore(false, 8));
        assertEquals("mid", p.getName(false, 3));
        assertEquals(30, p.getScore(false, 0));
        // The co-op table is still empty: its entries read 0, no position is found for 0, and
        // adding 0 throws.
        assertEquals(0, p.getScore(true, 8), "the co-op table is apart");
        assertEquals(-1, p.isHighScoreWhere(true, 0));
        assertThrows(IllegalArgumentException.class, () -> p.addHighScore(true, 0, "none"));
        // The reached level only rises: 5 after 12 leaves 12.
        p.setReachedLevel(12, false);
        p.setReachedLevel(5, false);
        assertEquals(12, p.getReachedLevel(false));
    }
}
