package JTP;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Computes and draws the rounded frames that split the screen into the Maze area and the control
 * section. Every rectangle is worked out once in the constructor, and setCtrlFrameType only
 * chooses which set drawAll draws.
 */
public class ScreenFrames {
    /**
     * Rendering quality property value.
     * <p>
     * Give top priority to rendering speed.
     */
    public static final int RENDERING_SPEED = 0;
    /**
     * Rendering quality property value.
     * <p>
     * Balance rendering speed and quality.
     */
    public static final int RENDERING_BALANCED = 1;
    /**
     * Rendering quality property value.
     * <p>
     * Give top priority to rendering quality.
     */
    public static final int RENDERING_QUALITY = 2;
    
    /**
     * Control frame configuration.
     * <p>
     * The Maze frame is used as the control frame.
     * <p>
     * @see setCtrlFrameType
     */
    public static final int CTRL_NONE = -1;
    /**
     * Control frame configuration.
     * <p>
     * Use the 1P Normal game state frame configuration.
     */
    public static final int CTRL_P_NORMAL = 0;
    /**
     * Control frame configuration.
     * <p>
     * Use the 1P Challenge game state frame configuration.
     */
    public static final int CTRL_P_CHALLENGE = 1;
    /**
     * Control frame configuration.
     * <p>
     * Use the 2P Simultaneous game state frame configuration.
     */
    public static final int CTRL_P_SIMULTANEOUS = 2;
    /**
     * Control frame configuration.
     * <p>
     * Use the 2P Alternate game state frame configuration.
     */
    public static final int CTRL_P_ALTERNATE = 3;
    /**
     * Control frame configuration.
     * <p>
     * Use the Main Menu control frame.
     */
    public static final int CTRL_DEFAULT = 4;
    /**
     * Control frame configuration.
     * <p>
     * Use the Editor control frame.
     */
    public static final int CTRL_EDITOR = 5;
    
    /**
     * The area used by all controls.
     * @see getWholeDrawArea
     */
    private Rectangle drawArea;
    
    /**
     * The area used by the Maze.
     * @see getGridArea
     */
    private Rectangle gridArea;
    
    /**
     * The dimensions of the frame used by the Maze.
     * @see getGridOffset
     */
    private Rectangle gridFrame;
    
    /**
     * The dimensions of the frame used by the control section in the Main Menu.
     * @see getCtrlOffset
     * @see drawAll
     */
    private Rectangle ctrlFrame;
    
    /**
     * The dimensions of the window when the Maze is used as one continuous frame.
     * @see getDrawArea
     */
    private Rectangle windowFrame;
    
    /**
     * The different frame configurations for the game states.
     * @see getGameCtrlOffset
     */
    private Rectangle[][] gameCtrlFrames;
    
    /**
     * The different frame configurations for the Editor.
     * @see getEditorCtrlOffset
     */
    private Rectangle[] editorCtrlFrames;
    
    /**
     * The stroke used by all frames.
     */
    private BasicStroke stroke;
    
    /**
     * The background colour of the frames.
     * @see setBgColor
     * @see getBgColor
     */
    private Color bgColor;
    
    /**
     * The colour of the Maze's frame.
     */
    private Color gridFrameColor;
    
    /**
     * The colour of the control frame.
     * @see getCtrlFrameColor
     */
    private Color ctrlFrameColor;
    
    /**
     * The spacing within and between all the frames.
     * @see getBorderSpacing
     */
    private int borderSpacing;
    
    /**
     * The curvature of the frames.
     */
    private int curvature;
    
    /**
     * The size of a tile within the Maze.
     * @see getTileSize
     */
    private int tileSize;
    
    /**
     * The height of each level on a tile within the Maze.
     * @see getHeightPerLevel
     */
    private int heightPerLevel;
    
    /**
     * The quality of rendering.
     * @see setRenderingHints
     * @see getRenderQuality
     */
    private int renderQuality;
    
    /**
     * The current configuration.
     * @see drawAll
     * @see setCtrlFrameType
     */
    private int ctrlFrameType;
          
    /**
     * Constructs a new ScreenFrames.
     * <p>
     * @param drawArea Rectangle for the drawArea.
     * @param gridFrame Rectangle for the gridFrame.
     * @param ctrlFrame Rectangle for the ctrlFrame.
     * @param editorCtrlHeights Heights for the frames of the editor control
     *                          section. x specifies the height of the first
     *                          frame and y the height of the second frame.
     * @param firstCtrlHeight The height of the first frame of the control
     *                        section in every game state configuration.
     * @param gameCtrlHeights One Point per game state configuration. x specifies
     *                        the height of the second frame and y the height of
     *                        the third frame of that configuration.
     * @param bgColor The background colour of the frames.
     * @param gridFrameColor The colour of the Maze's frame.
     * @param ctrlFrameColor The colour of the control frame.
     * @param borderSpacing The spacing within and between all of the frames.
     * @param curvature The curvature of the frames.
     * @param tileSize The size of a tile within the Maze.
     * @param heightPerLevel The height of each level on a tile within the Maze.
     * @param strokeWidth The width of the stroke used by all frames.
     * @throws NullPointerException If at least one of the parameters is null.
     * @throws IllegalArgumentException If at least one of the parameters is invalid.
     */
    public ScreenFrames(Rectangle drawArea, Rectangle gridFrame, Rectangle ctrlFrame,
                        Point editorCtrlHeights, int firstCtrlHeight, Point[] gameCtrlHeights,
                        Color bgColor, Color gridFrameColor, Color ctrlFrameColor,
                        int borderSpacing, int curvature, int tileSize, int heightPerLevel, float strokeWidth)
                 throws NullPointerException, IllegalArgumentException {
        if (drawArea == null || gridFrame == null || ctrlFrame == null ||
            gridFrameColor == null || ctrlFrameColor == null)
            throw new NullPointerException("at least one parameter is null");
        
        // heightPerLevel and bgColor are not checked here. A tileSize below one, or a negative
        // spacing, curvature or stroke width, is rejected.
        if (borderSpacing < 0 || curvature < 0 || tileSize < 1 || strokeWidth < 0.0f)
            throw new IllegalArgumentException("at least one parameter is invalid");
        
        this.stroke = new BasicStroke(strokeWidth);
        this.drawArea = drawArea;
        this.gridFrame = gridFrame;
        this.ctrlFrame = ctrlFrame;
        this.bgColor = bgColor;
        this.gridFrameColor = gridFrameColor;
        this.ctrlFrameColor = ctrlFrameColor;
        this.borderSpacing = borderSpacing;
        this.curvature = curvature;
        this.tileSize = tileSize;
        this.heightPerLevel = heightPerLevel;
        /*
         * This is the default value.
         */
        renderQuality = RENDERING_BALANCED;
        
        try {
            // The JTP.RenderQuality system property overrides the default. When the property is
            // absent, the default string parses back to RENDERING_BALANCED. If reading or parsing
            // fails, the value set just above is kept.
            renderQuality = Integer.parseInt(System.getProperty("JTP.RenderQuality", Integer.toString(RENDERING_BALANCED)));
        } catch(SecurityException err) {
            System.out.println("Warning: Failed to read JTP.RenderQuality");
        } catch(NumberFormatException err) {
            System.out.println("Warning: Invalid JTP.RenderQuality value.");
        }
        
        // A value that parses but lies outside 0..2 also falls back to balanced. The rest of the
        // class then only sees the three known values.
        if (renderQuality < RENDERING_SPEED || renderQuality > RENDERING_QUALITY) {
            System.out.println("Warning: Invalid JTP.RenderQuality value.");
            renderQuality = RENDERING_BALANCED;
        }
                
        // One frame runs from the grid's left edge to the control frame's right edge, with the
        // grid's height. For example, grid x=10 and ctrl x=500, width 200 give a width of
        // 500-10+200 = 690.
        this.windowFrame = new Rectangle(gridFrame.x, gridFrame.y, ctrlFrame.x - gridFrame.x + ctrlFrame.width, gridFrame.height);
        this.gridArea = new Rectangle(this.gridFrame);
        // The inner Maze area is inset by borderSpacing on every side. A 400x300 frame with
        // spacing 8 becomes 384x284, shifted by 8 in x and y.
        this.gridArea.grow(-borderSpacing, -borderSpacing);
        
        gameCtrlFrames = new Rectangle[4][];
        // The bottom frame's height is fixed at 36 plus spacing above and below. With spacing 8
        // that is 52.
        int lastCtrlHeight = 36 + borderSpacing*2;
        
        // There is one configuration per CTRL_P_* value, 0 to 3, so gameCtrlHeights must hold at
        // least four Points. Each configuration has four frames.
        for (int i = 0; i < gameCtrlFrames.length; ++i) {
            gameCtrlFrames[i] = new Rectangle[4];
            gameCtrlFrames[i][0] = new Rectangle(ctrlFrame.x, ctrlFrame.y, ctrlFrame.width,
                                                 firstCtrlHeight);
        
            // Frames 1 and 2 stack under the previous frame with a borderSpacing gap. Frame 1
            // takes its height from the Point's x, frame 2 from its y.
            for (int j = 1; j < (gameCtrlFrames[i].length - 1); ++j) {
                gameCtrlFrames[i][j] = new Rectangle(ctrlFrame.x, gameCtrlFrames[i][j-1].y + gameCtrlFrames[i][j-1].height + borderSpacing,
                                                     ctrlFrame.width, getCoordinate(gameCtrlHeights[i], j));
            }
            
            // The last frame is anchored to the bottom of ctrlFrame, not placed below frame 2.
            gameCtrlFrames[i][3] = new Rectangle(ctrlFrame.x, ctrlFrame.y + ctrlFrame.height - lastCtrlHeight,
                                                 ctrlFrame.width, lastCtrlHeight);
        }
        
        editorCtrlFrames = new Rectangle[3];
        // The editor frames are separated by half the border spacing. The third frame takes the
        // remaining height. For ctrl height 500, spacing 8 and heights 100 and 150, the third
        // frame starts 258 below the top, is 242 high, and ends exactly at the bottom.
        editorCtrlFrames[0] = new Rectangle(ctrlFrame.x, ctrlFrame.y, ctrlFrame.width, editorCtrlHeights.x);
        editorCtrlFrames[1] = new Rectangle(ctrlFrame.x, editorCtrlFrames[0].y + editorCtrlFrames[0].height + borderSpacing/2,
                                            ctrlFrame.width, editorCtrlHeights.y);
        editorCtrlFrames[2] = new Rectangle(ctrlFrame.x, editorCtrlFrames[1].y + editorCtrlFrames[1].height + borderSpacing/2,
                                            ctrlFrame.width, ctrlFrame.height - (borderSpacing +
                                            editorCtrlFrames[0].height + editorCtrlFrames[1].height));
        
        // Starting as CTRL_NONE means getDrawArea returns windowFrame until a type is set.
        this.ctrlFrameType = CTRL_NONE;
    }
    
    /**
     * Index 1 selects x, and any other index selects y.
     */
    private int getCoordinate(Point p, int i) {
        if (i == 1)
            return p.x;
        return p.y;
    }
    
    /**
     * Retrieves the rendering quality of the ScreenFrames.
     * @see setRenderingHints
     * @return The rendering quality of the ScreenFrames.
     */
    public int getRenderQuality() {
        return renderQuality;
    }
    
    /**
     * Sets the type of control frame to be used. Each type provides a different
     * configuration for the frames.
     * <p>
     * @param ctrlFrameType Frame configuration that should be used.
     * @see drawAll
     * @see getCtrlFrameType
     * @see CTRL_*
     * <p>
     * @throws IllegalArgumentException If the type is invalid.
     */
    public void setCtrlFrameType(int ctrlFrameType) throws IllegalArgumentException {
        // Only -1 (CTRL_NONE) through 5 (CTRL_EDITOR) are accepted.
        if (ctrlFrameType < CTRL_NONE || ctrlFrameType > CTRL_EDITOR)
            throw new IllegalArgumentException("Frame type invalid");
        this.ctrlFrameType = ctrlFrameType;
    }
    
    /**
     * Retrieves the current frame configuration type.
     * @see setCtrlFrameType
     * @see CTRL_*
     * @return The current frame configuration type.
     */
    public int getCtrlFrameType() {
        return ctrlFrameType;
    }    
    
    /**
     * Draws all required frames, according to the currently set frame
     * configuration (set via setCtrlFrameType).
     * <p>
     * Will call setRenderingHints to apply the current rendering settings to the
     * Graphics2D.
     * <p>
     * This method is not meant for speed, but rather for convenience.
     * If the GameState's screen is scrolling, then this method should not be
     * called since it will draw the frame for the control section as well. This
     * results in a flicker of the control section.
     * <p>
     * No parameter checking is done.
     * @param clearBG true to draw the background, false otherwise. 
     * @param g The Graphics2D to draw to.
     * @see setCtrlFrameType
     * @see drawGridFrame
     * @see setRenderingHints
     */
    public void drawAll(boolean clearBG, Graphics2D g) {
        drawAll(clearBG, true, g);
    }
    
    /**
     * Draws all required frames, according to the currently set frame
     * configuration (set via setCtrlFrameType).
     * <p>
     * Will call setRenderingHints to apply the current rendering settings to the
     * Graphics2D.
     * <p>
     * This method is not meant for speed, but rather for convenience.
     * If the GameState's Maze is scrolling, then this method should not be
     * called since it will draw the frame for the control section as well. This
     * results in a flicker of the control section.
     * <p>
     * No parameter checking is done.
     * @param clearBG true to draw the background, false otherwise. 
     * @param includeThird If true, then the third frame will also be drawn.
     *                     If false, then the third frame will not be drawn.
     * @param g The Graphics2D to draw to.
     * @see setCtrlFrameType
     * @see drawGridFrame
     * @see setRenderingHints
     */
    public void drawAll(boolean clearBG, boolean includeThird, Graphics2D g) {
        // The background is filled before any frame, so the frames are drawn on top of it.
        if (clearBG)
            Geom.fillRect(drawArea, bgColor, g);
        
        // Hints are switched on only around the frame drawing and switched off again at the end of
        // the method.
        setRenderingHints(g, true);
        switch(ctrlFrameType) {
            // In CTRL_NONE a single frame spans both the grid and the control areas.
            case(CTRL_NONE):
                Geom.drawRoundRect(windowFrame, curvature, gridFrameColor, stroke, g);
                break;
            // The four game types share their drawing and differ only in which row of
            // gameCtrlFrames is used, since the type value is the row index.
            case(CTRL_P_NORMAL):
            case(CTRL_P_CHALLENGE):
            case(CTRL_P_SIMULTANEOUS):
            case(CTRL_P_ALTERNATE):
                Geom.drawRoundRect(gridFrame, curvature, gridFrameColor, stroke, g);
                for (int i = 0; i < gameCtrlFrames[ctrlFrameType].length; ++i) {
                    // Index 2 is the third frame. It is skipped when includeThird is false.
                    if (includeThird || (!includeThird && i != 2))
                        Geom.drawRoundRect(gameCtrlFrames[ctrlFrameType][i], curvature, ctrlFrameColor, stroke, g);
                }
                break;
            case(CTRL_DEFAULT):
                Geom.drawRoundRect(gridFrame, curvature, gridFrameColor, stroke, g);
                Geom.drawRoundRect(ctrlFrame, curvature, ctrlFrameColor, stroke, g);
                break;
            case(CTRL_EDITOR):
                Geom.drawRoundRect(gridFrame, curvature, gridFrameColor, stroke, g);
                for (int i = 0; i < editorCtrlFrames.length; ++i) {
                    Geom.drawRoundRect(editorCtrlFrames[i], curvature, ctrlFrameColor, stroke, g);
                }
                break;
        }
        setRenderingHints(g, false);
    }
    
    /**
     * Toggles the current rendering settings of the Graphics2D on and off.
     * <p>
     * @param g The Graphics2D whose rendering options should be changed.
     * @param on true to turn the rendering options on, false to turn them off.
     * @see getRenderQuality
     */
    public void setRenderingHints(Graphics2D g, boolean on) {
        // Only the balanced setting toggles hints. Speed and quality leave the Graphics2D as it
        // is, both on and off.
        if (renderQuality == ScreenFrames.RENDERING_BALANCED) {
            if (on) {
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }
    }
    
    /**
     * Draws only the Maze's frame. This method should be called whenever the
     * Maze's surface becomes dirty. It should also be called whenever the
     * Maze is scrolling but the control section is not.
     * <p>
     * This method does not toggle on and off the rendering settings. See
     * setRenderingHints for more information on how to toggle these settings.
     * <p>
     * No parameter checking is done.
     * @param clearBG true to draw the background, false otherwise.
     * @param g The Graphics2D to draw to.
     * @see setRenderingHints
     */
    public void drawGridFrame(boolean clearBG, Graphics2D g) {
        if (clearBG)
            Geom.fillRect(drawArea, bgColor, g);

        Geom.drawRoundRect(gridFrame, curvature, gridFrameColor, stroke, g);
    }
    
    /**
     * Retrieves the whole draw area used by all the frames.
     * @return The area used by all the frames.
     */
    public Rectangle getWholeDrawArea() {
        return drawArea;
    }
    
    /**
     * Retrieves the area used as the draw area of the Maze's frame.
     * <p>
     * This is the same as the result of the getGridOffset method when the
     * type is not set as CTRL_NONE.
     * @return The bounds of the Maze.
     * @see getGridOffset
     */
    public Rectangle getDrawArea() {
        // Outside CTRL_NONE the grid frame is the area to draw in. Otherwise the whole window
        // frame is used.
        if (ctrlFrameType != CTRL_NONE)
            return gridFrame;
        else
            return windowFrame;
    }
    
    /**
     * Retrieves the frame used to draw the Maze.
     * <p>
     * This is the same as the result of the getGridOffset method.
     * @return The bounds of the Maze's frame.
     * @see getDrawArea
     */
    public Rectangle getOffset() {
        return getGridOffset();
    }
    
    /**
     * Retrieves the frame used to draw the Maze.
     * <p>
     * This is the same as the result of the getOffset method.
     * @return The bounds of the Maze's frame.
     * @see getDrawArea
     */
    public Rectangle getGridOffset() {
        return gridFrame;
    }
    
    /**
     * Retrieves the frame used to draw the control section.
     * @return The bounds of the control section's frame.
     */
    public Rectangle getCtrlOffset() {
        return ctrlFrame;
    }
    
    /**
     * Retrieves the frame used to draw a part of the game control section.
     * <p>
     * @param i The index of the frame in question.
     * @see drawAll
     * @see setCtrlFrameType
     * @see CTRL_*
     * <p>
     * @throws IndexOutOfBoundsException If i is less than zero or too big.
     * <p>
     * @return The bounds of the control section's frame.
     */
    public Rectangle getGameCtrlOffset(int i) throws IndexOutOfBoundsException {
        // The index must be 0..3, matching the four frames of each game configuration.
        if (i < 0 || i > 3)
            throw new IndexOutOfBoundsException("index less than zero or too large");
        // For CTRL_NONE, CTRL_DEFAULT and CTRL_EDITOR there is no game row, so null is returned.
        if (ctrlFrameType >= CTRL_P_NORMAL && ctrlFrameType <= CTRL_P_ALTERNATE)
            return gameCtrlFrames[ctrlFrameType][i];
        return null;
    }
    
    /**
     * Retrieves the frames used to draw the editing control section.
     * <p>
     * The length of the array should always be three.
     * @return The bounds of the editing control section's frames.
     */
    public Rectangle[] getEditorCtrlOffset() {
        return editorCtrlFrames;
    }
    
    /**
     * Retrieves the border spacing used within and between the frames.
     * @return The border spacing.
     */
    public int getBorderSpacing() {
        return borderSpacing;
    }
    
    /**
     * Sets the background colour of the frames.
     * @param c The new background colour of the frames.
     * @throws NullPointerException If c is null.
     */
    public void setBgColor(Color c) throws NullPointerException {
        if (c == null)
            throw new NullPointerException("c is null");
        bgColor = c;
    }
    
    /**
     * Retrieves the background colour used for the frames.
     * @return The frames' background colour.
     */
    public Color getBgColor() {
        return bgColor;
    }
    
    /**
     * Retrieves the colour used for the borders of the control frames.
     * @return The border colour used.
     */
    public Color getCtrlFrameColor() {
        return ctrlFrameColor;
    }
    
    /**
     * Retrieves the size of a tile within the Maze.
     * @return The tile size.
     */
    public int getTileSize() {
        return tileSize;
    }
    
    /**
     * Retrieves the height of each level on a tile within the Maze.
     * @return The height per level.
     */
    public int getHeightPerLevel() {
        return heightPerLevel;
    }
    
    /**
     * Retrieves the draw area of the Maze.
     * <p>
     * This is the same as the gridFrame area, but without the border.
     */
    public Rectangle getGridArea() {
        return gridArea;
    }
    
    /**
     * Retrieves the thickness of any frame's border.
     * @return The frame's border thickness.
     */
    public int getFrameThickness() {
        // round the thickness up, just to be safe
        return (int)Math.ceil(stroke.getLineWidth());
    }
}
