package JTP;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Timer;

/**
 * This class will handle key input for the Screen.
 * It will help remove a lot of redundancy from its main game code and thus
 * simplify it.
 */
public class KeyHandler implements KeyListener
{
	/**
	 * In normal mode, the KeyHandler will simply forward all key events to the
	 * Screen.
	 * No "heavy duty" is done such as we are used to from the game modes.
	 */
	public static final int NORMAL = 0;
	/**
	 * In 1P game mode, the KeyHandler will handle the arrow keys, the control
	 * keys and, if enabled, the space key as well as judge repeats. Other keys
	 * are ignored.
	 */
	public static final int GAME_1P = 1;
	/**
	 * In 2P game mode, the KeyHandler will handle the arrow keys of the first
	 * player as well as the WASD keys of the second player. Judge repeats are
	 * judged between these two groups separately, i.e. the WASD keys will not
	 * "abort" the arrow keys repeat.
	 */
	public static final int GAME_2P = 2;

	/**
	 * Each player's four keys are listed in the order up, down, left, right, so index i means the
	 * same direction for both players.
	 */
	private static final int[]	keysP1		= { KeyEvent.VK_UP,
			KeyEvent.VK_DOWN,
			KeyEvent.VK_LEFT,
			KeyEvent.VK_RIGHT		};
	private static final int[]	keysP2		= { KeyEvent.VK_W,
			KeyEvent.VK_S,
			KeyEvent.VK_A,
			KeyEvent.VK_D			};
	/**
	 * Not final because the constructor swaps in a longer array in devel mode; being static, that
	 * swap affects every KeyHandler instance.
	 */
	private static int[]		keysCtrl	= { KeyEvent.VK_F9,
			KeyEvent.VK_ESCAPE		};

	/**
	 * Milliseconds a player key must stay held before auto repeat begins.
	 */
	private static final int	preRepeatDelay	= 250;
	/**
	 * Milliseconds between repeated moves once repeating; at 45 ms this is roughly 22 moves per
	 * second.
	 */
	private static final int	repeatDelay		= 45;

	private int			keyMode	= NORMAL;

	/** Controls the delay between the key press and the first auto repeat. */
	private Timer[]		delay;

	/** Controls the delay between each move while auto repeating the keys. */
	private Timer		repeater;

	/** The keys that are (or have been) recently pressed, separated by player */
	private PlayerKeys[]	pressedKeys;

	private Screen		screen;

	private boolean		spaceKeyActive;

	/** Whether or not repeats are allowed at all. */
	private boolean		repeatsAllowed	= true;

	public KeyHandler(final Screen screen)
	{
		// One one-shot delay timer per player, so pressing a WASD key does not restart the arrow
		// keys' pre-repeat delay.
		this.delay = new Timer[2];
		this.delay[0] = new Timer(KeyHandler.preRepeatDelay, new RepeatActivator(0));
		this.delay[1] = new Timer(KeyHandler.preRepeatDelay, new RepeatActivator(1));
		this.delay[0].setRepeats(false);
		this.delay[1].setRepeats(false);
		// A single shared repeater serves both players; an initial delay of 0 makes it fire at
		// once on start, so a fresh key press is delivered without waiting 45 ms.
		this.repeater = new Timer(KeyHandler.repeatDelay, new RepeatHandler());
		this.repeater.setInitialDelay(0);

		this.pressedKeys = new PlayerKeys[2];
		this.pressedKeys[0] = new PlayerKeys();
		this.pressedKeys[1] = new PlayerKeys();

		this.screen = screen;

		if (Main.develModeOn())
			KeyHandler.keysCtrl = new int[] { KeyEvent.VK_F9, KeyEvent.VK_ESCAPE, KeyEvent.VK_END };
	}

	/**
	 * Sets the key mode to one of GAME_1P, GAME_2P or NORMAL.
	 * 
	 * @param newKeyMode
	 *            The new key mode.
	 * @param repeats
	 *            Whether key repeats are allowed.
	 * @see #GAME_1P
	 * @see #GAME_2P
	 * @see #NORMAL
	 */
	public void setMode(final int newKeyMode, final boolean repeats) throws IllegalArgumentException
	{
		// Accepts only NORMAL, GAME_1P and GAME_2P.
		if (newKeyMode < NORMAL || newKeyMode > GAME_2P)
			throw new IllegalArgumentException();

		this.keyMode = newKeyMode;
		this.repeatsAllowed = repeats;
		// The repeater is stopped here and not inside reset(), so autoStart() can reset the state
		// and restart it under the same lock.
		this.repeater.stop();
		reset();
	}

	/**
	 * Clears held and pending keys for both players and stops their delay timers; the repeater
	 * keeps running and stops itself on its next tick once nothing is pending.
	 */
	public void reset()
	{
		synchronized(this)
		{
			this.delay[0].stop();
			this.delay[1].stop();
			this.pressedKeys[0].clear();
			this.pressedKeys[1].clear();
			this.spaceKeyActive = false;
		}
	}

	/**
	 * Resets the key state, queues key code AUTOSTART as a one-off key for each active
	 * player and starts the repeater. This does not disable delays etc.
	 */
	public void autoStart()
	{
		synchronized(this)
		{
			reset();
			// Player 2 gets the same one-off key only in 2P mode, because the repeater ignores
			// player 2 otherwise.
			this.pressedKeys[0].setOneOffKey(GamePlayer.AUTOSTART);
			if (this.keyMode == KeyHandler.GAME_2P)
				this.pressedKeys[1].setOneOffKey(GamePlayer.AUTOSTART);
			this.repeater.start();
		}
	}

	public void enableSpaceKey()
	{
		this.spaceKeyActive = true;
	}

	@Override
	public void keyPressed(final KeyEvent e)
	{
		// In NORMAL mode the event is passed to the Screen unchanged, with no locking and no
		// repeat handling.
		if (this.keyMode == KeyHandler.NORMAL)
			this.screen.keyPressedNormal(e);
		else
			synchronized(this) // Lock access to avoid thread problems
			{
				int player, key = e.getKeyCode();
				if ((player = getPlayer(key, this.keyMode)) != -1)
				{
					// keyDown() returning false means the key was already held; this drops the OS
					// auto-repeat presses, so only this class's timers produce repeats.
					if (!this.pressedKeys[player].keyDown(key))
						return; // Key already down, no further processing
				}
				else
				{
					// Not a player key, handle different
					if (!isOneOf(key, KeyHandler.keysCtrl) && !(this.spaceKeyActive && key == KeyEvent.VK_SPACE))
						return; // Not an allowed key
					// Control keys and the space key are queued as player 1's one-off key, so they
					// reach the Screen in the p1Key slot; they never start a repeat delay.
					this.pressedKeys[0].setOneOffKey(key);
				}

				if (player != -1)
				{
					// Set that key as pending
					this.pressedKeys[player].setOneOffKey(key);

					// Initiate the delay before the key repeats if allowed
					if (this.repeatsAllowed)
						this.delay[player].restart();
				}

				// Starting the repeater with delay 0 delivers the queued one-off key almost at
				// once.
				if (!this.repeater.isRunning())
					this.repeater.start();
			}
	}

	@Override
	public void keyReleased(final KeyEvent e)
	{
		if (this.keyMode == KeyHandler.NORMAL)
			this.screen.keyReleased(e);
		else
			synchronized(this)
			{
				int player;

				// Only player keys are tracked on release; control and space keys are one-offs and
				// have nothing to release.
				if ((player = getPlayer(e.getKeyCode(), this.keyMode)) != -1)
					if (this.pressedKeys[player].keyUp(e.getKeyCode()))
					{
						// The delay is stopped only when keyUp() returns true, which leaves a
						// pending repeat start alone while another key of the same player is still
						// held.
						this.delay[player].stop();
						return;
					}
			}
	}

	/**
	 * Returns whether or not any relevant keys are (still) pressed in game
	 * mode.<br/>
	 * If the key handler is in normal mode, this method will always return
	 * false.
	 * 
	 * @return If any relevant keys are pressed returns true, else false.
	 */
	public boolean keyDown()
	{
		synchronized(this)
		{
			// Counts queued one-off keys as well as held keys, so a press the repeater has not yet
			// delivered still reports true.
			if (this.keyMode != KeyHandler.NORMAL)
				return this.pressedKeys[0].activeKey() != PlayerKeys.NONE || this.pressedKeys[0].oneOffKeySet() ||
						this.pressedKeys[1].activeKey() != PlayerKeys.NONE || this.pressedKeys[1].oneOffKeySet();
			else
				return false;
		}
	}

	@Override
	public void keyTyped(final KeyEvent e)
	{
		if (this.keyMode == KeyHandler.NORMAL)
			this.screen.keyTyped(e);
	}

	/**
	 * Returns the player that the key belongs to.
	 * 
	 * @return Returns 0 for a key of player 1, 1 for a key of player 2 and -1
	 *         for an irrelevant key.
	 * @param key
	 *            The ID of the key that was pressed.
	 * @param keyMode
	 *            The current key mode.
	 */
	private static int getPlayer(final int key, final int keyMode)
	{
		// Arrow keys belong to player 1 in both game modes; WASD is recognised only in GAME_2P, so
		// in 1P mode those keys count as non-player keys and are ignored.
		if (isOneOf(key, KeyHandler.keysP1))
			return 0;
		if (keyMode == KeyHandler.GAME_2P && isOneOf(key, KeyHandler.keysP2))
			return 1;
		return -1;
	}

	/**
	 * Checks if the specified player has recently pressed an arrow/WASD key.
	 * 
	 * @param player
	 *            Can be either 0 for player 1 or 1 for player 2
	 * @return Returns true if one of the player's keys was pressed recently.
	 *         False otherwise.
	 */
	private boolean playerIsActive(final int player)
	{
		// A held key that has not yet passed the pre-repeat delay does not make the player active;
		// only a pending one-off or an active repeat does.
		return this.pressedKeys[player].oneOffKeySet() || this.pressedKeys[player].isRepeating();
	}

	/**
	 * Will return the currently active key, i.e. the "top" key at the moment.
	 * If there is no current key, -1 will be returned.<br/>
	 * If a one-off key is set, this key will be returned and the one-off status
	 * cleared.<br/>
	 * If the key was not a one-off and repeats are active, the top key will be
	 * returned.<br/>
	 * If no key is present at all, -1 will be returned.
	 * 
	 * @param player
	 *            The Player whose key is to determine. 0 for player 1, 1 for
	 *            player 2.
	 * @return Returns the active key of-player. Returns -1 if no key is active.
	 */
	private int getPlayerActiveKey(final int player)
	{
		// A pending one-off key takes precedence over the repeating key and is consumed here, so
		// each press reaches the Screen exactly once before any repeat.
		if (this.pressedKeys[player].oneOffKeySet())
			return this.pressedKeys[player].getAndClearOneOffKey();
		else if (this.pressedKeys[player].isRepeating())
			return this.pressedKeys[player].activeKey();
		else
			return -1;
	}

	/**
	 * Determines if a specific key is one of the given keys.
	 * 
	 * @param keyCode
	 *            The key whose ID to check, i.e. <code>e.getKeyCode()</code> in
	 *            a <code>KeyEvent</code>.
	 * @param allowedKeys
	 *            A list of all key IDs that are allowed. If the key specified
	 *            by the <code>keyCode</code> parameter is one of these,
	 *            <code>true</code> will be returned.
	 * @return Returns <code>true</code> if the specified key ID is contained in
	 *         <code>allowedKeys</code>. Returns <code>false</code> otherwise.
	 */
	private static boolean isOneOf(final int keyCode, final int[] allowedKeys)
	{
		for (int i = 0; i < allowedKeys.length; i++)
			if (keyCode == allowedKeys[i])
				return true;
		return false;
	}

	/**
	 * Private class to start the repeats of one player once the preRepeatDelay
	 * has passed.
	 */
	private class RepeatActivator implements ActionListener
	{
		int	player;

		public RepeatActivator(final int player)
		{
			this.player = player;
		}

		@Override
		public void actionPerformed(final ActionEvent e)
		{
			KeyHandler.this.startRepeats(this.player);
		}
	}

	/**
	 * Activates the key repeats for the designated player.
	 * 
	 * @param player
	 *            The player whose repeats to start. 0 for player 1, 1 for
	 *            player 2.
	 */
	private void startRepeats(final int player)
	{
		synchronized(this)
		{
			// The delay can fire after every key of this player has been released; in that case
			// repeats are not switched on.
			if (this.pressedKeys[player].activeKey() != PlayerKeys.NONE)
			{
				this.pressedKeys[player].setRepeats(true); // Set as
															// "auto-repeat" on
				this.repeater.start();
			}
		}
	}

	private class RepeatHandler implements ActionListener
	{
		@Override
		public void actionPerformed(final ActionEvent e)
		{
			int p1Key, p2Key;
			// This locks on the RepeatHandler instance, not on the KeyHandler, so it does not
			// exclude keyPressed, keyReleased or startRepeats, which lock on the outer object.
			synchronized(this)
			{
				if (KeyHandler.this.playerIsActive(0))
					p1Key = KeyHandler.this.getPlayerActiveKey(0);
				else
					p1Key = -1;
				if (KeyHandler.this.keyMode == KeyHandler.GAME_2P)
					if (KeyHandler.this.playerIsActive(1))
						p2Key = KeyHandler.this.getPlayerActiveKey(1);
					else
						p2Key = -1;
				else
					p2Key = -1;
			}

			// The Screen is called outside the lock; -1 in a slot means that player has no key
			// this tick.
			KeyHandler.this.screen.keyPressedGame(p1Key, p2Key, e.getWhen());

			// The repeater keeps running while the Screen still reports automatic moves left, even
			// with no key held.
			synchronized(this)
			{
				// Check if any relevant key is still held down
				if (!KeyHandler.this.pressedKeys[0].isRepeating() && !KeyHandler.this.pressedKeys[0].oneOffKeySet() &&
						!KeyHandler.this.pressedKeys[1].isRepeating() && !KeyHandler.this.pressedKeys[1].oneOffKeySet() &&
						!KeyHandler.this.screen.automaticMovesLeft())
					KeyHandler.this.repeater.stop();
			}
		}
	}

}
