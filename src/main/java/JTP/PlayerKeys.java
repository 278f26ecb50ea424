/*
 * Tracks one held key, one pending one-off key and a repeat flag, each read and written under the
 * object's own lock so that key events and the code polling them can run on different threads.
 * NONE (-1) marks an empty slot, a newly held key turns repeats off, and releasing the held key
 * empties all three.
 */
package JTP;

public class PlayerKeys {
    public static final int NONE=-1;
    
    private int oneOffKey;
    private int pressedKey;
    
    private boolean repeatsOn;
    
    public PlayerKeys() {
        clear();
    }
    
    public int activeKey() {
        synchronized (this) {
            return pressedKey;
        }
    }
    
    public void setOneOffKey(int key) {
        synchronized (this) {
            if (key < NONE) throw new IllegalArgumentException();
            oneOffKey=key;
        }
    }
    
    public boolean oneOffKeySet() {
        synchronized (this) {
            return oneOffKey!=NONE;
        }
    }
    
    public int getAndClearOneOffKey() {
        int key;
        synchronized (this) {
            // Reading and resetting under one lock means each one-off key is handed out once, even
            // if another thread sets a new one at the same time.
            key=oneOffKey;
            oneOffKey=NONE;
        }
        return key;
    }
    
    public void setRepeats(boolean b) {
        synchronized (this) {
            repeatsOn=b;
        }
    }
    
    public boolean isRepeating() {
        synchronized (this) {
            return repeatsOn;
        }
    }
    
    public void clear() {
        synchronized (this) {
            pressedKey=NONE;
            oneOffKey=NONE;
            repeatsOn=false;
        }
    }
    
    /**
    * 
    * @return  true if not already down, false otherwise
    */
    public boolean keyDown(int key) throws IllegalArgumentException {
        synchronized (this) {
            // Pressing the already held key again returns false before the range check and leaves
            // repeatsOn as it was; a different key replaces the held one.
            if (key == pressedKey) return false;
            if (key < 0) throw new IllegalArgumentException();
            pressedKey=key;
            repeatsOn=false;
            return true;
        }
    }
    
    public boolean keyUp(int key) throws IllegalArgumentException {
        synchronized (this) {
            // Releasing a key other than the held one is ignored, so letting go of an older key
            // after pressing a newer one keeps the newer one held.
            if (key != pressedKey) return false;
            if (key < 0) throw new IllegalArgumentException();
            clear();
            return true;
        }
    }
}
