package JTP;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
* a class that provides a window for the application, with no immediate closing mechanism on top of the default title bar.
*/
public class NonClosingJFrame extends JFrame
{
 /**
  * Receives close and deactivate events; holds the Screen once one is registered.
  */
 private WindowStatus windowStatus;
	
 /**
 * Constructs a NonClosingJFrame object with the specified title.
 * @param title the title to be displayed in the frame's border, or null if the frame is to be untitled
 */
 public NonClosingJFrame(String title)
 {
  super(title);
  // Closing is handled by WindowStatus, which asks for confirmation first.
  setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	
  windowStatus=new WindowStatus();
  addWindowListener(windowStatus);
 }
 
 /**
 * sets the screen where this frame must pass on any relevant events.
 */
 public void registerScreen(Screen s) throws NullPointerException
 {
   if(s==null) throw new NullPointerException("screen is null");
   windowStatus.registerScreen(s);
 }
 
 /**
 * WindowAdapter that asks for confirmation before quitting and passes deactivation on to the registered Screen.
 */
 private class WindowStatus extends WindowAdapter
 {
  private Screen screen;
  
  public void windowClosing(WindowEvent we)
  {
	 ImageIcon icon=null;
   
   // Until a screen is registered, the dialog shows no custom icon.
   if(screen!=null) icon=screen.getImageData().getIcon(Images.O_QUESTION);
	 
   int choice=JOptionPane.showOptionDialog(NonClosingJFrame.this, "Are you sure you want to quit Tile Pile?", "Tile Pile", 
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon, null, null);

   // Exits the whole JVM; declining the dialog or closing it keeps the window open.
   if (choice==JOptionPane.YES_OPTION) System.exit(0);
  }
  
  public void registerScreen(Screen s) throws NullPointerException
  {
   if(s==null) throw new NullPointerException("screen is null");
   screen=s;
  }
  
  /**
   * Loss of focus is forwarded so the screen can react, e.g. to key state.
   */
  public void windowDeactivated(WindowEvent we)
  {
   if (screen!=null) screen.handleDeactivation();
  }
 }
}
