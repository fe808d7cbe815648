import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** "Instrukcje" and "O Grze": a Form each, whose OK goes back to the menu. */
public class MenuScreensTest {

    @Test
    public void helpAndAboutGoBackToTheMenu() throws Exception {
        Phone.start();
        // Items 5 and 7 are "Instrukcje" and "O Grze".
        Phone.choose(5);
        // formText joins the title and the string items with '|', so the prefix checks both the
        // title and the first text.
        assertTrue(Phone.formText(), Phone.formText().startsWith("Pomoc|Opis klawiszy"));
        Phone.ok();
        assertTrue(Phone.current() instanceof List);
        Phone.choose(7);
        assertTrue(Phone.formText(), Phone.formText().startsWith("O grze|Gwiezdna Flota"));
        Phone.ok();
        assertTrue(Phone.current() instanceof List);
    }
}
