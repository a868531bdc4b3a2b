/*
 * Runs the game's frame loop and its key handling on one thread object. run calls tick once per
 * frame, may collect garbage when memory runs low, and sleeps out the rest of the frame until
 * game.finished turns true. tick advances whatever the current scene times: the splash delay, the
 * board timer and hint blink, and the intro animation. handleKey turns a raw key code into an
 * action through canvas and hands it to the handler for game.scene; the handlers move cursors,
 * change options or call game.setScene. Board edits work on game.cells at (game.row, game.col),
 * where a negative value marks a digit that clashes with a peer.
 */
package unnamed;

import game.GameMidlet;

import java.util.Random;

/**
 * Runs one frame per frameInterval until game.finished, advancing timers and animations for the
 * current scene, and turns key presses into state changes for that scene.
 */
public final class BackgroundWorker extends Thread {
    /**
     * Shared state read and written by every method; it must be set before start, because run
     * reads game.finished before anything else.
     */
    public GameData game = null;
    /**
     * Supplies key translation, sounds, repaints and dialog paging; it must be set before run or
     * handleKey is used.
     */
    public GameScreen canvas = null;

    /**
     * One static generator shared by all instances; only randomInt draws from it.
     */
    public static Random random = new Random();

    /**
     * Wall-clock time of the last blink toggle in scene 7; with the 500 ms gap in tick, blinkPhase
     * flips at most twice a second.
     */
    public long lastBlinkTime = 0;
    /**
     * Counts blink toggles during hint stage 2, substage 0; the third one opens the hint dialog.
     */
    public int blinkCount = 0;

    /**
     * Time of the last intro step; because it starts at 0, the first check in scene 11 passes at
     * once and later steps come at least 200 ms apart.
     */
    public long lastStepTime = 0;
    /**
     * Counts frames spent in scene 10; handleScene10 sets it back to 0 on each up or down move.
     */
    public long idleTicks = 0;
    public boolean paused = false;

    /**
     * One pass of the loop is one frame: tick, the memory check, then the sleep. The loop ends
     * only once game.finished is true, which shutdown sets.
     */
    public final void run() {
        long t1, t2;
        while (!game.finished) {
            t1 = System.currentTimeMillis();

            tick();

            // Collect garbage when free memory runs low
            if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 8) {
                // serviceRepaints makes pending paints finish before the collection pause. With a
                // 2048 KB heap the check fires once free memory drops below 256 KB.
                canvas.serviceRepaints();
                System.gc();
            }

            // Sleeps only for what is left of the frame. If the work took longer than frameInterval,
            // the next frame starts at once. E.g. frameInterval 100 with 30 ms of work sleeps 70.
            t2 = GameCanvas.frameInterval - (System.currentTimeMillis() - t1);
            // t2 is zero or negative when the frame overran, so no sleep happens and the next tick
            // follows at once.
            if (t2 > 0) {
                try {
                    // An interrupt ends the sleep early and is swallowed, so the loop simply
                    // starts its next frame sooner.
                    sleep(t2);
                } catch (Exception e) {
                }
            }
        }
        // Runs once the loop has seen finished; game.finished is already true here, so this mainly
        // quits the midlet.
        shutdown();
    }

    /**
     * Chooses the per-frame work by game.scene; only scenes 0, 7, 10 and 11 have any, and all
     * others do nothing.
     */
    public final void tick() {
        switch (game.scene) {
            case 0:
                // On the splash scene, checkIdle moves on to scene 1 once 1500 ms have passed.
                checkIdle();
                break;

            case 7:
                // While a dialog is open, neither the timer nor the blink advances, so time spent
                // reading a dialog is not counted.
                if (!game.showingDialog) {
                    // elapsedTicks counts frames, not milliseconds. One unit is one pass of run,
                    // which is at least frameInterval.
                    if (!game.timerPaused) {
                        game.elapsedTicks += 1;
                    }

                    // Blinking runs only once a candidate digit has been chosen: setDigit stores
                    // it in missingValue while candidateMode is on, and 0 stops it.
                    if (game.missingValue > 0 && (System.currentTimeMillis() - lastBlinkTime) >= 500) {
                        lastBlinkTime = System.currentTimeMillis();

                        // Alternates 0, 1, 0, 1 on each toggle.
                        game.blinkPhase = (game.blinkPhase + 1) % 2;

                        // In hint stage 2, substage 0, the third toggle, about 1.5 s after
                        // blinking starts, moves to substage 1 and opens dialog type 5. Since the
                        // substage then changes, this branch is not entered again.
                        if (game.hintMode && game.stage == 2 && game.substage == 0) {
                            blinkCount += 1;
                            if (blinkCount == 3) {
                                game.substage += 1;
                                game.dialogType = 5;
                                game.showingDialog = true;
                                System.out.println("debug111");
                                // Rewrites the hint text with the chosen digit; with missingValue
                                // 7 it reads "Find the missing Candidate 7, and fill it in the
                                // right place."
                                game.messages[2][1] = "Find the missing Candidate " + game.missingValue + ", and fill it in the right place.";
                                System.out.println("debug112");
                            }
                        }
                    }
                }
                break;

            case 10:
                idleTicks++;
                break;

            case 11:
                // Steps the intro at most once per 200 ms, and only while introRunning is set.
                if (game.introRunning && System.currentTimeMillis() - lastStepTime >= 200) {
                    advanceIntro();
                    lastStepTime = System.currentTimeMillis();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Step 0 counts calls in introTick: on the sixth call, about 1.2 s in at 200 ms spacing, it
     * moves to step 1, and the first shift comes on the next call. Step 1 moves the offsets on
     * every call for as long as introStep stays 1. Any other step does nothing.
     */
    public final void advanceIntro() {
        System.out.println("step: " + game.introStep);

        switch (game.introStep) {
            case 0:
                game.introTick += 1;
                if (game.introTick >= 6) {
                    game.introStep += 1;
                }
                break;
            case 1:
                // Each call moves pair 0 by (-5, -5), pair 1 by (0, -10) and pair 2 by (+5, -5);
                // after four calls, pair 1 has moved -40 on its second axis.
                game.offsets[0][0] -= 5;
                game.offsets[0][1] -= 5;
                game.offsets[1][1] -= 10;
                game.offsets[2][0] += 5;
                game.offsets[2][1] -= 5;
                break;
            default:
                break;
        }
    }

    /**
     * A negative idleStart means the wait has not started: the first call stamps the time and
     * later calls compare against it. Once more than 1500 ms have passed, it switches to scene 1
     * and plays sound 1.
     */
    public final void checkIdle() {
        if (game.idleStart < 0) {
            game.idleStart = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - game.idleStart > 1500) {
            game.setScene(1);
            canvas.playSound(1, 0);
        }
    }

    /**
     * Does nothing while inputLocked is set. Scene 0 and scenes without a case ignore keys; in
     * scene 1 any key leads to scene 2; scenes 5 and 6 share one handler.
     */
    public final void handleKey(int keyCode) {
        if (game.inputLocked)
            return;

        int action = canvas.translateKey(keyCode);
        switch (game.scene) {
            case 1:
                game.setScene(2);
                break;

            case 2:
                handleScene2(action);
                break;

            case 3:
                handleScene3(action);
                break;

            case 4:
                handleScene4(action);
                break;

            case 5:
            case 6:
                handleScene5(action);
                break;

            case 7:
                handleScene7(action);
                break;

            case 8:
                handleScene8(action);
                break;

            case 9:
                handleScene9(action);
                break;

            case 10:
                handleScene10(action);
                break;

            case 11:
                handleScene11(action);
                break;
            case 12:
                handleScene12(action);
                break;
            case 13:
                handleScene13(action);
                break;

            case 14:
                handleScene14(action);
                break;
        }
    }

    /**
     * For a positive base the result lies in 0..base-1; base 12 gives 0..11. A base of 0 throws
     * ArithmeticException at the modulo.
     */
    public static final int randomInt(int base) {
        int idx = 0;
        idx = Math.abs(random.nextInt());
        if (idx < 0)
            idx = -idx;
        idx %= base;
        return idx;
    }

    /**
     * Any key skips the intro and goes straight to scene 12.
     */
    public final void handleScene11(int action) {
        game.setScene(12);
    }

    /**
     * Once a pick has been made, the next key of any kind pauses the timer, sets nextScene to 3
     * and opens scene 3. Before that, the cursor moves only around the border of a 4x4 grid:
     * horizontal moves work in rows 0 and 3 and vertical moves in columns 0 and 3, each clamped to
     * 0..3.
     */
    public final void handleScene12(int action) {
        if (game.randomPicked) {
            game.timerPaused = true;
            game.nextScene = 3;
            game.setScene(3);
            return;
        }

        if (action == GameCanvas.keyLeft2 || action == GameCanvas.key4) {
            if (game.cursor[1] == 0 || game.cursor[1] == 3) {
                game.cursor[0]--;
                if (game.cursor[0] < 0) {
                    game.cursor[0] = 0;
                    return;
                }
            }
        } else if (action == GameCanvas.keyRight2 || action == GameCanvas.key6) {
            if (game.cursor[1] == 0 || game.cursor[1] == 3) {
                game.cursor[0]++;
                if (game.cursor[0] > 3) {
                    game.cursor[0] = 3;
                    return;
                }
            }
        } else if (action == GameCanvas.keyUp2 || action == GameCanvas.key2) {
            if (game.cursor[0] == 0 || game.cursor[0] == 3) {
                game.cursor[1]--;
                if (game.cursor[1] < 0) {
                    game.cursor[1] = 0;
                    return;
                }
            }

        } else if (action == GameCanvas.keyDown2 || action == GameCanvas.key8) {
            if (game.cursor[0] == 0 || game.cursor[0] == 3) {
                game.cursor[1]++;
                if (game.cursor[1] > 3) {
                    game.cursor[1] = 3;
                    return;
                }
            }
        } else if (action == GameCanvas.keyFire || action == GameCanvas.key5 || action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
            // Slots 6..11 add a hit for the level that order maps them to; slots 0..5 add nothing,
            // so about half of all picks count.
            game.randomSlot = randomInt(12); // random 0..11
            if (game.randomSlot > 5) {
                game.hitCounts[game.order[game.randomSlot]] += 1;
            }
            game.randomPicked = true;
        }
    }

    /**
     * A three-item menu that wraps: up from 0 goes to 2 and down from 2 goes to 0. Fire with
     * choice 0 returns to the board, 1 opens the main menu (scene 2) and 2 opens scene 9, where
     * fire quits.
     */
    public final void handleScene8(int action) {
        if (action == GameCanvas.keyUp2 || action == GameCanvas.key2) {
            game.choice--;
            if (game.choice < 0)
                game.choice = 2;
            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyDown2 || action == GameCanvas.key8) {
            game.choice++;
            if (game.choice > 2)
                game.choice = 0;
            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyFire || action == GameCanvas.key5 || action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
            switch (game.choice) {
                case 0:
                    game.setScene(7);
                    break;
                case 1:
                    game.setScene(2);
                    canvas.playSound(2, 1);
                    break;
                case 2:
                    game.setScene(9);
                    canvas.playSound(2, 1);
                    break;
            }
        } else if (action == GameCanvas.keyBack) {
            // Back returns to the board like choice 0 but plays no sound.
            game.setScene(7);
        }
    }

    /**
     * Left and right cycle the level through 0..3, wrapping at both ends. Fire starts the level
     * only when hitCounts for it is above 0, so a level never hit in scene 12 cannot be started.
     * key5 does not count as fire here.
     */
    public final void handleScene14(int action) {
        if (action == GameCanvas.keyBack) {
            game.setScene(7);
            return;
        }

        if (action == GameCanvas.keyFire || action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
            if (game.hitCounts[game.level] > 0) {
                game.startLevel();
                game.setScene(7);
            }
        } else if (action == GameCanvas.key4 || action == GameCanvas.keyLeft2) {
            game.level--;
            if (game.level < 0) {
                game.level = 3;
                return;
            }
        } else if (action == GameCanvas.key6 || action == GameCanvas.keyRight2) {
            game.level++;
            if (game.level > 3) {
                game.level = 0;
            }
        }
    }

    /**
     * Works in two modes. With a dialog open, back or fire either pages the hint text or closes
     * the dialog, and the follow-up for dialogType runs in both cases. Otherwise the keys move the
     * 9x9 cursor, open the input dialog, or enter digits.
     */
    public final void handleScene7(int action) {
        if (game.showingDialog) {
            if (action == GameCanvas.keyBack || action == GameCanvas.keyFire || action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
                // Pages while lines remain below the view; with lineCount 10 and linesPerPage 4,
                // paging goes on while scrollOffset is below 6.
                if (game.hintMode && BaseGameCanvas.scrollOffset < BaseGameCanvas.lineCount - BaseGameCanvas.linesPerPage) {
                    canvas.pageDown();
                } else {
                    game.showingDialog = false;
                }
                // Type 0: back leaves for returnScene, and in hint mode any other closing key
                // reopens the dialog as type 6.
                if (game.dialogType == 0) {
                    if (action == GameCanvas.keyBack) {
                        game.setScene(game.returnScene);
                        return;
                    }
                    if (game.hintMode) {
                        game.showingDialog = true;
                        game.dialogType = 6;
                        return;
                    }
                }

                else if (game.dialogType == 2) {
                    game.setScene(11);
                } else if (game.dialogType == 3) {
                    if (action == GameCanvas.keyFire || action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
                        game.setScene(14);
                    }
                } else if (game.dialogType == 1) {
                    if (game.clearPending) {
                        clearCell();
                        // the erased entry no longer clashes, so its peers are checked again
                        markPeers();
                        game.clearPending = false;
                    }
                    canvas.playSound(4, 0);
                }
                
                else if (game.dialogType == 5) {
                    System.out.println("abc");
                    game.showingDialog = true;
                    game.dialogType = 6;
                    System.out.println("abcabc");
                }
            }
        } else if (action == GameCanvas.keyToggle) {
            // Turning candidate mode off also clears missingValue, which stops the blink in tick.
            game.candidateMode = !game.candidateMode;
            if (!game.candidateMode) {
                game.missingValue = 0;
            }
        } else {
            if (action == GameCanvas.keyBack) {
                    // Back opens the in-game menu, scene 8.
                    game.setScene(8);
                    canvas.playSound(2, 1);
            }
            
            else if (action == GameCanvas.keyLeft2) {
                // The cursor wraps on the 9x9 board: left from column 0 goes to column 8, and the
                // other directions work the same way.
                game.col--;
                if (game.col < 0) {
                    game.col = 8;
                }
                // refresh runs after a move only during hint steps (0, 0) and (2, 3).
                if (game.hintMode && ((game.stage == 0 && game.substage == 0) || (game.stage == 2 && game.substage == 3))) {
                    game.refresh();
                }
                
            } else if (action == GameCanvas.keyRight2) {
                game.col++;
                if (game.col > 8) {
                    game.col = 0;
                }
                if (game.hintMode && ((game.stage == 0 && game.substage == 0) || (game.stage == 2 && game.substage == 3))) {
                    game.refresh();
                }
               
            } else if (action == GameCanvas.keyUp2) {
                game.row--;
                if (game.row < 0) {
                    game.row = 8;
                }
                if (game.hintMode && ((game.stage == 0 && game.substage == 0) || (game.stage == 2 && game.substage == 3))) {
                    game.refresh();
                }
               
            } else if (action == GameCanvas.keyDown2) {
                game.row++;
                if (game.row > 8) {
                    game.row = 0;
                }
                if (game.hintMode && ((game.stage == 0 && game.substage == 0) || (game.stage == 2 && game.substage == 3))) {
                    game.refresh();
                }
               
            }
            // open the input dialog on an editable cell
            else if (GameData.givens[game.row][game.col] == 0 && (action == GameCanvas.keyFire || action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3)) {
                game.showingDialog = true;
                canvas.playSound(5, 1);
                game.dialogType = 3;
            } else if (GameData.givens[game.row][game.col] == 0 && action == GameCanvas.key0) {
                setDigit(0);
               
            } else if (action == GameCanvas.key4) {
                setDigit(4);
            } else if (action == GameCanvas.key1) {
                setDigit(1);
                
            } else if (action == GameCanvas.key3) {
                setDigit(3);  
            } else if (action == GameCanvas.key5) {
                setDigit(5);
            } else if (action == GameCanvas.key7) {
                setDigit(7);
                
            } else if (action == GameCanvas.key9) {
                setDigit(9);
                
            } else if (action == GameCanvas.key6) {
                setDigit(6);   
            } else if (action == GameCanvas.key2) {
                setDigit(2);
            } else if (action == GameCanvas.key8) {
                setDigit(8);
             
            } 

            // Any board key other than the toggle ends candidate mode. So toggle then 7 sets
            // missingValue to 7 and turns the mode off, while the blink keeps running.
            game.candidateMode = false;
        }
    }

    /**
     * Given cells are skipped. Each blank cell must hold exactly one value, with slot 1 at 0, that
     * equals the solution; a clash-marked value is negative and so never matches.
     */
    public final boolean isSolved() {
        for (int i = 0; i < game.cells.length; ++i) {
            for (int j = 0; j < game.cells[i].length; ++j) {
                if (GameData.givens[i][j] == 0) { // blank cell
                    if (game.cells[i][j][1] != 0) { // more than one value in the cell
                        return false;
                    }
                    if (game.cells[i][j][0] == 0 || game.cells[i][j][0] != GameData.solution[i][j]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public final void clearCell() {
        // Zeroes every slot of the cursor cell; it does not check givens, so its callers must.
        for (int k = game.cells[game.row][game.col].length - 1; k >= 0; --k) {
            game.cells[game.row][game.col][k] = 0;
        }
    }

    /**
     * In candidate mode the digit, 0 included, only becomes missingValue, whatever the cell holds.
     * Otherwise, on a blank cell, 1..9 goes to writeCandidate and 0 empties the cell, followed by
     * a refresh.
     */
    public final void setDigit(int i) {
        if (game.candidateMode) {
            game.missingValue = i;
            if (game.hintMode) {
                game.refresh();
            }
        } else {
            if (GameData.givens[game.row][game.col] == 0) {
                if (i > 0) {
                    writeCandidate(i);
                } else {
                    clearCell();
                }
                game.refresh();
            }
        }
    }

    /**
     * With options[3] == 1 the cell is a packed list that toggles i. For example, [3,7,5,0] plus 7
     * matches at k=1, shifts 5 and 0 left and zeroes the last slot, giving [3,5,0,0]; [3,5,0,0]
     * plus 4 fills the first 0, giving [3,5,4,0]. A full list without i stays unchanged. Otherwise
     * slot 0 toggles: -4 or 4 plus 4 gives 0, plus 6 gives 6, and all other slots are cleared.
     * Matches use the absolute value, so clash-marked entries still match.
     */
    public final void writeCandidate(int i) {
        boolean gap = false;
        if (GameData.options[3] == 1) { // several values per cell
            for (int k = 0; k < game.cells[game.row][game.col].length; ++k) {
                if (Math.abs(game.cells[game.row][game.col][k]) == i) { 
                    gap = true;
                }
                else if (gap) {
                    game.cells[game.row][game.col][k - 1] = game.cells[game.row][game.col][k]; // move to the left if found remove
                } else {
                    if (game.cells[game.row][game.col][k] == 0) {
                        game.cells[game.row][game.col][k] = i;
                        return;
                    }
                }
            }
            if (gap) {
                game.cells[game.row][game.col][game.cells[game.row][game.col].length - 1] = 0; // make it 0.
                return;
            }
        } else {
            for (int k = 0; k < game.cells[game.row][game.col].length; ++k) {
                if (k == 0) {
                    if (Math.abs(game.cells[game.row][game.col][k]) == i) {
                        game.cells[game.row][game.col][k] = 0;
                    } else {
                        game.cells[game.row][game.col][k] = i;
                    }
                } else {
                    game.cells[game.row][game.col][k] = 0;
                }
            }
        }
    }

    /**
     * Re-checks every cell that shares the cursor's row, column or 3x3 box; for example, rows 3 to
     * 5 give the same value for row/3. Single-value cells include the cursor cell itself, while
     * multi-value cells are checked only when they are not the cursor.
     */
    public final void markPeers() {
        for (int i = 0; i < game.cells.length; ++i) {
            for (int j = 0; j < game.cells[game.row].length; ++j) {
                if (game.cells[i][j][1] == 0) { // slot 1 = 0
                    if (i == game.row || j == game.col || (game.row / 3) == (i / 3) && (game.col / 3) == (j / 3)) {
                        markConflicts(new int[] { i, j });
                    }
                } else {
                    if ((i != game.row || j != game.col) && (i == game.row || j == game.col || (game.row / 3) == (i / 3) && (game.col / 3) == (j / 3))) {
                        markConflicts(new int[] { i, j });
                    }
                }
            }
        }
    }

    /**
     * Slot 0 of cell rc turns negative if any other single-value, nonzero cell in its row, column
     * or box holds the same digit; otherwise it turns positive. The sign is the clash flag and the
     * absolute value is the digit. For example, 5 at (0,0) and 5 at (0,8) makes (0,0) hold -5. An
     * empty rc stays 0, since no nonzero peer can equal it.
     */
    public final void markConflicts(int[] rc) {
        for (int i = 0; i < game.cells.length; ++i) {
            for (int j = 0; j < game.cells[game.row].length; ++j) {
                if (game.cells[i][j][1] == 0 &&
                        game.cells[i][j][0] != 0 &&
                        (i != rc[0] || j != rc[1]) &&
                        (i == rc[0] || j == rc[1] || (rc[0] / 3) == (i / 3) && (rc[1] / 3) == (j / 3)) &&
                        Math.abs(game.cells[i][j][0]) == Math.abs(
                                game.cells[rc[0]][rc[1]][0])) {
                    game.cells[rc[0]][rc[1]][0] = -Math.abs(game.cells[rc[0]][rc[1]][0]);
                    // warn when the conflicting cell is the selected one
                    if (rc[0] == game.row && rc[1] == game.col && GameData.options[2] == 1) {
                        game.showingDialog = true;
                        game.dialogType = 1;
                        canvas.playSound(7, 1);
                    }
                    // Stops at the first clash; one is enough to keep the negative mark.
                    return;
                }
            }
        }
        game.cells[rc[0]][rc[1]][0] = Math.abs(game.cells[rc[0]][rc[1]][0]);
    }

    /**
     * Moves a two-slot window over a bounded grid. selCol and selRow are the absolute choice,
     * colSlot and rowSlot its place in the window (0 or 1), and visibleCols and visibleRows the
     * two values shown. For example, with visibleCols {3,4} and colSlot 1, right gives slot 2,
     * which is clamped to 1, and the window shifts to {4,5}. Column moves reset scrollOffset to 0,
     * and row shifts change it by one.
     */
    public final void handleScene3(int action) {
        boolean left = action == GameCanvas.keyLeft2 || action == GameCanvas.key4;
        boolean right = action == GameCanvas.keyRight2 || action == GameCanvas.key6;
        boolean up = action == GameCanvas.keyUp2 || action == GameCanvas.key2;
        boolean down = action == GameCanvas.keyDown2 || action == GameCanvas.key8;
        boolean fire = action == GameCanvas.keyFire || action == GameCanvas.key5 || action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3;
        boolean back = action == GameCanvas.keyBack;

        if (left) {
            game.selCol = game.selCol - 1;
            game.colSlot = game.colSlot - 1;
            GameData.scrollOffset = 0;

            // At the lower bound the selection holds, the slot goes to 0 and the window does not
            // shift.
            if (game.selCol < game.minCol) {
                game.selCol = game.minCol;
                game.colSlot = 0;
            } else {
                game.clampRange();
                if (game.colSlot < 0) {
                    game.colSlot = 0;
                    game.visibleCols[1] = game.visibleCols[0];
                    game.visibleCols[0] = game.visibleCols[0] - 1;
                }
            }

            canvas.playSound(6, 1);
        }

        else if (right) {
            game.selCol = game.selCol + 1;
            game.colSlot = game.colSlot + 1;
            GameData.scrollOffset = 0;

            if (game.selCol > game.maxCol) {
                game.selCol = game.maxCol;
                game.colSlot = 1;
            } else {
                game.clampRange();
                if (game.colSlot > 1) {
                    game.colSlot = 1;
                    game.visibleCols[0] = game.visibleCols[1];
                    game.visibleCols[1] = game.visibleCols[1] + 1;
                }
            }

            canvas.playSound(6, 1);
        }

        else if (up) {
            game.selRow = game.selRow - 1;
            game.rowSlot = game.rowSlot - 1;

            // At the top bound the selection holds; scrollOffset changes only when the window
            // actually shifts.
            if (game.selRow < game.minRow) {
                game.selRow = game.minRow;
                game.rowSlot = 0;
            } else if (game.rowSlot < 0) {
                GameData.scrollOffset = GameData.scrollOffset - 1;
                game.rowSlot = 0;
                game.visibleRows[1] = game.visibleRows[0];
                game.visibleRows[0] = game.visibleRows[0] - 1;
            }

            canvas.playSound(6, 1);
        } else if (down) {
            game.selRow = game.selRow + 1;
            game.rowSlot = game.rowSlot + 1;

            if (game.selRow > game.maxRow) {
                game.selRow = game.maxRow;
                game.rowSlot = 1;
            } else if (game.rowSlot > 1) {
                GameData.scrollOffset = GameData.scrollOffset + 1;
                game.rowSlot = 1;
                game.visibleRows[0] = game.visibleRows[1];
                game.visibleRows[1] = game.visibleRows[1] + 1;
            }

            canvas.playSound(6, 1);
        }

        else if (fire) {
            // Fire opens the board; back returns to scene 10.
            game.setScene(7);
        } else if (back) {
            game.setScene(10);
            canvas.playSound(3, 1);
        }
    }

    /**
     * A three-item menu that wraps, where each move resets idleTicks. Fire goes to scene 3 and
     * back to the main menu.
     */
    public final void handleScene10(int action) {
        if (action == GameCanvas.keyUp2 || action == GameCanvas.key2) {
            game.menuIndex--;
            if (game.menuIndex < 0) {
                game.menuIndex = 2;
            }
            idleTicks = 0;
            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyDown2 || action == GameCanvas.key8) {
            game.menuIndex++;
            if (game.menuIndex > 2) {
                game.menuIndex = 0;
            }
            idleTicks = 0;
            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyFire || action == GameCanvas.key5 ||
                action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {

            game.setScene(3);
            canvas.playSound(2, 1);
        } else if (action == GameCanvas.keyBack) {
            game.setScene(2);
            canvas.playSound(3, 1);
        }
    }

    /**
     * Fire quits straight from this handler: shutdown sets finished, so run stops after its
     * current frame. Back returns to returnScene.
     */
    public final void handleScene9(int action) {
        if (action == GameCanvas.keyFire || action == GameCanvas.key5 || action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
            shutdown();
        } else if (action == GameCanvas.keyBack) {
            game.setScene(game.returnScene);
        }
    }

    /**
     * Four options that wrap over 0..3. Left stores 0 for option 0 and 1 for the rest, and right
     * does the reverse. Fire goes to the main menu, pauses the timer and sets nextScene to 1; back
     * also goes to the main menu but calls resetBoard.
     */
    public final void handleScene4(int action) {
        if (action == GameCanvas.keyUp2 || action == GameCanvas.key2) {
            game.optionIndex--;
            if (game.optionIndex < 0)
                game.optionIndex = 3;
            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyDown2 || action == GameCanvas.key8) {
            game.optionIndex++;
            if (game.optionIndex > 3)
                game.optionIndex = 0;
            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyLeft2 || action == GameCanvas.key4) {
            if (game.optionIndex == 0)
                GameData.options[game.optionIndex] = 0;
            else
                GameData.options[game.optionIndex] = 1;

            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyRight2 || action == GameCanvas.key6) {
            if (game.optionIndex == 0)
                GameData.options[game.optionIndex] = 1;
            else
                GameData.options[game.optionIndex] = 0;
            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyFire || action == GameCanvas.key5 ||
                action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {

            game.setScene(2);
            canvas.playSound(2, 1);
            game.timerPaused = true;
            game.nextScene = 1;
        } else if (action == GameCanvas.keyBack) {
            game.setScene(2);
            canvas.playSound(3, 1);
            game.resetBoard();
        }
    }

    /**
     * Serves scenes 5 and 6. Up and down scroll the canvas and move GameData.scrollOffset one step
     * with it; left or right switches between the two scenes; back or fire returns to the main
     * menu.
     */
    public final void handleScene5(int action) {
        if (action == GameCanvas.keyUp2 || action == GameCanvas.key2) {
            canvas.scrollUp();
            GameData.scrollOffset--;
        } else if (action == GameCanvas.keyDown2 || action == GameCanvas.key8) {
            canvas.scrollDown();
            GameData.scrollOffset++;
        } else if (action == GameCanvas.keyBack ||
                action == GameCanvas.keyFire || action == GameCanvas.key5 ||
                action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
            game.setScene(2);
            canvas.playSound(2, 1);

        } else if (action == GameCanvas.keyLeft2 || action == GameCanvas.keyRight2 || action == GameCanvas.key4
                || action == GameCanvas.key6) {
            if (game.scene == 5) {
                game.setScene(6);
            } else {
                game.setScene(5);
            }
        }
    }

    /**
     * Only back or a fire key leaves, back to the main menu; other keys do nothing.
     */
    public final void handleScene13(int action) {
        if (action == GameCanvas.keyBack ||
                action == GameCanvas.keyFire || action == GameCanvas.key5 ||
                action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
            game.setScene(2);
            canvas.playSound(2, 1);
        }
    }

    /**
     * A six-item menu that wraps over 0..5. Fire opens scene 10, 5, 4, 13 or 9 for items 0 and 2
     * to 5; item 1 flips muted and goes to the board without a sound. Back opens scene 9.
     */
    public final void handleScene2(int action) {
        if (action == GameCanvas.keyUp2 || action == GameCanvas.key2) {
            game.menuChoice--;
            if (game.menuChoice < 0)
                game.menuChoice = 5;
            canvas.playSound(6, 1);
        } else if (action == GameCanvas.keyDown2 || action == GameCanvas.key8) {
            game.menuChoice++;
            if (game.menuChoice > 5)
                game.menuChoice = 0;
            canvas.playSound(6, 1);

        } else if (action == GameCanvas.keyFire || action == GameCanvas.key5 ||
                action == GameCanvas.keyFire2 || action == GameCanvas.keyFire3) {
            switch (game.menuChoice) {
               
                case 0:
                    game.setScene(10);
                    canvas.playSound(2, 1);
                    break;

                case 1:
                    if (game.isMuted()) {
                        game.muted = false;
                    } else {
                        game.muted = true;
                    }
                    game.setScene(7);
                    break;

                case 2:
                    game.setScene(5);
                    canvas.playSound(2, 1);
                    break;

                case 3:
                    game.setScene(4);
                    canvas.playSound(2, 1);
                    break;
                case 4:
                    game.setScene(13);
                    canvas.playSound(2, 1);
                    break;
                case 5:
                    game.setScene(9);
                    canvas.playSound(2, 1);
                    break;
            }

        } else if (action == GameCanvas.keyBack) {
            game.setScene(9);
            canvas.playSound(3, 1);
        }
    }

    /**
     * Can run twice, from handleScene9 and again after run's loop ends; setting finished first
     * makes the loop stop.
     */
    public final void shutdown() {
        game.finished = true;
        GameMidlet.quit();
    }
}
