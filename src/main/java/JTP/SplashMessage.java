package JTP;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Holds at most one pending splash message and draws it centred in a given area. The kinds are a
 * custom text, the help text, a start message and a score. Each display call consumes the request
 * it draws.
 */
public class SplashMessage {
    /**
     * A short message display length.
     */
    public static final long SHORT   = 1000L;
    /**
     * A default message display length.
     */
    public static final long DEFAULT = 1500L;
    /**
     * A long message display length.
     */
    public static final long LONG    = 2000L;
    
    private static final Font pressSpaceFont = new Font(Font.SANS_SERIF, Font.BOLD, 16);
    private static final String pressSpaceString = "Press space / click mouse";
    private static final String[] helpMessage = {"            Use the cursor keys to move",
                                                 "          Press Escape to restart a level",
                                                 "Play One Player Normal Mode for a tutorial"};
    
    /**
     * The message to be displayed.
     * @see request
     */
    private String message;
    
    /**
     * The time that message should be displayed.
     * @see request
     */
    private long displayLength;
    
    /**
     * The background colour of the SplashMessage.
     */
    private Color bgColor;
    
    /**
     * The colour of the text used in the SplashMessage.
     */
    private Color txtColor;
    
    /**
     * The colour of the border of the SplashMessage.
     */
    private Color borderColor;
    
    /**
     * The amount of space between each line of a SplashMessage.
     */
    private int lineSpacing;
    
    /**
     * The amount of space between the edge of a SplashMessage and the text
     * inside the SplashMessage.
     */
    private int borderSpacing;
    
    /**
     * The curvature of the SplashMessage.
     * @see drawSplashFrame
     */
    private int curvature;
    
    private int p1Score;
    private int p2Score;
    
    private Rectangle pressSpaceBounds;
    
    /**
     * The stroke used by a SplashMessage.
     * @see drawSplashFrame
     */
    private BasicStroke borderStroke;
    
    private Font splashFont;
    
    private ScreenFrames frames;
    private Images imgData;
    
    private boolean startMessage;
    private boolean p2;
    private boolean forcedLength;
    private boolean help;
        
    /**
     * Constructs a new SplashMessage.
     * <p>
     * @param splashFont The font to be used by a SplashMessage.
     * @param bgColor The background colour of the SplashMessage.
     * @param txtColor The colour of the text used in the SplashMessage.
     * @param borderColor The colour of the border of the SplashMessage.
     * @param lineSpacing The amount of space between each line of the SplashMessage.
     * @param borderSpacing The amount of space between the edge of the SplashMessage
     *                      and the text inside the SplashMessage.
     * @param curvature The curvature of the SplashMessage.
     * @param strokeWidth The width of the stroke used for the border of the SplashMessage.
     * @param frames The currently used ScreenFrames.
     * @param imgData The game's Image data.
     * @param g The Graphics2D used to measure text.
     * @throws IllegalArgumentException If at least one of the parameters is invalid.
     * @throws NullPointerException If at least one of the parameters is null.
     */
    public SplashMessage(Font splashFont, Color bgColor, Color txtColor, Color borderColor,
                         int lineSpacing, int borderSpacing, int curvature, float strokeWidth,
                         ScreenFrames frames, Images imgData, Graphics2D g) throws IllegalArgumentException, NullPointerException {
        if (splashFont == null || bgColor == null || txtColor == null || borderColor == null)
            throw new NullPointerException("at least one parameter is null");
        if (lineSpacing < 0 || borderSpacing < 0 || strokeWidth < 0.0f || curvature < 0)
            throw new IllegalArgumentException("at least one parameter is invalid");
        
        this.splashFont = splashFont;
        this.bgColor = bgColor;
        this.txtColor = txtColor;
        this.borderColor = borderColor;
        this.lineSpacing = lineSpacing;
        this.borderSpacing = borderSpacing;
        this.curvature = curvature;
        this.frames = frames;
        this.imgData = imgData;
        borderStroke = new BasicStroke(strokeWidth);
        message = null;
        displayLength = 0L;
        p1Score = p2Score = -1;
        pressSpaceBounds = Geom.calcTextBounds(pressSpaceString, pressSpaceFont, g);
        help = forcedLength = p2 = startMessage = false;
    }

    /**
     * Draws the SplashMessage, centred on the provided Rectangle.
     * <p>
     * This method will do no parameter checking.
     * <p>
     * @param drawArea The area into which the SplashMessage should be centred.
     * @param g The Graphics2D to draw to.
     */
    public void display(Rectangle drawArea, Graphics2D g) {
        // A custom message or help takes priority. Without either, the start message is drawn if
        // set, and otherwise the score.
        if (message == null && !help) {
            if (startMessage) {
                displayStartMessage(drawArea, g);
            } else {
                displayScore(drawArea, g);
            }
        } else {
            displayString(drawArea, g);
        }
    }
    
    /**
     * Displays a normal string (help or custom message).
     * <p>
     * @param drawArea The area into which the SplashMessage should be centred.
     * @param g The Graphics2D to draw to.
     */
    private void displayString(Rectangle drawArea, Graphics2D g) throws NullPointerException {
        if (drawArea == null || g == null)
            throw new NullPointerException("drawArea or g is null");
            
        String[] lines;
        int lineHeight = 0;
        
        if (help) {
            lines = helpMessage;
            // Help is shown for one display only.
            help = false;
        } else {
            lines = lineBreaker(message, g);
        }
        Dimension maxLineDim = Geom.calcMaxLineDimensions(lines, splashFont, g);
        lineHeight = maxLineDim.height;
        // The total text height is the line height per line plus spacing between lines. Three
        // lines of height 20 with spacing 5 give 70.
        maxLineDim.height = maxLineDim.height * lines.length + lineSpacing * (lines.length-1);
        
        int width = maxLineDim.width + 2*borderSpacing;
        int height = maxLineDim.height + 2*borderSpacing;
        // A displayLength of 0 means the message stays until dismissed, so room is added for the
        // "press space" line below the text.
        if (displayLength == 0L) {
            width = Math.max(width, pressSpaceBounds.width + 2*borderSpacing);
            height += pressSpaceBounds.height + lineSpacing;
        }
        // These centre the box in drawArea. An odd leftover pixel is dropped by the integer
        // division.
        int x = (drawArea.width-width)/2 + drawArea.x;
        int y = (drawArea.height-height)/2 + drawArea.y;        
                
        drawSplashFrame(x, y, width, height, g);
        
        g.setColor(txtColor);
        g.setFont(splashFont);
        
        Rectangle txtB;
        
        // A single line is centred horizontally, while several lines are left-aligned at the
        // border spacing.
        if (lines.length == 1) {
            txtB = Geom.calcTextBounds(lines[0], splashFont, g);
            Geom.drawString(lines[0], x + (width - txtB.width)/2, y + borderSpacing - txtB.y, txtColor, g);
        } else {
            for (int i = 0; i < lines.length; ++i) {
               txtB = Geom.calcTextBounds(lines[i], splashFont, g);
               // Subtracting the bounds' x and y turns the top-left of the text box into a
               // baseline position.
               Geom.drawString(lines[i], x + borderSpacing - txtB.x, y + borderSpacing - txtB.y + (lineSpacing + lineHeight) * i,
                               txtColor, g);
            }
        }
        
        if (displayLength == 0L) {
            g.setFont(pressSpaceFont);
            Geom.drawString(pressSpaceString, x + (width - pressSpaceBounds.width)/2,
                            y + height - borderSpacing - pressSpaceBounds.height - pressSpaceBounds.y, txtColor, g);
        }
        
        // The custom message is consumed after drawing, so requested() turns false unless
        // something else is pending.
        message = null;
    }
    
    /**
     * Displays a score message.
     * <p>
     * @param drawArea The area into which the SplashMessage should be centred.
     * @param g The Graphics2D to draw to.
     */
    private void displayScore(Rectangle drawArea, Graphics2D g) {
        String txt = " " + p1Score + " : " + p2Score + "  ";
        
        Rectangle txtB = Geom.calcTextBounds(txt, splashFont, g);
        
        int imgWidth = imgData.getImage(Images.T_START).getWidth();
        
        // The box leaves room for a player image on each side of the score text.
        int width = txtB.width + 2*(borderSpacing + imgWidth);
        int height = imgWidth + 2*borderSpacing;
                
        int x = (drawArea.width-width)/2 + drawArea.x;
        int y = (drawArea.height-height)/2 + drawArea.y;
        
        drawSplashFrame(x, y, width, height, g);
        
        g.setColor(txtColor);
        g.setFont(splashFont);
        
        g.drawImage(imgData.getImage(Images.T_START2), null, x + borderSpacing, y + borderSpacing);
        Geom.drawString(" " + p2Score + " : " + p1Score, x + borderSpacing - txtB.x + imgWidth,
                        y + (height-txtB.height)/2 - txtB.y, txtColor, g);
        g.drawImage(imgData.getImage(Images.T_START), null, x + width - borderSpacing - imgWidth, y + borderSpacing);
        
        // The scores are cleared after drawing, which also ends the request.
        p2Score = p1Score = -1;
    }
    
    /**
     * Displays the start message.
     * <p>
     * @param drawArea The area into which the SplashMessage should be centred.
     * @param g The Graphics2D to draw to.
     */
    private void displayStartMessage(Rectangle drawArea, Graphics2D g) {
        String txt = " to go first. Get ready...";
        
        Rectangle txtB = Geom.calcTextBounds(txt, splashFont, g);
        
        int imgWidth = imgData.getImage(Images.T_START).getWidth();
        
        int width = txtB.width + 2*borderSpacing + imgWidth;
        int height = imgWidth + 2*borderSpacing;
                
        int x = (drawArea.width-width)/2 + drawArea.x;
        int y = (drawArea.height-height)/2 + drawArea.y;
        
        drawSplashFrame(x, y, width, height, g);
        
        g.setColor(txtColor);
        g.setFont(splashFont);
        
        // The second player's start image is used when p2 is set, and the first player's otherwise.
        g.drawImage(imgData.getImage(p2 ? Images.T_START2 : Images.T_START), null, x + borderSpacing, y + borderSpacing);
        Geom.drawString(txt, x + borderSpacing - txtB.x + imgWidth,
                        y + (height-txtB.height)/2 - txtB.y, txtColor, g);
                        
        p2 = startMessage = false;
    }
    
    /**
     * Draws a SplashMessage's frame.
     * <p>
     * @param x The x-offset at which the frame should be drawn.
     * @param y The y-offset at which the frame should be drawn.
     * @param width The width of the frame.
     * @param height The height of the frame.
     * @param g The Graphics2D to draw to.
     */
    private void drawSplashFrame(int x, int y, int width, int height, Graphics2D g) {
        g.setColor(bgColor);
        g.fillRoundRect(x, y, width, height, curvature, curvature);
                        
        g.setColor(borderColor);
        g.setStroke(borderStroke);
        // Rendering hints are applied only to the outline, not to the fill.
        frames.setRenderingHints(g, true);
        g.drawRoundRect(x, y, width, height, curvature, curvature);
        frames.setRenderingHints(g, false);
    }
    
    /**
     * Tells a request for the help message.
     */
    protected void requestHelp() {
        help = true;
        // Help stays until dismissed, like any message without a length.
        displayLength = 0L;
        forcedLength = false;
    }
    
    /**
     * Tells a request for the start message. All other messages will
     * be cancelled.
     * <p>
     * @param p2 true to put P2 in the start message, false to put P1.
     * @param time The length of time for which the message should be displayed.
     * @see cancel
     * @see request(String, long)
     * @see request(int, int, long)
     * @see request(String)
     * @see setDisplayLength
     * @throws IllegalArgumentException If time is less than one.
     */
    public void request(boolean p2, long time) throws IllegalArgumentException {
        // just in case one of the other message methods was called
        cancel();
        // cancel() runs before this check, so an invalid time still clears any earlier request.
        if (time < 1L)
            throw new IllegalArgumentException("time is less than one");
        
        startMessage = true;
        this.p2 = p2;
        displayLength = time;
        forcedLength = true;
    }
    
    /**
     * Tells a request for a score message.
     * <p>
     * @param p1Score Player one's score.
     * @param p2Score Player two's score.
     * @param time The length of time for which the message should be displayed.
     * @see cancel
     * @see request(String, long)
     * @see request(String)
     * @see request(boolean, long)
     * @see setDisplayLength
     * @throws IllegalArgumentException If the time is less than one.
     */
    public void request(int p1Score, int p2Score, long time) throws IllegalArgumentException {
        // just in case one of the other message methods was called
        cancel();
        // cancel() runs before this check, so an invalid time still clears any earlier request.
        if (time < 1L)
            throw new IllegalArgumentException("time is less than one");
        
        this.p1Score = p1Score;
        this.p2Score = p2Score;
        displayLength = time;
        forcedLength = true;
    }
    
    /**
     * Asks for a new splash message to be displayed.
     * <p>
     * If there was already an existing message, then it is cancelled and
     * replaced with the new one.
     * <p>
     * @param message The message to display.
     * @param time The time during which the message should be displayed.
     * @see request(int, int, long)
     * @see request(boolean, long)
     * @throws IllegalArgumentException If time is less than one.
     */
    public void request(String message, long time) throws IllegalArgumentException {
        // Here the time is checked before cancel(), so an invalid time leaves the earlier request
        // untouched.
        if (time < 1L)
            throw new IllegalArgumentException("time is less than one");
        cancel();
        this.message = message;
        // A null message just cancels. The display length and forced flag keep their old values.
        if (message != null) {
            displayLength = time;
            forcedLength = true;
        }
    }
    
    /**
     * Tests whether a string is valid for use as a splash message.
     * <p>
     * A String is said to be valid if in fact it is not null and its
     * length is more than zero. Furthermore at least one character
     * must not match whitespace as identified by regular
     * expression matching.
     * <p>
     * @param message The String to be tested.
     * @return True if message is valid for use as a splash message,
     *         false otherwise.
     */
    public static boolean isValidMessage(String message) {
        // A message made only of whitespace is rejected, because removing all whitespace leaves it
        // empty.
        return (message != null && message.length() > 0 &&
               message.replaceAll("\\s", "").length() > 0);
    }
    
    /**
     * Asks for a new splash message to be displayed. Though no length
     * is given, and hence, the SplashMessage is assumed to be displayed
     * until a keystroke or mouse-click is given.
     * <p>
     * If there was already an existing message, then it is cancelled and
     * replaced with the new one.
     * <p>
     * @param message The message to display.
     * @see request(int, int, long)
     * @see request(boolean, long)
     */
    public void request(String message) {
        cancel();
        this.message = message;
        // A length of 0 marks the message as shown until a key press or click. display() adds the
        // prompt line in that case.
        displayLength = 0L;
        forcedLength = false;
    }
    
    /**
     * Sets the display length of the SplashMessage.
     * <p>
     * @param displayLength The new display length.
     * @throws IllegalArgumentException If displayLength is less than one.
     * @see hasForcedLength
     * @see getDisplayLength
     */
    public void setDisplayLength(long displayLength) throws IllegalArgumentException {
        if (displayLength < 1L)
            throw new IllegalArgumentException("time is less than one");
        this.displayLength = displayLength;
        forcedLength = true;
    }
    
    /**
     * Tests whether the current display length has been set by
     * setDisplayLength, or set via the length argument of request.
     * @return True if the display length was set by setDisplayLength or
     *         request, or false if not.
     */
    public boolean hasForcedLength() {
        return forcedLength;
    }
    
    /**
     * Retrieves the length of time the SplashMessage should be displayed,
     * as was set by request.
     * <p>
     * @return The length of time the message should be displayed.
     * @see setDisplayLength
     * @see hasForcedLength
     */
    public long getDisplayLength() {
        return displayLength;
    }
    
    /**
     * Cancels the current request for a SplashMessage.
     */
    public void cancel() {
        message = null;
        p1Score = p2Score = -1;
        startMessage = help = false;
    }
    
    /**
     * Tests whether or not a request is currently in place.
     * @return True if there is a currently request in place,
     *         false otherwise.
     */
    public boolean requested() {
        // A pending score is recognised by p1Score alone. request(int, int, long) with a p1 score
        // of -1 therefore reads as nothing requested.
        return !(message == null && p1Score == -1 && !startMessage && !help);
    }

    private String[] lineBreaker(String message, Graphics2D g) {
        ArrayList<String> lines = new ArrayList<String>();
        int lineHeight = 0;
        
        String line = new String();
        // Splitting on single whitespace characters yields empty strings for runs of whitespace.
        // Those are skipped when a line is empty.
        String[] words = message.split("\\s");
        
        for (int i = 0; i < words.length; ++i) {
            if (line.length() == 0) {
                if (words[i].length() == 0)
                    continue;
                // A word wider than a whole line is split with a hyphen. The remainder is written
                // back into words[i], and i-- processes it again.
                if (Geom.calcTextBounds(words[i], splashFont, g).width > maxLineWidth()) {
                    int length = calcSubStringLength(words[i], g);
                    line += words[i].substring(0, length) + "-";
                    words[i] = words[i].substring(length);
                    i--;
                } else {
                    line += words[i];
                }
            } else {
                // A word is added only if the line stays strictly narrower than the maximum width.
                if (Geom.calcTextBounds(line + " " + words[i], splashFont, g).getWidth() < maxLineWidth()) {
                    line += " " + words[i];
                } else { // case: end of line reached
                    lineHeight = Math.max(lineHeight, Geom.calcTextBounds(line, splashFont, g).height);
                    // If one more line would exceed the usable height, the last accepted line gets
                    // an ellipsis and the remaining words are dropped.
                    if (lineHeight * (lines.size()+1) + lineSpacing * (lines.size()) > maxTextHeight(true)) { // test if last line would fall off the screen
                        lines.add(moddedLastLine(lines.remove(lines.size()-1)));
                        line = new String();
                        break; // can't place the last line
                    }
                
                    lines.add(line);
                    // i-- retries the word that did not fit as the first word of the next line.
                    i--;
                    line = new String();
                }
            }
        }
        if (line.length() > 0)
            lines.add(line);
        
        return lines.toArray(new String[lines.size()]);
    }
    
    private int calcSubStringLength(String word, Graphics2D g) {
        int wordWidth = Geom.calcTextBounds(word, splashFont, g).width;
        // this is very imprecise but efficient
        int length = (int)Math.floor((double)maxLineWidth()/wordWidth * word.length()) - 3;
        
        // The loop grows the prefix until it no longer fits, and the method returns the last
        // length that did fit.
        while (Geom.calcTextBounds(word.substring(0, length), splashFont, g).width <= maxLineWidth()) {
            ++length;
        }
        return length - 1; // running length by one to make sure
    }
    
    private static String moddedLastLine(String line) {
        String[] words = line.split(" ");
        // With several words the last word is swapped for "...". A single word loses its last two
        // characters instead.
        if (words.length > 1)
            return line.substring(0, line.length()-words[words.length-1].length()) + "...";
        return line.substring(0, line.length()-2) + "...";
    }
    
    private int maxLineWidth() {
        // The width follows the ScreenFrames' current draw area, so changing the control frame
        // type changes where lines wrap.
        return frames.getDrawArea().width - 2*(frames.getBorderSpacing() + borderSpacing);
    }
    
    private int maxTextHeight(boolean pressSpaceSetting) {
        if (pressSpaceSetting)
            return frames.getDrawArea().height - (pressSpaceBounds.height + lineSpacing) - 2*(frames.getBorderSpacing() + borderSpacing);
        return frames.getDrawArea().height - 2*(frames.getBorderSpacing() + borderSpacing);
    }
}
