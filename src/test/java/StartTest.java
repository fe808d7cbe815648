/*
 * Starts the program and checks the opening sequence: the canvas shows the splash state, moves on
 * to the title state, and the menu opened from there has nine items with a final entry that
 * carries an image.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenTitleThenMenuOfNineItems() throws Exception {
        Phone.start();
        SeaBattleCanvas canvas = Phone.canvas();
        // The canvas may not be current straight away, so the test polls for it, allowing up to
        // 5000 ms.
        Phone.waitFor("the canvas", () -> Phone.current() == canvas, 5000);
        assertEquals("splash first", 40, Phone.getInt(canvas, "state"));
        Phone.waitFor("the title screen", () -> Phone.getInt(canvas, "state") == 30, 5000);
        List menu = Phone.openMenu();
        assertEquals(9, menu.size());
        assertEquals("Kontynuuj", menu.getString(0));
        assertEquals("Wyjdź", menu.getString(8));
        assertNotNull(menu.getImage(8));
    }
}
