/*
 * Checks Board's rules directly, with no host running, on a board whose cells run 1..10 on each
 * axis. The tests call placeShip, shoot and canPlace, then read the results back through
 * isRevealed, getState, getSegment, getShipLength and findShipStart. Several tests place more
 * ships on the same board and rely on the earlier ones staying in place.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules every game rests on, through Board and Cell. */
public class BoardTest {

    /**
     * JUnit builds one instance of the class for each test method, so every test starts with an
     * empty board.
     */
    private final Board board = new Board();

    @Test
    public void aMissMarksOnlyTheCell() {
        board.placeShip(5, 5, (byte) 1, 0);
        assertFalse(board.isRevealed(1, 1));
        // shoot answers 1 for a miss, 2 for a hit that leaves the ship afloat and 3 for the shot
        // that sinks it, as the later tests show.
        assertEquals(1, board.shoot(1, 1));
        assertEquals(Board.CELL_MISS, board.getState(1, 1));
        assertTrue(board.isRevealed(1, 1));
        assertFalse(board.isRevealed(2, 2));
        // Rows and columns 0 and 11 lie just outside the 1..10 board.
        assertTrue("off the board counts as revealed", board.isRevealed(0, 5) && board.isRevealed(5, 11));
    }

    @Test
    public void aOneCellShipSinksAtOnceWithItsSurroundings() {
        board.placeShip(5, 5, (byte) 1, 0);
        assertEquals(3, board.shoot(5, 5));
        assertEquals(Board.CELL_SUNK, board.getState(5, 5));
        // Sinking reveals the 3 by 3 block around a one-cell ship, here x and y 4..6, and nothing
        // one cell further out.
        for (int x = 4; x <= 6; x++)
            for (int y = 4; y <= 6; y++)
                assertTrue(board.isRevealed(x, y));
        assertFalse(board.isRevealed(7, 5));
    }

    @Test
    public void aLongerShipSinksWithItsLastCell() {
        board.placeShip(4, 5, (byte) 3, 0); // 4..6 along x
        // A hit that does not sink reveals nothing around it, so x 3 stays hidden until the
        // sinking shot.
        assertEquals(2, board.shoot(5, 5));
        assertEquals(Board.CELL_HIT, board.getState(5, 5));
        assertEquals(2, board.shoot(4, 5));
        assertFalse(board.isRevealed(3, 5));
        assertEquals(3, board.shoot(6, 5));
        for (int x = 4; x <= 6; x++)
            assertEquals(Board.CELL_SUNK, board.getState(x, 5));
        // After the sinking shot the ship's border becomes misses, including the diagonal corners
        // (3,4) and (7,6).
        assertEquals(Board.CELL_MISS, board.getState(3, 4));
        assertEquals(Board.CELL_MISS, board.getState(7, 6));
        assertFalse(board.isRevealed(8, 5));

        // The hit at y 2 comes first, so the shot at the starting cell is the one that sinks the
        // ship.
        board.placeShip(2, 3, (byte) 2, 3); // y 3 and 2, upwards
        assertEquals(2, board.shoot(2, 2));
        assertEquals(3, board.shoot(2, 3));
        assertEquals(Board.CELL_SUNK, board.getState(2, 2));
        assertEquals(Board.CELL_MISS, board.getState(1, 4));
    }

    @Test
    public void placementIsRefusedNextToAShipAndOffTheBoard() {
        board.placeShip(5, 5, (byte) 2, 0);
        // The length 2 ship from (5,5) covers x 5 and 6. canPlace refuses those cells and the
        // whole ring around them, so (8,5), two cells away, is the nearest cell it allows on that
        // row.
        assertFalse(board.canPlace(6, 5));
        assertFalse("touching by a corner", board.canPlace(7, 6));
        assertFalse(board.canPlace(4, 4));
        assertTrue(board.canPlace(8, 5));
        // canPlace checks a single cell, so both edges of the 1..10 range are tried on each axis.
        assertFalse(board.canPlace(0, 1));
        assertFalse(board.canPlace(11, 1));
        assertFalse(board.canPlace(1, 0));
        assertFalse(board.canPlace(1, 11));
        assertTrue(board.canPlace(1, 1) && board.canPlace(10, 10));
    }

    @Test
    public void placeShipLaysItsSegmentsInEachDirection() {
        // Segment values follow a cell's position in the ship, not the direction it was laid: 0
        // and 1 are the left and right ends, 4 a horizontal middle, 2 and 3 the top and bottom
        // ends, 5 a vertical middle, and 6 a one-cell ship.
        board.placeShip(2, 2, (byte) 3, 0); // right: 2, 3, 4
        assertSegments(new int[][] { { 2, 2, 0 }, { 3, 2, 4 }, { 4, 2, 1 } });
        board.placeShip(8, 2, (byte) 3, 1); // left: 8, 7, 6
        assertSegments(new int[][] { { 8, 2, 1 }, { 7, 2, 4 }, { 6, 2, 0 } });
        board.placeShip(2, 5, (byte) 3, 2); // y 5, 6, 7
        assertSegments(new int[][] { { 2, 5, 2 }, { 2, 6, 5 }, { 2, 7, 3 } });
        board.placeShip(8, 8, (byte) 3, 3); // y 8, 7, 6
        assertSegments(new int[][] { { 8, 8, 3 }, { 8, 7, 5 }, { 8, 6, 2 } });
        board.placeShip(5, 9, (byte) 1, 0);
        assertSegments(new int[][] { { 5, 9, 6 } });
        // getShipLength gives the full length at any cell of a ship and 0 on water.
        assertEquals(3, board.getShipLength(7, 2));
        assertEquals(0, board.getShipLength(5, 5));
    }

    @Test
    public void findShipStartAlongEitherAxis() {
        board.placeShip(4, 5, (byte) 3, 0);
        // Starting from the last cell of the horizontal ship, findShipStart returns its smallest
        // x.
        assertEquals(4, board.findShipStart(6, 5));
        assertEquals(0, board.hasFreeNeighboursX(5, 5));
        board.placeShip(9, 2, (byte) 3, 2); // y 2..4
        // At the bottom cell of a vertical ship, hasFreeNeighboursX is 1 where the horizontal ship
        // gave 0, and findShipStart returns the top y.
        assertEquals(1, board.hasFreeNeighboursX(9, 4));
        assertEquals(2, board.findShipStart(9, 4));
    }

    /**
     * Each entry is x, y and the expected segment; the message names the failing cell.
     */
    private void assertSegments(int[][] cells) {
        for (int[] c : cells)
            assertEquals("segment at " + c[0] + "," + c[1], c[2], board.getSegment(c[0], c[1]));
    }
}
