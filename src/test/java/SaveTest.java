/*
 * Plays one hit with file-based record stores, exits through menu item 8, then runs main in a
 * second JVM with the same user.home. The child chooses Kontynuuj, prints a snapshot of the loaded
 * game and prints played on if its next turn goes through. The parent compares that output with
 * the snapshot it took before exiting. snapshot links the two runs, so both runs must build it the
 * same way.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * "Wyjdź" during a game saves it to the record stores in files under user.home; "Kontynuuj" in a
 * program started again (a second JVM, main below) loads it and plays on.
 */
public class SaveTest {

    /** Counts, whose turn, and every cell of both boards. */
    static String snapshot() {
        // The order is ship counts, current player, then each board with x outer and y inner,
        // appending length, state and segment per cell. Both processes rely on this order.
        StringBuilder s = new StringBuilder();
        s.append(Phone.shipsLeft(0)).append(' ').append(Phone.shipsLeft(1)).append(' ')
                .append(Phone.getInt(Phone.canvas(), "currentPlayer"));
        for (int b = 0; b < 2; b++)
            for (int x = 1; x <= 10; x++)
                for (int y = 1; y <= 10; y++)
                    s.append(' ').append(Phone.board(b).getShipLength(x, y)).append(Phone.board(b).getState(x, y))
                            .append(Phone.board(b).getSegment(x, y));
        return s.toString();
    }

    static void deleteRecords(File dir) {
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                deleteRecords(f);
        dir.delete();
    }

    @Test
    public void exitSavesAndContinueAfterARestartPlaysOn() throws Exception {
        String home = System.getProperty("user.home");
        // The check guards the recursive delete below, which removes .microemulator under that
        // home.
        assertTrue("records go under target/", home.endsWith("home"));
        // Old records are removed so the restarted game can load only what this run saves.
        deleteRecords(new File(home, ".microemulator"));
        Phone.start("--rms", "file");
        Phone.quick();
        Phone.choose(1);
        Phone.waitPlayersTurn();
        // One hit makes the saved boards differ from a freshly placed game.
        Phone.fire(Phone.cell(Phone.board(0), true));
        String saved = snapshot();
        Phone.choose(8);
        Phone.waitFor("the exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Ships), 5000);

        Process restart = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Dmicroedition.locale=pl", "-Duser.home=" + home, "-cp",
                System.getProperty("java.class.path"), "SaveTest").redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the child cannot block on a full pipe.
        byte[] output = restart.getInputStream().readAllBytes();
        assertTrue(restart.waitFor(60, TimeUnit.SECONDS));
        String out = new String(output, StandardCharsets.UTF_8);
        // The trailing newline makes the whole snapshot line match, not just a prefix of it.
        assertTrue(out, out.contains("loaded " + saved + "\n"));
        assertTrue(out, out.contains("played on"));
    }

    /** The program started again: "Kontynuuj" from the title, then a miss and the computer's turn. */
    public static void main(String[] args) throws Exception {
        Phone.start("--rms", "file");
        Phone.quick();
        Phone.choose(0);
        SeaBattleCanvas canvas = Phone.canvas();
        // The boards are read only once loadPending is false and the counts are filled in.
        Phone.waitFor("the loaded game", () -> Phone.shipsLeft(0) > 0 && !canvas.loadPending, 10000);
        Phone.waitPlayersTurn();
        System.out.println("loaded " + snapshot());
        int revealed = Phone.revealed(Phone.board(1));
        Phone.fire(Phone.cell(Phone.board(0), false));
        Phone.waitPlayersTurn();
        // played on is printed only if the computer's turn revealed more of board 1 and the state
        // is 10.
        if (Phone.revealed(Phone.board(1)) > revealed && Phone.getInt(canvas, "state") == 10) {
            Phone.key(Canvas.KEY_NUM5);
            System.out.println("played on");
        }
        // System.exit ends the child even while host threads keep running.
        System.exit(0);
    }
}
