package JTP;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that lists folders and Tile Pile level set files, matching the extension
 * ignoring case.
 */
public class LevelSetFilter extends FileFilter
{
	private String extension;

	public LevelSetFilter(String extension)
	{
		this.extension = extension;
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
	}

	public String getDescription()
	{
		return "Tile Pile level sets (*." + extension + ")";
	}
}
