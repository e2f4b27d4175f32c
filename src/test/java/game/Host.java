package game;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Headless MicroEmulator for the tests (default device, record stores in memory), and the frame
 * driver both programs' tests share: each frame is one update() and one paint(), keys go in as codes.
 */
public abstract class Host {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private static boolean started;
    private static final Map<Class<?>, Map<Field, Object>> FRESH = new HashMap<>();
    /** How many times a MIDlet has called notifyDestroyed. */
    public static int ended;
    /** The codes the program's phone sends for its soft keys. */
    public final int softLeft, softRight;
    protected final Graphics screen = blankScreen();

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        new Common(ctx).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        // A MIDlet that ends is counted, and the emulator (and its repaint thread) goes on for the next test.
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Host.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyDestroyed")) {
                        ended++;
                        return null;
                    }
                    return method.invoke(emulator, args);
                }));
    }

    protected Host(int softLeft, int softRight) {
        this.softLeft = softLeft;
        this.softRight = softRight;
    }

    /** A driver for "app.core" or "game", started from state 0. */
    public static Host of(String program) throws Exception {
        return program.equals("game") ? new Play() : (Host) Class.forName("app.core.Play").getDeclaredConstructor().newInstance();
    }

    private static Graphics blankScreen() {
        start();
        return Image.createImage(176, 220).getGraphics();
    }

    /**
     * Game state is static, so it outlives a MIDlet. This puts every static field of the canvas class
     * back to the value it had when the class was loaded, as on a fresh start of the phone.
     */
    protected static void freshStatics(Class<?> canvasClass) throws IllegalAccessException {
        if (!FRESH.containsKey(canvasClass)) {
            Map<Field, Object> values = new HashMap<>();
            for (Field field : canvasClass.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    values.put(field, field.get(null));
                }
            }
            FRESH.put(canvasClass, values);
        }
        for (Map.Entry<Field, Object> fresh : FRESH.get(canvasClass).entrySet()) {
            fresh.getKey().set(null, fresh.getValue());
        }
    }

    /** Starts the MIDlet as the emulator does and returns the canvas it makes current. */
    protected static Displayable startApp(MIDlet midlet) throws Exception {
        midlet.getClass().getMethod("startApp").invoke(midlet);
        Display display = Display.getDisplay(midlet);
        for (int i = 0; i < 200 && !(display.getCurrent() instanceof Canvas); i++) {
            Thread.sleep(10);
        }
        return display.getCurrent();
    }

    protected abstract void frame();

    protected abstract void press(int key);

    protected abstract void release(int key);

    /** The MIDlet the driver started. */
    public abstract MIDlet midlet();

    /** The canvas instance the driver runs. */
    protected abstract Object canvas();

    /** The canvas class's own name for a piece of game state; the two versions name some apart. */
    protected abstract String fieldName(String name);

    /** Saves a game with the program's own saveGame(): lives, level index and score. */
    public abstract void save(int lives, int levelIndex, int score);

    /** The program's own damage: the hit image, knockback and 50 energy. */
    public abstract void hit();

    /** Fires an enemy shot as robots do, through the program's own shot code; direction 1 right, 2 left. */
    public abstract void enemyShot(int direction, int x, int y);

    /** A static field of the canvas, by the GameScreen name or one fieldName() maps. */
    public Object value(String name) {
        try {
            return field(name).get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public int get(String name) {
        return ((Number) value(name)).intValue();
    }

    public void set(String name, Object to) {
        try {
            field(name).set(null, to);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private Field field(String name) {
        try {
            Field field = canvas().getClass().getDeclaredField(fieldName(name));
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** The tile column of the player's feet. */
    public int column() {
        return get("playerX") / 8000;
    }

    /** The tile row of the player's feet. */
    public int row() {
        return get("playerY") / 8000;
    }

    /** The logic state: 10 menu, 11 loading, 20 level, 30 dialog, 300 pages, 310 about and scores, 400 help. */
    public int state() {
        return get("state");
    }

    public int levelIndex() {
        return get("levelIndex");
    }

    public int score() {
        return get("score");
    }

    /** Level id of the map in memory (icon set * 100 + level file). */
    public int levelId() {
        return get("lastLevelId");
    }

    public int lives() {
        return get("lives");
    }

    public int energy() {
        return get("energy");
    }

    /** The highlighted menu entry: 0 new game, 1 continue, 2 sound, 3 music, 4 help, 5 exit, 6 scores, 7 about. */
    public int menuIndex() {
        return get("menuIndex");
    }

    /** The step within the pages of state 300: at game over 1 result, 3 name entry, 6 upload failed, 8 rank. */
    public int page() {
        return get("subPhase");
    }

    /** The local high-score table as "name score" rows. */
    public String[] table() {
        String[] names = (String[]) value("highscoreNames");
        int[] values = (int[]) value("highscoreValues");
        String[] rows = new String[6];
        for (int i = 0; i < 6; i++) {
            rows[i] = names[i] + " " + values[i];
        }
        return rows;
    }

    /**
     * Starts stubs/ScoreServer.java on a free loopback port and points the JVM's HTTP proxy settings
     * at that port, where the server keeps answering until it is destroyed.
     */
    public static Process scoreServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
                .redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        return server;
    }

    /** Deletes the record stores the programs share, so each test starts without a save or scores. */
    public static void clearStores() {
        for (String name : new String[] {"savegame", "Scores"}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception none) {
            }
        }
    }

    /** Level 1 by its route, level 2 entered, then the last life used up: the game-over result page. */
    public void gameOverWithHighScore() {
        newGame();
        routeA();
        tap(softRight);
        until(() -> state() == 20, 400);
        set("lives", 1);
        set("energy", 50);
        hit();
        until(() -> state() == 300, 400);
        frames(60);
    }

    /** From the start: logo, title menu, New game, briefing skipped, level 1 running. */
    public void newGame() {
        choose(0);
        frames(30);
        tap(softLeft);
        until(() -> state() == 20, 400);
        until(() -> get("transitioning") == 0, 100);
    }

    /** A new start of the program that continues a game saved at the level index, with five lives and no score. */
    public static Host atLevel(String program, int levelIndex) throws Exception {
        clearStores();
        of(program).save(5, levelIndex, 0);
        Host play = of(program);
        play.choose(1);
        play.until(() -> play.state() == 20, 400);
        play.until(() -> play.get("transitioning") == 0, 100);
        return play;
    }

    /** Active sprites whose image lies from the first to the last index given. */
    public int sprites(int first, int last) {
        int count = 0;
        for (int[] sprite : (int[][]) value("sprites")) {
            count += sprite[0] > 0 && sprite[1] >= first && sprite[1] <= last ? 1 : 0;
        }
        return count;
    }

    /** Active parts of robots (their body, head, track and turret images, 36 to 41). */
    public int robotParts() {
        return sprites(36, 41);
    }

    /** In the title menu: steps right to the entry and confirms it. */
    public void choose(int entry) {
        until(() -> state() == 10, 400);
        for (int i = 0; i < 8 && menuIndex() != entry; i++) {
            tap(RIGHT);
        }
        tap(FIRE);
    }

    /** Through the pages after a level (right soft key) until the next level runs or the menu shows. */
    public void pagesUntilPlayOrMenu() {
        for (int i = 0; i < 12 && state() != 20 && state() != 10; i++) {
            tap(softRight);
            frames(20);
        }
        until(() -> state() == 20 || state() == 10, 400);
    }

    /** At a station: UP, then FIRE on the first row, and twice more to close. */
    public void useStation() {
        tap(UP);
        frames(30);
        tap(FIRE);
        frames(100);
        tap(FIRE);
        frames(60);
        tap(FIRE);
        frames(60);
    }

    /** Crouches facing the way given and fires the number of shots. */
    public void crouchAndFire(int face, int shots) {
        turn(face);
        tap(DOWN);
        for (int i = 0; i < shots; i++) {
            tap(FIRE);
            frames(10);
        }
    }

    /** Layout A, levels 1 and 5: lift up, robot, door 01, station 01, exit. */
    public void routeA() {
        toStationA();
        useStation();
        walkTo(5);
        tap(UP);
        frames(150);
    }

    /** Layout A: the lift up to the upper hall, then off it at column 29, right of the robot. */
    public void toUpperHallA() {
        walkTo(26);
        tap(UP);
        frames(100);
        walkTo(29);
    }

    /** Layout A up to the station: lift up, robot shot, door 01 to the top room, station 01. */
    public void toStationA() {
        toUpperHallA();
        crouchAndFire(LEFT, 10);
        walkTo(5);
        tap(UP);
        frames(150);
        walkTo(17);
    }

    /** Layout B, levels 2, 4 and 6: crates, refill, locked door 02, drones, station 03 with a part, exit. */
    public void routeB() {
        turn(RIGHT);
        for (int i = 0; i < 12; i++) {
            tap(FIRE);
            frames(6);
        }
        frames(30);
        walkTo(26);
        tap(35);
        tap(UP);
        frames(40);
        tap(FIRE);
        frames(40);
        tap(FIRE);
        frames(40);
        tap(UP);
        frames(150);
        crouchAndFire(RIGHT, 12);
        walkTo(25);
        useStation();
        walkTo(29);
        tap(UP);
        frames(150);
    }

    /** Layout C, levels 3, 7 and 8: laser off at station 02, switch and lift, robot, timed laser, station 01, exit. */
    public void routeC() {
        walkTo(7);
        tap(UP);
        frames(30);
        tap(FIRE);
        frames(30);
        tap(DOWN);
        tap(FIRE);
        frames(40);
        walkTo(21);
        tap(UP);
        frames(150);
        walkTo(26);
        tap(DOWN);
        frames(150);
        crouchAndFire(LEFT, 12);
        walkTo(16);
        int hurt = energy();
        while (column() > 10) {
            until(() -> energy() < 0, 30);
            hold(LEFT, () -> column() <= 10 || energy() < hurt, 100);
        }
        walkTo(9);
        useStation();
        walkTo(4);
        tap(UP);
        frames(150);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Runs frames until the condition holds; false if it did not within max frames. */
    public boolean until(BooleanSupplier done, int max) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            frame();
        }
        return done.getAsBoolean();
    }

    /** Presses a key for four frames (menus and dialogs read it every fourth), then lets it go for four. */
    public void tap(int key) {
        press(key);
        frames(4);
        release(key);
        frames(4);
    }

    /** A one-frame press, then a frame released: turns the player, or fires one shot. */
    public void turn(int key) {
        press(key);
        frame();
        release(key);
        frame();
    }

    /** Holds a key until the condition holds. */
    public boolean hold(int key, BooleanSupplier done, int max) {
        press(key);
        boolean reached = until(done, max);
        release(key);
        frame();
        return reached;
    }

    public boolean walkTo(int col) {
        return column() < col ? hold(RIGHT, () -> column() >= col, 600) : hold(LEFT, () -> column() <= col, 600);
    }
}
