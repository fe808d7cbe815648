/*
 * Bootstraps the game: the constructor hands the display to Util, loads translated strings from
 * locale.bin, builds the menu labels and shows the subclass's canvas as a splash. Util.init and
 * Util.loadLocales must run before any Util.localize call, and menuItems must exist before
 * createMenu reads it. startApp launches a thread that builds the menu List, waits startDelay ms
 * and then moves the canvas into its menu state. Every screen uses this object as its
 * CommandListener, so commandAction routes each command by the screen it came from.
 */
package game.framework;

import java.io.InputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Bazowy Midlet gry: obsługuje menu, ustawienia, splash screen i tłumaczenia.
 */
public abstract class GameMidlet extends MIDlet implements CommandListener, Runnable {

    public static final int MODE_INTRO = 1;
    public static final int MODE_HELP = 2;
    public static final int MODE_SETTINGS = 3;
    public static final int MODE_SCORES = 4;
    public static final int MODE_ABOUT = 5;
    public static final int MODE_EXIT = 6;

    public static final int MODE_NONE = MODE_INTRO;

    /** czas wyświetlania splash screena w ms */
    protected int startDelay = 1000;

    protected String helpText = "no help, sorry";
    protected String aboutText = "about...not yet";

    /** rdzeń aplikacji po zainicjowaniu... */
    protected GameCanvas canvas;
    /** Lista obsługująca menu po zainicjowaniu... */
    protected List menuList;
    /** ekran ustawień */
    private Displayable screen;
    private ChoiceGroup settingsGroup;
    /**
     * Index 0 is vibration, 1 is sound and 2 is backlight, matching the order the items are
     * appended in createSettingsForm and read back in saveSettings.
     */
    private boolean[] settingsFlags = { true, true, true };

    /**
     * The order of these labels fixes the case numbers in onMenuItem and picks which slice of
     * m_icons.png each item gets in createMenu.
     */
    public static String[] menuItems;
    private Command backCommand;
    private Thread menuThread;

    public GameMidlet() {
        try {

            Util.init(this, Display.getDisplay(this));

            /* init tłumaczeń aplikacji */
            InputStream is = getClass().getResourceAsStream("locale.bin");
            // A relative name is resolved against the package of the concrete subclass, so
            // locale.bin must sit beside that class.
            if (is == null)
                throw new IllegalStateException("nie znaleziono pliku \"locale.bin\" w katalogu takim jak klasa " + getClass().toString());
            Util.loadLocales(is);
            System.gc();
            // With EXIT type this is the only command on the menu List; commandAction sends it to
            // showGame, so "back" from the menu returns to the canvas.
            backCommand = new Command(Util.localize("framework.backCommand"), Command.EXIT, 1);

            menuItems = new String[] { Util.localize("framework.menuKontynuuj"), Util.localize("framework.menuNowa"), Util.localize("framework.menuInstrukcje"),
                    Util.localize("framework.menuNaj"), Util.localize("framework.menuUstawienia"), Util.localize("framework.menuOgrze"),
                    Util.localize("framework.menuWyjdz") };

            // The canvas constructor tries to load /splash.png and starts in the splash state only
            // if it succeeds; otherwise it starts in the menu state.
            canvas = createCanvas();
            /* ustawia i wyświetla splash */
            Util.setScreen(canvas);
            canvas.repaint();
            Util.vibrate(10, 20);

        } catch (Exception e) {
            Util.reportError(e, "MIDletGame.<init>");
        }
    }
    public void startApp() {
        // The menu is built in a thread of its own, started once the host has the MIDlet: the host
        // finds the menu icons through the current MIDlet, which it has only after the constructor.
        if (menuThread == null) {
            /* menu jest tworzone w osobnym wątku */
            menuThread = new Thread(this);
            // The null check keeps a repeated startApp, for example after pauseApp, from building
            // the menu a second time.
            menuThread.start();
        }
    }

    public void showMenu() {
        Util.setScreen(menuList);
    }

    /**
     * Zbiorowa obsługa GUI (ekrany menu) i komend dla aplikacji
     * @param command
     * @param displayable
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Commands from non-List screens, plus the back command, land here; the settings form is
        // recognised by identity through screen, other forms only react to OK, and anything else
        // goes to the menu on OK or to the game otherwise.
        if (command == backCommand || !(displayable instanceof List)) {
            if (displayable == screen) {
                saveSettings(command);
            } else if (displayable instanceof Form) {
                if (command == Util.okCommand) {
                    onFormShown((Form) displayable);
                    Util.setScreen(menuList);
                }
            } else {
                if (command == Util.okCommand)
                    Util.setScreen(menuList);
                else
                    showGame();
            }
        } else {
            // Reached for any non-back command on the menu List, such as the implicit select.
            onMenuItem(menuList.getSelectedIndex());
        }
    }
    /**
     * Obsluga zdarzeń menu (lista)
     * @param selectedIndex
     */
    protected void onMenuItem(int selectedIndex) {
        // Case 0 only shows the canvas and keeps its state, while case 1 also switches the canvas
        // to the running state.
        switch (selectedIndex) {
        case 0:
            showGame();
            break;
        case 1:
            showGame();
            canvas.startGame();
            break;
        case 2:
            Util.showMessage(helpText, Util.localize("framework.tytulPomoc"));
            break;
        case 3:
            showHighScores();
            break;
        case 4:
            // The form is rebuilt each time from settingsFlags, so it shows the last saved
            // choices; keeping it in screen lets commandAction spot it.
            screen = createSettingsForm();
            Util.setScreen(screen);
            break;
        case 5:
            Util.showMessage(aboutText + "\n\nFramework: Jan Przykladowy", Util.localize("framework.tytulOgrze"));
            break;
        case 6:
            destroyApp(false);
            notifyDestroyed();
            break;
        }
    }
    /**
     * obsluga zdarzeń menu (settings)
     * @param command
     */
    protected void saveSettings(Command command) {
        if (command == Util.okCommand) {
            // For example vibration on, sound off and light on give flags = 1, and the lights
            // value (100 or 0) goes to Util.setLights separately.
            settingsGroup.getSelectedFlags(settingsFlags);
            int flags = 0;
            if (settingsFlags[0])
                flags |= Util.FLAG_VIBRATION;
            if (settingsFlags[1])
                flags |= Util.FLAG_SOUND;
            Util.setOptions(flags);
            Util.setLights(settingsFlags[2]);
            Util.setScreen(menuList);
        }
    }

    protected Displayable createSettingsForm() {
        Form form = new Form(Util.localize("framework.tytulUstawien"));
        settingsGroup = new ChoiceGroup(null, Choice.MULTIPLE);
        settingsGroup.append(Util.localize("framework.IWibracje"), null);
        settingsGroup.append(Util.localize("framework.IDzwiek"), null);
        settingsGroup.append(Util.localize("framework.ISwiatlo"), null);
        settingsGroup.setSelectedFlags(settingsFlags);
        form.append(settingsGroup);
        form.setCommandListener(this);
        form.addCommand(Util.okCommand);
        return form;
    }
    /**
     * Funkcja pomocnicza aby nie tworzyc zawsze komendy i listenera
     * @param title
     * @return
     */
    protected final Form createForm(String title) {
        // Forms made here send OK through commandAction, which calls onFormShown and then returns
        // to the menu.
        Form form = new Form(title);
        form.setCommandListener(this);
        form.addCommand(Util.okCommand);
        return form;
    }
    protected void onFormShown(Form form) {
    }

    protected void showHighScores() {
        Util.showMessage("nie ma hiScora", "Najlepszy");
    }

    public final void showGame() {
        Util.setScreen(canvas);
    }

    /**
     * Metoda jest wolana w trakcie inicjalizacji gry (przeciwnie do startApp()).
     * @return The GameCanvas of the application.
     */
    protected abstract GameCanvas createCanvas() throws Exception;

    /** wątek startujący grę */
    public final void run() {
        try {
            menuList = createMenu();
            // The menu is built before the wait, so the splash stays up for at least startDelay
            // ms.
            Thread.sleep(this.startDelay);
            // Leaving the splash state is what lets the left soft key in GameCanvas open the menu.
            canvas.showMenu();
            canvas.repaint();
        } catch (Exception e) {
            Util.reportError(e, "MIDletGame.run");
        }
    }

    /** Tworzy listę menu głównego */
    protected List createMenu() {
        List menu = new List(Util.localize("framework.tytulMenu"), List.IMPLICIT);

        // The strip is cut horizontally into one piece per menu label.
        final Image[] images = Util.loadImages("/m_icons.png", menuItems.length, true);
        menu.setCommandListener(this);
        menu.addCommand(backCommand);

        for (int i = 0; i < menuItems.length; i++) {
            // Image.createImage(Image) makes an immutable copy of each mutable slice.
            menu.append(menuItems[i], Image.createImage(images[i]));
        }
        return menu;
    }

    /**
     * Zatrzymuje grę
     */
    public void pauseApp() {
        // Only a running game becomes paused; the menu and splash states are left as they are.
        canvas.pause();
    }
    /**
     * Wołane przy niszczeniu Midleta.
     *
     * @param unconditional
     */
    public void destroyApp(boolean unconditional) {
        // canvas stays null if the constructor failed before createCanvas returned.
        if (canvas != null)
            canvas.onReady();
    }
}
