/*
 * Drives a single-player game against the computer through simulated key presses and checks the
 * shared game state after each step. The first method plays a few turns: misses hand the turn to
 * the computer, which shoots back before the player may act again, and a hit keeps the turn. The
 * test method reuses that run as its setup, then switches to the player's own board, opens and
 * leaves the menu, and checks that the next shot still lands on the computer's board.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** "1 Gracz" against the computer, played through the keys. */
public class SinglePlayerTest {

    public void shotsHandTheTurnToTheComputerAndBack() throws Exception {
        Phone.start();
        Phone.quick();
        Phone.choose(1);
        SeaBattleCanvas canvas = Phone.canvas();
        Phone.waitPlayersTurn();
        assertEquals(20, Phone.shipsLeft(0));
        Board own = Phone.board(1);
        assertEquals("both fleets placed", 20, Phone.shipCells(own));
        assertEquals(20, Phone.shipCells(Phone.board(0)));
        // The own board already shows revealed cells when the player's first turn comes, so the
        // computer moved before the player.
        assertTrue("the computer shot first", Phone.revealed(own) > 0);
        // Each pass fires a miss and waits for the turn to return; the own board's revealed count
        // must rise, showing the computer fired in between.
        for (int turn = 0; turn < 2; turn++) {
            int revealed = Phone.revealed(own);
            Phone.fire(Phone.cell(Phone.board(0), false));
            Phone.waitPlayersTurn();
            assertTrue("the computer shot again", Phone.revealed(own) > revealed);
        }
        // a hit keeps the turn
        Phone.fire(Phone.cell(Phone.board(0), true));
        // The hit takes the computer's fleet from 20 ship cells to 19.
        assertEquals(19, Phone.shipsLeft(0));
        assertEquals(1, Phone.getInt(canvas, "currentPlayer"));
    }

    @Test
    public void ownBoardViewAndBackThroughTheMenu() throws Exception {
        // Leaves board 0 at 19 ship cells with the player still to shoot.
        shotsHandTheTurnToTheComputerAndBack();
        SeaBattleCanvas canvas = Phone.canvas();
        assertEquals("the computer's board is shown", 0, Phone.getInt(canvas, "activePlayer"));
        // The 0 key switches the view to board 1, the player's own.
        Phone.key(Canvas.KEY_NUM0);
        assertEquals("own board", 1, Phone.getInt(canvas, "activePlayer"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu on the right soft key", () -> Phone.current() instanceof javax.microedition.lcdui.List, 5000);
        Phone.choose(0); // Kontynuuj
        assertSame(canvas, Phone.current());
        assertEquals(0, Phone.getInt(canvas, "activePlayer"));
        assertEquals("the game is not left paused", 10, Phone.getInt(canvas, "state"));
        int x = Phone.getInt(canvas, "cursorX");
        // Steps right unless the cursor sits at column 10 or beyond, then left, so it moves either
        // way; for example, x = 3 presses 6.
        Phone.key(x < 10 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        assertNotEquals("keys act again", x, Phone.getInt(canvas, "cursorX"));
        Phone.fire(Phone.cell(Phone.board(0), true));
        // The shot after the menu takes the computer's fleet from 19 to 18, even though the own
        // board was on view before the menu.
        assertEquals("the shot went to the computer's board", 18, Phone.shipsLeft(0));
        assertEquals(0, Phone.getInt(canvas, "activePlayer"));
    }
}
