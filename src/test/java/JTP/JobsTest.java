/*
 * Runs the program end to end through the Game driver, one test per feature: menus, the tutorial
 * and saved progress, unlocking, the level chooser, challenge timing and scores, loading sets, the
 * two-player modes and the level editor with its dialogs. Each test starts a fresh window from a
 * chosen Progress, often one that has reached a given level, and the AfterEach closes it and
 * clears two system properties so none carries into the next test. Files the tests write go in the
 * JUnit temporary folder dir; save writes a generated set there under a name the loaded set then
 * carries.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

/** One test for each job of the program, run as a user runs it. */
class JobsTest {
    /**
     * Set by each test so the AfterEach can close the window even when an assertion fails midway.
     */
    private Game g;

    @TempDir
    File dir;

    @AfterEach
    void close() throws Exception {
        // Null when a test failed before its window opened.
        if (g != null)
            g.close();
        System.clearProperty("JTP.Development");
        System.clearProperty("JTP.RenderQuality");
    }

    @Test
    void startShowsTheMenuInTheWindow() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Captures the start-up text on standard output; the finally restores the real stream even
        // if starting throws.
        System.setOut(new PrintStream(text, true));
        try {
            // Of these two arguments, the output must report --fast as ignored.
            g = Game.start(null, "-q", "--fast");
        } finally {
            System.setOut(out);
        }
        assertTrue(text.toString().contains("JTilePile v1.0"));
        assertTrue(text.toString().contains("Ignoring \"--fast\""));
        assertTrue(text.toString().contains("....."), "dots for the splash steps");
        assertEquals(2, ((ScreenFrames) g.part("frames")).getRenderQuality());
        assertTrue(UIManager.getLookAndFeel() instanceof PlasticXPLookAndFeel);
        assertNotNull(g.frame.getIconImage());
        assertTrue(g.frame.isShowing());
        assertEquals(Game.MENU, g.activePart());
        // Read as a static field: get takes the Class itself and reads with a null owner.
        assertEquals(4, ((LevelSet[]) Game.get(Screen.class, "defaultSets")).length);
    }

    @Test
    void menusOpenByMouseAndKeyboard() throws Exception {
        g = Game.start(null);
        Menu menu = g.part("menu");
        // Hovering alone makes entry 1 the active button; clicking it opens the two-player menu.
        g.hover(g.menuEntry(1));
        assertEquals(1, (int) Game.get(menu, "activeButton"));
        g.click(g.menuEntry(1));
        assertEquals(Menu.MENU_TWOP, (int) Game.get(menu, "activeMenu"));
        // Escape returns to the main menu with the entry that opened the submenu still active, so
        // Up then Enter from entry 1 opens the one-player menu.
        g.key(KeyEvent.VK_ESCAPE);
        assertEquals(Menu.MENU_MAIN, (int) Game.get(menu, "activeMenu"));
        assertEquals(1, (int) Game.get(menu, "activeButton"));
        g.key(KeyEvent.VK_UP);
        g.key(KeyEvent.VK_ENTER);
        assertEquals(Menu.MENU_ONEP, (int) Game.get(menu, "activeMenu"));
    }

    @Test
    void onePlayerNormalPlaysTheTutorialAndSavesProgress() throws Exception {
        g = Game.start(null);
        // Main menu entry 0 and then its entry 0: with no progress this goes straight into the
        // tutorial set, while the level chooser test below with progress lands in the chooser.
        g.menu(0, 0);
        assertEquals(Game.GAME, g.activePart());
        assertEquals("Tile Pile", g.player().getLevelSet().getName());
        assertTrue(g.messageShown());
        assertFalse(g.message().hasForcedLength(), "the in-text waits for the player");
        // Space closes the in-text; one move right leaves 3 tiles and escape brings back all 4.
        g.key(KeyEvent.VK_SPACE);
        g.key(KeyEvent.VK_RIGHT);
        assertEquals(3, g.lp().tilesLeft());
        g.key(KeyEvent.VK_ESCAPE);
        assertEquals(4, g.lp().tilesLeft());
        g.solve();
        g.waitMessage();
        // Clearing the level moves play on to index 1 and saves that as the reached one-player
        // level.
        assertEquals(1, (int) Game.get(g.player(), "currentLevelIndex"));
        assertEquals(1, ProgressHandler.getReachedLevel(false));
        g.key(KeyEvent.VK_SPACE);
        g.key(KeyEvent.VK_F9);
        assertEquals(Game.MENU, g.activePart());
    }

    @Test
    void helpStaysUntilSpaceOrClick() throws Exception {
        g = Game.start(null);
        // Help is a message of display length 0, which stays until the player closes it.
        g.click(g.menuEntry(Menu.MAIN_HELP));
        assertTrue(g.messageShown());
        assertEquals(0, g.message().getDisplayLength());
        g.key(KeyEvent.VK_SPACE);
        assertFalse(g.messageShown());
        g.click(g.menuEntry(Menu.MAIN_HELP));
        // A click, here on a menu entry, only closes the help and does not choose that entry.
        g.click(g.menuEntry(0));
        assertFalse(g.messageShown());
        assertEquals(Menu.MENU_MAIN, (int) Game.get(g.part("menu"), "activeMenu"));
    }

    @Test
    @SuppressWarnings("removal")
    void exitAsksOnCloseAndFocusLossDropsKeys() throws Exception {
        g = Game.start(null);
        // Sent with invokeLater because the closing handler opens a modal dialog that would block
        // invokeAndWait; answering No must leave the window open.
        SwingUtilities.invokeLater(() -> g.frame.dispatchEvent(new WindowEvent(g.frame, WindowEvent.WINDOW_CLOSING)));
        assertTrue(g.answer("No").contains("Are you sure"));
        assertTrue(g.frame.isShowing());
        g.menu(0, 0);
        g.key(KeyEvent.VK_SPACE);
        // keyDown leaves Left held; losing the window's activation must then release every held
        // key.
        g.keyDown(KeyEvent.VK_LEFT);
        assertTrue(g.screen.getKeyHandler().keyDown());
        // Straight to the frame's listeners: the focus manager drops it when no window is active.
        Game.edt(() -> {
            for (WindowListener l : g.frame.getWindowListeners())
                l.windowDeactivated(new WindowEvent(g.frame, WindowEvent.WINDOW_DEACTIVATED));
        });
        assertFalse(g.screen.getKeyHandler().keyDown());
        // F9 in the game returns to the menu; in the menu it exits, as the next steps check.
        g.key(KeyEvent.VK_F9);
        AtomicInteger exits = new AtomicInteger();
        // A security manager that permits everything but exit counts each exit attempt and throws,
        // so the test JVM keeps running; the exception reaches the test through invokeAndWait as
        // an InvocationTargetException.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                exits.incrementAndGet();
                throw new SecurityException("exit");
            }
        });
        try {
            assertThrows(InvocationTargetException.class, () -> g.key(KeyEvent.VK_F9));
            assertThrows(InvocationTargetException.class, () -> g.click(g.menuEntry(Menu.MAIN_EXIT)));
        } finally {
            // Removed in the finally so later tests run without it.
            System.setSecurityManager(null);
        }
        // Both F9 in the menu and the Exit entry must have tried to exit.
        assertEquals(2, exits.get());
    }

    @Test
    void finishingLevelThirtyUnlocksChallenge() throws Exception {
        g = Game.start(Game.reached(29));
        // At reached level 29, challenge is still locked: the menu stays and a message says why.
        g.menu(0, 1);
        assertEquals(Game.MENU, g.activePart(), "Challenge is locked");
        assertTrue(g.messageShown());
        g.key(KeyEvent.VK_SPACE);
        assertFalse(ProgressHandler.areaUnlocked(ProgressHandler.ONEP_CHALLENGE));
        g.click(g.menuEntry(0));
        assertEquals(Game.LEVELCHOOSER, g.activePart());
        // Enter plays the chooser's default pick, which starts on the reached level, index 29.
        g.key(KeyEvent.VK_ENTER);
        assertEquals(29, (int) Game.get(g.player(), "currentLevelIndex"));
        g.key(KeyEvent.VK_SPACE);
        // Solving index 29 unlocks the one-player challenge but not cooperative play.
        g.solve();
        assertTrue(g.messageShown());
        assertFalse(g.message().hasForcedLength(), "the unlock message waits for the player");
        assertTrue(ProgressHandler.areaUnlocked(ProgressHandler.ONEP_CHALLENGE));
        assertFalse(ProgressHandler.areaUnlocked(ProgressHandler.TWOP_COOP));
    }

    @Test
    void levelChooserPicksAReachedLevel() throws Exception {
        g = Game.start(Game.reached(15));
        g.menu(0, 0);
        assertEquals(Game.LEVELCHOOSER, g.activePart());
        LevelChooser chooser = g.part("levelChooser");
        Rectangle[] buttons = Game.get(chooser, "buttonLocations");
        // The chooser begins on the reached level; Down moves back 10, from 15 to 5, and Up from
        // 14 stops at 15, the highest reached level.
        assertEquals(15, chooser.getChosenLevel());
        g.key(KeyEvent.VK_DOWN);
        assertEquals(5, chooser.getChosenLevel());
        // FIRST then NEXT gives 1; LAST then PREVIOUS gives 14, so LAST is 15.
        g.click(Game.center(buttons[LevelChooser.FIRST]));
        g.click(Game.center(buttons[LevelChooser.NEXT]));
        assertEquals(1, chooser.getChosenLevel());
        g.click(Game.center(buttons[LevelChooser.LAST]));
        g.click(Game.center(buttons[LevelChooser.PREVIOUS]));
        assertEquals(14, chooser.getChosenLevel());
        g.key(KeyEvent.VK_UP);
        assertEquals(15, chooser.getChosenLevel());
        g.click(Game.center(buttons[LevelChooser.PLAY]));
        assertEquals(Game.GAME, g.activePart());
        assertEquals(15, (int) Game.get(g.player(), "currentLevelIndex"));
    }

    @Test
    void challengeHasLivesTimeAndScore() throws Exception {
        g = Game.start(Game.reached(30));
        g.menu(0, 1);
        assertEquals(Game.GAME, g.activePart());
        assertEquals(20, g.player().getLevelSet().getSize());
        assertEquals(10, (int) Game.get(g.player(), "lives"));
        GameTimer timer = Game.get(g.player(), "gameTimer");
        assertTrue(timer.isActive());
        g.solve();
        g.waitMessage();
        assertTrue(g.player().getScore() > 50, "seconds left are scored");
        assertEquals(1, (int) Game.get(g.player(), "currentLevelIndex"));
        TimeStore time = ((TimeStore[]) Game.get(timer, "times"))[0];
        assertTrue(time.hasStarted());
        // Backdates the first timer's start by 61 seconds so the level's time has run out; the
        // loop waits up to two seconds, 40 sleeps of 50 ms, for the game to take a life.
        Game.set(time, "startTime", System.currentTimeMillis() - 61000);
        for (int i = 0; i < 40 && (int) Game.get(g.player(), "lives") == 10; i++)
            Thread.sleep(50);
        assertEquals(9, (int) Game.get(g.player(), "lives"), "out of time costs a life");
    }

    @Test
    void challengeScoreIsNamedAndStored() throws Exception {
        g = Game.start(Game.reached(30));
        g.menu(0, 1);
        g.solve();
        g.waitMessage();
        int score = g.player().getScore();
        // Ten escapes spend the challenge's ten lives, which ends the game and opens name entry
        // for the high score table.
        for (int i = 0; i < 10; i++)
            g.key(KeyEvent.VK_ESCAPE);
        g.waitMessage();
        assertEquals(Game.HIGHSCORES, g.activePart());
        // Typed text goes through keyTyped; Backspace removes the x, so Ann is stored.
        g.type("Annx");
        g.key(KeyEvent.VK_BACK_SPACE);
        g.key(KeyEvent.VK_ENTER);
        Progress p = ProgressHandler.loadProgress();
        // The new score lands in the last place of the one-player table, index HIGH_SCORE_COUNT -
        // 1.
        assertEquals("Ann", p.getName(false, Progress.HIGH_SCORE_COUNT - 1));
        assertEquals(score, p.getScore(false, Progress.HIGH_SCORE_COUNT - 1));
        // A second Enter switches the table to the two-player scores, and Escape then closes it.
        g.key(KeyEvent.VK_ENTER);
        assertTrue((boolean) Game.get(g.part("highscores"), "showing2PScores"));
        g.key(KeyEvent.VK_ESCAPE);
        assertEquals(Game.MENU, g.activePart());
        g.click(g.menuEntry(Menu.MAIN_HIGHSCORES));
        assertEquals(Game.HIGHSCORES, g.activePart());
        Rectangle[] buttons = Game.get(g.part("highscores"), "buttons");
        g.click(Game.center(buttons[Highscores.COOP]));
        assertTrue((boolean) Game.get(g.part("highscores"), "showing2PScores"));
        g.click(Game.center(buttons[Highscores.CLOSE]));
        assertEquals(Game.MENU, g.activePart());
    }

    @Test
    void loadedLevelSetsArePlayedInTheirMode() throws Exception {
        // A one-player set, a two-player set and a file of plain text that is not a level set.
        File one = save(Challenge.genSet(1, 6, 1, 15, 0, 5, 10, false), "one.dat");
        File two = save(Challenge.genSet(3, 6, 1, 15, 0, 5, 10, true), "two.dat");
        File bad = new File(dir, "bad.dat");
        Files.write(bad.toPath(), "not a level set".getBytes());
        g = Game.start(Game.reached(80));
        JFileChooser chooser = g.part("fileChooser");
        // The chooser's filter matches the extension without regard to case.
        assertTrue(chooser.getFileFilter().accept(new File("x.DAT")));
        assertFalse(chooser.getFileFilter().accept(new File("x.txt")));
        g.menu(0);
        // Entry 2 of the one-player menu opens the file chooser, a modal dialog, hence
        // clickToDialog.
        g.clickToDialog(g.menuEntry(2));
        g.choose(bad);
        assertTrue(g.answer("OK").contains("Could not open level set file"));
        g.clickToDialog(g.menuEntry(2));
        g.choose(two);
        // A two-player set loaded from the one-player menu goes to the level chooser as its custom
        // set.
        assertEquals(Game.LEVELCHOOSER, g.activePart());
        assertSame(g.player().getLevelSet(), ((LevelSet[]) Game.get(g.part("levelChooser"), "levelSet"))[LevelChooser.CUSTOM]);
        g.key(KeyEvent.VK_ESCAPE);
        // Loading the one-player set from the cooperative menu is refused with a message.
        g.menu(1, 0);
        g.clickToDialog(g.menuEntry(2));
        g.choose(one);
        assertTrue(g.answer("OK").contains("does not support two player modes"));
        g.menu(3, 1);
        g.clickToDialog(g.menuEntry(2));
        g.choose(two);
        // Loading the two-player set here asks for a mode; Simultaneous plays it in VS mode at
        // once with all 3 levels.
        g.answer("Simultaneous");
        assertEquals(Game.GAME, g.activePart());
        assertEquals(GamePlayer.VS, g.player().getGameMode());
        assertEquals(3, g.player().getLevelSet().getSize());
    }

    @Test
    void cooperativeNormalSharesOneBoard() throws Exception {
        g = Game.start(Game.reached(40));
        g.menu(1, 0, 0);
        assertEquals(GamePlayer.COOP, g.player().getGameMode());
        assertEquals("Cooperative", g.player().getLevelSet().getName());
        int left = g.lp().tilesLeft();
        // step picks a key that moves each player onto a neighbouring normal tile, so each clears
        // one tile of the shared board.
        g.key(step(false));
        g.key(step(true));
        assertEquals(1, g.lp().tilesClearedByP1());
        assertEquals(1, g.lp().tilesClearedByP2());
        assertEquals(left - 2, g.lp().tilesLeft());
    }

    @Test
    void cooperativeChallengeScoresInTheTwoPlayerTable() throws Exception {
        g = Game.start(Game.reached(50));
        g.menu(1, 0, 1);
        assertEquals(GamePlayer.COOP, g.player().gameMode());
        assertTrue(g.player().scoringEnabled());
        assertTrue(g.player().getLevelSet().isTwoPlayer());
        assertTrue(((GameTimer) Game.get(g.player(), "gameTimer")).isActive());
        for (int i = 0; i < 10; i++)
            g.key(KeyEvent.VK_ESCAPE);
        g.waitMessage();
        assertEquals(Game.HIGHSCORES, g.activePart());
        assertTrue((boolean) Game.get(g.part("highscores"), "showing2PScores"));
    }

    @Test
    void versusSimultaneousCountsTilesPerPlayer() throws Exception {
        g = Game.start(Game.reached(60));
        g.menu(1, 1, 0);
        // A timed Get ready message comes first and closes by itself.
        assertTrue(g.messageShown(), "Get ready!");
        g.waitMessage();
        assertEquals(GamePlayer.VS, g.player().getGameMode());
        assertEquals("Versus", g.player().getLevelSet().getName());
        g.key(step(false));
        g.key(step(true));
        assertEquals(1, g.lp().tilesClearedByP1());
        assertEquals(1, g.lp().tilesClearedByP2());
    }

    @Test
    void versusAlternateTakesTurns() throws Exception {
        g = Game.start(Game.reached(70));
        g.menu(1, 1, 1);
        g.waitMessage();
        assertEquals(GamePlayer.VS_TURN_BASED, g.player().getGameMode());
        assertEquals("Versus Alternate", g.player().getLevelSet().getName());
        GameTimer timer = Game.get(g.player(), "gameTimer");
        assertTrue(timer.isActive());
        assertFalse(g.lp().secondPlayerActive());
        // Player 1 moves and the turn passes; a second player-1 key is ignored, and player 1's
        // timer still shows about 30 seconds.
        g.key(step(false));
        assertTrue(g.lp().secondPlayerActive());
        g.key(step(false));
        assertEquals(1, g.lp().tilesClearedByP1(), "not player 1's turn");
        assertEquals(30000, timer.timeLeft(0), 1000);
        g.key(step(true));
        assertEquals(1, g.lp().tilesClearedByP2());
        assertFalse(g.lp().secondPlayerActive());
    }

    @Test
    void editorNewAsksForPlayersAndOverwrite() throws Exception {
        g = Game.start(Game.reached(90));
        g.menu(Menu.MAIN_EDITOR);
        g.clickToDialog(g.menuEntry(0));
        // A name without extension: the editor saves to it with .dat added and uses the bare name
        // as the set's name.
        g.choose(new File(dir, "fresh"));
        // Yes to this question makes the new set two-player.
        assertTrue(g.answer("Yes").contains("two-player"));
        assertEquals(Game.EDITOR, g.activePart());
        LevelSet set = Game.get(g.part("editor"), "levelSet");
        assertEquals("fresh", set.getName());
        assertTrue(set.isTwoPlayer());
        assertEquals(new File(dir, "fresh.dat").getPath(), Game.get(g.part("editor"), "levelSetFilename"));
        g.key(KeyEvent.VK_F9);
        assertEquals(Game.MENU, g.activePart());
        File old = save(Challenge.genSet(1, 6, 1, 15, 0, 5, 10, false), "old.dat");
        g.menu(Menu.MAIN_EDITOR);
        g.clickToDialog(g.menuEntry(0));
        g.choose(old);
        // Choosing an existing file asks before overwriting, with No as the default; No returns to
        // the menu and leaves the file.
        assertEquals("No", ((JDialog) Game.dialog()).getRootPane().getDefaultButton().getText(), "Return answers No");
        assertTrue(g.answer("No").contains("exists already"));
        assertEquals(Game.MENU, g.activePart());
        assertTrue(old.exists());
    }

    @Test
    void editorLoadOfABuiltInSetCannotSave() throws Exception {
        File builtIn = new File(dir, "JTP.dat");
        // Copies the built-in set out of the resources and keeps its bytes to check that F5 leaves
        // them unchanged.
        Files.copy(Screen.class.getResourceAsStream("levelsets/JTP.dat"), builtIn.toPath());
        byte[] before = Files.readAllBytes(builtIn.toPath());
        g = Game.start(Game.reached(90));
        g.menu(Menu.MAIN_EDITOR);
        g.clickToDialog(g.menuEntry(1));
        g.choose(builtIn);
        assertEquals(Game.EDITOR, g.activePart());
        // A built-in set opens read-only with all 92 levels; F5 then saves nothing and keeps N as
        // the tool, as the click shows.
        assertTrue((boolean) Game.get(g.part("editor"), "readOnly"));
        assertEquals(92, ((LevelSet) Game.get(g.part("editor"), "levelSet")).getSize());
        g.key(KeyEvent.VK_N);
        g.key(KeyEvent.VK_F5);
        g.click(g.tile(0, 0));
        assertNotNull(((Level) Game.get(g.part("editor"), "currentLevel")).tile(0, 0), "F5 keeps the tool");
        assertArrayEquals(before, Files.readAllBytes(builtIn.toPath()));
    }

    @Test
    void editingPlacesEachTileType() throws Exception {
        g = editor(false);
        Level level = Game.get(g.part("editor"), "currentLevel");
        g.key(KeyEvent.VK_N);
        // Two left clicks with the normal tool stack the tile to height 2; a right click lowers it
        // to 1.
        g.click(g.tile(2, 2));
        g.click(g.tile(2, 2));
        assertEquals(2, level.tile(2, 2).getHeight());
        g.click(g.tile(2, 2), MouseEvent.BUTTON3);
        assertEquals(1, level.tile(2, 2).getHeight());
        g.key(KeyEvent.VK_I);
        g.click(g.tile(3, 2));
        assertEquals(Tile.ICE, level.tile(3, 2).getType());
        // The teleport tool takes two clicks: the tile, then its destination, which gets a tile of
        // height 1.
        g.key(KeyEvent.VK_T);
        g.click(g.tile(5, 5));
        g.click(g.tile(7, 7));
        assertEquals(new Point(7, 7), TptTile.getDestination(level.tile(5, 5)));
        assertEquals(1, level.tile(7, 7).getHeight());
        g.key(KeyEvent.VK_W);
        // The arrow tile placed with W allows UP and not DOWN.
        g.click(g.tile(4, 4));
        ArwTile arrow = (ArwTile) level.tile(4, 4);
        assertTrue(arrow.allowsDirection(ArwTile.UP));
        assertFalse(arrow.allowsDirection(ArwTile.DOWN));
        g.key(KeyEvent.VK_1);
        g.click(g.tile(2, 3));
        assertEquals(new Point(2, 3), level.getStart());
        g.key(KeyEvent.VK_G);
        // A drag places gravity tiles over its rectangle, checked at two corners; a second drag
        // along row 8 raises (9, 8) to 2 while (8, 9) stays 1.
        g.drag(g.tile(8, 8), g.tile(9, 9));
        assertEquals(Tile.GRAVITY, level.tile(9, 8).getType());
        assertEquals(Tile.GRAVITY, level.tile(8, 9).getType());
        g.drag(g.tile(8, 8), g.tile(9, 8));
        assertEquals(2, level.tile(9, 8).getHeight());
        assertEquals(1, level.tile(8, 9).getHeight());
    }

    @Test
    void editorLevelsAreAddedMovedAndDescribed() throws Exception {
        g = editor(false);
        Editor editor = g.part("editor");
        LevelSet set = Game.get(editor, "levelSet");
        Level first = Game.get(editor, "currentLevel");
        // Right moves to the next level, adding one only when the current level is valid.
        g.key(KeyEvent.VK_RIGHT);
        assertEquals(1, set.getSize(), "an invalid level gets no successor");
        placeStartAndTile(g);
        g.key(KeyEvent.VK_RIGHT);
        assertEquals(2, set.getSize());
        // After Down selects the first level again, Enter puts it at index 1, so levels can be
        // reordered.
        g.key(KeyEvent.VK_DOWN);
        assertSame(first, Game.get(editor, "currentLevel"));
        g.key(KeyEvent.VK_ENTER);
        assertSame(first, set.getLevel(1));
        g.key(KeyEvent.VK_UP);
        // The messages button asks twice, first for the in-text and then for the out-text.
        g.clickToDialog(g.editorButton(Editor.LEVEL_MESSAGES));
        g.answer("OK", "Hello");
        g.answer("OK", "Bye");
        assertEquals("Hello", first.getInText());
        assertEquals("Bye", first.getOutText());
        g.clickToDialog(g.editorButton(Editor.LEVEL_TIME));
        // Text that is not a number brings an error message and keeps the limit at 0; an empty
        // answer sets it back to 0.
        g.answer("OK", "abc");
        assertTrue(g.answer("OK").contains("Invalid level time limit"));
        assertEquals(0, first.getTimeLimit());
        g.clickToDialog(g.editorButton(Editor.LEVEL_TIME));
        g.answer("OK", "30");
        assertEquals(30, first.getTimeLimit());
        g.clickToDialog(g.editorButton(Editor.LEVEL_TIME));
        g.answer("OK", "");
        assertEquals(0, first.getTimeLimit());
        // Escape empties the level being edited.
        g.key(KeyEvent.VK_ESCAPE);
        assertTrue(first.isEmpty());
    }

    @Test
    void testPlayRunsTheLevelAndReturnsToTheEditor() throws Exception {
        g = editor(false);
        // P on an invalid level only shows a message and stays in the editor; once valid, P
        // test-plays it with its one tile.
        g.keyToDialog(KeyEvent.VK_P);
        assertTrue(g.answer("OK").contains("not valid"));
        assertEquals(Game.EDITOR, g.activePart());
        placeStartAndTile(g);
        g.key(KeyEvent.VK_P);
        assertEquals(Game.GAME, g.activePart());
        assertTrue(g.player().testModeActive());
        assertEquals(1, g.lp().tilesLeft());
        g.key(KeyEvent.VK_F9);
        assertEquals(Game.EDITOR, g.activePart());
    }

    @Test
    void savedSetsLoadAgainAndUnsavedChangesAreGuarded() throws Exception {
        g = editor(false);
        File file = new File(dir, "mine.dat");
        // Saving with no levels gives a message; saving with an invalid second level asks first,
        // and Yes stores only the valid first level.
        g.keyToDialog(KeyEvent.VK_F5);
        assertTrue(g.answer("OK").contains("No levels to save"));
        placeStartAndTile(g);
        g.key(KeyEvent.VK_RIGHT);
        g.key(KeyEvent.VK_1);
        g.click(g.tile(9, 9));
        g.keyToDialog(KeyEvent.VK_F5);
        assertTrue(g.answer("Yes").contains("Level 2 is not valid"));
        assertEquals(1, LevelSet.load(file.getPath()).getSize());
        g.key(KeyEvent.VK_N);
        g.click(g.tile(3, 3));
        // Exit with unsaved changes asks; No stays in the editor, while Save & Close writes the
        // change and returns to the menu.
        g.keyToDialog(KeyEvent.VK_F9);
        assertTrue(g.answer("No").contains("Exit anyway?"));
        assertEquals(Game.EDITOR, g.activePart());
        g.click(g.editorButton(Editor.SAVECLOSE));
        assertEquals(Game.MENU, g.activePart());
        assertNotNull(LevelSet.load(file.getPath()).getLevel(0).tile(3, 3));
        g.menu(0);
        // The saved set loads for play under its file name and opens in the editor as writable.
        g.clickToDialog(g.menuEntry(2));
        g.choose(file);
        assertEquals(Game.GAME, g.activePart());
        assertEquals("mine", g.player().getLevelSet().getName());
        g.key(KeyEvent.VK_F9);
        g.menu(Menu.MAIN_EDITOR);
        g.clickToDialog(g.menuEntry(1));
        g.choose(file);
        assertEquals(Game.EDITOR, g.activePart());
        assertFalse((boolean) Game.get(g.part("editor"), "readOnly"));
    }

    @Test
    void aFailedSaveStillWarnsOfUnsavedChanges() throws Exception {
        g = editor(false);
        placeStartAndTile(g);
        // A folder at the save path makes writing fail.
        assertTrue(new File(dir, "mine.dat").mkdir());
        g.keyToDialog(KeyEvent.VK_F5);
        assertTrue(g.answer("OK").contains("Could not write"));
        g.keyToDialog(KeyEvent.VK_F9);
        // After the failed save the set still counts as unsaved, so exit warns again.
        assertTrue(g.answer("No").contains("Exit anyway?"));
        assertEquals(Game.EDITOR, g.activePart());
        g.clickToDialog(g.editorButton(Editor.SAVECLOSE));
        assertTrue(g.answer("OK").contains("Could not write"));
        assertEquals(Game.EDITOR, g.activePart(), "Save & Close keeps the unsaved set open");
    }

    /** Opens the editor on a new set in the test's folder. */
    private Game editor(boolean twoPlayer) throws Exception {
        Game game = Game.start(Game.reached(90));
        game.menu(Menu.MAIN_EDITOR);
        game.clickToDialog(game.menuEntry(0));
        game.choose(new File(dir, "mine.dat"));
        // The answer to the two-player question sets the new set's player count.
        game.answer(twoPlayer ? "Yes" : "No");
        return game;
    }

    /** Makes the editor's level valid: a start beside a normal tile. */
    private static void placeStartAndTile(Game g) throws Exception {
        // Key 1 picks the player-1 start tool and N the normal tile tool.
        g.key(KeyEvent.VK_1);
        g.click(g.tile(1, 1));
        g.key(KeyEvent.VK_N);
        g.click(g.tile(2, 1));
    }

    /** The key that moves a player onto a neighbouring tile. */
    private int step(boolean playerTwo) {
        Point p = playerTwo ? g.lp().getP2Position() : g.lp().getP1Position();
        GameTile[][] board = g.lp().getGameTiles();
        // Offsets in the order up, down, left, right, matching each row of keys: arrows for player
        // 1, W S A D for player 2.
        int[][] d = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
        int[][] keys = { { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT },
                { KeyEvent.VK_W, KeyEvent.VK_S, KeyEvent.VK_A, KeyEvent.VK_D } };
        for (int i = 0; i < 4; i++) {
            int x = p.x + d[i][0], y = p.y + d[i][1];
            // Only a normal tile with height left counts as a target.
            if (x >= 0 && y >= 0 && y < board.length && x < board[0].length && board[y][x] != null
                    && board[y][x].getHeight() > 0 && board[y][x].getType() == Tile.NORMAL)
                return keys[playerTwo ? 1 : 0][i];
        }
        throw new IllegalStateException("no move");
    }

    private File save(LevelSet set, String name) throws Exception {
        File f = new File(dir, name);
        // The set's name is the file name up to the first dot: one.dat gives one.
        set.setName(name.substring(0, name.indexOf('.')));
        assertTrue(LevelSet.saveToDisk(set, f.getPath(), false));
        return f;
    }
}
