package JTP;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Level editor subprogram
 * 
 * This is the backend of the Tile Pile level editor; the majority of the state regarding the editor's
 * operation is maintained internally and driven by calls to <code>updateUI</code>, <code>mousePressed</code>,
 * <code>clickResult</code> and <code>keyResult</code>.
**/
public class Editor
{
	public static final int NONE				= -1;
	
	public static final int NORMAL				= 0;
	public static final int ICE					= 1;
	public static final int TELEPORT			= 2;
	public static final int GRAVITY				= 3;
	public static final int ARROW_UP			= 4;
	public static final int ARROW_DOWN			= 5;
	public static final int ARROW_LEFT			= 6;
	public static final int ARROW_RIGHT			= 7;
	public static final int START				= 8;
	public static final int START2				= 9;
	public static final int LEVEL_SWAP			= 10;
	public static final int LEVEL_FIRST			= 11;
	public static final int LEVEL_LAST			= 12;
	public static final int LEVEL_MESSAGES		= 13;
	public static final int LEVEL_BACK			= 14;
	public static final int LEVEL_FORWARD		= 15;
	public static final int LEVEL_TIME			= 16;
	public static final int LEVEL_CLEAR			= 17;
	public static final int LEVEL_PLAY			= 18;
	
	public static final int SAVE				= 19;
	public static final int CLOSE				= 20;
	public static final int SAVECLOSE			= 21;
	public static final int GRID				= 22;
	
	private Images imgData;
	private TilePainter tPainter;
	private Rectangle[] buttonLocations;
	private ScreenFrames frames;
	private Rectangle levelSetName, levelNumberBg, levelNumber1s, levelNumber10s;
	private Point levelSetNameOffset, levelNumber1sOffset, levelNumber10sOffset, levelNumberMiddleOffset;
	private int tileHeightLimit;
	private int gridSize;
	private Color gridColor, gridHighlight, txtColor, buttonBorderColor;
	private Font txtFont;
	private Rectangle clip, allFieldClipArea, raisedGridClip;
	private int selectedButton, activeButton, pressedButton, oldButton;
	private Point activeTile, pressedTile, oldTile, teleportTile;
	private int buttonSpacing;
	private boolean displayTeleportLine, readOnly, changedSinceLastSave, forceRedraw;
	private boolean[] selectedArrows;
	private LevelSet levelSet;
	private String shortLevelSetName, levelSetFilename, fileExtension;
	private Level currentLevel;
	private int currentLevelIndex;
	private int mouseDown;
	private int buttonBorderThickness;
	private JOptionPane optionPane;
	private String[] yesNo = {"Yes", "No"};
	private BasicStroke buttonBorderStroke;
	private LevelSet testSet;
	

/*
 * CONSTRUCTOR: EDITOR
 * 
 * Initialize level editor front- and backend.
*/
	/**
	 * Initialize level editor front- and backend.
	 * 
	 * @param imgData The <code>Images</code> container to use
	 * @param frames The <code>ScreenFrames</code> container to use
	 * @param tPainter The <code>TilePainter</code> to use
	 * @param gridSize The grid width/height to be used in the level editor
	 * @param tileHeightLimit The height limit for tiles in the grid
	 * @param buttonSpacing The spacing between the control buttons
	 * @param strokeWidth The width of the highlight outline
	 * @param buttonBorderColor The color of the highlight outline
	 * @param txtFont Font used for text in the control bar
	 * @param gridColor Color of the grid lines
	 * @param gridHighlight Color of the teleport line
	 * @param txtColor Color of the control bar text
	 * @param g <code>Graphics2D</code> associated with the level set title
	 * @param fileExtension The file extension associated with the program
	 * @param initialLevelSetFile The load path of the level set to open upon creating the editor frontend
	 * 
	 * @exception IOException Thrown if there are any file I/O problems loading the initial level set
	*/
	/**
	 * Initialize the state of the Editor. All frontend parameters are initialized, and the 
	 * backend's initial state is set.
	*/
	public Editor(Images imgData, ScreenFrames frames, TilePainter tPainter, int gridSize, int tileHeightLimit,
													int buttonSpacing, float strokeWidth, Color buttonBorderColor,
													Font txtFont, Color gridColor, Color gridHighlight,
													Color txtColor, Graphics2D g, String fileExtension,
													String initialLevelSetFile) throws IOException
	{
		//Initialize selections
		oldButton = pressedButton = activeButton = NONE;
		
		//Read parameters
		this.imgData = imgData;
		this.frames = frames;
		this.tPainter = tPainter;
		this.gridSize = gridSize;
		this.tileHeightLimit = tileHeightLimit;
		this.buttonSpacing = buttonSpacing;
		this.txtFont = txtFont;
		this.buttonBorderColor = buttonBorderColor;
		this.gridColor = gridColor;
		this.gridHighlight = gridHighlight;
		this.txtColor = txtColor;
		this.fileExtension = fileExtension;
		
		//Create stroke for button image border
		buttonBorderThickness = Math.round(strokeWidth);
		// The outline stroke uses the exact width. The rounded value is used for the layout
		// padding.
		buttonBorderStroke = new BasicStroke(strokeWidth);
		
		//Initialize option pane and settings
		optionPane = new JOptionPane();
		// One shared input pane is reused for the message and time-limit dialogs.
		optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		optionPane.setWantsInput(true);
		
		//Initialize selectedArrows array
		selectedArrows = new boolean[4];
		
		//Load initial level set if applicable
		if (initialLevelSetFile != null)
			loadLevelSet(initialLevelSetFile, null, g);
		
		//Other initialization
		mouseDown = NONE;
		// getTestSet returns null until a level has been tested.
		testSet = null;
	}
	

/*
 * METHOD: LOADLEVELSET
 * 
 * Load a level set for editing. Will default to a new, blank level set if the file does not exist.
*/
	/**
	 * Load a level set for editing. Will default to a new, blank level set if
	 * the file does not exist.
	 * 
	 * @param levelSetFilename Absolute path to the level set to be loaded
	 * @param c Component that should receive onscreen dialogs requested by the method
	 * @param g <code>Graphics2D</code> to use for method
	 * 
	 * @exception IOException Thrown if the level set could not be read, is not a valid level set file,
	 * 							or if a new file could not be created at the given path. This exception
	 * 							should be caught and its message displayed to the user.
	 * 
	 * @see LevelSet#load(String)
	*/
	public void loadLevelSet(String levelSetFilename, Component c, Graphics2D g) throws IOException
	{
		//Obtain file object
		File file = new File(levelSetFilename);
		this.levelSetFilename = levelSetFilename;
		readOnly = false;
		
		//Load the existing level set, or create a new one if the file does not exist
		if (file.exists())
		{
			readOnly = !file.canWrite();
			try { levelSet = LevelSet.load(levelSetFilename); }
			catch (ClassNotFoundException e) { throw new IOException("Invalid levelset file"); }
			currentLevel = levelSet.getLevel(0);
			// This replaces the canWrite result above, so the level set's own flag decides whether
			// saving is offered.
			readOnly = levelSet.readOnly();
		}
		else
		{
			//Create and immediately delete the file to check the path
			file.createNewFile();
			file.delete();
			
			//Strip extension and use level set name for new level set
			String name = file.getName();
			int index; //Case insensitive
			// Strip the extension only when it ends the name and is not at index 0, so a name made
			// only of the dot and extension is kept whole. The check ignores case. For example,
			// with extension "x", "a.X" gives index 1, which equals 3 - (1 + 1), so the name
			// becomes "a".
			if ((index = name.toLowerCase().lastIndexOf("." + fileExtension)) > 0 &&
																								//Hidden file
					index == name.length() - (fileExtension.length() + 1)) //At end of name
				name = name.substring(0, index);
			
			//Ask whether a one player or two player levelset is desired
			boolean twoPlayer = false;
			if (c != null)
				twoPlayer = (JOptionPane.showOptionDialog(	c, "Make new level set two-player?",
															"Tile Pile - Editor", JOptionPane.YES_NO_OPTION,
															JOptionPane.QUESTION_MESSAGE, imgData.getIcon(Images.O_QUESTION),
															yesNo, yesNo[1]) == JOptionPane.YES_OPTION);
			
			//Create the new level set
			levelSet = new LevelSet(name, gridSize, gridSize, tileHeightLimit,
																		//Two-Player
																		twoPlayer);
			
			//Create a blank level
			currentLevel = levelSet.addLevel();
		}
		
		//Reset necessary variables
		selectedButton = 0;
		// A newly loaded set starts with the normal tool, no arrows, and level 1.
		resetArrows();
		currentLevelIndex = 0;
		
		//Recalculate geometry
		calculateGeometry(g);
		
		//No changes have been made yet
		changedSinceLastSave = false;
	}
	

/*
 * METHOD: CLICKRESULT
 * 
 * Take action based on the current button selection. Considered part of
 * CLICKRESULT/KEYRESULT: These methods carry out the action for button clicks as well as key presses.
 * If UPDATEUI was not previously called, this method will not work as intended.
 * 
 * The button press should be done with the mouse released or it will be ignored. This is fairly trivial,
 * because its state is maintained internally and updated in real time by the editor's backend.
 * 
 * The return value points to the corresponding editor subprogram static constant if a valid action was
 * performed. If no action was performed, NONE is returned.
*/
	/**
	 * Take action based on the current button selection. Considered part of
     * <code>clickResult</code>/<code>keyResult</code>: These methods carry out the action for button clicks
     * as well as key presses. If <code>updateUI</code> was not previously called, this method will not
     * work as intended.
	 * 
	 * @param mouseButton The mouse button to test
	 * @param c The component to use for keeping location and for user input questions
	 * 
	 * @return Action performed - Corresponding to one of the editor subprogram static constants
	 * <br>NONE if no action was performed; also returns NONE if the given mouse button is not the one
	 * being clicked, or if the user cancels leaving the editor or saving.
	 * 
	 * @see updateUI
	 * @see keyResult
	*/
	public int clickResult(int mouseButton, Component c)
	{
		//Don't do anything if a mouse button isn't being clicked or if the conditions aren't met
		if (mouseDown != mouseButton)
			return NONE;
		// Clearing mouseDown here lets mousePressed accept the next press.
		mouseDown = NONE;
		// If the release happens over a different element than the press, the click is cancelled
		// and only the pressed state is cleared.
		if (pressedButton == NONE || pressedButton != activeButton)
		{
			//Return to gray color
			pressedButton = NONE;
			pressedTile = null;
			return NONE;
		}
		
		//Return to grey color if applicable
		pressedButton = NONE;
		
		//Take action
		if (activeButton == GRID) //Tile
		{
			// Press and release on the same tile is a single click. Different tiles mean a drag,
			// and the rectangle between them is edited.
			if (pressedTile.equals(activeTile))
			{
				//Single-click
				pressedTile = null;
				
				if (mouseButton == MouseEvent.BUTTON1) //Left-click
					return addTile();
				else if (mouseButton == MouseEvent.BUTTON3) //Right-click
					if (teleportTile == null)
					{
						currentLevel.popTile(activeTile);
						changedSinceLastSave = true;
					}
					else
						teleportTile = null;
			}
			else
			{
				//Multiselect
				if (mouseButton == MouseEvent.BUTTON1 &&
									//Not for tiles placed one at a time
									selectedButton != TELEPORT &&
									selectedButton != START &&
									selectedButton != START2)
				{
					currentLevel.manipulateMultiple(pressedTile, activeTile, generateTile());
					changedSinceLastSave = true;
				}
				else if (mouseButton == MouseEvent.BUTTON3)
					if (teleportTile == null)
					{
						currentLevel.manipulateMultiple(pressedTile, activeTile, null);
						changedSinceLastSave = true;
					}
					else
						teleportTile = null;
				pressedTile = null;
			}
		}
		else //Control button
			if (mouseButton == MouseEvent.BUTTON1)
			{
				if (activeButton == LEVEL_SWAP)//Swap level with next/last
				{
					if (levelSet.swapLevel(currentLevelIndex))
					{
						currentLevel = levelSet.getLevel(currentLevelIndex);
						changedSinceLastSave = true;
					}
				}
				else if (activeButton == LEVEL_FIRST) //Go to first level
				{
					if (currentLevelIndex <= 0)
						return NONE;
					currentLevelIndex = 0;
					currentLevel = levelSet.getLevel(currentLevelIndex);
				}
				else if (activeButton == LEVEL_LAST) //Go to last level
				{
					if (currentLevelIndex >= levelSet.getSize() - 1)
						return NONE;
					currentLevelIndex = levelSet.getSize() - 1;
					currentLevel = levelSet.getLevel(currentLevelIndex);
				}
				else if (activeButton == LEVEL_BACK) //Back to last level
				{
					if (currentLevelIndex <= 0)
						return NONE;
					
					currentLevel = levelSet.getLevel(--currentLevelIndex);
				}
				else if (activeButton == LEVEL_FORWARD) //Forward to next level
				{
					if (currentLevelIndex < levelSet.getSize() - 1)
					{
						currentLevel = levelSet.getLevel(++currentLevelIndex);
					}
					else
					{
						// A new level is appended only when the last one is valid and fewer than
						// 99 levels exist. Index 98 is level 99, the most the two-digit level
						// counter can show.
						if (!currentLevel.isValid() || currentLevelIndex >= 98)
							return NONE;
						
						currentLevel = levelSet.addLevel();
						currentLevelIndex++;
					}
				}
				else if (activeButton == LEVEL_MESSAGES)
				{
					setLevelMessages(c);
				}
				else if (activeButton == LEVEL_TIME)
				{
					setLevelTimeLimit(c);
				}
				else if (activeButton == LEVEL_PLAY)
				{
					if (!currentLevel.isValid())
					{
						//Tell the user the level cannot be tested
						JOptionPane.showMessageDialog(c, "This level is not valid and thus cannot be tested.",
												"Tile Pile - Editor", JOptionPane.ERROR_MESSAGE,
												imgData.getIcon(Images.O_ERROR));
						return NONE;
					}
					testSet = new LevelSet("Level test", gridSize, gridSize, tileHeightLimit, levelSet.isTwoPlayer());
					testSet.addLevel(currentLevel);
				}
				else if (activeButton == LEVEL_CLEAR)
				{
					//Don't clear if the level is already empty
					if (!currentLevel.isEmpty())
					{
						currentLevel.clear();
						changedSinceLastSave = true;
					}
				}
				else if (activeButton == CLOSE)
				{
					//Warn user about potential loss of levels before returning to game menu
					if (!readOnly && changedSinceLastSave &&
												(JOptionPane.showOptionDialog(	c, "One or more levels might have changed. Exit anyway?",
																				"Tile Pile - Editor",
																				JOptionPane.YES_NO_OPTION,
																				JOptionPane.WARNING_MESSAGE, imgData.getIcon(Images.O_WARNING),
																				yesNo, yesNo[1])
													== JOptionPane.NO_OPTION))
						return NONE;
				}
				else if ((activeButton == SAVE || activeButton == SAVECLOSE) && !readOnly)  //Save
				{
					int[] invalidLevelIndices;
					if ((invalidLevelIndices = levelSet.getInvalidLevelIndices()) != null)
					{
						String invalidList = Integer.toString(invalidLevelIndices[0] + 1);
						// The loop stops one short of the end because the last index is joined
						// with " and " below. For example, indices {0, 2, 5} give "Levels 1, 3 and
						// 6 are", and {4} gives "Level 5 is".
						for (int i = 1, n = invalidLevelIndices.length - 1; i < n; i++)
							invalidList = invalidList + ", " + Integer.toString(invalidLevelIndices[i] + 1);
						
						String invalidMessage;
						if (invalidLevelIndices.length > 1)
							invalidMessage =
								"Levels " + invalidList + " and " +
											Integer.toString(invalidLevelIndices[invalidLevelIndices.length - 1] + 1) + " are";
						else
							invalidMessage = "Level " + invalidList + " is";
						
						//Ask user for validation
						if (JOptionPane.showOptionDialog(	c,
															invalidMessage + " not valid.\n" +
															"Saving now will " +
															"cause the listed level(s) to " +
															"be removed. Save anyway?",
															"Tile Pile - Editor",
															JOptionPane.YES_NO_OPTION,
															JOptionPane.WARNING_MESSAGE, imgData.getIcon(Images.O_WARNING),
															yesNo, yesNo[1])
										== JOptionPane.NO_OPTION)
							return NONE;
						
						//Remove invalid levels
						levelSet.purgeInvalidLevels();
					}
					else
						levelSet.purgeEmptyLevels();
					if (levelSet.getSize() == 0)
					{
						//Give warning
						JOptionPane.showMessageDialog(	c, "No levels to save.", "Tile Pile - Editor",
														JOptionPane.INFORMATION_MESSAGE,
														imgData.getIcon(Images.O_INFO));
						changedSinceLastSave = false;
					}
					else
					{
						boolean saved;
						try
						{
							saved = LevelSet.saveToDisk(levelSet, levelSetFilename, true);
						}
						catch (IOException e)
						{
							saved = false;
						}
						if (!saved)
							JOptionPane.showMessageDialog(	c, "Could not write to " + levelSetFilename,
															"Tile Pile - Editor", JOptionPane.ERROR_MESSAGE,
															imgData.getIcon(Images.O_ERROR));
						else
							changedSinceLastSave = false;
					}
					
					if (activeButton == SAVE)
					{
						//Update required variables for the level
						if (levelSet.getSize() == 0)
						{
							// The editor always needs a current level, so an emptied set gets a
							// fresh blank one.
							currentLevelIndex = 0;
							currentLevel = levelSet.addLevel();
						}
						else
						{
							// Purging may have removed levels at or after the current index, so
							// clamp to the new last level before reading it.
							if (currentLevelIndex >= levelSet.getSize())
								currentLevelIndex = levelSet.getSize() - 1;
							currentLevel = levelSet.getLevel(currentLevelIndex);
						}
					}
					else
						// A failed save leaves the unsaved changes, so the editor stays open.
						return changedSinceLastSave ? NONE : SAVECLOSE;
				}
				else //Tile type selection
					if (isArrow(activeButton)) //Arrow
						setArrows();
					else //Any other button
						if (activeButton != NONE && !(activeButton == START2 && !levelSet.isTwoPlayer()))
						{
							// Choosing a start tile keeps the selected arrows, because a start
							// tile can carry arrows. Choosing any other type, or the same start
							// tile again, clears them.
							if (!(activeButton == START || activeButton == START2) || selectedButton == activeButton)
								resetArrows();
							selectedButton = activeButton;
						}
			}
		
		//Return the pressed button
		return activeButton;
	}
	
	
/*
 * METHOD: MOUSEPRESSED
 * 
 * Sets the internal mouse state to indicate a click at the mouse's current location. If the mouse
 * listener and/or UI updater are called in a concurrent manner (that is, a mouse click event is
 * triggered before a mouse released event has been processed), then the mouse click event will be
 * ignored.
 * 
 * Returns true if right clicked over the grid while a teleporter destination was pending.
*/
	/**
	 * Sets the internal mouse state to indicate a click at the mouse's current location. If this method is
     * called while there is a mouse click that hasn't been processed yet (that is, a call to
     * <code>clickResult</code> has not been made with the previous value of <code>mouseButton</code>), the click
     * will be ignored.
	 * 
	 * @param mouseButton The mouse button to record
	 * 
	 * @return True if and only if clicked over the grid with <code>(mouseButton == MouseEvent.BUTTON3)</code>
	 * while a teleporter destination was pending. False otherwise
	 * 
	 * @see clickResult
	*/
	public boolean mousePressed(int mouseButton)
	{
		//Ignore if:
		
		//-Another mouse event has not been processed
		if (mouseDown != NONE)
			return false;
		
		//-A correct mouse button was not pressed
		if (mouseButton != MouseEvent.BUTTON1 && mouseButton != MouseEvent.BUTTON3)
			return false;
		
		//Otherwise, record the button and current location
		mouseDown = mouseButton;
		pressedButton = activeButton;
		
		//If clicked over the grid, record the current tile as well
		if (activeButton == GRID)
		{
			pressedTile = activeTile;
			
			//If in selection mode, return true to force redraw
			if (mouseButton == MouseEvent.BUTTON3 && teleportTile != null)
			{
				teleportTile = null;
				return true;
			}
		}
		return false;
	}
	
	
/*
 * METHOD: KEYRESULT
 * 
 * Take action based on keyboard event. See special guidelines in documentation for CLICKRESULT
*/
	/**
	 * Take action based on a keyboard event, indicated by <code>keyCode</code>. See special guidelines
     * in documentation for the <code>clickResult</code> method.
     * 
     * @param keyCode The key code to process
	 * @param c The component to use for keeping location and for user input questions
	 * 
	 * @return Action performed - Corresponding to one of the editor subprogram static constants
	 * <br>NONE if no action was performed; also returns NONE if a mouse button is still being
	 * clicked.
	 * 
	 * @see updateUI
	 * @see clickResult
	*/
	public int keyResult(int keyCode, Component c)
	{
		//Ignore if retrieved during a mouse click
		if (mouseDown != NONE)
			return NONE;
		
		//Simulate click for buttons that have a key associated
		//Simulated click overrides updateUI and sets mouseDown to MouseEvent.BUTTON1
		
		//Mark oldButton as the current activeButton in case the return value is -1
		mouseDown = MouseEvent.BUTTON1;
		oldButton = activeButton;
		
		//Analyze key code
		switch (keyCode)
		{
			case KeyEvent.VK_N: activeButton = NORMAL;
								break;
			case KeyEvent.VK_I: activeButton = ICE;
								break;
			case KeyEvent.VK_T: activeButton = TELEPORT;
								break;
			case KeyEvent.VK_G: activeButton = GRAVITY;
								break;
			case KeyEvent.VK_W: activeButton = ARROW_UP;
								break;
			case KeyEvent.VK_S: activeButton = ARROW_DOWN;
								break;
			case KeyEvent.VK_A: activeButton = ARROW_LEFT;
								break;
			case KeyEvent.VK_D: activeButton = ARROW_RIGHT;
								break;
			case KeyEvent.VK_1: activeButton = START;
								break;
			case KeyEvent.VK_2: activeButton = START2;
								break;
			case KeyEvent.VK_P: activeButton = LEVEL_PLAY;
								break;
			case KeyEvent.VK_ESCAPE: activeButton = LEVEL_CLEAR;
								break;
			case KeyEvent.VK_ENTER: activeButton = LEVEL_SWAP;
								break;
			case KeyEvent.VK_UP: activeButton = LEVEL_LAST;
								break;
			case KeyEvent.VK_DOWN: activeButton = LEVEL_FIRST;
								break;
			case KeyEvent.VK_LEFT: activeButton = LEVEL_BACK;
								break;
			case KeyEvent.VK_RIGHT: activeButton = LEVEL_FORWARD;
								break;
			case KeyEvent.VK_F5: activeButton = readOnly ? NONE : SAVE;
								break;
			case KeyEvent.VK_F9: activeButton = CLOSE;
								break;
			default: //-1 or other unhandled value
					activeButton = NONE;
		}
		pressedButton = activeButton;
		
		//Take action
		int result = clickResult(MouseEvent.BUTTON1, c);
		
		//Clean up state
		if (result == NONE)
			activeButton = oldButton;
		else
			pressedButton = NONE;
		return result;
	}
	

/*
 * METHOD: UPDATEUI
 * 
 * Gets the region of the screen that needs updating based on the current mouse position. Is later used
 * by DRAWUPDATE as well.
 * 
 * Event-based: Mouse move
 * 
 * Returns null if mouse is offscreen; returns updated clip area otherwise
*/
	/**
	 * Gets the region of the screen that needs updating based on the current mouse position. Is later used
     * by <code>drawUpdate</code> as well.
	 * 
	 * @param loc Current mouse position
	 * 
	 * @return The area to use as a clip when updating the screen, or null if mouse is offscreen
	 * 
	 * @see drawUpdate
	*/
	public Rectangle updateUI(Point loc)
	{
		//Mark current selections as old selections for comparison
		oldButton = activeButton;
		oldTile = activeTile;
		
		//Get location of the mouse to determine a possible active grid tile
		activeButton = NONE;
		activeTile = null;
		clip = null;
		
		//If loc == null, the mouse must be offscreen
		if (loc == null)
		{
			//Update activeButton accordingly/clean up state
			activeButton = NONE;
			return null;
		}
		
		//Check for grid location
		if ((activeTile = Geom.gridPos(frames, loc)) == null)
		{
			//Set activeButton based on location
			for (int i = 0; i < buttonLocations.length; i++)
				if (buttonLocations[i].contains(loc))
				{
					activeButton = i;
					break;
				}
		}
		else
			activeButton = GRID;
		
		//If the button where the mouse was originally pressed doesn't match, ignore the active button
		if (pressedButton != NONE && activeButton != pressedButton)
			activeButton = NONE;
		
		//Calculate area to use for UI update
		if (oldButton == activeButton)
		{
			if (activeButton == GRID && !activeTile.equals(oldTile))
			{
				//Get bounding box of updated section
				clip = Geom.calcTilesClip(frames, activeTile, oldTile);
				
				//Add teleport destination if applicable
				if (teleportTile != null)
				{
					//If a tile is clicked/dragged on while a teleporter destination is pending,
					//assume the user clicked where the destination should be
					if (mouseDown == MouseEvent.BUTTON1)
						pressedTile = activeTile;
					clip.add(Geom.calcTileClip(frames, teleportTile));
				}
				
				//If applicable, add previously selected tile to the clip
				addPressedButtonClip();
				
				//Add destination line to clip area
				addTeleportDestinationLineClip(activeTile);
				addTeleportDestinationLineClip(oldTile);
			}
		}
		else
		{
			if (oldButton == NONE)
			{
				//Get clip based on activeButton's location
				if (activeButton == GRID)
				{
					clip = Geom.calcTileClip(frames, activeTile);
					addPressedButtonClip();
					addTeleportDestinationLineClip(activeTile);
				}
				else
					clip = buttonLocations[activeButton];
			}
			else
				if (activeButton == NONE)
				{
					//Region comprised of the update section around oldButton
					if (oldButton == GRID)
					{
						clip = Geom.calcTileClip(frames, oldTile);
						addPressedButtonClip();
						addTeleportDestinationLineClip(oldTile);
						if (teleportTile != null)
							clip.add(Geom.calcTileClip(frames, teleportTile));
					}
					else
						clip = buttonLocations[oldButton];
				}
				else //activeButton != NONE (General case)
					//Update section enclosing both active and old buttons
					if (activeButton == GRID) //oldButton != NONE, oldButton != GRID
					{
						clip = Geom.calcTileClip(frames, activeTile).union(buttonLocations[oldButton]);
						addPressedButtonClip();
					}
					else if (oldButton == GRID) //activeButton != NONE, activeButton != GRID
					{
						clip = Geom.calcTileClip(frames, oldTile).union(buttonLocations[activeButton]);
						addPressedButtonClip();
						if (teleportTile != null)
							clip.add(Geom.calcTileClip(frames, teleportTile));
					}
					else
						//oldButton != activeButton, oldButton != NONE, oldButton != GRID,
						//activeButton != NONE, activeButton != GRID
						clip = buttonLocations[activeButton].union(buttonLocations[oldButton]);
		}
		
		//Return clip
		return clip;
	}
	
	
/*
 * METHOD: REDRAWWANTED
 * 
 * Returns true if a full screen repaint was requested since the last call to DRAWALL.
*/
	/**
	 * @return True if a full screen repaint was requested since the last call to <code>drawAll</code>.
	*/
	public boolean redrawWanted()
	{
		return forceRedraw;
	}
	
	
/*
 * METHOD: DRAWUPDATE
 * 
 * Draws updated region of the screen based on the current mouse position.
*/
	/**
	 * Draws updated region of the screen based on the current mouse position.
	 * 
	 * @param g <code>Graphics2D</code> to use for the method
	*/
	public void drawUpdate(Graphics2D g)
	{
		//-Using information gained in updateUI, draw the updated section around the area.
		
		//If hovering over the grid:
		//-The update section should be drawn over the oldCursor's location with the cursor not drawn
		//-Redraw the update region
 				
		//If not moving from the grid area:
		//-The entire update section has turned its appropriate state
		
		if (oldButton == activeButton)
		{
			//If hovering over the grid, and if the selected tile is changing:
			if (activeButton == GRID)
				if (!activeTile.equals(oldTile))
				{
					//Redraw entire grid as applicable, but only the single active tile
					if (!displayTeleportLine && teleportTile == null)
						drawGridArea(false, g);
					else
					{
						// While a teleport line is shown or pending, the whole frame is redrawn so
						// the old line is erased.
						frames.drawAll(true, g);
						drawGridArea(true, g);
						
						//Remove destination line if applicable
						displayTeleportLine = false;
					}
					if (teleportTile != null)
						drawTeleportLine(teleportTile, g);
					if (currentLevel.tile(activeTile) != null &&
																	//Does nothing otherwise
																	currentLevel.tile(activeTile).getType() == Tile.TELEPORT)
						drawTeleportLine(g);
				}
				else; //Do nothing if there is no change
			else; //Do nothing if the cursor is moving on the control menu
		}
		else //If moving between control menu items and/or the grid
		{
			if (activeButton == NONE)
				if (oldButton == GRID)
				{
					// Leaving the grid cancels a pending teleporter and erases any teleport line.
					if (teleportTile != null || displayTeleportLine)
					{
						//Redraw the entire grid and draw the cursor
						teleportTile = null;
						displayTeleportLine = false;
						frames.drawAll(true, g);
						drawGridArea(true, g);
					}
					else
						drawGridArea(true, g);
				}
				else
				{
					//Draw the button with no highlighting
					drawEditorButton(oldButton, false, g);
				}
			else if (oldButton == NONE)
				if (activeButton == GRID)
				{
					//Draw the grid and the cursor
					drawGridArea(false, g);
					if (displayTeleportLine)
					{
						drawTeleportLine(g);
						displayTeleportLine = false;
					}
				}
				else //activeButton != GRID
					//Draw the button with highlighting
					drawEditorButton(activeButton, true, g);
			else //activeButton != NONE and oldButton != NONE
				if (activeButton == GRID) //oldButton must not be grid
				{
					//Draw the grid and the cursor
					drawGridArea(false, g);
					//Undraw the old button
					drawEditorButton(oldButton, false, g);
				}
				else //activeButton != GRID
					if (oldButton == GRID) //Implies activeButton != NONE
					{
						//Draw the whole editor
						drawAll(g);
					}
					else //Buttons only
					{
						//Undraw old, draw new activeButton
						drawEditorButton(oldButton, false, g);
						drawEditorButton(activeButton, true, g);
					}
		}
	}
	
	
/*
 * METHOD: DRAWCLICKUPDATE
 * 
 * Draw any updates that CLICKRESULT might have made to the UI that weren't reported by updateUI/
 * drawUpdate (since CLICKRESULT/KEYRESULT was likely called in lieu of those two methods).
 * 
 * If no update is needed, does nothing.
*/
	/**
	 * Draw any updates that <code>clickResult</code> might have made to the UI that weren't reported
     * by <code>updateUI</code>/<code>drawUpdate</code> (since <code>clickResult</code>/
     * <code>keyResult</code> was likely called in lieu of those two methods).<br> If no update is needed,
     * does nothing.
	 * 
	 * @param g <code>Graphics2D</code> to use for updates
	*/
	public void drawClickUpdate(Graphics2D g)
	{
		//Determine whether changes were made to the level
		if (activeButton == GRID || activeButton == LEVEL_SWAP || activeButton == LEVEL_FIRST ||
										activeButton == LEVEL_LAST || activeButton == LEVEL_BACK ||
										activeButton == LEVEL_FORWARD ||
										activeButton == LEVEL_CLEAR || activeButton == SAVE)
			//Update level contents (which includes tiles)
			drawGrid(g);
		
		//Determine whether a new grid is being edited
		if (activeButton == GRID || activeButton == NONE)
			return; //Don't redraw if tiles are replaced
		
		//Draw changes to the control frame
		drawControlBar(g); //Redraws entire bar/clears bar of text underneath
	}
	
	
/*
 * METHOD: DRAWKEYUPDATE
 * 
 * Automatically update the UI after a keypress without creating undesired clip areas.
*/
	/**
	 * Update appearance of screen as a result of a keypress. Ignore <code>updateUI</code>.
	 * 
	 * @param g <code>Graphics2D</code> to use to update the screen
	*/
	public void drawKeyUpdate(Graphics2D g)
	{
		//Temporary variable
		Point oldTeleport = null;
		
		//Screen update depends on whether the button will edit the tile or not
		if (activeButton == LEVEL_BACK || activeButton == LEVEL_FORWARD || activeButton == LEVEL_FIRST ||
						activeButton == LEVEL_LAST || activeButton == LEVEL_CLEAR ||
						activeButton == LEVEL_SWAP || activeButton == SAVE)
		{
			//Remove teleport line
			oldTile = activeTile;
			// The pending teleporter is saved here, hidden while the grid is redrawn, and restored
			// at the end.
			oldTeleport = teleportTile;
			teleportTile = null;
			activeTile = null;
			activeButton = NONE;
			
			//Redraw the whole grid: will appear without teleport or selection outline
			drawGrid(g);
			
			//Redraw the control bar
			if (activeButton != LEVEL_SWAP && activeButton != LEVEL_CLEAR)
				drawControlBar(g);
		}
		else //Otherwise, fall through
		{
			//If the tile has been edited, redraw the current tile and undraw the current control button
			if (activeTile != null)
			{
				oldTile = activeTile;
				teleportTile = null;
				activeTile = null;
				drawGrid(g);
			}
			
			//Erase selection outline
			activeButton = NONE;
			drawControlBar(g);
		}
		
		//Undo updates to activeTile
		activeTile = oldTile;
		oldTile = null;
		
		//Undo updates to activeButton
		activeButton = oldButton;
		oldButton = NONE;
		
		//Undo updates to pressedButton
		pressedButton = NONE;
		
		//Undo updates to teleportTile
		teleportTile = oldTeleport;
		
		//Reassign public status variables
		forceRedraw = true;
	}
	
	
/*
 * METHOD: DRAWGRID
 * 
 * Redraw the playing field. Useful with tile neutralization for example.
*/
	/**
	 * Redraw the playing field. Useful with tile neutralization for example.
	 * 
	 * @param g <code>Graphics2D</code> to use to redraw the game screen
	*/
	private void drawGrid(Graphics2D g)
	{
		//Clip out everything but the grid area for optimization
		g.setClip(raisedGridClip);
		
		//Set up frame
		frames.drawGridFrame(true, g);
		
		//Draw grid contents
		drawGridArea(true, g);
		
		//Draw the teleport line if the active tile is a teleporter
		if (activeTile != null && currentLevel.tile(activeTile) != null &&
																	//Does nothing otherwise
																	currentLevel.tile(activeTile).getType() == Tile.TELEPORT)
			drawTeleportLine(g);
	}
	
	
/*
 * METHOD: DRAWCONTROLBAR
 * 
 * Redraw the controlbar to indicate a screen mode change.
*/
	/**
	 * Redraw the controlbar to indicate a screen mode change.
	 * 
	 * @param g <code>Graphics2D</code> to use for redrawing
	*/
	private void drawControlBar(Graphics2D g)
	{
		//Set clipping regions and fill
		g.setClip(allFieldClipArea);
		Geom.fillRect(frames.getEditorCtrlOffset()[0], 0, 4, frames.getBgColor(), g);
		Geom.fillRect(frames.getEditorCtrlOffset()[1], 4, 4, frames.getBgColor(), g);
		Geom.fillRect(frames.getEditorCtrlOffset()[2], 4, 0, frames.getBgColor(), g);
		
		//Draw text, images and possibly active menu item in field box
		drawControlContents(g);
	}
	
	
/*
 * METHOD: DRAWCONTROLCONTENTS
 * 
 * Redraw the standard text and graphics of the playing field without changing the clip area.
*/
	/**
	 * Redraw the standard text and graphics of the playing field without changing the clip area.
	 * 
	 * @param g <code>Graphics2D</code> to use for drawing operations
	*/
	private void drawControlContents(Graphics2D g)
	{
		//Set font
		g.setFont(txtFont);
		
		//Draw text
		Geom.drawString(shortLevelSetName, levelSetName.getLocation(),
						levelSetNameOffset, txtColor, g);
		// Index 9 or above means a two-digit level number. For example, index 11 shows level 12 as
		// "1" in the tens place and "2" in the ones place.
		if (currentLevelIndex >= 9)
		{
			//Draw 10s
			Geom.drawImage(imgData.getImage(Images.E_LEVEL_NUMBER_BG), levelNumberBg, frames.getBgColor(), g);
			Geom.drawString(Integer.toString((currentLevelIndex + 1) / 10), levelNumberBg.getLocation(),
							levelNumber10sOffset, txtColor, g);
			
			//Draw 1s
			Geom.drawString(Integer.toString((currentLevelIndex + 1) % 10), levelNumberBg.getLocation(),
							levelNumber1sOffset, txtColor, g);
		}
		else
		{
			//Draw level number
			Geom.drawImage(imgData.getImage(Images.E_LEVEL_NUMBER_BG, true), levelNumberBg, frames.getBgColor(), g);
			// Levels 1 to 9 use the other background image, with the digit centred.
			Geom.drawString(Integer.toString((currentLevelIndex + 1) % 10), levelNumberBg.getLocation(),
							levelNumberMiddleOffset, txtColor, g);
		}
		
		//Draw buttons
		for (int i = 0; i < buttonLocations.length; i++)
			drawEditorButton(i, i == activeButton, g);
	}
	
	
/*
 * METHOD: DRAWALL
 * 
 * Draws the entire screen and clears any pending redraw request.
*/
	/**
	 * Draws the entire screen and clears any pending redraw request.
	 * 
	 * @param g <code>Graphics2D</code> to use for drawing operations
	*/
	public void drawAll(Graphics2D g)
	{
		//Reset repaint details
		forceRedraw = false;
		
		//Draw frame and grid
		frames.drawAll(true, g);
		drawGridArea(true, g);
		// The teleport line is drawn only when the hovered tile is a teleporter.
		if (activeTile != null && currentLevel.tile(activeTile) != null &&
																	//Does nothing otherwise
																	currentLevel.tile(activeTile).getType() == Tile.TELEPORT)
			drawTeleportLine(g);
		
		//Draw controls and contents
		drawControlContents(g);
	}
	
	
/*
 * METHOD: GETTESTSET
 * 
 * Returns the level set created by the last click on the "test level" control. Returns null if
 * none was created.
*/
	/**
	 * Returns the level set created by the last click on the "test level" control button. Returns
     * null if none was created.
	 * 
	 * @return The test level set, or null if not applicable
	*/
	public LevelSet getTestSet()
	{
		return testSet;
	}
	
	
/*
 * METHOD: CURSORCHANGE
 * 
 * Returns a boolean indicating whether the mouse cursor needs to be changed based on the new cursor
 * position. This can be because of a mouse dragging over the grid or off the grid.
*/
	/**
	 * Returns a boolean indicating whether the mouse cursor needs to be changed based on the new cursor
     * position. This can be because of a mouse dragging over the grid or off the grid.
	 * 
	 * @return True if a call to <code>setCursor</code> is required
	 * 
	 * @see cursorChange(boolean)
	*/
	public boolean cursorChange()
	{
		return cursorChange(false);
	}
	
	
/*
 * METHOD: CURSORCHANGE
 * 
 * Returns a boolean indicating whether the mouse cursor needs to be changed based on the new cursor
 * position. This can be because of a mouse dragging over the grid or off the grid.
 * 
 * The parameter indicates whether being over the grid alone should count as a change.
*/
	/**
	 * Returns a boolean indicating whether the mouse cursor needs to be changed based on the new cursor
     * position. This can be because of a mouse dragging over the grid or off the grid.
	 * 
	 * @param tileHover If <code>true</code>, <code>activeButton == GRID</code> alone is taken
	 * as an indicator for a cursor change
	 * 
	 * @return True if a call to <code>setCursor</code> is necessary
	*/
	public boolean cursorChange(boolean tileHover)
	{
		// True when the cursor crosses into or out of the grid, or with tileHover, whenever it is
		// over the grid.
		return ((oldButton == GRID && activeButton != GRID) ||
											//Changing to grid area
											(activeButton == GRID && oldButton != GRID) ||
											(tileHover && activeButton == GRID));
	}
	
	
/*
 * METHOD: DRAWTELEPORTLINE
 * 
 * Draw the teleport line given a teleport source.
*/
	/**
	 * Draw a teleport line, given a teleport source location.
	 * 
	 * @param point Source tile
	 * @param g <code>Graphics2D</code> to use for drawing operations
	*/
	private void drawTeleportLine(Point point, Graphics2D g)
	{
		// An empty cell counts as height 0, so the line is drawn at floor level.
		Geom.drawLineRel(frames, point,
								currentLevel.tile(point) == null ? 0 : currentLevel.tile(point).getHeight(),
								activeTile, currentLevel.tile(activeTile) == null ? 0
													: currentLevel.tile(activeTile).getHeight(),
								gridHighlight, g);
	}
	
	
/*
 * METHOD: DRAWTELEPORTLINE
 * 
 * Draw the teleport line for the current tile.
*/
	/**
	 * Draw the teleport line for the current tile.
	 * 
	 * @param g <code>Graphics2D</code> to use for drawing operations
	*/
	private void drawTeleportLine(Graphics2D g)
	{
		// The cast is valid only for teleporter tiles. Every caller first checks for a teleporter.
		drawTeleportLine(((TptTile)currentLevel.tile(activeTile)).getDestination(), g);
	}
	
	
/*
 * METHOD: DRAWGRIDAREA
 * 
 * Draw all elements of the grid area that will be within the selection rectangle.
*/
	/**
	 * Draw all elements of the grid area that will be within the selection rectangle.
	 * 
	 * @param withGrid Whether or not to draw the grid lines
	 * @param g <code>Graphics2D</code> to use for drawing operations
	*/
	private void drawGridArea(boolean withGrid, Graphics2D g)
	{
		//Grid lines
		if (withGrid)
			//Draw the grid for quick reference
			Geom.drawGrid(frames.getGridArea(), gridSize, frames.getTileSize(), gridColor, g);
		
		//Tiles
		tPainter.drawTiles(	currentLevel.getTiles(), getGridMultiSelect(0), getGridMultiSelect(1), oldTile,
							currentLevel.getStart2(), currentLevel.hasEqualStarts(), g);
	}
	
	
/*
 * METHOD: GETGRIDMULTISELECT
 * 
 * Returns the appropriate grid location for multiselection.
*/
	/**
	 * Returns the appropriate grid location for multiselection. Note that parameter
     * <code>which</code> can be either 0 or 1, and indicates the start and end of the multiselect, respectively.
	 * 
	 * @param which Determines whether the beginning or endpoint of the multi-select is to be returned
	 * 
	 * @return The point if applicable to the multi-select range, otherwise null
	*/
	private Point getGridMultiSelect(int which)
	{
		if (which == 0) //Start
		{
			// Single-placement tools drawn with the left button show no drag rectangle. The start
			// point is the pressed tile only while the cursor is still on it.
			if (pressedButton == GRID && activeButton == GRID && activeTile != null && mouseDown == MouseEvent.BUTTON1 &&
								(selectedButton == START || selectedButton == START2 || selectedButton == TELEPORT))
				
				//Return the pressed tile if still on it, otherwise null
				return activeTile.equals(pressedTile) ? pressedTile : null;
			return activeTile;
		}
		//Else:
		if (pressedButton == GRID && activeButton == GRID && activeTile != null
										&& (mouseDown == MouseEvent.BUTTON3 || (selectedButton != START && selectedButton != START2 && selectedButton != TELEPORT)))
			return pressedTile;
		return null;
	}
	
	
/*
 * METHOD: ADDTILE
 * 
 * Places a tile at the current position.
*/
	/**
	 * Places a tile at the current position.
	 * 
	 * @return The button clicked, or NONE if no tile was placed
	*/
	private int addTile()
	{
		Tile tile;
		if ((tile = generateTile()) != null)
		{
			if (teleportTile != null) //Place the teleporter at its pending location
			{
				//Reset teleportTile and place new tile
				currentLevel.pushTile(teleportTile, tile, false);
				teleportTile = null;
			}
			else
				currentLevel.pushTile(activeTile, tile, selectedButton == START2);
			
			changedSinceLastSave = true;
			return activeButton;
		}
		return NONE;
	}

	
	
/*
 * METHOD: GENERATETILE
 * 
 * Gets the current tile to be drawn. Returns null if no tile should be placed.
*/
	/**
	 * Gets the current tile to be drawn.
	 * 
	 * @return The generated tile, or null if no tile should be placed.
	*/
	private Tile generateTile()
	{
		Tile tile = null;
		
		try //Tile constructor exceptions are only reported
		{
			switch (selectedButton)
			{
				//Walls/floors/decorative tiles
				case(Editor.NORMAL): return new NrmTile(1, false);
				case(Editor.ICE): return new IceTile(1);
				// The first teleporter click only records the teleporter's own cell and places
				// nothing. A second click elsewhere makes a teleporter whose destination is that
				// second tile, and addTile puts it at the recorded cell. Clicking the same cell
				// again cancels it.
				case(Editor.TELEPORT):
									//Set as destination or add teleporter if applicable
									if (teleportTile == null)
									{
										teleportTile = activeTile;
										return tile;
									}
									else if (!activeTile.equals(teleportTile))
										return new TptTile(1, activeTile);
									else
									{
										teleportTile = null;
										break;
									}
				case(Editor.GRAVITY): return new GrvTile(1);
				
				//Positions
				case(Editor.START):
				// Start tiles are placed at level 0. They become arrow tiles when any arrow is
				// selected.
				case(Editor.START2):
									//Non-arrow
									if (arrowCount() == 0)
										return new NrmTile(0, true);
									//Arrow tiles
									return new ArwTile(0, true, selectedArrows);
				
				//Arrows
				default:
						// Only arrow selections reach this branch, because setArrows sets
						// selectedButton to NONE when arrows are chosen without a start tile.
						return new ArwTile(1, false, selectedArrows);
			}
		}
		catch (TileException e) { e.printStackTrace(); }
		//Reached when a pending teleporter is cancelled or on error
		return tile;
	}
	
	
/*
 * METHOD: DRAWEDITORBUTTON
 * 
 * Draw a editor button based on its name.
 * 
 * The static constants of Editor should be used for idx.
*/
	/**
	 * Draw an editor button based on its button ID
	 * 
	 * @param idx Button ID
	 * @param highlighted Whether the screen image to use for the button is highlighted
	 * @param g <code>Graphics2D</code> to use for drawing operations
	*/
	private void drawEditorButton(int idx, boolean highlighted, Graphics2D g)
	{
		//Only draw a button if it is a valid button
		if (idx != NONE)
		{
			if (frames.getRenderQuality() == ScreenFrames.RENDERING_BALANCED)
			{
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			// The outline marks the selected tool and each selected arrow. Arrow IDs 4 to 7 index
			// selectedArrows 0 to 3.
			if (idx == selectedButton || (isArrow(idx) && selectedArrows[idx - ARROW_UP]))
			{
				g.setColor(buttonBorderColor);
				g.setStroke(buttonBorderStroke);
				// The outline grows by thickness - 1 on each side. For example, with thickness 3
				// it starts 2 pixels left and up, and is 3 pixels wider and taller than the
				// button.
				g.drawRoundRect(	buttonLocations[idx].x - (buttonBorderThickness - 1),
									buttonLocations[idx].y - (buttonBorderThickness - 1),
									buttonLocations[idx].width + (buttonBorderThickness - 1) * 2 - 1,
									buttonLocations[idx].height + (buttonBorderThickness - 1) * 2 - 1,
									8, 8);
			}
			
			// The quality hints are reset after the outline, so the button images are drawn with
			// default rendering.
			if (frames.getRenderQuality() == ScreenFrames.RENDERING_BALANCED)
			{
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			}
			
			if (isArrow(idx))
			{
				//Draw appropriate button as an arrow
				Geom.drawImage(imgData.getImage(idx - ARROW_UP + Images.E_ARROW_UP, highlighted), buttonLocations[idx],
								frames.getBgColor(), g);
			}
			else if (idx != START2 || levelSet.isTwoPlayer())
			{
				// In read-only mode no save image is drawn.
				if (!readOnly || (idx != SAVECLOSE && idx != SAVE))
					Geom.drawImage(imgData.getImage(idx, highlighted), buttonLocations[idx],
						frames.getBgColor(), g);
			}
			else
				//1P no player 2 button
				Geom.drawImage(imgData.getImage(Images.O_DISABLED_TILE), buttonLocations[idx], frames.getBgColor(), g);
		}
	}
	

/*
 * METHOD: ISARROW
 * 
 * Determines whether a button ID refers to an arrow button.
*/
	/**
	 * Determines whether a button ID refers to an arrow button.
	 * 
	 * @param button Button ID
	 * 
	 * @return Whether or not <code>button</code> refers to an arrow
	*/
	private boolean isArrow(int button)
	{
		return button >= ARROW_UP && button <= ARROW_RIGHT;
	}
	
	
/*
 * METHOD: RESETARROWS
 * 
 * Resets the arrow buttons to ignore selection.
*/
	/**
	 * Resets the arrow buttons to ignore selection.
	*/
	private void resetArrows()
	{
		for (int i = 0; i < 4; i++)
			selectedArrows[i] = false;
	}
	
	
/*
 * METHOD: ARROWCOUNT
 * 
 * Returns the currently selected number of arrows.
*/
	/**
	 * Returns the currently selected number of arrows.
	 * 
	 * @return The current number of arrows
	*/
	private int arrowCount()
	{
		int count = 0;
		for (int i = 0; i < 4; i++)
			if (selectedArrows[i])
				count++;
		return count;
	}
	
	
/*
 * METHOD: SETARROWS
 * 
 * Set the arrows based on the currently active button.
*/
	/**
	 * Set the arrows based on the currently active button.
	*/
	private void setArrows()
	{
		//Map types and invert
		int arrow = activeButton - ARROW_UP;
		// Arrow constants 4 to 7 map to slots 0 to 3.
		selectedArrows[arrow] = !selectedArrows[arrow];
		//Handle selectedButton
		if (selectedButton != START && selectedButton != START2)
			selectedButton = NONE; //Non-wall
		// With no arrows left and no start tile selected, the tool falls back to the normal tile.
		if (arrowCount() == 0 && selectedButton != START && selectedButton != START2)
			selectedButton = NORMAL; //Default
		else
			if (arrowCount() == 4) //All
			{
				resetArrows();
				selectedArrows[arrow] = true;
			}
	}
	
	
/*
 * METHOD: ADDTELEPORTDESTINATIONLINECLIP
 * 
 * Add the teleport destination line to clip if applicable.
*/
	/**
	 * Add the teleport destination line to clip if applicable.
     * 
     * @param point The potential teleporter tile
	*/
	private void addTeleportDestinationLineClip(Point point)
	{
		if (currentLevel.tile(point) != null && currentLevel.tile(point).getType() == Tile.TELEPORT)
		{
			//Add teleport line to be drawn
			clip.add(Geom.calcTileClip(frames,
												((TptTile)currentLevel.tile(point)).getDestination()));
			displayTeleportLine = true;
		}
	}
	
	
/*
 * METHOD: ADDPRESSEDBUTTONCLIP
 * 
 * Add the previously pressed tile to the clip area if it is applicable.
*/
	/**
	 * Add the previously pressed tile to the clip area if it is applicable.
	*/
	private void addPressedButtonClip()
	{
		if (pressedTile != null)
			clip.add(Geom.calcTileClip(frames, pressedTile));
	}
	
	
/*
 * METHOD: SETLEVELMESSAGES
 * 
 * Set appropriate messages for the level.
*/
	/**
	 * Set appropriate messages for the level.
     * 
     * @param c Component to place any necessary dialogs on
	*/
	private void setLevelMessages(Component c)
	{
		//Set up dialog
		//Start text box
		optionPane.setMessage("Level start message:");
		optionPane.setInitialSelectionValue(currentLevel.getInText());
		optionPane.setIcon(imgData.getIcon(Images.E_LEVEL_MESSAGES));
		optionPane.createDialog(c, "Tile Pile - Editor").setVisible(true);
		
		//Check input, check validity
		if (optionPane.getValue() == null || !((Integer)optionPane.getValue()).equals(JOptionPane.OK_OPTION))
			return;
		
		//Set level start text
		String inputValue = (String)optionPane.getInputValue();
		
		// Text that fails the message check is stored as null, meaning no message.
		currentLevel.setInText(SplashMessage.isValidMessage(inputValue) ? inputValue : null);
		changedSinceLastSave = true;
		
		//End text box
		optionPane.setMessage("Level end message:");
		optionPane.setInitialSelectionValue(currentLevel.getOutText());
		optionPane.createDialog(c, "Tile Pile - Editor").setVisible(true);
		
		//Check input, check validity
		if (optionPane.getValue() == null || !((Integer)optionPane.getValue()).equals(JOptionPane.OK_OPTION))
			return;
		
		//Set level end text
		inputValue = (String)optionPane.getInputValue();
		currentLevel.setOutText(SplashMessage.isValidMessage(inputValue) ? inputValue : null);
		changedSinceLastSave = true;
	}
	
	
/*
 * METHOD: SETLEVELTIMELIMIT
 * 
 * Set the time limit for a level.
*/
	/**
	 * Set the time limit for a level.
     * 
     * @param c Component to place any necessary dialogs on
	*/
	private void setLevelTimeLimit(Component c)
	{
		//Set up dialog
		optionPane.setMessage("Level time limit:");
		optionPane.setInitialSelectionValue(currentLevel.getTimeLimit());
		optionPane.setIcon(imgData.getIcon(Images.E_LEVEL_TIME));
		optionPane.createDialog(c, "Tile Pile - Editor").setVisible(true);
		
		//Check input, check validity
		if (optionPane.getValue() != null && ((Integer)optionPane.getValue()).equals(JOptionPane.OK_OPTION))
		{
			//Set level time limit, a string with length 0 is interpreted as 0 (no limit)
			if (((String)optionPane.getInputValue()).length() == 0)
			{
				currentLevel.setTimeLimit(0);
				changedSinceLastSave = true;
			}
			else
				try
				{
					int timeLimit = Integer.parseInt((String)optionPane.getInputValue());
					currentLevel.setTimeLimit(timeLimit);
					changedSinceLastSave = true;
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(c, "Invalid level time limit.\n" + "(For no time limit " + "leave blank.)",
											"Tile Pile - Editor", JOptionPane.ERROR_MESSAGE);
				}
		}
		// The message is cleared so the next use of the shared pane starts blank.
		optionPane.setMessage("");
	}
	
	
/*
 * METHOD: CALCULATEGEOMETRY
 * 
 * Calculate the locations of the control bar elements and the clip areas.
 * 
 * MUST be called whenever a new level set is loaded.
*/
	/**
	 * Calculate the location of various grid and UI elements based on the frame dimensions,
     * the level set name, and whether the level set is read-only. This method must be
     * called whenever a new level set is loaded.
     * 
     * @param g <code>Graphics2D</code> to use to take measurements
	*/
	private void calculateGeometry(Graphics2D g)
	{
		//Use imgData and margin to calculate variables
		int tileSize = frames.getTileSize();
		int borderSpacing = frames.getBorderSpacing(); //Spacing on the outer edge of the controls
		int halfSpacing = borderSpacing / 2; //Spacing between multiple lines of buttons
		int margin = 8;
		Rectangle ctrlOffset = frames.getCtrlOffset(), gridArea = frames.getGridArea();
		
		//Initialize button array
		buttonLocations = new Rectangle[imgData.getTileImageCount() + imgData.getEditorImageCount() - 5];
		
		//Level set name
		shortLevelSetName = Geom.getMaxString(levelSet.getName(), "...", ctrlOffset.width -
												(borderSpacing + frames.getFrameThickness()), txtFont, g);
		Rectangle levelSetNameBounds = Geom.calcTextBounds(shortLevelSetName, txtFont, g);
		levelSetNameOffset = levelSetNameBounds.getLocation();
		levelSetName = new Rectangle(	ctrlOffset.x + ((ctrlOffset.width - levelSetNameBounds.width) / 2),
										ctrlOffset.y + margin,
										levelSetNameBounds.width, levelSetNameBounds.height);
		
		//Buttons
		
		//-First line
		//Back
		BufferedImage img = imgData.getImage(LEVEL_FIRST);
		// The first row holds first and back on the left, the level number in the centre, and
		// forward and last on the right.
		buttonLocations[LEVEL_FIRST] = new Rectangle(	ctrlOffset.x + borderSpacing/2,
																								levelSetName.y + levelSetName.height + 2 * margin,
																								img.getWidth(), img.getHeight());
		img = imgData.getImage(LEVEL_BACK);
		buttonLocations[LEVEL_BACK] = new Rectangle(buttonLocations[LEVEL_FIRST].x + buttonLocations[LEVEL_FIRST].width + margin,
												buttonLocations[LEVEL_FIRST].y, img.getWidth(), img.getHeight());
		
		img = imgData.getImage(Images.E_LEVEL_NUMBER_BG);
		Rectangle oneBounds = Geom.calcTextBounds("1", txtFont, g);
		levelNumberBg = new Rectangle(	ctrlOffset.x + (ctrlOffset.width - img.getWidth()) / 2,
										buttonLocations[LEVEL_BACK].y,
										img.getWidth(), img.getHeight());
		levelNumber10sOffset = new Point(oneBounds.getLocation());
		levelNumber10sOffset.translate(-15, -8);
		levelNumber1sOffset = new Point(oneBounds.getLocation());
		levelNumber1sOffset.translate(-47, -8);
		levelNumberMiddleOffset = new Point(oneBounds.getLocation());
		levelNumberMiddleOffset.translate(-30, -8);
		
		//Forward
		img = imgData.getImage(LEVEL_LAST);
		buttonLocations[LEVEL_LAST] =
			new Rectangle(ctrlOffset.x + ctrlOffset.width - (borderSpacing / 2 + img.getWidth()),
											buttonLocations[LEVEL_FIRST].y,
											img.getWidth(), img.getHeight());
		img = imgData.getImage(LEVEL_FORWARD);
		buttonLocations[LEVEL_FORWARD] =
			new Rectangle(	buttonLocations[LEVEL_LAST].x - (buttonLocations[LEVEL_LAST].width + margin),
												buttonLocations[LEVEL_FIRST].y,
												img.getWidth(), img.getHeight());
		
		//-Second line
		//Swap levels
		buttonLocations[LEVEL_SWAP] =
			new Square(	ctrlOffset.x + borderSpacing,
						buttonLocations[LEVEL_FIRST].y + buttonLocations[LEVEL_FIRST].height + margin * 2,
						tileSize);
		
		//Add messages
		buttonLocations[LEVEL_MESSAGES] =
			new Square(buttonLocations[LEVEL_SWAP].x + tileSize + buttonSpacing,
											buttonLocations[LEVEL_SWAP].y, tileSize);
		
		//Set level time
		buttonLocations[LEVEL_TIME] =
			new Square(buttonLocations[LEVEL_MESSAGES].x + tileSize + buttonSpacing,
												buttonLocations[LEVEL_MESSAGES].y,
												tileSize);
		
		//-Third line
		//Standard tile
		buttonLocations[NORMAL] =
			new Square(buttonLocations[LEVEL_SWAP].x,
								buttonLocations[LEVEL_SWAP].y + tileSize + buttonSpacing + 17,
								tileSize);
		//Ice
		buttonLocations[ICE] =
			new Square(buttonLocations[NORMAL].x + tileSize + buttonSpacing, buttonLocations[NORMAL].y,
								tileSize);
		
		//Gravity
		buttonLocations[GRAVITY] =
			new Square(buttonLocations[ICE].x + tileSize + buttonSpacing, buttonLocations[NORMAL].y,
								tileSize);
		
		//-Fourth line
		//Teleporter
		buttonLocations[TELEPORT] =
			new Square(buttonLocations[NORMAL].x, buttonLocations[NORMAL].y + tileSize + halfSpacing,
											tileSize);
		
		//Start position
		buttonLocations[START] =
			new Square(buttonLocations[TELEPORT].x + tileSize + buttonSpacing,
												buttonLocations[TELEPORT].y, tileSize);
		
		//Start2 position
		buttonLocations[START2] =
			new Square(buttonLocations[START].x + tileSize + buttonSpacing, buttonLocations[START].y,
			tileSize);
		//-Fifth line
		//Arrows
		buttonLocations[ARROW_UP] =
			new Square(	buttonLocations[START].x, buttonLocations[START].y + tileSize + halfSpacing,
								tileSize);
		// The arrow buttons form a cross around ARROW_UP. The gap of thickness + 1 leaves room for
		// the selection outlines.
		buttonLocations[ARROW_LEFT] =
			new Square(	buttonLocations[ARROW_UP].x - (tileSize + buttonBorderThickness + 1),
						buttonLocations[ARROW_UP].y + tileSize + buttonBorderThickness + 1, tileSize);
		buttonLocations[ARROW_RIGHT] =
			new Square(buttonLocations[ARROW_UP].x + tileSize + buttonBorderThickness + 1,
												buttonLocations[ARROW_LEFT].y,
												tileSize);
		buttonLocations[ARROW_DOWN] =
			new Square(buttonLocations[ARROW_UP].x,
								buttonLocations[ARROW_LEFT].y + tileSize + buttonBorderThickness + 1,
								tileSize);
		
		//-Bottom lines, stacked upwards from the bottom edge
		//Save and close
		img = imgData.getImage(SAVECLOSE);
		// The bottom buttons are stacked upward from the bottom edge. Each one is placed relative
		// to the one below it, so this order must be kept.
		buttonLocations[SAVECLOSE] = new Rectangle(	ctrlBorderSpacing(img.getWidth()),
												ctrlOffset.y + ctrlOffset.height -
												(buttonSpacing / 2 + img.getHeight()),
												img.getWidth(), img.getHeight());
		//Close (takes the bottom spot if read only)
		img = imgData.getImage(CLOSE);
		// When read-only, Save and SaveClose are hidden, so Close moves to the bottom spot.
		buttonLocations[CLOSE] = !readOnly
			? new Rectangle(ctrlBorderSpacing(img.getWidth()),
										buttonLocations[SAVECLOSE].y - (img.getHeight() + margin),
										img.getWidth(), img.getHeight())
			: new Rectangle(ctrlBorderSpacing(img.getWidth()),
										ctrlOffset.y + ctrlOffset.height -
										(buttonSpacing / 2 + img.getHeight()),
										img.getWidth(), img.getHeight());
		//Save
		img = imgData.getImage(SAVE);
		buttonLocations[SAVE] = !readOnly
			? new Rectangle(ctrlBorderSpacing(img.getWidth()),
										buttonLocations[CLOSE].y - (img.getHeight() + margin),
										img.getWidth(), img.getHeight())
			: buttonLocations[SAVECLOSE];
		
		//Level play
		img = imgData.getImage(LEVEL_PLAY);
		// Level play sits above Save, or above Close when read-only.
		buttonLocations[LEVEL_PLAY] =
			new Rectangle(ctrlBorderSpacing(img.getWidth()),
										buttonLocations[readOnly ? CLOSE : SAVE].y - (margin + img.getHeight()),
										img.getWidth(), img.getHeight());
		
		//Level clear
		img = imgData.getImage(LEVEL_CLEAR);
		buttonLocations[LEVEL_CLEAR] =
			new Rectangle(ctrlBorderSpacing(img.getWidth()),
										buttonLocations[LEVEL_PLAY].y - (margin + img.getHeight()),
										img.getWidth(), img.getHeight());
		
		//Clip area and cursor area
		int heightOffset = tileHeightLimit * frames.getHeightPerLevel();
		
		// The grid clip reaches up and to the right by the greatest raised tile height, so tall
		// tiles are fully repainted.
		raisedGridClip = new Rectangle(gridArea.x, gridArea.y - heightOffset, gridArea.width + heightOffset,
				gridArea.height + heightOffset);
		// The control clip is the union of every control, padded by the outline thickness so the
		// outlines are covered too.
		allFieldClipArea = new Rectangle(levelSetName);
		allFieldClipArea.add(levelNumberBg);
		for (int i = 0; i < buttonLocations.length; i++) //Add all buttons
			allFieldClipArea.add(buttonLocations[i]);
		allFieldClipArea.x = allFieldClipArea.x - buttonBorderThickness;
		allFieldClipArea.y = allFieldClipArea.y - buttonBorderThickness;
		allFieldClipArea.width = allFieldClipArea.width + (buttonBorderThickness * 2);
		allFieldClipArea.height = allFieldClipArea.height + (buttonBorderThickness * 2);
		
		//Clear unusable buttons if the level set is read only
		if (readOnly)
		{
			// This runs after the clip is built, so the old save spots are still repainted. A
			// zero-size rectangle never contains a point, so these buttons cannot be hovered or
			// clicked.
			buttonLocations[SAVECLOSE] = buttonLocations[SAVE] = new Rectangle(-1, -1, 0, 0);
		}
	}
	
	
/*
 * METHOD: CTRLBORDERSPACING
 * 
 * Returns the proper x value for a button based on its width when drawn on the control
 * bar.
*/
	/**
	 * Returns the proper x value for a button based on its width when drawn centered on the control
     * bar.
	 * 
	 * @param imageWidth The width of the image used to calculate the spacing
	 * 
	 * @return The X value to use, based on the offset and widths
	*/
	private int ctrlBorderSpacing(int imageWidth)
	{
		// Centres a button of the given width horizontally in the control bar.
		return (frames.getCtrlOffset().width - imageWidth) / 2 + frames.getCtrlOffset().x;
	}
}
