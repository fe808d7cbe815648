import static org.junit.Assert.*;

import org.junit.Test;

/** "1 Gracz" played to the computer's win: the player only misses. */
public class ComputerWinTest {

    /** Misses on every turn of the player until the game is over. */
    static void loseTheGame() throws InterruptedException {
        SeaBattleCanvas canvas = Phone.canvas();
        // State 30 is the end of the game; the loop ends only there.
        while (Phone.getInt(canvas, "state") != 30) {
            Phone.waitPlayersTurn();
            // waitPlayersTurn also returns at the end, so the state and the player's ships are
            // checked again before a shot.
            if (Phone.getInt(canvas, "state") != 30 && Phone.shipsLeft(1) > 0)
                Phone.fire(Phone.cell(Phone.board(0), false));
        }
    }

    /**
     * True while any thread runs a method named autoPlay, taken as the computer's turn still
     * going.
     */
    static boolean inComputersTurn() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getMethodName().equals("autoPlay"))
                    return true;
        return false;
    }

    @Test
    public void theComputersTurnEndsWithItsWinAndANewGameStarts() throws Exception {
        Phone.start();
        Phone.quick();
        Phone.choose(1);
        loseTheGame();
        assertEquals(0, Phone.shipsLeft(1));
        Phone.waitFor("the end message", () -> Phone.formText().contains("Przegrales"), 5000);
        Phone.waitFor("the computer's turn to end", () -> !inComputersTurn(), 5000);
        Phone.ok();
        // Back from the menu shows the end screen; its right soft key starts a new game
        Phone.access().commandAction((javax.microedition.lcdui.Command) Phone.get(Phone.midlet, "backCommand"), Phone.current());
        Phone.sync();
        assertSame(Phone.canvas(), Phone.current());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the new game", () -> Phone.shipsLeft(1) > 0, 10000);
        Phone.waitPlayersTurn();
        assertEquals(20, Phone.shipsLeft(0));
        // Every cell the computer hit is revealed, so the revealed ship cells on board 1 equal 20
        // minus what is left.
        assertEquals(20 - Phone.shipsLeft(1), Phone.count(Phone.board(1), true, true));
    }
}
