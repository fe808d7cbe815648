/*
 * Runs the game on a 240 by 150 resizable screen and misses once in rows 6..8. It then waits until
 * zoomOffset places the cursor's row inside the height left above gameImage1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A screen of another width than 120, 128 or 176 is a large one: the board scrolls in a buffer. */
public class LargeScreenTest {

    @Test
    public void aTurnScrollsTheBoardToTheCursorsRow() throws Exception {
        Phone.start("--resizableDevice", "240", "150");
        Phone.quick();
        SeaBattleCanvas canvas = Phone.canvas();
        Phone.choose(1);
        Phone.waitPlayersTurn();
        int[] water = null;
        // Only water is chosen, so the shot is a miss; the cursorY check then expects the cursor
        // still on that row.
        for (int y = 6; y <= 8 && water == null; y++)
            for (int x = 1; x <= 10 && water == null; x++)
                if (!Phone.board(0).isRevealed(x, y) && Phone.board(0).getShipLength(x, y) == 0)
                    water = new int[] { x, y };
        Phone.fire(water);
        Phone.waitPlayersTurn();
        assertEquals(water[1], Phone.getInt(canvas, "cursorY"));
        // Row y begins (y - 1) row heights below the board's top; for y 6 that is five rows down,
        // before zoomOffset is added.
        int row = SeaBattleCanvas.fieldImages[0].getHeight(), top = (water[1] - 1) * row;
        int visible = canvas.getHeight() - SeaBattleCanvas.gameImage1.getHeight();
        Phone.waitFor("the cursor's row on the screen, above the status bar",
                () -> top + Phone.getInt(canvas, "zoomOffset") >= 0 && top + row + Phone.getInt(canvas, "zoomOffset") <= visible, 5000);
    }
}
