/*
 * Turns on the one-shot option and loses a one-player game to the computer. It then exits through
 * menu item 8 and checks that save3 holds nothing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.framework.Util;

/** "Jeden Strzał" played to the computer's win; then "Wyjdź" does not save the finished game. */
public class OneShotWinTest {

    @Test
    public void theComputersWinIsSeenAtOnceAndNotSaved() throws Exception {
        Phone.start();
        Phone.quick();
        Phone.choose(6);
        ((ChoiceGroup) ((Form) Phone.current()).get(1)).setSelectedIndex(1, true);
        Phone.ok();
        Phone.choose(1);
        SeaBattleCanvas canvas = Phone.canvas();
        while (true) {
            Phone.waitPlayersTurn();
            // waitPlayersTurn also returns on state 30, and the loop takes that state as the end
            // of the game.
            if (Phone.getInt(canvas, "state") == 30)
                break;
            assertTrue("no turn for the player after the computer's win", Phone.shipsLeft(1) > 0);
            int[] water = Phone.cell(Phone.board(0), false);
            // Water is fired at while any is left, so the player sinks nothing; a ship cell is
            // used only once no water remains.
            Phone.fire(water != null ? water : Phone.cell(Phone.board(0), true));
        }
        assertEquals(0, Phone.shipsLeft(1));
        Phone.waitFor("the end message", () -> Phone.formText().contains("Przegrales"), 5000);
        Phone.ok();
        Phone.choose(8);
        Phone.waitFor("the exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Ships), 5000);
        assertEquals("nothing saved", 0, Util.readRecord("save3").length);
    }
}
