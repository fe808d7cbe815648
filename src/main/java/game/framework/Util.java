package game.framework;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class Util {

    /** wspólna komenda OK */
    public final static Command okCommand = new Command("OK", Command.EXIT, 1);
    private static Display display;
    private static GameMidlet midlet; 

    private static boolean errorShown = false;
    /** log dołączany do komunikatów o błędach */
    private static StringBuffer logBuffer;
    public static final int FLAG_VIBRATION = 1;

    public static final int FLAG_SOUND = 1 << 1;
    /** aktualne opcje (wibracje, dźwięk) */
    private static int options = FLAG_SOUND | FLAG_VIBRATION;

    /** globalny generator liczb losowych */
    public static final Random random = new Random(System.currentTimeMillis());
    /** pusta tablica zwracana gdy brak rekordu */
    private final static byte[] EMPTY = new byte[0];
    private static Hashtable recordStores = new Hashtable();

    private final static String MEMORY_FULL_MESSAGE = "Pami\u0119\u0107 dla danych programu jest pe\u0142na. Musisz zwolni\u0107 miejsce i ponownie uruchomi\u0107 aplikacj\u0119. ";

    /** tłumaczenia napisów ogólnych */
    private static Hashtable strings;
    /** ostatnio odegrany dźwięk */
    private static Sound sound;
    
    /**
     * Ustawia bieżący ekran, chyba że wyświetlono już komunikat o błędzie.
     */
    public static void setScreen(Displayable displayable) {
        // After reportError, errorShown stays true, so the error screen can no longer be replaced.
        if (!errorShown) {
            display.setCurrent(displayable);
        }
    }

    public static Display getDisplay() {
        return display;
    }
    /**
     * zawsze gdy trzeba wyświetlić komunikat
     * @param text
     * @param title
     */
    public static void showMessage(String text, String title) {
        Form alert = new Form(title);
        alert.append(text);
        alert.addCommand(okCommand);
        alert.setCommandListener(midlet);
        Util.setScreen(alert);
    }

    /**
     * Dopisuje tekst do logu dołączanego do komunikatów o błędach.
     *
     * @param text
     */
    public static void appendLog(String text) {
        if (logBuffer == null) {
            logBuffer = new StringBuffer(100);
            logBuffer.append("\n\nSYSTEM LOG:\n");
        }
        logBuffer.append("*" + text);
    }

    /**
     * Wyświetla komunikat o błędzie wraz z logiem i blokuje dalsze zmiany ekranu.
     *
     * @param e
     */
    public static void reportError(Exception e) {
        reportError(e, "brak opisu");
    }
    public static void reportError(Exception e, String when) {
        // logBuffer is null until appendLog is first called; the log is appended only when there is one.
        String mess = localize("framework.blad") + e.toString() + " <" + when + ">" + (logBuffer == null ? "" : logBuffer.toString());
        System.err.println(mess);
        e.printStackTrace();
        showMessage(mess, localize("framework.tytulBledu"));
        // The flag is set only after showMessage, so the error form itself is still displayed.
        errorShown = true;
    }
    /**
     *
     * @param _midlet
     */
    public static void init(GameMidlet _midlet, Display displ) {
        display = displ;
        midlet = _midlet;
    }

    /**
     * Wczytuje obrazek i dzieli go na podaną ilość klatek.
     *
     * @param path
     *            ścieżka
     * @param number
     *            ilość
     * @param horizontal
     *            czy poziomo
     * @return tablica obrazków
     */
    public static final Image[] loadImages(String path, int number, boolean horizontal) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            reportError(e, "loadImageTable " + path);
            return new Image[number];
        }
        return splitImage(image, number, horizontal);
    }
    /**
     * Dzieli obrazek na podaną ilość równych części, poziomo lub pionowo.
     */
    public static final Image[] splitImage(Image image, int number, boolean horizontal) {
        Image[] result = new Image[number];
        int width, height;
        if (horizontal) {
            height = image.getHeight();
            width = image.getWidth() / number;
        } else {
            height = image.getHeight() / number;
            width = image.getWidth();
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = Image.createImage(width, height);
            int xOffset, yOffset;
            if (horizontal) {
                // A negative offset shifts the source image so that part i lands at (0, 0) of the
                // target. Worked example: with width 16, part 2 is drawn at x = -32.
                xOffset = -i * width;
                yOffset = 0;
            } else {
                xOffset = 0;
                yOffset = -i * height;
            }
            result[i].getGraphics().drawImage(image, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
        }
        return result;
    }
    /**
     * Ustawia opcje (FLAG_VIBRATION, FLAG_SOUND).
     *
     * @param _options
     */
    public static void setOptions(int _options) {
        options = _options;
    }

    /**
     * Odgrywa dźwięk, jeśli dźwięk jest włączony.
     *
     * @param tone
     * @param duration
     */
    public static void playSound(int tone, long duration) {
        if ((options & FLAG_SOUND) != 0) {
            // The previous tone's audio resources are released before the next tone is made.
            if (sound != null) {
                sound.release();
            }
            sound = new Sound(tone, duration);
            sound.play(1);
        }
    }
    /**
     * Włącza wibracje, jeśli są włączone w opcjach.
     */
    public static void vibrate(int setDuration, long duration) {
        if ((options & FLAG_VIBRATION) != 0) {
            try {
                // IllegalStateException is ignored here, while any other failure is reported as an
                // error.
                DeviceControl.startVibra(setDuration, duration);
            } catch (IllegalStateException il) {
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    public static void setLights(boolean enabled) {
        // Light 0 is set to full brightness (100) or switched off (0).
        DeviceControl.setLights(0, enabled ? 100 : 0);
    }

    /**
     * @return wartość bezwzględna kolejnej liczby z generatora random
     */
    public final static int nextRandom() {
        int result = random.nextInt();
        if (result < 0) {
            // Two's-complement negation, equal to -result. For Integer.MIN_VALUE this gives back
            // the same value.
            result = (~result) + 1;
        }
        return result;
    }

    /**
     * odczyt pierwszego rekordu zapisanego pod podaną nazwą
     *
     * @param name
     *            nazwa rms record
     * @return pusta tablica gdy brak rekordu
     */
    public final static byte[] readRecord(String name) {
        byte[] result = EMPTY;
        try {
            // Opened stores are cached by name and kept open for the rest of the run.
            RecordStore rs = (RecordStore) recordStores.get(name);
            if (rs == null) {
                rs = RecordStore.openRecordStore(name, true);
                recordStores.put(name, rs);
            }
            // Only record 1 is used. A store with no records yet throws InvalidRecordIDException,
            // which leaves the EMPTY result.
            result = rs.getRecord(1);
        } catch (RecordStoreFullException e) {
            reportError(e, MEMORY_FULL_MESSAGE);
        } catch (InvalidRecordIDException e) {
            // brak rekordu
        } catch (Exception e) {
            reportError(e, "loadBytesFromRMS name=" + name);
        }
        return result;
    }

    /**
     * Zapisuje tablicę bajtów jako pierwszy rekord pod podaną nazwą.
     *
     * @param name
     * @param data
     *            dane rekordu
     */
    public final static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = (RecordStore) recordStores.get(name);
            if (rs == null) {
                rs = RecordStore.openRecordStore(name, true);
                recordStores.put(name, rs);
            }

            try {
                // An existing record 1 is overwritten. For a store that is still empty, the first
                // record is added instead, and a new store gives it ID 1.
                rs.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                // brak rekordu
                rs.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreFullException e) {
            reportError(e, MEMORY_FULL_MESSAGE);
        } catch (Exception e) {
            reportError(e, "writeBytesToRMS name=" + name);
        }
    }

    /**
     * Ładuje tłumaczenia napisów dla języka telefonu.
     * Format: int rozmiar danych, short ilość kluczy, klucze, bajt ilość języków,
     * kody języków, a następnie teksty dla każdego języka po kolei.
     * @param stream
     */
    public static void loadLocales(InputStream stream) throws Exception {
        DataInputStream dis = new DataInputStream(stream);
        // The first int gives the length of the payload that follows. The whole payload is read
        // into memory before it is parsed.
        final byte[] data = new byte[dis.readInt()];
        dis.readFully(data);
        dis.close();
        dis = new DataInputStream(new ByteArrayInputStream(data));
        short stringCount = dis.readShort();
        String[] keys = new String[stringCount];
        readStrings(dis, keys);
        // Worked example: a locale of "pl-PL" is cut down to "pl". A phone without a locale gets
        // the first language.
        String sysLocale = System.getProperty("microedition.locale");
        if (sysLocale == null) {
            sysLocale = "";
        }
        final int pos = sysLocale.indexOf('-');
        if (pos >= 0) {
            // obcina część regionalną, np. "en-US" -> "en"
            sysLocale = sysLocale.substring(0, pos);
        }
        int localeCount = dis.readUnsignedByte();
        int selectedLocale = 0;
        // All language codes are read to advance the stream. On duplicates the last match wins,
        // and with no match the first language (index 0) is used.
        for (int l = 0; l < localeCount; l++) {
            if (dis.readUTF().equals(sysLocale)) {
                selectedLocale = l;
            }
        }
        String[] values = new String[stringCount];
        // Texts are stored one language after another. Earlier languages are read and overwritten
        // so the stream reaches the selected block.
        for (int i = 0; i <= selectedLocale; i++) {
            readStrings(dis, values);
        }
        strings = new Hashtable();
        for (int i = 0; i < values.length; i++) {
            strings.put(keys[i], values[i]);
        }
    }
    private final static void readStrings(DataInputStream dis, String[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            array[i] = dis.readUTF();
        }
    }
    /**
     * Tłumaczy napis na język telefonu.
     * uwaga: wcześniej musi być wywołane loadLocales
     *
     * @param key
     * @return
     */
    public static String localize(String key) {
        if (strings == null) {
            throw new IllegalStateException("zawołano metodę localize bez uprzedniego zainicjalizowania metodą initLocales");
        }
        final Object result = strings.get(key);
        // A missing key throws instead of returning null, so a gap in the translation file shows
        // up at the first use of the key.
        if (result == null) {
            throw new IllegalArgumentException("Nie istnieje taki klucz do przetłumaczenia: \"" + key + "\"");
        }
        return (String) result;
    }
}
