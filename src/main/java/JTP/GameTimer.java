/*
 * Counts down a per-player level time limit and drives the game once it runs out. Two TimeStore
 * objects hold the players' times, and activeTimer picks which one every query and control call
 * reaches; swapActiveTimer flips it. A Swing Timer calls levelTimeTicker each second: before
 * expiry it asks for a redraw of the time, and after expiry it makes GamePlayer perform automatic
 * moves each tick until performMoves reports GAMEOVER, then stops both stores and returns to the
 * menu. An optional clip beeps in the last ten seconds and on expiry.
 */
package JTP;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.Timer;

/**
* <p> Title: GameTimer </p>
*/
public class GameTimer
{
  private Screen screen;
  private GamePlayer gamePlayer;
  private Timer timer;
  /**
   * Indexes 0 and 1 are the two stores; the player-indexed methods use their argument directly as
   * the array index.
   */
  private TimeStore[] times = new TimeStore[2];
  private int activeTimer;
  /**
   * True only while the ticker's countdown redraw runs, so painting code can learn through
   * timeUpdateRequested that only the time display changed.
   */
  private boolean drawTimeUpdate = false;
  
  /**
   * Stays null when the sound cannot be loaded, and playBeep then does nothing.
   */
  private Clip beep;
  
  /**
  * <p> ActionListener fired each second; performs moves when time has run out, 
  *     otherwise requests a redraw of the time left. </p> 
  */
  private ActionListener levelTimeTicker = new ActionListener() 
  {
    public void actionPerformed(ActionEvent e) 
    {
      if (timeLeft() <= 0)
      {
        //Time is up (return to menu when the level is over)
        playBeep();
        // GAMEOVER from performMoves(AUTOSTART, AUTOSTART) is the value that ends the level and
        // returns to the menu.
        if (gamePlayer.performMoves(GamePlayer.AUTOSTART, GamePlayer.AUTOSTART) == GamePlayer.GAMEOVER)
        {
          stopAll();
          screen.returnToMenu();
        } 
        else
        {
          screen.updateScreen();
        }
      } 
      else 
      {
        if (timeLeft() <= 10000) {playBeep();} //Play beep when 10 seconds left
        drawTimeUpdate = true;
        screen.updateScreen();
        drawTimeUpdate = false;
      }
    }
  };
  
  public GameTimer(String timerSound, Screen scr, GamePlayer game)
  {
    times[0] = new TimeStore();
    times[1] = new TimeStore();
    this.screen = scr;
    this.gamePlayer = game;
    timer = new Timer(1000, levelTimeTicker);
    
    try (AudioInputStream ais = 
        AudioSystem.getAudioInputStream(getClass().getResource(timerSound))) {
      beep = AudioSystem.getClip();
      beep.open(ais);
    } catch (NullPointerException npe) {
      System.out.println("Warning: Skipping " + timerSound + " (File not found)");
      beep = null;
    } catch (IOException ioe) {
      System.out.println("Warning: Skipping " + timerSound + " (File could not be read)");
      beep = null;
    } catch (UnsupportedAudioFileException uafe) {
      System.out.println("Warning: Skipping " + timerSound + " (Unsupported format)");
      beep = null;
    } catch (LineUnavailableException | IllegalArgumentException lue) {
      System.out.println("Warning: Could not initialise sound");
      beep = null;
    }
  }
  
  private void playBeep() 
  {
    // Skipping a clip that is still running keeps beeps from overlapping; a finished clip rests at
    // its end, so it is rewound to frame 0 before it starts.
    if (beep == null || beep.isRunning()) return;
    beep.stop();
    beep.flush();
    beep.setFramePosition(0);
    beep.start();
  }
  
  private TimeStore activeTimer() 
  {
    return times[activeTimer];
  }
  
  public void start()
  {
    // A limit of zero or less means no countdown, so neither the store nor the ticker is started;
    // isActive applies the same test.
    if (activeTimer().getTimeLimit() > 0) 
    {
      activeTimer().start();
      timer.setInitialDelay(0); //Ticker runs on second intervals; Repaint early
      timer.restart();
    }
  }
  
  public boolean hasStarted()
  {
    return activeTimer().hasStarted();
  }
  
  public void stop()
  {
    timer.stop();
    activeTimer().stop();
  }
  
  public void stopAll()
  {
    timer.stop();
    times[0].stop();
    times[1].stop();
  }
  
  public void resume()
  {
    if (activeTimer().getTimeLimit() > 0) 
    {
      activeTimer().resume();
      // Delays the first tick by the leftover part of a second, so 4300 ms left gives a 300 ms
      // delay before the next tick.
      timer.setInitialDelay((int) (activeTimer().timeLeft() % 1000));
      timer.restart();
    }
  }
  
  public void swapActiveTimer()
  {
    // Alternates between 0 and 1, so two calls restore the original store.
    activeTimer = (activeTimer + 1) % 2;
  }
  
  public void reset()
  {
    times[0].reset();
    times[1].reset(); 
    
    activeTimer = 0;
  }
  
  public void reset(int activeTimer) throws IllegalArgumentException 
  {
    if (activeTimer != GamePlayer.P1 && activeTimer != GamePlayer.P2)
    {
      throw new IllegalArgumentException("activeTimer parameter invalid");
    } 
    reset();
    this.activeTimer = activeTimer;
  }
  
  public void resetAccumulatedTime()
  {
    activeTimer().resetAccumulatedTime();
  }
  
  public void setTimeLimit(int seconds) throws IllegalArgumentException
  {
    times[0].setTimeLimit(seconds);
    times[1].setTimeLimit(seconds);
    // Resetting both stores applies the new limit and sets the active index back to 0.
    reset();
  }
  
  public void incrementAccumulatedTime()
  {
    activeTimer().incrementAccumulatedTime();
  }
  
  public long getAccumulatedTime()
  {
    return activeTimer().getAccumulatedTime();
  }
  
  public long getAccumulatedTimeSeconds()
  {
    return activeTimer().getAccumulatedTimeSeconds();
  }
  
  public boolean timeUpdateRequested()
  {
    return drawTimeUpdate;
  }
  
  public boolean isActive() 
  {
    return activeTimer().getTimeLimit() > 0;
  }
  
  public long timeLeft() 
  {
    return activeTimer().timeLeft();
  }
  
  public long timeLeft(int index) 
  {
    if (index != GamePlayer.P1 && index != GamePlayer.P2)
    {
      throw new IllegalArgumentException
      ("index is not one of GamePlayer.P1 or GamePlayer.P2");
    } 
    return times[index].timeLeft();
  }
  
  public String toString()
  {
    return activeTimer().toString();
  }
  
  public String toString(int index) throws IllegalArgumentException 
  {
    if (index != GamePlayer.P1 && index != GamePlayer.P2)
    {
      throw new IllegalArgumentException
      ("index is not one of GamePlayer.P1 or GamePlayer.P2");
    } 
    return times[index].toString();
  }
}
