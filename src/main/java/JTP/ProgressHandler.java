/*
 * Reads and writes a serialized Progress object in a file named Progress, resolved against the
 * working directory, and decides from the single-player level reached which game modes are
 * unlocked. Each query loads the file afresh through loadProgress, which falls back to a new
 * Progress, so no state is kept between calls. The seven unlock types index the parallel arrays
 * unlockPoints and unlockMessages, and setReachedLevel reports whether saving a level crossed one
 * of their thresholds.
 */
package JTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ProgressHandler
{
/**
* Direct string used to locate the progess file.
* 
*/
  public static final String progressFileName="Progress";
  
  public static final int FAILED_TO_SAVE=-1;
  public static final int SAVED=0;
  public static final int UNLOCKED=1;
  
  public static final int ONEP_CHALLENGE=0;
  public static final int TWOP_COOP=1;
  public static final int TWOP_CHALLENGE=2;
  public static final int TWOP_VS=3;
  public static final int TWOP_VS_ALT=4;
  public static final int LOAD_CUSTOM=5;
  public static final int EDITOR=6;
  
  /**
   * Milestone levels indexed by unlock type: level 30 unlocks ONEP_CHALLENGE (0) and level 90
   * unlocks EDITOR (6); unlockMessages must keep the same order and length.
   */
  private static final int[] unlockPoints={30,40,50,60,70,80,90};
  private static final String[] unlockMessages={"Challenge Mode",
                                                "Two Player Cooperative Mode",
                                                "Two Player Challenge Mode",
                                                "Two Player Versus Simultaneous Mode",
                                                "Two Player Versus Alternate Mode",
                                                "Custom Levelset loading",
                                                "Editor"};
  
  public static String getUnlockMessage(int level) {
      int i=getUnlockType(level);
      // Levels that are not milestones give null, so callers can show a message only when one is
      // returned.
      return (i!=-1) ? unlockMessages[i] + " unlocked!" : null;
  }
  
  private static int getUnlockType(int level) {
      int type=-1;
      for (int i=0;i<unlockPoints.length;i++) {
          if (level==unlockPoints[i]) {
              type=i;
              break;
          }
      }
      return type;
  }
  
  public static int levelWillUnlockMode(int i) {
      int type=-1;
      // The assignment inside the condition runs only for milestone levels; level 50 gives type 2,
      // which is turned back into -1 when the single-player level reached is already 50 or more.
      if (isMilestoneLevel(i) && areaUnlocked(type=getUnlockType(i))) type=-1;
      return type;
  }
  
  public static int getAreaUnlockPoint(int type) {
      if (type<0 || type>EDITOR) throw new IllegalArgumentException("type is invalid");
      return unlockPoints[type];
  }
  
  public static String getRequestMessage(int type, boolean inGame) {
      if (type<0 || type>EDITOR) throw new IllegalArgumentException("type is invalid");
      return (inGame) ? "Complete this level to unlock " + unlockMessages[type] : "Complete One Player Normal Mode level " + unlockPoints[type] + " to unlock " + unlockMessages[type];
  }
  
  public static boolean areaUnlocked(int type) throws IllegalArgumentException {
      // Only single-player progress counts, so cooperative progress never unlocks a mode; an
      // out-of-range type throws from getAreaUnlockPoint.
      return getReachedLevel(false)>=getAreaUnlockPoint(type);
  }
  
  public static boolean progressMade(boolean coop) {
    return getReachedLevel(coop)>0;
  }
	
  public static int getReachedLevel(boolean coop)
  {
    Progress p=null;
    try
    {
        p=loadProgress();
        if(p==null) return SAVED;
        return p.getReachedLevel(coop);
    }
    catch(Exception e)
    {
        // Any exception while reading gives -1, which is below every unlock point, so areaUnlocked
        // then reports the mode as locked.
        return FAILED_TO_SAVE;
    }
  }
	
  public static int setReachedLevel(int level, boolean coop) throws IllegalArgumentException
  {
    Progress p=loadProgress();
    boolean milestone=isMilestoneLevel(level);
    // The old level is read before updating so the result can tell whether this call raised it.
    int reached=p.getReachedLevel(coop);
    p.setReachedLevel(level,coop);
    try {
        saveProgress(p);
        // UNLOCKED needs single-player mode, a milestone level and a level above the old one: with
        // 29 reached, saving 30 returns UNLOCKED, while saving 30 again returns SAVED.
        return (coop || level<=reached || !milestone) ? SAVED : UNLOCKED;
    } catch (IOException e) {
        return FAILED_TO_SAVE;
    }
  }
	
  /**
  * Attempts to load progress information from file. If the file is missing or loading fails, returns a new Progress.
  *
  */
  public static Progress loadProgress() {
    Progress prog=null;
    try
    {
      File f=new File(progressFileName);
      if(f.exists())
      {
        if(!f.canRead())
        {
          throw new IOException("Could not read progress file " + progressFileName);
        }
        FileInputStream fis=new FileInputStream(f);
        try
        {
          ObjectInputStream ois=new ObjectInputStream(fis);
          prog=(Progress)ois.readObject();
          ois.close();
        }
        finally
        {
          fis.close();
        }
      }
    }
    catch(Exception e)
    {
    }
    // A missing, unreadable or corrupt file, or an object of another class, all end here with a
    // new Progress, because the catch above discards the exception.
    if(prog==null) prog=new Progress();
    return prog;
  }
  
  /**
  * Saves progress information to file.
  *
  */
  public static void saveProgress(Progress prog) throws IOException, NullPointerException
  {
    if(prog==null) throw new NullPointerException("progress is null");
    // The stream is closed in finally even when serialization throws, and the IOException still
    // reaches the caller, which setReachedLevel turns into FAILED_TO_SAVE.
    FileOutputStream fos=new FileOutputStream(progressFileName);
    try
    {
      ObjectOutputStream oos=new ObjectOutputStream(fos);
      oos.writeObject(prog);
      oos.close();
    }
    finally
    {
      fos.close();
    }
  }

  private static boolean isMilestoneLevel(int level)
  {
      for(int i=0;i<unlockPoints.length;i++)
      {
          if(level==unlockPoints[i]) return true;
      }
      return false;
  }
}
