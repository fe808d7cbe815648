/*
 * Chooses menu item 8 before any game is played. It checks that a launcher MIDlet takes over and
 * still shows a screen, and that save3 stays empty.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.framework.Util;

/** "Wyjdź" before any game exits at once, once: the host's launcher is left. */
public class ExitTest {

    @Test
    public void exitBeforeAnyGame() throws Exception {
        Phone.start();
        Phone.choose(8);
        Phone.waitFor("the exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Ships), 5000);
        // The pause gives the launcher time to set its screen before it is read.
        Thread.sleep(500);
        MIDlet launcher = MIDletBridge.getCurrentMIDlet();
        assertNotNull("the launcher runs on", launcher);
        assertNotNull(Display.getDisplay(launcher).getCurrent());
        assertEquals(0, Util.readRecord("save3").length);
    }
}
