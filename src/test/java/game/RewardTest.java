/*
 * Drives stage clears through the emulator to check the treasure picker, how each treasure fills
 * part of the board, the finish screen's time, average and rank, and the bonus pick with its saved
 * counts. Each test starts a stage with StageTest helpers, presses keys through Emulator, and
 * reads the outcome from public GameData fields and painted text. The clear helper puts the clock
 * at a chosen number of seconds before the last entry, so finish times are exact. Records are
 * written into stageRecords by hand before a clear to set up the best time and average cases.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.BaseGameCanvas;
import unnamed.GameData;

public class RewardTest {
    /**
     * Packs a time into three chars, each 48 ('0') plus its field, so time(0, 1, 5) is "015";
     * fields above 9 give chars past the digits, which the game's records read as they stand.
     */
    private static String time(int hours, int minutes, int seconds) {
        return "" + (char) ('0' + hours) + (char) ('0' + minutes) + (char) ('0' + seconds);
    }

    /** Solves the stage in play, its clock at the given seconds, and goes on to the finish. */
    private static void clear(GameData game, int seconds) {
        // The first empty cell is left open so the final entry is the one that completes the
        // board.
        int[] cell = StageTest.emptyCell();
        StageTest.solveAllBut(game, cell[0], cell[1]);
        // Converts seconds to clock ticks by integer division, so the finish screen reads exactly
        // the given seconds whenever the frame interval divides them evenly.
        game.elapsedTicks = seconds * 1000L / BaseGameCanvas.frameInterval;
        StageTest.enter(game, cell[0], cell[1], GameData.solution[cell[0]][cell[1]]);
        // The completing entry opens dialog 2, and Fire on it leads to scene 11.
        assertEquals(2, game.dialogType);
        Emulator.fire();
        assertEquals(11, game.scene);
    }

    @Test
    public void aTreasureIsOfferedChosenWithWrapAndSpentOnlyWhenOneIsLeft() throws Exception {
        GameData game = StageTest.playStage();
        int[] cell = StageTest.emptyCell();
        game.row = cell[0];
        game.col = cell[1];
        // Fire on an empty cell opens dialog 3, and Fire again leads to scene 14, whose painted
        // text includes the first treasure name.
        Emulator.fire();
        assertEquals(3, game.dialogType);
        Emulator.fire();
        assertEquals(14, game.scene);
        assertTrue(Emulator.paint().indexOf(game.treasureNames[0]) >= 0);
        // Level 0 wraps left to 3 and back right to 0, so the picker is a ring of four.
        Emulator.action(Canvas.LEFT);
        assertEquals(3, game.level);
        Emulator.action(Canvas.RIGHT);
        assertEquals(0, game.level);
        // Leaving the picker fills nothing: the cell is still 0.
        Emulator.back();
        assertEquals(7, game.scene);
        assertEquals(0, game.cells[cell[0]][cell[1]][0]);

        // Three Fires open the dialog, pass to the picker and choose level 0, which writes the
        // solution into the cell, drops hitCounts[0] to 0 and sets treasureUsed.
        Emulator.fire();
        Emulator.fire();
        Emulator.fire();
        assertEquals(7, game.scene);
        assertEquals(0, game.hitCounts[0]);
        assertTrue(game.treasureUsed);
        assertEquals(GameData.solution[cell[0]][cell[1]], game.cells[cell[0]][cell[1]][0]);

        // With the cell cleared and hitCounts[0] at 0, the same three Fires reach scene 14 but
        // leave the cell empty.
        StageTest.enter(game, cell[0], cell[1], 0);
        Emulator.fire();
        Emulator.fire();
        Emulator.fire();
        assertEquals(14, game.scene);
        assertEquals(0, game.cells[cell[0]][cell[1]][0]);
    }

    @Test
    public void eachTreasureFillsItsRegionOfTheCursor() throws Exception {
        GameData game = StageTest.playStage();
        // Cursors per kind: centre, top-left, bottom-right and a cell off the diagonal, so the
        // row, column and box cases each use a different region.
        int[][] cursors = {{4, 4}, {0, 0}, {8, 8}, {2, 5}};
        for (int kind = 0; kind < 4; kind++) {
            int row = cursors[kind][0];
            int col = cursors[kind][1];
            game.row = row;
            game.col = col;
            game.level = kind;
            // Calls startLevel straight, bypassing the picker, with level as the treasure kind.
            game.startLevel();
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    // Kind 0 covers the cursor cell, 1 its row, 2 its column, 3 its 3x3 box; for
                    // cursor (2, 5) the box is rows 0 to 2 and columns 3 to 5, since 2 / 3 is 0
                    // and 5 / 3 is 1.
                    boolean inside = kind == 0 ? r == row && c == col
                            : kind == 1 ? r == row
                            : kind == 2 ? c == col
                            : r / 3 == row / 3 && c / 3 == col / 3;
                    if (inside) {
                        assertEquals(GameData.solution[r][c], game.cells[r][c][0]);
                    }
                }
            }
            assertEquals(0, game.hitCounts[kind]);
        }
    }

    @Test
    public void finishRecordsTheTimeAndTheNewRankRunsItsAnimation() throws Exception {
        GameData game = StageTest.playStage();
        // Entry 0 is marked "1", entry 1 holds 120 seconds, and the clear writes 65 seconds into
        // entry 4.
        game.stageRecords[0] = "1";
        game.stageRecords[1] = time(0, 2, 0);
        clear(game, 65);
        String texts = Emulator.paint();
        assertTrue(texts, texts.indexOf("FinishTime:00:01:05") >= 0);
        assertTrue(texts, texts.indexOf("NO Treasure used") >= 0);
        // The average covers the two timed records only: (120 + 65) / 2 is 92.5, truncated to 92,
        // shown as 00:01:32.
        assertTrue(texts, texts.indexOf("AveTime:00:01:32") >= 0);
        assertEquals(time(0, 1, 5), game.stageRecords[4]);
        assertEquals(25, game.completion);
        assertEquals(92, game.averageTime);
        assertEquals(0, game.previousRank);
        assertEquals(1, game.rank);
        assertTrue(game.introRunning);
        long end = System.currentTimeMillis() + 5000;
        // Paints until the rank animation reaches step 2, giving up after five seconds so a
        // stalled animation fails the assert below.
        while (game.introStep < 2 && System.currentTimeMillis() < end) {
            Emulator.paint();
            Thread.sleep(100);
        }
        assertEquals(2, game.introStep);
        Emulator.digit(1);
        assertEquals(12, game.scene);
    }

    @Test
    public void recordsKeepTheBestTimeAndATreasureOnlyMarksAnUnclearedStage() throws Exception {
        GameData game = StageTest.playStage();
        // A 50-second best time is already recorded for stage 4.
        game.stageRecords[4] = time(0, 0, 50);
        // A slower 70-second clear leaves the best time and starts no rank animation.
        clear(game, 70);
        assertEquals(time(0, 0, 50), game.stageRecords[4]);
        assertFalse(game.introRunning);

        // Going to scene 3 and back to scene 7 restarts the stage; Fire closes its opening dialog.
        game.setScene(3);
        game.setScene(7);
        Emulator.fire();
        game.treasureUsed = true;
        // A faster clear with a treasure used still keeps the 50-second record.
        clear(game, 10);
        assertEquals(time(0, 0, 50), game.stageRecords[4]);
        assertTrue(Emulator.paint().indexOf("Treasure used") >= 0);

        // With the record at "0", a clear with a treasure marks it "1", which counts toward
        // completion (8) but not toward the average, here 0 with no timed record.
        game.stageRecords[4] = "0";
        game.setScene(3);
        game.setScene(7);
        Emulator.fire();
        game.treasureUsed = true;
        clear(game, 10);
        assertEquals("1", game.stageRecords[4]);
        assertEquals(8, game.completion);
        assertEquals(0, game.averageTime);
    }

    @Test
    public void bonusPickMovesOnTheRingDrawsASlotAndRecordsSurviveARestart() throws Exception {
        GameData game = StageTest.playStage();
        clear(game, 30);
        Emulator.fire();
        assertEquals(12, game.scene);
        Emulator.paint();
        // Two steps right bring cursor[0] to 2, and one step down puts cursor[1] at 0; one more
        // right and two downs end at (3, 2).
        Emulator.action(Canvas.RIGHT);
        Emulator.action(Canvas.RIGHT);
        assertEquals(2, game.cursor[0]);
        Emulator.action(Canvas.DOWN);
        assertEquals(0, game.cursor[1]);
        Emulator.action(Canvas.RIGHT);
        Emulator.action(Canvas.DOWN);
        Emulator.action(Canvas.DOWN);
        assertEquals(3, game.cursor[0]);
        assertEquals(2, game.cursor[1]);
        for (int slot = 0; slot < 12; slot++) {
            // The first six slots of order hold 4 and the other six hold treasure kinds 0 to 3.
            assertTrue(slot < 6 ? game.order[slot] == 4 : game.order[slot] >= 0 && game.order[slot] < 4);
        }
        int[] before = game.hitCounts.clone();
        Emulator.fire();
        assertTrue(game.randomPicked);
        Emulator.paint();
        for (int kind = 0; kind < 4; kind++) {
            // A treasure count rises by one only when the drawn slot is past the first six and
            // holds that kind.
            int won = game.randomSlot > 5 && game.order[game.randomSlot] == kind ? 1 : 0;
            assertEquals(before[kind] + won, game.hitCounts[kind]);
        }
        Emulator.action(Canvas.UP);
        assertEquals(3, game.scene);
        assertTrue(Emulator.paint().indexOf("00:00:30") >= 0);

        int[] counts = game.hitCounts.clone();
        // After a restart, the stage record, treasure counts, completion and average are read back
        // unchanged.
        game = Emulator.restart().logic;
        assertEquals(time(0, 0, 30), game.stageRecords[4]);
        for (int kind = 0; kind < 4; kind++) {
            assertEquals(counts[kind], game.hitCounts[kind]);
        }
        assertEquals(8, game.completion);
        assertEquals(30, game.averageTime);
        // Waits for scene 1 before a key, then forces scene 13 to paint the completion and
        // average.
        Emulator.waitFor(game, 1, 5000);
        Emulator.digit(1);
        game.setScene(13);
        String texts = Emulator.paint();
        assertTrue(texts, texts.indexOf("Completion:8%") >= 0 && texts.indexOf("AverageTime:00:00:30") >= 0);
    }
}
