package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BackgroundWorker;
import unnamed.GameData;
import unnamed.GameScreen;

/**
 * Main MIDlet class that initializes and coordinates all game components.
 * This class is the entry point for the J2ME application and manages the application lifecycle.
 */
public class GameMidlet extends MIDlet {
    // Reference to this MIDlet instance for global access
    public static GameMidlet instance;
    
    // GameMidlet modules
    private boolean started;
    public GameScreen screen;
    public BackgroundWorker worker;
    public GameData logic;

    /**
     * MIDlet constructor - initializes all game components
     */
    public GameMidlet() {
        // startApp runs again after every resume from pause, so this flag limits the wiring and
        // thread starts to the first call.
        this.started = true;

        this.screen = new GameScreen();
        this.worker = new BackgroundWorker();
        this.logic = new GameData();
        
        instance = this;
    }

    /**
     * Called when the MIDlet is started.
     * This method is responsible for initializing and starting the game components
     * if this is the first time the program has run.
     */
    public final void startApp() {
        if (this.started) {
            // Initialize and start the logic thread
            this.logic.screen = this.screen;
            this.logic.worker = this.worker;
            this.logic.start();
            
            // Initialize and start the worker thread
            this.screen.gameState = this.logic;
            this.screen.input = this.worker;
            this.worker.game = this.logic;
            this.worker.canvas = this.screen;
            this.worker.start();
            
            // Cleared before the first scene loads, so a resume never starts the logic or worker
            // thread a second time.
            this.started = false;
            this.logic.setScene(0);
        }
        // Runs on every start, including resumes, so the game canvas is shown again.
        Display.getDisplay(this).setCurrent(this.screen);
    }

    /**
     * Called when the MIDlet is paused
     */
    public final void pauseApp() {
    }

    /**
     * Called when the MIDlet is destroyed
     */
    public final void destroyApp(boolean unconditional) {
        // The canvas' paint loop ends with the MIDlet.
        this.screen.stopRequested = true;
    }

    /**
     * Terminates the MIDlet
     * Called to exit the application
     */
    public static final void quit() {
        // Relies on the instance set in the constructor; before one exists this throws
        // NullPointerException.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
