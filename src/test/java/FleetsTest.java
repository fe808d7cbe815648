import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** "Floty": the fleets chosen for player 1 and for the computer are the ones placed. */
public class FleetsTest {

    /** Cells of ships of each length 1..4 on a board. */
    static int[] cellsByLength(Board board) {
        // Index 0 counts water and 1..4 the cells of each ship length; 100 cells with 20 ship
        // cells give 80 at index 0.
        int[] cells = new int[5];
        for (int y = 1; y <= 10; y++)
            for (int x = 1; x <= 10; x++)
                cells[board.getShipLength(x, y)]++;
        return cells;
    }

    @Test
    public void chosenFleetsArePlaced() throws Exception {
        Phone.start();
        Phone.quick();
        Phone.choose(4);
        Form form = (Form) Phone.current();
        assertEquals("Floty", form.getTitle());
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true); // Krążowników: 3x4, 1x2, 6x1
        ((ChoiceGroup) form.get(1)).setSelectedIndex(3, true); // Patrolowców: 2x3, 6x2, 2x1
        Phone.ok();
        Phone.choose(1);
        Phone.waitPlayersTurn();
        // Board 1 is the player's: 3x4, 1x2 and 6x1 give 12, 2 and 6 cells. Board 0 is the
        // computer's: 2x3, 6x2 and 2x1 give 6, 12 and 2.
        assertArrayEquals(new int[] { 80, 6, 2, 0, 12 }, cellsByLength(Phone.board(1)));
        assertArrayEquals(new int[] { 80, 2, 12, 6, 0 }, cellsByLength(Phone.board(0)));
    }
}
