/*
 * Tests result codes from Menu and LevelChooser for keys and clicks, plus the SplashMessage help
 * rule, against one Game started before all tests and closed after them. Game.get reads private
 * fields so each test can check the active menu, the highlighted entry or the preview images.
 * Click tests first call updateUI with the pointer position, then mousePressed, then clickResult,
 * in that order.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Result codes of the menu and the level chooser, and the messages shown over them. */
class MenuTest {
    /**
     * One game shared by every test; the chooser tests rely on it having reached level 25.
     */
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(Game.reached(25));
    }

    @AfterAll
    static void close() throws Exception {
        game.close();
    }

    private static Menu menu() {
        // Each test builds its own Menu, so its active menu and entry start fresh.
        return new Menu(game.part("frames"), game.part("tPainter"), 30, 45);
    }

    /**
     * Centre of entry i's rectangle in the active menu, so a click lands on that entry.
     */
    private static Point entry(Menu menu, int i) {
        Rectangle[][] locations = Game.get(menu, "buttonLocations");
        return Game.center(locations[(int) Game.get(menu, "activeMenu")][i]);
    }

    @Test
    void keysAndClicksGiveTheEntryCodes() {
        Menu menu = menu();
        // Escape on the main menu gives nothing; Enter opens a submenu whose first entry is
        // active, so up wraps to entry 3, BACK, and Enter there returns to the main menu.
        assertEquals(Menu.NONE, menu.keyResult(KeyEvent.VK_ESCAPE));
        assertEquals(Menu.MENU_MOVED, menu.keyResult(KeyEvent.VK_UP));
        assertEquals(Menu.MENU_CHANGED, menu.keyResult(KeyEvent.VK_ENTER));
        assertEquals(Menu.MENU_MOVED, menu.keyResult(KeyEvent.VK_UP));
        assertEquals(3, (int) Game.get(menu, "activeButton"), "up from the first entry wraps to BACK");
        assertEquals(Menu.MENU_CHANGED, menu.keyResult(KeyEvent.VK_ENTER));
        assertEquals(Menu.MENU_MAIN, (int) Game.get(menu, "activeMenu"));
        // In the versus menu, Escape goes back to the two-player menu with entry 1 active.
        menu.setMenu(Menu.MENU_TWOP_VS, 0);
        menu.keyResult(KeyEvent.VK_UP);
        menu.keyResult(KeyEvent.VK_UP);
        assertEquals(Menu.MENU_CHANGED, menu.keyResult(KeyEvent.VK_ESCAPE));
        assertEquals(Menu.MENU_TWOP, (int) Game.get(menu, "activeMenu"));
        assertEquals(1, (int) Game.get(menu, "activeButton"));
        menu.drawUpdate(image().createGraphics());
        assertEquals(Menu.MAIN_EXIT, menu.keyResult(KeyEvent.VK_F9));

        menu.setMenu(Menu.MENU_ONEP, 0);
        // The pointer is moved over LOAD before the press and release, which then report
        // ONEP_LOAD.
        Point load = entry(menu, 2);
        menu.updateUI(load);
        menu.mousePressed(1, load);
        assertEquals(Menu.ONEP_LOAD, menu.clickResult(load));
        menu.updateUI(load);
        menu.mousePressed(1, load);
        // Pressed on LOAD but released over entry 3, the click gives nothing.
        menu.updateUI(entry(menu, 3));
        assertEquals(Menu.NONE, menu.clickResult(entry(menu, 3)), "released off the pressed entry");
    }

    @Test
    void theFirstKeyAfterThePointerLeftIsHighlighted() {
        Menu menu = menu();
        // After the pointer leaves the entries, the first DOWN lights entry 0 instead of moving
        // past it, and oldButton is cleared.
        menu.updateUI(entry(menu, 0));
        menu.updateUI(new Point(1, 1));
        assertEquals(Menu.MENU_MOVED, menu.keyResult(KeyEvent.VK_DOWN));
        assertEquals(0, (int) Game.get(menu, "activeButton"));
        assertEquals(Menu.NONE, (int) Game.get(menu, "oldButton"), "so drawUpdate draws entry 0 lit");
    }

    @Test
    void chooserKeysMoveWithinTheReachedLevels() throws Exception {
        LevelChooser chooser = game.part("levelChooser");
        // The single-player set opens on level 25, the highest reached; UP would pass it and gives
        // nothing.
        chooser.setLevelSet(LevelChooser.SINGLE);
        assertEquals(25, chooser.getChosenLevel());
        assertEquals(LevelChooser.NONE, chooser.keyResult(KeyEvent.VK_UP));
        // DOWN steps back 10 levels, from 25 to 15, and two more end at 0, where LEFT gives
        // nothing.
        assertEquals(LevelChooser.LEVEL_CHANGED, chooser.keyResult(KeyEvent.VK_DOWN));
        assertEquals(15, chooser.getChosenLevel());
        chooser.keyResult(KeyEvent.VK_DOWN);
        chooser.keyResult(KeyEvent.VK_DOWN);
        assertEquals(0, chooser.getChosenLevel());
        assertEquals(LevelChooser.NONE, chooser.keyResult(KeyEvent.VK_LEFT));
        assertEquals(LevelChooser.CLOSE, chooser.keyResult(KeyEvent.VK_ESCAPE));
        assertEquals(LevelChooser.PLAY, chooser.keyResult(KeyEvent.VK_ENTER));
    }

    @Test
    void previewsShowTheChosenLevelAfterSeveralKeysBeforeADraw() throws Exception {
        // The preview after two LEFT presses drawn one at a time must match the preview when both
        // presses come before one draw.
        LevelChooser chooser = game.part("levelChooser");
        chooser.setLevelSet(LevelChooser.SINGLE);
        chooser.drawAll(image().createGraphics());
        chooser.keyResult(KeyEvent.VK_LEFT);
        chooser.drawAll(image().createGraphics());
        chooser.keyResult(KeyEvent.VK_LEFT);
        chooser.drawAll(image().createGraphics());
        int[] stepByStep = pixels(((BufferedImage[]) Game.get(chooser, "levelPreview"))[1]);
        chooser.setLevelSet(LevelChooser.SINGLE);
        chooser.drawAll(image().createGraphics());
        chooser.keyResult(KeyEvent.VK_LEFT);
        chooser.keyResult(KeyEvent.VK_LEFT);
        chooser.drawAll(image().createGraphics());
        assertArrayEquals(stepByStep, pixels(((BufferedImage[]) Game.get(chooser, "levelPreview"))[1]));
    }

    private static BufferedImage image() {
        // An ARGB canvas for the draw calls, so nothing is drawn on screen.
        return new BufferedImage(900, 680, BufferedImage.TYPE_INT_ARGB);
    }

    private static int[] pixels(BufferedImage image) {
        // All pixels row by row, so two images can be compared with assertArrayEquals.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    void aCustomSetLeavesTheBuiltInSetsAlone() throws Exception {
        LevelChooser chooser = game.part("levelChooser");
        // Holds the built-in versus set before a custom set is loaded, to check that the same
        // object is still there afterwards.
        LevelSet versus = ((LevelSet[]) Game.get(Screen.class, "defaultSets"))[2];
        chooser.setCustomLevelSet(Challenge.genSet(3, 5, 1, 15, 0, 5, 10, true), true);
        chooser.setLevelSet(LevelChooser.CUSTOM);
        assertEquals(0, chooser.getChosenLevel());
        assertSame(versus, ((LevelSet[]) Game.get(Screen.class, "defaultSets"))[2]);
    }

    @Test
    void helpAfterATimedMessageWaitsToBeDismissed() {
        SplashMessage message = game.message();
        // Help requested while a timed message shows has no forced length and a display length of
        // 0, so it waits to be dismissed; cancel clears it for the other tests.
        message.request("Get ready!", 1500);
        message.requestHelp();
        assertFalse(message.hasForcedLength());
        assertEquals(0, message.getDisplayLength());
        message.cancel();
    }
}
