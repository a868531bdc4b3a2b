package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.BaseGameCanvas;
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
            stop(old);
        }
        // a new JVM would start with the default settings
        GameData.options = new int[]{1, 1, 0, 0};
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "128", "128", "game.GameMidlet"});
        return started(old);
    }

    /**
     * Closes the game as Exit does and starts it again in the same emulator, whose record store
     * keeps what was saved.
     */
    public static GameMidlet restart() throws Exception {
        GameMidlet old = GameMidlet.instance;
        stop(old);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started(old);
    }

    /**
     * Quits a MIDlet as Exit does and waits for its worker and for every canvas' paint loop to
     * end, so that nothing of it reaches the next MIDlet.
     */
    private static void stop(GameMidlet old) throws Exception {
        if (!old.logic.finished) {
            old.worker.shutdown();
        }
        old.worker.join(2000);
        Thread.sleep(2 * BaseGameCanvas.frameInterval);
    }

    private static GameMidlet started(GameMidlet old) throws Exception {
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

    /**
     * Paints the current screen into a 128x128 image; fails on the red error line that
     * GameScreen.drawContent draws when drawing throws, and returns every text drawn, one a line.
     */
    public static String paint() {
        Recorder g = new Recorder(Image.createImage(128, 128).getGraphics());
        GameMidlet.instance.screen.drawContent(g);
        String texts = g.texts.toString();
        if (texts.indexOf(GameMidlet.instance.logic.scene + ":") >= 0 && texts.indexOf("Exception") >= 0) {
            throw new AssertionError("drawing failed: " + texts);
        }
        return texts;
    }

    /** Draws on a real image's graphics and keeps the texts drawn. */
    private static final class Recorder extends Graphics {
        private final Graphics g;
        final StringBuffer texts = new StringBuffer();

        Recorder(Graphics g) {
            this.g = g;
        }

        public void drawString(String text, int x, int y, int anchor) {
            texts.append(text).append('\n');
            g.drawString(text, x, y, anchor);
        }

        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public int getColor() {
            return g.getColor();
        }

        public void setFont(Font font) {
            g.setFont(font);
        }

        public Font getFont() {
            return g.getFont();
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }

        public void drawRect(int x, int y, int w, int h) {
            g.drawRect(x, y, w, h);
        }

        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
            g.fillRoundRect(x, y, w, h, aw, ah);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            g.drawImage(image, x, y, anchor);
        }

        public void setClip(int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
        }

        public void translate(int x, int y) {
            g.translate(x, y);
        }
    }
}
