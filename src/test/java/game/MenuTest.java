/*
 * Drives the real MIDlet through Emulator: each test reaches the main menu (scene 2), presses
 * keys, and checks scenes, settings, board cells, painted texts and the record store. Each test
 * starts a new MIDlet and stops the one before it, but the in-memory record store stays, and
 * restart reads back what was saved there.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.BaseGameCanvas;
import unnamed.GameData;
import unnamed.SoundPlayer;

public class MenuTest {
    /**
     * Moves the highlight down one press at a time until it sits on the wanted entry, then selects
     * it.
     */
    private static void choose(GameData game, int entry) {
        while (game.menuChoice != entry) {
            Emulator.action(Canvas.DOWN);
        }
        Emulator.fire();
    }

    /**
     * Reads a private SoundPlayer field by reflection so that tests can see the sound cache and
     * the sound playing.
     */
    private static Object soundField(String name) throws Exception {
        Field field = SoundPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(GameMidlet.instance.screen.soundPlayer);
    }

    @Test
    public void eachEntryLeadsToItsScreenAndBackAsksToExit() throws Exception {
        GameData game = Emulator.toMenu();
        assertTrue(((Hashtable) soundField("soundCache")).containsKey("/1opening.ott"));
        assertTrue(Emulator.paint().indexOf("New Game") >= 0);
        // The scene each menu entry opens, indexed by entry. setScene(2) returns straight to the
        // menu so that the next entry is chosen from there.
        int[] scenes = {10, 7, 5, 4, 13, 9};
        for (int entry = 0; entry < scenes.length; entry++) {
            choose(game, entry);
            assertEquals(scenes[entry], game.scene);
            Emulator.paint();
            game.setScene(2);
        }
        // Back on the menu opens the same scene as the Exit entry.
        Emulator.back();
        assertEquals(9, game.scene);
    }

    @Test
    public void helpPagesScrollFlipAndReturn() throws Exception {
        GameData game = Emulator.toMenu();
        choose(game, 2);
        assertTrue(Emulator.paint().length() > 0);
        assertTrue(BaseGameCanvas.lineCount > BaseGameCanvas.linesPerPage);
        // The help text is longer than a page, so two DOWN presses and one UP press leave the
        // scroll offset at 1.
        Emulator.action(Canvas.DOWN);
        Emulator.action(Canvas.DOWN);
        assertEquals(2, BaseGameCanvas.scrollOffset);
        Emulator.action(Canvas.UP);
        assertEquals(1, BaseGameCanvas.scrollOffset);
        Emulator.action(Canvas.RIGHT);
        assertEquals(6, game.scene);
        Emulator.paint();
        // Entering page 6 calls scrollToTop, so the offset is 0 again.
        assertEquals(0, BaseGameCanvas.scrollOffset);
        Emulator.action(Canvas.LEFT);
        assertEquals(5, game.scene);
        Emulator.back();
        assertEquals(2, game.scene);
        choose(game, 2);
        Emulator.fire();
        assertEquals(2, game.scene);
    }

    @Test
    public void settingsStepWithWrapAndSoundOffSilencesEverySound() throws Exception {
        GameData game = Emulator.toMenu();
        choose(game, 3);
        String texts = Emulator.paint();
        assertTrue(texts.indexOf("Sound") >= 0 && texts.indexOf("Notes") >= 0);
        // Moving wraps around the four settings: UP from Sound lands on Notes (3), and DOWN from
        // Notes lands on Sound (0). LEFT toggles the setting under the cursor.
        Emulator.action(Canvas.UP);
        assertEquals(3, game.optionIndex);
        Emulator.action(Canvas.LEFT);
        assertEquals(1, GameData.options[3]);
        Emulator.action(Canvas.DOWN);
        assertEquals(0, game.optionIndex);
        Emulator.action(Canvas.LEFT);
        assertEquals(0, GameData.options[0]);
        // Leaving scene 4 saves the settings, and with sound at 0 it stops the current sound, so
        // nothing plays even after another key press.
        Emulator.fire();
        assertEquals(2, game.scene);
        assertEquals(0, GameData.options[0]);
        assertEquals(1, GameData.options[3]);
        assertNull(soundField("currentSound"));
        Emulator.action(Canvas.DOWN);
        assertNull(soundField("currentSound"));

        // saving again writes over the one record
        choose(game, 3);
        Emulator.fire();
        // Every save writes slot 0, so a second save still leaves a single record.
        RecordStore store = RecordStore.openRecordStore("data", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        // settings survive a restart
        GameData.options = new int[]{1, 1, 0, 0};
        // The options are put back to their defaults first, so the values checked afterwards can
        // only come from the store that run loads.
        Emulator.restart();
        assertEquals(0, GameData.options[0]);
        assertEquals(1, GameData.options[3]);
    }

    @Test
    public void settingsBackClearsTheBoardInPlay() throws Exception {
        GameData game = Emulator.toMenu();
        choose(game, 0);
        Emulator.fire();
        Emulator.action(Canvas.RIGHT);
        Emulator.fire();
        assertEquals(7, game.scene);
        // startStage opens dialog 0, and this Fire closes it before any digit is entered.
        Emulator.fire();
        assertFalse(game.showingDialog);
        // Steps right until the cursor is on a cell with no given digit, up to 81 presses.
        for (int i = 0; i < 81 && GameData.givens[game.row][game.col] != 0; i++) {
            Emulator.action(Canvas.RIGHT);
        }
        Emulator.digit(1);
        // Math.abs is used because a cell's value may be held negated; refresh turns it back with
        // Math.abs when marks are off.
        assertEquals(1, Math.abs(game.cells[game.row][game.col][0]));
        game.setScene(2);
        choose(game, 3);
        Emulator.back();
        assertEquals(2, game.scene);
        assertEquals(0, game.cells[game.row][game.col][0]);
    }

    @Test
    public void statisticsShowTheFiguresOfAFirstStart() throws Exception {
        GameData game = Emulator.toMenu();
        choose(game, 4);
        String texts = Emulator.paint();
        // With every record still "0", updateFigures gives 0 cleared, so completion is 0%, the
        // average is 0 and the rank is 0/25 = 0.
        assertTrue(texts, texts.indexOf("Completion:0%") >= 0);
        assertTrue(texts, texts.indexOf("AverageTime:00:00:00") >= 0);
        assertTrue(texts, texts.indexOf("Level:" + game.rankNames[0]) >= 0);
        Emulator.back();
        assertEquals(2, game.scene);
    }

    @Test
    public void exitQuitsAndBackReturnsWhereItCameFrom() throws Exception {
        GameData game = Emulator.toMenu();
        choose(game, 5);
        Emulator.back();
        assertEquals(2, game.scene);
        choose(game, 1);
        Emulator.back();
        // Back on the board (scene 7) opens scene 8. UP there selects the last option, which opens
        // scene 9.
        assertEquals(8, game.scene);
        Emulator.action(Canvas.UP);
        Emulator.fire();
        assertEquals(9, game.scene);
        Emulator.back();
        // Back returns to the scene left, and the choice is still Exit, so Fire opens scene 9
        // again. Fire there quits the MIDlet.
        assertEquals(8, game.scene);
        Emulator.fire();
        assertEquals(9, game.scene);
        Emulator.fire();
        GameMidlet midlet = GameMidlet.instance;
        assertTrue(game.finished);
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
