package game.framework;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas gry. Przy starcie wyświetla splash screen, jeśli jest dostępny.
 */
public class GameCanvas extends FullCanvas {

    /** gra uruchomiona */
    protected static final int STATE_RUNNING = 10;
    /** gra wstrzymana (zazwyczaj minimalizowana) */
    protected static final int STATE_PAUSED = 20;
    /**
     * The state values only need to be distinct. No code here compares them by order.
     */
    protected static final int STATE_MENU = 30;
    protected static final int STATE_SPLASH = 40;

    /**
     * These are the key codes for the Nokia soft keys. leftSoftKey defaults to the first one and
     * can be reassigned for other devices.
     */
    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;
    /**
     * kod lewego klawisza programowalnego, otwierającego menu
     */
    public static int leftSoftKey = KEY_LEFT_SOFT;
    /** ogólny stan gry */
    protected volatile int state;

    /** macierzysty Midlet */
    protected GameMidlet game;
    /** image logo */
    private static Image splashImage;

    public GameCanvas(GameMidlet game) throws Exception {
        // A missing splash image is not an error. The load failure is swallowed, and the game then
        // starts straight in the menu state.
        try {
            splashImage = Image.createImage("/splash.png");
        } catch (Exception e) {
        }
        state = splashImage == null ? STATE_MENU : STATE_SPLASH;
        this.game = game;
    }

    /**
     * Obsluga klawiatury.
     * Lewy klawisz programowalny pokazuje menu, chyba że wyświetlany jest splash.
     * @param keyCode
     */
    public void keyPressed(int keyCode) {
        // While the splash is showing, the menu key is ignored. This matters because the menu list
        // may still be under construction in the midlet thread.
        if (keyCode == leftSoftKey && state != STATE_SPLASH)
            game.showMenu();
    }
    /**
     * Wołana przy niszczeniu midletu; domyślnie nic nie robi.
     */
    public void onReady() {
    }

    /**
     * Rysuje splash screen i anuluje go przy pierwszym wywołaniu
     * @param g
     */
    public void paint(Graphics g) {
        // Clearing splashImage makes the splash draw only once. The state stays STATE_SPLASH until
        // GameMidlet.run calls showMenu.
        if (state == STATE_SPLASH && splashImage != null) {
            final int width = getWidth();
            final int height = getHeight();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            g.drawImage(splashImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
            splashImage = null;
        }
    }

    /**
     * Wstrzymuje grę
     */
    public void pause() {
        // Only a running game can be paused, and only a paused game is resumed. Menu and splash
        // states survive a hide and show unchanged.
        if (state == STATE_RUNNING)
            state = STATE_PAUSED;
    }
    /**
     * Wznawia stan gry
     */
    public void resume() {
        if (state == STATE_PAUSED)
            state = STATE_RUNNING;
    }

    /**
     * When the canvas is hidden, for example by a call or by switching screens, the game pauses.
     * It resumes when the canvas becomes visible again.
     */
    protected void hideNotify() {
        pause();
    }

    protected void showNotify() {
        resume();
    }

    /**
     * Włacza grę
     */
    public void startGame() {
        state = STATE_RUNNING;
    }

    /**
     * Ustawia stan menu
     */
    public void showMenu() {
        state = STATE_MENU;
    }

    /**
     * Pozwala subklasom narysować overlay według ich uznania.
     * @param g
     */
    public void paintOverlay(Graphics g) {
    }

}
