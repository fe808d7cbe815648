/*
 * Tests Util's translation loading, its error screen and its record storage against the host. A
 * locale file is built in memory so that language choice, fallback to the first language, missing
 * keys and a stream that returns short reads can each be checked. The error test loads the real
 * locale.bin so that the screen's title comes out in Polish.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import game.framework.Util;

/** Util's translations and records, in the host. */
public class UtilTest {

    /**
     * Runs once for the class: the error test needs a display to show its screen.
     */
    @BeforeClass
    public static void startHost() throws Exception {
        Phone.start();
    }

    /** A locale.bin of two languages, en then pl, with the keys "a" and "b". */
    private static ByteArrayInputStream locales() throws Exception {
        // Body layout: key count as a short, the keys, language count as a byte, the language
        // codes, then each language's values in key order.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(2);
        out.writeUTF("a");
        out.writeUTF("b");
        out.writeByte(2);
        out.writeUTF("en");
        out.writeUTF("pl");
        out.writeUTF("yes");
        out.writeUTF("no");
        out.writeUTF("tak");
        out.writeUTF("nie");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The file starts with the body's length as an int, then the body.
        new DataOutputStream(file).writeInt(body.size());
        body.writeTo(file);
        return new ByteArrayInputStream(file.toByteArray());
    }

    @Test
    public void theLanguageComesFromTheLocaleWithTheFirstAsFallback() throws Exception {
        // The region part is ignored here: "pl-PL" still picks the pl values.
        System.setProperty("microedition.locale", "pl-PL");
        Util.loadLocales(locales());
        assertEquals("tak", Util.localize("a"));
        assertEquals("nie", Util.localize("b"));
        // "de" is not among the languages, so the first one, en, is used.
        System.setProperty("microedition.locale", "de");
        Util.loadLocales(locales());
        assertEquals("yes", Util.localize("a"));
        try {
            Util.localize("c");
            fail("a missing key is an error");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aStreamThatGivesItsBytesInPiecesLoadsWhole() throws Exception {
        System.setProperty("microedition.locale", "pl");
        // Each read returns at most 4 bytes, so the load only succeeds if Util keeps reading until
        // the whole body has arrived.
        Util.loadLocales(new FilterInputStream(locales()) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 4));
            }
        });
        assertEquals("nie", Util.localize("b"));
    }

    @Test
    public void anErrorScreenWithoutALogEndsWithTheError() throws Exception {
        System.setProperty("microedition.locale", "pl");
        Util.loadLocales(Ships.class.getResourceAsStream("/locale.bin"));
        Util.reportError(new Exception("first"), "here");
        Phone.waitFor("the error screen", () -> Phone.formText().startsWith("Błąd|"), 5000);
        // The text ends with the exception's toString followed by the place given to reportError,
        // in angle brackets.
        assertTrue(Phone.formText(), Phone.formText().endsWith("java.lang.Exception: first <here>"));
    }

    @Test
    public void recordsRoundTripAndAnEmptyStoreReadsEmpty() {
        // A store that was never written reads as an empty array rather than as an error.
        assertEquals(0, Util.readRecord("utiltest-empty").length);
        Util.writeRecord("utiltest", new byte[] { 1, 2, 3 });
        // The second write replaces the first, so only { 4, 5 } is read back.
        Util.writeRecord("utiltest", new byte[] { 4, 5 });
        assertArrayEquals(new byte[] { 4, 5 }, Util.readRecord("utiltest"));
    }
}
