/*
 * GameScreen draws every screen of the game from the shared GameData and passes key presses on to
 * a BackgroundWorker. drawContent runs each frame and picks one draw method by gameState.scene.
 * Each draw method reads fields of gameState and paints images by index from the inherited images
 * array. loadScene uses chooseSceneImages to list the image indices a scene draws, then preloads
 * them. drawBoard also stores hours, minutes and seconds back into gameState, and drawFinishStats
 * later shows them. Sounds play through SoundPlayer from the paths set in loadResources, at a
 * volume scaled by options[0].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every method here relies on members it inherits: images, screenWidth, screenHeight, menuFont,
 * frameInterval, and helpers such as drawImage, drawImageClipped, drawOutlinedText,
 * drawWrappedText and the soft key painters.
 */
public final class GameScreen extends BaseGameCanvas {

    /**
     * Shared game state that every draw method reads. It starts null, and drawContent paints
     * nothing until it is set and marked ready.
     */
    public GameData gameState = null;
    /**
     * Gets each accepted key press from keyPressed through handleKey. It is null until it is
     * assigned from outside.
     */
    public BackgroundWorker input = null;

    public SoundPlayer soundPlayer;
    /**
     * Eight sound paths, filled by loadResources. The index passed to playSound selects one of
     * them, so valid indices are 0 to 7.
     */
    public String[] resourcePaths = new String[8];

    /**
     * Tables that map a game value to an image index, filled by initTables. cellImageIds is
     * indexed by treasure slot, playerImageIds by rank, and symbolImageIds by the values in order.
     */
    public int[] cellImageIds, playerImageIds, symbolImageIds;

    /**
     * This field is static, so all instances share it. It keeps the last list chosen when
     * chooseSceneImages gets a scene number it has no case for.
     */
    public static int[] pendingImageIds;

    /**
     * The constructor fills the sound paths and the lookup tables before it registers the single
     * image archive path. chooseSceneImages reads playerImageIds later, so initTables must already
     * have run by then.
     */
    public GameScreen() {
        super();
        this.loadResources();
        this.initTables();
        this.setImagePaths(new String[]{"data://res.dat"});
    }

    /**
     * Animation state for drawLoading: the time of the last dot step, and the number of dots (0 to
     * 3) shown after the wait text.
     */
    public long lastDotTime = 0;
    public int dotCount = 0;

    /**
     * Paints the current scene. Scenes 0 to 14 each have a case, and any other value draws
     * nothing. Scenes 7 and 14 both use drawBoard.
     */
    public final void drawContent(Graphics g) {
        // If the state is missing or not ready, or a load is in progress, this method leaves the
        // frame untouched.
        if (this.gameState != null && this.gameState.ready) {
            if (!this.gameState.loading) {
                // The font is set once per frame before dispatch, so each draw method starts from
                // menuFont.
                g.setFont(this.menuFont);
                try {
                    switch (this.gameState.scene) {
                        case 0:
                            this.drawSplash(g);
                            break;
                        case 1:
                            this.drawTitle(g);
                            break;
                        case 2:
                            this.drawMenu(g);
                            break;
                        case 3:
                            this.drawStageSelect(g);
                            break;
                        case 4:
                            this.drawSettings(g);
                            break;
                        case 5:
                        // States 5 and 6 share one screen. drawInfoPage and drawTitleBanner tell
                        // them apart by state.
                        case 6:
                            this.drawInfoPage(g);
                            break;
                        case 7:
                            this.drawBoard(g);
                            break;
                        case 8:
                            this.drawSelectMenu(g);
                            break;
                        case 9:
                            this.drawExitPrompt(g);
                            break;
                        case 10:
                            this.drawInstructions(g);
                            break;
                        case 11:
                            this.drawFinishStats(g);
                            break;
                        case 12:
                            this.drawGridSelect(g);
                            break;
                        case 13:
                            this.drawStats(g);
                            break;
                        case 14:
                            // The full board is painted first, so the treasure panel appears on
                            // top of it.
                            this.drawBoard(g);
                            this.drawTreasures(g);
                            break;
                        default:
                            break;
                    }
                    // After a successful frame the colour is left at 0xFF0000 (red), the same
                    // colour the error path uses.
                    g.setColor(16711680);
                } catch (Exception e) {
                    // Any exception from a draw method is shown on screen and goes no further, for
                    // example an array index out of range in the state. The clip is reset to the
                    // whole screen, and the scene number and exception text are written at the top
                    // left (anchor 20 is TOP|LEFT).
                    g.setColor(16711680);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.drawString("" + this.gameState.scene + ":" + e.toString(), 0, 0, 20);
                }
            }
        }
    }

    /**
     * Draws the soft key backdrop (image 10) in the bottom-left or bottom-right corner and centres
     * the icon on it with anchor 3 (HCENTER|VCENTER). For example, a 20x16 backdrop on a
     * 176-pixel-wide screen centres the right icon at (166, screenHeight - 9). Every screen here
     * passes icon 68 for the left key and 15 for the right.
     */
    public final void drawSoftKey(Graphics g, int iconIndex, boolean left) {
        if (left) {
            this.drawLeftSoftKey(g, this.images[10], null, false);
            this.drawImage(g, this.images[iconIndex], this.images[10].getWidth() / 2, this.screenHeight - 1 - this.images[10].getHeight() / 2, 3);
        } else {
            this.drawRightSoftKey(g, this.images[10], null, false);
            this.drawImage(g, this.images[iconIndex], this.screenWidth - this.images[10].getWidth() / 2, this.screenHeight - 1 - this.images[10].getHeight() / 2, 3);
        }

    }

    /**
     * Fills the screen with white (0xFFFFFF) and centres image 33.
     */
    public final void drawSplash(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.images[33], this.screenWidth / 2, this.screenHeight / 2, 3);
    }

    public final void drawTitle(Graphics g) {
        g.drawImage(this.images[27], this.screenWidth / 2, this.screenHeight / 2, 3);
        // The prompt shows while the clock's remainder modulo 1500 ms is below 750. It therefore
        // blinks on for 0.75 s and off for 0.75 s, driven only by wall time. Anchor 33
        // (BOTTOM|HCENTER) puts its bottom 15 pixels above the screen edge.
        if (System.currentTimeMillis() % 1500L < 750L) {
            this.drawOutlinedText(g, "Press Any Key", this.screenWidth / 2, this.screenHeight - 15, 33, 0, 16776960);
        }

    }

    /**
     * Draws the treasure panel for scene 14: one image and one hit count per treasure slot, a red
     * frame around the slot at gameState.level, and that slot's name.
     */
    public final void drawTreasures(Graphics g) {
        g.drawImage(this.images[39], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.setColor(0);
        // hitCounts may hold at most four entries, the size of cellImageIds. Each slot is one
        // cell width plus 9 pixels apart.
        for (int i = 0; i < this.gameState.hitCounts.length; ++i) {
            g.drawImage(this.images[this.cellImageIds[i]], this.screenWidth / 2 - this.images[39].getWidth() / 2 + 8 + i * (this.images[this.cellImageIds[0]].getWidth() + 9), this.screenHeight / 2 + 2, 36);
            // Each count sits 20 pixels right of its image (offset 28 against 8) and 7 pixels
            // higher. Both use anchor 36 (BOTTOM|LEFT).
            this.drawNumber(g, 59, this.gameState.hitCounts[i], this.screenWidth / 2 - this.images[39].getWidth() / 2 + 28 + i * (this.images[this.cellImageIds[0]].getWidth() + 9), this.screenHeight / 2 - 5, 36);
        }

        // The four rectangles below form a red frame 2 pixels thick. It starts 2 pixels left of
        // the slot image (offset 6 against 8) and 2 pixels above its top. With a 20x20 cell image
        // and level 1, the frame's left edge is 6 + 29 = 35 pixels into the panel, and each side
        // is 23 pixels long (cell size + 3).
        g.setColor(16711680);
        g.fillRect(this.screenWidth / 2 - this.images[39].getWidth() / 2 + 6 + this.gameState.level * (this.images[this.cellImageIds[0]].getWidth() + 9), this.screenHeight / 2 - this.images[this.cellImageIds[0]].getHeight(), this.images[this.cellImageIds[0]].getWidth() + 1 + 2, 2);
        g.fillRect(this.screenWidth / 2 - this.images[39].getWidth() / 2 + 6 + this.gameState.level * (this.images[this.cellImageIds[0]].getWidth() + 9), this.screenHeight / 2 - this.images[this.cellImageIds[0]].getHeight(), 2, this.images[this.cellImageIds[0]].getHeight() + 1 + 2);
        g.fillRect(this.screenWidth / 2 - this.images[39].getWidth() / 2 + 6 + this.gameState.level * (this.images[this.cellImageIds[0]].getWidth() + 9) + (this.images[this.cellImageIds[0]].getWidth() + 1), this.screenHeight / 2 - this.images[this.cellImageIds[0]].getHeight(), 2, this.images[this.cellImageIds[0]].getHeight() + 1 + 2);
        g.fillRect(this.screenWidth / 2 - this.images[39].getWidth() / 2 + 6 + this.gameState.level * (this.images[this.cellImageIds[0]].getWidth() + 9), this.screenHeight / 2 - this.images[this.cellImageIds[0]].getHeight() + (this.images[this.cellImageIds[0]].getHeight() + 1), this.images[this.cellImageIds[0]].getWidth() + 1 + 2, 2);
        // Anchor 17 (TOP|HCENTER) centres the name below the panel's middle. level indexes
        // treasureNames as well as setting the frame position, so it must be valid for both.
        g.drawString(this.gameState.treasureNames[this.gameState.level], this.screenWidth / 2, this.screenHeight / 2 + 5, 17);
        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    /**
     * Shows one menu entry at a time, menuItems[menuChoice], in white with a black outline,
     * between image 14 above and image 11 below.
     */
    public final void drawMenu(Graphics g) {
        g.drawImage(this.images[4], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.drawImage(this.images[28], this.screenWidth / 2, 21, 17);
        g.drawImage(this.images[17], this.screenWidth / 2, this.screenHeight / 2 + 10, 33);
        g.drawImage(this.images[14], this.screenWidth / 2, this.screenHeight / 2 - g.getFont().getHeight(), 33);
        g.drawImage(this.images[11], this.screenWidth / 2, this.screenHeight / 2 + 12, 17);
        this.drawOutlinedText(g, this.gameState.menuItems[this.gameState.menuChoice], this.screenWidth / 2, this.screenHeight / 2 + 5, 33, 0, 16777215);
        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    /**
     * Player statistics: the rank's player image, the completion percentage, the average time and
     * the rank name. The text lines sit 5, 18 and 31 pixels below the panel top.
     */
    public final void drawStats(Graphics g) {
        g.drawImage(this.images[4], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.drawImage(this.images[78], this.screenWidth / 2, 1, 17);
        g.drawImage(this.images[16], this.screenWidth / 2, 2 + this.images[78].getHeight(), 17);
        g.drawImage(this.images[this.playerImageIds[this.gameState.rank]], this.screenWidth / 2, 2 + this.images[78].getHeight() + 4, 17);
        g.drawImage(this.images[39], this.screenWidth / 2, 2 + this.images[78].getHeight() + this.images[16].getHeight(), 17);
        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
        g.setColor(0);
        g.drawString("Completion:" + this.gameState.completion + "%", this.screenWidth / 2 - this.images[39].getWidth() / 2 + 5, 2 + this.images[78].getHeight() + this.images[16].getHeight() + 5, 20);
        // averageTime is in seconds, and the long is narrowed to int before dividing. For 3725 s
        // this gives hours 1, minutes 125 / 60 = 2 and seconds 5.
        int hours = (int) this.gameState.averageTime / 3600;
        int minutes = (int) (this.gameState.averageTime % 3600L) / 60;
        int seconds = (int) (this.gameState.averageTime % 60L);
        g.drawString("AverageTime:" + this.gameState.twoDigits(hours) + ":" + this.gameState.twoDigits(minutes) + ":" + this.gameState.twoDigits(seconds), this.screenWidth / 2 - this.images[39].getWidth() / 2 + 5, 2 + this.images[78].getHeight() + this.images[16].getHeight() + 18, 20);
        // rank indexes rankNames here and playerImageIds above, so both need an entry for each
        // rank. playerImageIds has five entries, 0 to 4.
        g.drawString("Level:" + this.gameState.rankNames[this.gameState.rank], this.screenWidth / 2 - this.images[39].getWidth() / 2 + 5, 2 + this.images[78].getHeight() + this.images[16].getHeight() + 18 + 13, 20);
    }

    /**
     * Result screen after a stage. It shows the rank image and digit, an optional rank-change
     * animation driven by introRunning, introStep and introTick, then the finish time, the average
     * time and whether a treasure was used.
     */
    public final void drawFinishStats(Graphics g) {
        g.drawImage(this.images[4], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.drawImage(this.images[76], this.screenWidth / 2, 1, 17);
        g.drawImage(this.images[16], this.screenWidth / 2 - this.images[39].getWidth() / 2, 22, 20);
        g.drawImage(this.images[39], this.screenWidth / 2, 22 + this.images[16].getHeight(), 17);
        g.drawImage(this.images[29], this.screenWidth / 2, 25, 20);
        if (!this.gameState.introRunning) {
            g.drawImage(this.images[this.playerImageIds[this.gameState.rank]], this.screenWidth / 2 - this.images[39].getWidth() / 2 + 5, 26, 20);
            // drawDigit takes glyphs from a 0 to 9 strip, so rank 0 shows 1. Anchor 24 (TOP|RIGHT)
            // right-aligns the digit 40 pixels right of centre.
            this.drawDigit(g, 72, this.gameState.rank + 1, this.screenWidth / 2 + 40, 25, 24);
        } else {
            // Animation after a rank change. Phase 0 alternates the old and new player images on
            // the parity of introTick. Phase 1 adds the sparkles. Phase 2 shows the new rank.
            // The old rank digit stays until phase 2.
            switch (this.gameState.introStep) {
                case 0:
                    // The two-element array lets introTick % 2 pick the image. An even tick shows
                    // the previous rank and an odd tick shows the new one.
                    int[] blinkImages = new int[]{this.playerImageIds[this.gameState.previousRank], this.playerImageIds[this.gameState.rank]};
                    g.drawImage(this.images[blinkImages[this.gameState.introTick % 2]], this.screenWidth / 2 - this.images[39].getWidth() / 2 + 5, 27, 20);
                    this.drawDigit(g, 72, this.gameState.previousRank + 1, this.screenWidth / 2 + 40, 25, 24);
                    break;
                case 1:
                    g.drawImage(this.images[this.playerImageIds[this.gameState.rank]], this.screenWidth / 2 - this.images[39].getWidth() / 2 + 5, 27, 20);
                    this.drawDigit(g, 72, this.gameState.previousRank + 1, this.screenWidth / 2 + 40, 25, 24);

                    // One image 64 is drawn for each offsets pair, an x and y shift from a point
                    // 25 pixels into the panel and 62 pixels down. This method only reads the
                    // offsets and never moves them.
                    for (int i = 0; i < this.gameState.offsets.length; ++i) {
                        g.drawImage(this.images[64], this.screenWidth / 2 - this.images[39].getWidth() / 2 + 25 + this.gameState.offsets[i][0], 62 + this.gameState.offsets[i][1], 33);
                    }

                    // Advance once the first sprite has left the screen on the left
                    if (this.screenWidth / 2 - this.images[39].getWidth() / 2 + 30 + this.gameState.offsets[0][0] < 0) {
                        // The phase changes as a side effect of painting, on the first frame the
                        // test passes. The test uses +30 while the sprites are drawn at +25, so it
                        // checks a point 5 pixels right of the sprite's anchor. offsets must hold
                        // at least one pair.
                        ++this.gameState.introStep;
                    }
                    break;
                // Final phase: the new player image, image 30 with anchor 36 (BOTTOM|LEFT) at the
                // centre, and the new rank digit. An introStep other than 0, 1 or 2 draws neither
                // a player image nor a digit.
                case 2:
                    g.drawImage(this.images[this.playerImageIds[this.gameState.rank]], this.screenWidth / 2 - this.images[39].getWidth() / 2 + 5, 27, 20);
                    g.drawImage(this.images[30], this.screenWidth / 2, 20 + this.images[16].getHeight(), 36);
                    this.drawDigit(g, 72, this.gameState.rank + 1, this.screenWidth / 2 + 40, 25, 24);
            }
        }

        g.setColor(0);
        // The three text lines are 13 pixels apart (27, 40 and 53 plus image 16's height) and
        // left-aligned 10 pixels into the panel.
        g.drawString("FinishTime:" + this.gameState.twoDigits(this.gameState.hours) + ":" + this.gameState.twoDigits(this.gameState.minutes) + ":" + this.gameState.twoDigits(this.gameState.seconds), this.screenWidth / 2 - this.images[39].getWidth() / 2 + 10, 27 + this.images[16].getHeight(), 20);
        // The same split of seconds into hours, minutes and seconds as drawStats, written inline.
        g.drawString("AveTime:" + this.gameState.twoDigits((int) this.gameState.averageTime / 3600) + ":" + this.gameState.twoDigits((int) (this.gameState.averageTime % 3600L) / 60) + ":" + this.gameState.twoDigits((int) (this.gameState.averageTime % 60L)), this.screenWidth / 2 - this.images[39].getWidth() / 2 + 10, 40 + this.images[16].getHeight(), 20);
        String treasureText = "NO Treasure used";
        if (this.gameState.treasureUsed) {
            treasureText = "Treasure used";
        }

        g.drawString(treasureText, this.screenWidth / 2 - this.images[39].getWidth() / 2 + 10, 53 + this.images[16].getHeight(), 20);
        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    /**
     * Symbol picker on a 4x4 grid. Only its 12 border cells are drawn, with the player image in
     * the middle. The cursor cell shows image 13 or, once randomPicked is set, the symbol at
     * order[randomSlot].
     */
    public final void drawGridSelect(Graphics g) {
        g.drawImage(this.images[4], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.drawImage(this.images[70], this.screenWidth / 2, 1, 17);
        g.drawImage(this.images[28], this.screenWidth / 2, 2 + this.images[70].getHeight(), 17);
        g.drawImage(this.images[this.playerImageIds[this.gameState.rank]], this.screenWidth / 2, 2 + this.images[70].getHeight() + this.images[28].getHeight() / 2 + 2, 3);
        // Cells start 4 pixels inside image 28's left edge and 4 pixels below the header. They
        // step by the cell image size plus 2, so with 16-pixel cells column 3 starts 54 pixels
        // from left.
        int left = this.screenWidth / 2 - this.images[28].getWidth() / 2 + 4;
        int top = 2 + this.images[70].getHeight() + 4;
        g.setColor(0);
        g.setFont(this.menuFont);

        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 4; ++row) {
                // Only the outer ring of the 4x4 grid is drawn
                if (col == 0 || row == 0 || col == 3 || row == 3) {
                    // cursor[0] is compared with the column and cursor[1] with the row. A cursor
                    // on an inner cell (1 or 2 in both) is never drawn, because the ring test
                    // comes first.
                    if (col == this.gameState.cursor[0] && row == this.gameState.cursor[1]) {
                        if (!this.gameState.randomPicked) {
                            g.drawImage(this.images[13], left + col * (this.images[13].getWidth() + 2), top + row * (this.images[13].getHeight() + 2), 20);
                        } else {
                            // order's values index symbolImageIds, so they must be 0 to
                            // 4.
                            g.drawImage(this.images[this.symbolImageIds[this.gameState.order[this.gameState.randomSlot]]], left + col * (this.images[13].getWidth() + 2), top + row * (this.images[13].getHeight() + 2), 20);
                            // Image 66 is drawn at a fixed spot, 5 pixels right of centre and 53
                            // down, while randomSlot is 0 to 5. From 6 on it is not drawn.
                            if (this.gameState.randomSlot < 6) {
                                g.drawImage(this.images[66], this.screenWidth / 2 + 5, 53, 20);
                            }
                        }
                    } else {
                        g.drawImage(this.images[12], left + col * (this.images[12].getWidth() + 2), top + row * (this.images[12].getHeight() + 2), 20);
                    }
                }
            }
        }

        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    /**
     * Pause menu drawn over image 50. A choice outside 0 to 2 draws no marker.
     */
    public final void drawSelectMenu(Graphics g) {
        g.drawImage(this.images[50], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.setColor(16777215);

        // The pause menu always shows exactly three entries. choice places the marker 4 pixels
        // above its text.
        for (int i = 0; i < 3; ++i) {
            g.drawString(this.gameState.pauseOptions[i], this.screenWidth / 2, this.screenHeight / 2 - 25 + 20 * i, 17);
            if (i == this.gameState.choice) {
                g.drawImage(this.images[17], this.screenWidth / 2, this.screenHeight / 2 - 29 + 20 * i, 17);
            }
        }

        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    /**
     * Draws the 9x9 board with its cells, cursor, timer and soft keys. When showingDialog is set
     * it also draws a dialog box with the player image.
     */
    public final void drawBoard(Graphics g) {
        g.setColor(9102730);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Each cell image is one pixel larger than the step, so neighbouring cells overlap on a
        // shared 1-pixel grid line. The board's top-left corner is (10, 3). For example, a 16x16
        // cell image gives a 15-pixel step and a 135-pixel board.
        int cellWidth = this.images[6].getWidth() - 1;
        int cellHeight = this.images[6].getHeight() - 1;
        g.setColor(13622230);
        g.fillRect(10, 3, cellWidth * 9, cellHeight * 9);

        int row;
        for (row = 0; row < 10; ++row) {
            if (row != 3 && row != 6) {
                g.setColor(5087352);
            } else {
                g.setColor(5197647);
            }

            g.fillRect(10, 3 + row * cellHeight, cellWidth * 9, 1);
            g.fillRect(10 + row * cellWidth, 3, 1, cellHeight * 9);
        }

        // Two-tone frame: 2-pixel bars 2 to 4 pixels outside the grid, with darker 1-pixel lines
        // just inside and just outside them.
        g.setColor(16698881);
        g.fillRect(8, 0, cellWidth * 9 + 6, 2);
        g.fillRect(8, 3 + cellHeight * 9 + 2, cellWidth * 9 + 6, 2);
        g.fillRect(7, 1, 2, cellHeight * 9 + 6);
        g.fillRect(10 + cellWidth * 9 + 2, 1, 2, cellHeight * 9 + 6);
        g.setColor(6500352);
        g.fillRect(9, 2, cellWidth * 9 + 3, 1);
        g.fillRect(7, -1, cellWidth * 9 + 9, 1);
        g.fillRect(9, 3 + cellHeight * 9 + 1, cellWidth * 9 + 3, 1);
        g.fillRect(7, 3 + cellHeight * 9 + 4, cellWidth * 9 + 9, 1);
        g.fillRect(9, 2, 1, cellHeight * 9 + 3);
        g.fillRect(6, 0, 1, cellHeight * 9 + 9);
        g.fillRect(10 + cellWidth * 9 + 1, 2, 1, cellHeight * 9 + 3);
        g.fillRect(10 + cellWidth * 9 + 4, 0, 1, cellHeight * 9 + 9);

        // Each cell is drawn in one of three styles. Style 7 is used when the first stored value
        // is negative. Style 8 is used for cells on the cursor's row or column. Style 6 is used
        // otherwise. Given digits come from givens, and entered ones from cells.
        for (row = 0; row < GameData.givens.length; ++row) {
            for (int col = 0; col < GameData.givens[row].length; ++col) {
                // The cursor's whole row and column get a tinted background, inset 1 pixel so the
                // grid lines stay visible. Cell images drawn afterwards cover it.
                if (col == this.gameState.col || row == this.gameState.row) {
                    g.setColor(16048007);
                    g.fillRect(10 + col * cellWidth + 1, 3 + row * cellHeight + 1, cellWidth - 1, cellHeight - 1);
                }

                // A nonzero given makes the cell fixed. Its digit always comes from givens, and
                // the sign of cells[row][col][0] only chooses the style.
                if (GameData.givens[row][col] != 0) {
                    if (this.gameState.cells[row][col][0] < 0) {
                        g.drawImage(this.images[7], 10 + col * cellWidth, 3 + row * cellHeight, 20);
                        if (this.gameState.missingValue == GameData.givens[row][col]) {
                            // blinkPhase indexes two-element arrays here, so it must be 0 or 1. It
                            // alternates the glyph strip of every digit equal to missingValue.
                            this.drawNumber(g, new int[]{45, 46}[this.gameState.blinkPhase], GameData.givens[row][col], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                        } else {
                            this.drawNumber(g, 45, GameData.givens[row][col], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                        }
                    } else if (col != this.gameState.col && row != this.gameState.row) {
                        g.drawImage(this.images[6], 10 + col * cellWidth, 3 + row * cellHeight, 20);
                        if (this.gameState.missingValue == GameData.givens[row][col]) {
                            this.drawNumber(g, new int[]{43, 44}[this.gameState.blinkPhase], GameData.givens[row][col], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                        } else {
                            this.drawNumber(g, 43, GameData.givens[row][col], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                        }
                    } else {
                        g.drawImage(this.images[8], 10 + col * cellWidth, 3 + row * cellHeight, 20);
                        if (this.gameState.missingValue == GameData.givens[row][col]) {
                            this.drawNumber(g, new int[]{48, 49}[this.gameState.blinkPhase], GameData.givens[row][col], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                        } else {
                            this.drawNumber(g, 48, GameData.givens[row][col], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                        }
                    }
                } else if (this.gameState.cells[row][col][0] != 0) {
                    if (this.gameState.cells[row][col][1] == 0) {
                        if (this.gameState.cells[row][col][0] < 0) {
                            g.drawImage(this.images[7], 10 + col * cellWidth, 3 + row * cellHeight, 20);
                            // A negative entry is drawn in style 7 using its negation, so -5 shows
                            // 5 and blinks when missingValue is 5.
                            if (this.gameState.missingValue == -this.gameState.cells[row][col][0]) {
                                this.drawNumber(g, new int[]{45, 46}[this.gameState.blinkPhase], -this.gameState.cells[row][col][0], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                            } else {
                                this.drawNumber(g, 45, -this.gameState.cells[row][col][0], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                            }
                        } else if (col != this.gameState.col && row != this.gameState.row) {
                            // Entered values use strips 42 (normal) and 47 (cursor line), while
                            // givens use 43 and 48, so the two kinds of digit look different. The
                            // blink alternates to 44 or 49 for both kinds.
                            g.drawImage(this.images[6], 10 + col * cellWidth, 3 + row * cellHeight, 20);
                            if (this.gameState.missingValue == this.gameState.cells[row][col][0]) {
                                this.drawNumber(g, new int[]{42, 44}[this.gameState.blinkPhase], this.gameState.cells[row][col][0], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                            } else {
                                this.drawNumber(g, 42, this.gameState.cells[row][col][0], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                            }
                        } else {
                            g.drawImage(this.images[8], 10 + col * cellWidth, 3 + row * cellHeight, 20);
                            if (this.gameState.missingValue == this.gameState.cells[row][col][0]) {
                                this.drawNumber(g, new int[]{47, 49}[this.gameState.blinkPhase], this.gameState.cells[row][col][0], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                            } else {
                                this.drawNumber(g, 47, this.gameState.cells[row][col][0], 10 + col * cellWidth + 3, 3 + row * cellHeight + 3, 20);
                            }
                        }
                    } else {
                        // Several values in one cell are drawn small, three per line
                        for (int note = 0; note < this.gameState.cells[row][col].length; ++note) {
                            if (this.gameState.cells[row][col][note] != 0) {
                                // note % 3 gives the column and note / 3 the line. With a 15-pixel
                                // step, note 4 lands 4 + 3 = 7 pixels right and 7 + 2 = 9 pixels
                                // down inside the cell. Math.abs draws negative notes as positive.
                                this.drawNumber(g, 59, Math.abs(this.gameState.cells[row][col][note]), 10 + col * cellWidth + (cellWidth / 3 - 1) * (note % 3) + 3, 3 + row * cellHeight + cellHeight / 2 * (note / 3) + 2, 20);
                            }
                        }
                    }
                }
            }
        }

        // The cursor image's top-left sits 2 pixels up and left of the corner of cell (col, row).
        g.drawImage(this.images[67], 10 + this.gameState.col * cellWidth - 2, 3 + this.gameState.row * cellHeight - 2, 20);
        // Image 69 sits at the bottom centre, under the timer text that is drawn later with the
        // same anchor 33.
        g.drawImage(this.images[69], this.screenWidth / 2, this.screenHeight - 1, 33);
        g.setColor(0);
        g.setFont(this.menuFont);
        // These three fields are written on every board frame, and drawFinishStats reads them, so
        // the finish time shown is whatever the last board frame computed. Ticks are divided by
        // (1000 / frameInterval) to get seconds. For example, with a divisor of 10, 36610 ticks give
        // 3661 s, shown as 01:01:01. The integer divisor is zero when frameInterval is above 1000,
        // which throws and is caught by drawContent.
        this.gameState.hours = (int) (this.gameState.elapsedTicks / (1000 / this.frameInterval)) / 3600;
        this.gameState.minutes = (int) (this.gameState.elapsedTicks / (1000 / this.frameInterval) / 60L) % 60;
        this.gameState.seconds = (int) (this.gameState.elapsedTicks / (1000 / this.frameInterval)) % 60;
        // Joined as hours:minutes:seconds through twoDigits, the same formatter the other screens
        // use.
        String timeText = this.gameState.twoDigits(this.gameState.hours) + ":" + this.gameState.twoDigits(this.gameState.minutes) + ":" + this.gameState.twoDigits(this.gameState.seconds);
        g.setColor(16777215);
        g.drawString(timeText, this.screenWidth / 2, this.screenHeight - 1, 33);
        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
        if (this.gameState.showingDialog) {
            // Anchor 40 (BOTTOM|RIGHT) at x = screenWidth puts the player image against the right
            // edge, with its bottom at y 115. The dialog image 9 has its bottom-left corner at
            // (10, 112). Its text box starts 5 pixels in and 4 pixels below its top, and ends 10
            // pixels short of its right edge.
            g.drawImage(this.images[this.playerImageIds[this.gameState.rank]], this.screenWidth, 115, 40);
            g.drawImage(this.images[9], 10, 112, 36);
            g.setColor(0);
            // Dialog type 6 takes its text from messages by stage and page. Every other type
            // indexes dialogTexts.
            if (this.gameState.dialogType != 6) {
                // dialogType indexes dialogTexts directly, so every type other than 6 needs an
                // entry there.
                this.drawWrappedText(g, this.gameState.dialogTexts[this.gameState.dialogType], 15, 116 - this.images[9].getHeight(), this.images[9].getWidth() - 15, this.images[9].getHeight() - 10, false);
            } else {
                // messages is indexed first by stage, then by substage.
                this.drawWrappedText(g, this.gameState.messages[this.gameState.stage][this.gameState.substage], 15, 116 - this.images[9].getHeight(), this.images[9].getWidth() - 15, this.images[9].getHeight() - 10, false);
                // The image 11 marker is drawn while scrollOffset is below lineCount -
                // linesPerPage. With 7 lines and 3 per page, that means offsets 0 to 3.
                if (this.scrollOffset < this.lineCount - this.linesPerPage) {
                    g.drawImage(this.images[11], 44, 111, 36);
                }
            }

            // Dialog type 2 also draws image 25 centred 20 pixels above the screen centre. It is
            // overlaid with image 24 when a treasure was used, and image 26 otherwise.
            if (this.gameState.dialogType == 2) {
                g.drawImage(this.images[25], this.screenWidth / 2, this.screenHeight / 2 - 20, 3);
                if (this.gameState.treasureUsed) {
                    g.drawImage(this.images[24], this.screenWidth / 2, this.screenHeight / 2 - 20, 3);
                } else {
                    g.drawImage(this.images[26], this.screenWidth / 2, this.screenHeight / 2 - 20, 3);
                }
            }
        }

    }

    /**
     * Draws one glyph from a strip of ten equal glyphs, 0 to 9 from left to right. For a 100-pixel
     * strip the glyphs are 10 pixels wide, and digit 3 is copied from source x 30. digit is not
     * range-checked here.
     */
    public final void drawDigit(Graphics g, int imageIndex, int digit, int x, int y, int anchor) {
        int glyphWidth = this.images[imageIndex].getWidth() / 10;
        int glyphHeight = this.images[imageIndex].getHeight();
        this.drawImageClipped(g, this.images[imageIndex], x, y, digit * glyphWidth, 0, glyphWidth, glyphHeight, anchor);
    }

    /**
     * Draws a number of one or two digits from a strip of nine glyphs, where the glyph for value v
     * starts at (v - 1) * glyphWidth. Values from 10 up are split into tens and units drawn side
     * by side. For 27 with 8-pixel glyphs, it copies source x 8 and then source x 48, the second
     * at x + 8. Each digit drawn must be 1 to 9 for its source to fall inside the strip.
     */
    public final void drawNumber(Graphics g, int imageIndex, int number, int x, int y, int anchor) {
        // The strip holds the glyphs 1 to 9
        int glyphWidth = this.images[imageIndex].getWidth() / 9;
        int glyphHeight = this.images[imageIndex].getHeight();
        if (number >= 10) {
            int tens = number / 10;
            int units = number % 10;
            this.drawImageClipped(g, this.images[imageIndex], x, y, (tens - 1) * glyphWidth, 0, glyphWidth, glyphHeight, anchor);
            this.drawImageClipped(g, this.images[imageIndex], x + glyphWidth, y, (units - 1) * glyphWidth, 0, glyphWidth, glyphHeight, anchor);
        } else {
            this.drawImageClipped(g, this.images[imageIndex], x, y, (number - 1) * glyphWidth, 0, glyphWidth, glyphHeight, anchor);
        }

    }

    /**
     * Stage chooser. It draws two visible range columns with a highlight at colSlot, and two
     * visible stage rows with the row at rowSlot highlighted. It also shows each row's record and
     * a scroll thumb.
     */
    public final void drawStageSelect(Graphics g) {
        g.drawImage(this.images[4], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.drawImage(this.images[21], this.screenWidth / 2, 21, 17);
        g.drawImage(this.images[73], this.screenWidth / 2, 1, 17);
        g.drawImage(this.images[32], 13 + this.gameState.colSlot * (this.images[32].getWidth() + 1), 23, 20);

        int i;
        int[] values;
        // For each visible column, pageRange gives a pair of zero-based values. Both are shown
        // one-based through rangeLabel and joined with a dash.
        for (i = 0; i < 2; ++i) {
            values = this.gameState.pageRange(this.gameState.visibleCols[i]);
            g.drawString(this.gameState.rangeLabel(values[0] + 1) + "-" + this.gameState.rangeLabel(values[1] + 1), 13 + i * (this.images[32].getWidth() + 1), 21, 20);
        }

        // Rows are spaced by image 22's height plus 2 pixels, starting at y 33.
        for (i = 0; i < 2; ++i) {
            if (i == this.gameState.rowSlot) {
                g.drawImage(this.images[23], 6, 33 + (this.images[22].getHeight() + 2) * i, 20);
            } else {
                g.drawImage(this.images[22], 6, 33 + (this.images[22].getHeight() + 2) * i, 20);
            }

            g.setFont(this.menuFont);
            String label = "Stage " + (this.gameState.visibleRows[i] + 1);
            // Stages at zero-based index 0 to 2, shown as Stage 1 to 3, get the tutorial label.
            if (this.gameState.visibleRows[i] < 3) {
                label = label + " (Tutorial)";
            }

            this.drawOutlinedText(g, label, this.screenWidth / 2 - 5, 33 + (this.images[22].getHeight() + 2) * i + 2 + 5, 17, 0, 16777215);
            // stageRecords holds one string per stage. "0" draws nothing under the row, and "1"
            // draws image 20. Any other value draws image 65 and a time built from its first three
            // characters.
            if (!this.gameState.stageRecords[this.gameState.visibleRows[i]].equals("0")) {
                if (this.gameState.stageRecords[this.gameState.visibleRows[i]].equals("1")) {
                    g.drawImage(this.images[20], this.screenWidth / 2, 33 + (this.images[22].getHeight() + 2) * (i + 1) + 2 - 6, 33);
                } else {
                    g.drawImage(this.images[65], this.screenWidth / 2 - 5, 33 + (this.images[22].getHeight() + 2) * (i + 1) + 2 - 6, 40);
                    values = new int[3];

                    // Each of the first three characters is parsed alone by toInt, so hours,
                    // minutes and seconds are one digit each; "125" gives the values 1, 2 and 5.
                    // Such a record must hold at least three characters for substring to succeed.
                    for (int d = 0; d < values.length; ++d) {
                        values[d] = this.gameState.toInt(this.gameState.stageRecords[this.gameState.visibleRows[i]].substring(d, d + 1));
                    }

                    this.drawOutlinedText(g, this.gameState.twoDigits(values[0]) + ":" + this.gameState.twoDigits(values[1]) + ":" + this.gameState.twoDigits(values[2]), this.screenWidth / 2, 33 + (this.images[22].getHeight() + 2) * (i + 1) + 2 - 6, 36, 0, 16777215);
                }
            }
        }

        // Called with measureText false, so the text and size arguments are ignored and the range
        // comes from maxRow and minRow. The track is two row images tall, starts at y 33, and sits
        // at x = 6 + row image width + 8.
        this.drawScrollBar(g, 0, 0, this.images[22].getHeight() * 2, 6 + this.images[22].getWidth() + 8, 33, null, false);
        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    /**
     * A menu of three image buttons, 40, 57 and 53. They are spaced by the first drawn button's
     * height plus 10 pixels.
     */
    public final void drawInstructions(Graphics g) {
        g.drawImage(this.images[4], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.drawImage(this.images[75], this.screenWidth / 2, 1, 17);
        g.drawImage(this.images[28], this.screenWidth / 2, 2 + this.images[75].getHeight(), 17);
        int[] itemImages = new int[]{40, 57, 53};
        // shownImages is the same array as itemImages, not a copy, so the increment below shows up
        // in both. With menuIndex 1 the buttons drawn are 40, 58 and 53. menuIndex must be 0 to 2.
        int[] shownImages = itemImages;
        // The selected item uses the next image (its highlighted version)
        ++itemImages[this.gameState.menuIndex];

        for (int i = 0; i < 3; ++i) {
            g.drawImage(this.images[shownImages[i]], this.screenWidth / 2, 2 + this.images[75].getHeight() + 13 + (10 + this.images[shownImages[0]].getHeight()) * i, 17);
        }

        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    /**
     * Common background for scenes 4, 5 and 6: image 4 across the screen, the image 28 panel, and
     * a title image chosen by scene. Any other scene gets no title image.
     */
    public final void drawTitleBanner(Graphics g) {
        g.drawImage(this.images[4], this.screenWidth / 2, this.screenHeight / 2, 3);
        g.drawImage(this.images[28], this.screenWidth / 2, 22, 17);
        if (this.gameState.scene == 5) {
            g.drawImage(this.images[74], this.screenWidth / 2, 1, 17);
        } else if (this.gameState.scene == 4) {
            g.drawImage(this.images[77], this.screenWidth / 2, 1, 17);
        } else if (this.gameState.scene == 6) {
            g.drawImage(this.images[71], this.screenWidth / 2, 1, 17);
        }

    }

    /**
     * Settings list. Row 0 is a two-image selector driven by options[0]. Each later row i has its
     * label right-aligned at the centre, with ON and OFF to its right and the current one in
     * white.
     */
    public final void drawSettings(Graphics g) {
        this.drawTitleBanner(g);
        int labelX = this.screenWidth / 2;
        int optionX = this.screenWidth / 2 + 7;
        // The row at optionIndex is drawn in white (0xFFFFFF) and the rest in light grey
        // (12632256, which is 0xC0C0C0).
        if (this.gameState.optionIndex == 0) {
            g.setColor(16777215);
        } else {
            g.setColor(12632256);
        }

        g.drawString(this.gameState.settingsItems[0], this.screenWidth / 2, 27, 17);
        int[] volumeImages = new int[]{60, 62};
        int[] shownImages = volumeImages;
        // Same aliasing as in drawInstructions: volumeImages and shownImages are one array. A
        // value of 0 draws 61 and 62, and a value of 1 draws 60 and 63. options[0] must be
        // 0 or 1.
        ++volumeImages[GameData.options[0]];
        g.drawImage(this.images[shownImages[0]], this.screenWidth / 2 - 10, 42, 24);
        g.drawImage(this.images[shownImages[1]], this.screenWidth / 2 + 10, 42, 20);

        // Rows from 1 on sit 13 pixels apart starting at y 66. options[i] equal to 1 highlights
        // ON, and any other value highlights OFF, so options needs an entry for each settings
        // item.
        for (int i = 1; i < this.gameState.settingsItems.length; ++i) {
            if (this.gameState.optionIndex == i) {
                g.setColor(16777215);
            } else {
                g.setColor(12632256);
            }

            g.drawString(this.gameState.settingsItems[i], labelX, 53 + i * 13, 24);
            if (GameData.options[i] == 1) {
                g.setColor(16777215);
                g.drawString("ON", optionX, 53 + i * 13, 20);
                g.setColor(12632256);
                g.drawString("OFF", optionX + 18, 53 + i * 13, 20);
            } else {
                g.setColor(12632256);
                g.drawString("ON", optionX, 53 + i * 13, 20);
                g.setColor(16777215);
                g.drawString("OFF", optionX + 18, 53 + i * 13, 20);
            }
        }

        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    public final void drawExitPrompt(Graphics g) {
        g.drawImage(this.images[55], this.screenWidth / 2, this.screenHeight / 2, 3);
    }

    /**
     * Shared by scenes 5 and 6. Scene 5 wraps infoTexts[0] and any other scene wraps infoTexts[1]
     * inside image 28, with images 14 and 11 near its right side.
     */
    public final void drawInfoPage(Graphics g) {
        this.drawTitleBanner(g);
        g.drawImage(this.images[14], this.screenWidth / 2 + this.images[28].getWidth() / 2 - 10, 32, 17);
        g.drawImage(this.images[11], this.screenWidth / 2 + this.images[28].getWidth() / 2 - 10, 22 + this.images[28].getHeight() - 12, 17);
        int textX = this.screenWidth / 2 - this.images[28].getWidth() / 2 + 10;
        // The text box is centred: its width is twice the gap from textX to the screen centre. Its
        // right edge therefore mirrors the left one, 10 pixels inside the panel.
        int textWidth = (this.screenWidth / 2 - textX) * 2;
        int textHeight = this.images[28].getHeight() - 15;
        g.setColor(16777215);
        if (this.gameState.scene == 5) {
            this.drawWrappedText(g, this.gameState.infoTexts[0], textX, 32, textWidth, textHeight, false);
        } else {
            this.drawWrappedText(g, this.gameState.infoTexts[1], textX, 32, textWidth, textHeight, false);
        }

        this.drawSoftKey(g, 68, true);
        this.drawSoftKey(g, 15, false);
    }

    /**
     * Places a scroll thumb (image 56) along a track. With measureText, the range is the wrapped
     * line count of text minus the lines that fit in textHeight, computed only while scrollMax is
     * -1. Otherwise the range is maxRow - minRow - 1, recomputed on every call.
     */
    private void drawScrollBar(Graphics g, int textWidth, int textHeight, int trackHeight, int x, int top, String text, boolean measureText) {
        if (measureText) {
            if (this.gameState.scrollMax == -1) {
                int visibleLines = textHeight / g.getFont().getHeight();
                String[] lines = this.wrapText(g, text, textWidth);
                this.gameState.scrollMax = lines.length - visibleLines;
            }
        } else {
            this.gameState.scrollMax = this.gameState.maxRow - this.gameState.minRow - 1;
        }

        // The position is clamped into 0..scrollMax before it is used. The shared static
        // GameData.scrollOffset is corrected in place.
        if (GameData.scrollOffset > this.gameState.scrollMax) {
            GameData.scrollOffset = this.gameState.scrollMax;
        } else if (GameData.scrollOffset < 0) {
            GameData.scrollOffset = 0;
        }

        // The thumb moves linearly from top to top + trackHeight - thumb height. For example, a
        // 60-pixel track, a 10-pixel thumb, scrollMax 5 and offset 2 put it 20 pixels below top.
        // Anchor 17 centres it on x.
        int thumbY = top + GameData.scrollOffset * (trackHeight - this.images[56].getHeight()) / this.gameState.scrollMax;
        g.drawImage(this.images[56], x, thumbY, 17);
    }

    /**
     * Forwards a key to input.handleKey only when no key is already being handled, the state is
     * ready and input is not locked. Other presses are dropped, not queued. Any exception is
     * swallowed, including the NullPointerException from a null gameState or input.
     */
    public final void keyPressed(int keyCode) {
        try {
            if (!this.gameState.handlingKey && this.gameState.ready && !this.gameState.inputLocked) {
                // The flag is cleared in finally, so an exception in handleKey does not leave
                // every later key ignored.
                this.gameState.handlingKey = true;
                try {
                    this.input.handleKey(keyCode);
                } finally {
                    this.gameState.handlingKey = false;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void hideNotify() {
    }

    /**
     * Creates the sound player and fills the eight sound paths. Callers of playSound pass the slot
     * index.
     */
    public final void loadResources() {
        this.soundPlayer = new SoundPlayer();
        this.resourcePaths[0] = "/4Win";
        this.resourcePaths[1] = "/1opening";
        this.resourcePaths[2] = "/2OK";
        this.resourcePaths[3] = "/3Cancel";
        this.resourcePaths[4] = "/5Game";
        this.resourcePaths[5] = "/6Hint";
        this.resourcePaths[6] = "/7Move";
        this.resourcePaths[7] = "/8Wrong";
    }

    public final void playSound(int index, int loops) {
        // The volume is 70 times options[0], so 0 is silent and 1 plays at 70.
        this.soundPlayer.play(this.resourcePaths[index], loops, 70 * GameData.options[0]);
    }

    public final void stopSound() {
        this.soundPlayer.stop();
    }

    private void initTables() {
        // cellImageIds must be in the same order as the treasure slots. symbolImageIds is indexed
        // by order values.
        this.cellImageIds = new int[]{1, 3, 19, 52};
        // Indexed by rank, 0 to 4. Several screens and chooseSceneImages read it as
        // playerImageIds[rank].
        this.playerImageIds = new int[]{34, 35, 36, 37, 38};
        this.symbolImageIds = new int[]{0, 2, 18, 51, 5};
    }

    // Chooses the images the given screen needs
    private void chooseSceneImages(int scene) {
        // The cases follow the scene numbers in drawContent. Scenes 7, 11, 12 and 13 read
        // gameState.rank, and scene 11 also reads previousRank, so gameState must be set before
        // those scenes are chosen. A scene without a case leaves pendingImageIds as it was.
        switch (scene) {
            case 0:
                pendingImageIds = new int[]{33};
                break;
            case 1:
                pendingImageIds = new int[]{27};
                break;
            case 2:
                pendingImageIds = new int[]{4, 10, 68, 15, 17, 28, 14, 11};
                break;
            case 3:
                pendingImageIds = new int[]{4, 21, 65, 20, 10, 56, 68, 15, 32, 22, 23, 73};
                break;
            case 4:
                pendingImageIds = new int[]{60, 61, 62, 63, 28, 4, 68, 15, 10, 39, 77};
                break;
            case 5:
                pendingImageIds = new int[]{68, 15, 10, 14, 11, 28, 74, 4};
                break;
            case 6:
                pendingImageIds = new int[]{68, 15, 10, 14, 11, 28, 71, 4};
                break;
            case 7:
                pendingImageIds = new int[]{9, this.playerImageIds[this.gameState.rank], 7, 45, 8, 47, 48, 6, 42, 43, 67, 59, 10, 24, 25, 26, 69, 68, 15, 11, 49, 44, 46};
                break;
            case 8:
                pendingImageIds = new int[]{50, 17, 68, 15, 10};
                break;
            case 9:
                pendingImageIds = new int[]{55};
                break;
            case 10:
                pendingImageIds = new int[]{4, 10, 75, 68, 15, 28, 40, 41, 54, 53, 57, 58};
                break;
            case 11:
                pendingImageIds = new int[]{this.playerImageIds[this.gameState.rank], 4, 30, 76, 16, 39, 68, 15, 10, 29, 72, 64, this.playerImageIds[this.gameState.previousRank]};
                break;
            case 12:
                pendingImageIds = new int[]{5, 0, 2, 18, 51, 68, 15, 10, this.playerImageIds[this.gameState.rank], 13, 4, 70, 28, 12, 66};
                break;
            case 13:
                pendingImageIds = new int[]{this.playerImageIds[this.gameState.rank], 68, 15, 10, 4, 78, 16, 39};
                break;
            case 14:
                pendingImageIds = new int[]{39, 1, 3, 19, 52, 68, 15, 10, 7, 45, 8, 47, 48, 6, 42, 43, 67, 4, 59, 69, 49, 44, 46};
        }

    }

    /**
     * Only the preload is inside the try. Errors from preloadImages are swallowed, while an
     * exception in chooseSceneImages reaches the caller.
     */
    public final void loadScene(int scene) {
        this.chooseSceneImages(scene);
        try {
            if (pendingImageIds != null) {
                this.preloadImages(pendingImageIds);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Draws a rounded Please Wait box centred on the screen, 15 pixels plus half the screen wide
     * (103 pixels on a 176-pixel screen). The inner fill is inset by 1 pixel, which leaves a
     * 1-pixel border.
     */
    public final void drawLoading(Graphics g) throws Exception {
        int loadingWidth = 15 + this.screenWidth / 2;

        g.setColor(15058018);
        g.fillRoundRect(this.screenWidth / 2 - loadingWidth / 2, this.screenHeight / 2 - 7, loadingWidth, 15, 10, 10);

        g.setColor(16513522);
        g.fillRoundRect(this.screenWidth / 2 - loadingWidth / 2 + 1, this.screenHeight / 2 - 7 + 1, loadingWidth - 2, 15 - 2, 10, 10);

        String loadingText = "Please Wait";

        // The dot count advances at most one step per call, and only after more than 200 ms. The
        // text therefore cycles through 0, 1, 2 and 3 dots on wall time, whatever the frame rate.
        if (System.currentTimeMillis() - this.lastDotTime > 200) {
            this.lastDotTime = System.currentTimeMillis();

            // Update dot count (0 to 3 dots)
            this.dotCount = (this.dotCount + 1) % 4;
        }

        // Build loading text dynamically
        for (int i = 0; i < this.dotCount; i++) {
            loadingText += ".";
        }

        g.setFont(this.menuFont);
        // The text is centred with anchor 17 (TOP|HCENTER), 2 pixels below the top of the box.
        this.drawOutlinedText(g, loadingText, this.screenWidth / 2, this.screenHeight / 2 - 7 + 2, 17, 9658624, 16048550);
    }
}
