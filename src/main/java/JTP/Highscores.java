/*
 * Shows the single-player or co-op high-score table with a close button and 1P/2P toggle buttons,
 * and takes the player's name for a new entry. Mouse input passes through updateUI, which tracks
 * hover and returns the area to repaint, then mousePressed, which records the pressed button, then
 * clickResult, which acts only if press and release land on the same button. Keys go through
 * keyResult and keyTypedResult, which return the result constants for the caller to act on. When a
 * game ends, dealWithScore loads progress and, if the score qualifies, inserts a placeholder row
 * and turns on addScoreMode, in which only the close button responds.
 */
package JTP;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JOptionPane;

public class Highscores
{			
	/**
	 * Result codes returned by clickResult and keyResult; CLOSE, SINGLE and COOP equal the indices
	 * of their buttons, so clickResult can return the pressed index directly.
	 */
	public static final int NONE = -1;
	public static final int CLOSE = 0;	// closes highscores window
	public static final int SINGLE = 1;	// displays single player highscores
	public static final int COOP = 2;	// displays co-operative two-player highscores
	public static final int SCORE_SET = 3;
	public static final int NAME_CHANGED = 4;
	
	private Rectangle[] buttons;			// 0: close, 1: 1P, 2: 2P
	private ScreenFrames frames;
	private TilePainter tPainter;
	/**
	 * activeButton is the hovered button; oldButton is the previous hover, which drawUpdate
	 * compares against it; newScoreIndex is the table row returned by isHighScoreWhere.
	 */
	private int		activeButton, // -1 for no button, which can be dealt with by simply accepting clicks outside the drawn buttons 
					pressedButton, // as above
					oldButton = -1,
					newScoreIndex,
					newScore,
					maxChars,
					buttonBorderThickness;
	private Color buttonBorderColor;
	private Stroke buttonBorderStroke;
	private Images imgData;
	private	boolean showing2PScores,
					addScoreMode; // indicates if we're expecting new super scores!
	/**
	 * Cached table; null makes drawHighscores load it again on the next draw.
	 */
	private Progress progress;
	private String enteredName;

	public Highscores(Images imgData, ScreenFrames frames, TilePainter tPainter, Color buttonBorderColor, float buttonBorderThickness, int buttonSpacing, int maxChars)
	{
		pressedButton = activeButton = -1;
		this.imgData = imgData;
		this.frames = frames;
		this.tPainter = tPainter;
		this.buttonBorderColor = buttonBorderColor;
		// The rounded thickness is used for the pixel offsets of the border in drawAll, while the
		// stroke keeps the float width.
		this.buttonBorderThickness = Math.round(buttonBorderThickness);
		buttonBorderStroke = new BasicStroke(buttonBorderThickness);
		this.maxChars = maxChars;
		// Needs imgData and frames to be set first, since the button sizes come from the images
		// and the frame layout.
		calculateGeometry(buttonSpacing);
	}
	
	// returns the area which needs to be refreshed as result of UI update
	public Rectangle updateUI(Point mouse)
	{
		// A null mouse returns early without touching oldButton or activeButton.
		if (mouse == null)	// mouse exited from screen
			return null;
		
		oldButton = activeButton;
		activeButton = -1;
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i].contains(mouse))
			{
				activeButton = i;
				break;
			}
		// During name entry only the close button can be hovered, so 1P/2P can never be clicked
		// then.
		if (addScoreMode && activeButton != 0)
			activeButton = -1;
		// While a button is held, only that button can be highlighted; dragging off it clears the
		// hover, so releasing elsewhere does nothing.
		if (pressedButton != -1 && activeButton != pressedButton)
			activeButton = -1;
		
		// Example: moving from close (0) to 1P (1) returns the union of both rectangles; moving
		// from nothing to close returns only the close rectangle.
		if (oldButton == activeButton)
			return null;
		else if (oldButton == -1)
			return buttons[activeButton];
		else if (activeButton == -1)
			return buttons[oldButton];
		return buttons[oldButton].union(buttons[activeButton]);
	}

	public void set2PTableAsActive(boolean is2PActive)
	{
		showing2PScores = is2PActive;
	}
	
	public int clickResult(Point mouse)
	{
		int result = NONE;
		// Fires only when the release happens over the same button the press was on.
		if (pressedButton != -1 && pressedButton == activeButton)
			result = pressedButton;
		
		switch (result)
		{
		case NONE: break;
		case CLOSE: resetHighscoreState(); break;
		case SINGLE: showing2PScores = false; break;
		case COOP: showing2PScores = true; break;
		}
		
		// The press is cleared whatever the result, so each press yields at most one click.
		pressedButton = -1;
		return result;
	}
	
	private void resetHighscoreState()
	{
		// Dropping progress forces a reload on the next draw, which discards any placeholder row.
		progress = null;
		showing2PScores = false;
		addScoreMode = false;
	}
	
	public void mousePressed(int mouseButton, Point mouse)
	{
		// Only the left button counts; pressing outside every button records -1.
		if (mouseButton == MouseEvent.BUTTON1)
			pressedButton = activeButton;
	}
	
	public int keyResult(int keyCode, Component parentComponent)
	{
		if (addScoreMode)
		{
			switch (keyCode)
			{
			case KeyEvent.VK_F9:
				resetHighscoreState();
				return CLOSE;
							
			case KeyEvent.VK_ENTER:
				// Surrounding spaces are removed; a name left empty becomes "Anonymous".
				enteredName = enteredName.trim();
				if (enteredName.length() == 0)
					enteredName = "Anonymous";
				
				// add score to highscore table
				progress = ProgressHandler.loadProgress();
				// The cached progress holding the placeholder row is replaced by the result of
				// loadProgress before the named entry is added.
				progress.addHighScore(showing2PScores, newScore, enteredName);
				
				try {
					ProgressHandler.saveProgress(progress);
				} catch (IOException e1) {
					// A failed save only shows this dialog; SCORE_SET is still returned and the
					// entry stays in memory.
					JOptionPane.showMessageDialog(parentComponent, "Could not save highscores (to progress.dat)", "Tile Pile - Highscore error", JOptionPane.ERROR_MESSAGE, imgData.getIcon(Images.O_ERROR));
				}
				addScoreMode = false;
				
				return SCORE_SET;
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_BACK_SPACE:
				// With an empty name the key falls through to NONE.
				if (enteredName.length() > 0)
				{
					enteredName = enteredName.substring(0, enteredName.length() - 1);
					return NAME_CHANGED;
				}
				break;
			case KeyEvent.VK_ESCAPE:
				// Dropping progress removes the placeholder on the next draw, while the table type
				// stays selected.
				addScoreMode = false;
				progress = null;
				return SCORE_SET;
			}
		}
		else
		{
			switch (keyCode)
			{
			case KeyEvent.VK_F9:
				resetHighscoreState();
				return CLOSE;
			
			case KeyEvent.VK_ESCAPE:
				resetHighscoreState();
				return CLOSE;
			
			case KeyEvent.VK_ENTER:
				// Outside name entry, Enter toggles between the single and co-op tables.
				showing2PScores = !showing2PScores;
				return showing2PScores ? COOP : SINGLE;
			}
		}
		return NONE;
	}
	
	public int keyTypedResult(char keyChar)
	{
		if (addScoreMode)
		{
			// Example: with maxChars 10, once ten characters are entered, further keys return
			// NONE.
			if (isValidHighscoreChar(keyChar) && enteredName.length() < maxChars)
			{
				enteredName += keyChar;
				return NAME_CHANGED;
			}
		}
		return NONE;
	}
	
	private static boolean isValidHighscoreChar(char c)
	{
		// all the allowed types, excluding control characters
		int type = Character.getType(c);
		// Accepts letters, digits, punctuation and math, currency and modifier symbols by Unicode
		// category, plus the plain space; other spaces, control and format characters are
		// rejected.
		return (type == Character.CURRENCY_SYMBOL |
				type == Character.DASH_PUNCTUATION |
				type == Character.DECIMAL_DIGIT_NUMBER |
				type == Character.CONNECTOR_PUNCTUATION |
				type == Character.FINAL_QUOTE_PUNCTUATION |
				type == Character.INITIAL_QUOTE_PUNCTUATION |
				type == Character.LETTER_NUMBER |
				type == Character.MATH_SYMBOL |
				type == Character.OTHER_LETTER |
				type == Character.START_PUNCTUATION |
				type == Character.OTHER_PUNCTUATION |
				type == Character.END_PUNCTUATION |
				type == Character.UPPERCASE_LETTER |
				type == Character.LOWERCASE_LETTER |
				type == Character.TITLECASE_LETTER |
				type == Character.MODIFIER_SYMBOL |
				c == ' ');
	}
	
	public void drawUpdate(Graphics2D g)
	{
		if (oldButton != activeButton)
		{
			// The new hover is drawn highlighted and the previous one plain; drawButton skips an
			// index of -1.
			drawButton(activeButton, true, g);
			drawButton(oldButton, false, g);
		}
	}

	// call this when the highscores window in opened after game is finished
	public void dealWithScore(boolean is2PGame, int newScore)
	{
		showing2PScores = is2PGame;
		progress = ProgressHandler.loadProgress();
		// A non-negative row index means the score qualifies.
		if ((newScoreIndex = progress.isHighScoreWhere(is2PGame, newScore)) >= 0)
		{
			addScoreMode = true;
			// add dummy highscore entry for name input - will be removed on escape, replaced with the real value on Return
			progress.addHighScore(showing2PScores, newScore, "PLACEHOLDER");
		}
		// The name is reset even when the score does not qualify.
		enteredName = new String();
		this.newScore = newScore;
	}
		
	public void drawAll(Graphics2D g)
	{
		// background frames
		frames.drawAll(true, g);
		
		drawHighscores(g);	// draws the highscore table
		
		if (!addScoreMode)
		{
			// draw the border for the active "table button" (1P/2P)
			if (frames.getRenderQuality() == ScreenFrames.RENDERING_BALANCED)
			{
				// The quality hints are raised only in balanced mode and are switched back off
				// after the border is drawn.
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			g.setColor(buttonBorderColor);
			g.setStroke(buttonBorderStroke);
			int activeTable = showing2PScores ? 2 : 1;
			// Example with thickness 2: the box starts 4 px left of and above the button and is 7
			// px wider and taller.
			g.drawRoundRect(buttons[activeTable].x - (buttonBorderThickness + 2), buttons[activeTable].y - (buttonBorderThickness + 2), buttons[activeTable].width + (buttonBorderThickness - 1) * 2 + 5,
					buttons[activeTable].height + (buttonBorderThickness - 1) * 2 + 5, 8, 8);
			if (frames.getRenderQuality() == ScreenFrames.RENDERING_BALANCED)
			{
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			}
			// draw the table type buttons
			drawButton(1, activeButton == 1, g);
			drawButton(2, activeButton == 2, g);
		}
		
		// The close button is drawn in both modes.
		drawButton(0, activeButton == 0, g);
	}
	
	private void drawButton(int buttonIndex, boolean isActive, Graphics2D g)
	{
		if (buttonIndex != -1)
			Geom.drawImage(imgData.getOtherImage(buttonIndex, isActive), buttons[buttonIndex], null, g);
	}

	private void drawHighscores(Graphics2D g)
	{
		boolean first = true;
		
		if (progress == null)
			progress = ProgressHandler.loadProgress();
		// Row i is drawn at grid y + 5 + (8 - i) * 60, so row 8 is at the top (+5) and row 0 at
		// +485; first is true only for row 8.
		for (int i = 8; i >= 0; i--)	// start from end to have the highest highscore drawn last
		{
			String name = progress.getName(showing2PScores, i);
			int score = progress.getScore(showing2PScores, i);
			boolean isEnterField;
			
			// The entry row shows the typed name and the new score in place of the placeholder.
			if (addScoreMode && i == newScoreIndex)
			{
				name = enteredName;
				score = newScore;
				isEnterField = true;
			}
			else
				isEnterField = false;
			
			// Rows without a name are skipped.
			if (name != null)
			{
				tPainter.drawScoreString(name, isEnterField, first, frames.getGridArea().x, frames.getGridArea().y + 5 + (8 - i) * 60, g);
				// The score is right-aligned at 40 px per character; for example, 1200 starts 160
				// px left of the right edge, minus twice the border spacing.
				tPainter.drawScoreString(String.valueOf(score), false, first, frames.getCtrlOffset().x + frames.getCtrlOffset().width - frames.getBorderSpacing() * 2 - String.valueOf(score).length() * 40, frames.getGridArea().y + 5 + (8 - i) * 60, g);
			}
			first = false;
		}
	}

	private void calculateGeometry(int buttonSpacing)
	{
		buttons = new Rectangle[3];	// 0 for close, 1 for 1P, 2 for 2P

		BufferedImage img = imgData.getImage(Images.O_CLOSE);
		// The close button is anchored in the bottom-right corner of the control area, inset by
		// the border spacing.
		buttons[0] = new Rectangle(frames.getCtrlOffset().x + frames.getCtrlOffset().width - frames.getBorderSpacing() - img.getWidth(), frames.getCtrlOffset().y + frames.getCtrlOffset().height - frames.getBorderSpacing() - img.getHeight(), img.getWidth(), img.getHeight());
		img = imgData.getImage(Images.O_2P);
		// 2P sits left of close and 1P left of 2P, so these must be computed in this order.
		buttons[2] = new Rectangle(buttons[0].x - (img.getWidth() + buttonSpacing), buttons[0].y, img.getWidth(), img.getHeight());
		img = imgData.getImage(Images.O_1P);
		buttons[1] = new Rectangle(buttons[2].x - (img.getWidth() + buttonSpacing), buttons[2].y, img.getWidth(), img.getHeight());
	}
}
