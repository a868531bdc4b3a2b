package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Base game canvas class that provides core functionality for the game.
 * Handles rendering, input processing, text display, and resource management.
 */
public abstract class BaseGameCanvas extends FullCanvas implements Runnable {
    // Loading state flags
    public static boolean loading = false;
    private static boolean loadingShown = false;

    // Game loop thread
    private Thread loopThread = new Thread(this);

    // Profiling variables
    private static long sleepTime = 0L;
    private static long frameStart = 0L;

    // Font resources
    public static Font font;
    public static Font menuFont;

    static {
        // A large font is requested once but not kept
        Font.getFont(64, 1, 16);
        // Font constants: 32 is FACE_MONOSPACE, 1 is STYLE_BOLD, 8 is SIZE_SMALL. Text and menus
        // share the same small bold face.
        font = Font.getFont(32, 1, 8);
        menuFont = Font.getFont(32, 1, 8);
        font.getHeight();
        font.getHeight();
    }

    // Background image
    private static Image splash = null;

    // Array to hold loaded images
    public static Image[] images = null;

    // Screen configuration
    public static int designWidth = 400; // Game design width in pixels
    /**
     * 200 ms per frame is about 5 repaints per second.
     */
    public static int frameInterval = 200; // Game loop interval in milliseconds
    public static int screenWidth = 128; // Actual screen width
    public static int screenHeight = 128; // Actual screen height
    public static int viewWidth = 128; // Game viewport width
    public static int viewHeight = 128; // Game viewport height

    // Numeric keypad mapping
    public static int key0 = 48;
    public static int key1 = 49;
    public static int key2 = 50;
    public static int key3 = 51;
    public static int key4 = 52;
    public static int key5 = 53;
    public static int key6 = 54;
    public static int key7 = 55;
    public static int key8 = 56;
    public static int key9 = 57;
    public static int keyPound = 35; // #
    public static int keyToggle = 42; // *

    // Game action mapping
    public static int keyLeft2 = Canvas.LEFT;
    public static int keyRight2 = Canvas.RIGHT;
    public static int keyUp2 = Canvas.UP;
    public static int keyDown2 = Canvas.DOWN;
    public static int keyFire2 = -5;
    public static int keyFire = Canvas.FIRE;
    public static int keyFire3 = -6;

    // Special keys
    public static int keyBack = -7;
    /**
     * This equals keyFire, so a raw key code 8 passes through translateKey and is
     * indistinguishable from the fire action.
     */
    public static int keyPassThrough = 8;
    /**
     * Returned by translateKey for every key it does not recognise.
     */
    public static int unmappedKey = -6666;

    // Game control flags
    public boolean stopRequested = false;

    // Text handling variables
    private static String[] wrappedLines = null;
    private static int lastTextHash = 0;
    /**
     * Set from viewWidth when the class loads and replaced by the width passed to each
     * wrapped-text draw.
     */
    private static int textWidth = viewWidth - 10;
    public static int linesPerPage = 1;
    public static int lineCount = 0;
    public static int scrollOffset = 0;

    // UI colors
    private static int scrollTrackColor = 13421721;
    private static int scrollThumbColor = 6723891;
    private static int scrollBorderColor = 3368448;
    private static int scrollBarWidth = 4;
    private static int whiteColor = 16777215;
    private static int blackColor = 0;

    // Image handling variables
    private static int[][] imageOffsets = null;
    private static byte[] imageData = null;
    private static boolean listSet = false;
    private static String[] imagePaths = null;
    private static boolean packedData = false;

    /**
     * Constructor initializes the game canvas
     */
    public BaseGameCanvas() {
        // init runs inside the base constructor, so the paint loop starts before subclass fields
        // are assigned. The first repaints can see subclass state still at default values.
        this.init();
    }

    /**
     * Initialize canvas settings and start the game loop
     */
    private void init() {
        // Cache screen dimensions
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();

        // Start the game loop thread
        this.loopThread.start();
    }

    /**
     * Translates phone key codes into common values
     * 
     * @param phoneKey The key code from the phone
     * @return Translated key code as defined in this class
     */
    public final int translateKey(int phoneKey) {
        // Stays -1 for the right soft key, clear and code 8. Those keys skip getGameAction and are
        // returned raw below.
        int gameKey = -1;

        // Get action key code if it's not a custom key
        if (phoneKey != BaseGameCanvas.keyFire3
                && phoneKey != BaseGameCanvas.keyBack
                && phoneKey != BaseGameCanvas.keyPassThrough) {
            gameKey = this.getGameAction(phoneKey);
        }

        // Number keys and special keys pass through directly
        if ((phoneKey >= BaseGameCanvas.key0 && phoneKey <= BaseGameCanvas.key9)
                || phoneKey == BaseGameCanvas.keyPound
                || phoneKey == BaseGameCanvas.keyToggle
                || phoneKey == BaseGameCanvas.keyFire3
                || phoneKey == BaseGameCanvas.keyBack
                || phoneKey == BaseGameCanvas.keyPassThrough) {
            // Checked before the game action, so a digit key that the device also maps to an
            // action is reported as the digit.
            return phoneKey;
        }

        // Map action keys to their values
        if (gameKey == BaseGameCanvas.keyFire || gameKey == BaseGameCanvas.keyFire2) {
            return gameKey;
        }

        if (gameKey == BaseGameCanvas.keyLeft2
                || gameKey == BaseGameCanvas.keyRight2
                || gameKey == BaseGameCanvas.keyUp2
                || gameKey == BaseGameCanvas.keyDown2) {
            return gameKey;
        }

        return BaseGameCanvas.unmappedKey;
    }

    /**
     * Draw text with an outline for better visibility
     * 
     * @param g        Graphics context
     * @param text     Text to draw
     * @param x        X position
     * @param y        Y position
     * @param anchor   Text alignment
     * @param outColor Outline color (use negative value to disable outline)
     * @param fillColor Fill color
     */
    public final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outColor, int fillColor) {
        // A negative colour skips that pass. The outline is four one-pixel offsets, drawn before
        // the fill so the fill lands on top.
        if (outColor >= 0) {
            g.setColor(outColor);

            // Draw text outline in all directions
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }

        if (fillColor >= 0) {
            g.setColor(fillColor);
            g.drawString(text, x, y, anchor);
        }
    }

    /**
     * Main game loop thread that handles rendering and timing
     */
    public final void run() {
        // Each pass sleeps only what is left of frameInterval. If repaint took 50 ms, it sleeps
        // 150 ms; a pass longer than the interval starts the next one at once. repaint only queues
        // a paint, so painting time is not part of the measurement.
        while (!stopRequested) {
            // Performance measurement start
            frameStart = System.currentTimeMillis();

            // Render the current frame
            try {
                this.repaint();
            } catch (Exception error) {
            }

            // Calculate sleep time to maintain consistent frame rate
            sleepTime = frameInterval - (System.currentTimeMillis() - frameStart);

            // Sleep if we have time remaining in this frame
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception error) {
                }
            }
        }
    }

    /**
     * Main drawing method to be implemented by subclasses
     * 
     * @param g Graphics context
     * @throws Exception
     */
    public abstract void drawContent(Graphics g) throws Exception;

    /**
     * Draw loading screen
     * 
     * @param g Graphics context
     * @throws Exception 
     */
    public void drawLoading(Graphics g) throws Exception {
        // Implement the display while game load resources
    }

    /**
     * Main paint method that handles screen setup and delegates to drawContent
     * 
     * @param g Graphics context
     */
    public final void paint(Graphics g) {
        // Fill areas outside the actual viewport with black
        if (this.screenHeight > this.viewHeight) {
            // Letterbox bars above and below the view. The +1 covers the row lost to integer
            // halving when the difference is odd: screen 161, view 128 gives a 16-row top bar and
            // a 17-row bottom bar from row 145.
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, (this.screenHeight - this.viewHeight) / 2);
            g.fillRect(
                    0,
                    this.screenHeight - (this.screenHeight - this.viewHeight) / 2,
                    this.screenWidth,
                    (this.screenHeight - this.viewHeight) / 2 + 1);
        }

        if (this.screenWidth > this.viewWidth) {
            g.setColor(0);
            g.fillRect(0, 0, (this.screenWidth - this.viewWidth) / 2, this.screenHeight);
            g.fillRect(
                    this.screenWidth - (this.screenWidth - this.viewWidth) / 2,
                    0,
                    (this.screenWidth - this.viewWidth) / 2 + 1,
                    this.screenHeight);
        }

        // Set up clipping region if needed
        if (this.screenWidth > this.viewWidth || this.screenHeight > this.viewHeight) {
            // Clip and shift the origin so subclasses draw in view coordinates 0..viewWidth and
            // 0..viewHeight, centred on the screen.
            g.setClip((this.screenWidth - this.viewWidth) / 2,
                    (this.screenHeight - this.viewHeight) / 2,
                    this.viewWidth,
                    this.viewHeight);
            g.translate((this.screenWidth - this.viewWidth) / 2,
                    (this.screenHeight - this.viewHeight) / 2);
        }

        // Drawing exceptions are swallowed so one failing frame neither stops the loop nor skips
        // the translation undo below.
        try {
            // Draw loading screen or game content
            if (loading && !loadingShown) {
                // Shown while preloadImages holds the loading flag.
                this.drawLoading(g);
            } else {
                // Draw background if it exists
                if (this.splash != null) {
                    // Anchor 17 is HCENTER | TOP, so the splash is centred horizontally on the
                    // given x.
                    g.drawImage(this.splash,
                            this.screenWidth / 2,
                            (this.screenHeight - this.splash.getHeight()) / 2,
                            17);
                }

                // Draw the actual game content
                this.drawContent(g);
            }
        } catch (Exception error) {
        }

        // Reset translation if needed
        if (this.screenWidth > this.viewWidth || this.screenHeight > this.viewHeight) {
            // Reverses the translate above so the next paint starts from the screen origin.
            g.translate(-((this.screenWidth - this.viewWidth) / 2),
                    -((this.screenHeight - this.viewHeight) / 2));
        }
    }

    /**
     * Draw wrapped text, resetting the scroll position when the text changes
     * 
     * @param g          Graphics context
     * @param text       Text to display
     * @param x          X position
     * @param y          Y position
     * @param width      Maximum width for text wrapping
     * @param height     Maximum height
     * @param showScroll Whether to show scrollbar
     */
    public final void drawWrappedText(Graphics g,
            String text,
            int x,
            int y,
            int width,
            int height,
            boolean showScroll) {
        this.drawWrappedTextScrollable(g, text, x, y, width, height, showScroll, true);
    }

    /**
     * Draw wrapped text with optional scrolling
     * 
     * @param g          Graphics context
     * @param text       Text to display
     * @param x          X position
     * @param y          Y position
     * @param width      Maximum width for text wrapping
     * @param fontHeight Height of the text area
     * @param showScroll Whether to show scrollbar
     * @param isScroll   Whether to reset the scroll position when the text changes
     */
    public final void drawWrappedTextScrollable(Graphics g,
            String text,
            int x,
            int y,
            int width,
            int fontHeight,
            boolean showScroll,
            boolean isScroll) {
        // Width, wrapped lines, line count and scroll offset are static. All text areas share one
        // wrap and scroll state.
        this.textWidth = width;
        int textHash;

        // Return if text is null
        if (text == null) {
            return;
        }

        // Calculate lines per page
        this.linesPerPage = fontHeight / g.getFont().getHeight();

        // Check if text has changed by comparing hash codes
        textHash = text.hashCode();

        // Rewrapping happens only when the hash differs from the last drawn text. The same text
        // drawn every frame is wrapped once.
        if (textHash != this.lastTextHash) {
            // Wrap the text into lines that fit the width
            this.wrappedLines = this.wrapText(g, text, this.textWidth);

            if (this.wrappedLines == null) {
                this.lineCount = 0;
            } else {
                this.lineCount = this.wrappedLines.length;
            }

            // Reset scroll position if requested
            if (isScroll) {
                // With isScroll false, the old offset is kept even if the new text has fewer
                // lines.
                this.scrollOffset = 0;
            }

            // Update hash to current text
            this.lastTextHash = text.hashCode();
        }

        // Draw only the visible lines
        for (int i = 0; i < this.lineCount; i++) {
            // Only the window from scrollOffset is drawn: offset 3 with 5 lines per page draws
            // lines 3 to 7. Anchor 20 is TOP | LEFT.
            if (i >= this.scrollOffset && i < this.scrollOffset + this.linesPerPage) {
                g.drawString(this.wrappedLines[i],
                        x,
                        y + (i - this.scrollOffset) * g.getFont().getHeight(),
                        20);
            }
        }

        // Draw scrollbar if needed
        if (showScroll && this.lineCount > this.linesPerPage) {
            // Only reached when lineCount exceeds linesPerPage, so lineCount is at least 1 and
            // drawScrollBar never divides by zero from here.
            this.drawScrollBar(g,
                    x,
                    y,
                    this.textWidth,
                    fontHeight,
                    this.lineCount,
                    this.linesPerPage,
                    this.scrollOffset);
        }
    }

    /**
     * Draw a scroll bar for text areas
     * 
     * @param g            Graphics context
     * @param x            X position
     * @param y            Y position
     * @param width        Width of the text area; the bar is drawn to its right
     * @param fontHeight   Height of the text area (not used)
     * @param totalItems   Total number of items
     * @param visibleItems Number of visible items
     * @param scrollOffset Current scroll position
     */
    public final void drawScrollBar(Graphics g,
            int x,
            int y,
            int width,
            int fontHeight,
            int totalItems,
            int visibleItems,
            int scrollOffset) {
        // Calculate scrollbar dimensions
        int barX;
        int barY;
        // Track height comes from the graphics font and the visible line count, not from the
        // fontHeight parameter.
        int trackHeight = g.getFont().getHeight() * visibleItems;

        barX = 0;
        barY = 0;
        barX = x + width;
        barY = y;

        // Draw scrollbar track
        g.setColor(this.scrollTrackColor);
        g.fillRect(barX, barY, this.scrollBarWidth, trackHeight);

        // Draw scrollbar border
        g.setColor(this.scrollBorderColor);
        g.drawRect(barX, barY, this.scrollBarWidth, trackHeight);

        // Calculate thumb position and size
        int trackOffset = trackHeight * scrollOffset / totalItems;
        int thumbHeight = trackHeight * visibleItems / totalItems;

        // Ensure minimum thumb size
        if (thumbHeight < 1) {
            thumbHeight = 1;
        }

        // Draw scrollbar thumb
        g.setColor(this.scrollThumbColor);
        g.fillRect(barX + 1, barY + trackOffset + 1, this.scrollBarWidth - 1, thumbHeight);
    }

    /**
     * Scroll text area up by one line
     */
    public final void scrollUp() {
        this.scrollOffset--;

        // The top bound is line 0.
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
    }

    /**
     * Scroll text area down by one line
     */
    public final void scrollDown() {
        this.scrollOffset++;

        // The bottom bound keeps the last page full: 12 lines with 5 per page allow offsets up to
        // 7. When the text fits on one page the bound is negative and is clamped to 0.
        if (this.scrollOffset > this.lineCount - this.linesPerPage) {
            this.scrollOffset = this.lineCount - this.linesPerPage;

            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }
    }

    /**
     * Scroll text area down by one page
     */
    public final void pageDown() {
        // From offset 5 on a 12-line text with 5 per page, 5 + 5 = 10 is clamped to 7.
        this.scrollOffset += this.linesPerPage;

        if (this.scrollOffset > this.lineCount - this.linesPerPage) {
            this.scrollOffset = this.lineCount - this.linesPerPage;

            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }
    }

    /**
     * Scroll text area to the top
     */
    public final void scrollToTop() {
        this.scrollOffset = 0;
    }

    /**
     * Wraps text to fit within a specified width
     * 
     * Takes input text and breaks it into multiple lines where each line is no wider than the specified maximum width.
     * Handles both explicit line breaks (\n and \\n) and automatic wrapping based on text width.
     * 
     * @param g Graphics context used for measuring text width
     * @param text The input text string to wrap
     * @param width Maximum width in pixels for each line
     * @return Array of strings, where each string is a line of wrapped text
     */
    public static final String[] wrapText(Graphics g, String text, int width) {
        // Greedy wrap, one character at a time. Words can be split anywhere, since only pixel
        // width decides the break. text must not be null.
        Vector lines = new Vector();
        String line = "", temp = null;
        String allText = text;
        char ch;
        String[] result;

        // Process each character in the text
        for (int i = 0; i < allText.length(); i++) {
            ch = allText.charAt(i);

            // Handle explicit newline character
            if (ch == '\n') {
                // A real newline ends the line. Consecutive newlines produce empty lines.
                lines.addElement(line);
                line = "";
                continue;
            } else if (ch == '\\') {
                // Handle escaped newline (\n)
                if (i + 1 < allText.length() && allText.charAt(i + 1) == 'n') {
                    // The two-character sequence backslash + 'n' also ends a line. A backslash
                    // followed by anything else is kept as an ordinary character.
                    lines.addElement(line);
                    line = "";
                    i += 1;
                    continue;
                }

                // Break if adding the character would exceed the width
                temp = line + ch;

                // If a single character is wider than width on an empty line, an empty line is
                // emitted and the character starts the next one.
                if (g.getFont().stringWidth(temp) > width) {
                    lines.addElement(line);
                    line = "" + ch;
                } else {
                    line = temp;
                }

                continue;
            } else {
                // Break if adding the character would exceed the width
                temp = line + ch;

                if (g.getFont().stringWidth(temp) > width) {
                    lines.addElement(line);
                    line = "" + ch;
                } else {
                    line = temp;
                }

                continue;
            }
        }

        // The last line is always added, so the result has at least one entry. Empty text gives
        // one empty string, and a trailing newline gives a trailing empty line.
        lines.addElement(line);

        // Convert Vector to String array
        result = new String[lines.size()];

        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
        }

        lines.removeAllElements();
        return result;
    }

    /**
     * Draw Left Soft Key image with text
     * 
     * @param g        Graphics context
     * @param image    Soft key image
     * @param msg      Soft key text
     * @param showText Whether to show text
     */
    public final void drawLeftSoftKey(Graphics g, Image image, String msg, boolean showText) {
        this.drawSoftKeys(g, image, msg, true, showText);
    }

    /**
     * Draw Right Soft Key image with text
     * 
     * @param g        Graphics context
     * @param image    Soft key image
     * @param msg      Soft key text
     * @param showText Whether to show text
     */
    public final void drawRightSoftKey(Graphics g, Image image, String msg, boolean showText) {
        this.drawSoftKeys(g, image, msg, false, showText);
    }

    /**
     * Draw soft key with image or text
     * 
     * @param g        Graphics context
     * @param image    Soft key image
     * @param msg      Soft key text
     * @param isLeft   Whether this is the left soft key
     * @param showText Whether to show text when no image is available
     */
    public final void drawSoftKeys(Graphics g,
            Image image,
            String msg,
            boolean isLeft,
            boolean showText) {
        // The menu font stays set on g after this returns.
        g.setFont(this.menuFont);
        // Position the soft key
        if (isLeft) {
            if (image != null) {
                // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, inset one pixel from the
                // view corners.
                this.drawImage(g, image, 1, this.viewHeight - 1, 36);
            } else if (showText && msg != null) {
                this.drawOutlinedText(g,
                        msg,
                        1,
                        this.viewHeight - 1,
                        36,
                        this.blackColor,
                        this.whiteColor);
            }
        } else {
            if (image != null) {
                this.drawImage(g, image, this.viewWidth - 1, this.viewHeight - 1, 40);
            } else if (showText && msg != null) {
                this.drawOutlinedText(g,
                        msg,
                        this.viewWidth - 1,
                        this.viewHeight - 1,
                        40,
                        this.blackColor,
                        this.whiteColor);
            }
        }
    }

    /**
     * Draw a portion of an image with clipping
     * 
     * @param g        Graphics context
     * @param image   Image to draw
     * @param x        Target X position
     * @param y        Target Y position
     * @param clipX    Source X position in image
     * @param clipY    Source Y position in image
     * @param clipW    Width to draw
     * @param clipH    Height to draw
     * @param anchor   Alignment anchor
     */
    public final void drawImageClipped(Graphics g,
            Image image,
            int x,
            int y,
            int clipX,
            int clipY,
            int clipW,
            int clipH,
            int anchor) {
        int actualX;
        int actualY;

        // Requests larger than the image are reduced to the image size first.
        if (clipH > image.getHeight()) {
            clipH = image.getHeight();
        }

        if (clipW > image.getWidth()) {
            clipW = image.getWidth();
        }

        actualX = 0;
        actualY = 0;

        // Adjust X based on horizontal alignment
        if ((anchor & 1) == 1) {
            x -= clipW / 2;
        } else if ((anchor & 8) == 8) {
            x -= clipW;
        }

        // Adjust Y based on vertical alignment
        if ((anchor & 32) == 32) {
            y -= clipH;
        } else if ((anchor & 2) == 2) {
            y -= clipH / 2;
        }

        // Store original position
        actualX = x;
        actualY = y;

        // Clip to the left edge
        if (0 > actualX) {
            actualX = 0;
            clipW = clipW + x;
        }

        // Clip to the right edge
        if (x + clipW >= this.viewWidth) {
            clipW = this.viewWidth - x;
        }

        // Clip to the top edge
        if (0 > actualY) {
            actualY = 0;
            clipH = clipH + y;
        }

        // Clip to the bottom edge
        if (y + clipH >= this.viewHeight) {
            clipH = this.viewHeight - y;
        }

        // Clip the graphics context and draw the image
        g.setClip(actualX, actualY, clipW, clipH);
        // Shifting by clipX and clipY puts the requested source rectangle at x, y. Anchor 0 is
        // treated as TOP | LEFT.
        g.drawImage(image, (x - clipX), (y - clipY), 0);
        // The clip is reset to the full view, replacing any clip the caller had set.
        g.setClip(0, 0, this.viewWidth, this.viewHeight);
    }

    /**
     * Draw an image with null checking
     * 
     * @param g     Graphics context
     * @param image Image to draw
     * @param x     X position
     * @param y     Y position
     * @param value Alignment anchor
     */
    public final void drawImage(Graphics g, Image image, int x, int y, int value) {
        // A null image or graphics context draws nothing and raises nothing.
        if (image != null && g != null) {
            g.drawImage(image, x, y, value);
        }
    }

    /**
     * Loads multiple images from a packed data file
     * 
     * This method reads image data from a binary file that contains multiple images packed together with metadata.
     * 
     * @param path Path to the packed image data file
     */
    private static void loadImages(String path) {
        try {
            int dataSize = 0;
            int imageCount;
            int imageSize;

            // Open the data file
            Class c = new Object().getClass();
            InputStream is = c.getResourceAsStream(path);

            // Read the number of images in the file
            imageCount = readInt24(is);
            images = new Image[imageCount];
            imageOffsets = new int[imageCount][2];

            // Read image metadata (a leading value and the size for each image)
            for (int i = 0; i < imageCount; i++) {
                // The leading value is stored but not used here
                imageOffsets[i][0] = readInt24(is);

                // Read the image size and calculate the data offset
                imageSize = readInt24(is);
                dataSize += imageSize;
                // Column 1 holds each image's cumulative end offset: sizes 100 and 50 store 100
                // and 150.
                imageOffsets[i][1] = dataSize;
            }

            // Read all image data into memory
            imageData = new byte[dataSize];
            new DataInputStream(is).readFully(imageData);

            // Initialize all images to null (will be loaded on demand)
            for (int i = 0; i < imageCount; i++) {
                images[i] = null;
            }

            is.close();
        } catch (Exception error) {
            // On failure the arrays keep whatever was assigned before the error.
            System.out.println("Init Buffer Error");
        }
    }

    /**
     * Sets the list of image paths to be used by the game
     * 
     * This can contain a packed data file (starting with "data://") or individual image files.
     * 
     * @param paths Array of image paths
     */
    public static final void setImagePaths(String[] paths) {
        listSet = true;
        imagePaths = paths;

        if (imagePaths != null) {
            // Check if we're using packed data
            if (imagePaths[0].toLowerCase().indexOf("data://") >= 0) {
                packedData = true;
            } else {
                // For separate files, the array size comes from the path list. For a pack,
                // loadImages sizes it from the count in the file.
                images = new Image[imagePaths.length];
            }
        }
    }

    /**
     * Loads a single image at the specified index
     * 
     * Handles both packed data and individual image files.
     * 
     * @param index Index of the image to load
     * @throws Exception If image paths haven't been set
     */
    public static final void loadImage(int index) throws Exception, Error {
        // Ensure image paths have been set
        if (!listSet) {
            throw new Exception("Please set Image file list first.");
        }

        // Initialize images array if needed
        if (images == null) {
            loadImages(imagePaths[0].substring(6));
        }

        // Load the image if it hasn't been loaded yet
        if (images[index] == null) {
            if (packedData) {
                // Create image from packed data
                if (imageData == null) {
                    // The pack buffer is freed by preloadImages, so the whole pack is read again.
                    // loadImages replaces the images array, so the decoded images are put back.
                    Image[] decoded = images;
                    loadImages(imagePaths[0].substring(6));
                    images = decoded;
                }

                images[index] = Image.createImage(
                        imageData,
                        imageDataOffset(index),
                        imageDataSize(index));
            } else {
                // Create image from individual file
                images[index] = Image.createImage(
                        imagePaths[index].substring(6));
            }
        }
    }

    /**
     * Preloads multiple images to improve performance
     * 
     * @param indexes Array of image indices to preload
     * @throws Exception If image paths haven't been set
     */
    public final void preloadImages(int[] indexes) throws Exception, Error {
        byte[][] _temp = null;

        // The loading flag plus serviceRepaints make the loading screen paint before the blocking
        // work below starts. serviceRepaints waits for pending paints to finish.
        loading = true;
        this.serviceRepaints();// force paint

        // Clear existing images
        if (images != null) {
            // All loaded images are released first. Afterwards only the listed indexes are
            // present.
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }

            images = null;
            System.gc();
        }

        if (packedData && imageData == null) {
            loadImages(imagePaths[0].substring(6));
        } else {
            // The array was released above: the pack in memory or the path list gives its size.
            images = new Image[packedData ? imageOffsets.length : imagePaths.length];
        }

        if (packedData) {
            try {
                // Only the requested images are copied out, so the full pack buffer can be freed
                // before decoding, lowering peak memory.
                _temp = new byte[images.length][];
                for (int i = 0; i < indexes.length; i++) {
                    _temp[indexes[i]] = new byte[imageDataSize(indexes[i])];
                    System.arraycopy(imageData,
                            imageDataOffset(indexes[i]),
                            _temp[indexes[i]],
                            0,
                            imageDataSize(indexes[i]));
                }

                // After this, a loadImage call for any other index rereads the pack.
                imageData = null;
                System.gc();

                // If one decode fails, the catch keeps the images decoded before it and leaves the
                // rest null.
                for (int i = 0; i < indexes.length; i++) {
                    images[indexes[i]] = Image.createImage(
                            _temp[indexes[i]],
                            0,
                            imageDataSize(indexes[i]));
                }
            } catch (Exception error) {
            }
        } else {
            for (int i = 0; i < indexes.length; i++) {
                if (images[indexes[i]] == null) {
                    loadImage(indexes[i]);
                }
            }
        }

        // The pack buffer is dropped in every mode once preloading ends.
        imageData = null;

        if (_temp != null) {
            for (int i = 0; i < _temp.length; i++) {
                _temp[i] = null;
            }
        }

        loading = false;
    }

    /**
     * An image starts where the previous one ends: ends 100, 150, 230 give index 2 offset 150.
     */
    private static int imageDataOffset(int index) {
        if (index > 0) {
            return imageOffsets[index - 1][1];
        } else {
            return 0;
        }
    }

    /**
     * With the same ends, index 2 has size 230 - 150 = 80 and index 0 has size 100.
     */
    private static int imageDataSize(int index) {
        if (index > 0) {
            return imageOffsets[index][1] - imageOffsets[index - 1][1];
        } else {
            return imageOffsets[index][1];
        }
    }

    /**
     * Reads a 24-bit integer from an input stream
     * 
     * @param is Input stream to read from
     * @return The 24-bit integer value
     */
    private static int readInt24(InputStream is) {
        int i = 0;

        try {
            // Little-endian, low byte first: bytes 0x10, 0x00, 0x01 give 0x010010 = 65552. At end
            // of stream each read returns -1, which makes the result -1.
            i = is.read() | (is.read() << 8) | (is.read() << 16);
        } catch (Exception error) {
        }

        return i;
    }

    /**
     * Splits a string at each separator; text after the last separator is not returned
     */
    public static final String[] split(String original, String splitStr) {
        int fromIndex = 0;
        int index;
        String[] result;
        Vector chunks = new Vector();

        // The remainder is cut one character past the match, so only one-character separators
        // split cleanly. With "::" the second colon starts the next chunk. "a,b,c" split on ","
        // gives "a" and "b"; empty chunks from ",," are kept.
        while ((index = original.indexOf(splitStr)) >= 0
                && original.length() > 0) {
            chunks.addElement(original.substring(fromIndex, index));
            original = original.substring(index + 1, original.length());
        }

        result = new String[chunks.size()];

        for (int i = 0; i < chunks.size(); i++) {
            result[i] = (String) chunks.elementAt(i);
        }

        return result;
    }

    /**
     * Adds a new record to the RMS
     * 
     * @param storeName  Name of the record store
     * @param data       Data to store
     * @param rmsPointer Offset of the data in the array
     * @param length     Length of data
     * @return ID of the new record
     * @throws Exception 
     */
    public static final int addRecord(String storeName, byte[] data, int rmsPointer, int length) throws Exception {
        RecordStore store = null;
        int result = 0;

        // The store must already exist. openRecordStore with false throws if it does not.
        store = RecordStore.openRecordStore(storeName, false);
        result = store.addRecord(data, rmsPointer, length);
        store.closeRecordStore();

        return result;
    }

    /**
     * Writes data to a record in the RMS
     * 
     * @param storeName  Name of the record store
     * @param data       New data
     * @param rmsPointer Offset of the data in the array
     * @param length     Length of data
     * @param id         ID of the record to write to
     * @return true if successful
     * @throws Exception 
     */
    public static final boolean writeRecord(String storeName, byte[] data, int rmsPointer, int length, int id) throws Exception {
        RecordStore store = null;

        store = RecordStore.openRecordStore(storeName, false);
        store.setRecord(id, data, rmsPointer, length);
        store.closeRecordStore();

        return true;
    }

    /**
     * Reads data from a record in the RMS
     * 
     * @param storeName Name of the record store
     * @param recordPointer ID of the record to read
     * @return The data read from the record
     * @throws Exception 
     */
    public static final byte[] readRecord(String storeName, int recordPointer) throws Exception {
        RecordStore store = null;
        byte[] result = null;

        try {
            // Any failure, including a missing store or record ID, falls to the catch and returns
            // an empty array.
            store = RecordStore.openRecordStore(storeName, false);
            result = store.getRecord(recordPointer);
            store.closeRecordStore();
            store = null;

            if (result == null) {
                // getRecord returns null for a record with no data. Substituting one byte means a
                // length of 0 here only signals a missing or unreadable record.
                result = new byte[] { 1 };
            }

            return result;
        } catch (Exception error) {
            if (store != null) {
                store.closeRecordStore();
            }
        }

        return new byte[0];
    }

    /**
     * Creates a new record store
     * 
     * @param storeName Name of the record store to create
     * @throws Exception 
     */
    public static final void createRecordStore(String storeName) throws Exception {
        RecordStore store = null;

        store = RecordStore.openRecordStore(storeName, true);
        store.closeRecordStore();
    }

    /**
     * Checks if a record store exists
     * 
     * @param storeName Name of the record store to check
     * @return true if the record store exists
     * @throws Exception 
     */
    public static final boolean recordStoreExists(String storeName) throws Exception {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(storeName, false);
            store.closeRecordStore();
            return true;
        } catch (Exception error) {
            // Any exception counts as "does not exist", not only a missing store.
            if (store != null) {
                store.closeRecordStore();
            }
        }

        return false;
    }

    /**
     * Loads data from a record
     * 
     * @param storeName Name of the record store
     * @param recordPointer ID of the record to load
     * @return The loaded data
     */
    public static final byte[] loadData(String storeName, int recordPointer) {
        byte[] result = null;

        try {
            if (recordStoreExists(storeName) == true) {
                // RMS record IDs start at 1, so slot n is stored as record n + 1.
                result = readRecord(storeName, (recordPointer + 1));
                return result;
            }
        } catch (Exception error) {
        }

        result = new byte[0];
        return result;
    }

    /**
     * Saves data to a record store
     * 
     * @param storeName Name of the record store
     * @param recordPointer ID of the record to save to
     * @param data Data to save
     * @throws Exception 
     */
    public static final void saveData(String storeName,
            int recordPointer,
            byte[] data) throws Exception {
        if (data != null && data.length != 0) {
            byte[] dummyData = new byte[] { 1 };

            // If record store doesn't exist, create it with enough empty records
            if (recordStoreExists(storeName) == false) {
                // A new store gets recordPointer + 1 one-byte placeholders with IDs
                // 1..recordPointer+1. Slot 2 creates IDs 1 to 3, and the write below overwrites ID
                // 3.
                createRecordStore(storeName);

                for (int i = 0; i < (recordPointer + 1); i++) {
                    addRecord(storeName, dummyData, 0, 1);
                }
            } else {
                // Ensure all records up to recordPointer exist
                for (int i = 0; i < (recordPointer + 1); i++) {
                    if (readRecord(storeName, i + 1).length == 0) {
                        addRecord(storeName, dummyData, 0, 1);
                    }
                }
            }

            // Add or update the record
            if (readRecord(storeName, (recordPointer + 1)).length == 0) {
                addRecord(storeName, data, 0, data.length);
            } else {
                writeRecord(storeName, data, 0, data.length, (recordPointer + 1));
            }
        } else {
            // Null or empty data is never stored, only logged.
            System.out.println("Error found while saving data to RMS "
                    + storeName
                    + " with ID "
                    + recordPointer
                    + " : Bad Data or may be null\n"
                    + (data != null ? new String(data, "UTF-8") : "null"));
            System.out.println("Result : Cancelled.");
        }
    }

    public static final byte[] readResource(String fileName) throws IOException {
        Class c = new Object().getClass();
        // A missing resource yields a null stream, and the read below then throws
        // NullPointerException. Names resolve as in loadImages.
        InputStream inp = c.getResourceAsStream(fileName);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int ch;

        // Copies the stream one byte at a time into memory, so the whole resource is held before
        // it is returned.
        while ((ch = inp.read()) != -1) {
            stream.write((byte) ch);
        }

        inp.close();
        byte[] result = stream.toByteArray();

        return result;
    }
}
