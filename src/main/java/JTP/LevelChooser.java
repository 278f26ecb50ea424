package JTP;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class LevelChooser
{
    public static final int NONE = -1;

    public static final int FIRST = 0;            
    public static final int PREVIOUS = 1;
    public static final int NEXT = 2;
    public static final int LAST = 3;
    public static final int PLAY = 4;
    public static final int CLOSE = 5;
    
    public static final int LEVEL_CHANGED = 0;
    public static final int LEVEL_CHOSEN = 1;
    public static final int EXIT = 2;
    
    //level set indices
    public static final int SINGLE = 0;
    public static final int COOP = 1;
    public static final int CUSTOM = 2;
    
    private static final Rectangle levelBig = new Rectangle(0, 0, 625, 625);
    private static final Rectangle levelBigOffset = new Rectangle(0, 25, 0, 0);
    private static final Rectangle levelSmall = new Rectangle(0, 0, 375, 375);
    private static final Rectangle levelMicro = new Rectangle(0, 0, 125, 125);
    private static final int buttonSpacing = 20;
    private static final int previewSpacing = 50;
    private static final int previewHorizontalOffset = -85;
    private static final int previewBorderOffset = 10;
    private static final int previewBorderOffsetSub = 15;
    private static final int previewBorderCurvature = 15;
    private static final float previewBorderThickness = 3f;
    private static final Color previewBorderColor = new Color(245, 186, 92);
    
    private LevelSet[] levelSet;
    private int levelSetIndex = SINGLE;
    private int levelIndex;
    private int oldLevelIndex;
    private int maxAllowedLevel;
    private BufferedImage[] levelPreview;//[0] = previous, [1] = current, [2] = next
    private BufferedImage[] scaledLevelPreview;//[0] = previous, [1] = current, [2] = next
    private TilePainter tPainter;
    private ScreenFrames frames;
    private Images imgData;
    private Rectangle[] buttonLocations;
    private Rectangle[] levelPreviewLocations;  
    private Rectangle levelString;
    private Rectangle previewBorder;
    private Point levelStringOffset;
    private Font txtFont;
    private Color txtColor;
    private int activeButton;
    private int pressedButton;
    private int oldButton;    
    private boolean lastUpdateWasKeyPress;
    private boolean customSetAsTwoPlayer;
    private boolean twoPlayer;
    private Stroke previewBorderStroke;
		
    public LevelChooser(TilePainter tPainter, Images imgData, ScreenFrames frames, LevelSet[] levelSet, Font txtFont, Color txtColor, Graphics2D g)
	{
        this.tPainter = tPainter;
        this.imgData = imgData;
        this.frames = frames;
        // The chooser keeps its own slots, so a custom set never replaces a built-in one.
        this.levelSet = new LevelSet[] {levelSet[SINGLE], levelSet[COOP], null};
        this.txtFont = txtFont;
        this.txtColor = txtColor;
        oldButton = NONE;
        pressedButton = NONE;
        activeButton = NONE;
        twoPlayer = false;
        customSetAsTwoPlayer = false;
        lastUpdateWasKeyPress = false;
        reset();
        calculateGeometry(g);
        
        //preview images are created once here, not on the fly
        levelPreview = new BufferedImage[3];
        for(int i = 0; i < 3; i++)
		{
            levelPreview[i] = new BufferedImage(levelBig.width, levelBig.height, BufferedImage.TYPE_INT_ARGB);
        }
        scaledLevelPreview = new BufferedImage[3];
        scaledLevelPreview[0] = new BufferedImage(levelMicro.width, levelMicro.height, BufferedImage.TYPE_INT_ARGB);
        scaledLevelPreview[1] = new BufferedImage(levelSmall.width, levelSmall.height, BufferedImage.TYPE_INT_ARGB);
        scaledLevelPreview[2] = new BufferedImage(levelMicro.width, levelMicro.height, BufferedImage.TYPE_INT_ARGB);
        
        previewBorderStroke = new BasicStroke(previewBorderThickness);
    }
    
    public void setCustomLevelSet(LevelSet set, boolean customSetAsTwoPlayer) throws NullPointerException
	{
        if(set != null)
		{
            levelSet[CUSTOM] = set;
            this.customSetAsTwoPlayer = customSetAsTwoPlayer;
        }
        else
		{
            throw new NullPointerException("ls is null");
        }
    }
    
    public void setLevelSet(int index) throws IllegalArgumentException, NullPointerException
	{
        if(index >= SINGLE && index <= CUSTOM)
		{
            // CUSTOM may only be chosen after setCustomLevelSet has stored a set, since reset()
            // reads its size.
            if(index != CUSTOM || levelSet[CUSTOM] != null)
			{
                levelSetIndex = index;
                reset();
            }
            else
			{
                throw new NullPointerException("Custom levelset does not exist");
            }
        }
        else
		{
            throw new IllegalArgumentException("Invalid levelset index");
        }
    }
    
    public void drawAll(Graphics2D g)
	{
        frames.drawAll(true, g);
        frames.setRenderingHints(g, true);
        Geom.drawRoundRect(previewBorder, previewBorderCurvature, previewBorderColor, previewBorderStroke, g);
        frames.setRenderingHints(g, false);
        
        drawPreviews(g);
        
        drawButtons(g);
        
        g.setFont(txtFont);
        Geom.drawString("Level " + Integer.toString(levelIndex + 1), levelString.getLocation(), levelStringOffset, txtColor, g);
    }
    
    private void getPreviews()//Provides the preview images for a level, e.g. when using LEFT or RIGHT, without recreating them each time
	{
        //determines whether the level changed
        //if the new level is the next or previous one, reuses the existing images
        boolean loadNext = true;
        boolean loadCurrent = true;
        boolean loadPrevious = true;
        // oldLevelIndex starts at -2 after reset(), which never equals a valid index, so the first
        // draw after a reset loads all three previews.
        if(levelIndex != oldLevelIndex)
		{
            // A step of exactly one reuses two of the three images by rotating the array; larger
            // jumps (first, last, ±10) fall through and redraw all three.
            if(levelIndex == oldLevelIndex - 1)
			{              
                //reuses 2 images by shifting them right
                BufferedImage image = levelPreview[2];
                levelPreview[2] = levelPreview[1];
                levelPreview[1] = levelPreview[0];
                levelPreview[0] = image;
                loadNext = false;
                loadCurrent = false;
            }
            else if(levelIndex == oldLevelIndex + 1)
			{
                //reuses 2 images by shifting them left
                BufferedImage image = levelPreview[0];
                levelPreview[0] = levelPreview[1];
                levelPreview[1] = levelPreview[2];
                levelPreview[2] = image;
                
                loadPrevious = false;
                loadCurrent = false;
            }
            
            //creates the images that are still needed
            if(loadPrevious && levelIndex > FIRST)levelPreview[0] = getPreview(levelPreview[0], levelIndex - 1);
            if(loadCurrent)levelPreview[1] = getPreview(levelPreview[1], levelIndex);
            if(loadNext && levelIndex < maxAllowedLevel)levelPreview[2] = getPreview(levelPreview[2], levelIndex + 1);
            
            oldLevelIndex = levelIndex;
        }
    }
    
    /**
     * Draws into the given buffer and returns that same buffer; callers store the result back into
     * the slot they passed.
     */
    private BufferedImage getPreview(BufferedImage image, int index)//creates the chosen preview images
	{
        Graphics2D g = image.createGraphics();
        
        // Clearing with AlphaComposite.Clear makes the whole buffer transparent, so tiles from the
        // previous level held in this recycled image do not show through.
        g.setComposite(AlphaComposite.Clear);
        g.fill(levelBig);
        g.setComposite(AlphaComposite.SrcOver);
        
        // The media merge is toggled only around this one index in the SINGLE set and toggled back
        // right after drawing, so it is never left changed.
        if(index == GamePlayer.MEDIAMERGE_LEVEL && levelSetIndex == SINGLE)
		{
            imgData.toggleMediaMerge();//toggles the merge before drawing
        }
        
        Level level = levelSet[levelSetIndex].getLevel(index);
        // Tiles are drawn at full size into the 625x625 buffer, 25 px lower through
        // levelBigOffset; drawPreview scales the result down.
        tPainter.drawTiles(level.getTiles(), levelBigOffset, 40, null, null, null, level.getStart2(), twoPlayer, level.hasEqualStarts(), false, g);
            
        if(index == GamePlayer.MEDIAMERGE_LEVEL && levelSetIndex == SINGLE)
		{
            imgData.toggleMediaMerge();//toggles the merge back after drawing
        }
        
        return image;
    }
    
    /**
     * Redraws only the buttons whose highlight changed since the last updateUI; nothing is redrawn
     * when the active button stayed the same.
     */
    public void drawUpdate(Graphics2D g)
	{
        if(oldButton != activeButton)
		{
            //redraws only the areas of the old and new buttons
            if(activeButton != NONE)drawButton(activeButton, true, g);
            if(oldButton != NONE)drawButton(oldButton, false, g);
        }
    }
    
    private void drawPreviews(Graphics2D g)
	{
        getPreviews();
        if(levelIndex > FIRST)drawPreview(0, g);
        drawPreview(1, g);
        if(levelIndex < maxAllowedLevel)drawPreview(2, g);
    }
    
    private void drawPreview(int index, Graphics2D g)
    {
        // Scaled buffers differ in size: slot 1 is 375x375, slots 0 and 2 are 125x125, which match
        // the sizes in levelPreviewLocations.
        Graphics2D previewGraphics = scaledLevelPreview[index].createGraphics();
        //clears/refreshes the image
        previewGraphics.setComposite(AlphaComposite.Clear);
        // Filling levelSmall also covers the smaller 125x125 buffers, since the fill is clipped to
        // the image.
        previewGraphics.fill(levelSmall);
        previewGraphics.setComposite(AlphaComposite.SrcOver);
        previewGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        previewGraphics.drawImage(levelPreview[index], 0, 0, levelPreviewLocations[index].width, levelPreviewLocations[index].height, null);
            
        Geom.drawImage(scaledLevelPreview[index], levelPreviewLocations[index], null, g);
    }
    
    private void drawButtons(Graphics2D g)
	{
        for(int i = 0; i < buttonLocations.length; i += 1)
		{
            drawButton(i, i == activeButton, g);
        }
    }
    
    /**
     * Indices below PLAY are the four image buttons; image O_FIRST + index picks the icon, so
     * FIRST..LAST map to images O_FIRST..O_LAST.
     */
    private void drawButton(int index, boolean selected, Graphics2D g)
	{
        if(index < PLAY)
		{
            g.drawImage(imgData.getImage(Images.O_3D, selected), null, buttonLocations[index].x, buttonLocations[index].y + 6);
            // When not selected a second background is drawn 5 px right and 5 px up, and the icon
            // moves up and right with it, giving a raised look.
            if(!selected)g.drawImage(imgData.getImage(Images.O_3D, selected), null, buttonLocations[index].x + 5, buttonLocations[index].y + 1);
            g.drawImage(imgData.getImage(Images.O_FIRST + index, selected), null, buttonLocations[index].x + (selected ? 5 : 10), buttonLocations[index].y + (selected ? 5 : 0));
        }
        else
		{
            tPainter.drawMenuString(index == PLAY ? "PLAY" : "BACK", !selected, buttonLocations[index], g);
        }
    }
    
    /**
     * For SINGLE and COOP the start level is the reached level, clamped to the set size; for
     * example, a reached level of 12 in a 10-level set gives index 9.
     */
    private void reset()
	{
        //resets the level to the default (the last level reached in the chosen level set)
        if(levelSetIndex != CUSTOM)
		{
            // The progress flag is true for any set other than SINGLE; here that can only be COOP.
            maxAllowedLevel = ProgressHandler.getReachedLevel(levelSetIndex != SINGLE);
            if(maxAllowedLevel >= levelSet[levelSetIndex].getSize())
			{
                //limited to the last level of the set
                maxAllowedLevel = levelSet[levelSetIndex].getSize() - 1;
            }
            levelIndex = maxAllowedLevel;
            twoPlayer = levelSetIndex == COOP;
        }
        else
		{
            // A custom set always starts at FIRST and allows every level, with no progress limit.
            maxAllowedLevel = levelSet[CUSTOM].getSize() - 1;
            levelIndex = FIRST;
            twoPlayer = customSetAsTwoPlayer;
        }
        oldLevelIndex = -2;
    }
    
    /**
     * Returns the screen area to repaint, or null when the highlight did not change or the point
     * is null.
     */
    public Rectangle updateUI(Point point)
	{
        lastUpdateWasKeyPress = false;
        if(point == null)return null;
        oldButton = activeButton;
        //finds the button under the mouse pointer
        activeButton = NONE;
        for(int i = 0; i < buttonLocations.length; i += 1)
		{
            if(buttonLocations[i].contains(point))
			{
                activeButton = i;
                break;
            }
        }
        //while a button is held down, only it can be active
        if(pressedButton != NONE && activeButton != pressedButton)activeButton = NONE;
        
        if(oldButton == activeButton)
		{
            //nothing changed, no redraw needed
            return null;
        }
        else if(oldButton == NONE)
		{
            //otherwise returns the button that needs redrawing
            return buttonLocations[activeButton];
        }
        
        else if(activeButton == NONE)
		{
            return buttonLocations[oldButton];//same as above
        }
        
        else
		{//the usual case when the mouse moves from one button to another
            // The union covers both buttons so that one repaint clears the old highlight and draws
            // the new one.
            return buttonLocations[activeButton].union(buttonLocations[oldButton]);
        }
    }
    
    public int clickResult(Point point)
	{
        int result = NONE;
        // A click counts only if release happens over the same button that was pressed, because
        // updateUI clears activeButton when it leaves that button.
        if(pressedButton != NONE && pressedButton == activeButton)//checks that press and release hit the same button
		{
            //defines the action based on the pressed button
            //if it changes the level, the label has to be updated if the action succeeded
            switch(pressedButton)
			{
                case FIRST:
                    if(jumpToStart())result = LEVEL_CHANGED;
                    break;
                case PREVIOUS:
                    if(changeActiveLevel(-1))result = LEVEL_CHANGED;
                    break;
                case NEXT:
                    if(changeActiveLevel(1))result = LEVEL_CHANGED;
                    break;
                case LAST:
                    if(jumpToEnd())result = LEVEL_CHANGED;
                    break;
                case PLAY:
                    result = PLAY;
                    break;
                case CLOSE:
                    result = CLOSE;
                    break;
                default:
                    break;
            }
        }
        // The press is always cleared, even when the release did not hit the button.
        pressedButton = NONE;
        return result;
    }
    
    public int getChosenLevel()
	{
        //returns the chosen level
        return levelIndex;
    }
    
    public void mousePressed(int button, Point point)
	{
        // After keyboard use activeButton may be stale, so it is recomputed from the mouse point
        // before the press is recorded.
        if(lastUpdateWasKeyPress)
		{//after keyboard use, updates the active button from the mouse position
            updateUI(point);
        }
        // Only the left mouse button arms a press; other buttons leave pressedButton unchanged.
        if(button == MouseEvent.BUTTON1)pressedButton = activeButton;//stores the button pressed with the left mouse button
    }
    
	//handles a key press and returns the result
    public int keyResult(int keyCode)
	{
        lastUpdateWasKeyPress = true;
        int result = NONE;
        switch(keyCode)
		{
            case KeyEvent.VK_LEFT:
                if(changeActiveLevel(-1))result = LEVEL_CHANGED;
                break;
            case KeyEvent.VK_RIGHT:
                if(changeActiveLevel(1))result = LEVEL_CHANGED;
                break;
            case KeyEvent.VK_DOWN:
                // Up and down move by ten levels; setLevelIndex clamps to the ends, so from level
                // 3 DOWN goes to FIRST.
                if(changeActiveLevel(-10))result = LEVEL_CHANGED;
                break;
            case KeyEvent.VK_UP:
                if(changeActiveLevel(10))result = LEVEL_CHANGED;
                break;
            case KeyEvent.VK_F9:case KeyEvent.VK_ESCAPE:
                result = CLOSE;
                break;
            case KeyEvent.VK_ENTER:
                result = PLAY;
                break;
            default:
                break;
        }
        return result;
    }
    
    private boolean changeActiveLevel(int i)
	{
        // Returns false only at an end when moving past it, so a partial jump near an end still
        // counts as a change.
        if((levelIndex == FIRST && i < 0) || (levelIndex == maxAllowedLevel && i > 0))return false;
        setLevelIndex(levelIndex + i);
        return true;
    }
    
    private boolean jumpToStart()
	{
        if(levelIndex > FIRST)
		{
            setLevelIndex(FIRST);
            return true;
        }
        return false;
    }
    
    private boolean jumpToEnd()
	{
        if(levelIndex < maxAllowedLevel)
		{
            setLevelIndex(maxAllowedLevel);
            return true;
        }
        return false;
    }
    
    private void setLevelIndex(int i)
	{
        // oldLevelIndex is left to getPreviews, which sets it to the level its images were drawn
        // for, so several changes before a draw are not taken for a step of one.
        levelIndex = i;
        if(levelIndex < 0)
		{
            levelIndex = 0;
        }
        else if(levelIndex > maxAllowedLevel)
		{
            levelIndex = maxAllowedLevel;
        }
    }
    
    private void calculateGeometry(Graphics2D g)
	{
        levelPreviewLocations = new Rectangle[3];
        buttonLocations = new Rectangle[6];
        
        // Sizing to a two-digit label keeps the text position fixed; a three-digit level number
        // would be wider than this box.
        Rectangle textBounds = Geom.calcTextBounds("Level 99", txtFont, g);//uses "Level 99" so that the label position does not depend on the level number

        //levelString is centred horizontally in drawArea
        levelStringOffset = textBounds.getLocation();
        levelString = new Rectangle(frames.getDrawArea().x + (frames.getDrawArea().width - textBounds.width) / 2, frames.getCtrlOffset().y + frames.getBorderSpacing() / 2, textBounds.width, textBounds.height);
        
        //the current level is centred
        levelPreviewLocations[1] = new Rectangle(frames.getDrawArea().x + (frames.getDrawArea().width - levelSmall.width) / 2, levelString.y + levelString.height + frames.getBorderSpacing() / 2, levelSmall.width, levelSmall.height);
        // The border is a square that sits 10 px outside the preview on the left and top, shifted
        // down 15 px, with its side shrunk by 15; for a 375 preview the side is 375 + 20 - 15 =
        // 380.
        previewBorder = new Square(levelPreviewLocations[1].x - previewBorderOffset, levelPreviewLocations[1].y - previewBorderOffset + previewBorderOffsetSub, levelPreviewLocations[1].width + 2 * previewBorderOffset - previewBorderOffsetSub);
        
        //the previous and next levels on either side of the central one
        levelPreviewLocations[0] = new Rectangle(levelPreviewLocations[1].x - (previewSpacing + levelMicro.width), (frames.getDrawArea().height - levelMicro.height) / 2 + previewHorizontalOffset, levelMicro.width, levelMicro.height);
        levelPreviewLocations[2] = new Rectangle(levelPreviewLocations[1].x + levelPreviewLocations[1].width + previewSpacing, levelPreviewLocations[0].y, levelMicro.width, levelMicro.height);

        int buttonSize = frames.getTileSize() + 10;//button size depends on the tile size
            
        //4 buttons in a row, centred under the current level
        buttonLocations[FIRST] = new Square(levelPreviewLocations[1].x + (levelPreviewLocations[1].width - (buttonSize * 4 + 3 * buttonSpacing)) / 2, levelPreviewLocations[1].y + levelSmall.height + buttonSpacing, buttonSize);
            
        //each further button to the right of the previous one
        for(int i = 1; i < buttonLocations.length - 1; i += 1)
		{
            buttonLocations[i] = new Square(buttonLocations[i - 1].x + buttonLocations[i - 1].width + buttonSpacing, buttonLocations[i - 1].y, buttonSize);
        }

        //2 text buttons: play and back
        buttonLocations[PLAY] = new Rectangle(frames.getDrawArea().x + (frames.getDrawArea().width - Geom.getTileButtonWidth("Play", true, frames)) / 2, buttonLocations[FIRST].y + buttonLocations[FIRST].height + buttonSpacing, Geom.getTileButtonWidth("Play", true, frames), frames.getTileSize() + 10);
        // CLOSE has the same size as PLAY and sits directly under it.
        buttonLocations[CLOSE] = new Rectangle(buttonLocations[PLAY].x, buttonLocations[PLAY].y + buttonLocations[PLAY].height + buttonSpacing, buttonLocations[PLAY].width, buttonLocations[PLAY].height);
    }
}
