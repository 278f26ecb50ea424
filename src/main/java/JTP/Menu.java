package JTP;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class Menu
{
  /**
   * Value returned by methods when the selected button has moved.
  */
  public static final int MENU_MOVED = -3;
  
  /** 
   * Value returned by methods when a button that changes which menu is active is pressed.
  */
  public static final int MENU_CHANGED = -2;  
  
  /** 
   * Value returned by methods when nothing has happened that would warrant an update being done.
  */
  public static final int NONE = -1;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int MAIN_ONEP = 0;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int MAIN_TWOP = 1;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int MAIN_EDITOR = 2;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int MAIN_HIGHSCORES = 3; 
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int MAIN_HELP = 4;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int MAIN_EXIT = 5;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int ONEP_NORMAL = 6;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int ONEP_CHALLENGE = 7;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int ONEP_LOAD = 8;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int ONEP_BACK = 9;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_COOP = 10;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_VS = 11;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_BACK = 12;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_COOP_NORMAL = 13;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_COOP_CHALLENGE = 14;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_COOP_LOAD = 15; 
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_COOP_BACK = 16;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_VS_SIM = 17;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_VS_ALT = 18;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_VS_LOAD = 19;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int TWOP_VS_BACK = 20;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int EDITOR_NEW = 21;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int EDITOR_LOAD = 22;
  
  /** 
   * Value returned by methods when the corresponding button in the at-that-time active menu is pressed.
  */
  public static final int EDITOR_BACK = 23;
  
  /** 
   * index for active menu.
  */
  public static final int MENU_MAIN = 0;
  
  /** 
   * index for active menu.
  */
  public static final int MENU_ONEP = 1;
  
  /** 
   * index for active menu.
  */
  public static final int MENU_TWOP = 2;
  
  /** 
   * index for active menu.
  */
  public static final int MENU_TWOP_COOP = 3;
  
  /** 
   * index for active menu.
  */
  public static final int MENU_TWOP_VS = 4;
  
  /** 
   * index for active menu.
  */
  public static final int MENU_EDITOR = 5;
  
  /** 
   * array of menu button strings that represent the game's menus. The menus are addressed by MENU_MAIN, MENU_ONEP, MENU_TWOP, MENU_TWOP_COOP, MENU_TWOP_VS and MENU_EDITOR.
  */
  private static final String[][] menuStrings = {{"ONE PLAYER", "TWO PLAYER", "EDITOR",
                                                  "HIGHSCORES", "HELP", "EXIT"},
                                                 
                                                 { "NORMAL", "CHALLENGE", "LOAD", "BACK" },
                                                 { "COOPERATIVE", "VERSUS", "BACK" },
                                                 { "NORMAL", "CHALLENGE", "LOAD", "BACK" },
                                                 { "SIMULTANEOUS", "ALTERNATE", "LOAD", "BACK" },  
                                                 
                                                 {"NEW", "LOAD", "BACK"} };
	
  /**
   * Screen rectangle of each button, indexed like menuStrings as [menu][button]; built once in the
   * constructor, so a menu's text and its hit area always share an index.
   */
  private Rectangle[][] buttonLocations;
  
  /** 
   * container that holds the menu buttons' dimensions and the mouse handling area. 
  */
  private ScreenFrames frames;

  /** 
   * tool for drawing the menu buttons. 
  */
  private TilePainter tPainter;

  /**
   * One of the MENU_ constants; indexes both menuStrings and buttonLocations.
   */
  private int activeMenu;
  
  /**
   * Index of the highlighted button within the active menu, or NONE when nothing is highlighted.
   */
  private int activeButton;
  
  /**
   * Button that was highlighted before the last change, or NONE; drawUpdate repaints it
   * unhighlighted.
   */
  private int oldButton;
  
  /**
   * Button under the pointer when the left mouse button went down, or NONE; a click only counts if
   * it is released over this same button.
   */
  private int pressedButton;
  
  /**
   * Set by keyResult so that the next mouse event first resyncs the highlight with the pointer
   * instead of trusting the keyboard selection.
   */
  private boolean lastUpdateWasKeyPress;
  
  /**
   * Starts on the main menu with nothing highlighted; button rectangles are laid out from firstY
   * downward with gap pixels between them.
   */
  public Menu(ScreenFrames frames, TilePainter tPainter, int firstY, int gap)
  {
    oldButton=NONE;
    pressedButton=NONE;
    activeButton=NONE;
    activeMenu=MENU_MAIN;
    this.frames=frames;
    this.tPainter=tPainter;
    setButtonLocations(firstY,gap);
  }
  
  /**
   * Updates the highlight for a pointer position and returns the area that needs repainting, or
   * null when nothing changed.
   */
  public Rectangle updateUI(Point p)
  {
    if (p==null)
    {
      return null;
    }
    
    int b=getActiveButton(p);
    
    // After keyboard navigation, a pointer that sits off every button leaves the keyboard
    // selection in place, so the mouse only takes over once it touches a button.
    if (lastUpdateWasKeyPress) {
        if (b == NONE) return null;        
        lastUpdateWasKeyPress=false;        
    }
    
    oldButton=activeButton;   
    activeButton=b;
    
    // While a press is held, only the pressed button may stay highlighted; dragging off it clears
    // the highlight so a release elsewhere does nothing.
    if (pressedButton!=NONE && activeButton!=pressedButton) {
        activeButton=NONE;
    }
    
    if (oldButton==activeButton) return null;
    
    // Repaint area covers whichever of the old and new buttons exist; with both, their union, e.g.
    // two stacked buttons give one rectangle spanning both.
    if (oldButton==NONE) return buttonLocations[activeMenu][activeButton];
    else if (activeButton==NONE) return buttonLocations[activeMenu][oldButton];
    else return buttonLocations[activeMenu][activeButton].union(buttonLocations[activeMenu][oldButton]);
  }  
  
  /**
   * Returns the index of the first button in the active menu containing p, or NONE.
   */
  private int getActiveButton(Point p) 
  {
    int b=NONE;
    for(int i=0;i<buttonLocations[activeMenu].length;i++)
    {
      if(buttonLocations[activeMenu][i].contains(p))
      {
        b=i;
        break;
      }
    }
    return b;
  }
  
  /**
   * Handles a mouse release and returns a button code, MENU_CHANGED, MAIN_EDITOR or NONE. The
   * returned code is the button index plus the count of all buttons in earlier menus, so it
   * matches the MAIN_ to EDITOR_ constants.
   */
  public int clickResult(Point p)
  {
    int button=NONE;
    
    // A release after keyboard use is resolved against the pointer; if the pointer is on no
    // button, the pending press is dropped and MENU_CHANGED makes the caller redraw.
    if (lastUpdateWasKeyPress) {
        lastUpdateWasKeyPress=false;
        activeButton=getActiveButton(p);
        if (activeButton==NONE) {
            pressedButton=activeButton;
            return MENU_CHANGED;
        }
    }
    
    // A click counts only when press and release happened on the same button.
    if (pressedButton!=NONE && pressedButton==activeButton) button=activeButton+menuButtonOffset(activeMenu);
    pressedButton=NONE;
    
    if (isMenuChanger(button)) {
        switch (button) {
            case MAIN_ONEP:
               setMenu(MENU_ONEP,p);
               break;
            
            case MAIN_TWOP:
               setMenu(MENU_TWOP,p);
               break;
            
            case TWOP_COOP:
               setMenu(MENU_TWOP_COOP,p);
               break;
            
            case TWOP_VS:
               setMenu(MENU_TWOP_VS,p);
               break;
               
            // The editor button leaves this menu unchanged and hands MAIN_EDITOR back to the
            // caller.
            case MAIN_EDITOR:
               return MAIN_EDITOR;
            
            case TWOP_COOP_BACK:
               setMenu(MENU_TWOP,p);
               break;
               
            case TWOP_VS_BACK:
               setMenu(MENU_TWOP,p);
               break;
            
            case ONEP_BACK:
               setMenu(MENU_MAIN,p);
               break;
               
            case TWOP_BACK:
               setMenu(MENU_MAIN,p);
               break;
            
            case EDITOR_BACK:
               setMenu(MENU_MAIN,p);
               break;
        }
        return MENU_CHANGED;
    }
    
    return button;
  }
  
  /**
   * Only mouse button 1 arms a press; resyncing first makes the press land on the button under the
   * pointer rather than the keyboard selection.
   */
  public void mousePressed(int button, Point p) {
      if (lastUpdateWasKeyPress) updateUI(p);
      if (button==MouseEvent.BUTTON1) pressedButton=activeButton;
  }
  
  /**
   * Handles a key and returns a button code, MENU_MOVED, MENU_CHANGED, MAIN_EXIT or NONE.
   */
  public int keyResult(int k) {
      int button=NONE;
      lastUpdateWasKeyPress=true;
      // With nothing highlighted, up or down selects the first button, and other keys are ignored
      // except F9, and Escape outside the main menu.
      if (activeButton==NONE) {        
        if (k==KeyEvent.VK_UP || k==KeyEvent.VK_DOWN) {
            oldButton=activeButton;
            activeButton=0;
            return MENU_MOVED;
        } else if (k!=KeyEvent.VK_F9 && (k!=KeyEvent.VK_ESCAPE || activeMenu==MENU_MAIN)) return NONE;
      }
      switch (k) {
          case KeyEvent.VK_UP:              
              oldButton=activeButton;
              // Up and down wrap around, e.g. up from button 0 of the four-entry ONEP menu selects
              // button 3.
              if (activeButton>0) activeButton--;
              else activeButton=menuStrings[activeMenu].length-1;
              return MENU_MOVED;
              
          case KeyEvent.VK_DOWN:
              oldButton=activeButton;
              if (activeButton<menuStrings[activeMenu].length-1) activeButton++;
              else activeButton=0;
              return MENU_MOVED;
              
          case KeyEvent.VK_ENTER:
              // Same offset mapping as clickResult, e.g. button 2 of MENU_ONEP gives 6+2=8,
              // ONEP_LOAD.
              button=activeButton+menuButtonOffset(activeMenu);
              if (!isMenuChanger(button)) return button;
              // Moving back by keyboard selects the button that opened the submenu, so repeated
              // Enter and Back keep the position, e.g. leaving TWOP selects TWO PLAYER, index 1.
              switch (button) {
                case MAIN_ONEP:
                   setMenu(MENU_ONEP,0);
                   break;
                
                case MAIN_TWOP:
                   setMenu(MENU_TWOP,0);
                   break;
                
                case TWOP_COOP:
                   setMenu(MENU_TWOP_COOP,0);
                   break;
                
                case TWOP_VS:
                   setMenu(MENU_TWOP_VS,0);
                   break;
                   
                case MAIN_EDITOR:
                   return MAIN_EDITOR;
                
                case TWOP_COOP_BACK:
                   setMenu(MENU_TWOP,0);
                   break;
                   
                case TWOP_VS_BACK:
                   setMenu(MENU_TWOP,1);
                   break;
                
                case ONEP_BACK:
                   setMenu(MENU_MAIN,0);
                   break;
                   
                case TWOP_BACK:
                   setMenu(MENU_MAIN,1);
                   break;
                
                case EDITOR_BACK:
                   setMenu(MENU_MAIN,2);
                   break;
              }
              return MENU_CHANGED;
              
          // F9 exits from any menu, regardless of selection.
          case KeyEvent.VK_F9:
              return MAIN_EXIT;
              
          case KeyEvent.VK_ESCAPE:
              if (activeMenu==MENU_MAIN) return NONE;
              // Mirrors the Back buttons: returns to the parent menu with the entry that led here
              // selected.
              switch (activeMenu) {
                  case MENU_ONEP:
                      activeButton=0;
                      activeMenu=MENU_MAIN;
                      break;
                      
                  case MENU_TWOP:
                      activeButton=1;
                      activeMenu=MENU_MAIN;
                      break;
                      
                  case MENU_TWOP_COOP:
                      activeButton=0;
                      activeMenu=MENU_TWOP;
                      break;
                      
                  case MENU_TWOP_VS:
                      activeButton=1;
                      activeMenu=MENU_TWOP;
                      break;
                      
                  case MENU_EDITOR:
                      activeButton=2;
                      activeMenu=MENU_MAIN;
                      break;                  
              }
              // The old highlight belonged to the menu that was left.
              oldButton=NONE;
          return MENU_CHANGED;
      }      
      return button;
  }
  
  /**
   * Repaint area after a keyboard move. Assumes activeButton is not NONE, which holds after any
   * MENU_MOVED or MENU_CHANGED from keyResult.
   */
  public Rectangle keyUpdateUI() {
      return (oldButton!=NONE) ? buttonLocations[activeMenu][activeButton].union(buttonLocations[activeMenu][oldButton]) : buttonLocations[activeMenu][activeButton];
  }
  
  /**
   * Repaints only the two buttons whose highlight changed; drawMenuButton ignores NONE.
   */
  public void drawUpdate(Graphics2D g) {
    if(oldButton!=activeButton)
    {
      drawMenuButton(activeButton,true,g);
      drawMenuButton(oldButton,false,g);
    }
  }
  
  /**
   * Full redraw of the frame and every button of the active menu.
   */
  public void drawAll(Graphics2D g) {
      frames.drawAll(true,g);
      for(int i=0;i<buttonLocations[activeMenu].length;i++)
      {
        drawMenuButton(i,i==activeButton,g);
      }
  }
  
  /**
   * Codes that switch menus or are handled by the menu itself instead of being returned as plain
   * actions.
   */
  private boolean isMenuChanger(int b) {
      return b==MAIN_ONEP ||
             b==MAIN_TWOP ||
             b==ONEP_BACK ||
             b==TWOP_BACK ||
             b==TWOP_COOP ||
             b==TWOP_COOP_BACK ||
             b==TWOP_VS ||
             b==TWOP_VS_BACK ||
             b==MAIN_EDITOR ||
             b==EDITOR_BACK;
  }
  
  /**
   * Switches to menu m with the highlight recomputed from the pointer p; throws if m is not a
   * valid menu index.
   */
  public void setMenu(int m, Point p) throws IllegalArgumentException {
    if(m<0 || m>=menuStrings.length)
    {
        throw new IllegalArgumentException("one of the parameters is invalid");
    }
    else
    {
        activeMenu=m;
        activeButton=NONE;
        oldButton=NONE;
        updateUI(p);
    }
  }
  
  /**
   * Switches to menu m with button index selected directly, for keyboard use; throws if either is
   * out of range.
   */
  public void setMenu(int m, int index) throws IllegalArgumentException {
    if(m<0 || m>=menuStrings.length || index<0 || index>menuStrings[m].length-1)
    {
        throw new IllegalArgumentException("one of the parameters is invalid");
    }
    else
    {
        activeMenu=m;
        activeButton=index;
        oldButton=NONE;
    }
  }
  
  /**
   * Selects a button in the current menu; throws if index is outside it.
   */
  public void setEntryIndex(int index) throws IllegalArgumentException {
    if(index<0 || index>=menuStrings[activeMenu].length)
    {
        throw new IllegalArgumentException("one of the parameters is invalid");
    }
    else
    {
        activeButton=index;
    }
  }
  
  /**
   * The second argument to drawMenuString is the inverse of activated.
   */
  private void drawMenuButton(int i, boolean activated, Graphics2D g)
  {
    if(i!=NONE)
    {
      tPainter.drawMenuString(menuStrings[activeMenu][i],!activated,buttonLocations[activeMenu][i],g);
    }
  }
  
  /**
   * Buttons in every menu are centred horizontally. The first sits firstY below the frame's offset
   * and border, and each next one height+gap below the previous. Height is tile size plus 10, e.g.
   * tile 32 gives 42.
   */
  private void setButtonLocations(int firstY, int gap)
  {
    int y=firstY, height=frames.getTileSize()+10, centerX=frames.getDrawArea().x+frames.getDrawArea().width/2;
    buttonLocations=new Rectangle[menuStrings.length][];
    for(int m=0;m<menuStrings.length;m++)
    {
        buttonLocations[m]=new Rectangle[menuStrings[m].length];
        for(int i=0;i<buttonLocations[m].length;i++)
        {
          if(i==0)
          {
            buttonLocations[m][i]=new Rectangle(centerX-buttonWidth(m,i)/2, frames.getOffset().y+frames.getBorderSpacing()+firstY, buttonWidth(m,i), height);
          }
          else
          {
            y=buttonLocations[m][i-1].y+height+gap;
            buttonLocations[m][i]=new Rectangle(centerX-buttonWidth(m,i)/2, y, buttonWidth(m,i), height);
          }
        }
    }
  }
  
  private int buttonWidth(int m, int i)
  {
    return Geom.getTileButtonWidth(menuStrings[m][i],true,frames);
  }
  
  /**
   * Number of buttons in all menus before m, e.g. m=2 gives 6+4=10, matching TWOP_COOP.
   */
  private int menuButtonOffset(int m) {
      int offset=0;
      for(int i=0;i<m;i++) {
          offset+=menuStrings[i].length;
      }
      return offset;
  }
}
