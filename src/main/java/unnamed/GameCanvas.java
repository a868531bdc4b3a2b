/*
 * Draws each game screen onto an LCDUI Graphics and prepares the images each screen needs.
 * drawContent picks one drawing routine per frame from gameState.scene. Every routine reads the
 * shared GameData in gameState, and each screen's image indices come from the tables filled in
 * initImageTables. Before a scene is shown, enterScreen should be called with its number so
 * loadScreenImages can choose that scene's image list and preload it. drawBoard writes the elapsed
 * hours, minutes and seconds back into gameState, and drawFinishStats later reads them, so the
 * board timer feeds the finish screen. Key presses go to keyHandler only while gameState is ready,
 * unlocked and not already handling a key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseGameCanvas 
{
	
    /**
     * Time in milliseconds when drawLoading last advanced its dots; compared with the current time
     * so the dots step at most once every 200 ms.
     */
    public long lastLoadingTime = 0;
    /**
     * Number of dots after "Loading", cycling 0, 1, 2, 3, 0 in drawLoading.
     */
    public int loadingDots = 0;
    /**
     * Image indices for the scene last chosen by loadScreenImages. It is static, so all instances
     * share it, and it stays null until a known scene is loaded. An unknown scene number keeps the
     * previous list.
     */
    public static int[] screenImageIds;

    /**
     * Eight resource paths filled by initSounds; playSound uses its soundId argument as the index,
     * so valid ids are 0 to 7.
     */
    public String[] soundPaths = new String[8];

    public SoundPlayer soundPlayer;

    /**
     * Shared game state read by every drawing routine. While it is null or not ready, drawContent
     * draws nothing. In keyPressed a null value raises an exception that is caught and ignored.
     */
    public GameData gameState = null;
    /**
     * Receives key codes in keyPressed; drawHelp also reads its idleTicks to rotate the help text.
     */
    public BackgroundWorker keyHandler = null;

    /* Image resource ID tables */
    public int[] digitImageIds;
    /**
     * Image indices for the five ranks, read through gameState.rank and gameState.previousRank, so
     * those values must lie in 0 to 4.
     */
    public int[] levelImageIds;
    /**
     * Image indices for the five letters, read through gameState.order[gameState.randomSlot] in
     * drawLetterGrid.
     */
    public int[] letterImageIds;

    /**
     * The sound paths and image index tables are set up before the single image resource path is
     * registered, so all three are ready before enterScreen is first called.
     */
    public GameCanvas() 
    {
        initSounds();
        initImageTables();
        setImagePaths(new String[]{"data://res.dat"});
    }

    /**
     * The font is set once here, so routines that never call setFont draw text in it. Scenes 5 and
     * 6 share drawTextEntry, which varies its title and text by scene. Scene 14 draws the board
     * and then the stage-select panel on top. Any exception from a routine is swallowed, so a
     * failing frame just stops partway and the next frame tries again.
     */
    public final void drawContent(Graphics g) 
    {
        if (gameState == null || !gameState.ready) return;

        g.setFont(font);
        try {
            switch (gameState.scene) {
                case 0:  drawSplash(g);        break;
                case 1:  drawPressAnyKey(g);   break;
                case 2:  drawMainMenu(g);      break;
                case 3:  drawStageList(g);     break;
                case 4:  drawSettings(g);      break;
                case 5:
                case 6:  drawTextEntry(g);     break;
                case 7:  drawBoard(g);         break;
                case 8:  drawOptionsMenu(g);   break;
                case 9:  drawAbout(g);         break;
                case 10: drawHelp(g);          break;
                case 11: drawFinishStats(g);   break;
                case 12: drawLetterGrid(g);    break;
                case 13: drawCompletion(g);    break;
                case 14:
                    drawBoard(g);
                    drawStageSelect(g);
                    break;
                default:
                    break;
            }
        } 
        catch (Exception ignore) {}
    }

    /**
     * Draws image 10 as the soft-key backing at one bottom corner and centres the label image on
     * it. The vertical centre is screenHeight - 1 - h/2, so the backing's bottom edge sits on the
     * last pixel row. For example, with a 40x16 backing on a 176x208 screen, the left label is
     * centred at (20, 199) and the right label at (156, 199). Screens pass label 69 on the left
     * and 15 on the right.
     */
    public final void drawSoftKeys(Graphics g, int labelImageId, boolean left) 
    {
        if (left) 
        {
            drawLeftSoftKey(g, images[10], null, false);
            drawImage(g, images[labelImageId],
                    images[10].getWidth() / 2,
                    screenHeight - 1 - images[10].getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        } 
        else 
        {
            drawRightSoftKey(g, images[10], null, false);
            drawImage(g, images[labelImageId],
                    screenWidth - images[10].getWidth() / 2,
                    screenHeight - 1 - images[10].getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void drawSplash(Graphics g) 
    {
        // The screen is cleared to white first because image 34 is centred and may not cover the
        // whole screen.
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(images[34], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawPressAnyKey(Graphics g) 
    {
        g.drawImage(images[28], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        // The text shows for the first 750 ms of every 1500 ms, so it blinks at an even rate
        // however often frames are drawn.
        if (System.currentTimeMillis() % 1500 < 750) 
        {
            drawOutlinedText(g, "Press Any Key",
                    screenWidth / 2, screenHeight - 15,
                    Graphics.HCENTER | Graphics.BOTTOM,
                    0x000000, 0xffff00);
        }
    }

    /**
     * Overlay used by scene 14 on top of the board. It lays out one icon and count per entry of
     * hitCounts on panel image 40, frames the entry picked by gameState.level in red, and prints
     * that entry's name and hint.
     */
    public final void drawStageSelect(Graphics g) 
    {
        int x, y, w, h;

        g.drawImage(images[40], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0x000000);
        // Columns step by the width of digitImageIds[0] plus 9 from the panel's left edge, with
        // icons at +8 and counts at +28. For example, with a 120-wide panel on a 176-wide screen
        // (left edge 28) and 20-wide icons, entry 1 has its icon at x 65 and its count at x 85.
        // digitImageIds has four entries, so hitCounts may hold at most four.
        for (int i = 0; i < gameState.hitCounts.length; i++) 
        {
            g.drawImage(images[digitImageIds[i]],
                    screenWidth / 2 - images[40].getWidth() / 2
                            + 8 + i * (images[digitImageIds[0]].getWidth() + 9),
                    screenHeight / 2 + 2,
                    Graphics.LEFT | Graphics.BOTTOM);

            drawTwoDigitNumber(g, 60,
                    gameState.hitCounts[i],
                    screenWidth / 2 - images[40].getWidth() / 2
                            + 28 + i * (images[digitImageIds[0]].getWidth() + 9),
                    screenHeight / 2 - 5,
                    Graphics.LEFT | Graphics.BOTTOM);
        }

        // The frame starts 2 px left of the icon column (+6 against +8) and is built from four 2
        // px bars. The outer box is (w + 2) by (h + 2), where w and h are the icon size plus one.
        x = screenWidth / 2 - images[40].getWidth() / 2 + 6
                + gameState.level * (images[digitImageIds[0]].getWidth() + 9);
        y = screenHeight / 2 - images[digitImageIds[0]].getHeight();
        w = images[digitImageIds[0]].getWidth() + 1;
        h = images[digitImageIds[0]].getHeight() + 1;

        g.setColor(0xff0000);
        g.fillRect(x, y, w + 2, 2);
        g.fillRect(x, y, 2, h + 2);
        g.fillRect(x + w, y, 2, h + 2);
        g.fillRect(x, y + h, w + 2, 2);

        // The colour is still red from the frame, so the name is drawn in red just below the panel
        // centre.
        g.drawString(gameState.treasureNames[gameState.level],
                screenWidth / 2, screenHeight / 2 + 5,
                Graphics.HCENTER | Graphics.TOP);

        g.setColor(0x000000);
        g.setFont(font);
        // Row y 170 at x 10 is the shared one-line text spot that the board, help and letter
        // screens also use.
        g.drawString(gameState.cursorHints[gameState.level], 10, 170,
                Graphics.LEFT | Graphics.TOP);

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    /**
     * Layers the background, image 29, image 17 and image 14 (placed one font height above centre)
     * and image 11, then draws the label of the current menuChoice just above centre.
     */
    public final void drawMainMenu(Graphics g) 
    {
        g.drawImage(images[4], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(images[29], screenWidth / 2, 21,
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[17], screenWidth / 2, screenHeight / 2 + 10,
                Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(images[14], screenWidth / 2,
                screenHeight / 2 - g.getFont().getHeight(),
                Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(images[11], screenWidth / 2, screenHeight / 2 + 12,
                Graphics.HCENTER | Graphics.TOP);

        drawOutlinedText(g, gameState.menuItems[gameState.menuChoice],
                screenWidth / 2, screenHeight / 2 + 5,
                Graphics.HCENTER | Graphics.BOTTOM,
                0x000000, 0xffffff);

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    public final void drawCompletion(Graphics g) 
    {
        g.drawImage(images[4], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(images[79], screenWidth / 2, 1,
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[16], screenWidth / 2,
                2 + images[79].getHeight(),
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[levelImageIds[gameState.rank]], screenWidth / 2,
                2 + images[79].getHeight() + 4,
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[40], screenWidth / 2,
                2 + images[79].getHeight()
                        + images[16].getHeight(),
                Graphics.HCENTER | Graphics.TOP);

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);

        g.setColor(0x000000);

        g.drawString(
                "Completion:" + gameState.completion + "%",
                screenWidth / 2 - images[40].getWidth() / 2 + 5,
                2 + images[79].getHeight()
                        + images[16].getHeight() + 5,
                Graphics.LEFT | Graphics.TOP);

        // (int) binds tighter than the division, so averageTime is truncated before being split.
        // For example, 3725 gives 1 hour, 125 / 60 = 2 minutes and 3725 % 60 = 5 seconds.
        int hours = (int) gameState.averageTime / 3600;
        int minutes = (int) (gameState.averageTime % 3600) / 60;
        int seconds = (int) (gameState.averageTime % 60);

        g.drawString(
                "AverageTime:" + gameState.twoDigits(hours)
                        + ":" + gameState.twoDigits(minutes)
                        + ":" + gameState.twoDigits(seconds),
                screenWidth / 2 - images[40].getWidth() / 2 + 5,
                2 + images[79].getHeight()
                        + images[16].getHeight() + 18,
                Graphics.LEFT | Graphics.TOP);

        g.drawString(
                "Level:" + gameState.rankNames[gameState.rank],
                screenWidth / 2 - images[40].getWidth() / 2 + 5,
                2 + images[79].getHeight()
                        + images[16].getHeight() + 31,
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Shows the finish panel with rank image, rank digit and three lines of results. While
     * introRunning is set, it steps through an animated rank change driven by introStep.
     */
    public final void drawFinishStats(Graphics g) 
    {
        g.drawImage(images[4], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(images[77], screenWidth / 2, 1,
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[16], screenWidth / 2 - images[40].getWidth() / 2,
                22, Graphics.LEFT | Graphics.TOP);

        g.drawImage(images[40], screenWidth / 2,
                22 + images[16].getHeight(),
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[30], screenWidth / 2, 25,
                Graphics.LEFT | Graphics.TOP);

        // With no intro running, the current rank image and rank + 1 are drawn from the ten-glyph
        // strip 73.
        if (!gameState.introRunning) 
        {
            g.drawImage(images[levelImageIds[gameState.rank]],
                    screenWidth / 2 - images[40].getWidth() / 2 + 5,
                    26, Graphics.LEFT | Graphics.TOP);
            drawDigit(g, 73, gameState.rank + 1,
                    screenWidth / 2 + 40, 25, Graphics.RIGHT | Graphics.TOP);
        } 
        else 
        {
            System.out.println("test111");
            switch (gameState.introStep) 
            {
                case 0: 
                {
                    // Step 0 alternates between the previous and the current rank image on odd and
                    // even introTick values, while the digit still shows previousRank + 1.
                    int[] levelImgs = new int[]{
                        levelImageIds[gameState.previousRank],
                        levelImageIds[gameState.rank]
                    };
                    int idx = gameState.introTick % 2;
                    g.drawImage(images[levelImgs[idx]],
                            screenWidth / 2 - images[40].getWidth() / 2 + 5,
                            27, Graphics.LEFT | Graphics.TOP);
                    drawDigit(g, 73, gameState.previousRank + 1,
                            screenWidth / 2 + 40, 25, Graphics.RIGHT | Graphics.TOP);
                    break;
                }

                case 1: 
                {
                    // Step 1 shows the new rank image with the old digit and draws image 65 once
                    // for each offsets entry.
                    g.drawImage(images[levelImageIds[gameState.rank]],
                            screenWidth / 2 - images[40].getWidth() / 2 + 5,
                            27, Graphics.LEFT | Graphics.TOP);
                    drawDigit(g, 73, gameState.previousRank + 1,
                            screenWidth / 2 + 40, 25, Graphics.RIGHT | Graphics.TOP);
                    for (int i = 0; i < gameState.offsets.length; i++) 
                    {
                        g.drawImage(images[65],
                                screenWidth / 2 - images[40].getWidth() / 2
                                        + 25 + gameState.offsets[i][0],
                                62 + gameState.offsets[i][1],
                                Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    // This drawing code itself moves the intro to step 2 once the first offset
                    // pushes x past the left edge. For example, with the panel's left edge at 28,
                    // that happens when offsets[0][0] is below -58. Any introStep other than 0, 1
                    // or 2 draws neither rank image nor digit.
                    if (screenWidth / 2 - images[40].getWidth() / 2 + 30
                            + gameState.offsets[0][0] < 0) 
                    {
                        gameState.introStep++;
                    }
                    break;
                }

                case 2: 
                {
                    // Step 2 settles on the current rank image and rank + 1, with image 31 drawn
                    // beside it.
                    g.drawImage(images[levelImageIds[gameState.rank]],
                            screenWidth / 2 - images[40].getWidth() / 2 + 5,
                            27, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(images[31],
                            screenWidth / 2,
                            20 + images[16].getHeight(),
                            Graphics.LEFT | Graphics.BOTTOM);
                    drawDigit(g, 73, gameState.rank + 1,
                            screenWidth / 2 + 40, 25, Graphics.RIGHT | Graphics.TOP);
                    break;
                }

                default:
                    break;
            }
        }

        g.setColor(0x000000);

        // gameState.hours, minutes and seconds are the values drawBoard last wrote while the board
        // was shown, so this line reflects the final board timer.
        g.drawString(
                "FinishTime:" + gameState.twoDigits(gameState.hours)
                        + ":" + gameState.twoDigits(gameState.minutes)
                        + ":" + gameState.twoDigits(gameState.seconds),
                screenWidth / 2 - images[40].getWidth() / 2 + 10,
                27 + images[16].getHeight(),
                Graphics.LEFT | Graphics.TOP);

        int hours = (int) gameState.averageTime / 3600;
        int minutes = (int) (gameState.averageTime % 3600) / 60;
        int seconds = (int) (gameState.averageTime % 60);

        g.drawString(
                "AverageTime:" + gameState.twoDigits(hours)
                        + ":" + gameState.twoDigits(minutes)
                        + ":" + gameState.twoDigits(seconds),
                screenWidth / 2 - images[40].getWidth() / 2 + 10,
                40 + images[16].getHeight(),
                Graphics.LEFT | Graphics.TOP);

        // Chooses between two fixed strings based only on gameState.treasureUsed.
        String treasureMsg = "NO Treasure used";
        if (gameState.treasureUsed)
            treasureMsg = "Treasure used";

        g.drawString(
                treasureMsg,
                screenWidth / 2 - images[40].getWidth() / 2 + 10,
                53 + images[16].getHeight(),
                Graphics.LEFT | Graphics.TOP);

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    /**
     * Draws the ring of letter slots on panel 29 with the rank image over its centre. The slot
     * under gameState.cursor either shows image 13 or, after randomPicked is set, the chosen
     * letter and its hint.
     */
    public final void drawLetterGrid(Graphics g) 
    {
        g.drawImage(images[4], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(images[71], screenWidth / 2, 1,
                Graphics.HCENTER | Graphics.TOP);

        g.drawImage(images[29], screenWidth / 2,
                2 + images[71].getHeight(),
                Graphics.HCENTER | Graphics.TOP);

        g.drawImage(images[levelImageIds[gameState.rank]], screenWidth / 2,
                2 + images[71].getHeight()
                        + images[29].getHeight() / 2 + 2,
                Graphics.HCENTER | Graphics.VCENTER);

        // Example: with panel 29 160 px wide on a 176-wide screen, startX is 88 - 80 + 4 = 12.
        // With 30-px slots the pitch is 32, so row 2 sits at x 76.
        int startX = screenWidth / 2 - images[29].getWidth() / 2 + 4;
        int startY = 2 + images[71].getHeight() + 4;

        int index = 0;
        g.setColor(0x000000);
        g.setFont(font);

        // row selects the x position and col the y position, so row acts as the horizontal index
        // here.
        for (int row = 0; row < 4; row++) 
        {
            for (int col = 0; col < 4; col++) 
            {
                // Only the 12 border positions of the 4x4 grid get a slot; the four inner
                // positions are skipped, leaving room for the rank image.
                if (row == 0 || col == 0 || row == 3 || col == 3) 
                {
                    // The cursor slot uses image 13's size for its pitch and other slots use image
                    // 12's, so the grid lines up only when both images are the same size.
                    if (row == gameState.cursor[0] && col == gameState.cursor[1]) 
                    {
                        if (!gameState.randomPicked) 
                        {
                            g.drawImage(images[13],
                                    startX + row * (images[13].getWidth() + 2),
                                    startY + col * (images[13].getHeight() + 2),
                                    Graphics.LEFT | Graphics.TOP);
                        } 
                        else 
                        {
                            // gameState.order[gameState.randomSlot] chooses both the letter image
                            // and its hint line, so it must be a valid index into letterImageIds
                            // (0 to 4) and into hintLines.
                            g.drawImage(images[letterImageIds[gameState.order[gameState.randomSlot]]],
                                    startX + row * (images[13].getWidth() + 2),
                                    startY + col * (images[13].getHeight() + 2),
                                    Graphics.LEFT | Graphics.TOP);

                            g.drawString(
                                    gameState.hintLines[gameState.order[gameState.randomSlot]],
                                    10, 170,
                                    Graphics.LEFT | Graphics.TOP);

                            // Image 67 is added only while randomSlot is below 6.
                            if (gameState.randomSlot < 6) 
                            {
                                g.drawImage(images[67],
                                        screenWidth / 2 + 5, 53,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } 
                    else 
                    {
                        g.drawImage(images[12],
                                startX + row * (images[12].getWidth() + 2),
                                startY + col * (images[12].getHeight() + 2),
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    /**
     * Draws the three pauseOptions 20 px apart, starting 25 px above centre, in white. The
     * highlight image 17 is drawn 4 px above the chosen entry's text and after it, so it lies on
     * top. For example, choice 1 puts the text at centre - 5 and the highlight at centre - 9.
     */
    public final void drawOptionsMenu(Graphics g) 
    {
        g.drawImage(images[51], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0xffffff);
        for (int i = 0; i < 3; i++) 
        {
            g.drawString(
                    gameState.pauseOptions[i],
                    screenWidth / 2,
                    screenHeight / 2 - 25 + 20 * i,
                    Graphics.HCENTER | Graphics.TOP);

            if (i == gameState.choice) 
            {
                g.drawImage(images[17],
                        screenWidth / 2,
                        screenHeight / 2 - 29 + 20 * i,
                        Graphics.HCENTER | Graphics.TOP);
            }
        }

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    /**
     * Draws the puzzle grid from the static GameData.givens and the per-cell entries in
     * gameState.cells, then the cursor frame, the text line, the timer, the soft keys and an
     * optional dialog. Each cell's tile and digit strip are chosen by whether it is a given, the
     * sign of its first entry, whether it lies in the cursor's row or column, and whether its
     * value equals missingValue.
     */
    public final void drawBoard(Graphics g) 
    {
        g.drawImage(images[4], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        int originX = 0;
        int originY = 0;
        // Cells are spaced at one pixel less than tile image 6, so neighbouring tiles overlap and
        // share a one-pixel border. The grid origin is fixed at (10, 3).
        int cellW = images[6].getWidth() - 1;
        int cellH = images[6].getHeight() - 1;

        g.drawImage(images[18], screenWidth / 2,
                -1, Graphics.HCENTER | Graphics.TOP);

        for (int row = 0; row < GameData.givens.length; row++) 
        {
            for (int col = 0; col < GameData.givens[row].length; col++) 
            {
                int[] frameVarDigits;
                int[] frameFixDigits;

                // Every cell in the cursor's row or column gets a filled background inset by one
                // pixel, drawn before its tile and digits.
                if (col == gameState.col || row == gameState.row) 
                {
                    g.setColor(0xf4df87);
                    g.fillRect(10 + col * cellW + 1,
                            3 + row * cellH + 1,
                            cellW - 1, cellH - 1);
                }

                // For a given clue, the tile depends on cells[row][col][0] even though the number
                // drawn comes from givens.
                if (GameData.givens[row][col] != 0) 
                {
                    // A negative first entry selects tile 7 and digit strip 46. When the value
                    // equals missingValue, blinkPhase switches between strips 46 and 47, so
                    // blinkPhase must be 0 or 1.
                    if (gameState.cells[row][col][0] < 0) 
                    {
                        g.drawImage(images[7],
                                10 + col * cellW,
                                3 + row * cellH,
                                Graphics.LEFT | Graphics.TOP);

                        if (gameState.missingValue == GameData.givens[row][col]) 
                        {
                            frameFixDigits = new int[]{46, 47};
                            drawTwoDigitNumber(g,
                                    frameFixDigits[gameState.blinkPhase],
                                    GameData.givens[row][col],
                                    10 + col * cellW + 3,
                                    3 + row * cellH + 3,
                                    Graphics.LEFT | Graphics.TOP);
                        } 
                        else 
                        {
                            drawTwoDigitNumber(g, 46,
                                    GameData.givens[row][col],
                                    10 + col * cellW + 3,
                                    3 + row * cellH + 3,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    } 
                    else if (col == gameState.col || row == gameState.row) 
                    {
                        // A given in the cursor's row or column uses tile 8 and strip 49, blinking
                        // against 50.
                        g.drawImage(images[8],
                                10 + col * cellW,
                                3 + row * cellH,
                                Graphics.LEFT | Graphics.TOP);

                        if (gameState.missingValue == GameData.givens[row][col]) 
                        {
                            frameVarDigits = new int[]{49, 50};
                            drawTwoDigitNumber(g,
                                    frameVarDigits[gameState.blinkPhase],
                                    GameData.givens[row][col],
                                    10 + col * cellW + 3,
                                    3 + row * cellH + 3,
                                    Graphics.LEFT | Graphics.TOP);
                        } 
                        else 
                        {
                            drawTwoDigitNumber(g, 49,
                                    GameData.givens[row][col],
                                    10 + col * cellW + 3,
                                    3 + row * cellH + 3,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    } 
                    else 
                    {
                        // Any other given uses tile 6 and strip 44, blinking against 45.
                        g.drawImage(images[6],
                                10 + col * cellW,
                                3 + row * cellH,
                                Graphics.LEFT | Graphics.TOP);

                        if (gameState.missingValue == GameData.givens[row][col]) 
                        {
                            frameVarDigits = new int[]{44, 45};
                            drawTwoDigitNumber(g,
                                    frameVarDigits[gameState.blinkPhase],
                                    GameData.givens[row][col],
                                    10 + col * cellW + 3,
                                    3 + row * cellH + 3,
                                    Graphics.LEFT | Graphics.TOP);
                        } 
                        else 
                        {
                            drawTwoDigitNumber(g, 44,
                                    GameData.givens[row][col],
                                    10 + col * cellW + 3,
                                    3 + row * cellH + 3,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } 
                else if (gameState.cells[row][col][0] != 0) 
                {
                    // A non-given cell draws nothing when its first entry is 0, even if later
                    // entries are set. A zero second entry means the cell holds a single value.
                    if (gameState.cells[row][col][1] == 0) 
                    {
                        if (gameState.cells[row][col][0] < 0) 
                        {
                            // A negative single value is drawn by its magnitude on tile 7, and
                            // missingValue is compared with that magnitude.
                            g.drawImage(images[7],
                                    10 + col * cellW,
                                    3 + row * cellH,
                                    Graphics.LEFT | Graphics.TOP);

                            if (gameState.missingValue == -gameState.cells[row][col][0]) 
                            {
                                frameFixDigits = new int[]{46, 47};
                                drawTwoDigitNumber(g,
                                        frameFixDigits[gameState.blinkPhase],
                                        -gameState.cells[row][col][0],
                                        10 + col * cellW + 3,
                                        3 + row * cellH + 3,
                                        Graphics.LEFT | Graphics.TOP);
                            } 
                            else 
                            {
                                drawTwoDigitNumber(g, 46,
                                        -gameState.cells[row][col][0],
                                        10 + col * cellW + 3,
                                        3 + row * cellH + 3,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        } 
                        else if (col == gameState.col || row == gameState.row) 
                        {
                            // A positive single value in the cursor's row or column uses strip 48,
                            // and when it matches missingValue it alternates between strips 48 and
                            // 50.
                            g.drawImage(images[8],
                                    10 + col * cellW,
                                    3 + row * cellH,
                                    Graphics.LEFT | Graphics.TOP);

                            if (gameState.missingValue == gameState.cells[row][col][0]) 
                            {
                                frameVarDigits = new int[]{48, 50};
                                drawTwoDigitNumber(g,
                                        frameVarDigits[gameState.blinkPhase],
                                        gameState.cells[row][col][0],
                                        10 + col * cellW + 3,
                                        3 + row * cellH + 3,
                                        Graphics.LEFT | Graphics.TOP);
                            } 
                            else 
                            {
                                drawTwoDigitNumber(g, 48,
                                        gameState.cells[row][col][0],
                                        10 + col * cellW + 3,
                                        3 + row * cellH + 3,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        } 
                        else 
                        {
                            // A positive single value elsewhere uses strip 43, and when it matches
                            // missingValue it alternates between strips 43 and 45.
                            g.drawImage(images[6],
                                    10 + col * cellW,
                                    3 + row * cellH,
                                    Graphics.LEFT | Graphics.TOP);

                            if (gameState.missingValue == gameState.cells[row][col][0]) 
                            {
                                frameVarDigits = new int[]{43, 45};
                                drawTwoDigitNumber(g,
                                        frameVarDigits[gameState.blinkPhase],
                                        gameState.cells[row][col][0],
                                        10 + col * cellW + 3,
                                        3 + row * cellH + 3,
                                        Graphics.LEFT | Graphics.TOP);
                            } 
                            else 
                            {
                                drawTwoDigitNumber(g, 43,
                                        gameState.cells[row][col][0],
                                        10 + col * cellW + 3,
                                        3 + row * cellH + 3,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } 
                    else 
                    {
                        // With several entries, each non-zero entry is drawn small from strip 60
                        // in a three-column layout: column note % 3 with pitch cellW / 3 - 1, row
                        // note / 3 with pitch cellH / 2. For example, with 20x20 cells, note 4
                        // lands 9 px right and 12 px down from the cell's corner.
                        for (int note = 0; note < gameState.cells[row][col].length; note++) 
                        {
                            if (gameState.cells[row][col][note] != 0) 
                            {
                                drawTwoDigitNumber(g, 60,
                                        Math.abs(gameState.cells[row][col][note]),
                                        10 + col * cellW + (cellW / 3 - 1) * (note % 3) + 3,
                                        3 + row * cellH + (cellH / 2) * (note / 3) + 2,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }
                }
            }
        }

        // The cursor frame is drawn after all cells, 2 px up and left of the cursor cell, so it
        // sits on top of them.
        g.drawImage(images[68],
                10 + gameState.col * cellW - 2,
                3 + gameState.row * cellH - 2,
                Graphics.LEFT | Graphics.TOP);

        g.drawImage(images[70],
                screenWidth / 2, screenHeight - 1,
                Graphics.HCENTER | Graphics.BOTTOM);

        g.setColor(0x000000);
        g.setFont(font);

        String timerText;
        String tipStr = null;

        // Outside hint mode, one of five tip lines shows for 5 seconds each, using the seconds
        // value from the previous frame because it is recomputed below. For example, 27 seconds
        // gives 27 / 5 % 5 = 0. tipLines needs at least five entries.
        if (!gameState.hintMode) 
        {
            timerText = gameState.tipLines[gameState.seconds / 5 % 5];
            g.drawString(timerText, 10, 170,
                    Graphics.LEFT | Graphics.TOP);
        } 
        else 
        {
            // The hint message is cut into as many equal character chunks as its pixel width
            // needs, and a new chunk shows every 3 seconds. For example, a 400-px text with 156 px
            // available gives 3 chunks, and at 10 seconds chunk 10 / 3 % 3 = 0 shows.
            int availableWidth = screenWidth - 20;
            int totalWidth = g.getFont().stringWidth(
                    gameState.messages[gameState.stage][gameState.substage]);
            int numLines = totalWidth / availableWidth + 1;

            String[] lines = splitText(
                    gameState.messages[gameState.stage][gameState.substage],
                    numLines);
            timerText = lines[gameState.seconds / 3 % numLines];

            g.drawString(timerText, 10, 170,
                    Graphics.LEFT | Graphics.TOP);
        }

        // 1000 / frameInterval is the number of ticks per second in integer maths, so
        // frameInterval must be between 1 and 1000. For example, with frameInterval 50 and 75000
        // ticks, that is 3750 s, which gives 01:02:30 as hours 1, minutes 62 % 60 = 2 and seconds
        // 30. The results are stored in gameState for other screens.
        gameState.hours = (int) (gameState.elapsedTicks / (1000 / frameInterval)) / 3600;
        gameState.minutes = (int) (gameState.elapsedTicks / (1000 / frameInterval) / 60) % 60;
        gameState.seconds = (int) (gameState.elapsedTicks / (1000 / frameInterval)) % 60;

        timerText = gameState.twoDigits(gameState.hours)
                + ":" + gameState.twoDigits(gameState.minutes)
                + ":" + gameState.twoDigits(gameState.seconds);

        g.setColor(0xffffff);
        g.drawString(timerText, screenWidth / 2, screenHeight - 1,
                Graphics.HCENTER | Graphics.BOTTOM);

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);

        // The dialog overlay is drawn last so it covers the board. It shows the rank image at the
        // top right and box image 9, with text wrapped inside the box inset by 15 px.
        if (gameState.showingDialog) 
        {
            g.drawImage(images[levelImageIds[gameState.rank]],
                    screenWidth, images[18].getHeight() - 1,
                    Graphics.RIGHT | Graphics.BOTTOM);

            g.drawImage(images[9],
                    10, images[18].getHeight() - 4,
                    Graphics.LEFT | Graphics.BOTTOM);

            g.setColor(0x000000);

            // Dialog type 6 shows the current stage message instead of a dialogTexts entry and is
            // the only type that shows the more-lines marker.
            if (gameState.dialogType != 6) 
            {
                drawWrappedText(g,
                        gameState.dialogTexts[gameState.dialogType],
                        15,
                        images[18].getHeight() - images[9].getHeight(),
                        images[9].getWidth() - 15,
                        images[9].getHeight() - 10,
                        false);
            } 
            else 
            {
                drawWrappedText(g,
                        gameState.messages[gameState.stage][gameState.substage],
                        15,
                        images[18].getHeight() - images[9].getHeight(),
                        images[9].getWidth() - 15,
                        images[9].getHeight() - 10,
                        false);

                // Image 11 appears only while the inherited scrollOffset is below lineCount -
                // linesPerPage.
                if (scrollOffset < lineCount - linesPerPage) 
                {
                    g.drawImage(images[11],
                            44, images[18].getHeight() - 5,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
            }

            // Dialog type 2 draws image 26 and then, in the same spot, image 25 if treasureUsed is
            // set or image 27 if not.
            if (gameState.dialogType == 2) 
            {
                g.drawImage(images[26], screenWidth / 2,
                        screenHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                if (gameState.treasureUsed) 
                {
                    g.drawImage(images[25], screenWidth / 2,
                            screenHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                } 
                else 
                {
                    g.drawImage(images[27], screenWidth / 2,
                            screenHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Splits by character count, not by words, so a chunk may break mid-word. Each chunk is length
     * / segments + 1 characters long and the last takes the rest. For example, a 10-character text
     * in 3 segments gives 4, 4 and 2 characters. segments must be at least 1.
     */
    public final String[] splitText(String text, int segments) 
    {
        int chunkSize = text.length() / segments + 1;
        String[] result = new String[segments];

        for (int i = 0; i < segments; i++) 
        {
            if (i == segments - 1) 
            {
                result[i] = text.substring(chunkSize * i);
            } 
            else 
            {
                result[i] = text.substring(chunkSize * i, chunkSize * (i + 1));
            }
        }
        return result;
    }

    /**
     * Expects a strip of ten equal glyphs for 0 to 9 and clips out glyph value. For example, an
     * 80-px strip gives 8-px glyphs, and value 3 starts at source x 24. value must be 0 to 9.
     */
    public final void drawDigit(Graphics g, int numberImageIndex, int value,
                           int anchorX, int anchorY, int anchor) 
    {
        int digitWidth = images[numberImageIndex].getWidth() / 10;
        int digitHeight = images[numberImageIndex].getHeight();

        drawImageClipped(g, images[numberImageIndex],
                anchorX, anchorY,
                value * digitWidth, 0,
                digitWidth, digitHeight,
                anchor);
    }

    /**
     * Expects a strip of nine glyphs for the digits 1 to 9 with no zero, so digit d starts at (d -
     * 1) * width. Values of 10 and up are drawn as tens then ones, side by side. For example, 27
     * takes glyph offsets 1 and 6 times the width, with the second glyph one width to the right.
     * Each drawn digit must be between 1 and 9.
     */
    public final void drawTwoDigitNumber(Graphics g, int numberImageIndex, int value,
                                    int anchorX, int anchorY, int anchor) 
    {
        int digitWidth = images[numberImageIndex].getWidth() / 9;
        int digitHeight = images[numberImageIndex].getHeight();

        if (value >= 10) 
        {
            int tensDigit = value / 10;
            int onesDigit = value % 10;

            drawImageClipped(g, images[numberImageIndex],
                    anchorX, anchorY,
                    (tensDigit - 1) * digitWidth, 0,
                    digitWidth, digitHeight,
                    anchor);

            drawImageClipped(g, images[numberImageIndex],
                    anchorX + digitWidth, anchorY,
                    (onesDigit - 1) * digitWidth, 0,
                    digitWidth, digitHeight,
                    anchor);
        } 
        else 
        {
            drawImageClipped(g, images[numberImageIndex],
                    anchorX, anchorY,
                    (value - 1) * digitWidth, 0,
                    digitWidth, digitHeight,
                    anchor);
        }
    }

    /**
     * Shows two range headings and two stage rows from gameState's visible windows, marking the
     * chosen column with image 33 and the chosen row with image 24. Each row ends with its record.
     */
    public final void drawStageList(Graphics g) 
    {
        g.drawImage(images[4], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(images[22], screenWidth / 2, 21,
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[74], screenWidth / 2, 1,
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[33],
                12 + gameState.colSlot * (images[33].getWidth() + 2),
                23, Graphics.LEFT | Graphics.TOP);

        for (int i = 0; i < 2; i++) 
        {
            // pageRange returns a zero-based pair [first, last], which is shown one-based through
            // rangeLabel, as in "first-last".
            int[] stage = gameState.pageRange(gameState.visibleCols[i]);
            g.drawString(
                    gameState.rangeLabel(stage[0] + 1)
                            + "-" + gameState.rangeLabel(stage[1] + 1),
                    12 + i * (images[33].getWidth() + 2),
                    21, Graphics.LEFT | Graphics.TOP);
        }

        for (int i = 0; i < 2; i++) 
        {
            if (i == gameState.rowSlot) 
            {
                g.drawImage(images[24],
                        6,
                        33 + (images[23].getHeight() + 2) * i,
                        Graphics.LEFT | Graphics.TOP);
            } 
            else 
            {
                g.drawImage(images[23],
                        6,
                        33 + (images[23].getHeight() + 2) * i,
                        Graphics.LEFT | Graphics.TOP);
            }

            g.setFont(font);
            String stageLabel = "Stage " + (gameState.visibleRows[i] + 1);
            // Stages 1 to 3 (visibleRows below 3) are labelled as tutorials.
            if (gameState.visibleRows[i] < 3) 
                stageLabel += " (Tutorial)";

            drawOutlinedText(g, stageLabel,
                    screenWidth / 2 - 5,
                    33 + ((images[23].getHeight() + 2) * i + 2) + 5,
                    Graphics.HCENTER | Graphics.TOP,
                    0x000000, 0xffffff);

            // A record of "0" shows nothing and "1" shows image 21. Any other record is read as
            // three single-character digits.
            if (!gameState.stageRecords[gameState.visibleRows[i]].equals("0")) 
            {
                if (gameState.stageRecords[gameState.visibleRows[i]].equals("1")) 
                {
                    g.drawImage(images[21],
                            screenWidth / 2,
                            33 + ((images[23].getHeight() + 2) * (i + 1) + 2) - 6,
                            Graphics.HCENTER | Graphics.BOTTOM);
                } 
                else 
                {
                    g.drawImage(images[66],
                            screenWidth / 2 - 5,
                            33 + ((images[23].getHeight() + 2) * (i + 1) + 2) - 6,
                            Graphics.RIGHT | Graphics.BOTTOM);

                    // Each of the first three characters becomes one time part through toInt. For
                    // example, record "125" is shown through twoDigits as hours 1, minutes 2 and
                    // seconds 5, so a record needs at least three characters.
                    int[] timeDigits = new int[3];
                    for (int j = 0; j < timeDigits.length; j++) 
                    {
                        timeDigits[j] = gameState.toInt(
                                gameState.stageRecords[gameState.visibleRows[i]].substring(j, j + 1));
                    }

                    drawOutlinedText(g,
                            gameState.twoDigits(timeDigits[0])
                                    + ":" + gameState.twoDigits(timeDigits[1])
                                    + ":" + gameState.twoDigits(timeDigits[2]),
                            screenWidth / 2,
                            33 + ((images[23].getHeight() + 2) * (i + 1) + 2) - 6,
                            Graphics.LEFT | Graphics.BOTTOM,
                            0x000000, 0xffffff);
                }
            }
        }

        // With multiPage false, drawScrollBar takes its range from maxRow - minRow - 1, and the
        // bar spans two row heights just right of the rows.
        drawScrollBar(g, 0, 0,
                images[23].getHeight() * 2,
                6 + images[23].getWidth() + 8, 33,
                null, false);

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    /**
     * Draws the three help entries, using the next image index for the selected one (41 to 42, 58
     * to 59, 54 to 55, all in scene 10's preload list). It then rotates the chosen aboutLines text
     * a chunk at a time.
     */
    public final void drawHelp(Graphics g) 
    {
        g.drawImage(images[4], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(images[76], screenWidth / 2, 1,
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[29], screenWidth / 2,
                2 + images[76].getHeight(),
                Graphics.HCENTER | Graphics.TOP);

        int[] iconIds = new int[]{41, 58, 54};

        // the selected entry uses the next (highlighted) image
        iconIds[gameState.menuIndex]++;

        // Vertical spacing uses the height of the first entry's image plus 10 for every entry.
        for (int i = 0; i < 3; i++) 
        {
            g.drawImage(images[iconIds[i]],
                    screenWidth / 2,
                    2 + images[76].getHeight() + 13 + (10 + images[iconIds[0]].getHeight()) * i,
                    Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(0x000000);
        g.setFont(font);

        int availableWidth = screenWidth - 20;
        int totalWidth = g.getFont().stringWidth(
                gameState.aboutLines[gameState.menuIndex]);
        int numLines = totalWidth / availableWidth + 1;

        String[] lines = splitText(
                gameState.aboutLines[gameState.menuIndex],
                numLines);
        // The chunk changes every 3 seconds of keyHandler idle time. For example, idleTicks 130
        // with frameInterval 50 is 6 s, which selects chunk 2 % numLines. Because it counts idle
        // time, the text restarts its cycle as idleTicks changes.
        String visible = lines[(int) (keyHandler.idleTicks * frameInterval / 1000 / 3)
                % numLines];

        g.drawString(visible, 10, 170,
                Graphics.LEFT | Graphics.TOP);

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    /**
     * Shared top part for scenes 4, 5 and 6: background, panel 29, and title 78, 75 or 72 chosen
     * by scene. Any other scene gets no title.
     */
    public final void drawHeader(Graphics g) 
    {
        g.drawImage(images[4], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(images[29], screenWidth / 2, 22,
                Graphics.HCENTER | Graphics.TOP);

        if (gameState.scene == 5) 
        {
            g.drawImage(images[75],
                    screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);
        } 
        else if (gameState.scene == 4) 
        {
            g.drawImage(images[78],
                    screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);
        } 
        else if (gameState.scene == 6) 
        {
            g.drawImage(images[72],
                    screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Row 0 is an image toggle whose pair 61/63 becomes 62 or 63, or 61 or 64, according to
     * GameData.options[0], which must be 0 or 1. Later rows print the label right-aligned at the
     * centre with ON and OFF after it, and the active word in white.
     */
    public final void drawSettings(Graphics g) 
    {
        drawHeader(g);

        int textX = screenWidth / 2;
        int toggleX = screenWidth / 2 + 7;
        int topY = 0;

        // The selected row (optionIndex) is white and the others grey.
        if (gameState.optionIndex == 0) 
            g.setColor(0xffffff);
        else 
            g.setColor(0xc0c0c0);

        g.drawString(gameState.settingsItems[0],
                screenWidth / 2, 27,
                Graphics.HCENTER | Graphics.TOP);

        int[] toggleImgs = new int[]{61, 63};
        // the active toggle uses the next (highlighted) image
        toggleImgs[GameData.options[0]]++;

        g.drawImage(images[toggleImgs[0]],
                screenWidth / 2 - 10, 42,
                Graphics.RIGHT | Graphics.TOP);
        g.drawImage(images[toggleImgs[1]],
                screenWidth / 2 + 10, 42,
                Graphics.LEFT | Graphics.TOP);

        // Rows from 1 up are 13 px apart starting at y 53. For example, row 2 sits at y 79. An
        // option counts as ON only when its value is exactly 1.
        for (int i = 1; i < gameState.settingsItems.length; i++) 
        {
            if (gameState.optionIndex == i) 
                g.setColor(0xffffff);
            else 
                g.setColor(0xc0c0c0);

            g.drawString(gameState.settingsItems[i],
                    textX, 53 + i * 13,
                    Graphics.RIGHT | Graphics.TOP);

            if (GameData.options[i] == 1) 
            {
                g.setColor(0xffffff);
                g.drawString("ON",
                        toggleX, 53 + i * 13,
                        Graphics.LEFT | Graphics.TOP);

                g.setColor(0xc0c0c0);
                g.drawString("OFF",
                        toggleX + 18, 53 + i * 13,
                        Graphics.LEFT | Graphics.TOP);
            } 
            else 
            {
                g.setColor(0xc0c0c0);
                g.drawString("ON",
                        toggleX, 53 + i * 13,
                        Graphics.LEFT | Graphics.TOP);

                g.setColor(0xffffff);
                g.drawString("OFF",
                        toggleX + 18, 53 + i * 13,
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    public final void drawAbout(Graphics g) 
    {
        g.drawImage(images[56], screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Scenes 5 and 6 share this layout on the header panel and differ only in the title drawn by
     * drawHeader and in which infoTexts entry is wrapped.
     */
    public final void drawTextEntry(Graphics g) 
    {
        drawHeader(g);

        g.drawImage(images[14],
                screenWidth / 2 + images[29].getWidth() / 2 - 10,
                32, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[11],
                screenWidth / 2 + images[29].getWidth() / 2 - 10,
                22 + images[29].getHeight() - 12,
                Graphics.HCENTER | Graphics.TOP);

        int textX = screenWidth / 2 - images[29].getWidth() / 2 + 10;
        int topY = 0;
        // The text box is centred on the screen, so its width equals the panel width minus 20. For
        // example, a 160-px panel on a 176-px screen gives textX 18 and width 140.
        int textWidth = (screenWidth / 2 - textX) * 2;
        int textHeight = images[29].getHeight() - 15;

        g.setColor(0xffffff);
        if (gameState.scene == 5) 
        {
            drawWrappedText(g,
                    gameState.infoTexts[0],
                    textX, 32,
                    textWidth, textHeight,
                    false);
        } 
        else 
        {
            drawWrappedText(g,
                    gameState.infoTexts[1],
                    textX, 32,
                    textWidth, textHeight,
                    false);
        }

        drawSoftKeys(g, 69, true);
        drawSoftKeys(g, 15, false);
    }

    /**
     * Places the thumb image 57 along a bar of barLength pixels in proportion to
     * GameData.scrollOffset over scrollMax. It first sets scrollMax and clamps the offset into
     * range.
     */
    private void drawScrollBar(Graphics g, int lineOffset, int viewHeight,
                               int barLength, int barX, int barY,
                               String scrollText, boolean multiPage) 
    {
        if (multiPage) 
        {
            // In multi-page mode scrollMax is computed only while it is -1, so the wrapped line
            // count is cached until something resets it to -1.
            if (gameState.scrollMax == -1) 
            {
                int visibleLines = viewHeight / g.getFont().getHeight();
                String[] lines = wrapText(g, scrollText, lineOffset);
                gameState.scrollMax = lines.length - visibleLines;
            }
        } 
        else 
        {
            gameState.scrollMax = gameState.maxRow - gameState.minRow - 1;
        }

        // The offset is clamped against scrollMax before use, so the thumb stays within the bar.
        if (GameData.scrollOffset > gameState.scrollMax) 
        {
            GameData.scrollOffset = gameState.scrollMax;
        } 
        else if (GameData.scrollOffset < 0) 
        {
            GameData.scrollOffset = 0;
        }

        // Multiplying before dividing keeps integer precision. For example, a 60-px bar with a
        // 10-px thumb, offset 2 and scrollMax 4 puts the thumb 50 * 2 / 4 = 25 px below barY.
        int thumbY = barY + (barLength - images[57].getHeight()) * GameData.scrollOffset
                / gameState.scrollMax;

        g.drawImage(images[57],
                barX, thumbY,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Creates the player and fills the path table. The index each path gets here is the soundId
     * playSound expects.
     */
    public final void initSounds() 
    {
        soundPlayer = new SoundPlayer();
        soundPaths[0] = "/4Win";
        soundPaths[1] = "/1opening";
        soundPaths[2] = "/2OK";
        soundPaths[3] = "/3Cancel";
        soundPaths[4] = "/5Game";
        soundPaths[5] = "/6Hint";
        soundPaths[6] = "/7Move";
        soundPaths[7] = "/8Wrong";
    }

    public final void playSound(int soundId, int volume) 
    {
        // The third argument is 70 times GameData.options[0], which is 0 or 70 for the two states
        // of the first setting row.
        soundPlayer.play(
                soundPaths[soundId], volume,
                70 * GameData.options[0]);
    }

    public final void stopSound() 
    {
        soundPlayer.stop();
    }

    /**
     * Fixed index tables: the four icons shown by drawStageSelect, the five rank images and the
     * five letter images. The same indices appear in loadScreenImages' lists for scenes 14, 7 to
     * 13 and 12.
     */
    private void initImageTables() 
    {
        digitImageIds = new int[]{1, 3, 20, 53};

        levelImageIds = new int[]{35, 36, 37, 38, 39};

        letterImageIds = new int[]{0, 2, 19, 52, 5};
    }

    /**
     * Each list gives the image indices that scene's drawing routine reads. Scenes 7, 11, 12 and
     * 13 look up gameState.rank, and 11 also previousRank, so gameState must be set with current
     * ranks before enterScreen is called for them.
     */
    private void loadScreenImages(int scene) 
    {
        switch (scene) 
        {
            case 0:
                screenImageIds = new int[]{34};
                break;
            case 1:
                screenImageIds = new int[]{28};
                break;
            case 2:
                screenImageIds = new int[]{4, 10, 69, 15, 17, 29, 14, 11};
                break;
            case 3:
                screenImageIds = new int[]{4, 22, 66, 21, 10, 57, 69, 15, 33, 23, 24, 74};
                break;
            case 4:
                screenImageIds = new int[]{61, 62, 63, 64, 29, 4, 69, 15, 10, 40, 78};
                break;
            case 5:
                screenImageIds = new int[]{69, 15, 10, 14, 11, 29, 75, 4};
                break;
            case 6:
                screenImageIds = new int[]{69, 15, 10, 14, 11, 29, 72, 4};
                break;
            case 7:
                screenImageIds = new int[]{9, levelImageIds[gameState.rank], 7, 46, 8, 48, 49, 6, 43, 44,
                        68, 18, 73, 4, 60, 10, 25, 26, 27, 16, 70, 69, 15, 11, 50, 45, 47};
                break;
            case 8:
                screenImageIds = new int[]{51, 17, 69, 15, 10};
                break;
            case 9:
                screenImageIds = new int[]{56};
                break;
            case 10:
                screenImageIds = new int[]{4, 10, 76, 69, 15, 29, 41, 42, 55, 54, 58, 59};
                break;
            case 11:
                screenImageIds = new int[]{levelImageIds[gameState.rank], 4, 31, 77, 16, 40, 69, 15, 10,
                        30, 73, 65, levelImageIds[gameState.previousRank]};
                break;
            case 12:
                screenImageIds = new int[]{5, 0, 2, 19, 52, 69, 15, 10, levelImageIds[gameState.rank],
                        13, 4, 71, 29, 12, 67};
                break;
            case 13:
                screenImageIds = new int[]{levelImageIds[gameState.rank], 69, 15, 10, 4, 79, 16, 40};
                break;
            case 14:
                screenImageIds = new int[]{40, 1, 3, 20, 53, 69, 15, 10, 7, 46, 8, 48, 49, 6, 43, 44,
                        68, 18, 73, 4, 60, 70, 50, 45, 47};
                break;
            default:
                break;
        }
    }

    public final void enterScreen(int scene) 
    {
        // The scene's image list is set first, then preloaded. A null list is skipped, and any
        // preload failure is swallowed.
        loadScreenImages(scene);
        try {
            if (screenImageIds != null) {
                preloadImages(screenImageIds);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Draws a rounded track half the screen wide with a lighter inner fill inset by one pixel. The
     * dot count is tied to the clock rather than to frames, so "Loading" gains a dot every 200 ms
     * and wraps after three.
     */
    public final void drawLoading(Graphics g) throws Exception 
    {
        int trackWidth = screenWidth / 2;
        g.setColor(0xe5c462);
        g.fillRoundRect(screenWidth / 2 - trackWidth / 2, screenHeight / 2 - 7,
                trackWidth, 15, 10, 10);

        g.setColor(0xfbf9f2);
        g.fillRoundRect(screenWidth / 2 - trackWidth / 2 + 1, screenHeight / 2 - 7 + 1,
                trackWidth - 2, 13, 10, 10);

        String loadingText = "Loading";
        if (System.currentTimeMillis() - lastLoadingTime > 200) 
        {
            lastLoadingTime = System.currentTimeMillis();
            loadingDots++;
            loadingDots %= 4;
        }
        for (int i = 0; i < loadingDots; i++) 
        {
            loadingText += ".";
        }

        g.setFont(font);
        drawOutlinedText(g, loadingText,
                screenWidth / 2, screenHeight / 2 - 7 + 2,
                Graphics.HCENTER | Graphics.TOP,
                0x936100, 0xf4e1a6);
    }

    public final void keyPressed(int key) 
    {
        try {
            // The flag is set before handling and cleared in finally, so a key that arrives while
            // another is being handled is dropped. A handler exception still clears the flag and
            // is then ignored.
            if (!gameState.handlingKey && gameState.ready && !gameState.inputLocked) 
            {
                gameState.handlingKey = true;
                try {
                    keyHandler.handleKey(key);
                } finally {
                    gameState.handlingKey = false;
                }
            }
        } catch (Exception ignore) {}
    }

    /**
     * Empty body, so this class takes no action when the canvas is hidden.
     */
    public final void hideNotify() {}
}
