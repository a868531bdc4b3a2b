package unnamed;

/**
 * The game's state and rules: the scene in view, the stages and their records, the board in
 * play, the treasures, the figures and the settings. Its thread loads what was saved; every
 * screen change goes through setScene.
 */
public final class GameData extends Thread {
    public GameScreen screen = null;
    public BackgroundWorker worker = null;

    // RMS store and slot holding the settings, treasure counts and stage records
    private static final String STORE = "data";
    private static final int SLOT = 0;

    // Stages 0 to 2 are the tutorials; four stages a page
    private static final int STAGES = 12;
    private static final int PAGE_SIZE = 4;

    /**
     * Givens and solution of each stage, row by row; 0 is an empty cell. Every puzzle has one
     * solution.
     */
    private static final String[] PUZZLES = new String[]{
        "953602814681549732000813695738451269249706000105298400890324000510067308320080047",
        "780394165603201004491600283060473852008902001304518900800700309200849617940136028",
        "500362780673100500008045306050934200006007038700628104062870490045296871987050023",
        "059340000480621795002000843905063180007004659000019004300070508260895437500030010",
        "100604350805020004394070200009700083038460197051309400570246000006950002900800605",
        "007108053401000000080256040000604381100380070804007500516009802270500094049062700",
        "008060901372901040000780205600075029519006080040010603030602000706008300000130560",
        "098021700020800064160534902009000000300079006015286000950002000004905000070308059",
        "000000320080006017397042085020400563000060700000090001070015408058030006006700109",
        "302504000000920006805317294000030040046892070700400000000009000028000010003005068",
        "050003002004529100002706000061800500000000200905001386003090800029000004008052000",
        "070000800002800030600000000900000005800009071300070928006097000039520140001603000"
    };
    private static final String[] SOLUTIONS = new String[]{
        "953672814681549732472813695738451269249736581165298473897324156514967328326185947",
        "782394165653281794491657283169473852578962431324518976816725349235849617947136528",
        "514362789673189542298745316851934267426517938739628154162873495345296871987451623",
        "759348261483621795612957843945763182137284659826519374394176528261895437578432916",
        "127694358865123974394578261649712583238465197751389426573246819486951732912837645",
        "627148953451793268983256147795624381162385479834917526516479832278531694349862715",
        "458263971372951846961784235683475129519326487247819653135642798726598314894137562",
        "498621735523897164167534982649153827382479516715286493956712348834965271271348659",
        "615879324284356917397142685729481563841563792563297841972615438158934276436728159",
        "392564781174928356865317294289731645546892173731456829657189432928643517413275968",
        "856143972734529168192786453261834597387965241945271386613497825529618734478352619",
        "173962854492815637658734219927381465864259371315476928246197583739528146581643792"
    };

    // Flags shared with the screen and the worker
    public boolean ready = false;
    public boolean loading = false;
    public boolean finished = false;
    public boolean inputLocked = false;
    public boolean handlingKey = false;

    // Scenes
    public int scene = 0;
    public int returnScene = 0;
    public int nextScene = 0;
    public long idleStart = -1;

    // Main menu, three-way choice, pause menu
    public String[] menuItems = new String[]{"New Game", "Continue", "Help", "Settings", "Statistics", "Exit"};
    public int menuChoice = 0;
    public int menuIndex = 0;
    public boolean muted = false;
    public String[] pauseOptions = new String[]{"Resume", "Main Menu", "Exit"};
    public int choice = 0;

    /**
     * Settings: 0 sound (0 silent, 1 on), 1 marks (clashing digits are marked), 2 warning (a
     * clash opens the warning and the entry is erased when it closes), 3 notes (several values
     * per cell).
     */
    public static int[] options = new int[]{1, 1, 0, 0};
    public int optionIndex = 0;
    public String[] settingsItems = new String[]{"Sound", "Marks", "Warning", "Notes"};

    // Stage list: pages side by side, the stages of the selected page one under the other
    public int minCol = 0;
    public int maxCol = (STAGES - 1) / PAGE_SIZE;
    public int selCol = 0;
    public int colSlot = 0;
    public int[] visibleCols = new int[]{0, 1};
    public int minRow = 0;
    public int maxRow = 0;
    public int selRow = 0;
    public int rowSlot = 0;
    public int[] visibleRows = new int[2];
    public static int scrollOffset = 0;
    public int scrollMax = -1;

    /**
     * A stage's record: "0" not cleared, "1" cleared with a treasure, otherwise its best time
     * without one, three characters for hours, minutes and seconds, each read by toInt.
     */
    public String[] stageRecords = new String[STAGES];

    // Board
    public static int[][] givens = new int[9][9];
    public static int[][] solution = new int[9][9];
    public int[][][] cells = new int[9][9][6];
    public int row = 0;
    public int col = 0;
    public int missingValue = 0;
    public int blinkPhase = 0;
    public boolean candidateMode = false;
    public long elapsedTicks = 0;
    public boolean timerPaused = false;
    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;

    // Dialogs over the board
    public boolean showingDialog = false;
    public int dialogType = 0;
    public boolean clearPending = false;
    public String[] dialogTexts = new String[]{
        "Fill rows, columns and boxes with 1-9. Fire: play. Back: list.",
        "This digit clashes in its row, column or box.",
        "Stage clear!",
        "Use a treasure here?",
        "",
        "Every cell with that digit blinks."
    };

    // Tutorials: the stage played, its step, and each step's text
    public boolean hintMode = false;
    public int stage = 0;
    public int substage = 0;
    public String[][] messages = new String[][]{
        {
            "Use the arrow keys to move the cursor to the empty cell in the top row.",
            "Each row holds 1 to 9 once. Press the digit that the top row lacks.",
            "Well done! Fill every empty cell the same way to clear the stage."
        },
        {
            "Each row, column and 3x3 box holds 1 to 9 once. The top row lacks one digit: fill it in.",
            "The right column lacks one digit. Fill it in.",
            "The middle box lacks one digit. Fill it in.",
            "Well done! Fill in the rest to clear the stage."
        },
        {
            "Press * and then a digit key to make that digit blink on the board.",
            "Find the missing Candidate, and fill it in the right place.",
            "Press * and then 0 to stop the blinking.",
            "Move the cursor to an empty cell.",
            "Fill it, then every other empty cell, to clear the stage."
        }
    };
    /**
     * The cell each cell-bound tutorial step names, by stage and step: stage 0 step 0 moves to it
     * and step 1 fills it; stage 1 steps 0 to 2 fill them.
     */
    private static final int[][][] TARGETS = new int[][][]{
        {{0, 4}, {0, 4}},
        {{0, 2}, {5, 8}, {4, 4}}
    };

    // Treasures: 0 opens the cursor's cell, 1 its row, 2 its column, 3 its box
    public int[] hitCounts = new int[]{1, 1, 1, 1};
    public int level = 0;
    public boolean treasureUsed = false;
    public String[] treasureNames = new String[]{"Open Cell", "Open Row", "Open Column", "Open Box"};

    // Figures
    public int completion = 0;
    public long averageTime = 0;
    public int rank = 0;
    public int previousRank = 0;
    public String[] rankNames = new String[]{"Beginner", "Novice", "Skilled", "Expert", "Master"};
    public boolean introRunning = false;
    public int introStep = 0;
    public int introTick = 0;
    public int[][] offsets = new int[3][2];

    // Bonus pick: slots 0-5 hold nothing (4), slots 6-11 a treasure
    public int[] cursor = new int[2];
    public boolean randomPicked = false;
    public int randomSlot = 0;
    public int[] order = new int[12];

    // Help pages
    public String[] infoTexts = new String[]{
        "Fill the 9x9 board so that every row, every column and every 3x3 box holds each digit "
                + "from 1 to 9 once. Grey digits are given and never change. Clear stages to raise "
                + "your rank. A cleared stage keeps its best time, or a mark when a treasure helped. "
                + "After each clear, pick a slot to win a treasure.",
        "Arrows: move. 1-9: write or remove a digit. 0: empty the cell. * then a digit: make that "
                + "digit blink. Fire on an empty cell: use a treasure. Back: pause. With Notes on, "
                + "a cell keeps several digits."
    };

    // Texts of the other version's screen (GameCanvas)
    public String[] aboutLines = new String[]{
        "Start with the three tutorial stages.",
        "Pick any stage from the list.",
        "Play a cleared stage again for a better time."
    };
    public String[] hintLines = new String[]{
        "You won Open Cell!", "You won Open Row!", "You won Open Column!", "You won Open Box!", "No luck this time."
    };
    public String[] cursorHints = new String[]{
        "Fills the cursor's cell.", "Fills the cursor's row.", "Fills the cursor's column.", "Fills the cursor's box."
    };
    public String[] tipLines = new String[]{
        "Back pauses the game.",
        "* then a digit makes it blink.",
        "0 empties a cell.",
        "Fire on an empty cell: treasure.",
        "Clashing digits are marked."
    };

    public GameData() {
        for (int i = 0; i < STAGES; i++) {
            stageRecords[i] = "0";
        }
        clampRange();
    }

    /**
     * Loads the saved settings, treasure counts and records, then lets the screen paint and the
     * keys through.
     */
    public final void run() {
        try {
            String[] saved = BaseGameCanvas.split(new String(BaseGameCanvas.loadData(STORE, SLOT), "UTF-8"), ",");
            if (saved.length == 8 + STAGES) {
                for (int i = 0; i < 4; i++) {
                    options[i] = Integer.parseInt(saved[i]);
                    hitCounts[i] = Integer.parseInt(saved[4 + i]);
                }
                for (int i = 0; i < STAGES; i++) {
                    stageRecords[i] = saved[8 + i];
                }
            }
        } catch (Exception e) {
        }
        updateFigures();
        previousRank = rank;
        ready = true;
    }

    private void save() {
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            data.append(options[i]).append(',');
        }
        for (int i = 0; i < 4; i++) {
            data.append(hitCounts[i]).append(',');
        }
        for (int i = 0; i < STAGES; i++) {
            data.append(stageRecords[i]).append(',');
        }
        try {
            BaseGameCanvas.saveData(STORE, SLOT, data.toString().getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }

    /**
     * Enters scene n: readies what that scene shows, loads its images and remembers the scene
     * left.
     */
    public final void setScene(int n) {
        loading = true;
        if (scene == 4 || scene == 12) {
            // leaving the settings or the bonus pick
            save();
        }
        if (scene == 4 && options[0] == 0) {
            // a silent play leaves the current sound on, so sound off stops it here
            screen.stopSound();
        }
        switch (n) {
            case 0:
                idleStart = -1;
                break;
            case 3:
                // the help pages move the list's scroll position too; it follows the rows shown
                scrollOffset = visibleRows[0] - minRow;
                break;
            case 5:
            case 6:
                screen.scrollToTop();
                break;
            case 7:
                if (scene == 3) {
                    startStage(selRow);
                }
                timerPaused = false;
                break;
            case 11:
                finishStage();
                break;
            case 12:
                randomPicked = false;
                randomSlot = 0;
                cursor[0] = 0;
                cursor[1] = 0;
                for (int i = 0; i < order.length; i++) {
                    order[i] = i < 6 ? 4 : BackgroundWorker.randomInt(4);
                }
                break;
            default:
                break;
        }
        screen.loadScene(n);
        returnScene = scene;
        scene = n;
        loading = false;
    }

    private void startStage(int index) {
        stage = index;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                givens[r][c] = PUZZLES[index].charAt(r * 9 + c) - '0';
                solution[r][c] = SOLUTIONS[index].charAt(r * 9 + c) - '0';
            }
        }
        resetBoard();
        row = 0;
        col = 0;
        blinkPhase = 0;
        candidateMode = false;
        clearPending = false;
        hintMode = index < 3;
        substage = 0;
        worker.blinkCount = 0;
        showingDialog = true;
        dialogType = 0;
    }

    /**
     * Records the clear of the stage in play and works out the figures again; a new rank starts
     * the worker's animation.
     */
    private void finishStage() {
        long time = elapsedTicks * BaseGameCanvas.frameInterval / 1000;
        hours = (int) (time / 3600);
        minutes = (int) (time / 60 % 60);
        seconds = (int) (time % 60);
        String old = stageRecords[stage];
        if (treasureUsed) {
            if (old.equals("0")) {
                stageRecords[stage] = "1";
            }
        } else if (old.length() < 3 || time < recordTime(old)) {
            stageRecords[stage] = "" + (char) ('0' + hours) + (char) ('0' + minutes) + (char) ('0' + seconds);
        }
        previousRank = rank;
        updateFigures();
        introRunning = rank != previousRank;
        introStep = 0;
        introTick = 0;
        for (int i = 0; i < offsets.length; i++) {
            offsets[i][0] = 0;
            offsets[i][1] = 0;
        }
        save();
    }

    private long recordTime(String record) {
        return toInt(record.substring(0, 1)) * 3600L + toInt(record.substring(1, 2)) * 60L + toInt(record.substring(2, 3));
    }

    /**
     * Completion is the share of stages cleared, the average time that of the timed records, and
     * the rank rises by one for every quarter cleared.
     */
    private void updateFigures() {
        int cleared = 0;
        int timed = 0;
        long total = 0;
        for (int i = 0; i < STAGES; i++) {
            if (!stageRecords[i].equals("0")) {
                cleared++;
            }
            if (stageRecords[i].length() >= 3) {
                timed++;
                total += recordTime(stageRecords[i]);
            }
        }
        completion = cleared * 100 / STAGES;
        averageTime = timed > 0 ? total / timed : 0;
        rank = completion / 25;
    }

    /**
     * Runs after every entry: marks clashes, moves a tutorial on when its step is done, and
     * opens the clear dialog once the board is solved.
     */
    public final void refresh() {
        if (options[1] == 1) {
            worker.markPeers();
        } else {
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    cells[r][c][0] = Math.abs(cells[r][c][0]);
                }
            }
        }
        if (showingDialog && dialogType == 1) {
            clearPending = true;
        } else if (hintMode && stepDone()) {
            substage++;
            showingDialog = true;
            dialogType = 6;
            screen.playSound(5, 1);
        }
        if (worker.isSolved()) {
            showingDialog = true;
            dialogType = 2;
            screen.playSound(0, 1);
        }
    }

    private boolean stepDone() {
        if (substage >= messages[stage].length - 1) {
            // the last step leaves the player to finish the board
            return false;
        }
        if (stage == 2) {
            switch (substage) {
                case 1:
                    return givens[row][col] == 0 && cells[row][col][0] == missingValue && solution[row][col] == missingValue;
                case 2:
                    return missingValue == 0;
                case 3:
                    return givens[row][col] == 0 && cells[row][col][0] == 0;
                default:
                    // step 0 is moved on by the worker once the digit has blinked
                    return false;
            }
        }
        int[] target = TARGETS[stage][substage];
        if (stage == 0 && substage == 0) {
            return row == target[0] && col == target[1];
        }
        return cells[target[0]][target[1]][0] == solution[target[0]][target[1]];
    }

    /**
     * Spends one treasure of the chosen kind: the solution fills the cursor's cell, row, column
     * or box.
     */
    public final void startLevel() {
        hitCounts[level]--;
        treasureUsed = true;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                boolean hit = level == 0 ? r == row && c == col
                        : level == 1 ? r == row
                        : level == 2 ? c == col
                        : r / 3 == row / 3 && c / 3 == col / 3;
                if (hit && givens[r][c] == 0) {
                    for (int k = 0; k < cells[r][c].length; k++) {
                        cells[r][c][k] = 0;
                    }
                    cells[r][c][0] = solution[r][c];
                }
            }
        }
        save();
        refresh();
    }

    /**
     * Empties every cell the player filled and restarts the clock of the board in play.
     */
    public final void resetBoard() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                for (int k = 0; k < cells[r][c].length; k++) {
                    cells[r][c][k] = 0;
                }
                cells[r][c][0] = givens[r][c];
            }
        }
        elapsedTicks = 0;
        treasureUsed = false;
        missingValue = 0;
    }

    /**
     * Puts the stage selection on the first stage of the selected page.
     */
    public final void clampRange() {
        int[] range = pageRange(selCol);
        minRow = range[0];
        maxRow = range[1];
        selRow = minRow;
        rowSlot = 0;
        visibleRows[0] = minRow;
        visibleRows[1] = minRow + 1;
        scrollOffset = 0;
    }

    /**
     * The first and last stage index of a page.
     */
    public final int[] pageRange(int page) {
        return new int[]{page * PAGE_SIZE, Math.min(page * PAGE_SIZE + PAGE_SIZE, STAGES) - 1};
    }

    public final String rangeLabel(int number) {
        return twoDigits(number);
    }

    public final boolean isMuted() {
        return muted;
    }

    public final String twoDigits(int value) {
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * The value one record character carries: its code less that of '0', so "7" is 7 and "k" 59.
     */
    public final int toInt(String text) {
        return text.charAt(0) - '0';
    }
}
