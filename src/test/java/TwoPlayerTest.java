import static org.junit.Assert.*;

import org.junit.Test;

/** "2 Graczy": hot seat, a "Gracz N" screen between turns, a winner at the end. */
public class TwoPlayerTest {

    @Test
    public void playedToAWinnerWithThePlayerScreenBetweenTurns() throws Exception {
        Phone.start();
        Phone.quick();
        Phone.choose(2);
        SeaBattleCanvas canvas = Phone.canvas();
        int screens = 0;
        // Loops until the game goes back to state 30, the title screen.
        while (Phone.getInt(canvas, "state") != 30) {
            // Waits for a player screen during play, or for one that hands over the next turn.
            Phone.waitFor("the player screen", () -> Phone.getBool(canvas, "showPlayerScreen")
                    && (Phone.getInt(canvas, "gameState") != 0 || Phone.getBool(canvas, "pendingTurn")), 30000);
            if (Phone.getInt(canvas, "gameState") == 0) {
                screens++;
                // "Gracz N" names the player about to shoot
                assertEquals(Phone.getInt(canvas, "currentPlayer"), (Phone.getInt(canvas, "activePlayer") + 1) % 2);
            }
            Phone.key(javax.microedition.lcdui.Canvas.KEY_NUM5); // any key goes on
            if (Phone.getInt(canvas, "gameState") != 0 || !Phone.getBool(canvas, "pendingTurn")
                    || Phone.getBool(canvas, "showPlayerScreen")) // the first turn's screen may be up already
                continue;
            // From here a turn is pending and its screen is gone.
            int shooter = Phone.getInt(canvas, "currentPlayer");
            Board target = Phone.board((shooter + 1) % 2);
            // player 1 sinks four cells a turn, player 2 only misses
            for (int hit = 0; shooter == 0 && hit < 4 && Phone.getInt(canvas, "state") != 30; hit++)
                Phone.fire(Phone.cell(target, true));
            // The last hit may end the game, and then no miss follows.
            if (Phone.getInt(canvas, "state") != 30) {
                Phone.fire(Phone.cell(target, false));
                assertEquals("a miss passes the turn", (shooter + 1) % 2, Phone.getInt(canvas, "currentPlayer"));
            }
        }
        // All 20 of player 2's ship cells are sunk.
        assertEquals(0, Phone.shipsLeft(1));
        // At four hits a turn, player 1 needs five turns to sink 20 cells, and player 2 has a turn
        // between each, so 5 + 4 = 9 screens.
        assertTrue("screens: " + screens, screens >= 9);
        Phone.waitFor("the winner", () -> Phone.formText().contains("Wygrał Gracz 1"), 5000);
    }
}
