package JTP;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test driver: starts the program through Main.main and feeds the Screen the calls its listeners
 * get. The pointer is moved for real, since the Screen reads getMousePosition on a click.
 */
class Game {
    static final int MENU = 0, GAME = 1, EDITOR = 2, HIGHSCORES = 3, LEVELCHOOSER = 4;

    final Frame frame;
    final Screen screen;
    private final Robot robot;

    private Game(Frame frame) throws Exception {
        this.frame = frame;
        this.screen = (Screen) ((javax.swing.JFrame) frame).getContentPane().getComponent(0);
        this.robot = new Robot();
    }

    /** Starts the program as `java -jar` does, with the Progress file of the test's choice. */
    static Game start(Progress progress, String... args) throws Exception {
        new File(ProgressHandler.progressFileName).delete();
        if (progress != null)
            ProgressHandler.saveProgress(progress);
        for (Frame f : Frame.getFrames())
            f.dispose();
        Main.main(args);
        for (Frame f : Frame.getFrames())
            if (f instanceof NonClosingJFrame && f.isDisplayable()) {
                Game g = new Game(f);
                g.idle();
                return g;
            }
        throw new IllegalStateException("no window");
    }

    /** Moves the pointer off the window and closes it. */
    void close() throws Exception {
        robot.mouseMove(0, 0);
        idle();
        edt(() -> frame.dispose());
    }

    static Progress reached(int level) {
        Progress p = new Progress();
        p.setReachedLevel(level, false);
        return p;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    <T> T part(String name) {
        return get(screen, name);
    }

    int activePart() {
        return this.<Integer>part("activePart");
    }

    GamePlayer player() {
        return part("gamePlayer");
    }

    LevelPlayer lp() {
        return get(player(), "lp");
    }

    SplashMessage message() {
        return part("message");
    }

    boolean messageShown() {
        return this.<Integer>part("messageStatus") != 0;
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Lets queued events, key repeats and automatic moves run out. */
    void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            robot.waitForIdle();
            Thread.sleep(60);
            while (screen.getKeyHandler().keyDown() || player().automaticMovesLeft())
                Thread.sleep(30);
        }
    }

    /** Waits for timed messages to close by themselves. */
    void waitMessage() throws Exception {
        for (int i = 0; i < 100 && messageShown() && message().hasForcedLength(); i++)
            Thread.sleep(50);
        idle();
    }

    void key(int code) throws Exception {
        try {
            keyDown(code);
        } finally {
            edt(() -> screen.getKeyHandler().keyReleased(event(KeyEvent.KEY_RELEASED, code)));
        }
        idle();
    }

    /** Presses a key and holds it until the key handler has passed it on, as a finger does. */
    void keyDown(int code) throws Exception {
        edt(() -> screen.getKeyHandler().keyPressed(event(KeyEvent.KEY_PRESSED, code)));
        PlayerKeys[] keys = get(screen.getKeyHandler(), "pressedKeys");
        for (int i = 0; i < 100 && (keys[0].oneOffKeySet() || keys[1].oneOffKeySet()); i++)
            Thread.sleep(10);
    }

    void type(String s) throws Exception {
        for (char c : s.toCharArray())
            edt(() -> screen.getKeyHandler().keyTyped(new KeyEvent(screen, KeyEvent.KEY_TYPED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
        idle();
    }

    private KeyEvent event(int id, int code) {
        return new KeyEvent(screen, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    /** Puts the pointer over the point of the Screen and passes it the move. */
    void hover(Point p) throws Exception {
        Point s = screen.getLocationOnScreen();
        robot.mouseMove(s.x + p.x, s.y + p.y);
        idle();
        edt(() -> screen.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, p, MouseEvent.NOBUTTON)));
        Thread.sleep(40);
    }

    void click(Point p) throws Exception {
        click(p, MouseEvent.BUTTON1);
    }

    void click(Point p, int button) throws Exception {
        hover(p);
        edt(() -> {
            screen.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, p, button));
            screen.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, p, button));
        });
        idle();
    }

    /** A click whose handling opens a modal dialog; answer it with the dialog methods. */
    void clickToDialog(Point p) throws Exception {
        hover(p);
        SwingUtilities.invokeLater(() -> {
            screen.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON1));
            screen.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON1));
        });
    }

    void keyToDialog(int code) {
        SwingUtilities.invokeLater(() -> {
            screen.getKeyHandler().keyPressed(event(KeyEvent.KEY_PRESSED, code));
            screen.getKeyHandler().keyReleased(event(KeyEvent.KEY_RELEASED, code));
        });
    }

    /** Drags with the left button from one point to another. */
    void drag(Point from, Point to) throws Exception {
        hover(from);
        edt(() -> screen.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1)));
        hover(to);
        edt(() -> screen.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1)));
        idle();
    }

    private MouseEvent mouse(int id, Point p, int button) {
        int mods = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK
                : button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : 0;
        return new MouseEvent(screen, id, System.currentTimeMillis(), mods, p.x, p.y, 1, false, button);
    }

    static Point center(Rectangle r) {
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** Centre of entry i of the menu now shown. */
    Point menuEntry(int i) {
        Rectangle[][] locations = get(part("menu"), "buttonLocations");
        return center(locations[this.<Integer>get(part("menu"), "activeMenu")][i]);
    }

    /** Chooses entries of the menus by mouse, one per menu level. */
    void menu(int... entries) throws Exception {
        for (int e : entries)
            click(menuEntry(e));
    }

    Point tile(int x, int y) {
        return center(Geom.tilePosToArea(part("frames"), new Point(x, y)));
    }

    Point editorButton(int button) {
        Rectangle[] locations = get(part("editor"), "buttonLocations");
        return center(locations[button]);
    }

    /** Waits for a modal dialog and returns it. */
    static Dialog dialog() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing())
                    return (Dialog) w;
            Thread.sleep(25);
        }
        throw new IllegalStateException("no dialog");
    }

    /** Answers the open dialog with the button of that text, typing input first if given. */
    String answer(String button, String input) throws Exception {
        Dialog d = dialog();
        // Showing the dialog queues an event that resets the pane's value: let it run first.
        edt(() -> {});
        edt(() -> {});
        String text = texts(d);
        edt(() -> {
            if (input != null)
                find(d, JTextField.class, null).setText(input);
            find(d, AbstractButton.class, button).doClick();
        });
        for (int i = 0; i < 100 && d.isShowing(); i++)
            Thread.sleep(20);
        idle();
        return text;
    }

    String answer(String button) throws Exception {
        return answer(button, null);
    }

    /** Picks a file in the open file chooser. */
    void choose(File file) throws Exception {
        Dialog d = dialog();
        edt(() -> {
            JFileChooser fc = find(d, JFileChooser.class, null);
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        for (int i = 0; i < 100 && d.isShowing(); i++)
            Thread.sleep(20);
        idle();
    }

    private static String texts(Component c) {
        StringBuilder b = new StringBuilder();
        if (c instanceof javax.swing.JLabel)
            b.append(((javax.swing.JLabel) c).getText()).append('\n');
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                b.append(texts(child));
        return b.toString();
    }

    private static <T> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /**
     * Clears the level in play from the active player's position, searching the moves over the
     * board the LevelPlayer holds, then keying them in.
     */
    void solve() throws Exception {
        GameTile[][] board = lp().getGameTiles();
        int[][] h = new int[board.length][board[0].length];
        int left = 0;
        for (int y = 0; y < h.length; y++)
            for (int x = 0; x < h[0].length; x++)
                if (board[y][x] != null)
                    left += h[y][x] = board[y][x].getHeight();
        Deque<Integer> path = new ArrayDeque<Integer>();
        Point p = lp().getActivePosition();
        if (!search(h, p.x, p.y, left, path))
            throw new IllegalStateException("no solution");
        int[] keys = { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT };
        for (int d : path)
            key(keys[d]);
    }

    private static final int[] DX = { 0, 0, -1, 1 }, DY = { -1, 1, 0, 0 };

    private static boolean search(int[][] h, int x, int y, int left, Deque<Integer> path) {
        if (left == 0)
            return true;
        for (int d = 0; d < 4; d++) {
            int nx = x + DX[d], ny = y + DY[d];
            if (ny < 0 || nx < 0 || ny >= h.length || nx >= h[0].length || h[ny][nx] == 0)
                continue;
            h[ny][nx]--;
            path.addLast(d);
            if (search(h, nx, ny, left - 1, path))
                return true;
            path.removeLast();
            h[ny][nx]++;
        }
        return false;
    }
}
