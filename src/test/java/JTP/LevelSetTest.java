/*
 * Tests LevelSet's disk round trip, its read-only rule and the listing of invalid levels. Files go
 * to a JUnit temporary directory, and the JTP.Development system property, which controls
 * read-only status, is cleared after each test.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving and loading level sets, and what a load accepts. */
class LevelSetTest {
    /**
     * Fresh directory per test, so saves with overwrite off never meet an earlier file.
     */
    @TempDir
    File dir;

    /**
     * Clears the property after each test so a set made in development mode in one test cannot
     * affect another.
     */
    @AfterEach
    void developmentOff() {
        System.clearProperty("JTP.Development");
    }

    @Test
    void aSavedSetLoadsBackAndIsNotWrittenOverUnasked() throws Exception {
        String file = new File(dir, "set.dat").getPath();
        LevelSet set = new LevelSet("Mine", 15, 15, 5);
        // With no levels the save fails even with overwrite on.
        assertFalse(LevelSet.saveToDisk(set, file, true), "an empty set is not saved");
        Level level = set.addLevel();
        // A null tile pushes a normal tile of height 1, which the load must bring back at (2,3).
        level.pushTile(new java.awt.Point(2, 3), null, false);
        level.setInText("Hi");
        assertTrue(LevelSet.saveToDisk(set, file, false));
        // The file now exists and overwrite is off, so the second save is refused.
        assertFalse(LevelSet.saveToDisk(set, file, false));
        LevelSet loaded = LevelSet.load(file);
        assertEquals("Mine", loaded.getName());
        assertEquals("Hi", loaded.getLevel(0).getInText());
        assertEquals(1, loaded.getLevel(0).tile(2, 3).getHeight());
        assertFalse(loaded.readOnly());
    }

    @Test
    void setsMadeInDevelopmentModeAreReadOnlyOutsideIt() throws Exception {
        // While the property is set, the set is writable; once it is cleared the same set reports
        // read-only, and saving it fails even with overwrite on.
        System.setProperty("JTP.Development", "true");
        LevelSet set = new LevelSet("Built in", 15, 15, 5);
        set.addLevel();
        assertFalse(set.readOnly());
        System.clearProperty("JTP.Development");
        assertTrue(set.readOnly());
        assertFalse(LevelSet.saveToDisk(set, new File(dir, "b.dat").getPath(), true));
    }

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void loadRefusesClassesThatAreNoPartOfALevelSet() throws Exception {
        LevelSet set = new LevelSet("Bad", 15, 15, 5);
        set.addLevel();
        ((ArrayList) Game.get(set, "levels")).add(new File("x"));
        File file = new File(dir, "bad.dat");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(set);
        }
        assertThrows(InvalidClassException.class, () -> LevelSet.load(file.getPath()));
    }

    @Test
    void invalidLevelsAreListedAndPurged() throws Exception {
        // Levels.set takes its size from the first level, 2 by 2. Only the level with a gap beside
        // its start is listed, yet purging leaves one of the three levels.
        LevelSet set = Levels.set(false, Levels.of(false, "S1"), Levels.of(false, "S.1"), new Level(2, 2, 5));
        assertArrayEquals(new int[] { 1 }, set.getInvalidLevelIndices());
        set.purgeInvalidLevels();
        assertEquals(1, set.getSize());
    }
}
