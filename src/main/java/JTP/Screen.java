/*
 * Runs the whole game on one double-buffered AWT canvas and routes mouse and key input to
 * whichever of five parts is active: menu, game player, editor, highscores or level chooser. Input
 * handlers turn each part's result codes into part switches through setActivePart, or set the
 * flags areaChange, buttonClicked, keyPressed and clipArea and call updateScreen. update reads
 * those flags to choose a full or partial redraw into the back buffer, then shows it. Splash
 * messages are driven by messageStatus and a Swing Timer that closes timed ones. start must follow
 * construction, because it builds the buffers, loads level sets, images and fonts, creates the
 * parts and only then sets run.
 */
package JTP;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

public class Screen extends Canvas implements MouseInputListener {
    /**
     * Mouse movement is handled at most once per this many milliseconds unless the pointer has
     * just left the canvas. For example, with the last update at 1000 ms, a move at 1020 is
     * skipped and one at 1031 is handled.
     */
    private static final long maxUpdateInterval = 30;
    /**
     * Key events already older than this many milliseconds when handled are dropped, so events
     * that queued up during a slow paint do not replay.
     */
    private static final int maxKeyboardHistory=100;
    /**
     * Grid size handed to both Challenge.genSet and the Editor.
     */
    private static final int gridSize=15;
    private static final String levelSetDirectory="levelsets/";
    private static final String fileExtension= "dat";
    private static final String customFontName="fnt/komika_text_bold.ttf";
    private static final String tileFontName="fnt/komika_hand.ttf";
    /**
     * Order matters: mapMenuEntryToLevelSet returns indices into this array, so the menu entries
     * ONEP_NORMAL, TWOP_COOP_NORMAL, TWOP_VS_SIM and TWOP_VS_ALT load these four sets in this
     * order.
     */
    private static final String[] defaultSetNames={"JTP","2p_coop","2p_vs","2p_vs_alt"};
    /**
     * Filled by initComponents from the resources named in defaultSetNames, in the same order.
     */
    private static LevelSet[] defaultSets;
    /**
     * Top-left corner of the grid frame; initFrames lays out every other frame from this point.
     */
    private static final Point fOffset=new Point(20,20);
    private static final Color fGridFrameColor=new Color(245,240,119);
    private static final Color fCtrlFrameColor=new Color(245,186,92);
    private static final int fBorderSpacing=20;
    private static final int fCurvature=25;
    private static final float fThickness=3.0f;
    private static final Font tNumFont= new Font("Monospaced",Font.BOLD,22);
    private static final Font tCharFont= new Font("SansSerif",Font.BOLD,24);
    private static final Color tCharColor=new Color(132,62,176);
    private static final Color tNumColor=Color.black;
    private static final int tileSize=40;
    private static final int heightPerLevel=5;
    private static final Font sFont= new Font("SansSerif",Font.BOLD,28);
    private static final Color sBgColor=new Color(0,0,0,200);
    private static final Color sTxtColor=fGridFrameColor;
    private static final Color sBorderColor=fCtrlFrameColor;
    private static final int sLineSpacing=10;
    private static final int sBorderSpacing=15;
    private static final int sCurvature=10;
    private static final float sBorderThickness=3.0f;
    private static final Color eBgColor=Color.black;
    private static final Color eGridColor=new Color(64,64,64);
    private static final Color eGridHighlight= new Color(245,120,0);
    private static final Color eTxtColor=tCharColor;
    private static final Color eButtonHighlightColor=fCtrlFrameColor;
    private static final Font eTxtFont= new Font("SansSerif",Font.PLAIN,20);
    private static final int eButtonSpacing=20;
    private static final int eTileHeightLimit=5;
    private static final float eButtonHighlightThickness=3.0f;
    /**
     * Passed as is to ScreenFrames, together with the game's top frame size and the four
     * gCtrlFrameSplit points.
     */
    private static final Point eCtrlFrameSplit= new Point(145,252);
    private static final Cursor eGridCursor= new Cursor(Cursor.HAND_CURSOR);
    private static final Color gBgColor=Color.black;
    private static final Color gTxtColor=fGridFrameColor;
    private static final Font gTxtFont= new Font("SansSerif",Font.BOLD,24);
    private static final int gStringSpacing=21;
    private static final int gNumSpacing=105;
    private static final int gCtrlTopFrameSize=100;
    private static final Point[] gCtrlFrameSplit={new Point(57,80),
                                                  new Point(136,80),
                                                  new Point(186,80),
                                                  new Point(186,140)};
    private static final String gBeepSoundName="snd/beep.wav";
    private static final Font lTxtFont= new Font("SansSerif",Font.BOLD,26);
    private static final Color lTxtColor=gTxtColor;
    /**
     * Challenge settings, passed to Challenge.genSet in the order that call lists them; cLives
     * goes to setLives instead.
     */
    private static final int cNumberOfLevels=20;
    private static final int cLives=10;
    private static final int cMinTileCount=10;
    private static final int cMinTileCountIncrement=10;
    private static final int cMaxTileHeight=5;
    private static final int cTileOffset=0;
    private static final int cGenRetries=10;
    private static final int hMaxHighscoreLetters=15;
    private static final int hButtonSpacing=25;
    private static final Color hButtonHighlightColor=Screen.fCtrlFrameColor;
    private static final float hButtonHighlightThickness=3.0f;
    private static final Color mBgColor=Color.black;
    private static final int mVerticalOffset=30;
    private static final int mButtonSpacing=45;
    /**
     * Values of activePart; update and every input handler branch on them.
     */
    private static final int MENU=0, GAME=1, EDITOR=2;
    private static final int HIGHSCORES=3, LEVELCHOOSER=4;
    private Menu menu;
    private GamePlayer gamePlayer;
    private Editor editor;
    private Highscores highscores;
    private LevelChooser levelChooser;
    private ScreenFrames frames;
    private KeyHandler keyHandler;
    private JOptionPane optionPane;
    private JFileChooser fileChooser;
    private Cursor currentCursor, nextCursor, blankCursor;
    /**
     * mouseDown holds the button of the press being tracked, or -1 when none is tracked; a release
     * counts only if it is for that same button.
     */
    private int activePart, mouseDown;
    private TilePainter tPainter;
    private Rectangle clipArea;
    /**
     * paintingDone is false while update is drawing, and input is ignored then; run stays false
     * until start has finished.
     */
    private boolean paintingDone, run, buttonClicked, keyPressed, areaChange;
    /**
     * gameMoveComplete is false while keyPressedGame is handling a move, so a second game key
     * cannot begin before the first has been drawn.
     */
    private boolean cursorHidden, screenExited, gameMoveComplete;
    private boolean keyboardRepeatsAllowed, recordScore, keyDown;
    private SplashMessage message;
    private Images imgData;
    private BufferStrategy buffering;
    private Graphics2D g2;
    private long lastUpdateTime, currentTime;
    /**
     * 0 means no message is on screen, 1 means a first message is showing, and 2 means a follow-up
     * message shown after the game state was updated.
     */
    private int messageStatus;
    private Timer messageTimer;
    /**
     * Closes a message, whether fired by messageTimer or called directly on a click or space. It
     * recomputes hover state without repainting or showing the cursor, then repaints; update then
     * steps messageStatus on through handleMessages.
     */
    private ActionListener messageCloser= new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            messageTimer.stop();
            handleMouseMovement(Screen.this.getMousePosition(),false,false);
            updateScreen();
        }
    };

    /**
     * Only the frame layout is built here; everything that needs the buffer strategy or loaded
     * resources waits for start.
     */
    public Screen(){
        mouseDown=-1;
        keyDown=false;
        screenExited=false;
        cursorHidden=false;
        areaChange=false;
        keyPressed=false;
        buttonClicked=false;
        run=false;
        keyboardRepeatsAllowed=true;
        gameMoveComplete=true;
        paintingDone=true;
        // The 1000 ms delay is only a starting value; handleMessages sets the initial delay to
        // each message's display length before restarting the timer.
        messageTimer= new Timer(1000,messageCloser);
        initFrames();
        setSize(frames.getWholeDrawArea().width,frames.getWholeDrawArea().height);
    }
    
    /**
     * Always reports the size of the frames' whole draw area, whatever size has been set on the
     * canvas.
     */
    @Override
    public Dimension getSize(){
        return frames.getWholeDrawArea().getSize();
    }

    /**
     * Ignores the given Graphics and draws into the buffer strategy. The first matching flag picks
     * what is drawn: areaChange is tested before the narrower flags, so a part switch always gets
     * a full redraw. For example, in the editor with buttonClicked true and areaChange false, only
     * drawClickUpdate runs. Each flag is cleared once it has been used.
     */
    @Override
    public void update(Graphics graphics){
        // While a message is open, the painting gate is forced open and the timer stopped. A
        // repaint, including one from messageCloser, can then reach handleMessages instead of
        // being blocked.
        if(messageStatus!=0){
            paintingDone=true;
            messageTimer.stop();
        }
        // Nothing is drawn before start has set run, or while another update is still drawing.
        if(run&&paintingDone){
            paintingDone=false;
            // Clears a stale status 2 once no message is pending. Otherwise handleMessages runs,
            // and while a message stays on screen the normal drawing below is skipped.
            if(!message.requested()&&messageStatus!=1)
                messageStatus=0;
            else{
                handleMessages();
                if(messageStatus!=0)
                    return;
            }
            // Recording waits until any end message has been closed. Because logHighscore switches
            // to HIGHSCORES, the drawing below then shows the highscores.
            if(recordScore){
                if(gamePlayer.scoringEnabled())
                    logHighscore();
                recordScore=false;
            }
            // The back-buffer graphics is disposed even if a part's draw throws, and the buffer is
            // only shown after that.
            try{
                g2=getBufferedGraphics();
                if(activePart==GAME){
                    gamePlayer.draw(g2);
                    areaChange=false;
                }
                else if(activePart==EDITOR){
                    if(areaChange){
                        editor.drawAll(g2);
                        areaChange=false;
                    }else if(buttonClicked){
                        editor.drawClickUpdate(g2);
                        buttonClicked=false;
                    }else if(keyPressed){
                        editor.drawKeyUpdate(g2);
                        keyPressed=false;
                    }else if(clipArea!=null){
                        g2.setClip(clipArea);
                        editor.drawUpdate(g2);
                        clipArea=null;
                    }else editor.drawAll(g2);
                }
                else if(activePart==HIGHSCORES){
                    if(clipArea!=null){
                        g2.setClip(clipArea);
                        highscores.drawUpdate(g2);
                        clipArea=null;
                    }
                    else{
                        highscores.drawAll(g2);
                        areaChange=false;
                    }
                }else if(activePart==LEVELCHOOSER){
                    levelChooser.drawAll(g2);
                    areaChange=false;
                }else if(!areaChange&&clipArea!=null){
                    g2.setClip(clipArea);
                    menu.drawUpdate(g2);
                    clipArea=null;
                }else{
                    menu.drawAll(g2);
                    areaChange=false;
                }
            }finally{
                g2.dispose();
            }
            buffering.show();
            paintingDone=true;
        }
        // Runs after every update, even one that drew nothing, so a level that is waiting to start
        // begins through the key handler.
        if(activePart==GAME&&gamePlayer.levelHasNotStarted())
            keyHandler.autoStart();
    }

    @Override
    public void paint(Graphics graphics){
        update(null);
    }

    protected void updateScreen(){
        update(null);
    }

    /**
     * Forgets any key or button being held when focus was lost, since its release may never arrive
     * and both flags block later input.
     */
    protected void handleDeactivation(){
        keyDown=false;
        mouseDown=-1;
        keyHandler.reset();
    }

    protected Images getImageData(){
        return imgData;
    }

    @Override
    public void mouseMoved(MouseEvent e){
        if(run&&!areaChange&&(paintingDone||screenExited)&&
          !keyDown&&!keyHandler.keyDown())
            handleMouseMovement(e.getPoint(),true,true);
    }

    /**
     * graphicsUpdate false is used by messageCloser: hover state is recomputed without a repaint,
     * and clipArea is cleared at the end so the following repaint draws everything.
     * allowCursorShow false keeps a cursor hidden during play from reappearing on a press.
     */
    private void handleMouseMovement(Point mouseLoc, boolean graphicsUpdate, boolean allowCursorShow){
        currentTime=System.currentTimeMillis();
        if(currentTime-lastUpdateTime>=maxUpdateInterval||
           screenExited){
            lastUpdateTime=currentTime;
            screenExited=false;
            if(activePart==GAME){
                // During play the cursor is hidden by key moves and comes back only on real mouse
                // movement.
                if(cursorHidden&&allowCursorShow){
                    cursorHidden=false;
                    setCursor(currentCursor);
                }
                if(gamePlayer.updateUI(mouseLoc)&&graphicsUpdate)
                    updateScreen();
            }
            else if(activePart==EDITOR){
                // The editor's returned clip area is kept for update. A cursor change, such as
                // entering or leaving the grid, swaps between the two cursors.
                if((clipArea=editor.updateUI(mouseLoc))!=null||editor.redrawWanted()){
                    if(editor.cursorChange())
                        swapCursor();
                    if(graphicsUpdate)
                        updateScreen();
                }
            }else if(activePart==MENU){
                if((clipArea=menu.updateUI(mouseLoc))!=null)
                    if(graphicsUpdate)
                        updateScreen();
            }else if(activePart==LEVELCHOOSER){
                if((clipArea=levelChooser.updateUI(mouseLoc))!=null)
                if(graphicsUpdate)
                    updateScreen();
            }else{
                if((clipArea=highscores.updateUI(mouseLoc))!=null)
                    if(graphicsUpdate)
                        updateScreen();
            }
        }
        if(!graphicsUpdate)
            clipArea=null;
    }

    @Override
    public void mouseClicked(MouseEvent e){}
    
    /**
     * Actions fire on release, and only for the button recorded by mousePressed.
     */
    @Override
    public void mouseReleased(MouseEvent e){
        if(mouseDown!=-1&&e.getButton()==mouseDown){
            if(activePart==EDITOR){
                int clickResult=editor.clickResult(e.getButton(),this);
                // Editor click codes used here: CLOSE and SAVECLOSE return to the menu, LEVEL_PLAY
                // starts test mode, NONE means no change.
                if(clickResult==Editor.CLOSE||
                   clickResult==Editor.SAVECLOSE)
                    setActivePart(MENU,true);
                else if(clickResult==Editor.LEVEL_PLAY)
                    activateTestMode();
                else if(clickResult!=Editor.NONE){
                    buttonClicked=true;
                    updateScreen();
                }
            }else if(activePart==LEVELCHOOSER){
                int clickResult=levelChooser.clickResult(getMousePosition());
                if(clickResult==LevelChooser.LEVEL_CHANGED)
                    updateScreen();
                else if(clickResult==LevelChooser.PLAY){
                    // Key repeat is allowed only in SINGLE game mode.
                    keyboardRepeatsAllowed=gamePlayer.getGameMode()==GamePlayer.SINGLE;
                    gamePlayer.setLevel(levelChooser.getChosenLevel());
                    setActivePart(GAME,true);
                }else if(clickResult==LevelChooser.CLOSE)
                    setActivePart(MENU,true);
            }
            else if(activePart==HIGHSCORES){
                int clickResult=highscores.clickResult(getMousePosition());
                if(clickResult==Highscores.CLOSE)
                    setActivePart(MENU,true);
                else if(clickResult!=Highscores.NONE)
                    updateScreen();
            }else if(activePart==MENU)
                performMenuChoice(menu.clickResult(getMousePosition()));
            else if(gamePlayer.clickResult(e.getButton())==GamePlayer.QUIT)
                setActivePart((gamePlayer.testModeActive())?EDITOR:MENU,true);
            // Clearing mouseDown lets mousePressed accept the next press.
            mouseDown=-1;
        }
    }

    /**
     * Carries out a menu result code. MENU_CHANGED only repaints. Locked areas put up a message
     * naming the unlock requirement instead of opening.
     */
    private void performMenuChoice(int choice){
        switch(choice){
            case Menu.MENU_CHANGED:
                updateScreen();
                break;
            case Menu.MAIN_EDITOR:
                // With the editor unlocked, the submenu opens at the pointer for mouse use, or at
                // entry 0 when a key is being used.
                if(ProgressHandler.areaUnlocked(ProgressHandler.EDITOR)){
                    if(!keyDown&&!keyHandler.keyDown())
                        menu.setMenu(Menu.MENU_EDITOR,getMousePosition());
                    else
                        menu.setMenu(Menu.MENU_EDITOR,0);
                }else
                    message.request(ProgressHandler.getRequestMessage(
                                    ProgressHandler.EDITOR,false));
                updateScreen();
                break;
            case Menu.MAIN_HIGHSCORES:
                if(ProgressHandler.areaUnlocked(ProgressHandler.ONEP_CHALLENGE))
                    setActivePart(HIGHSCORES,true);
                else{
                    message.request("Highscores are for Challenge modes "+
                                    "which you haven't unlocked yet");
                    updateScreen();
                }
                break;
            case Menu.MAIN_HELP:
                message.requestHelp();
                updateScreen();
                break;
            case Menu.MAIN_EXIT:
                // Ends the process at once; nothing is saved here.
                System.exit(0);
                break;
            case Menu.ONEP_NORMAL:
            case Menu.TWOP_COOP_NORMAL:
            case Menu.TWOP_VS_SIM:
            case Menu.TWOP_VS_ALT:
            {
                // ONEP_NORMAL is always open. Unlocking TWOP_VS_ALT opens all four. TWOP_VS opens
                // TWOP_COOP_NORMAL and TWOP_VS_SIM. TWOP_COOP opens TWOP_COOP_NORMAL only.
                if(choice!=Menu.ONEP_NORMAL&&
                   !ProgressHandler.areaUnlocked(ProgressHandler.TWOP_VS_ALT)&&
                   (choice==Menu.TWOP_VS_ALT||
                    !ProgressHandler.areaUnlocked(ProgressHandler.TWOP_VS))&&
                   (choice!=Menu.TWOP_COOP_NORMAL||
                    !ProgressHandler.areaUnlocked(ProgressHandler.TWOP_COOP))){
                    int area=-1;
                    if(choice==Menu.TWOP_COOP_NORMAL)
                        area=ProgressHandler.TWOP_COOP;
                    else if(choice==Menu.TWOP_VS_SIM)
                        area=ProgressHandler.TWOP_VS;
                    else if(choice==Menu.TWOP_VS_ALT)
                        area=ProgressHandler.TWOP_VS_ALT;
                    message.request(ProgressHandler.getRequestMessage(area,false));
                    updateScreen();
                    break;
                }
                // The four default sets are reached through mapMenuEntryToLevelSet, and the same
                // index is passed as the second argument.
                gamePlayer.setLevelSet(defaultSets[mapMenuEntryToLevelSet(choice)],
                        mapMenuEntryToLevelSet(choice), false,getBufferedGraphics());
                // Only the one player normal mode turns on media merge; going back to the menu
                // from a game revokes it again.
                if(choice==Menu.ONEP_NORMAL){
                    keyboardRepeatsAllowed=true;
                    gamePlayer.activateMediaMerge();
                } else keyboardRepeatsAllowed=false;
                if(choice==Menu.ONEP_NORMAL||choice==Menu.TWOP_COOP_NORMAL){
                    gamePlayer.enableUnlocking();
                    // Once progress exists, the level chooser opens instead of the first level.
                    // Cancelling any pending message keeps it from covering the chooser.
                    if(ProgressHandler.progressMade(choice==Menu.TWOP_COOP_NORMAL)){
                        message.cancel();
                        levelChooser.setLevelSet((choice==Menu.TWOP_COOP_NORMAL)?
                                                 LevelChooser.COOP:LevelChooser.SINGLE);
                        setActivePart(LEVELCHOOSER,true);
                        break;
                    }
                }
                setActivePart(GAME,true);
            }
            break;
            case Menu.ONEP_CHALLENGE:
            case Menu.TWOP_COOP_CHALLENGE:
                // TWOP_CHALLENGE opens both challenge entries. ONEP_CHALLENGE also opens the one
                // player entry.
                if(!ProgressHandler.areaUnlocked(ProgressHandler.TWOP_CHALLENGE)&&
                   (choice!=Menu.ONEP_CHALLENGE||
                    !ProgressHandler.areaUnlocked(ProgressHandler.ONEP_CHALLENGE))){
                    message.request(ProgressHandler.getRequestMessage(
                                    choice==Menu.ONEP_CHALLENGE?ProgressHandler.ONEP_CHALLENGE:
                                    ProgressHandler.TWOP_CHALLENGE,false));
                    updateScreen();
                    break;
                }
                // A new random challenge set is built each time. TWOP_COOP_CHALLENGE selects two
                // player levels, played in COOP mode; ONEP_CHALLENGE plays in SINGLE mode.
                gamePlayer.setLevelSet(Challenge.genSet(cNumberOfLevels,cMinTileCount,
                                                        cMinTileCountIncrement,gridSize,
                                                        cTileOffset,cMaxTileHeight,
                                                        cGenRetries,
                                                        choice==Menu.TWOP_COOP_CHALLENGE),
                                       (choice==Menu.ONEP_CHALLENGE)?
                                       GamePlayer.SINGLE:GamePlayer.COOP,
                                       true,getBufferedGraphics());
                // Lives are set after the set so that the new challenge starts with cLives.
                gamePlayer.setLives(cLives,getBufferedGraphics());
                setActivePart(GAME,true);
                keyboardRepeatsAllowed=choice==Menu.ONEP_CHALLENGE;
                break;
            case Menu.ONEP_LOAD:
            case Menu.TWOP_COOP_LOAD:
            case Menu.TWOP_VS_LOAD:
                {
                if(!ProgressHandler.areaUnlocked(ProgressHandler.LOAD_CUSTOM)){
                    message.request(ProgressHandler.getRequestMessage(
                                    ProgressHandler.LOAD_CUSTOM,false));
                    updateScreen();
                    break;
                }
                // A null path means the user cancelled the chooser, and nothing changes.
                String filePath=IO.getUserFile(fileChooser, IO.GAME_LOAD,
                                               fileExtension,
                                               this);
                // Load type SINGLE for ONEP_LOAD, COOP for TWOP_COOP_LOAD, VS_CHOOSE for
                // TWOP_VS_LOAD. Only SINGLE and COOP may go to the level chooser.
                int loadType=GamePlayer.SINGLE;
                if(filePath!=null){
                    if(choice==Menu.TWOP_VS_LOAD)
                        loadType=GamePlayer.VS_CHOOSE;
                    else if(choice==Menu.TWOP_COOP_LOAD)
                        loadType=GamePlayer.COOP;
                    if(IO.gameLoadLevelSet(gamePlayer,filePath,
                                        optionPane,this,loadType,getBufferedGraphics())){
                        // Only sets of two or more levels go to the chooser. A VS_CHOOSE load
                        // always starts the game directly. Both part switches here skip the
                        // immediate repaint.
                        if(loadType==GamePlayer.SINGLE||loadType==GamePlayer.COOP){
                            if(gamePlayer.getLevelSet().getSize()>1){
                                message.cancel();
                                levelChooser.setCustomLevelSet(gamePlayer.getLevelSet(),
                                                    loadType==GamePlayer.COOP);
                                levelChooser.setLevelSet(LevelChooser.CUSTOM);
                                setActivePart(LEVELCHOOSER,false);
                                break;
                            }
                        }
                        setActivePart(GAME,false);
                        keyboardRepeatsAllowed=choice==Menu.ONEP_LOAD;
                    }
                }
                }
                break;
            case Menu.EDITOR_NEW:
            case Menu.EDITOR_LOAD:
                {
                    // EDITOR_NEW opens the file chooser in mode EDITOR_NEW and EDITOR_LOAD in mode
                    // EDITOR_LOAD. The editor opens only if both the choice and the load succeed.
                    String filePath=IO.getUserFile(fileChooser,(choice==Menu.EDITOR_NEW)?
                                                   IO.EDITOR_NEW:IO.EDITOR_LOAD,
                                                   fileExtension, this);
                if(filePath!=null&&
                        IO.editorLoadLevelSet(editor,filePath,
                                        optionPane,this,getBufferedGraphics()))
                    setActivePart(EDITOR,false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void mousePressed(MouseEvent e){
        if(messageStatus!=0&&!message.hasForcedLength()){
            messageCloser.actionPerformed(null);
            return;
        }
        // A press is accepted only when painting has finished, no key is held and no other button
        // is tracked.
        if(paintingDone&&!keyDown&&
           !keyHandler.keyDown()&&mouseDown==-1){
            mouseDown=e.getButton();
            if(activePart==MENU){
                // Refreshes hover state at the press point first, so the menu acts on the entry
                // under the pointer, without showing a hidden cursor.
                handleMouseMovement(getMousePosition(),true,false);
                menu.mousePressed(e.getButton(),e.getPoint());
            }
            else if(activePart==EDITOR){
                if(editor.mousePressed(e.getButton()))
                    updateScreen();
            }else if(activePart==LEVELCHOOSER)
                levelChooser.mousePressed(e.getButton(),e.getPoint());
            else if(activePart==HIGHSCORES)
                highscores.mousePressed(e.getButton(),this.getMousePosition());
        }
    }

    @Override
    public void mouseDragged(MouseEvent e){
        mouseMoved(e);
    }

    @Override
    public void mouseEntered(MouseEvent e){}
    @Override
    public void mouseExited(MouseEvent e){
        screenExited=true;
        mouseMoved(e);
    }

    /**
     * Only highscore name entry uses typed characters; stale ones are dropped so queued keys do
     * not repeat letters.
     */
    public void keyTyped(KeyEvent e){
        if(activePart==HIGHSCORES){
            if(System.currentTimeMillis()-e.getWhen()>maxKeyboardHistory)
                return;
            if(highscores.keyTypedResult(e.getKeyChar())
                    ==Highscores.NAME_CHANGED)
                updateScreen();
        }
    }

    /**
     * Space closes a message that has no forced length. Other keys are ignored while painting or
     * while a mouse button is held. keyDown is set before the staleness check, so even a dropped
     * key blocks mouse handling until its release.
     */
    public void keyPressedNormal(KeyEvent e){
        if(messageStatus!=0&&!message.hasForcedLength()&&
           e.getKeyCode()==KeyEvent.VK_SPACE){
            messageCloser.actionPerformed(null);
            return;
        }
        if(!paintingDone||mouseDown!=-1)return;
        keyDown=true;
        if(System.currentTimeMillis()-e.getWhen()>maxKeyboardHistory)
            return;
        if(activePart==EDITOR){
            int keyResult=editor.keyResult(e.getKeyCode(),this);
            // Escape back to the menu restores the default cursor if the editor had switched it,
            // and highlights the EDITOR entry.
            if(keyResult==Editor.CLOSE){
                // The part switch does not repaint, so the entry index can be set first and a
                // single repaint then shows it.
                setActivePart(MENU,false);
                if(editor.cursorChange(true))
                    swapCursor();
                menu.setEntryIndex(Menu.MAIN_EDITOR);
                updateScreen();
            }else if(keyResult==Editor.LEVEL_PLAY)
                    activateTestMode();
            else if(keyResult!=Editor.NONE){
                keyPressed=true;
                updateScreen();
            }
        }else if(activePart==MENU){
            int keyResult=menu.keyResult(e.getKeyCode());
            // MENU_MOVED means the keyboard selection moved, so only the changed region is redrawn.
            if(keyResult==Menu.MENU_MOVED){
                clipArea=menu.keyUpdateUI();
                updateScreen();
            } else performMenuChoice(keyResult);
        }else if(activePart==LEVELCHOOSER){
            int keyResult=levelChooser.keyResult(e.getKeyCode());
            if(keyResult==LevelChooser.LEVEL_CHANGED)
                updateScreen();
            else if(keyResult==LevelChooser.CLOSE)
                setActivePart(MENU,true);
            else if(keyResult==LevelChooser.PLAY){
                keyboardRepeatsAllowed=gamePlayer.getGameMode()==GamePlayer.SINGLE;
                gamePlayer.setLevel(levelChooser.getChosenLevel());
                setActivePart(GAME,true);
            }
        }else{
            // Every other part reaching here is HIGHSCORES; its sub-mode, score and name changes
            // just repaint.
            int keyResult=highscores.keyResult(e.getKeyCode(),this);
            switch(keyResult){
            case Highscores.CLOSE:
                setActivePart(MENU,false);
                menu.setEntryIndex(Menu.MAIN_HIGHSCORES);
                updateScreen();
                break;
            case Highscores.SINGLE:
            case Highscores.COOP:
            case Highscores.SCORE_SET:
            case Highscores.NAME_CHANGED:
                updateScreen();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Handles one game move for both players' keys. Moves are serialised by gameMoveComplete, and
     * a stale event restores both flags before returning so later moves are not locked out. Both
     * flags are reset at the end for every outcome.
     */
    public void keyPressedGame(int p1Key, int p2Key, long eventWhen){
        if(messageStatus!=0&&!message.hasForcedLength()&&
           p1Key==KeyEvent.VK_SPACE){
            messageCloser.actionPerformed(null);
            return;
        }
        if(!paintingDone||mouseDown!=-1||!gameMoveComplete)return;
        gameMoveComplete=false;
        keyDown=true;
        if(System.currentTimeMillis()-eventWhen>maxKeyboardHistory){
            keyDown=false;
            gameMoveComplete=true;
            return;
        }
        int moveStatus=gamePlayer.performMoves(p1Key,p2Key);
        switch(moveStatus){
            case GamePlayer.MOVED:
            case GamePlayer.FINISHED_SET:
            case GamePlayer.FINISHED_LEVEL:
            case GamePlayer.LIFE_LOST:
            case GamePlayer.RESET:
                // FINISHED_SET queues a score for recording after the next paint. Every outcome in
                // this group hides the cursor during play.
                recordScore=moveStatus==GamePlayer.FINISHED_SET;
                if(!cursorHidden){
                    cursorHidden=true;
                    setCursor(blankCursor);
                }
                // For MOVED (not from AUTOSTART), the game timer is stopped around the repaint and
                // restarted after it, so drawing time is not counted.
                if(p1Key!=GamePlayer.AUTOSTART&&
                   moveStatus==GamePlayer.MOVED)
                    gamePlayer.stopAndToggleTimer();
                updateScreen();
                if(p1Key!=GamePlayer.AUTOSTART&&
                   moveStatus==GamePlayer.MOVED)
                    gamePlayer.unpauseTimer();
                break;
            case GamePlayer.GAMEOVER:
            case GamePlayer.QUIT:
                // GAMEOVER also queues a score. QUIT leaves play.
                recordScore=moveStatus==GamePlayer.GAMEOVER;
                if(moveStatus==GamePlayer.QUIT)
                    setActivePart((gamePlayer.testModeActive())?EDITOR:MENU,true);
                else updateScreen();
                break;
            case GamePlayer.SKIPPED_LEVEL:
                updateScreen();
                break;
            default:
                break;
        }
        keyDown=false;
        gameMoveComplete=true;
    }

    /**
     * Only clears the key gate; game and editor actions fire on press.
     */
    public void keyReleased(KeyEvent e){
        keyDown=false;
    }

    //Finishes all required initialization
    public void start(SplashControl progress) throws IOException{
        initComponents(progress);
        run=true;
        updateScreen();
    }

    /**
     * Delegates to the game player.
     */
    protected boolean automaticMovesLeft(){
        return gamePlayer.automaticMovesLeft();
    }

    /**
     * Status 0: draw the message, showing the game behind it when playing or when a score is
     * pending, and move to status 1. Status 1, reached when the message closes: go back to status
     * 0, leave a finished set or a lost game for the menu, update the game state, and show any
     * message that update requested as status 2. Status 2 is cleared by update itself.
     */
    private void handleMessages(){
        switch(messageStatus){
            case 0:
                try{
                    g2=getBufferedGraphics();
                    if(activePart==GAME||recordScore)
                        gamePlayer.draw(g2);
                    message.display(frames.getDrawArea(),g2);
                }finally{
                    g2.dispose();
                }
                buffering.show();
                messageStatus=1;
                // A message with no positive display length has no timer, so it stays until a
                // click or space closes it.
                if(message.getDisplayLength()>0){
                    messageTimer.setInitialDelay
                                 ((int)message.getDisplayLength());
                    messageTimer.restart();
                }
                // Lets space reach the close handling while a message is shown.
                keyHandler.enableSpaceKey();
                break;
            case 1:
                messageStatus=0;
                // The menu switch is made without repainting, because update goes on to draw once
                // this method returns with status 0.
                if(activePart==GAME){
                    // FINISHED_SET and GAMEOVER return to the menu once their message is closed.
                    if(gamePlayer.getState()==GamePlayer.FINISHED_SET||
                       gamePlayer.getState()==GamePlayer.GAMEOVER)
                        setActivePart(MENU,false);
                    gamePlayer.updateState(true);
                    if(message.requested()){
                        try{
                            g2=getBufferedGraphics();
                            gamePlayer.draw(g2);
                            message.display(frames.getDrawArea(),g2);
                        }finally{
                            g2.dispose();
                        }
                        buffering.show();
                        messageStatus=2;
                        if(message.getDisplayLength()>0){
                            messageTimer.setInitialDelay
                                         ((int)message.getDisplayLength());
                            messageTimer.restart();
                        }
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Restores the default cursor before play, since the editor may have left the hand cursor
     * active.
     */
    private void activateTestMode(){
        if(editor.cursorChange(true)) swapCursor();
        // Two-player test sets run in VS mode with key repeat off. Single-player sets use SINGLE
        // mode with repeat on.
        keyboardRepeatsAllowed=!editor.getTestSet().isTwoPlayer();
        gamePlayer.setLevelSet(editor.getTestSet(),
                        (editor.getTestSet().isTwoPlayer())?
                        GamePlayer.VS:GamePlayer.SINGLE,
                        false,getBufferedGraphics());
        gamePlayer.activateTestMode();
        setActivePart(GAME,true);
    }

    /**
     * Switches keys back to normal mode with repeats off, hands the score and whether it was a
     * coop game to the highscores, and switches part without repainting, because update draws
     * straight after this call.
     */
    private void logHighscore(){
        keyHandler.setMode(KeyHandler.NORMAL,false);
        highscores.dealWithScore(gamePlayer.gameMode()==GamePlayer.COOP,
                                 gamePlayer.getScore());
        setActivePart(HIGHSCORES,false);
    }

    /**
     * The switch statement reads the old activePart, so it must run before activePart is assigned.
     * Setting areaChange forces the next update to do a full redraw, and any tracked key or button
     * is forgotten.
     */
    private void setActivePart(int type, boolean update){
        areaChange=true;
        keyDown=false;
        mouseDown=-1;
        switch(type){
            case MENU:
                keyHandler.setMode(KeyHandler.NORMAL,false);
                frames.setCtrlFrameType(ScreenFrames.CTRL_NONE);
                frames.setBgColor(mBgColor);
                // Leaving a game also restores the hidden cursor, allows key repeats again and
                // revokes the media merge tile.
                if(activePart==GAME){
                    gamePlayer.revokeMediaMergeTile();
                    menu.setMenu(Menu.MENU_MAIN,getMousePosition());
                    setCursor(currentCursor);
                    cursorHidden=false;
                    keyboardRepeatsAllowed=true;
                }
                else if(activePart==EDITOR||
                        activePart==HIGHSCORES||activePart==LEVELCHOOSER)
                    menu.setMenu(Menu.MENU_MAIN,getMousePosition());
                else menu.updateUI(getMousePosition());
                break;
            case GAME:
                int mode=gamePlayer.getGameMode();
                // SINGLE uses key handler mode GAME_1P and the others GAME_2P. Repeats are allowed
                // only in SINGLE and COOP.
                keyHandler.setMode((mode==GamePlayer.SINGLE)?
                                   KeyHandler.GAME_1P:KeyHandler.GAME_2P,
                                   mode==GamePlayer.SINGLE||
                                   mode==GamePlayer.COOP);
                frames.setCtrlFrameType(gamePlayer.currentFrameMode());
                frames.setBgColor(gBgColor);
                gamePlayer.updateUI(getMousePosition());
                break;
            case EDITOR:
                // Coming from a test run, keys go back to normal mode with repeats on and the
                // cursor is shown again.
                if(activePart==GAME){
                    keyHandler.setMode(KeyHandler.NORMAL,true);
                    setCursor(currentCursor);
                    cursorHidden=false;
                }
                frames.setCtrlFrameType(ScreenFrames.CTRL_EDITOR);
                frames.setBgColor(eBgColor);
                editor.updateUI(getMousePosition());
                if(editor.cursorChange())
                    swapCursor();
                break;
            case HIGHSCORES:
                highscores.updateUI(getMousePosition());
                break;
            case LEVELCHOOSER:
                levelChooser.updateUI(getMousePosition());
                break;
            default:
                break;
        }
        activePart=type;
        if(update)
            updateScreen();
    }

    /**
     * Maps the four normal-play entries to their indices in defaultSetNames; any other entry gives
     * -1.
     */
    private int mapMenuEntryToLevelSet(int menuEntry){
        switch(menuEntry){
            case Menu.ONEP_NORMAL:
                return 0;
            case Menu.TWOP_COOP_NORMAL:
                return 1;
            case Menu.TWOP_VS_SIM:
                return 2;
            case Menu.TWOP_VS_ALT:
                return 3;
            default:return -1;
        }
    }

    /**
     * Toggles between the default cursor and the editor grid cursor. Each swap needs a matching
     * swap back, or the hand cursor stays current in other parts.
     */
    private void swapCursor(){
        Cursor tmp=currentCursor;
        currentCursor=nextCursor;
        nextCursor=tmp;
        this.setCursor(currentCursor);
    }

    /**
     * Setting recordScore makes the next update log the score when scoring is enabled; in that
     * case the screen ends on the highscores instead of the menu.
     */
    protected void returnToMenu(){
        recordScore=true;
        setActivePart(MENU,true);
    }

    /**
     * The control frame sits fBorderSpacing to the right of the grid frame, 200 wide and as tall
     * as the grid. The draw area is the union of the origin and that frame plus one more spacing.
     * If the grid frame is 640 on each side, the control frame starts at x=680 and ends at 880,
     * giving a draw area of 900 by 700.
     */
    private void initFrames(){
        Square gridFrameBounds=new Square(fOffset.x,fOffset.y,
                                   640);
        Rectangle ctrlFrameBounds=new Rectangle(gridFrameBounds.x+
                                             gridFrameBounds.width+
                                             fBorderSpacing,
                                             gridFrameBounds.y,200,
                                             gridFrameBounds.height);
        Rectangle drawArea=new Rectangle().union(ctrlFrameBounds);
        drawArea.setSize(drawArea.getSize().width+fBorderSpacing,
                         drawArea.getSize().height+fBorderSpacing);
        frames=new ScreenFrames(drawArea,gridFrameBounds,ctrlFrameBounds,
                                eCtrlFrameSplit,gCtrlTopFrameSize,
                                gCtrlFrameSplit,mBgColor,
                                fGridFrameColor,fCtrlFrameColor,fBorderSpacing,
                                fCurvature,tileSize,heightPerLevel,fThickness);
    }

    /**
     * The buffer strategy must exist first, since getBufferedGraphics and the g2 given to several
     * parts depend on it. Each step reports to the splash progress. Listeners are added last, so
     * no input arrives before every part exists.
     */
    private void initComponents(SplashControl progress) throws IOException{
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        createBufferStrategy(2);
        buffering=getBufferStrategy();
        g2=getBufferedGraphics();
        progress.updateProgress();
        keyHandler=new KeyHandler(this);
        progress.updateProgress();
        defaultSets= new LevelSet[defaultSetNames.length];
        String loadedFile=null;
        try{
            // A set is loaded from the classpath, for example "levelsets/2p_coop.dat" for index 1.
            // Any failure is rethrown as an IOException naming the file being loaded.
            for(int i=0;i<defaultSets.length;i++){
                loadedFile=levelSetDirectory+defaultSetNames[i]+
                           "."+ fileExtension;
                defaultSets[i]=LevelSet.
                load(this.getClass().
                getResource(loadedFile));
                progress.updateProgress();
            }
        }catch(Exception e)
            {throw new IOException("Failed to load "+loadedFile);}
        imgData=new Images();
        progress.updateProgress();
        // Images load in batches, with one progress step per batch.
        while(imgData.moreToLoad()){
            imgData.loadNextSet();
            progress.updateProgress();
        }
        currentCursor= new Cursor(Cursor.DEFAULT_CURSOR);
        nextCursor= eGridCursor;
        progress.updateProgress();
        // A new 1 by 1 ARGB image starts fully transparent, so this cursor hides the pointer
        // during play.
        blankCursor= getToolkit().createCustomCursor(
                     new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB),
                     new Point(0,0),"null");
        progress.updateProgress();
        // The bundled font supplies the face; deriveFont gives each part the style and size of its
        // own Font constant.
        Font mainFont=loadFont(customFontName,Font.TRUETYPE_FONT,
                               Font.BOLD,24);
        progress.updateProgress();
        message=new SplashMessage(deriveFont(mainFont,sFont),sBgColor,
                                  sTxtColor,sBorderColor,sLineSpacing,
                                  sBorderSpacing,sCurvature,sBorderThickness,
                                  frames,imgData,g2);
        progress.updateProgress();
        Font altFont=loadFont(tileFontName,Font.TRUETYPE_FONT,
                               Font.BOLD,24);
        progress.updateProgress();
        tPainter=new TilePainter(imgData,frames,deriveFont(mainFont,
                                    tNumFont),deriveFont(altFont,tCharFont),
                                    tNumColor,tCharColor,
                                    eGridColor,eGridHighlight, g2);
        progress.updateProgress();
        menu=new Menu(frames,tPainter,mVerticalOffset,mButtonSpacing);
            // The menu is the first part shown.
            activePart=MENU;
        progress.updateProgress();
        highscores=new Highscores(imgData,frames,tPainter,
                                  hButtonHighlightColor,
                                  hButtonHighlightThickness,
                                  hButtonSpacing,hMaxHighscoreLetters);
        progress.updateProgress();
        gamePlayer=new GamePlayer(imgData,frames,tPainter, gTxtColor,
                             deriveFont(mainFont,gTxtFont),
                             gStringSpacing, gNumSpacing,
                             null,null, gBeepSoundName,
                             message,this);
        progress.updateProgress();
        editor=new Editor(imgData,frames,tPainter,gridSize,cMaxTileHeight,
                          eButtonSpacing,eButtonHighlightThickness,
                          eButtonHighlightColor,
                          deriveFont(mainFont,eTxtFont),
                          eGridColor,eGridHighlight,eTxtColor,null,
                          fileExtension,
                          null);
        progress.updateProgress();
        levelChooser=new LevelChooser(tPainter,imgData,frames,defaultSets,
                                      deriveFont(mainFont,lTxtFont),
                                      lTxtColor, g2);
        progress.updateProgress();
        optionPane= new JOptionPane();
        progress.updateProgress();
        fileChooser= new JFileChooser(".");
        fileChooser.setFileFilter(new LevelSetFilter(fileExtension));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        addMouseMotionListener(this);
        addMouseListener(this);
        addKeyListener(keyHandler);
        setCursor(currentCursor);
    }

    protected KeyHandler getKeyHandler(){
        return keyHandler;
    }

    /**
     * Loads a bundled font resource at the given style and size. Any failure, including a missing
     * resource, falls back to bold SansSerif 24 with a console warning.
     */
    private Font loadFont(String path, int format, int style,int pointSize){
        // On success the font is created from the resource stream at the requested style and size,
        // then the stream is closed.
        Font returnFont=null;
        try{
            InputStream fontStream=this.getClass()
                                       .getResource(path).openStream();
            returnFont=Font.createFont(format,fontStream)
                           .deriveFont(style,pointSize);
            fontStream.close();
        }catch(Exception e){
            returnFont=new Font("SansSerif",Font.BOLD,24);
            System.out.println("Warning: Skipping "+path+
            " (Default font will be used)");
        }
        return returnFont;
    }

    /**
     * Keeps the base font's face but takes the target's style and size; for example, with eTxtFont
     * it gives the base face, plain, at 20 points.
     */
    private Font deriveFont(Font base, Font target){
        return base.deriveFont(target.getStyle(),target.getSize());
    }
    
    /**
     * Returns a fresh back-buffer graphics with hints set for the chosen render quality: speed
     * first, balanced (only anti-aliases text) or quality first. The caller must dispose it.
     */
    private Graphics2D getBufferedGraphics(){
        // Each call gets a new graphics from the buffer strategy, so hints never carry over
        // between frames.
        Graphics2D g2=(Graphics2D)buffering.getDrawGraphics();
        switch(frames.getRenderQuality()){
            case ScreenFrames.RENDERING_SPEED:
                g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                                    RenderingHints.VALUE_RENDER_SPEED);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                    RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                                    RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
                g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                                    RenderingHints.VALUE_COLOR_RENDER_SPEED);
                g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                                    RenderingHints.VALUE_STROKE_NORMALIZE);
                break;
            case ScreenFrames.RENDERING_BALANCED:
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                break;
            case ScreenFrames.RENDERING_QUALITY:
                g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                                    RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);
                break;
            // For any other quality setting the graphics is returned with no hints changed.
            default:
                break;
        }
        return g2;
    }
}
