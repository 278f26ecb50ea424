package JTP;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;

public class Images
{
	// tiles
	public static final int T_NORMAL = 0;
	public static final int T_ICE = 1;
	public static final int T_TELEPORT = 2;
	public static final int T_GRAVITY = 3;
	public static final int T_ARROW_UP = 4;
	public static final int T_ARROW_DOWN = 5;
	public static final int T_ARROW_LEFT = 6;
	public static final int T_ARROW_RIGHT = 7;
	public static final int T_START = 8;
	public static final int T_START2 = 9;
	
	// editor
	public static final int E_LEVEL_SWAP = 10;
	public static final int E_LEVEL_FIRST = 11;
	public static final int E_LEVEL_LAST = 12;
	public static final int E_LEVEL_MESSAGES = 13;
	public static final int E_LEVEL_BACK = 14;
	public static final int E_LEVEL_FORWARD = 15;
	public static final int E_LEVEL_TIME = 16;
	public static final int E_CLEAR = 17;
	public static final int E_PLAY = 18;
	public static final int E_SAVE = 19;
	public static final int E_CLOSE = 20;
	public static final int E_SAVECLOSE = 21;
	public static final int E_ARROW_UP = 22;
	public static final int E_ARROW_DOWN = 23;
	public static final int E_ARROW_LEFT = 24;
	public static final int E_ARROW_RIGHT = 25;
	public static final int E_LEVEL_NUMBER_BG = 26;
	
	// other images
	public static final int O_CLOSE = 27;
	public static final int O_1P = 28;
	public static final int O_2P = 29;
	public static final int O_3D = 30;
	public static final int O_3D_GRAVITY = 31;
	public static final int O_3D_ICE = 32;
	public static final int O_3D_TELEPORT = 33;
	public static final int O_START_BOTH = 34;
	public static final int O_TIME = 35;
	public static final int O_FIRST = 36;
	public static final int O_BACK = 37;
	public static final int O_FORWARD = 38;
	public static final int O_LAST = 39;
	public static final int O_MEDIAMERGE = 40;
	public static final int O_DISABLED_TILE = 41;
	public static final int O_DISABLED_TILE_P1 = 42;
	public static final int O_DISABLED_TILE_P2 = 43;
	public static final int O_INFO = 44;
	public static final int O_QUESTION = 45;
	public static final int O_WARNING = 46;
	public static final int O_ERROR = 47;
	
	// only the first postfix (normal image) is required; a missing highlight image reuses it
	private static final int requiredImagePostfixLimit = 1;
	
	/**
	 * A resource path is built as path + prefix + name + postfix + extension, for example
	 * img/tile_ice_in.png for the highlighted ice tile.
	 */
	private static final String imgPath = "img/";
	private static final String[] imgPostfix = new String[] { "", "_in" };
	private static final String imgExt = ".png";
	private static final String tPrefix = "tile_", // + tile name
										ePrefix = "editor_",
										oPrefix = "misc_";
	/**
	 * The array order must match the constants: tile names fill 0–9, editor names 10–26 and misc
	 * names 27–47, so "close" lands at O_CLOSE.
	 */
	private static final String[] tNames = new String[] {
			"normal", "ice", "teleport",	// types
			"gravity", "arrowup", "arrowdown", "arrowleft", "arrowright",
			"start", "start2"
	},
							eNames = new String[] {
			"swap", "first", "last",
			"messages", "back", "forward", "time", "clear",
			"play", "save", "close", "saveclose",
			"arrowup", "arrowdown", "arrowleft", "arrowright",
			"level_number_bg"
	},
							oNames = new String[] {
			"close",
			"1P", "2P", "3D", "3D_gravity", "3D_ice", "3D_teleport", "start_both", "time", "first", "back", "forward", "last", "mediamerge", "disabled_tile", "disabled_tile_P1", "disabled_tile_P2",
			"info", "question", "warning", "error"
	};

	// images
	private BufferedImage[][] images, tImages, eImages, oImages;	// [image type][image visual] <=> [tile index][1=highlight; 0=normal]

	// returns true if there are more images that need to be loaded
	public boolean moreToLoad()
	{
		// Simplifies to images == null: true until the merged table exists.
		return (images == null && (tImages == null || eImages == null || oImages == null || images == null));
	}
	
	// call this function until it returns false (successfully)
	public boolean loadNextSet() throws IOException
	{
		// Each call does a single step, so the caller regains control between groups.
		if (tImages == null)
			tImages = ImageLoader.getImages(getClass(), imgPath, tPrefix, imgExt, imgPostfix, tNames, requiredImagePostfixLimit);
		else if (eImages == null)
			eImages = ImageLoader.getImages(getClass(), imgPath, ePrefix, imgExt, imgPostfix, eNames, requiredImagePostfixLimit);
		else if (oImages == null)
			oImages = ImageLoader.getImages(getClass(), imgPath, oPrefix, imgExt, imgPostfix, oNames, requiredImagePostfixLimit);
		else if (images == null)
		{
			images = new BufferedImage[tImages.length + eImages.length + oImages.length][];
			for (int i = 0; i < tImages.length; i++)
				images[i] = tImages[i];
			for (int i = 0; i < eImages.length; i++)
				images[i + tImages.length] = eImages[i];
			for (int i = 0; i < oImages.length; i++)
				images[i + tImages.length + eImages.length] = oImages[i];
			// Once the groups are merged they are cleared, and the next call returns false.
			oImages = eImages = tImages = null;
		}
		else
			return false;
		return true;
	}
	
	public BufferedImage getImage(int imgIndex, boolean highlight)
	{
		// A missing _in image has already been filled with the normal one by ImageLoader, so index
		// 1 is always filled.
		return images[imgIndex][(highlight) ? 1 : 0];
	}
	
	public BufferedImage getImage(int imgIndex)
	{
		return getImage(imgIndex, false);
	}

	public BufferedImage getOtherImage(int otherImgIndex, boolean highlight)
	{
		// Example: getOtherImage(1, false) gives 1 + 27 = 28, the O_1P image.
		return getImage(otherImgIndex + getOtherImageOffset(), highlight);
	}
	
	public BufferedImage get3DImage(int tileType, boolean highlight)
	{
		switch (tileType)
		{
		case Tile.ICE: return getImage(O_3D_ICE, highlight);
		case Tile.TELEPORT: return getImage(O_3D_TELEPORT, highlight);
		case Tile.GRAVITY: return getImage(O_3D_GRAVITY, highlight);
		// Every tile type other than ice, teleport and gravity uses the generic 3D image.
		default: return getImage(O_3D, highlight);
		}
	}
	
	public int getTileImageCount()
	{
		return tNames.length;
	}
	
	public int getTileImageOffset()
	{
		return 0;
	}
	
	public int getEditorImageCount()
	{
		return eNames.length;
	}
	
	public int getEditorImageOffset()
	{
		return 0 + tNames.length;
	}

	public int getOtherImageCount()
	{
		return oNames.length;
	}
	
	public int getOtherImageOffset()
	{
		// 10 tile names plus 17 editor names give an offset of 27.
		return getEditorImageOffset() + eNames.length;
	}
	
	// get image as icon (for JOptionPane)
	public ImageIcon getIcon(int imgIndex)
	{
		// Each call wraps the normal image in a new icon.
		return new ImageIcon(getImage(imgIndex));
	}
	
	// swaps the normal tile images with the MediaMerge images
	public void toggleMediaMerge()
	{
		BufferedImage[] temp = images[T_NORMAL];
		images[T_NORMAL] = images[O_MEDIAMERGE];
		// After one toggle, T_NORMAL returns the MediaMerge image; a second toggle restores both.
		images[O_MEDIAMERGE] = temp;
	}
}
