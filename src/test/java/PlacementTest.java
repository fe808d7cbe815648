import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** "Autorozmieszczanie" off: the player places the fleet with the keys, ships may not touch. */
public class PlacementTest {

    /** The standard fleet, largest first, as x, y of its left end, all laid to the right. */
    static final int[][] FLEET = { { 1, 1 }, { 6, 1 }, { 1, 3 }, { 5, 3 }, { 8, 3 }, { 1, 5 }, { 4, 5 }, { 6, 5 },
            { 8, 5 }, { 10, 5 } };

    @Test
    public void theFleetIsPlacedByHand() throws Exception {
        Phone.start();
        Phone.quick();
        Phone.choose(6);
        ((ChoiceGroup) ((Form) Phone.current()).get(1)).setSelectedIndex(0, false);
        Phone.ok();
        Phone.choose(1);
        SeaBattleCanvas canvas = Phone.canvas();
        // gameState 1 is placement.
        Phone.waitFor("placement", () -> Phone.getInt(canvas, "gameState") == 1, 30000);
        assertEquals(1, Phone.getInt(canvas, "activePlayer"));
        int[] turns = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each 0 turns the ship a quarter, through the placeShip codes 2, 1, 3 and back to 0.
            Phone.key(Canvas.KEY_NUM0);
            turns[i] = Phone.getInt(canvas, "direction");
        }
        assertArrayEquals("right, down, left, up, right", new int[] { 2, 1, 3, 0 }, turns);
        Board own = Phone.board(1);
        for (int ship = 0; ship < FLEET.length; ship++) {
            if (ship == 1) {
                // The first ship ends at x 4, so x 5 touches it; a 3-ship from x 9 would reach x
                // 11.
                Phone.moveTo(5, 1); // would touch the first ship
                Phone.key(Canvas.KEY_NUM5);
                Phone.moveTo(9, 1); // would leave the board
                Phone.key(Canvas.KEY_NUM5);
                assertEquals("refused", 2, Phone.getInt(canvas, "placedCount"));
                // Only the first ship's 4 cells are on the board after both refusals.
                assertEquals(4, Phone.shipCells(own));
            }
            Phone.moveTo(FLEET[ship][0], FLEET[ship][1]);
            Phone.key(Canvas.KEY_NUM5);
        }
        assertEquals(20, Phone.shipCells(own));
        // The ends of the first two ships, each of its own length.
        assertEquals(4, own.getShipLength(4, 1));
        assertEquals(3, own.getShipLength(8, 1));
        assertEquals(1, own.getShipLength(10, 5));
        Phone.waitPlayersTurn();
        // Once the last ship is laid the computer's fleet of 20 cells is on board 0.
        assertEquals(20, Phone.shipCells(Phone.board(0)));
    }
}
