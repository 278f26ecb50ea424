/*
 * Drives one GamePlayer directly, with no input events, through small hand-built level sets: free
 * and paid restarts, deaths, challenge scoring and versus rounds. Every test shares the one
 * program started in BeforeAll, so each first installs its own set with setLevelSet. performMoves
 * takes one key per player and returns an outcome that the tests compare with GamePlayer's
 * constants.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lives, restarts, scores and versus rounds, through the program's own GamePlayer. */
class GamePlayerTest {
    /**
     * NONE is a player pressing nothing; START is sent for both players before any move.
     */
    private static final int NONE = -1, START = GamePlayer.AUTOSTART;
    private static Game game;
    private static GamePlayer player;
    private static final Graphics2D g = new BufferedImage(900, 680, BufferedImage.TYPE_INT_ARGB).createGraphics();

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(null);
        player = game.player();
    }

    @AfterAll
    static void close() throws Exception {
        game.close();
    }

    /**
     * Reads the private lives field by reflection; it holds -1 when a set is installed without
     * lives.
     */
    private static int lives() {
        return Game.get(player, "lives");
    }

    @Test
    void escapeRestartsFreelyOrForALife() throws Exception {
        player.setLevelSet(Levels.set(false, Levels.of(false, "S11")), GamePlayer.SINGLE, false, g);
        player.performMoves(START, NONE);
        player.performMoves(KeyEvent.VK_RIGHT, NONE);
        // Without lives, escape resets for free: the board is back to 2 tiles and lives stay -1.
        assertEquals(GamePlayer.RESET, player.performMoves(KeyEvent.VK_ESCAPE, NONE));
        assertEquals(2, game.lp().tilesLeft());
        assertEquals(-1, lives());
        player.setLives(2, g);
        // With 2 lives, each escape costs one, and the escape that spends the last life ends the
        // game.
        assertEquals(GamePlayer.RESET, player.performMoves(KeyEvent.VK_ESCAPE, NONE));
        assertEquals(1, lives());
        assertEquals(GamePlayer.GAMEOVER, player.performMoves(KeyEvent.VK_ESCAPE, NONE));
    }

    @Test
    void deathsCostLivesUntilTheGameIsOver() throws Exception {
        player.setLevelSet(Levels.set(false, Levels.of(false, "Si", "1.")), GamePlayer.SINGLE, true, g);
        player.setLives(2, g);
        player.performMoves(START, NONE);
        assertEquals(GamePlayer.LIFE_LOST, player.performMoves(KeyEvent.VK_RIGHT, NONE));
        assertEquals(1, lives());
        // updateState after the lost life restores the level's 2 tiles before the next start.
        player.updateState(false);
        assertEquals(2, game.lp().tilesLeft());
        player.performMoves(START, NONE);
        assertEquals(GamePlayer.GAMEOVER, player.performMoves(KeyEvent.VK_RIGHT, NONE));
    }

    @Test
    void challengeScoresSecondsLeftDoubledForTwoAndFiftyALife() throws Exception {
        Level level = Levels.of(true, "S1T");
        level.setTimeLimit(60);
        player.setLevelSet(Levels.set(true, level), GamePlayer.SINGLE, true, g);
        player.setLives(3, g);
        player.performMoves(START, NONE);
        assertEquals(GamePlayer.FINISHED_SET, player.performMoves(KeyEvent.VK_RIGHT, NONE));
        // The timer has barely run, so the full 60 seconds remain, and 3 lives at 50 each add 150,
        // giving 210.
        assertEquals(60 + 150, player.getScore());

        player.setLevelSet(Levels.set(true, level), GamePlayer.COOP, true, g);
        player.performMoves(START, START);
        assertEquals(GamePlayer.FINISHED_SET, player.performMoves(KeyEvent.VK_RIGHT, NONE));
        // In cooperative mode the same 60 seconds count double, giving 120; lives were not set
        // again for this run.
        assertEquals(120, player.getScore());
    }

    @Test
    void aDrawnVersusGameGoesToSuddenDeath() throws Exception {
        Level p1Wins = Levels.of(true, "S1.1T", ".1...");
        Level p2Wins = Levels.of(true, "S1.1T", "...1.");
        // Each level is built so the named player wins it; after both the score is level, and the
        // game must replay rather than end.
        player.setLevelSet(Levels.set(true, p1Wins, p2Wins), GamePlayer.VS, false, g);
        player.performMoves(START, START);
        player.performMoves(KeyEvent.VK_RIGHT, KeyEvent.VK_A);
        assertEquals(GamePlayer.FINISHED_LEVEL, player.performMoves(KeyEvent.VK_DOWN, NONE));
        player.updateState(false);
        player.performMoves(START, START);
        player.performMoves(KeyEvent.VK_RIGHT, KeyEvent.VK_A);
        assertEquals(GamePlayer.FINISHED_LEVEL, player.performMoves(NONE, KeyEvent.VK_S), "1:1 gives sudden death");
        player.updateState(false);
        // Sudden death goes back to index 0, and winning it there gives player 1 two wins and ends
        // the set.
        assertEquals(0, (int) Game.get(player, "currentLevelIndex"));
        player.performMoves(START, START);
        player.performMoves(KeyEvent.VK_RIGHT, KeyEvent.VK_A);
        assertEquals(GamePlayer.FINISHED_SET, player.performMoves(KeyEvent.VK_DOWN, NONE));
        assertEquals(2, (int) Game.get(player, "p1Wins"));
    }

    @Test
    void alternateTurnsPlayASecondRoundFromSwappedStarts() throws Exception {
        Level level = Levels.of(true, "S1.1T", ".1...");
        player.setLevelSet(Levels.set(true, level), GamePlayer.VS_TURN_BASED, false, g);
        player.performMoves(START, START);
        player.performMoves(KeyEvent.VK_RIGHT, NONE);
        // In turn-based mode a single player-1 move passes the turn to player 2.
        assertTrue(game.lp().secondPlayerActive());
        player.performMoves(NONE, KeyEvent.VK_A);
        assertEquals(GamePlayer.FINISHED_LEVEL, player.performMoves(KeyEvent.VK_DOWN, NONE), "the first round ends");
        player.updateState(false);
        // The second round starts with the two starts swapped.
        assertEquals(new Point(4, 0), game.lp().getP1Position());
        assertEquals(new Point(0, 0), game.lp().getP2Position());
    }
}
