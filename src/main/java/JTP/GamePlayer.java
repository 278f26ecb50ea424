package JTP;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Random;

import javax.swing.JOptionPane;

/**
 * Contains game logic and UI elements requiring specific Level data,
 * LevelSet information, geometry and control of a LevelPlayer instance.
 */
public class GamePlayer {

    /**
     * Game mode value for single player games.
     */
    public static final int SINGLE = 0;

    /**
     * Game mode value for co-op games.
     */
    public static final int COOP = 1;

    /**
     * Game mode value for simultaneous versus games.
     */
    public static final int VS = 2;
    /**
     * Game mode value for alternating versus games, where the players take turns.
     */
    public static final int VS_TURN_BASED = 3;
    /**
     * Game mode value used when loading a level set to let the user choose between the versus modes with a dialog.
     */
    public static final int VS_CHOOSE = 4;

    /**
     * Load result state, meaning the levelset was loaded successfully
     */
    public static final int LOAD_OK = 0;
    /**
     * Load result state, meaning a two-player mode was requested for a levelset that is not a two-player set
     */
    public static final int LOAD_NOT2P = 1;
    /**
     * Load result state, meaning the user cancelled the versus mode dialog
     */
    public static final int LOAD_CANCELLED = 2;

    /**
     * No state / no result.
     */
    public static final int NONE = -1;

    // Move directions

    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int AUTOSTART = 4;

    // Possible results from a move

    /**
     * The move was made and the level continues.
     */
    public static final int MOVED = 5;

    /**
     * The last life has been lost.
     */
    public static final int GAMEOVER = 6;

    /**
     * The level set has been finished.
     */
    public static final int FINISHED_SET = 7;

    /**
     * The level (or round) has been finished; 'updateState' moves on to the next one.
     */
    public static final int FINISHED_LEVEL = 8;

    /**
     * The move could not be made.
     */
    public static final int INVALID_MOVE = 9;

    /**
     * The level has been lost and will be restarted when 'updateState' is called.
     */
    public static final int LIFE_LOST = 10;

    /**
     * Result of calling 'performMoves' with VK_ESCAPE in SINGLE or COOP mode (or test mode):
     * the level has been restarted.
     */
    public static final int RESET = 11;
    /**
     * Result of calling 'performMoves' with VK_F9 or clicking the close button: the user is quitting the game.
     */
    public static final int QUIT = 12;
    /**
     * Result of calling 'performMoves' with VK_END when there is another level left to play:
     * the level has been skipped.
     */
    public static final int SKIPPED_LEVEL = 13;

    public static final int MEDIAMERGE_LEVEL = -5;

    /**
     * Zero-based index of the level whose tiles are drawn with numbers when media merge is active.
     */
    public static final int NUMBERED_LEVEL = 57;
    /**
     * Zero-based index of the level with a custom death message when media merge is active.
     */
    public static final int CUSTOM_DEATH_MESSAGE_LEVEL = 10;

    public static final int P1 = 0;
    public static final int P2 = 1;

    private static final int BOTH = 2;

    private static final String[] levelEndComments = {
            "Good", "Nice one", "OK",
            "Level finished", "Well done", "Lovely", "Superb", "Excellent", "You're clever", "Top skills", "That's it"};

    private Images imgData;
    private Color txtColor;
    private Font txtFont;
    private TilePainter tPainter;
    private SplashMessage message;
    private ScreenFrames frames;

    private Rectangle
            setName, levelNumber, tileText, tileTextNum,
            livesLeft, livesLeftNum, timeLeft, timeLeft2, timeLeftImg, timeLeft2Img,
            p1Tiles, p1TileImg, p2Tiles, p2TileImg, closeButton,
            scoreString, scoreStringNum;

    private Point setNameOffset, levelNumberOffset,
            tileTextOffset, tileTextNumOffset,
            livesLeftOffset, livesLeftNumOffset,
            timeLeftOffset, timeLeft2Offset,
            p1TilesOffset, p2TilesOffset,
            scoreStringOffset, scoreStringNumOffset;
    private boolean closeButtonActive, closeButtonPressed, scoringEnabled, unlockable;
    private boolean suddenDeath, vs_alt_round2, mediaMergeRequired, testMode, drawBothTimers;
    private LevelSet levelSet;
    private String shortLevelSetName;
    private int stringSpacing, numSpacing, lives, maxLives, currentLevelIndex,
            updateState, lastDirectionP1, lastDirectionP2,
            gameMode, originalGameMode, p1Wins, p2Wins, score;
    private LevelPlayer lp;
    private GameTimer gameTimer;
    private Random random;
    private int lastMessage;
    /**
     * Constructor initialises references to resources and, if a level set path is given,
     * loads that level set.
     * @param imgData An object implementing the Images interface
     * @param frames An object implementing ScreenFrames, which will dictate border styling and geometry
     * @param tPainter TilePainter instance used for rendering the tiles
     * @param txtColor The color to use when drawing text
     * @param txtFont The font to use when drawing any text
     * @param stringSpacing The number of pixels distance between the strings
     * @param numSpacing The number of pixels distance between the left edge of the strings and
     *                   the position of the corresponding numbers
     * @param g Java Graphics object
     * @param levelSetPath Pathname of the level set to load, or <strong>null</strong> if no level set should be loaded
     * @throws NullPointerException If any of the required parameters are null
     * @throws IllegalArgumentException If string spacing is below 0
     * @throws IOException If the level set could not be loaded
     */
    public GamePlayer(Images imgData, ScreenFrames frames, TilePainter tPainter,
                      Color txtColor, Font txtFont, int stringSpacing, int numSpacing, Graphics2D g,
                      String levelSetPath, String timerSound, SplashMessage message, Screen screen)
            throws NullPointerException, IllegalArgumentException, IOException {

        if (imgData == null || frames == null || tPainter == null || txtColor == null || txtFont == null || message == null) {
            throw new NullPointerException("One of the parameters is null");
        }
        if (stringSpacing < 0) {
            throw new IllegalArgumentException("String spacing is less than zero");
        }
        this.imgData = imgData;
        this.frames = frames;
        this.tPainter = tPainter;
        this.txtColor = txtColor;
        this.txtFont = txtFont;
        this.stringSpacing = stringSpacing;
        this.numSpacing = numSpacing;
        this.message = message;

        // -1 here marks unlimited lives until setLives is called.
        maxLives = -1;

        // The timer is created first, because loading a set calls gameTimer.reset().
        gameTimer = new GameTimer(timerSound, screen, this);

        if (levelSetPath != null) {
            loadLevelSet(levelSetPath, g );
        }

        gameMode = SINGLE;
        originalGameMode = gameMode;
    }

    /**
     * Loads a level set from the given pathname in SINGLE player mode.
     *
     * @param levelSetPath String containing the path to the level set file resource
     * @param g Refer to other loadLevelSet method
     * @throws IOException As other loadLevelSet method
     * @see #loadLevelSet(String, int, Component, Graphics2D)
     */
    public void loadLevelSet(String levelSetPath, Graphics2D g) throws IOException {
        loadLevelSet((new File(levelSetPath).toURI().toURL()), SINGLE, null, g);
    }
    /**
     * Loads a level set from the given pathname in the specified game mode.<br>
     * If in VS CHOOSE mode, the final mode will be chosen with a dialog.
     * @param levelSetPath String containing the path to the level set file resource
     * @param mode A valid game mode
     * @param parent Parent component of the dialog. Only of relevance for mode VS_CHOOSE
     * @param g Refer to other loadLevelSet method
     * @return one of LOAD_OK, LOAD_NOT2P or LOAD_CANCELLED
     * @throws IOException As other loadLevelSet method
     * @throws IllegalArgumentException If <strong>mode</strong> was invalid
     *
     * @see #loadLevelSet(URL, int, Component, Graphics2D)
     */
    public int loadLevelSet(String levelSetPath, int mode, Component parent, Graphics2D g) throws IOException, IllegalArgumentException {
        return loadLevelSet((new File(levelSetPath).toURI().toURL()), mode, parent, g);
    }
    /**
     * Loads a level set from the given address in SINGLE player mode.
     *
     * @param url For the level set file resource
     * @param g refer to other method
     * @return one of LOAD_OK, LOAD_NOT2P or LOAD_CANCELLED
     * @throws IOException As other loadLevelSet method
     * @see #loadLevelSet(URL, int, Component, Graphics2D)
     */
    public int loadLevelSet(URL url, Graphics2D g) throws IOException {
        return loadLevelSet(url, SINGLE, null, g);
    }
    /**
     * Loads a level set from the given address in the specified game mode.<br>
     * If in VS CHOOSE mode, the final mode will be chosen with a dialog.
     * @param url For the level set file resource
     * @param mode A valid game mode
     * @param parent Parent component of the dialog. Only of relevance for mode VS_CHOOSE
     * @param g Refer to other loadLevelSet method
     * @return one of LOAD_OK, LOAD_NOT2P or LOAD_CANCELLED
     * @throws IOException If the level set could not be read
     * @throws IllegalArgumentException If mode is invalid
     * @throws NullPointerException If the requested mode is VS_CHOOSE but 'parent' is null
     */
    public int loadLevelSet(URL url, int mode, Component parent, Graphics2D g) throws IOException, IllegalArgumentException, NullPointerException {
        if (mode < SINGLE || mode > VS_CHOOSE) {
            throw new IllegalArgumentException("Invalid gameMode supplied.");
        }
        try {
            levelSet = LevelSet.load(url);
        }
        catch (ClassNotFoundException e) {
            throw new IOException("Invalid levelset file.");
        }

        // Two-player modes need a two-player level set
        if (mode != SINGLE && !levelSet.isTwoPlayer()) {
            return LOAD_NOT2P;
        }

        if (mode == VS_CHOOSE) {
            if (parent == null) {
                throw new NullPointerException("No component specified so cannot create dialog.");
            }
            // A result of -1 means the dialog was dismissed. In that case the level set is already
            // loaded into the field, but setLevelSet has not run.
            int result = vsModeChooserResult(parent);
            if (result == -1) {
                return LOAD_CANCELLED;
            }
            mode = result;
        }
        setLevelSet(levelSet, mode, false, g);
        return LOAD_OK;
    }
    /**
     * Returns the level set currently loaded.
     */
    protected LevelSet getLevelSet() {
        return levelSet;
    }

    /**
     * Enables recording of reached levels and the related unlock messages.
     */
    public void enableUnlocking() {
        unlockable = true;
    }

    public boolean scoringEnabled() {
        return scoringEnabled;
    }

    public int gameMode() {
        return originalGameMode;
    }

    public int getScore() {
        return score;
    }

    /**
     * Sets the current level to a particular (non-negative) index for the current level set.
     * Indices beyond the last level select the last level.
     * @param n level index, with 0 for level 1 etc.
     */
    public void setLevel(int n) {
        // Large indices are clamped to the last level. A negative index keeps the current level,
        // but the level is still reloaded.
        if (n >= levelSet.getSize()) {
            currentLevelIndex = levelSet.getSize()-1; // == last
        }
        else if (n >= 0) {
            currentLevelIndex = n;
        }
        setLevel();
        setLevelStartMessage();
    }

    /**
     * Sets the program to use a different level set, starting from its first level.
     * <p>
     * Test mode (see activateTestMode method) is also turned off by this method.
     * @param levelSet A valid LevelSet object
     * @param mode Valid game mode (SINGLE to VS_TURN_BASED)
     * @param scoringEnabled Whether the score is calculated and shown
     * @throws NullPointerException If levelSet is null
     * @throws IllegalArgumentException If mode is invalid
     *
     * @see #activateTestMode()
     */
    public void setLevelSet(LevelSet levelSet, int mode, boolean scoringEnabled, Graphics2D g)
            throws NullPointerException, IllegalArgumentException {

        if (levelSet == null) {
            throw new NullPointerException("ls is null");
        }
        if (mode < SINGLE || mode > VS_TURN_BASED) {
            throw new IllegalArgumentException("Invalid gameMode supplied.");
        }

        // Reset fields
        suddenDeath = false;
        testMode = false;
        vs_alt_round2 = false; // used in VS
        mediaMergeRequired = false;
        score = 0;

        gameMode = mode;
        originalGameMode = mode;
        p2Wins = 0; 	// used in VS and VS_TURN_BASED
        p1Wins = 0;
        currentLevelIndex = 0;
        this.scoringEnabled = scoringEnabled;
        // Both the per-level timer and the total time used for scoring start from zero for the new
        // set.
        gameTimer.reset();
        gameTimer.resetAccumulatedTime();

        this.levelSet = levelSet;

        setLevel();
        setLevelStartMessage();

        // Lives are reset to unlimited after the level is loaded. Callers that want a lives limit
        // have to call setLives afterwards.
        maxLives = -1;
        lives = -1;
        unlockable = false;
        calculateGeometry(g);
    }

    /**
     * Moves the active player one step in the given direction and evaluates the result.
     * @param dir one of UP, DOWN, LEFT, RIGHT or AUTOSTART
     * @return one of the move results
     * @throws IllegalArgumentException If dir is invalid
     */
    private int move(int dir) throws IllegalArgumentException {

		if ((dir < UP || dir > RIGHT) && dir != AUTOSTART) {
			throw new IllegalArgumentException("direction is invalid");
		}

		if (lp.secondPlayerActive()) {
			lastDirectionP2 = dir;
		}
		else {
			lastDirectionP1 = dir;
		}

        // The timer starts on the first move of an unstarted level. The hasStarted check keeps it
        // from restarting on later moves before the level registers as started.
        if (lp.hasNotStarted() && !gameTimer.hasStarted()) {
            gameTimer.start();
        }
        boolean outOfTime = false;
        int result;
        // The time check happens on the next move attempt. A player whose time has run out dies
        // instead of moving, whatever direction was requested.
        if (gameTimer.isActive() && gameTimer.timeLeft() <= 0) {
            // Running out of time kills the active player
            result = lp.setActivePlayerDead();
            // setActivePlayerDead returns LOST when the game is lost. This flag only affects the
            // wording of the death message.
            outOfTime = result == LevelPlayer.LOST;
        }
		else {
			result = lp.moveOne(dir);
		}

		switch(result) {
            case LevelPlayer.MOVED:
                // In alternating mode the turn passes to the other player
                if (gameMode == VS_TURN_BASED && dir != AUTOSTART) {
                    // Autostart does not hand the turn over. An ordinary move in alternating mode
                    // does, so the next input applies to the other player.
                    lp.setActivePlayerTo(!lp.secondPlayerActive());
                }
                return MOVED;
            case LevelPlayer.STUCK: // one player is stuck, the other plays on
                // Alternating mode continues as simultaneous mode for the rest of the level
                if (gameMode == VS_TURN_BASED) {
                    if (lp.activePlayerDead()) {
                        // If the active player is already dead when automatic movement begins,
                        // control switches to the other player's timer before the mode becomes VS.
                        // stopAndToggleTimer only works while gameMode is still VS_TURN_BASED.
                        stopAndToggleTimer();
                        unpauseTimer();
                    }
                    // Only the working mode changes. setLevel restores originalGameMode at the
                    // start of the next level.
                    gameMode = VS;
                    drawBothTimers = true;
                }
			return MOVED;
			case LevelPlayer.FINISHED:
                addScore();
                gameTimer.stopAll();
                // Out-texts are shown only in single and co-op games. An empty string is treated
                // the same as having no text.
                String outText = (gameMode == SINGLE || gameMode == COOP) ? levelSet.getLevel(currentLevelIndex).getOutText() : null;
                if (outText != null && outText.length() == 0) {
                    outText = null;
                }
                if (currentLevelIndex == levelSet.getSize()-1) {
                    if (testMode) {
                        message.request("Completed", SplashMessage.DEFAULT);
                        updateState = FINISHED_LEVEL;
                        return FINISHED_LEVEL;
                    }
                    if (gameMode == SINGLE || gameMode == COOP) {
                        if (scoringEnabled) {
                            gameTimer.incrementAccumulatedTime();
                            // The final score is the accumulated seconds, doubled in co-op. For
                            // example, 95 s gives 95 in SINGLE and 190 in COOP, and 3 lives
                            // remaining add 150.
                            score = ((int)gameTimer.getAccumulatedTimeSeconds())*((gameMode == SINGLE) ? 1 : 2);
                            if (lives != -1) score += (50*lives);
                            message.request("Total score: " + score, SplashMessage.LONG);
                        }
                        else if (outText == null) {
                            message.request("Congratulations!", SplashMessage.LONG);
                        }
                        else {
                            message.request(outText);
                        }
                    }
                    else {
                        message.request(p1Wins, p2Wins, SplashMessage.DEFAULT);
                        // In alternating mode, finishing the set the first time starts a second
                        // round instead of ending the set. updateState then wraps the index back
                        // to 0.
                        if (originalGameMode == VS_TURN_BASED && !vs_alt_round2) {
                            // second round is played from the first level again
                            vs_alt_round2 = true;
                            updateState = FINISHED_LEVEL;
                            return FINISHED_LEVEL;
                        }
                        // Only a genuine simultaneous game can go to sudden death. An alternating
                        // game that switched to VS is excluded by the originalGameMode check.
                        if (gameMode == VS && originalGameMode == VS && p1Wins == p2Wins) {
                            // a draw continues in sudden death
                            if (!suddenDeath) {
                                message.request("Sudden death!", SplashMessage.LONG);
                                suddenDeath = true;
                            }
                            updateState = FINISHED_LEVEL;
                            return FINISHED_LEVEL;
                        }
                        message.setDisplayLength(SplashMessage.LONG);
                    }
                    updateState = FINISHED_SET;
                    return FINISHED_SET;
                }
                if (gameMode == SINGLE || gameMode == COOP) {
                    if (unlockable) {
                        // A return value of UNLOCKED from setReachedLevel replaces the level's
                        // out-text with the unlock message.
                        if (ProgressHandler.setReachedLevel(currentLevelIndex+1, gameMode == COOP) == ProgressHandler.UNLOCKED) {
                            outText = ProgressHandler.getUnlockMessage(currentLevelIndex+1);
                        }
                    }
                    if (outText == null) {
                        message.request(getLevelEndMessage(), SplashMessage.SHORT);
                    }
                    else {
                        message.request(outText);
                    }
                }
                else {
                    message.request(p1Wins, p2Wins, SplashMessage.DEFAULT);
                    // During sudden death, the first level that breaks the tie ends the set.
                    if (suddenDeath && p1Wins != p2Wins) {
                        message.setDisplayLength(SplashMessage.LONG);
                        updateState = FINISHED_SET;
                        return FINISHED_SET;
                    }
                }
                if (scoringEnabled) {
                    gameTimer.incrementAccumulatedTime();
                    score = ((int)gameTimer.getAccumulatedTimeSeconds())*((gameMode == SINGLE) ? 1 : 2);
                }

                updateState = FINISHED_LEVEL;
                return FINISHED_LEVEL;
            case LevelPlayer.INVALID_MOVE:
                return INVALID_MOVE;
            case LevelPlayer.LOST: // player died

                gameTimer.stopAll();
				// Positive lives count down to game over. lives == -1 means unlimited, so the
				// player never gets a game over and falls through to the branches below.
				if (lives > 0) {
					lives--;
					if (lives == 0) {
                        if (outOfTime) {
                            message.request("Game Over (Out of time)", SplashMessage.DEFAULT);
                        }
                        else {
                            message.request("Game Over", SplashMessage.DEFAULT);
                        }
						updateState = GAMEOVER;
						return GAMEOVER;
					}
					else {
                        if (outOfTime) {
                            message.request("Life Lost (Out of time)", SplashMessage.DEFAULT);
                        }
						else {
                            message.request("Life Lost", SplashMessage.DEFAULT);
                        }
                        updateState = LIFE_LOST;
                        return LIFE_LOST;
					}
				}
			    else if (testMode) {
                    message.request("Out of moves" + (outOfTime ? " (Out of time)" : ""), SplashMessage.DEFAULT);
                    updateState = FINISHED_LEVEL;
                    return FINISHED_LEVEL;
                }
                else if (gameMode != SINGLE && gameMode != COOP) {
                    // Passes the current active flag back in, which leaves the active player
                    // unchanged.
                    lp.setActivePlayerTo(lp.secondPlayerActive());
                    // A death in versus still ends the round, and the round is scored on tiles
                    // collected so far.
                    addScore();
                    message.request(p1Wins, p2Wins, SplashMessage.DEFAULT);
                    if (currentLevelIndex == levelSet.getSize()-1) {
                        if (originalGameMode == VS_TURN_BASED && !vs_alt_round2) {
                            vs_alt_round2 = true;
                            updateState = FINISHED_LEVEL;
                            return FINISHED_LEVEL;
                        }
                        if (gameMode == VS && originalGameMode == VS && p1Wins == p2Wins) {
                            if (!suddenDeath) {
                                message.request("Sudden death!", SplashMessage.LONG);
                                suddenDeath = true;
                            }
                            updateState = FINISHED_LEVEL;
                            return FINISHED_LEVEL;
                        }
                        message.setDisplayLength(SplashMessage.LONG);
                        updateState = FINISHED_SET;
                        return FINISHED_SET;
                    }
                    // Uses a non-short-circuit &, but both sides are side-effect-free booleans, so
                    // this behaves the same as && here.
                    if (suddenDeath & p1Wins != p2Wins) {
                        message.setDisplayLength(SplashMessage.LONG);
                        updateState = FINISHED_SET;
                        return FINISHED_SET;
                    }
                    updateState = FINISHED_LEVEL;
                    return FINISHED_LEVEL;
                }
                // The custom death message has no display length argument, unlike the other
                // messages here.
                if (mediaMergeRequired && currentLevelIndex == CUSTOM_DEATH_MESSAGE_LEVEL && lp.teleportDeath) {
                    message.request("You teleported here   \u00bb\u00bb\u00bb\u00bb\u00bb\u00bb\u00bb\u00bb");
                }
                else {
                    message.request("Try again" + (outOfTime ? " (Out of time)" : ""), SplashMessage.DEFAULT);
                }
                updateState = LIFE_LOST;
                return LIFE_LOST;
            default:
                return INVALID_MOVE;
		}
	}

    /**
     * Moves the given player; if that player is not the active one, it is made active for the move
     * and the timers are switched accordingly.
     * @param dir move direction
     * @param player P1 or P2
     * @param automatic whether the move is an automatic one
     * @return one of the move results
     */
    private int move(int dir, int player, boolean automatic) {
        int result = INVALID_MOVE;
        // Moving the player who is not active means swapping in that player and their timer,
        // making the move, then swapping back. This keeps the active player unchanged from the
        // caller's point of view.
        if (player == P1 && lp.secondPlayerActive() || player == P2 && !lp.secondPlayerActive()) {
            // In alternating mode the inactive player may only make automatic or autostart moves
            if (gameMode != VS_TURN_BASED || automatic || dir == AUTOSTART) {
                stopAndToggleTimer();
                lp.setActivePlayerTo(player == P2);
                unpauseTimer();
                result = move(dir);
                stopAndToggleTimer();
                lp.setActivePlayerTo(player != P2);
                unpauseTimer();
            }
        }
        else {
            result = move(dir);
        }
        return result;
    }

    /**
     * Moves the players according to key events. Special keys (escape, F9, end) are handled per the
     * current game state.
     * @param key1 key code for P1, or NONE
     * @param key2 key code for P2, or NONE
     * @return one of the move results
     * @throws IllegalArgumentException If the key codes were invalid
     */
    public int performMoves(int key1, int key2) {

        int result1 = INVALID_MOVE;
        int result2 = INVALID_MOVE;

        switch (key1) {
            case KeyEvent.VK_ESCAPE:
                if (gameMode == SINGLE || gameMode == COOP || testMode) {
                    // Escape uses up one life to restart the level. With exactly one life left it
                    // is game over instead, and with unlimited lives (-1) the restart is free.
                    if (lives > 1 || lives == -1) {
                        if (lives > 1) lives--;
                        lp.reset();
                        gameTimer.reset();
                        return RESET;
                    }
                    message.request("Game Over", SplashMessage.LONG);
                    gameTimer.stopAll();
                    updateState = GAMEOVER;
                    return GAMEOVER;
                }
                return INVALID_MOVE;
            case KeyEvent.VK_F9:
                gameTimer.stopAll();
                return QUIT;
            case KeyEvent.VK_END:
                // Skipping is refused on the last level. Pending state is set to FINISHED_LEVEL
                // and applied straight away with no intro message.
                if (currentLevelIndex < levelSet.getSize()-1) {
                    gameTimer.stopAll();
                    updateState = FINISHED_LEVEL;

                    updateState(false);
                    return SKIPPED_LEVEL;
                }
                else return INVALID_MOVE;
            default:
                // Automatic moves take precedence over key presses
                if (key1 != AUTOSTART && automaticMovesLeft(false)) {
                    result1 = move(lastDirectionP1, P1, true);
                }
                else if (key1 != NONE) {
                    result1 = move(keyCodeToP1Direction(key1), P1, false);
                }
                // P2 moves only after P1's move left the level running (MOVED or INVALID_MOVE), so
                // no move is made after a level end, death or game over.
                if (gameMode != SINGLE && (result1 == MOVED || result1 == INVALID_MOVE)) {
                    if (key1 != AUTOSTART && automaticMovesLeft(true)) {
                        result2 = move(lastDirectionP2, P2, true);
                    }
                    else if (key2 != NONE) {
                        result2 = move(keyCodeToP2Direction(key2), P2, false);
                    }
                }
                // When both players moved, P2's result is returned. If P2 did nothing, P1's result
                // is returned.
                return result2 != INVALID_MOVE ? result2 : result1;
        }
    }

    private static int keyCodeToP1Direction(int keyCode) {
        switch (keyCode) {
            case AUTOSTART: return AUTOSTART;
            case KeyEvent.VK_LEFT: return LEFT;
            case KeyEvent.VK_UP: return UP;
            case KeyEvent.VK_RIGHT: return RIGHT;
            case KeyEvent.VK_DOWN: return DOWN;
            default: throw new IllegalArgumentException("Invalid P1 direction code: " + keyCode);
        }
    }

    /**
     * @param keyCode Keyboard event code
     * @return a movement direction for Player 2
     */
    private static int keyCodeToP2Direction(int keyCode) {
        switch (keyCode) {
            case AUTOSTART: return AUTOSTART;
            case KeyEvent.VK_A: return LEFT;
            case KeyEvent.VK_D: return RIGHT;
            case KeyEvent.VK_S: return DOWN;
            case KeyEvent.VK_W: return UP;
            default: throw new IllegalArgumentException("Invalid P2 direction code: " + keyCode);
        }
    }

    private boolean automaticMovesLeft(boolean player2) {
        // Briefly makes the queried player active, because LevelPlayer checks automatic moves for
        // the active player. It then swaps back so the active player stays unchanged.
        if (lp.secondPlayerActive() != player2) {
            lp.setActivePlayerTo(player2);
            boolean ret = lp.automaticMovesLeft(player2 ? lastDirectionP2 : lastDirectionP1);
            lp.setActivePlayerTo(!player2);
            return ret;
        }
        return lp.automaticMovesLeft(player2 ? lastDirectionP2 : lastDirectionP1);
    }
    /**
     * Determines whether any player still has automatic moves to make.
     * @return false if there is no level, the time has run out or no automatic moves are left
     */
    public boolean automaticMovesLeft() {

        if (lp == null) return false;
        // Once time has run out, automatic movement stops. The next call to move then handles the
        // death.
        if (gameTimer.isActive() && gameTimer.timeLeft() <= 0) return false;

        if (gameMode == SINGLE) {
            return automaticMovesLeft(false);
        }
        return automaticMovesLeft(false) || automaticMovesLeft(true);
    }

    /**
     * If the current mode is VS_TURN_BASED, stops the active player's timer and switches to the other one
     */
    public void stopAndToggleTimer() {
    	
    	if (gameMode ==	VS_TURN_BASED) {
			gameTimer.stop();
			gameTimer.swapActiveTimer();
    	}
    }

    /**
     * Resumes the timer if the current mode is VS_TURN_BASED.
     */
    public void unpauseTimer() {
    	
    	if (gameMode == VS_TURN_BASED) gameTimer.resume();
    }
    // Awards the round to the player with more cleared tiles, or to both on a draw
    private void addScore() {

        // Both conditions hold on a tie, so equal tile counts award a win to each player and a
        // drawn round leaves the score level.
        if (lp.tilesClearedByP1() >= lp.tilesClearedByP2()) p1Wins++;
        // Uses <= rather than < so a tie also counts for P2, keeping p1Wins == p2Wins after a
        // draw, which the sudden-death checks rely on.
        if (lp.tilesClearedByP1() <= lp.tilesClearedByP2()) p2Wins++;
    }

	/**
     * Moves on after a finished level or restarts the level after a lost life.
     * @param showStartMessage If the next level's intro text will be shown
     */
    public void updateState(boolean showStartMessage) {
        if (updateState == FINISHED_LEVEL) {
            ++currentLevelIndex;
            // Sudden death, the second alternating round and test mode start over from the first level
            if ((suddenDeath || vs_alt_round2 || testMode) && currentLevelIndex == levelSet.getSize()) currentLevelIndex = 0;
            setLevel();
            if (showStartMessage && !testMode) {
                setLevelStartMessage();
            }
        }
        else if (updateState == LIFE_LOST && (lives > 0 || lives == -1)) {
            lp.reset();
        }
        // The timer is reset for whichever player now starts.
        gameTimer.reset(lp.secondPlayerActive() ? P2 : P1);
        updateState = NONE;
    }

    private void setLevelStartMessage() {
        switch (gameMode) {
            case SINGLE:
            case COOP:
                int unlockMode = -1;
                // Unlock hints are shown only in single-player games.
                if (unlockable && gameMode == SINGLE) {
                    unlockMode = ProgressHandler.levelWillUnlockMode(currentLevelIndex+1);
                }
                if (unlockMode != -1) {
                    message.request(ProgressHandler.getRequestMessage(unlockMode, true));
                }

                else message.request(levelSet.getLevel(currentLevelIndex).getInText());
                break;
            case VS: message.request("Get ready!", SplashMessage.DEFAULT); break;
            case VS_TURN_BASED: message.request(lp.secondPlayerActive(), SplashMessage.DEFAULT); break;
        }
    }

    /**
     * Highlights the close button while the mouse is over it.
     * @param p Mouse point, or null
     * @return if the UI changed
     */
    public boolean updateUI(Point p) {
        // Returns true only when the highlight state actually changes, so the caller repaints only
        // on transitions.
        if (p != null && closeButton.contains(p)) {
            if (!closeButtonActive) {
                closeButtonActive = true;
                return true;
            }
        }
        else if (closeButtonActive) {
            closeButtonActive = false;
            return true;
        }
        return false;
    }

    /**
     * Handles a mouse click.
     * @param mouseButton the mouse button that was clicked
     * @return QUIT if the close button was clicked with button 1, otherwise NONE
     */
    public int clickResult(int mouseButton) {
        if (mouseButton == MouseEvent.BUTTON1 && closeButtonActive) {
            gameTimer.stopAll();
            return QUIT;
        }
        else {
            return NONE;
        }
    }

    /**
     * Gets the current state of this game player object
     * @return the pending update state, or NONE
     */
    public int getState() {

        return updateState;
    }

    public boolean levelHasNotStarted() {

        return lp.hasNotStarted();
    }

    /**
     * Sets the mediaMergeRequired flag.
     */
    public void activateMediaMerge() {
        mediaMergeRequired = true;
    }

    /**
     * Toggles the media merge images if the current level is the media merge level.
     */
    public void revokeMediaMergeTile() {
        // This compares against a negative constant. currentLevelIndex is only ever set from 0
        // upward here, so in this class the comparison is never true.
        if (currentLevelIndex == MEDIAMERGE_LEVEL) imgData.toggleMediaMerge();
    }
    /**
     * Activates test mode, in which levels are played in sequence and start over from the first level
     * after the last one.
     */
    public void activateTestMode() { testMode = true; }
    /**
     * @return Flag value for whether test mode is active.
     */
    public boolean testModeActive() {
        return testMode;
    }

    public int getGameMode() {
        return gameMode;
    }
    /**
     * Sets the number of lives.
     * @param amount Number of lives, or 0 for unlimited lives.
     * @throws IllegalArgumentException If amount is less than zero
     */
    public void setLives(int amount, Graphics2D g) throws IllegalArgumentException {

        if (amount < 0) throw new IllegalArgumentException("amount is less than zero");

        // Stores 0 as -1 in both fields, and the rest of the class reads -1 as unlimited lives.
        // For example, setLives(3, g) gives lives = maxLives = 3, while setLives(0, g) gives -1.
        lives = (maxLives = (amount == 0) ? -1 : amount);
        // Recalculates the layout because whether a Lives row exists depends on maxLives being -1.
        calculateGeometry(g);
    }
    /**
     * Draws the game; if only a timer update was requested, only the timers are redrawn.
     */
    public void draw(Graphics2D g) {
        if (gameTimer.timeUpdateRequested()) {
            drawTimersOnly(g);
        }
        else drawAll(g);
    }
    /**
     * Draws the frames, the tiles and all the text.
     * @param g A Java Graphics object
     */
    public void drawAll(Graphics2D g) {
        
    	frames.drawAll(true, gameTimer.isActive(), g);

        tPainter.drawGTiles(lp.getGameTiles(), lp.getP1Position(), lp.getP2Position(), levelRequiresNumbers(), g);

        g.setFont(txtFont);

        // Strings
        Geom.drawString(shortLevelSetName, setName.getLocation(), setNameOffset, txtColor, g);
        if (!testMode)
            Geom.drawString("Level    " + (currentLevelIndex+1), levelNumber.getLocation(), levelNumberOffset, txtColor, g);
        if (scoringEnabled) {
            Geom.drawString("Score", scoreString.getLocation(), scoreStringOffset, txtColor, g);
            Geom.drawString("" + score, scoreStringNum.getLocation(), scoreStringNumOffset, txtColor, g);
        }
        if (lives > -1) {
            Geom.drawString("Lives", livesLeft.getLocation(), livesLeftOffset, txtColor, g);
            Geom.drawString("" + lives, livesLeftNum.getLocation(), livesLeftNumOffset, txtColor, g);
        }
        if (gameMode == SINGLE || gameMode == COOP) {
            Geom.drawString("Tiles left", tileText.getLocation(), tileTextOffset, txtColor, g);
            Geom.drawString(Integer.toString(lp.tilesLeft()),
                    tileTextNum.getLocation(),
                    tileTextNumOffset, txtColor, g);
        }
        else {

            Geom.drawString("Tiles collected", tileText.getLocation(), tileTextOffset, txtColor, g);

            // P1
            Geom.drawImage(imgData.getImage(Images.T_START), p1TileImg, null, g);
            Geom.drawString("    " + lp.tilesClearedByP1(), p1Tiles.getLocation(), p1TilesOffset, txtColor, g);

            // P2
            Geom.drawImage(imgData.getImage(Images.T_START2), p2TileImg, null, g);
            Geom.drawString("    " + lp.tilesClearedByP2(), p2Tiles.getLocation(), p2TilesOffset, txtColor, g);
        }
        if (gameTimer.isActive()) {
            drawTimers(g);
        }
        Geom.drawImage(imgData.getImage(Images.O_CLOSE, closeButtonActive), closeButton, null, g);
    }
    private boolean levelRequiresNumbers() {
        return mediaMergeRequired && currentLevelIndex == NUMBERED_LEVEL;
    }
    /**
     * Clears the timer areas and redraws only the timers.
     */
    private void drawTimersOnly(Graphics2D g) {

        Geom.fillRectMax(timeLeft, frames.getBgColor(), g);

        if (gameMode == VS_TURN_BASED || drawBothTimers) {
            Geom.fillRectMax(timeLeft2, frames.getBgColor(), g);
        }
        g.setFont(txtFont);
        drawTimers(g);
    }
    private void drawTimers(Graphics2D g) {

        Geom.drawImage(imgData.getImage(gameMode != VS_TURN_BASED && !drawBothTimers ? Images.E_LEVEL_TIME : Images.O_TIME), timeLeftImg, frames.getBgColor(), g);
        // The time turns red in the last ten seconds
        Geom.drawString("    " + gameTimer.toString(0), timeLeft.getLocation(), timeLeftOffset, (
                gameTimer.timeLeft(0) > 10000 ? txtColor : Color.red), g);

        if (gameMode == VS_TURN_BASED || drawBothTimers) {
            Geom.drawImage(imgData.getImage(Images.O_TIME, true), timeLeft2Img, frames.getBgColor(), g);
            Geom.drawString("    " + gameTimer.toString(1), timeLeft2.getLocation(), timeLeft2Offset, (
                    gameTimer.timeLeft(1) > 10000 ? txtColor : Color.red), g);
        }
    }
    private void setLevel() {

        Level l = levelSet.getLevel(currentLevelIndex);

        // Toggle the media merge images when entering or leaving the media merge level
        if (mediaMergeRequired) {
            // Entering the level at MEDIAMERGE_LEVEL, and entering the level after it, each toggle
            // the images, so the change applies to that one level only.
            if (currentLevelIndex == MEDIAMERGE_LEVEL) {
                imgData.toggleMediaMerge();
            }
            else if (currentLevelIndex == MEDIAMERGE_LEVEL+1) imgData.toggleMediaMerge();
        }
        // Restores the mode at the start of every level, undoing a switch made mid-level from
        // alternating mode to VS.
        gameMode = originalGameMode;

        if (lp == null) {
            lp = new LevelPlayer(l, gameMode != SINGLE);
        }
        else {
            lp.setLevel(l, gameMode != SINGLE, vs_alt_round2);
        }

        gameTimer.setTimeLimit(l.getTimeLimit());
        drawBothTimers = false;

        // In alternating mode the starting player changes every level and in the second round
        if (gameMode == VS_TURN_BASED) {
            // Alternating mode: P1 starts on even-indexed levels and P2 on odd ones. In the second
            // round this is flipped, so each player starts every level once.
            lp.setActivePlayerTo(currentLevelIndex % 2 != 0);
            if (vs_alt_round2) {
                lp.setActivePlayerTo(!lp.secondPlayerActive());
            }
        }
    }

    // Picks a random level end comment that differs from the previous one
    private String getLevelEndMessage() {

        if (random == null) {
            random = new Random();
        }
        int newMessage;
        // Loops until the pick differs from the previous one; this always ends because there are
        // eleven comments. lastMessage starts at 0, so the very first pick is never "Good".
        while ((newMessage = random.nextInt(levelEndComments.length)) == lastMessage) { }
        lastMessage = newMessage;
        return levelEndComments[newMessage];
    }

    /**
     * Gets the control frame type matching the current game mode.
     * @return CTRL_P_CHALLENGE if scoring is enabled, CTRL_P_SIMULTANEOUS for VS,
     *         CTRL_P_ALTERNATE for VS_TURN_BASED, otherwise CTRL_P_NORMAL
     */
    public int currentFrameMode() {
        if (scoringEnabled) {
            return ScreenFrames.CTRL_P_CHALLENGE;
        }
        if (gameMode == VS){
            return ScreenFrames.CTRL_P_SIMULTANEOUS;
        }
        if (gameMode == VS_TURN_BASED) {
            return ScreenFrames.CTRL_P_ALTERNATE;}
        return ScreenFrames.CTRL_P_NORMAL;
    }

    private int vsModeChooserResult(Component parent) {
        String[] options = { "Alternate", "Simultaneous" };
        int result;
        result = JOptionPane.showOptionDialog(parent, "\tChoose versus mode:", "Tile Pile - Game", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, imgData.getIcon(Images.O_START_BOTH), options, options[0]);

        // The option index matches the options array: 0 is Alternate and 1 is Simultaneous.
        // Closing the dialog gives -1, which is treated as cancelled.
        if (result == 0) {
            return VS_TURN_BASED;
        }
        if (result == 1) {
            return VS;
        }
        return -1;
    }

    /**
     * Calculates the positions and sizes of the displayed strings and images for the current frame type.
     * @param g Java Graphics2D object
     */
    private void calculateGeometry(Graphics2D g) {

        // Saves the current frame type so it can be restored at the end. The offsets are measured
        // with the frame type of this game mode temporarily applied.
        int currentFrameType = frames.getCtrlFrameType();
        frames.setCtrlFrameType(currentFrameMode());
        // Shortens the set name with "..." so it fits inside the control frame, minus the border
        // spacing and frame thickness.
        shortLevelSetName = Geom.getMaxString(levelSet.getName(), "...", frames.getCtrlOffset().width - (frames.getBorderSpacing() + frames.getFrameThickness()), txtFont, g);

        Rectangle temp;

        temp = Geom.calcTextBounds(shortLevelSetName, txtFont, g);
        setNameOffset = temp.getLocation();
        setName = new Rectangle(frames.getGameCtrlOffset(0).x + frames.getBorderSpacing(), frames.getGameCtrlOffset(0).y + frames.getBorderSpacing(),
                temp.width, temp.height);
        // Sized using the highest level number, so the box is wide enough for every level of the
        // set.
        temp = Geom.calcTextBounds("Level  " + Integer.toString(levelSet.getSize()), txtFont, g);
        levelNumberOffset = temp.getLocation();
        levelNumber = new Rectangle(setName.x, setName.y + setName.height + stringSpacing,
                temp.width, temp.height);

        // Score
        temp = Geom.calcTextBounds("Score", txtFont, g);
        scoreStringOffset = temp.getLocation();
        scoreString = new Rectangle(frames.getGameCtrlOffset(1).x + frames.getBorderSpacing(), frames.getGameCtrlOffset(1).y + frames.getBorderSpacing(),
                temp.width, temp.height);
        temp = Geom.calcTextBounds("000000", txtFont, g);
        scoreStringNumOffset = temp.getLocation();
        scoreStringNum = new Rectangle(frames.getGameCtrlOffset(1).x + frames.getBorderSpacing() + numSpacing, scoreString.y,
                temp.width, temp.height);

        if (!scoringEnabled) {
            // Collapses the score row so the following rows move up
            scoreString.setSize(0, -stringSpacing);
        }

        if (maxLives == -1) {
            // With unlimited lives this aliases the score rectangle, so the tile rows are placed
            // directly below the score row, or in its place when scoring is off. livesLeftNum is
            // not built here; drawAll only reads it when lives > -1.
            livesLeft = scoreString;
        }
        else {
            temp = Geom.calcTextBounds("Lives", txtFont, g);
            livesLeftOffset = temp.getLocation();
            livesLeft = new Rectangle(scoreString.x, scoreString.y + scoreString.height + stringSpacing, temp.width, temp.height);
            temp = Geom.calcTextBounds(maxLives + " ", txtFont, g);
            livesLeftNumOffset = temp.getLocation();
            livesLeftNum = new Rectangle(
                    frames.getGameCtrlOffset(1).x + frames.getBorderSpacing() + numSpacing,
                    livesLeft.y, temp.width, temp.height);
        }

        if (gameMode == SINGLE || gameMode == COOP) {
            temp = Geom.calcTextBounds("Tiles left", txtFont, g);
            tileText = new Rectangle(livesLeft.x, livesLeft.y + livesLeft.height + stringSpacing, temp.width, temp.height);
            tileTextOffset = temp.getLocation();

            temp = Geom.calcTextBounds("0000", txtFont, g);
            tileTextNumOffset = temp.getLocation();

            tileTextNum = new Rectangle(frames.getGameCtrlOffset(1).x + frames.getBorderSpacing() + numSpacing,
                    tileText.y, temp.width, temp.height);
        }
        else {

            temp = Geom.calcTextBounds("Tiles collected", txtFont, g);
            tileText = new Rectangle(livesLeft.x, livesLeft.y + livesLeft.height + stringSpacing, temp.width, temp.height);
            tileTextOffset = temp.getLocation();

            p1TileImg = new Square(tileText.x, tileText.y + tileText.height + stringSpacing, imgData.getImage(Images.T_START).getWidth());

            // The sample text sizes the count box for the widest expected count, including the
            // four leading spaces that drawAll prefixes.
            temp = Geom.calcTextBounds("    00002", txtFont, g);
            p1TilesOffset = temp.getLocation();
            p2TilesOffset = temp.getLocation();

            // Tile counts are vertically centred next to the player images
            p1Tiles = new Rectangle(p1TileImg.x + p1TileImg.width, p1TileImg.y + (p1TileImg.height - temp.height) / 2,
                    temp.width, temp.height);

            p2TileImg = new Square(p1TileImg.x, p1TileImg.y + p1TileImg.height + stringSpacing, imgData.getImage(Images.T_START2).getWidth());
            p2Tiles = new Rectangle(p1Tiles.x,
                    p2TileImg.y + (p2TileImg.height - temp.height) / 2, temp.width, temp.height);
        }

        // Timers
        timeLeftImg = new Square(frames.getGameCtrlOffset(2).x + frames.getBorderSpacing(),
                frames.getGameCtrlOffset(2).y + frames.getBorderSpacing(), imgData.getImage(Images.E_LEVEL_TIME).getWidth());
        // The sample text sizes the timer box for the widest expected time string, with the same
        // four leading spaces that drawTimers prefixes.
        temp = Geom.calcTextBounds("    00 : 002", txtFont, g);

        timeLeftOffset = temp.getLocation();
        timeLeft = new Rectangle(timeLeftImg.x + timeLeftImg.width,
                timeLeftImg.y + (timeLeftImg.height - temp.height) / 2, temp.width, temp.height);

        // The second timer rectangles are built only for alternating mode. drawBothTimers is also
        // set when alternating mode switches to VS during a level, and those rectangles come from
        // this earlier layout because gameMode is still VS_TURN_BASED at that point.
        if (gameMode == VS_TURN_BASED) {

            timeLeft2Img = new Square(timeLeftImg.x, timeLeftImg.y + timeLeftImg.height + stringSpacing, imgData.getImage(Images.O_TIME).getWidth());
            temp = Geom.calcTextBounds("    00 : 002", txtFont, g);
            timeLeft2Offset = temp.getLocation();
            timeLeft2 = new Rectangle(timeLeft2Img.x + timeLeft2Img.width, timeLeft2Img.y + (timeLeft2Img.height - temp.height) / 2, temp.width, temp.height);
        }
        BufferedImage closeImage = imgData.getImage(Images.O_CLOSE);
        closeButton = new Rectangle(frames.getGameCtrlOffset(3).x + frames.getBorderSpacing(),
                frames.getGameCtrlOffset(3).y + frames.getBorderSpacing(), closeImage.getWidth(), closeImage.getHeight());
        // Restores the caller's frame type, so this method leaves the frames as it found them.
        frames.setCtrlFrameType(currentFrameType);
    }

}
