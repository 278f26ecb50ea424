package JTP;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class TilePainter{

private Images imgData;
private ScreenFrames frames;

private Font numberFont, charFont;
private Color gridColor, gridHighlight;
private Color numberColor, charColor; 
private Point numberOffset, number1Offset, charOffset;
private static final char calcChar  = 'Z';
private static final char calcDigit = '3';

/**
 * Colours for numbers and letters are not null-checked and may be null. The three glyph offsets
 * are measured once here with the given Graphics2D, so font changes later are not reflected.
 */
public TilePainter(Images                      data,
					ScreenFrames               frameData,
					Font                       number,
					Font                       font,
					Color                      tileNumber,
					Color                      letters,
					Color                      grid,
					Color                      highlight,
					java.awt.Graphics2D g2d
					)
 throws NullPointerException{

	if(data == null || frameData == null || number == null  || font == null || grid == null || highlight == null)
		throw new NullPointerException("at least one parameter is null");

	imgData       = data;
	frames        = frameData;
	numberFont    = number;
	charFont      = font;
	gridColor     = grid;
	gridHighlight = highlight;
	numberColor   = tileNumber;
	charColor     = letters;
	// The digit '1' gets its own offset because its glyph is narrower; every other height is
	// centred using the offset measured for calcDigit.
	numberOffset  = Geom.calcCharOnTileOffset(calcDigit, numberFont, frames, g2d);
	number1Offset = Geom.calcCharOnTileOffset('1', numberFont, frames, g2d);
	charOffset    = Geom.calcCharOnTileOffset(calcChar, charFont, frames, g2d);  
	}
///---------------------------------
public void drawTiles(Tile[][] array, Point hover, Point hoverEnd, Point selected, Point start, boolean endCheck, Graphics2D g2d){

	drawTiles(array, 
			   frames.getGridArea(),
			   frames.getTileSize(),
			   hover,
			   hoverEnd,
			   selected,
			   start,
			   true,
			   endCheck,
			   true,
			   g2d
			   );
	}
///---------------------------------
public void drawGTiles(GameTile[][] array, Point hover, Point hoverEnd, boolean drawNum, Graphics2D g2d){

	drawGTiles(array, frames.getGridArea(), frames.getTileSize(), hover, hoverEnd, drawNum, g2d);
	}
///---------------------------------
protected void drawTiles(Tile[][] array,
			 Rectangle area,
			 int tileSize,
			 Point hover,
			 Point hoverEnd,
			 Point selected,
			 Point start,
			 boolean startCheck,
			 boolean endCheck,
			 boolean nums,
			 java.awt.Graphics2D g2d
			 ){
/*
paints all tiles within the array that is passed
if any of the optional parameters are passed as null, it is ignored
any parameter that is passed as null should be passed as null in subsequent calls

array       = Tile array to be painted
area        = the rectangle, within which the painting should occur
tileSize    = amount of pixels the tile is wide/high
hover       = first point that the mouse is over (can be null)
hoverEnd    = last point that the mouse is over
selected    = first point that a tile was selected in the array (usually picked up by mouse)
start       = start point in the array
startCheck  = whether the start point should be checked
endCheck    = whether selected tiles should be checked
nums        = whether or not numbers should be displayed for each tile

*/
	//draws all highlights/borders
	if(selected != null){
		// With no hoverEnd, only the selected tile gets an outline; otherwise the outline covers
		// the rectangle spanning selected and hoverEnd.
		if(hoverEnd == null){
			g2d.setColor(gridColor);
			g2d.drawRect(area.x + tileSize * selected.x, area.y + tileSize * selected.y, tileSize - 1, tileSize - 1);
			}
		else
			Geom.drawRect(Geom.tilePosToArea(frames, selected).union(Geom.tilePosToArea(frames, hoverEnd)), gridColor, g2d);
		}

	g2d.setFont(numberFont);

	//draws the tiles
	
	for(int i = 0; i < array.length; i++)
		for(int j = array.length - 1; j >= 0; j--){
			if(array[i][j] != null){
				// Only the start tile takes the else branch, and only when a start is given and
				// startCheck is set or endCheck is off. Every other tile is drawn with start and
				// end marking turned off.
				if(!startCheck && endCheck || start == null || start.x != j || start.y != i)
					drawTile(area.x + tileSize * j, area.y + tileSize * i, array[i][j], false, true, false, false, nums, g2d);
				else
					drawTile(area.x + tileSize * j, area.y + tileSize * i, array[i][j], false, startCheck, endCheck, true, nums, g2d);
				}			
			}
	
	// The hovered tile is drawn a second time, highlighted, on top of the grid. hover must lie
	// inside the array, because it is used as an index without any bounds check.
	if(hover != null){
		
		int x = hover.x;
		int y = hover.y;
		
		// Indexing is array[y][x], so rows are y and columns are x, matching the loops above.
		if(array[y][x] != null && hoverEnd == null){
			if(start != null && start.x == x && start.y == y)
				drawTile(area.x + tileSize * x, area.y + tileSize * y, array[y][x], true, true, endCheck, true, nums, g2d);
			else
				drawTile(area.x + tileSize * x, area.y + tileSize * y, array[y][x], true, true, endCheck, false, nums, g2d);
			}
		else if(array[y][x] == null && hoverEnd == null){
			g2d.setColor(gridHighlight);
			g2d.drawRect(area.x + tileSize * hover.x, area.y + tileSize * hover.y, tileSize - 1, tileSize - 1);
			}
		else
			Geom.drawRect(Geom.tilePosToArea(frames, hover).union(Geom.tilePosToArea(frames, hoverEnd)), gridHighlight, g2d);
		}

	}
///---------------------------------
private void drawGTiles(GameTile[][] array, Rectangle gridArea, int tileSize, Point hover, Point hoverEnd, boolean drawNum, java.awt.Graphics2D g2d){
/*
paints all gTiles within the array that is passed
if any of the optional parameters are passed as null, it is ignored
any parameter that is passed as null should be passed as null in subsequent calls
way of painting is different from perm Tiles, hence the different method

array         = GTile array to be painted
gridArea      = the rectangle, within which the painting should occur
tileSize      = amount of pixels the gTile is wide/high
hover         = first point that the mouse is over (can be null)
hoverEnd      = last point that the mouse is over
drawNum       = whether or not numbers should be displayed for each tile
*/   
	g2d.setFont(numberFont);

	// Uses the same square-grid, right-to-left order as drawTiles. A tile counts as highlighted
	// when it is at hover or at hoverEnd, as "both" when hover and hoverEnd are the same tile, and
	// as "end" when it is at hoverEnd.
	for(int i = 0; i < array.length; i++)
		for(int j = array.length - 1; j >= 0; j--){
			if(array[i][j] != null)
				drawGTile(gridArea.x + tileSize * j,
							 gridArea.y + tileSize * i,
							 array[i][j],
							 (hover != null && i == hover.y && j == hover.x) || (hoverEnd != null && i == hoverEnd.y && j == hoverEnd.x),
							 hover != null && i == hover.y && j == hover.x && hoverEnd != null && i == hoverEnd.y && j == hoverEnd.x,
							 hoverEnd != null && i == hoverEnd.y && j == hoverEnd.x, 
							 drawNum,
							 g2d
							 );           
			}
	}

/**
 * The height argument of drawImgTile controls stacking and the number that is drawn.
 */
private void drawTile(int xPos, int yPos, Tile t1, boolean highlight, boolean checkStart, boolean checkEnd, boolean start, boolean drawNum, java.awt.Graphics2D g2d){

//draws a tile based on its type. Calls more specialized methods that draw based on type

	drawImgTile(xPos, yPos, t1, t1.getHeight(), highlight, checkStart, checkEnd, start, drawNum, g2d);
	}

private void drawGTile(int xPos, int yPos, GameTile gt, boolean highlight, boolean both, boolean end, boolean drawNum, java.awt.Graphics2D g2d){

	// A tile with height 0 is skipped unless it is highlighted or disabled, so removed tiles stay
	// visible only in those states.
	if(gt.getHeight() < 1 && !(highlight || gt.isDisabled())){
		return;
		}
	
	int height = gt.getHeight();
	// The top face is moved right and up by height times pixels per level. For example, a height
	// of 3 at 4 pixels per level gives 12 pixels.
	int offset = height * frames.getHeightPerLevel();

	Tile t   = gt.getTile();
	
	if(!highlight)
		if(!gt.isDisabled())
			drawImgTile(xPos, yPos, t, height, false, false, false, false, drawNum, g2d);
		else{
			tileBase(xPos, yPos, height, gt.getType(), highlight, g2d);
			g2d.drawImage(imgData.getImage(Images.O_DISABLED_TILE), null, xPos + height * frames.getHeightPerLevel(), yPos - height * frames.getHeightPerLevel());
			if(height > 0 && gt.getType() == Tile.ARROW)
				drawArrows((ArwTile)t, false, xPos + offset, yPos - offset, g2d);
			}
	else{
		// The top image defaults to O_START_BOTH when hover and hoverEnd are the same tile.
		// Otherwise T_START or T_START2 is used, with O_DISABLED_TILE_P1 or O_DISABLED_TILE_P2 for
		// disabled tiles, depending on whether the tile is the hover point or the end point.
		int img = Images.O_START_BOTH;
		if(!both)
			if(!end)
				img = !gt.isDisabled() ? Images.T_START : Images.O_DISABLED_TILE_P1;
			else
				img = !gt.isDisabled() ? Images.T_START2 : Images.O_DISABLED_TILE_P2;
			

		tileBase(xPos, yPos, height, gt.getType(), highlight, g2d);     
		g2d.drawImage(imgData.getImage(img), null, xPos + height * frames.getHeightPerLevel(), yPos - height * frames.getHeightPerLevel());
		
		if(gt.getType() == Tile.ARROW)        
			drawArrows((ArwTile)t, true, xPos + offset, yPos - offset, g2d);

		if(drawNum){
			if(height == 1)
				Geom.drawNumber(height, xPos + offset + number1Offset.x, yPos - offset + number1Offset.y, numberColor, g2d);
			else
				Geom.drawNumber(height, xPos + offset + numberOffset.x, yPos - offset + numberOffset.y, numberColor, g2d);
			}
		}
	}
///-------------------------
private void drawImgTile(int xPos, int yPos, Tile t, int height, boolean highlight, boolean checkStart,  boolean checkEnd, boolean end, boolean drawNum, java.awt.Graphics2D g2d){

	// Uses the same offset as drawGTile: the top face sits height levels above the base.
	int offset = height * frames.getHeightPerLevel();

	tileBase(xPos, yPos, height, t.getType(), highlight, g2d);

	// Normal and arrow tiles share the plain top and the start-marker images. Other tile types use
	// the image at the index equal to their type constant.
	if(t.getType() == Tile.NORMAL || t.getType() == Tile.ARROW){
		// The cast is safe only because isStartable() is true, so isStartable must return true
		// only for StartableTile subclasses.
		if(checkStart && t.isStartable() && ((StartableTile)t).isStart()){
			if(!checkEnd){
				if(!end)
					g2d.drawImage(imgData.getImage(Images.T_START, highlight), null, xPos + offset, yPos - offset);
				else
					g2d.drawImage(imgData.getImage(Images.T_START2, highlight), null, xPos + offset, yPos - offset);
				}
			else
				g2d.drawImage(imgData.getImage(Images.O_START_BOTH, highlight), null, xPos + offset, yPos - offset);
			}
		else if(height > 0)
				g2d.drawImage(imgData.getImage(Images.T_NORMAL, highlight), null, xPos + offset, yPos - offset);
	
		if(t.getType() == Tile.ARROW)
			drawArrows((ArwTile)t, highlight, xPos + offset, yPos - offset, g2d);
		}
	else
		g2d.drawImage(imgData.getImage(t.getType(), highlight), null, xPos + offset, yPos - offset);

	if(drawNum){
		if(height == 1)
			Geom.drawNumber(height, xPos + offset + number1Offset.x, yPos - offset + number1Offset.y, numberColor, g2d);
		else
			Geom.drawNumber(height, xPos + offset + numberOffset.x, yPos - offset + numberOffset.y, numberColor, g2d);
		}
	}
///-------------------------
private void drawArrows(ArwTile t, boolean highlight, int xPos, int yPos, java.awt.Graphics2D g2d){
	
	//paints the allowed direction arrows on an ArwTile

	if(t.allowsDirection(ArwTile.UP))
		g2d.drawImage(imgData.getImage(Images.T_ARROW_UP, highlight), null, xPos, yPos);
	// Each allowed direction from UP to RIGHT lays its own arrow image over the top face, so several
	// arrows can be drawn at once.
	if(t.allowsDirection(ArwTile.DOWN))
		g2d.drawImage(imgData.getImage(Images.T_ARROW_DOWN, highlight), null, xPos, yPos);
	if(t.allowsDirection(ArwTile.LEFT))
		g2d.drawImage(imgData.getImage(Images.T_ARROW_LEFT, highlight), null, xPos, yPos);
	if(t.allowsDirection(ArwTile.RIGHT))
		g2d.drawImage(imgData.getImage(Images.T_ARROW_RIGHT, highlight), null, xPos, yPos);

	}
///-------------------------
private void tileBase(int xPos, int yPos, int height, int tileType, boolean highlight, java.awt.Graphics2D g2d){

	// Draws one side block per level, each shifted by one level and 4 pixels above yPos. Nothing
	// is drawn for a height of 0 or less.
	for(int i = 0; i < height; i++)
		g2d.drawImage(imgData.get3DImage(tileType, highlight), null, xPos + i * frames.getHeightPerLevel(), yPos - 4 - i * frames.getHeightPerLevel());
	}

///-------------------------
public void drawMenuString(String text, boolean fore, Rectangle area, java.awt.Graphics2D g2d){
/*
draws a String using tiles, not being selected

text = String to be painted
fore = whether the 3d front of the tile should be painted
area = area to fill behind the string (gets colored with background color)
*/
	Geom.fillRectMax(area, frames.getBgColor(), g2d);
	// Menu strings are always drawn as selected and never as a score or with a start tile.
	drawTileString(text, fore, true, false, false, area.x, area.y, g2d);
	}
///-------------------------
public void drawScoreString(String text, boolean startEqualsEnd, boolean scoreText, int xPos, int yPos, java.awt.Graphics2D g2d){
/*
draws a String using alternative colored image

text           = String to be painted
startEqualsEnd = whether an extra start/end tile is drawn after the String
scoreText      = whether the String is a score
xPos           = X coordinate of left side
yPos           = Y coordinate of top side
*/
     
	drawTileString(text, true, false, scoreText, startEqualsEnd, xPos, yPos, g2d);
	}
///-------------------------
private void drawTileString(String text, boolean fore, boolean selected, boolean scoreText, boolean startEqualsEnd, int xPos, int yPos, java.awt.Graphics2D g2d){

	g2d.setFont(charFont);

	// The extra start tile goes one tile width after the last character.
	if(startEqualsEnd)
		drawLetterTile(' ', false, false, true, false, xPos + text.length() * frames.getTileSize(), yPos, g2d);

	// Characters are drawn from last to first so that each tile's 3D front is covered by the tile
	// to its left.
	for(int i = text.length() - 1; i >= 0; i--)
		drawLetterTile(text.charAt(i), fore, selected, false, scoreText, xPos + i * frames.getTileSize(), yPos, g2d);
		
	}

private void drawLetterTile(char c, boolean fore, boolean selected, boolean start, boolean scoreText, int xPos, int yPos, java.awt.Graphics2D g2d){

	if(!start){
		// A space draws no tile, but drawChar below still runs for it.
		if(c != ' '){
			if(fore)
				g2d.drawImage(imgData.getImage(scoreText ? Images.O_3D_ICE : Images.O_3D, !fore), null, xPos + 5, yPos + 1);
			if(selected)
				g2d.drawImage(imgData.getImage(scoreText ? Images.O_3D_ICE : Images.O_3D, !fore), null, xPos, yPos + 6);
			// With a front, the face moves right 10 pixels; without one, it moves 5 right and 5
			// down. The character is placed relative to the shifted position.
			xPos += fore ? 10 : 5;
			yPos += fore ? 0 : 5;
	
			g2d.drawImage(imgData.getImage(scoreText ? Images.T_ICE : Images.T_NORMAL, !fore), null, xPos, yPos);
			}
		}
	else
		g2d.drawImage(imgData.getImage(Images.T_START), null, xPos + 5, yPos + 5);
	
	Geom.drawChar(c, xPos + charOffset.x, yPos + charOffset.y, charColor, g2d);
	}
	
}
