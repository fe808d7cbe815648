/*
 * Reads the defaults of both ChoiceGroups in Ustawienia and changes four of them. It reopens the
 * form to see the changes kept, then starts a game and checks the canvas fields those choices set.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** "Ustawienia": the form shows the values chosen, and they act on the next game. */
public class SettingsTest {

    /**
     * getSelectedFlags fills an array sized to the group, one flag per item.
     */
    static boolean[] flags(ChoiceGroup group) {
        boolean[] flags = new boolean[group.size()];
        group.getSelectedFlags(flags);
        return flags;
    }

    @Test
    public void chosenValuesAreShownAgainAndActOnTheNextGame() throws Exception {
        Phone.start();
        Phone.quick();
        Phone.choose(6);
        Form form = (Form) Phone.current();
        ChoiceGroup framework = (ChoiceGroup) form.get(0);
        ChoiceGroup options = (ChoiceGroup) form.get(1);
        // By default all three items of the first group are on, and in the second group only item
        // 1 is off.
        assertArrayEquals(new boolean[] { true, true, true }, flags(framework));
        assertArrayEquals(new boolean[] { true, false, true, true }, flags(options));
        framework.setSelectedIndex(0, false); // Wibracje
        options.setSelectedIndex(1, true); // Jeden Strzał
        options.setSelectedIndex(2, false); // Animacja
        options.setSelectedIndex(3, false); // Pokaz strzału
        Phone.ok();
        // Reopening the form shows whether the choices were kept, not just left on the old form
        // object.
        Phone.choose(6);
        form = (Form) Phone.current();
        assertArrayEquals(new boolean[] { false, true, true }, flags((ChoiceGroup) form.get(0)));
        assertArrayEquals(new boolean[] { true, true, false, false }, flags((ChoiceGroup) form.get(1)));
        Phone.ok();

        Phone.choose(1);
        SeaBattleCanvas canvas = Phone.canvas();
        Phone.waitPlayersTurn();
        assertFalse("no animation", Phone.getBool(canvas, "animation"));
        assertFalse(Phone.getBool(canvas, "showShot"));
        // A ship cell is chosen so the shot is a hit, the case where the one-shot rule matters.
        Phone.fire(Phone.cell(Phone.board(0), true));
        assertEquals("one shot a turn, a hit too", 0, Phone.getInt(canvas, "currentPlayer"));
        // Waiting for the next player's turn lets the computer's turn finish before the test ends.
        Phone.waitPlayersTurn();
    }
}
