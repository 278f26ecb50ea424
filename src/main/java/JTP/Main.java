/*
 * Starts the game and advances the splash progress after each setup step. Command-line flags
 * become system properties, the look and feel is applied, and a frame wrapping a Screen is packed
 * and centered. If the frame fits the desktop, the screen is started with the splash and the frame
 * is shown; otherwise the player is told the minimum size and the program exits. Development mode
 * is read from a system property each time it is checked, and it gates the banner line and the
 * timed-exit dialog.
 */
package JTP;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.LightGray;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * JTilePile main class.
 */
public class Main {
	private final static String version = "1.0",
								cpMessage = "JTilePile Copyright (C) 2008 by " +
									"A.Author\nTilePile game concept (C) 2008" +
									" by B.Designer"+
									"\n\"Komika\" TrueType fonts (C) 1999-2001 D.Typographer & Apostrophic Labs"+
									"\n\"JGoodies Looks\" Look&Feel  (C) 2001-2008 C.Developer\nAll rights reserved.",
								changeLog = "JTP/ChangeLog.txt",
								iconPath = "JTP/img/JTP_icon.png";
								
	private final static Color 	progressColor = new Color(0,0,255,85);
	private final static int	progressHeight = 255;
	
	/**
	 * Read as milliseconds by limitGameTime; at 0 that method shows no dialog and starts no timer.
	 */
	private final static int	DEMO_TIMEOUT = 0;
	
	public static void main(String[] args) {
		SplashControl splash = new SplashControl(
				29,
				progressColor,progressHeight);
		System.out.println("JTilePile v" + version + "\n\n" +
				cpMessage + "\n");
		parseArgs(args);
		splash.updateProgress();
		if (develModeOn())
			System.out.println("*** Development mode enabled ***\n");
		PlasticXPLookAndFeel.setPlasticTheme(new LightGray());
		// A failure here is only reported, and Swing's current look and feel stays in use.
		try {
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
		} catch (Exception e) {System.out.println("Warning: Failed to load custom L&F");}
		splash.updateProgress();
		NonClosingJFrame frame = new NonClosingJFrame("Tile Pile");
		splash.updateProgress();
		try {// load program icon from jar and set it in the titlebar
			frame.setIconImage(ImageIO.read(ClassLoader.getSystemClassLoader().
					getResource(iconPath)));
		}
		catch (Exception e) {System.out.println("Warning: Failed to load program icon");}
		splash.updateProgress();
		Screen s = new Screen();
		splash.updateProgress();
		frame.registerScreen(s);
		frame.add(s);
		// The frame is packed first so that centered() compares and positions it by its real size.
		frame.pack();
		if (centered(frame)) {
			splash.updateProgress();
			frame.setResizable(false);
			try {
				// Any exception from start is shown with its stack trace and ends the program with
				// status 1 before the frame becomes visible.
				s.start(splash);
			} catch (Exception e) {
				System.out.println(); e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "A fatal error occured:" +
						"\n\n" + e.getMessage() + "\n"+stackTraceToString(e), "Tile Pile v"+version+" Error",
						JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
			frame.addKeyListener(s.getKeyHandler());
			frame.setVisible(true);
			if (!develModeOn())
				limitGameTime(DEMO_TIMEOUT,frame);
		} else {
			JOptionPane.showMessageDialog(frame, "Please increase your" +
					" screen resolution. (Minimum required width: " +
					(s.getSize().width + 10) + ", height: " +
					(s.getSize().height + 30) + ")", "Tile Pile",
					JOptionPane.INFORMATION_MESSAGE);
			System.exit(0);
		}
	}
	
	private static String stackTraceToString(Exception e)
	{
		String s = "";
		for (int i = 0; i < e.getStackTrace().length; i++)
			s += e.getStackTrace()[i].toString()+"\n";
		return s;
	}
	
	private static void parseArgs(String[] args) {
		int renderQMode = 0;
		// Only the first of -f/--fast or -q/--quality takes effect, even if setting its property
		// fails, because renderQMode is set regardless; later ones are reported as ignored, and
		// unknown arguments are skipped silently.
		for (int i = 0; i < args.length; i++)
			if (args[i].equals("-f") || args[i].equals("--fast"))
			{
				if (renderQMode == 0) {
					renderQMode = 1;
					if (!setProperty("JTP.RenderQuality",
							Integer.toString(ScreenFrames.RENDERING_SPEED)))
						System.out.println("Warning: Failed to enable fast mode.");
					else
						System.out.println("Fast mode enabled");
				}
				else
					System.out.println("Ignoring \""+args[i]+"\" (fast/quality mode already set)");
			}
			else if (args[i].equals("-q") || args[i].equals("--quality"))
			{
				if (renderQMode == 0) {
					renderQMode = 1;
					if (!setProperty("JTP.RenderQuality",
							Integer.toString(ScreenFrames.RENDERING_QUALITY)))
						System.out.println("Warning: Failed to enable quality mode.");
					else
						System.out.println("Quality mode enabled");
				}
				else
					System.out.println("Ignoring \""+args[i]+"\" (fast/quality mode already set)");
			}
		System.out.println();
	}
	
	/**
	 * Returns false only when a security manager refuses the change.
	 */
	private static boolean setProperty(String key,String value) {
		try {
		System.setProperty(key,value);
		return true;
		}
		catch (SecurityException e) {return false;}
	}
	
	private static boolean centered(JFrame jf)
	{
		GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Point c = gEnv.getCenterPoint();
		Rectangle r = gEnv.getMaximumWindowBounds();
		// The frame must fit the usable desktop area. Example: center (640,400) and a 500x300
		// frame give location (390,250).
		if (r.width >= jf.getWidth() && r.height >= jf.getHeight())
		{
			jf.setLocation(c.x - jf.getWidth() / 2,c.y - jf.getHeight() / 2);
			jf.validate();
			return true;
		}
		return false;
	}
	
	/**
	 * Is the JVM in development mode.
	 * 
	 * @return true if various extra dev features are enabled.
	 */
	public static boolean develModeOn() {
		String devModeStr = "false";
		try {
			// Any exception while reading the property leaves the default "false", so dev mode is
			// off unless the property reads "true" in any case.
			devModeStr = System.getProperty("JTP.Development","false");
		} catch (Exception e) {}
		return devModeStr.equalsIgnoreCase("true");
	}
	
	private static void limitGameTime(int duration,final Component parent)
	{
		if (duration > 0)
		{
			JOptionPane.showMessageDialog(parent,"Demo version: Game will close " +
				"in "+(duration/60000) + " minutes","Tile Pile",JOptionPane.INFORMATION_MESSAGE);
			new Timer(duration,new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				JOptionPane.showMessageDialog(parent,"End of demo. Thank you for " +
					"trying this game.","Tile Pile",JOptionPane.INFORMATION_MESSAGE);
				// Exiting here ends the program on the first tick, before the Swing timer could
				// repeat.
				System.exit(0);
			}
			}).start();
		}
	}
}
