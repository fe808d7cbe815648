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
        assertEquals("both fleets placed", 20, countShipCells(own));
        assertEquals(20, countShipCells(Phone.board(0)));
        assertTrue("the computer shot first", countRevealed(own) > 0);
        for (int turn = 0; turn < 2; turn++) {
            int revealed = countRevealed(own);
            Phone.fire(Phone.cell(Phone.board(0), false));
            Phone.waitPlayersTurn();
            assertTrue("the computer shot again", countRevealed(own) > revealed);
        }
        // a hit keeps the turn
        Phone.fire(Phone.cell(Phone.board(0), true));
        assertEquals(19, Phone.shipsLeft(0));
        assertEquals(1, Phone.getInt(canvas, "currentPlayer"));
    }

    @Test
    public void ownBoardViewAndBackThroughTheMenu() throws Exception {
        shotsHandTheTurnToTheComputerAndBack();
        SeaBattleCanvas canvas = Phone.canvas();
        assertEquals("the computer's board is shown", 0, Phone.getInt(canvas, "activePlayer"));
        Phone.key(Canvas.KEY_NUM0);
        assertEquals("own board", 1, Phone.getInt(canvas, "activePlayer"));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue("the right soft key opens the menu", Phone.current() instanceof javax.microedition.lcdui.List);
        Phone.choose(0); // Kontynuuj
        assertSame(canvas, Phone.current());
        assertEquals(0, Phone.getInt(canvas, "activePlayer"));
        assertEquals("the game is not left paused", 10, Phone.getInt(canvas, "state"));
        int x = Phone.getInt(canvas, "cursorX");
        Phone.key(x < 10 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        assertNotEquals("keys act again", x, Phone.getInt(canvas, "cursorX"));
        Phone.fire(Phone.cell(Phone.board(0), true));
        assertEquals("the shot went to the computer's board", 18, Phone.shipsLeft(0));
        assertEquals(0, Phone.getInt(canvas, "activePlayer"));
    }

    static int countShipCells(Board board) {
        int count = 0;
        for (int y = 1; y <= 10; y++)
            for (int x = 1; x <= 10; x++)
                if (board.getShipLength(x, y) != 0)
                    count++;
        return count;
    }

    static int countRevealed(Board board) {
        int count = 0;
        for (int y = 1; y <= 10; y++)
            for (int x = 1; x <= 10; x++)
                if (board.isRevealed(x, y))
                    count++;
        return count;
    }
}
