package JTP;

import java.awt.Graphics2D;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Loading level sets and choosing files with user-facing error dialogs; methods report failure by
 * return value, not exceptions.
 */
public class IO
{
	public static final int GAME_LOAD = 0, EDITOR_NEW = 1, EDITOR_LOAD = 2;

	private static final String 	eMessageP1 = "Could not open level set file (", // + level set filename (no path, that is)
													eMessageP2 = ").\nThe file is either corrupt, not a level set, does not exist or you do not have the necessary permissions to open it.";
	private static final String[] yesNo = {"Yes", "No"};

	// returns true upon success, false either if user cancelled selection or something went wrong (see the report window).
	public static boolean editorLoadLevelSet(Editor editor, String levelFileName, JOptionPane errorWindow, Screen wnd, Graphics2D targetG)
	{
		File lFile;
		String 	roMessageP1 = "You will not be able to save changes made to this level set because the file (",
						roMessageP2 = ") is read-only.";

		lFile = new File(levelFileName);

		// A read-only file is only reported; loading still proceeds, and saving later is expected
		// to fail.
		if (lFile.exists()  &&  !lFile.canWrite())
		{
			errorWindow.setIcon(wnd.getImageData().getIcon(Images.O_INFO));
			errorWindow.setMessage(roMessageP1 + lFile.getName() + roMessageP2);
			errorWindow.createDialog(wnd, "Tile Pile - Editor").setVisible(true);
		}

		// Any exception from loading, of any type, is reported with the generic "could not open"
		// message.
		try
		{ editor.loadLevelSet(levelFileName, wnd, targetG); return true; }
		catch (Exception e)
		{
			errorWindow.setIcon(wnd.getImageData().getIcon(Images.O_ERROR));
			errorWindow.setMessage(eMessageP1 + lFile.getName() + eMessageP2);
			errorWindow.createDialog(wnd, "Tile Pile - Editor").setVisible(true);
			return false;
		}
	}

	// returns true in case of success, false either in case of error or if level set does not support two player mode
	public static boolean gameLoadLevelSet(GamePlayer gamePlayer, String levelFileName, JOptionPane errorWindow, Screen wnd, int mode, Graphics2D targetG)
	{
		URL url;
		
		try
		{
			// The file name is turned into a URL so file-based and URL-based loading share one
			// path.
			url = new File(levelFileName).toURI().toURL();	// get url
			return gameLoadLevelSet(gamePlayer, url, errorWindow, wnd, mode, targetG);
		}
		catch (Exception e)
		{
			errorWindow.setIcon(wnd.getImageData().getIcon(Images.O_ERROR));
			errorWindow.setMessage("Internal error: failed to convert filename (" + levelFileName + ") to URL (via URI)");
			errorWindow.createDialog(wnd, "Tile Pile - Game").setVisible(true);
			return false;
		}
	}
	
	// returns true in case of success, false either in case of error or if level set does not support two player mode
	public static boolean gameLoadLevelSet(GamePlayer gamePlayer, URL url, JOptionPane errorWindow, Screen wnd, int mode, Graphics2D targetG)
	{
		String 	twoPMessageP1 = "This level set (",
						twoPMessageP2 = ") does not support two player modes.";
		int err;

		try
		{
			// loadLevelSet returns LOAD_OK on success and LOAD_NOT2P when two-player mode is
			// unsupported; other codes return false without a dialog.
			if ((err = gamePlayer.loadLevelSet(url, mode, wnd, targetG)) == GamePlayer.LOAD_OK)
				return true;
			if (err == GamePlayer.LOAD_NOT2P)
			{
				errorWindow.setIcon(wnd.getImageData().getIcon(Images.O_INFO));
				errorWindow.setMessage(twoPMessageP1 + url.getFile() + twoPMessageP2);
				errorWindow.createDialog(wnd, "Tile Pile - Game").setVisible(true);
			}
			return false;
		}
		catch (Exception e)
		{
			errorWindow.setIcon(wnd.getImageData().getIcon(Images.O_ERROR));
			errorWindow.setMessage(eMessageP1 + url.getFile() + eMessageP2);
			errorWindow.createDialog(wnd, "Tile Pile - Game").setVisible(true);
			return false;
		}
	}

	// returns null if "cancel" or something else than "open" selected
	// returns null in error situations (error dialog processing built-in)
	public static String getUserFile(JFileChooser fc, int requestType, String extension, Screen wnd) throws IllegalArgumentException, NullPointerException
	{
		// Rows are indexed by requestType: title, approve button text and tooltip, so GAME_LOAD,
		// EDITOR_NEW and EDITOR_LOAD must stay 0, 1 and 2.
		String[][] jFileChooserTexts = new String[][] {
				{ "Tile Pile - Choose a level set to play", "Play", "Play selected level set" }, 
				{ "Tile Pile - Choose name and location for new level set", "Create", "Create a new level set with given name" }, 
				{ "Tile Pile - Please choose your Tile Pile file", "Open", "Opens selected level set for editing" } 
				};
		String filename = "";
		int dotIndex;
		File tempFile;
		
		// check for illegal arguments
		if (fc == null  ||  extension == null  ||  wnd == null)
			throw new NullPointerException("one of the parameters is null");
		else if (requestType != GAME_LOAD  &&  requestType != EDITOR_NEW  &&  requestType != EDITOR_LOAD)
			throw new IllegalArgumentException("requestType invalid");
		
		// setup file chooser
		fc.setDialogTitle(jFileChooserTexts[requestType][0]);
		fc.setApproveButtonText(jFileChooserTexts[requestType][1]);
		fc.setApproveButtonToolTipText(jFileChooserTexts[requestType][2]);
		
		// let user choose a file
		if (fc.showOpenDialog(wnd) == JFileChooser.APPROVE_OPTION)
		{
			filename = fc.getSelectedFile().getPath();
			// The extension is appended only to names that do not exist; an existing file is taken
			// as chosen.
			if (!fc.getSelectedFile().exists())
			{
				// add default file extension in case it was not given
				dotIndex = filename.lastIndexOf('.');
				// Appends the extension unless the name ends with "." plus a three-character
				// extension matching it, ignoring case; e.g. "set" becomes "set.tps" for extension
				// "tps", while ".tps" alone (dot at index 0) also gets it. The length check
				// assumes three-letter extensions.
				if (dotIndex <= 0 || dotIndex != filename.length() - 4 || !filename.substring(dotIndex + 1).toLowerCase().equals(extension))
					filename += "." + extension;
			}
		}
		else
			return null;
		tempFile = new File(filename);

		// check for potentially dangerous situation: creating a new level set over an existing file
		if (requestType == EDITOR_NEW  &&  tempFile.exists())
		{
			// "No" is the default choice, so pressing Enter does not overwrite.
			if (JOptionPane.showOptionDialog(wnd, "A file with the chosen name exists already. Do you want overwrite this file?", "Tile Pile - Editor",
																				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, wnd.getImageData().getIcon(Images.O_WARNING), yesNo, yesNo[1]) == JOptionPane.YES_OPTION)
			{			
				// delete existing file
				if (!tempFile.delete())
				{
					JOptionPane.showMessageDialog(wnd, "Could not overwrite " + filename, "Tile Pile - Editor", JOptionPane.ERROR_MESSAGE, wnd.getImageData().getIcon(Images.O_ERROR));
					filename = null;
				}
			}
			else
				filename = null;
		}
		// check for yet other potentially dangerous situation: opening a non-existing file
		else if (requestType == EDITOR_LOAD  &&  !tempFile.exists())
		{
			JOptionPane.showMessageDialog(wnd, "Cannot find " + filename, "Tile Pile - Editor", JOptionPane.ERROR_MESSAGE, wnd.getImageData().getIcon(Images.O_ERROR));
			filename = null;
		}
		return filename;
	}
}
