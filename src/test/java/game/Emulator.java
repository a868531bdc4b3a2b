package game;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import unnamed.GameData;
import unnamed.GameScreen;

/**
 * Starts the real MIDlet in MicroEmulator in this JVM and presses its keys.
 */
public final class Emulator {
    public static final int STAR = 42;
    public static final int BACK = -7;

    private Emulator() {
    }

    /** Starts a new GameMidlet and waits until its data is loaded. */
    public static GameMidlet start() throws Exception {
        GameMidlet old = GameMidlet.instance;
        if (old != null) {
            old.logic.finished = true;
        }
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "128", "128", "game.GameMidlet"});
        long end = System.currentTimeMillis() + 10000;
        while (GameMidlet.instance == old || !GameMidlet.instance.logic.ready) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        return GameMidlet.instance;
    }

    /** Starts the MIDlet and goes past the splash and title to the main menu. */
    public static GameData toMenu() throws Exception {
        GameData game = start().logic;
        waitFor(game, 1, 5000);
        press(STAR);
        return game;
    }

    public static void waitFor(GameData game, int scene, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (game.scene != scene) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("scene " + scene + " not reached, still " + game.scene);
            }
            Thread.sleep(20);
        }
    }

    /** Presses a raw key code, as the phone hands it to the canvas. */
    public static void press(int keyCode) {
        GameMidlet.instance.screen.keyPressed(keyCode);
    }

    /** Presses the key the device maps to a game action (Canvas.UP, Canvas.FIRE, ...). */
    public static void action(int gameAction) {
        GameScreen screen = GameMidlet.instance.screen;
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    public static void fire() {
        action(Canvas.FIRE);
    }

    public static void back() {
        press(BACK);
    }

    /** Presses the digit key 0 to 9. */
    public static void digit(int value) {
        press('0' + value);
    }
}
