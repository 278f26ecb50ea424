package JTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

/**
 * Contains a group of levels.
 */
public class LevelSet implements Serializable {
	/**
	 * Stored sets are read back through Java serialization; changing this value makes existing
	 * files fail to load.
	 */
	static final long serialVersionUID = -9071795372727729115L;
	private static final int INITIAL_LEVEL_ARRAY_SIZE = 3;
	private String name;
	private ArrayList<Level> levels;
	private int levelWidth, levelHeight, tileHeightLimit;
	private boolean twoPlayer;
	private boolean userMade;
	
	public LevelSet(String name,int levelWidth,int levelHeight,int tileHeightLimit)
			throws IllegalArgumentException, NullPointerException {
		initLevelSet(name,levelWidth,levelHeight,tileHeightLimit,false);
	}
	
	public LevelSet(String name,int levelWidth,int levelHeight,int tileHeightLimit,boolean twoPlayer)
			throws IllegalArgumentException, NullPointerException {
		initLevelSet(name,levelWidth,levelHeight,tileHeightLimit,twoPlayer);
	}
	
	private void initLevelSet(String name,int levelWidth,int
			levelHeight,int tileHeightLimit,boolean twoPlayer) throws IllegalArgumentException, NullPointerException {
		if (name == null)
			throw new NullPointerException("name is null");
			// Boards must be at least 2x2 and tiles at least 1 high; name is checked first, so a
			// null name throws NullPointerException even when the sizes are bad.
			if (levelWidth < 2 || levelHeight < 2 ||
				tileHeightLimit < 1)
					throw new IllegalArgumentException("one of the parameters is invalid");
		this.name = name;
		this.levelWidth = levelWidth;
		this.levelHeight = levelHeight;
		this.tileHeightLimit = tileHeightLimit;
		this.twoPlayer = twoPlayer;
		// Sets made in development mode count as built-in, so outside development mode they become
		// read-only.
		this.userMade = !Main.develModeOn();
	}
	
	/**
	 * Returns the number of levels currently in the set.
	 * 
	 * @return the number of levels in the set.
	 */
	public int getSize() {
		// levels is created lazily by addLevel, so an empty set has a null list. removeLevel,
		// swapLevel and getLevel throw NullPointerException until a level has been added; the
		// purge and index methods loop up to this size and so do nothing.
		return levels != null ? levels.size() : 0;
	}
	
	/**
	 * Get the name of this set.
	 * 
	 * @return the name of this set.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Changes the name of this set.
	 * 
	 * @param name the new name of this set. Cannot be null.
	 * @throws NullPointerException if <em>name</em> is null.
	 */
	public void setName(String name) throws NullPointerException {
		if (name == null)
			throw new NullPointerException("name is null");
		this.name = name;
	}
	
	/**
	 * Does this level set contain any two player levels?
	 * 
	 * @return whether levels in this set can be played in two player mode.
	 */
	public boolean isTwoPlayer() {
		return twoPlayer;
	}
	
	/**
	 * Creates a new blank level in this set.
	 * 
	 * @return a reference to the new level.
	 */
	public Level addLevel() {
		if (levels == null)
			levels = new ArrayList<Level>(INITIAL_LEVEL_ARRAY_SIZE);
		levels.add(new Level(levelWidth,levelHeight,tileHeightLimit,twoPlayer));
		return levels.get(levels.size() - 1);
	}
	
	/**
	 * Adds a new level to this set.
	 * 
	 * @param l the level to add. Cannot be null.
	 */
	public void addLevel(Level l) throws NullPointerException {
		if (l == null)
			throw new NullPointerException("l is null");
		if (levels == null)
			levels = new ArrayList<Level>(INITIAL_LEVEL_ARRAY_SIZE);
		levels.add(l);
	}
	
	/**
	 * Remove a level.
	 * 
	 * @param index position of the level in the set. Cannot be larger than the
	 *            total size of this set.
	 * @throws IndexOutOfBoundsException if <em>index</em> is larger than the
	 *             size of this set.
	 */
	public void removeLevel(int index) throws IndexOutOfBoundsException {
		levels.remove(index);
	}
	
	/**
	 * Swap a level with the one following it. Does nothing if there is no
	 * following level.
	 * 
	 * @param index1 the first level to swap
	 * @return true if the levels were swapped, false otherwise
	 * @throws IndexOutOfBoundsException if <code>index1</code> is less than 0
	 */
	public boolean swapLevel(int index1) throws IndexOutOfBoundsException {
		// A negative index is not caught here and reaches ArrayList.get, which throws
		// IndexOutOfBoundsException.
		if (index1 > levels.size() - 2)
			return false;
		Level temp = levels.get(index1);
		levels.set(index1,levels.get(index1 + 1));
		levels.set(index1 + 1,temp);
		return true;
	}
	
	/**
	 * Grabs a reference to the indicated level.
	 * 
	 * @param index level to get. Cannot exceed the total number of levels in
	 *            this set.
	 * @return a reference to the requested level.
	 * @throws IndexOutOfBoundsException if <em>index</em> is larger than the
	 *             size of this set.
	 */
	public Level getLevel(int index) throws IndexOutOfBoundsException {
		return levels.get(index);
	}
	
	/**
	 * Removes any invalid levels from this set.
	 */
	public void purgeInvalidLevels() {
		for (int i = 0; i < getSize(); i++)
			if (!levels.get(i).isValid())
			{
				levels.remove(i);
				// Steps back because the remove shifts the next level into index i.
				i--;
			}
	}
	
	/**
	 * Removes any empty levels from this set.
	 */
	public void purgeEmptyLevels() {
		for (int i = 0; i < getSize(); i++)
			if (levels.get(i).isEmpty())
			{
				levels.remove(i);
				i--;
			}
	}
	
	/**
	 * Finds any invalid levels in this set.
	 * 
	 * @return the indices of any invalid levels in this set or null if all
	 *         levels are valid or empty.
	 */
	public int[] getInvalidLevelIndices() {
		ArrayList<Integer> invLevels = new ArrayList<Integer>(INITIAL_LEVEL_ARRAY_SIZE);
		for (int i = 0; i < getSize(); i++)
			if (!levels.get(i).isEmpty() && !levels.get(i).isValid())
				invLevels.add(new Integer(i));
		if (invLevels.size() == 0)
			return null;
		int[] ind = new int[invLevels.size()];
		for (int i = 0; i < invLevels.size(); i++)
			ind[i] = invLevels.get(i).intValue();
		return ind;
	}
	
	/**
	 * Is this level set read-only? Sets that are not user made are read-only
	 * unless dev mode is on.
	 * 
	 * @return true if this set cannot be edited or saved
	 */
	public boolean readOnly() {
		return !Main.develModeOn() && !userMade;
	}
	
	/**
	 * Save this level set to disk.
	 * 
	 * @param filename the filename to use when saving the set to disk.
	 * @param overwrite true to allow writing over existing files (requires
	 *            write to file privileges, false never overwrites a file)
	 * @return true - level set was saved<br>
	 *         false - <ul>
	 *         <li>set is empty
	 *         <li>level set is read-only
	 *         <li>a file with the specified name already exists and
	 *         overwriting is disabled
	 *         </ul>
	 * @throws IOException
	 */
	public static boolean saveToDisk(LevelSet set,String filename,boolean overwrite)
			throws IOException {
		if (!set.readOnly())
		{
			File f = new File(filename);
			// An empty set is never saved. An existing file is replaced only when overwrite is
			// true and the file is writable.
			if (set.getSize() == 0 || f.exists() && !(overwrite && f.canWrite()))
				return false;
			FileOutputStream fos = new FileOutputStream(f);
			try
			{
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(set);
				out.close();
			}
			finally
			{
				fos.close();
			}
		}
		else
			return false;
		return true;
	}
	
	/**
	 * Reads a level set from a URL.
	 * 
	 * @return the read LevelSet
	 */
	public static LevelSet load(URL location)
			throws ClassNotFoundException, IOException, NullPointerException {
		if (location == null)
			throw new NullPointerException("location is null");
		InputStream in = location.openStream();
		try
		{
			return load(in);
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * Reads a level set from disk.
	 * 
	 * @return the read LevelSet
	 */
	public static LevelSet load(String filename)
			throws ClassNotFoundException, NullPointerException, IOException {
		if (filename == null)
			throw new NullPointerException("filename is null");
		InputStream in = new FileInputStream(filename);
		try
		{
			return load(in);
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * Deserialization only resolves classes allowed by isLevelSetClass, and proxy classes are
	 * refused outright, so the stream can only build types from this package and a few standard
	 * ones.
	 */
	private static LevelSet load(InputStream in)
			throws ClassNotFoundException, IOException {
		ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isLevelSetClass(desc.getName()))
					throw new InvalidClassException(desc.getName(),"unexpected class in level set");
				return super.resolveClass(desc);
			}
			
			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy classes are not part of a level set");
			}
		};
		LevelSet se = (LevelSet)ois.readObject();
		ois.close();
		// In development mode every loaded set is marked as built-in, so it saves as read-only for
		// normal users.
		if (Main.develModeOn())
			// dev mode
			se.userMade = false;
		return se;
	}
	
	// checks whether a class may appear in a stored level set
	private static boolean isLevelSetClass(String name) {
		String n = name;
		boolean array = false;
		// Array class names start with one '[' per dimension, e.g. "[[LJTP.GameTile;" for
		// GameTile[][]; the wrapper is removed so the element class is checked instead.
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array) {
			// A single letter left after the brackets, such as "I", is a primitive element type.
			if (n.length() == 1)
				// array of primitives
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1,n.length() - 1);
		}
		// The java.lang.reflect and java.lang.invoke packages are excluded even though they sit
		// under java.lang.
		return n.startsWith("JTP.") ||
				(n.startsWith("java.lang.") && !n.startsWith("java.lang.reflect.")
						&& !n.startsWith("java.lang.invoke.")) ||
				n.startsWith("java.util.") ||
				n.equals("java.awt.Point") ||
				n.equals("java.awt.geom.Point2D");
	}
}
