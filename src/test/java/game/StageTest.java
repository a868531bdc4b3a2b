/*
 * Drives the game through the emulator from the main menu to the stage list and into stages,
 * checking the menu, the paged stage list, the clock, cursor and digit entry, notes, clash
 * marking, blinking, pausing and the clear. Its static helpers are reused by RewardTest and
 * TutorialTest: toStageList and playStage reach a stage, then emptyCell, enter and solveAllBut
 * place digits by moving the cursor and pressing a digit key. A cell's value sits in
 * cells[r][c][0], negated while it clashes, so checks compare Math.abs of it. The last test runs a
 * backtracking count over the grid to check each stage's givens against its solution.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameData;

public class StageTest {
    /** From the main menu through the three-way choice to the stage list. */
    static GameData toStageList() throws Exception {
        // Fire on the main menu leads to scene 10, and Fire again to the stage list, scene 3.
        GameData game = Emulator.toMenu();
        Emulator.fire();
        assertEquals(10, game.scene);
        Emulator.fire();
        assertEquals(3, game.scene);
        return game;
    }

    /** Starts stage 4, the first that is no tutorial, and closes its opening dialog. */
    static GameData playStage() throws Exception {
        GameData game = toStageList();
        // One step right selects stage 4, which starts without hintMode.
        Emulator.action(Canvas.RIGHT);
        Emulator.fire();
        assertEquals(7, game.scene);
        assertEquals(4, game.stage);
        assertFalse(game.hintMode);
        // Fire closes the stage's opening dialog so keys reach the board.
        Emulator.fire();
        assertFalse(game.showingDialog);
        return game;
    }

    static int[] emptyCell() {
        // Scans row by row, so the first empty given from the top-left is returned; a board with
        // no empty given throws.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (GameData.givens[r][c] == 0) {
                    return new int[]{r, c};
                }
            }
        }
        throw new AssertionError("no empty cell");
    }

    /**
     * Entering the digit a cell already holds clears it, and digit 0 clears too, so callers use
     * this to toggle or erase as well as to write.
     */
    static void enter(GameData game, int row, int col, int digit) {
        game.row = row;
        game.col = col;
        Emulator.digit(digit);
    }

    /** Writes the solution into every empty cell but one, unless the cell holds it already. */
    static void solveAllBut(GameData game, int row, int col) {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Cells that already hold the solution are skipped, because entering the same
                // digit again would clear them.
                if (GameData.givens[r][c] == 0 && (r != row || c != col) && game.cells[r][c][0] != GameData.solution[r][c]) {
                    enter(game, r, c, GameData.solution[r][c]);
                }
            }
        }
    }

    @Test
    public void threeWayChoiceWrapsAndLeads() throws Exception {
        GameData game = Emulator.toMenu();
        Emulator.fire();
        Emulator.paint();
        // Up from entry 0 wraps to entry 2, and down wraps back.
        Emulator.action(Canvas.UP);
        assertEquals(2, game.menuIndex);
        Emulator.action(Canvas.DOWN);
        assertEquals(0, game.menuIndex);
        Emulator.back();
        assertEquals(2, game.scene);
        // Entry 1 of the choice also leads to the stage list, and back from the list returns to
        // scene 10.
        Emulator.fire();
        Emulator.action(Canvas.DOWN);
        Emulator.fire();
        assertEquals(3, game.scene);
        Emulator.back();
        assertEquals(10, game.scene);
    }

    @Test
    public void stageListPagesRowsScrollAndRecords() throws Exception {
        GameData game = toStageList();
        String texts = Emulator.paint();
        // The list shows pages 01-04 and 05-08 and marks stages 1 and 2 as tutorials.
        assertTrue(texts, texts.indexOf("01-04") >= 0 && texts.indexOf("05-08") >= 0);
        assertTrue(texts, texts.indexOf("Stage 1 (Tutorial)") >= 0 && texts.indexOf("Stage 2 (Tutorial)") >= 0);
        for (int i = 0; i < 4; i++) {
            Emulator.action(Canvas.DOWN);
        }
        // Four downs bring selRow to 3; with two rows visible the window follows it, so rows 2 and
        // 3 show with scrollOffset 2.
        assertEquals(3, game.selRow);
        assertArrayEquals(new int[]{2, 3}, game.visibleRows);
        assertEquals(2, GameData.scrollOffset);
        texts = Emulator.paint();
        assertTrue(texts, texts.indexOf("Stage 3 (Tutorial)") >= 0 && texts.indexOf("Stage 4") >= 0);
        Emulator.action(Canvas.UP);
        Emulator.action(Canvas.UP);
        // Moving up to row 1 shifts the window to rows 1 and 2.
        assertArrayEquals(new int[]{1, 2}, game.visibleRows);
        assertEquals(1, GameData.scrollOffset);

        // Two steps right reach column 2 with selRow 8 and the scroll reset to 0; a third step
        // right stays in column 2.
        Emulator.action(Canvas.RIGHT);
        Emulator.action(Canvas.RIGHT);
        assertEquals(2, game.selCol);
        assertArrayEquals(new int[]{1, 2}, game.visibleCols);
        assertEquals(8, game.selRow);
        assertEquals(0, GameData.scrollOffset);
        Emulator.action(Canvas.RIGHT);
        assertEquals(2, game.selCol);
        // One step left goes to column slot 0 with selRow 4.
        Emulator.action(Canvas.LEFT);
        assertEquals(0, game.colSlot);
        assertEquals(4, game.selRow);
        game.stageRecords[4] = "1";
        // Fields 1, 42 and 7 paint as 01:42:07 next to the stage; 42 is stored as char 48 + 42.
        game.stageRecords[5] = "" + (char) ('0' + 1) + (char) ('0' + 42) + (char) ('0' + 7);
        texts = Emulator.paint();
        assertTrue(texts, texts.indexOf("01:42:07") >= 0);
        // Down then Fire starts stage 5.
        Emulator.action(Canvas.DOWN);
        Emulator.fire();
        assertEquals(7, game.scene);
        assertEquals(5, game.stage);
    }

    @Test
    public void stageOpensWithItsDialogAndTheClockCountsRealSeconds() throws Exception {
        GameData game = toStageList();
        // Stage 0, selected first, opens with dialog 0; back from it returns to the list.
        Emulator.fire();
        assertTrue(game.showingDialog);
        assertEquals(0, game.dialogType);
        Emulator.back();
        assertEquals(3, game.scene);
        game = playStage();
        assertTrue(Emulator.paint().indexOf("00:00:00") >= 0);
        Thread.sleep(2300);
        String texts = Emulator.paint();
        // Accepts 2 or 3 seconds after sleeping 2.3 seconds to allow for timer jitter.
        assertTrue(texts, texts.indexOf("00:00:02") >= 0 || texts.indexOf("00:00:03") >= 0);
        int[] cell = emptyCell();
        game.row = cell[0];
        game.col = cell[1];
        // With dialog 3 open the clock stops: elapsedTicks is the same 600 ms later.
        Emulator.fire();
        assertEquals(3, game.dialogType);
        long ticks = game.elapsedTicks;
        Thread.sleep(600);
        assertEquals(ticks, game.elapsedTicks);
        Emulator.back();
        assertFalse(game.showingDialog);
    }

    @Test
    public void cursorWrapsAndDigitsEditOnlyEmptyCells() throws Exception {
        GameData game = playStage();
        // Left from column 0 and up from row 0 wrap to 8; right and down wrap back to 0.
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.UP);
        assertEquals(8, game.col);
        assertEquals(8, game.row);
        Emulator.action(Canvas.RIGHT);
        Emulator.action(Canvas.DOWN);
        assertEquals(0, game.col);
        assertEquals(0, game.row);

        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (GameData.givens[r][c] != 0) {
                    int given = GameData.givens[r][c];
                    // given % 9 + 1 always differs from the given, with 9 giving 1; neither a new
                    // digit nor 0 changes a given.
                    enter(game, r, c, given % 9 + 1);
                    enter(game, r, c, 0);
                    assertEquals(given, Math.abs(game.cells[r][c][0]));
                    assertEquals(given, GameData.givens[r][c]);
                }
            }
        }
        int[] cell = emptyCell();
        int row = cell[0];
        int col = cell[1];
        int digit = GameData.solution[row][col];
        int other = digit % 9 + 1;
        enter(game, row, col, digit);
        assertEquals(digit, game.cells[row][col][0]);
        // A different digit overwrites the cell; entering that digit again clears it, and 0 clears
        // too.
        enter(game, row, col, other);
        assertEquals(other, Math.abs(game.cells[row][col][0]));
        enter(game, row, col, other);
        assertEquals(0, game.cells[row][col][0]);
        enter(game, row, col, digit);
        enter(game, row, col, 0);
        assertEquals(0, game.cells[row][col][0]);
    }

    @Test
    public void notesModeKeepsSeveralValuesAndRemovesAPressedOne() throws Exception {
        GameData game = playStage();
        // Option 3 on turns entry into notes: each new digit is added to the cell's six slots.
        GameData.options[3] = 1;
        int[] cell = emptyCell();
        enter(game, cell[0], cell[1], 3);
        enter(game, cell[0], cell[1], 7);
        enter(game, cell[0], cell[1], 9);
        assertArrayEquals(new int[]{3, 7, 9, 0, 0, 0}, absolute(game.cells[cell[0]][cell[1]]));
        Emulator.paint();
        // Entering a held note removes it and shifts the later notes left, so 3, 7, 9 becomes 3,
        // 9.
        enter(game, cell[0], cell[1], 7);
        assertArrayEquals(new int[]{3, 9, 0, 0, 0, 0}, absolute(game.cells[cell[0]][cell[1]]));
    }

    private static int[] absolute(int[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Math.abs(values[i]);
        }
        return result;
    }

    /** An empty cell and a digit that a given in its row already holds. */
    private static int[] clash() {
        // The returned array is row, empty column, the clashing digit, and the column of the given
        // holding it.
        int[] cell = emptyCell();
        for (int c = 0; c < 9; c++) {
            if (GameData.givens[cell[0]][c] != 0) {
                return new int[]{cell[0], cell[1], GameData.givens[cell[0]][c], c};
            }
        }
        throw new AssertionError("row without a given");
    }

    @Test
    public void clashesAreMarkedAndTheWarningErasesTheEntry() throws Exception {
        GameData game = playStage();
        int[] clash = clash();
        // A clashing entry is stored negated in both the new cell and the given, with no dialog
        // while option 2 is off.
        enter(game, clash[0], clash[1], clash[2]);
        assertEquals(-clash[2], game.cells[clash[0]][clash[1]][0]);
        assertEquals(-clash[2], game.cells[clash[0]][clash[3]][0]);
        assertFalse(game.showingDialog);
        Emulator.paint();
        // Clearing the entry restores the given's positive value.
        enter(game, clash[0], clash[1], 0);
        assertEquals(clash[2], game.cells[clash[0]][clash[3]][0]);

        // With option 2 on, a clash opens dialog 1, and Fire on it erases the entry and restores
        // the given.
        GameData.options[2] = 1;
        enter(game, clash[0], clash[1], clash[2]);
        assertTrue(game.showingDialog);
        assertEquals(1, game.dialogType);
        Emulator.fire();
        assertFalse(game.showingDialog);
        assertEquals(0, game.cells[clash[0]][clash[1]][0]);
        assertEquals(clash[2], game.cells[clash[0]][clash[3]][0]);
    }

    @Test
    public void starThenDigitMakesThatDigitBlink() throws Exception {
        GameData game = playStage();
        // Star then 5 sets missingValue to 5 without candidateMode.
        Emulator.press(Emulator.STAR);
        Emulator.digit(5);
        assertEquals(5, game.missingValue);
        assertFalse(game.candidateMode);
        boolean[] seen = new boolean[2];
        // Samples blinkPhase for about 1.5 seconds and expects both phases.
        for (int i = 0; i < 30; i++) {
            seen[game.blinkPhase] = true;
            Thread.sleep(50);
        }
        assertTrue(seen[0] && seen[1]);
        Emulator.paint();
        // Two more Star presses reset missingValue to 0.
        Emulator.press(Emulator.STAR);
        Emulator.press(Emulator.STAR);
        assertEquals(0, game.missingValue);
    }

    @Test
    public void continueShowsTheBoardAndPauseResumesLeavesOrExits() throws Exception {
        GameData game = Emulator.toMenu();
        // Continue from the main menu shows the board in scene 7.
        Emulator.action(Canvas.DOWN);
        Emulator.fire();
        assertEquals(7, game.scene);
        Emulator.paint();
        game.setScene(2);
        game = playStage();
        int[] cell = emptyCell();
        enter(game, cell[0], cell[1], 1);
        // Back from a stage opens the pause menu, scene 8; back again resumes, and so does its
        // first entry.
        Emulator.back();
        assertEquals(8, game.scene);
        Emulator.paint();
        Emulator.back();
        assertEquals(7, game.scene);
        Emulator.back();
        Emulator.fire();
        assertEquals(7, game.scene);
        // The second pause entry returns to the main menu, where Continue shows the same board
        // with the 1 still entered.
        Emulator.back();
        Emulator.action(Canvas.DOWN);
        Emulator.fire();
        assertEquals(2, game.scene);
        Emulator.action(Canvas.DOWN);
        Emulator.fire();
        assertEquals(7, game.scene);
        assertEquals(1, Math.abs(game.cells[cell[0]][cell[1]][0]));
        // The third pause entry leads to scene 9.
        Emulator.back();
        Emulator.action(Canvas.DOWN);
        Emulator.fire();
        assertEquals(9, game.scene);
    }

    @Test
    public void solvingOpensTheClearDialogThenTheFinish() throws Exception {
        GameData game = playStage();
        int[] cell = emptyCell();
        // The last cell gets a wrong digit first; solveAllBut skips it, so no dialog opens until
        // the right digit overwrites it.
        enter(game, cell[0], cell[1], GameData.solution[cell[0]][cell[1]] % 9 + 1);
        solveAllBut(game, cell[0], cell[1]);
        assertFalse(game.showingDialog);
        enter(game, cell[0], cell[1], GameData.solution[cell[0]][cell[1]]);
        assertTrue(game.showingDialog);
        assertEquals(2, game.dialogType);
        Emulator.paint();
        Emulator.fire();
        assertEquals(11, game.scene);
    }

    @Test
    public void aBoardWithAWrongOrDoubleValueIsNotSolved() throws Exception {
        GameData game = playStage();
        int[] cell = emptyCell();
        solveAllBut(game, cell[0], cell[1]);
        int right = GameData.solution[cell[0]][cell[1]];
        // A wrong last value does not count as solved.
        enter(game, cell[0], cell[1], right % 9 + 1);
        assertFalse(game.showingDialog && game.dialogType == 2);
        // In notes mode the right digit is added beside the wrong one, and two values do not count
        // as solved either.
        GameData.options[3] = 1;
        enter(game, cell[0], cell[1], right);
        assertFalse(game.showingDialog && game.dialogType == 2);
        // Entering the wrong digit again removes that note, leaving only the right value, which
        // solves the board.
        enter(game, cell[0], cell[1], right % 9 + 1);
        assertTrue(game.showingDialog);
        assertEquals(2, game.dialogType);
    }

    @Test
    public void everyStageHasOneSolutionThatItsGivensAllow() throws Exception {
        GameData game = toStageList();
        for (int stage = 0; stage < game.stageRecords.length; stage++) {
            // Setting selRow and going to scene 3 then 7 loads that stage's givens and solution.
            game.selRow = stage;
            game.setScene(3);
            game.setScene(7);
            int[] grid = new int[81];
            for (int i = 0; i < 81; i++) {
                grid[i] = GameData.givens[i / 9][i % 9];
                int value = GameData.solution[i / 9][i % 9];
                // Each given must be empty or match the solution, and each solution value must lie
                // in 1 to 9.
                assertTrue(grid[i] == 0 || grid[i] == value);
                assertTrue(value >= 1 && value <= 9);
            }
            int[] copy = grid.clone();
            // Exactly one way to fill the givens means the puzzle has a unique solution.
            assertEquals("stage " + stage, 1, solutions(copy, 0));
            for (int i = 0; i < 81; i++) {
                grid[i] = GameData.solution[i / 9][i % 9];
            }
            assertEquals(1, solutions(grid, 0));
        }
    }

    /** Counts the ways to fill the grid, stopping at two. */
    private static int solutions(int[] grid, int from) {
        // Cells before from are filled, since cells are filled in order; the first empty one at or
        // after it is tried.
        int cell = from;
        while (cell < 81 && grid[cell] != 0) {
            cell++;
        }
        if (cell == 81) {
            return 1;
        }
        int found = 0;
        // Stops trying digits once two fillings are found, so a puzzle with many solutions is not
        // fully searched.
        for (int digit = 1; digit <= 9 && found < 2; digit++) {
            if (allowed(grid, cell, digit)) {
                grid[cell] = digit;
                found += solutions(grid, cell + 1);
                grid[cell] = 0;
            }
        }
        return found;
    }

    private static boolean allowed(int[] grid, int cell, int digit) {
        int row = cell / 9;
        int col = cell % 9;
        for (int i = 0; i < 9; i++) {
            // Walks the 3x3 box with i: for cell 40 (row 4, column 4) the box starts at 30, and i
            // = 4 gives (3 + 1) * 9 + 3 + 1 = 40.
            int box = (row / 3 * 3 + i / 3) * 9 + col / 3 * 3 + i % 3;
            if (grid[row * 9 + i] == digit || grid[i * 9 + col] == digit || grid[box] == digit) {
                return false;
            }
        }
        return true;
    }
}
