/*
 * Plays the first campaign level to a win through the headless host. It then checks that the DALEJ
 * command on the level text returns to the same canvas, at level 1 with larger fleets.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** "Kampania": a won level shows its text, and "DALEJ" starts the next level with its fleets. */
public class CampaignTest {

    @Test
    public void aWonLevelLeadsToTheNext() throws Exception {
        Phone.start();
        Phone.quick();
        // Menu item 3 starts the campaign: 4 ship cells to sink on board 0 and 7 ship cells on
        // board 1.
        Phone.choose(3);
        SeaBattleCanvas canvas = Phone.canvas();
        Phone.waitPlayersTurn();
        assertEquals(4, Phone.shipsLeft(0));
        assertEquals(7, Phone.shipCells(Phone.board(1)));
        // Only ship cells are fired at, so every shot hits and the loop ends when shipsLeft(0)
        // reaches 0.
        while (Phone.shipsLeft(0) > 0)
            Phone.fire(Phone.cell(Phone.board(0), true));
        Phone.waitFor("the level text", () -> Phone.formText().contains("Gratulacje komandorze!"), 5000);
        Form form = (Form) Phone.current();
        Phone.access().commandAction(findDalej(form), form);
        Phone.sync();
        assertSame(canvas, Phone.current());
        assertEquals(1, canvas.level);
        // The next level is set up after the command returns, so the test waits for its 8 cells
        // before reading the boards.
        Phone.waitFor("the next level", () -> Phone.shipsLeft(0) == 8, 10000);
        Phone.waitPlayersTurn();
        assertEquals(8, Phone.shipCells(Phone.board(0)));
        assertEquals(11, Phone.shipCells(Phone.board(1)));
        assertEquals("the level text is taken off", 0, form.size());
    }

    static Command findDalej(Form form) throws Exception {
        // getCommands is reached by reflection with setAccessible; the first command labelled
        // DALEJ is returned.
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector<?>) commands.invoke(form))
            if ("DALEJ".equals(((Command) c).getLabel()))
                return (Command) c;
        throw new AssertionError("no DALEJ");
    }
}
