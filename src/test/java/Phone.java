import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs Ships in the headless host and plays it through the host's key and command path. */
class Phone {

    /**
     * Key codes the host sends for the left and right soft keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static Ships midlet;

    /** Starts the game as the host does; extra host options go before the MIDlet class. */
    static Ships start(String... options) throws Exception {
        // The classloader option comes first and the MIDlet class last; start("--rms", "file")
        // builds four arguments.
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "Ships";
        Headless.main(args);
        // The MIDlet becomes current on the host's own thread, so it is polled for.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Ships, 10000);
        midlet = (Ships) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static SeaBattleCanvas canvas() {
        return (SeaBattleCanvas) get(midlet, "canvas");
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Waits until the host's event thread has handled what was queued before, and then what that
     * queued in turn (a screen it set).
     */
    static void sync() throws InterruptedException {
        // Two rounds: the first drains the events queued before, the second what those events
        // queued in turn.
        for (int round = 0; round < 2; round++) {
            // A null context means the MIDlet has exited and no serial call would run.
            if (MIDletBridge.getMIDletContext(midlet) == null)
                return; // the game has exited
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(done::countDown);
            // Polling every 100 ms lets an exit end the wait; 200 polls are about 20 seconds.
            for (int wait = 0; !done.await(100, TimeUnit.MILLISECONDS); wait++) {
                if (MIDletBridge.getMIDletContext(midlet) == null)
                    return;
                if (wait == 200)
                    throw new AssertionError("the event thread is stuck");
            }
        }
    }

    static void key(int code) throws InterruptedException {
        access().keyPressed(code);
        sync();
    }

    /** Opens the main menu from the canvas with the left soft key. */
    static List openMenu() throws InterruptedException {
        // State 40 is taken as the splash; the soft key opens the menu only after it.
        waitFor("the canvas past the splash", () -> current() == canvas() && getInt(canvas(), "state") != 40, 10000);
        key(LEFT_SOFT);
        waitFor("the menu", () -> current() instanceof List, 5000);
        return (List) current();
    }

    /** Chooses a menu item as a player does: opens the menu unless it is shown, selects the item. */
    static void choose(int item) throws InterruptedException {
        List menu = current() instanceof List ? (List) current() : openMenu();
        // setSelectedIndex fires no command, so SELECT_COMMAND is sent through the host as a key
        // press would be.
        menu.setSelectedIndex(item, true);
        access().commandAction(List.SELECT_COMMAND, menu);
        sync();
    }

    /** OK on the Form shown. */
    static void ok() throws InterruptedException {
        access().commandAction(game.framework.Util.okCommand, current());
        sync();
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // On timeout every thread's stack is printed to show where the game hangs.
                for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
                    System.err.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()));
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * getDeclaredField sees only the class's own fields, so the superclasses are searched; a name
     * found nowhere fails the test.
     */
    static Object get(Object target, String name) {
        try {
            Class<?> type = target.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null)
                        throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object target, String name) {
        return ((Integer) get(target, name)).intValue();
    }

    static boolean getBool(Object target, String name) {
        return ((Boolean) get(target, name)).booleanValue();
    }

    static Board board(int index) {
        // boards[0] is the computer's board, fired at by the player; boards[1] is the player's
        // own.
        return ((Board[]) get(canvas(), "boards"))[index];
    }

    static int shipsLeft(int index) {
        return ((int[]) get(canvas(), "shipsLeft"))[index];
    }

    /** Short animations, so that whole games fit in the suite. */
    static void quick() {
        // These are static, so the short delays hold for every canvas in this JVM.
        SeaBattleCanvas.delayLong = 1;
        SeaBattleCanvas.delayMedium = 1;
        SeaBattleCanvas.delayShort = 1;
        SeaBattleCanvas.delayExtra = 1;
    }

    /** An unrevealed cell of the board, water or ship as asked, or null. */
    static int[] cell(Board board, boolean ship) {
        // Rows are scanned from the top left, so the same board always gives the same cell.
        for (int y = 1; y <= 10; y++)
            for (int x = 1; x <= 10; x++)
                if (!board.isRevealed(x, y) && (board.getShipLength(x, y) != 0) == ship)
                    return new int[] { x, y };
        return null;
    }

    /** Cells of the board that are ships (ship), revealed (revealed), or both. */
    static int count(Board board, boolean ship, boolean revealed) {
        int count = 0;
        for (int y = 1; y <= 10; y++)
            for (int x = 1; x <= 10; x++)
                if ((!ship || board.getShipLength(x, y) != 0) && (!revealed || board.isRevealed(x, y)))
                    count++;
        return count;
    }

    static int shipCells(Board board) {
        return count(board, true, false);
    }

    static int revealed(Board board) {
        return count(board, false, true);
    }

    /** Moves the cursor with the keys 4, 6, 2 and 8. */
    static void moveTo(int x, int y) throws InterruptedException {
        SeaBattleCanvas canvas = canvas();
        while (getInt(canvas, "cursorX") < x) key(javax.microedition.lcdui.Canvas.KEY_NUM6);
        while (getInt(canvas, "cursorX") > x) key(javax.microedition.lcdui.Canvas.KEY_NUM4);
        while (getInt(canvas, "cursorY") < y) key(javax.microedition.lcdui.Canvas.KEY_NUM8);
        while (getInt(canvas, "cursorY") > y) key(javax.microedition.lcdui.Canvas.KEY_NUM2);
    }

    /** Moves to the cell and fires with 5. */
    static void fire(int[] cell) throws InterruptedException {
        moveTo(cell[0], cell[1]);
        key(javax.microedition.lcdui.Canvas.KEY_NUM5);
    }

    /** In "1 Gracz": the game thread has handed the turn to the player, or the game is over. */
    static void waitPlayersTurn() throws InterruptedException {
        SeaBattleCanvas canvas = canvas();
        try {
            // All four fields must agree at once for the player's turn; state 30 ends the wait
            // too, as the game is over.
            waitFor("the player's turn", () -> getInt(canvas, "state") == 30 || getInt(canvas, "gameState") == 0
                    && getInt(canvas, "currentPlayer") == getInt(canvas, "humanPlayer") && getBool(canvas, "pendingTurn")
                    && getInt(canvas, "activePlayer") != getInt(canvas, "humanPlayer"), 60000);
        } catch (AssertionError e) {
            // The message carries the fields as they stood at the timeout.
            throw new AssertionError(e.getMessage() + ": state " + getInt(canvas, "state") + ", gameState " + getInt(canvas, "gameState")
                    + ", currentPlayer " + getInt(canvas, "currentPlayer") + ", pendingTurn " + getBool(canvas, "pendingTurn"));
        }
    }

    /** The text of the Form shown, or "". */
    static String formText() {
        // Gives "" rather than failing, so waitFor conditions on the text stay false until a Form
        // is shown.
        if (!(current() instanceof Form))
            return "";
        Form form = (Form) current();
        StringBuilder text = new StringBuilder(form.getTitle());
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof javax.microedition.lcdui.StringItem)
                text.append('|').append(((javax.microedition.lcdui.StringItem) form.get(i)).getText());
        return text.toString();
    }
}
