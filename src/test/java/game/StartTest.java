/*
 * Starts the game, checks that the splash stays at least 1.5 seconds before the title, that a key
 * on the title leads to the main menu, and that up and down move round its entries.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameData;

public class StartTest {
    @Test
    public void splashThenTitleThenMainMenuWithWrappingEntries() throws Exception {
        long started = System.currentTimeMillis();
        GameData game = Emulator.start().logic;
        assertEquals(0, game.scene);
        Emulator.waitFor(game, 1, 5000);
        assertTrue(System.currentTimeMillis() - started >= 1500);

        Emulator.digit(7);
        assertEquals(2, game.scene);
        assertEquals("New Game", game.menuItems[game.menuChoice]);
        // Up from New Game wraps to Exit, down twice from there reaches Continue, and five more
        // downs return to New Game.
        Emulator.action(Canvas.UP);
        assertEquals("Exit", game.menuItems[game.menuChoice]);
        Emulator.action(Canvas.DOWN);
        Emulator.action(Canvas.DOWN);
        assertEquals("Continue", game.menuItems[game.menuChoice]);
        for (int i = 0; i < 5; i++) {
            Emulator.action(Canvas.DOWN);
        }
        assertEquals("New Game", game.menuItems[game.menuChoice]);
    }
}
