/*
 * Plays the tutorial stages, where each step opens a text dialog and the next opens only once the
 * player does what the step asks. Helpers start a tutorial from the stage list and read a step's
 * dialog to its end. Tutorial 0 is played to its clear, tutorial 1 checks multi-page text and cell
 * steps, and tutorial 2 checks the blink and missing-digit steps.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.BaseGameCanvas;
import unnamed.GameData;

public class TutorialTest {
    /** Starts a tutorial stage from the list; its opening dialog turns into the first step's. */
    private static GameData startTutorial(int stage) throws Exception {
        GameData game = StageTest.toStageList();
        // Each down moves one stage down the list, so the tutorial number is the count of presses.
        for (int i = 0; i < stage; i++) {
            Emulator.action(Canvas.DOWN);
        }
        Emulator.fire();
        assertTrue(game.hintMode);
        assertEquals(stage, game.stage);
        Emulator.paint();
        // Fire on the opening dialog replaces it with step 0's dialog 6.
        Emulator.fire();
        assertTrue(game.showingDialog);
        assertEquals(6, game.dialogType);
        assertEquals(0, game.substage);
        return game;
    }

    /** Reads a step's text to its end, a page a Fire, until the dialog closes. */
    private static void readStep(GameData game, int substage) {
        assertTrue(game.showingDialog);
        assertEquals(6, game.dialogType);
        assertEquals(substage, game.substage);
        // Checks the step's text by its first three chars being painted.
        assertTrue(Emulator.paint().indexOf(game.messages[game.stage][substage].substring(0, 3)) >= 0);
        // Fires up to ten times, one per page, so a dialog that never closes fails the assert
        // below.
        for (int page = 0; page < 10 && game.showingDialog; page++) {
            Emulator.fire();
            Emulator.paint();
        }
        assertFalse(game.showingDialog);
    }

    @Test
    public void tutorialsStepOnWhenTheirStepIsDoneThenClearLikeAnyStage() throws Exception {
        GameData game = startTutorial(0);
        readStep(game, 0);
        // Four steps right put the cursor on column 4, which opens step 1.
        for (int i = 0; i < 4; i++) {
            Emulator.action(Canvas.RIGHT);
        }
        readStep(game, 1);
        // A wrong digit at row 0, column 4 opens nothing; the right one opens step 2.
        Emulator.digit(GameData.solution[0][4] % 9 + 1);
        assertFalse(game.showingDialog);
        Emulator.digit(GameData.solution[0][4]);
        readStep(game, 2);
        int[] cell = {8, 8};
        // Scans left from the bottom-right corner for the last empty cell to leave for the
        // completing entry.
        while (GameData.givens[cell[0]][cell[1]] != 0) {
            cell[1]--;
        }
        StageTest.solveAllBut(game, cell[0], cell[1]);
        assertFalse(game.showingDialog);
        StageTest.enter(game, cell[0], cell[1], GameData.solution[cell[0]][cell[1]]);
        assertEquals(2, game.dialogType);
        Emulator.fire();
        assertEquals(11, game.scene);

        game = startTutorial(1);
        Emulator.paint();
        // Tutorial 1's text runs past one page, so Fire scrolls instead of closing.
        assertTrue(BaseGameCanvas.lineCount > BaseGameCanvas.linesPerPage);
        Emulator.fire();
        assertTrue(game.showingDialog);
        assertTrue(BaseGameCanvas.scrollOffset > 0);
        for (int page = 0; page < 10 && game.showingDialog; page++) {
            Emulator.paint();
            Emulator.fire();
        }
        assertFalse(game.showingDialog);
        int[][] cells = {{0, 2}, {5, 8}, {4, 4}};
        for (int step = 0; step < cells.length; step++) {
            // Each right value at these three cells opens the next step in turn, ending on the
            // last one.
            StageTest.enter(game, cells[step][0], cells[step][1], GameData.solution[cells[step][0]][cells[step][1]]);
            readStep(game, step + 1);
        }
        assertEquals(game.messages[1].length - 1, game.substage);
    }

    @Test
    public void candidateStepBlinksTheDigitThenAsksForItsMissingPlace() throws Exception {
        GameData game = startTutorial(2);
        readStep(game, 0);
        // Star then 6 starts the blink; dialog 5 opens after it, polled for up to four seconds.
        Emulator.press(Emulator.STAR);
        Emulator.digit(6);
        long end = System.currentTimeMillis() + 4000;
        while (!game.showingDialog && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(5, game.dialogType);
        assertEquals(1, game.substage);
        Emulator.paint();
        Emulator.fire();
        assertEquals(6, game.dialogType);
        assertTrue(game.messages[2][1].indexOf("Candidate 6") >= 0);
        readStep(game, 1);
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Fills cells whose solution is 6 until the step's dialog opens.
                if (GameData.givens[r][c] == 0 && GameData.solution[r][c] == 6 && !game.showingDialog) {
                    StageTest.enter(game, r, c, 6);
                }
            }
        }
        readStep(game, 2);
        // Star then 0 opens step 3.
        Emulator.press(Emulator.STAR);
        Emulator.digit(0);
        readStep(game, 3);
        game.row = 0;
        game.col = 0;
        // Walks the cursor right across each row, stepping down after each wrap to column 0, until
        // a dialog opens on an empty cell.
        for (int i = 0; i < 81 && !game.showingDialog; i++) {
            Emulator.action(Canvas.RIGHT);
            if (game.col == 0) {
                Emulator.action(Canvas.DOWN);
            }
        }
        assertEquals(0, game.cells[game.row][game.col][0]);
        readStep(game, 4);
    }
}
