/*
 * Plays a ten-by-ten sea battle on a MIDP canvas, either against the computer (gameMode 0) or
 * between two players on one device (gameMode 1), with campaign levels when level is 0 or more.
 * The game thread in run() follows gameState: 3 lays out fleets in prepareTurn, 1 takes manual
 * placement from keys, 0 is shooting, and 4 drops the game for a new one. Human shots arrive on
 * the UI thread through keyPressed and fireShot, and computer shots come from autoPlay and
 * randomShot. Both move the shared cursor, board and animation fields that paintOverlay redraws
 * from. checkWin ends games, and saveGame and loadGame use three records.
 */
import game.framework.GameCanvas;
import game.framework.GameMidlet;
import game.framework.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is also the body of the game thread started in the constructor and the listener for
 * the DALEJ command on messageForm.
 */
public class SeaBattleCanvas extends GameCanvas implements Runnable, CommandListener {
    static final int MODE_NONE = 0;
    static final int MODE_SINGLE = 1;
    static final int STAGE_IDLE = 0;
    static final int STAGE_PLACE = 1;
    static final int STAGE_SHOOT = 2;
    static final int STAGE_RESULT = 3;
    static final int STAGE_END = 4;
    /**
     * Phase of the game, read by the game thread and also written from the UI thread, hence
     * volatile. Values used: -2 while loadGame runs, -1 before any game, 0 shooting, 1 manual ship
     * placement, 2 placement about to start, 3 fleets to be prepared, 4 stop the current game.
     * Animation loops return as soon as they see 4.
     */
    public volatile int gameState;
    /**
     * Cursor cell in board coordinates 1..10. keyPressed clamps it to that range after every move,
     * and the computer's shots move it too.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Pixel origin of the board. Overlay images are anchored at their bottom-right corner at
     * boardX + x * cellWidth, so column 1 starts at boardX itself.
     */
    public static int boardX = 0;
    public static int boardY = 0;
    /**
     * Left edge of the image row in the status bar, recomputed by drawStatusBar to centre that
     * row.
     */
    public static int infoPanelX = 50;
    /**
     * Direction of the computer's hunt around a hit: 1 steps x up, 2 steps x down, 3 steps y down,
     * 4 steps y up. Any other value makes randomShot end the turn without shooting.
     */
    private int shipDirection;
    /**
     * Row of huntPatterns, chosen at random in 0..7 when a hunt starts.
     */
    private int patternIndex;
    /**
     * True after the computer hit a ship without sinking it. randomShot then probes outward from
     * hitX, hitY instead of picking random cells.
     */
    private boolean hunting = false;
    /**
     * First hit cell of the current hunt. Every probe line passes through it.
     */
    private int hitX;
    private int hitY;
    /**
     * Computer's latest target cell. While hunting, the next probe steps one cell further from it
     * along shipDirection.
     */
    private int targetX;
    private int targetY;
    /**
     * Each row works as a next-direction map: a hunt starts with row[0], and after direction d
     * fails the next one is row[d]. A 5 makes randomShot end the turn. Row 1 {1, 2, 4, 5, 3} gives
     * 1, then row[1] = 2, then row[2] = 4, then row[4] = 3, then row[3] = 5.
     */
    private int[][] huntPatterns = { { 1, 2, 3, 4, 5 }, { 1, 2, 4, 5, 3 }, { 2, 3, 1, 4, 5 }, { 2, 4, 1, 5, 3 }, { 3, 2, 5, 4, 1 }, { 3, 5, 1, 4, 2 }, { 4, 2, 5, 1, 3 }, { 4, 5, 1, 2, 3 } };
    /**
     * Last shot cell per board index, starting at the centre (5, 5). Turn changes put the cursor
     * back there, and the cursor-move animation starts from it.
     */
    private int[] lastX = { 5, 5 };
    private int[] lastY = { 5, 5 };
    /**
     * Free-play fleets. The row is the fleet pattern and the columns count ships of 4, 3, 2 and 1
     * cells. Every row holds 10 ships and 20 cells; row 1 gives 3*4 + 0*3 + 1*2 + 6*1 = 20. These
     * totals match the 20 in prepareTurn and the 11 in confirmPlacement.
     */
    private int[][] patternCounts = {{1, 2, 3, 4}, {3, 0, 1, 6}, {0, 3, 4, 3}, {0, 2, 6, 2}};
    /**
     * Fleet pattern chosen per player in the menu. getShipType reports 4 instead when randomFlags
     * marks the slot as random.
     */
    private int[] chosenPatterns = { 0, 0 };
    /**
     * Copy of chosenPatterns taken in prepareTurn. Placement code reads this copy, so menu changes
     * take effect at the next game.
     */
    private int[] chosenPatternIdx = { 0, 0 };
    /**
     * When set, prepareTurn rolls a new pattern for that player at each game.
     */
    private boolean[] randomFlags = { false, false };
    /**
     * One board per player index. In gameMode 0, board 1 holds the human's ships and board 0 the
     * computer's. The shooter aims at board (currentPlayer + 1) % 2.
     */
    private Board[] boards;
    /**
     * Ship cells not yet hit, per board. Each hit decrements it, and checkWin treats 0 as that
     * board's fleet destroyed.
     */
    private int[] shipsLeft;
    /**
     * Board index of the human. prepareTurn sets it to 1 against the computer and 0 for two
     * players.
     */
    private int humanPlayer;
    /**
     * Player whose shots are being taken. It is written by both threads, so it is volatile.
     */
    private volatile int currentPlayer;
    /**
     * Previous cursor cell, kept for partial redraws. prevX 0 means nothing is pending; it cannot
     * clash with a cell because board columns start at 1.
     */
    private int prevX = 0;
    private int prevY = 0;
    /**
     * 0 plays against the computer; 1 lets two players take turns on the device.
     */
    private int gameMode;
    /**
     * Set from randomPlacement at each new game. True means every fleet is placed automatically;
     * false sends prepareTurn to manual placement through gameState 2.
     */
    private boolean firstTurn = true;
    private boolean randomPlacement = true;
    /**
     * Orientation of the ship being placed: 0 extends to higher x, 1 to lower x, 2 to higher y, 3
     * to lower y, as canPlaceShip walks them.
     */
    private int direction;
    /**
     * Length of the ship being placed, set by updateShipLength from placedCount.
     */
    private byte shipLength = 0;
    /**
     * 1-based number of the ship being placed. It ends one above the fleet's ship count.
     */
    private int placedCount = 1;
    /**
     * True while setTurn forces a repaint. This makes paintOverlay skip the range shortcut and
     * redraw the whole board.
     */
    private boolean repainting = false;
    /**
     * True while a turn is in progress, so run() does not set it up again. It is cleared when the
     * turn passes to the other side.
     */
    private volatile boolean pendingTurn;
    /**
     * Shows the black hand-over screen. The next key press clears it, and any thread spinning on
     * it then continues.
     */
    private volatile boolean showPlayerScreen = false;
    /**
     * Set by key 0 during shooting. The other board is shown with draw type 1, and FIRE only
     * leaves this mode.
     */
    private boolean markMode = false;
    /**
     * Current animation and shot-display options. In gameMode 0 on the computer's turn, only the
     * saved copies change, and switchPlayer copies them in at the start of the human's turn.
     */
    private boolean animation = true;
    private boolean showShot = true;
    private boolean savedAnimation = true;
    private boolean savedShowShot = true;
    /**
     * When true, every shot ends the turn. Otherwise a hit lets the same side shoot again.
     */
    private boolean oneShot = false;
    /**
     * Shared generator, seeded with the start time, for fleet patterns, placement and computer
     * shots.
     */
    private Random random;
    private Date startDate;
    /**
     * Index of the board on screen. Manual placement writes to it, and the animations draw on it.
     */
    int activePlayer = 0;
    /**
     * Passed to every Board drawing call. setTurn sets it: 1 for the side's own board and during
     * placement, 0 for the board being shot at.
     */
    int shipDrawType;
    public static Image[] fieldImages;
    public static Image[] hitImages;
    /**
     * Number of miss-animation frames, loaded as field0 onward. The constructor raises it for
     * narrow screens.
     */
    public static int FIELD_IMAGE_COUNT = 7;
    /**
     * Frame delays in milliseconds: delayLong per miss frame, delayShort per hit frame,
     * delayMedium per cursor step and delayExtra per sunk frame.
     */
    public static long delayLong = 200L;
    public static long delayMedium = 300L;
    public static long delayShort = 400L;
    public static long delayExtra = 500L;
    /**
     * Hit images hold hitTypeCount hit frames followed by shipTypeCount - 1 sunk frames. With 4
     * and 3 that is 4 + 3 - 1 = 6 images: hit0..hit3 for hits, and hit4 and hit5 for a sunk ship.
     */
    public static int hitTypeCount = 4;
    public static int shipTypeCount = 3;
    public static int totalHitTypes = shipTypeCount + hitTypeCount - 1;
    public static Image selectImage;
    public static Image arrowLeftImage;
    public static Image arrowRightImage;
    public static Image arrowUpImage;
    public static Image arrowDownImage;
    public static Image moveVerticalImage;
    public static Image moveHorizontalImage;
    public static Image oneImage;
    public static Image noImage;
    public static Image rozImage;
    public static Image playerImage;
    public static Image shootImage;
    public static Image enemyImage;
    public static Image gameImage1;
    public static Image gameImage2;
    public static Image backgroundImage;
    public static Image statusImage;
   /**
    * Animation being drawn: 0 none, 1 miss, 2 hit, 3 sunk ship, 5 cursor move, 8 short flash when
    * animation is off. Apart from forced repaints, paintOverlay skips its full redraw while this
    * is 1, 2, 3, 5 or 8.
    */
   private int animState = 0;
    /**
     * While loadPending or savePending is set, paintOverlay draws only drawOverlay, and
     * drawOverlay carries out the resume or the save.
     */
    public boolean loadPending = false;
    public volatile boolean savePending = false;
    /**
     * Set when the first player finishes manual placement in gameMode 1, so the hand-over screen
     * names player 2.
     */
    public boolean gameOverFlag = false;
    private boolean unusedFlag = false;
    private Thread gameThread;
    public static boolean debugFlag = false;
    /**
     * Buffers for saveGame and loadGame. The output buffer is reset and reused for each of the
     * three records.
     */
    private DataOutputStream saveOut;
    private DataInputStream saveIn;
    private ByteArrayOutputStream saveBytesOut;
    private ByteArrayInputStream saveBytesIn;
    /**
     * run() spins until startGame or advanceTurn sets this.
     */
    private volatile boolean tickReady = false;
    /**
     * False while randomShot is working on a shot.
     */
    private boolean turnDone = true;
    /**
     * Set after a load. The next waitIfHidden call then switches the canvas state to running,
     * once.
     */
    private boolean resumeFlag = false;
    /**
     * Redraw range for manual placement, set by computeRange. As paintOverlay's loops use them,
     * Top and Bottom bound x and Left and Right bound y.
     */
    private int selRangeTop;
    private int selRangeLeft;
    private int selRangeBottom;
    private int selRangeRight;
    /**
     * True when a redraw range is waiting for the next paint. paintOverlay clears it after drawing
     * the range.
     */
    private boolean rangeActive;
    /**
     * Set when the range is split into two edge strips along x or y instead of one block.
     */
    private boolean rangeWrapX;
    private boolean rangeWrapY;
    /**
     * Asks the next large-screen paint to recompute zoomOffset from cursorY instead of scrolling
     * by one cell.
     */
    private boolean needsZoom;
    private int unusedCount = 0;
    /**
     * One cell height with a sign, set by setScroll; it is positive for a downward move. The
     * large-screen paint moves the board by its negative.
     */
    private int scrollOffset = 0;
    /**
     * Lets the next large-screen paint adjust the vertical scroll. That paint clears it.
     */
    private boolean needsRedraw = false;
    /**
     * Off-screen board, twice the screen height, used only on large screens so the board can be
     * drawn shifted up.
     */
    private Image boardBuffer;
    /**
     * Current vertical offset of boardBuffer on screen. Each large-screen paint adds its scroll
     * step to it.
     */
    private int zoomOffset = 0;
    /**
     * -1 means free play. 0 to 4 selects the campaign level, its fleets in patternCountsAll and
     * its text in winTexts.
     */
    public int level = -1;
    /**
     * Fleets used when level >= 0, indexed [player][level][ship size column]. The columns
     * follow the same 4, 3, 2, 1 order as patternCounts.
     */
    private int[][][] patternCountsAll = {
		  { 
		      { 0, 1, 2, 0 },
		      { 1, 1, 2, 0 },
		      { 2, 1, 2, 2 },
		      { 0, 2, 2, 2 },
		      { 1, 2, 4, 3 },
		  },
		  {
		      { 1, 0, 0, 0 },
		      { 0, 0, 3, 2 },
		      { 0, 0, 6, 3 },
		      { 0, 2, 4, 4 },
		      { 1, 1, 6, 6 },
		  }
            };
    /**
     * Campaign texts, indexed by level, shown after the player clears board 0 on that level. The
     * last one ends the campaign.
     */
    private String[] winTexts = {
		"Gratulacje komandorze! Pomimo zaskoczenia udało Ci się powstrzymać nieprzyjacielskiego raidera."
		+"Twoje kolejne zadanie to rozbicie bandy piratów w rejonie pasa asteroidów.",
  	        "Dzięki Twojej eskadrze pas asteroidów został oczyszczony z piratów."
                +" Twoje kolejne zadanie to konwojowanie transportowców lecących na jeden z księżyców Jowisza.", 
	        "Konwój bezpiecznie dotarł do celu. Zeznania rozbitków podniesionych z wraków pirackich okrętów pozwoliły zlokalizować w przybliżeniu ich główna bazę. Odszukaj ją.",
 	        "Pomimo ataku przeciwnika udało Ci się zlokalizować siedlisko piratów. Czas przystąpić do finalnego ataku. Powodzenia!", 
                "Gratulacje! Udało Ci się zniszczyć największą bazę piracką w układzie słonecznym i co więcej pryzowe z odzyskanych towarów uczyniło cię naprawdę bogatym człowiekiem." 
	     };
    /**
     * Form shown between campaign levels. Its only command reaches commandAction, which starts the
     * next level.
     */
    private Form messageForm;
    public static final int SCREEN_ID = 4;
    /**
     * Selects the buffered, scrolling paint path. It is false for screens 120, 128 or 176 pixels
     * wide.
     */
    private static boolean largeScreen = true;
    private static final boolean DEBUG_FLAG = false;
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_WHITE = 0xFFFFFF;
	/**
	 * Counts calls to startGame.
	 */
	public static int turnCounter = 0;

    /**
     * Loads images for the screen width, sets up the boards and the message form, and starts the
     * game thread, which waits until tickReady is set.
     */
    public SeaBattleCanvas(GameMidlet midlet) throws Exception {
        super(midlet);
        Util.setOptions(Util.FLAG_SOUND | Util.FLAG_VIBRATION);
        try {
            // Widths 120 and 128 use 8 miss frames with 3 hit and 4 ship frames. Width 176 uses
            // 12, 5 and 5, so 5 + 5 - 1 = 9 hit images. Other widths take the buffered path, with
            // frame counts chosen by Ships.colorMode.
            if (getWidth() != 128 && getWidth() != 120) {
                if (getWidth() != 176) {
                    largeScreen = true;
		    if(Ships.colorMode) {
                       hitTypeCount = 4;
                       shipTypeCount = 3;
                    } else {
                       hitTypeCount = 3;
                       shipTypeCount = 4;
                    }
                    totalHitTypes = shipTypeCount + hitTypeCount - 1;
                } else {
                    largeScreen = false;
                    FIELD_IMAGE_COUNT = 12;
                    hitTypeCount = 5;
                    shipTypeCount = 5;
                    totalHitTypes = shipTypeCount + hitTypeCount - 1;
                }
            } else {
                largeScreen = false;
                FIELD_IMAGE_COUNT = 8;
                hitTypeCount = 3;
                shipTypeCount = 4;
                totalHitTypes = shipTypeCount + hitTypeCount - 1;
            }
            // Image files are numbered from 0, so a FIELD_IMAGE_COUNT of 8 loads field0.png to
            // field7.png.
            fieldImages = new Image[FIELD_IMAGE_COUNT];
            hitImages = new Image[totalHitTypes];
            for (int i = 0; i < FIELD_IMAGE_COUNT; i++) {
                fieldImages[i] = Image.createImage("/field" + i + ".png");
            }
            for (int i = 0; i < totalHitTypes; i++) {
                hitImages[i] = Image.createImage("/hit" + i + ".png");
            }
            selectImage = Image.createImage("/select.png");
            noImage = Image.createImage("/no.png");
            arrowLeftImage = Image.createImage("/l.png");
            arrowRightImage = Image.createImage("/r.png");
            arrowUpImage = Image.createImage("/u.png");
            arrowDownImage = Image.createImage("/d.png");
            moveVerticalImage = Image.createImage("/mv.png");
            moveHorizontalImage = Image.createImage("/mh.png");
            oneImage = Image.createImage("/one.png");
            rozImage = Image.createImage("/roz.png");
            playerImage = Image.createImage("/gracz.png");
            shootImage = Image.createImage("/strzel.png");
            enemyImage = Image.createImage("/wrog.png");
            gameImage1 = Image.createImage("/g1.png");
            gameImage2 = Image.createImage("/g2.png");
            statusImage = Image.createImage("/statkicyfry.png");
            backgroundImage = Image.createImage("/background.png");
        } catch (Exception ex) {
            Util.reportError(ex, "Brak rysunku");
        }
        boards = new Board[2];
        boards[0] = new Board();
        boards[1] = new Board();
        shipsLeft = new int[2];
        random = new Random();
        startDate = new Date();
        messageForm = new Form("");
        messageForm.addCommand(new Command("DALEJ", Command.OK, 1));
        messageForm.setCommandListener(this);
        // Centres ten cells across the screen; on large screens the board is shifted right by half
        // the status image width. With width 240, 20-pixel cells and a 40-pixel status image: (240
        // - 200 + 40) / 2 = 40.
        if(largeScreen){
       	  boardX = (getWidth() - fieldImages[0].getWidth() * 10 + statusImage.getWidth())/2;
        } else {
       	  boardX = (getWidth() - fieldImages[0].getWidth() * 10)/2;
        }
        if(largeScreen){
           // Twice the screen height, so the whole board fits in the buffer even when the screen
           // shows only part of it.
           boardBuffer = Image.createImage(getWidth(), 2*getHeight());
        }
        gameMode = 0;
        gameState = -1;
        firstTurn = true;
        // Seeding with the current time gives different fleets and shots on each run.
        random.setSeed(startDate.getTime());
        // The thread starts now but does nothing until startGame sets tickReady.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Compares with the superclass state; only the menu state counts as not running.
     */
    public boolean isRunning() {
        return state != STATE_MENU;
    }

    /**
     * Starts or restarts a game from the menu, the level form or loadGame. If a game already ran
     * (gameState not -1), it sets 4, which makes animation loops return and run() prepare a fresh
     * game. On the very first game, gameState goes from -1 to 3 directly. While loading, only the
     * superclass start runs, and gameState stays as loadGame set it.
     */
    public void startGame() {
	        turnCounter++;
        gameOverFlag = false;
        selRangeTop= 0;
        selRangeLeft = 0;
        selRangeBottom = 0;
        selRangeRight=0;
        rangeActive = false;
        if(!loadPending && gameState!=-1) {
           gameState = 4;
        }
	// After the first check, gameState is 4 or -1 here, so boards are cleared here only on the
	// first game. Later games are cleared in prepareTurn.
	if (!loadPending && gameState!=4) {
           boards[0].reset();
           boards[1].reset();
        }
        super.startGame();
        if (!loadPending) {
        
            if (gameState == -1) {
                gameState = 3;
            }
            
            if (gameState != 4) {
                gameState = 3;
            }
	    // Releases the spinning run loop.
	    tickReady=true;
	}
        
    }

    public void setLevel(int i) {
	    level = i;
    }
  
    /**
     * Runs on the game thread in state 3. It fixes the fleets for the game, resets both boards and
     * the hunt, then lays out fleets and sets the next state: 0 to shoot at once, or 1 or 2 for
     * manual placement.
     */
    private void prepareTurn() {

	   activePlayer = 1;
            // Random fleet slots get a fresh pattern in 0..3 for every game.
            if (randomFlags[0]) {
                chosenPatterns[0] = Math.abs(random.nextInt()) % 4;
            }
            if (randomFlags[1]) {
                chosenPatterns[1] = Math.abs(random.nextInt()) % 4;
            }
            // shipsLeft counts cells, so each column of the level row is weighted by its ship size
            // 4, 3, 2, 1. Board 0's total comes from player 1's row, because runCpuSequence fills
            // board 0 from player 1's fleet in gameMode 0.
            if(level >= 0) {
            	int sum=0;
            	for ( int i2 = 0; i2 < 4; i2++) {
                    // For example, level 0 for player 1 gives 1*4 + 0 + 0 + 0 = 4.
                    sum += patternCountsAll[1][level][i2] * (4 - i2);
                 }
	       	 shipsLeft[0] = sum;
            	sum=0;
            	for ( int i2 = 0; i2 < 4; i2++) {
                    sum += patternCountsAll[0][level][i2] * (4 - i2);
                 }
	      	 shipsLeft[1] = sum;
            } else {
                // Every free-play pattern totals 20 cells.
                shipsLeft[0] = 20;
                shipsLeft[1] = 20;
            }
            chosenPatternIdx[0] = chosenPatterns[0];
            chosenPatternIdx[1] = chosenPatterns[1];
            boards[0].reset();
            boards[1].reset();
            // firstTurn true means automatic placement for every fleet.
            firstTurn = randomPlacement;
            shipDirection = 0;
            showPlayerScreen = false;
            pendingTurn = false;
            currentPlayer = 0;
            hunting = false;
            cursorX = 5;
            cursorY = 5;
            prevX = 0;
        // The human is board 1 against the computer and board 0 in two-player games.
        if (gameMode == 0) {
            humanPlayer = 1;
        } else {
            humanPlayer = 0;
        }
            // Placement is drawn with serviceRepaints, so this waits until the canvas is on
            // screen.
            while (!isShown()) {
                Thread.yield();
            }
        // Against the computer, board 0 gets the computer's fleet at once. The human's board 1 is
        // filled too when placement is automatic; otherwise state 2 hands it to startPlayerTurn.
        if (gameMode == 0) {
            runCpuSequence((humanPlayer+1)%2);
            if (firstTurn) {
                runCpuSequence(humanPlayer);
                // gameState 4 means a restart was requested during placement. Returning lets run()
                // begin again.
                if (gameState == 4) {
                    return;
                }
                gameState = 0;
            } else {
                gameState = 2;
            }
        } else if (gameMode == 1) {
            // Two players: the hand-over screen shows first, and this thread spins until a key
            // press in keyPressed clears it. With automatic placement, board 0 is filled here, and
            // the key that dismisses the next hand-over screen fills board 1 and starts shooting.
            showPlayerScreen = true;
            repaint();
            serviceRepaints();
            while (showPlayerScreen) {
            }
            if (firstTurn) {
               runCpuSequence(0);
               if (gameState == 4) {
                  return;
               }
                gameState = 1;
                showPlayerScreen = true;
                repaint();
                serviceRepaints();
            } else {
                gameState = 2;
            }
        }
    }

    /**
     * Game thread loop. It spins until tickReady, turns a stop request or a fresh start into fleet
     * preparation, then dispatches on gameState: 2 starts manual placement, 1 idles while keys
     * place ships, and 0 starts a turn whenever pendingTurn is clear.
     */
    public void run() {
        try {
        while (true) {
          if(!tickReady) continue;
          
              // A stop request (4) becomes a new preparation on this pass.
              if(gameState==4) gameState=3;
              
              if(gameState==-1) {
              
                gameState = 3;
              }
	     if (gameState == 3) {
                prepareTurn();
             }
	     
            // prepareTurn returns with 4 when a restart came during placement. The next pass turns
            // it into 3.
            if (gameState == 4) { 
                continue;
            }	
            while (gameState == 3) {
            }
	    
            // startPlayerTurn moves the state to 1, so this branch runs once per placement.
            if (gameState == 2) {
                if (gameMode == 0) {
                    startPlayerTurn(humanPlayer);
                } else {
                    startPlayerTurn(0);
                }
		continue;
            }
            if(gameState==1) continue;
	    // Two players: the hand-over screen is raised, then switchPlayer sets up the next
	    // shooter's view and marks the turn pending. The screen stays until a key is pressed.
	    if ((gameState == 0) && (gameMode == 1) && !pendingTurn) { 
                    showPlayerScreen=true;
		    repaint();
		    serviceRepaints();
		    switchPlayer(currentPlayer);
            }
	    // Against the computer, the human's turn only needs the view set up, since its shots come
	    // from keyPressed. The computer's turn runs to its end inside autoPlay.
	    if (gameMode == 0 && gameState == 0 && !pendingTurn) {
                        waitIfHidden();
			if(currentPlayer==humanPlayer) {
  		           switchPlayer(humanPlayer);
                        } else {
		           autoPlay();
                        }
		}
        } 
        } catch (Exception e) {
                 // The try encloses the whole loop, so an exception is reported and the game
                 // thread stops.
                 Util.reportError(e);
        }
}

    /**
     * Human shot at the cursor. It is called from keyPressed on the UI thread, so its animations
     * hold up key handling until they finish. Board.shoot codes branched on: 1 is a miss,
     * otherwise a hit, with 3 meaning the ship is sunk.
     */
    public void fireShot() {
        boolean isRevealed;
        // Remembers the shot on the target board, so that side's next cursor starts there.
        lastX[(currentPlayer+1)%2] = cursorX;
        lastY[(currentPlayer+1)%2] = cursorY;
        isRevealed = boards[(currentPlayer+1)%2].isRevealed(cursorX, cursorY);        
	// Shooting a revealed cell only plays the error tone, and the turn does not change.
	if(isRevealed)  {
	   playSound(12);
	   return;
    	} 
	// A miss passes the turn. Clearing pendingTurn lets run() set up the other side.
	if(boards[(currentPlayer+1)%2].shoot(cursorX,cursorY)==1) {
		animateShot(cursorX, cursorY, 1);
        	pendingTurn = false;
                currentPlayer = (currentPlayer + 1) % 2;
	} else if (!isRevealed) {
            // Every hit removes one cell from the target board's count.
            shipsLeft[(currentPlayer+1)%2]--;
            animateShot(cursorX, cursorY, 2);
   		if(boards[(currentPlayer+1)%2].shoot(cursorX,cursorY)==3) {
                     // A zero from hasFreeNeighboursX selects a ship along x, animated from
                     // findShipStart on row cursorY. Otherwise the ship runs along y from
                     // findShipStart in column cursorX.
                     if(boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY)==0)
                         animateHit(boards[(currentPlayer+1)%2].findShipStart(cursorX,cursorY),cursorY,boards[(currentPlayer+1)%2].getShipLength(cursorX,cursorY),boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY));
   			 else 
                         animateHit(cursorX,boards[(currentPlayer+1)%2].findShipStart(cursorX,cursorY),boards[(currentPlayer+1)%2].getShipLength(cursorX,cursorY),boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY));
                    }

             // With one shot per turn, a hit passes the turn as well.
             if(oneShot) {
        	pendingTurn = false;
                currentPlayer = (currentPlayer + 1) % 2;
            }
    	}
        // Checked after every shot, misses included, after the one-second pause in checkWin.
        checkWin();
   }

   /**
    * Sunk-ship animation. With the animation off it draws one frame. Otherwise it steps through hit
    * images hitTypeCount .. hitTypeCount + shipTypeCount - 2.
    */
   public void animateHit(int startX, int startY, int length, int freeNeighbours) {
	// Sound code 0: low tone with a long vibration.
	playSound(0);
        // Without animation, it draws one frame of the sunk overlay using frame index
        // shipTypeCount - 1, then a plain redraw, then a one-second hold. A stop request
        // (gameState 4) skips all of it.
        if (!animation) {
                waitIfHidden();
		if (gameState != 4) {
			animState = 3;
		        prevX = 0;
            	 	boards[activePlayer].setCursorAndSize(startX, startY, shipTypeCount-1, length, freeNeighbours);
            		repaint();
	    		serviceRepaints();
                	animState = 0;
			prevX = 0;
                	repaint();
	    		serviceRepaints();
                	pause(1000);
		return;
		} else {
			return;
		}
        }
	
        // Frames run from hitTypeCount upward. With 4 hit and 3 ship frames, that is frames 4 and
        // 5, at 500 ms each.
        animState = 3;
        for (int i = 0; i < shipTypeCount-1; i++) {
                waitIfHidden();
		if (gameState != 4) {
                	boards[activePlayer].setCursorAndSize(startX, startY, i+hitTypeCount, length, freeNeighbours);
            		repaint();
	    		serviceRepaints();
                	pause(delayExtra);
		} else {
			return;
		}
        }
        // Short pauses around the final redraw. animState 0 and prevX 0 there make paintOverlay
        // redraw the whole board.
        pause(delayLong);
        animState = 0;
	prevX = 0;
        repaint();
	serviceRepaints();
        pause(delayLong);

    }

    /**
     * Shot animation. shotType 1 = miss, 2 = hit, 5 = move the cursor from the last shot to (x,
     * y). With the animation off, types 1 and 2 show a short flash (animState 8) instead: 1
     * s on player 0's turn, 0.5 s otherwise.
     */
    public void animateShot(int x, int y, int shotType) {
	// Sound codes follow shot types: 1 is a double tone and 2 a tone with a short vibration.
	// playSound has no case for 5.
	playSound(shotType);
        if (!animation && shotType != 5) {
                waitIfHidden();
		if (gameState != 4) {
        		cursorX = x;
        		cursorY = y;
			animState = 8;
                        repaint();
	    		serviceRepaints();
			if(currentPlayer==0) pause(1000); else pause(500);
			animState = 0;
                        repaint();
	    		serviceRepaints(); 
		return;
		} else {
			return;
		}
        }
        // paintOverlay reads animState to choose which overlay to draw for each frame.
        animState = shotType;
        if (shotType == 1) {
        // Miss: every field frame in turn, 200 ms each. Seven frames take 1.4 s plus the final 200
        // ms.
        for (int i = 0; i < FIELD_IMAGE_COUNT; i++) {
                waitIfHidden();
		if (gameState != 4) {
                	boards[activePlayer].setCursor(x, y, i);
                	repaint();
	    		serviceRepaints();
                	pause(delayLong);
		} else {
			return;
		}
        }	
        pause(delayLong);
        animState = 0;
        }
        if (shotType == 2) {
            // Hit: hitTypeCount frames at 400 ms each. Four frames take 1.6 s plus the final 400
            // ms.
            for (int i = 0; i < hitTypeCount; i++) {
                    waitIfHidden();
		  if (gameState != 4) {
		    boards[activePlayer].setCursor(x, y, i);
                    repaint();
	    	    serviceRepaints();
                    pause(delayShort);
                  } else {
			return;
                  }
                }
            pause(delayShort);
            animState = 0;
        }
	// When the shot is not shown, the cursor jumps straight to the target. needsZoom makes
	// the next paint centre it.
	if (!showShot) {
        	animState = 0;
            if (shotType == 5) {
                cursorX = x;
                cursorY = y;
            }
            needsRedraw = true;
            needsZoom = true;
	} else {
        if (shotType == 5) {
            // move the cursor step by step towards the target, first horizontally, then vertically
            if (x > lastX[activePlayer]) {
                // Each step draws one cell: going from 5 to 8 shows columns 5, 6, 7 and 8, at 300
                // ms each. prevX lets paint redraw only the new cell and the one left behind.
                for (int i = lastX[activePlayer]; i <= x; i++) {
                    waitIfHidden();
		   if (gameState != 4) { 
                    	prevX = cursorX;
                    	cursorX = i;
                    	repaint();
	    		serviceRepaints();
		    	// Every fourth column or row calls applyLights.
		    	if(i%4==0) applyLights(); 
                    	pause(delayMedium);
		    } else {
				return;
        	    }
                }
            } else {
                for (int i = lastX[activePlayer]; i >= x; i--) {
                    waitIfHidden();
		  if (gameState != 4) {
                    	prevX = cursorX;
                    	cursorX = i;
                    	repaint();
	    		serviceRepaints();
		    	if(i%4==0) applyLights(); 
                    	pause(delayMedium);
		    } else {
				return;
		    }
                }
            }
            // The horizontal leg ends here, and the vertical leg starts from the stored row.
            lastX[activePlayer] = cursorX;
            if (y > lastY[activePlayer]) {
                for (int i2 = lastY[activePlayer]; i2 <= y; i2++) {
                    waitIfHidden();
		 if (gameState != 4) {
                    // setScroll and needsRedraw let the large-screen paint scroll one cell with
                    // the cursor.
                    setScroll(1);
                    needsRedraw = true;
                    prevY = cursorY;
                    prevX = cursorX;
                    cursorY = i2;
                    repaint();
	    	    serviceRepaints();
		    if(i2%4==0) applyLights(); 
                    pause(delayMedium);
		 } else {
				return;
		 }
                }
            } else {
                for (int i3 = lastY[activePlayer]; i3 >= y; i3--) {
                    waitIfHidden();
		    if (gameState != 4) {
                    	setScroll(-1);
                    	needsRedraw = true;
                    	prevY = cursorY;
                    	prevX = cursorX;
                    	cursorY = i3;
                        repaint();
	  	        serviceRepaints();
		    	if(i3%4==0) applyLights(); 
                    	pause(delayMedium);
		     } else {
				return;
		     }
                }
            }
            lastY[activePlayer] = cursorY;
            animState = 0;
	}
        }

    }

    /**
     * Sleeps the calling thread. An interruption is reported, and the pause ends early.
     */
    private void pause(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception ex) {
            Util.reportError(ex);
        }
    }

    /**
     * Key handling on the UI thread, in this order: the computer's turn blocks keys, the hand-over
     * screen swallows one key, and soft keys open the menu or start a game. On a human turn, keys
     * move the cursor, shoot, place or rotate a ship, or toggle mark mode.
     */
    public void keyPressed(int i) {
	// Against the computer, currentPlayer 0 during shooting is the computer's turn.
	if(gameMode == 0 && gameState == 0 && currentPlayer == 0) {
	    return;
	}
        // With the animation and the shot both off, soft keys are swallowed in the computer's turn.
        if(!animation && !showShot  && gameMode == 0 && currentPlayer == 0)  {
	    if ((i == KEY_LEFT_SOFT || i == KEY_RIGHT_SOFT) && i != leftSoftKey && state==STATE_RUNNING) {
		return;
            }
	    if(i == leftSoftKey) {
		return;
            }
        }
        // The dismissing key does nothing else. In a two-player game with automatic placement,
        // dismissing the screen in state 1 fills board 1 and starts shooting.
        if (showPlayerScreen) {
            showPlayerScreen = false;
            if (firstTurn) {
                if (gameState == 1) {
                    runCpuSequence( 1 );
                    gameState = 0;
                    setTurn( (activePlayer + 1) % 2, 0 );
                } else {
                    repaint();
                    serviceRepaints();
                }
            } else {
                repaint();
                serviceRepaints();
            }
            return;
        } else if ((i == KEY_LEFT_SOFT || i == KEY_RIGHT_SOFT) && i != leftSoftKey && state==STATE_RUNNING) {
	    game.showMenu();
	} else {
       super.keyPressed(i);
       
        if(i == leftSoftKey) {
	   return;
        }	
       // From the menu, the same key starts a game.
       if ((i == KEY_LEFT_SOFT || i == KEY_RIGHT_SOFT) && i != leftSoftKey  && state==STATE_MENU) {
          startGame();
       }
        // Moves are allowed on a running game in two-player mode or on the human's turn, and
        // during manual placement regardless of state.
        if(state==STATE_RUNNING && (gameMode!=0 || currentPlayer == humanPlayer) || gameState==1) {
        // During shooting, the old cell is kept so paint can redraw just two cells. Placement uses
        // the computeRange area instead.
        if (gameState != 1) {
            prevX = cursorX;
            prevY = cursorY;
        }
         try { 
        int gameAction = getGameAction(i);
	// moveCode tells computeRange which cells to redraw: 1 left, 2 right, 3 up, 4 down, 5 up-left,
	// 6 down-left, 7 up-right, 8 down-right, 9 rotate.
	int moveCode = 0;
        if (gameAction == LEFT || i == KEY_NUM4) {
            cursorX--;
	    moveCode=1 ;
        } else if (gameAction == RIGHT || i == KEY_NUM6) {
            cursorX++;
		moveCode=2;
        } else if (gameAction == UP || i == KEY_NUM2) {
            setScroll(-1);
            needsRedraw = true;
            cursorY--;
		moveCode=3;
        } else if (gameAction == DOWN || i == KEY_NUM8) {
            setScroll(1);
            needsRedraw = true;
            cursorY++;
		moveCode=4;
        } else if (gameAction == FIRE || i == KEY_NUM5) {
	    // FIRE shoots in state 0 unless mark mode is on. In mark mode it only leaves that mode and
	    // shows the target board again.
	    if(gameState == 0 && !markMode) {fireShot();}
            if (markMode) {
                markMode = false;
                setTurn( (activePlayer + 1) % 2, 0 );
		return;
            }
            if (gameState == 1) {
                confirmPlacement();
            }
        } else if (i == KEY_NUM1) {
            setScroll(-1);
            needsRedraw = true;
            cursorY--;
            cursorX--;
		moveCode=5;
	} else if (i == KEY_NUM7) {
            setScroll(1);
            needsRedraw = true;
            cursorY++;
            cursorX--;
		moveCode=6;
	} else if (i == KEY_NUM3) {
            setScroll(-1);
            needsRedraw = true;
            cursorY--;
            cursorX++;
		moveCode=7;
	} else if (i == KEY_NUM9) {
            setScroll(1);
            needsRedraw = true;
            cursorY++;
            cursorX++;
		moveCode=8;
	} else if (i == KEY_NUM0) {
		// Outside shooting, key 0 rotates through 0, 2, 1, 3 and back to 0: higher x, higher y,
		// lower x, lower y. During shooting it toggles mark mode.
		if(gameState!=0) {
                   // rotate the ship being placed
                   if (direction < 2) 
                      direction = (direction+2)%4;
		    else if (direction == 2) 
                      direction = 1;
		    else if (direction == 3) 
                      direction = 0;
		      moveCode=9;
		      needsRedraw = true;
		      needsZoom = true;
            } else if(gameState == 0) {
                    if(markMode) {
			    markMode = false;
			    setTurn( (activePlayer + 1) % 2, 0 );
			    return;
		    } else {
			    markMode = true;
			    setTurn( (activePlayer + 1) % 2, 1);
			    return;
		    }
		  }
        }

        // Both branches clamp the cursor to 1..10.
        if(gameState == 0) {
		if(cursorX>10) {cursorX = 10;}
		if(cursorX<1) {cursorX = 1;}
		if(cursorY>10) {cursorY = 10;}
		if(cursorY<1) {cursorY = 1;}
        } else {
		if(cursorX>10) {cursorX = 10;}
		if(cursorX<1) {cursorX = 1;}
		if(cursorY>10) {cursorY = 10;}
		if(cursorY<1) {cursorY = 1;}
       }
        // During placement, only the cells around the ship are redrawn.
        if ((gameState != 0) && !showPlayerScreen) {
		computeRange(cursorX,cursorY,shipLength,direction,moveCode);       
	}
	   repaint();
	   serviceRepaints();
         } catch (Exception e) {
		Util.reportError(e,"keyPressed");
	 }
        }
    }
 }


    /**
     * Starts a human turn. It applies the saved option flags, moves the cursor to the last shot on
     * the target board, and shows that board with draw type 0.
     */
    private void switchPlayer(int fixPlayer) {
        gameState = 0;
        waitIfHidden();
        showShot = savedShowShot;
        animation = savedAnimation;
        cursorX = lastX[(currentPlayer + 1) % 2];
        cursorY = lastY[(currentPlayer + 1) % 2];
        setTurn( (currentPlayer + 1) % 2, 0 );
        pendingTurn = true;
        // A shot that missed while the turn was handed over has passed it on already.
        if (currentPlayer != fixPlayer) pendingTurn = false;
    }

    /**
     * Plays the computer's turn on the game thread. It shows the human's board with draw type 1,
     * then shoots until randomShot reports the turn over or a game end returns to the menu.
     */
    private void autoPlay() {
        gameState = 0;
        cursorX = lastX[humanPlayer];
        cursorY = lastY[humanPlayer];
        pendingTurn = true;
        setTurn( humanPlayer, 1 );
        boolean shootAgain;
        do {
            shootAgain = randomShot();
            // In "Jeden Strzał" a hit ends the turn too, so it may have been the winning shot.
            if (shootAgain || oneShot) {
                checkWin();
            }
        } while (shootAgain && state != STATE_MENU);
        // The turn passes only after the computer's shooting stops; after its win the loop waits
        // for a new game.
        currentPlayer = (currentPlayer + 1) % 2;
        // After a game end, pendingTurn stays true, so run() starts no further turn.
        pendingTurn = state == STATE_MENU;
    }

    // Computer shot: a random free cell, or, after a hit, the neighbouring cells in the chosen pattern order.
    // Returns true when the computer shoots again.
    private boolean randomShot() {
            // Holds while a save runs, so the board is not changed while it is being written.
            while (savePending) {
		}
            turnDone = false;
            waitIfHidden();
            if (!hunting) {
                // Picks random 1..10 coordinates until it finds a cell not yet revealed.
                targetX = Math.abs(random.nextInt()) % 10 + 1;
                targetY = Math.abs(random.nextInt()) % 10 + 1;
                while (boards[humanPlayer].isRevealed(targetX, targetY)) {
                    targetX = Math.abs(random.nextInt()) % 10 + 1;
                    targetY = Math.abs(random.nextInt()) % 10 + 1;
                }
                prevX = cursorX;
                prevY = cursorY;
                // Moves the cursor to the target, then stores the target as the last shot for the
                // board on screen.
                animateShot( targetX, targetY, 5 );
                lastX[activePlayer] = targetX;
                lastY[activePlayer] = targetY;
                // Result codes: 1 is a miss and ends the turn, 3 sinks a ship, and 2 hits without
                // sinking and starts a hunt.
                if (boards[humanPlayer].shoot(targetX, targetY)==1) {
                      animateShot( targetX, targetY, 1 );
                    turnDone = true;
                    return false;
                } else if (boards[humanPlayer].shoot(targetX, targetY)==3) {
                    animateShot( targetX, targetY, 2 );
 		    // Same sunk-ship orientation test as in fireShot, taken at the cursor cell.
 		    if(boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY)==0)
                        animateHit(boards[(currentPlayer+1)%2].findShipStart(cursorX,cursorY),cursorY,boards[(currentPlayer+1)%2].getShipLength(cursorX,cursorY),boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY));
   			 else 
                         animateHit(cursorX,boards[(currentPlayer+1)%2].findShipStart(cursorX,cursorY),boards[(currentPlayer+1)%2].getShipLength(cursorX,cursorY),boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY));
                    lastX[activePlayer] = targetX;
                    lastY[activePlayer] = targetY;
                    shipsLeft[(currentPlayer+1)%2]--;
                    // A sunk ship ends any hunt, so the next shot is random again.
                    hunting = false;
                    turnDone = true;
                    if (oneShot) {
                        return false;
                    }
                    return true;
                } else if (boards[humanPlayer].shoot(targetX, targetY)==2) {
                    hunting = true;
                    hitX = targetX;
                    hitY = targetY;
                    // The hunt pattern is chosen once per hit ship, and the first direction is
                    // that row's entry 0.
                    patternIndex = Math.abs(random.nextInt()) % 8;
                    shipDirection = huntPatterns[patternIndex][0];
                    shipsLeft[(currentPlayer+1)%2]--;
                    animateShot( targetX, targetY, 2 );
                    lastX[activePlayer] = targetX;
                    lastY[activePlayer] = targetY;
                    turnDone = true;
                    if (oneShot) {
                        return false;
                    }
                    return true;
                }
            } else if (hunting) {
                
                // Steps on from the last probe while keeping the other coordinate on the first
                // hit. With a first hit at (4, 6) and direction 1, the probes are (5, 6), (6, 6)
                // and so on.
                if (shipDirection == 1) {
                    targetX++;
                    targetY = hitY;
                } else if (shipDirection == 2) {
                    targetX--;
                    targetY = hitY;
                } else if (shipDirection == 3) {
                    targetY--;
                    targetX = hitX;
                } else if (shipDirection == 4) {
                    targetY++;
                    targetX = hitX;
                } else {
                    turnDone = true;
                    return false;
                }
                // A revealed cell ends this line. The target goes back to the first hit, the next
                // direction comes from the pattern, and returning true makes autoPlay's loop call
                // again within the same turn.
                if (boards[humanPlayer].isRevealed(targetX, targetY)) {
                    targetX = hitX;
                    targetY = hitY;
                    shipDirection = huntPatterns[patternIndex][shipDirection];
                    turnDone = true;
                    return true;
                }
                prevX = cursorX;
                prevY = cursorY;
                animateShot( targetX, targetY, 5 );
                // A miss also switches to the next direction for the following turn, and the turn
                // passes.
                if (boards[humanPlayer].shoot(targetX, targetY)==1) {
                    animateShot( targetX, targetY, 1 );
                    targetX = hitX;
                    targetY = hitY;
                    shipDirection = huntPatterns[patternIndex][shipDirection];
                    turnDone = true;
                    return false;
                } else if (boards[humanPlayer].shoot(targetX, targetY)==2) {
                    animateShot( targetX, targetY, 2 );
                    shipsLeft[(currentPlayer+1)%2]--;                   
                    lastX[activePlayer] = targetX;
                    lastY[activePlayer] = targetY;
                    turnDone = true;
                    if (oneShot) {
                        return false;
                    }
                    return true;
                } else if (boards[humanPlayer].shoot(targetX, targetY)==3) {
                    animateShot( targetX, targetY, 2 );
   	 	    if(boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY)==0)
                        animateHit(boards[(currentPlayer+1)%2].findShipStart(cursorX,cursorY),cursorY,boards[(currentPlayer+1)%2].getShipLength(cursorX,cursorY),boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY));
   			 else 
                         animateHit(cursorX,boards[(currentPlayer+1)%2].findShipStart(cursorX,cursorY),boards[(currentPlayer+1)%2].getShipLength(cursorX,cursorY),boards[(currentPlayer+1)%2].hasFreeNeighboursX(cursorX,cursorY));
                    shipsLeft[(currentPlayer+1)%2]--;
                    lastX[activePlayer] = targetX;
                    lastY[activePlayer] = targetY;
                    hunting = false;
                    turnDone = true;
                    if (oneShot) {
                        return false;
                    }
                    return true;
                }
            }

        turnDone = true;
        return false;
    }

    /**
     * Starts manual placement on board who. The first ship is the largest, the cursor sits at the
     * centre, and the board uses draw type 1. State 1 lets keyPressed and confirmPlacement take
     * over.
     */
    private void startPlayerTurn(int who) {
	this.activePlayer = who;
	placedCount = 1;
        updateShipLength();
        cursorX = 5;
        cursorY = 5;
        gameState = 1;
        setTurn(who, 1);
    }

    /**
     * Fills board playerId with a random fleet, largest ships first, while the board is emptiest.
     * Against the computer, the fleet comes from the other player's pattern, the same mapping
     * updateShipLength uses.
     */
    private void runCpuSequence(int playerId) {
        int actual_player_id = playerId;
        // Against the computer, the screen shows the human's board 1 throughout, including while
        // board 0 is being filled.
        if ((gameMode == 0) || (playerId == humanPlayer))
            setTurn(humanPlayer, 1);
        if (gameMode == 1)
            setTurn(playerId, 1);

        if (gameMode==0)
            actual_player_id = (playerId + 1) % 2;

        // Column 0 of a fleet row counts four-cell ships, column 1 three-cell, column 2 two-cell
        // and column 3 single cells.
        int fours = 0;
        if (level < 0)
            fours = patternCounts[chosenPatternIdx[actual_player_id]][0];
        else
            fours = patternCountsAll[actual_player_id][level][0];

        for (int i = 0; i < fours; i++) {
            waitIfHidden();
	    if (gameState != 4) {                               
            // Random positions are tried until one fits.
            while (!tryPlaceRandom((byte)4,playerId)) {
            }
            // Placement is drawn with a 200 ms step only when it is visible: the human's board
            // against the computer, or either board with two players.
            if (gameMode == 0 && humanPlayer == playerId || gameMode == 1) {
                repaint();
                serviceRepaints();
                pause(200);
            }
	    }
	    else
		    return;
        }

        int threes = 0;
        if (level<0)
            threes = patternCounts[chosenPatternIdx[actual_player_id]][1];
        else
            threes = patternCountsAll[actual_player_id][level][1];
            
        for (int i = 0; i < threes; i++) {
            waitIfHidden();
	    if (gameState != 4) {                               
                while (!tryPlaceRandom((byte)3,playerId)) {
                }
                if (gameMode == 0 && humanPlayer == playerId || gameMode == 1) {
                    repaint();
                    serviceRepaints();
                    pause(200);
                }
	    }
	    else
		    return;
        }

        int twos = 0;
        if (level<0)
            twos = patternCounts[chosenPatternIdx[actual_player_id]][2];
        else
            twos = patternCountsAll[actual_player_id][level][2];
            
        for (int i = 0; i < twos; i++) {
            waitIfHidden();
	    if (gameState != 4) {                               
                while (!tryPlaceRandom((byte)2,playerId)) {
                }
                if (gameMode == 0 && humanPlayer == playerId || gameMode == 1) {
                    repaint();
                    serviceRepaints();
                    pause(200);
                }
	    }
	    else
		    return;
        }

        int ones = 0;
        if (level<0)
            ones = patternCounts[chosenPatternIdx[actual_player_id]][3];
        else
            ones = patternCountsAll[actual_player_id][level][3];
                        
        for (int i = 0; i < ones; i++) {
            waitIfHidden();
	    if (gameState != 4) {                               
                while (!tryPlaceRandom((byte)1,playerId)) {
                }
                if (gameMode == 0 && humanPlayer == playerId || gameMode == 1) {
                    needsZoom = true;
                    repaint();
                    serviceRepaints();
                    pause(200);
                }
	    }
	    else
		    return;
        }

        // A two-second hold after a visible placement.
        if (gameMode == 0 && humanPlayer == playerId || gameMode == 1) {
            pause(2000);
        }
    }

    /**
     * Tries one random position: x and y in 1..10 (Math.abs of a remainder by 10 gives 0..9) and
     * direction 0..3. On success it also moves cursorY there, so the next large-screen paint
     * scrolls to the ship.
     */
    private boolean tryPlaceRandom(byte size, int boardIndex) {
        int startX = Math.abs(random.nextInt() % 10) + 1;
        int startY = Math.abs(random.nextInt() % 10) + 1;
        int direction = Math.abs(random.nextInt() % 4);
        if (canPlaceShip(startX, startY, size, boardIndex, direction)) {
            boards[boardIndex].placeShip( startX, startY, size, direction );
            needsRedraw = true;
            cursorY = startY;
            needsZoom = true;
            return true;
        }
        return false;
    }

    /**
     * Picks the length of ship number placedCount from cumulative counts. The tests go from
     * smallest to largest, so the last true test wins. For pattern 0 {1, 2, 3, 4}: placedCount 1
     * gives 4, 2..3 give 3, 4..6 give 2, and 7..10 give 1. At 11 no test holds, and the previous
     * length stays.
     */
    private void updateShipLength() {
	int fleetPlayer = activePlayer;
	// Against the computer, the fleet shape comes from the other player's slot.
	if(gameMode == 0) fleetPlayer = (activePlayer+1)%2;
        if(level<0) {
         if ((patternCounts[chosenPatternIdx[fleetPlayer]][0] + patternCounts[chosenPatternIdx[fleetPlayer]][1] + patternCounts[chosenPatternIdx[fleetPlayer]][2] + patternCounts[chosenPatternIdx[fleetPlayer]][3]) >= placedCount) {
	    shipLength = 1;
         }
         if ((patternCounts[chosenPatternIdx[fleetPlayer]][0] + patternCounts[chosenPatternIdx[fleetPlayer]][1] + patternCounts[chosenPatternIdx[fleetPlayer]][2]) >= placedCount) {
	    shipLength = 2;
         }
         if ((patternCounts[chosenPatternIdx[fleetPlayer]][0] + patternCounts[chosenPatternIdx[fleetPlayer]][1]) >= placedCount) {
	    shipLength = 3;
         }
         if ((patternCounts[chosenPatternIdx[fleetPlayer]][0]) >= placedCount) {
	    shipLength = 4;
         }
        } else {
         if ((patternCountsAll[fleetPlayer][level][0] + patternCountsAll[fleetPlayer][level][1] + patternCountsAll[fleetPlayer][level][2] + patternCountsAll[fleetPlayer][level][3]) >= placedCount) {
	    shipLength = 1;
         }
         if ((patternCountsAll[fleetPlayer][level][0] + patternCountsAll[fleetPlayer][level][1] + patternCountsAll[fleetPlayer][level][2]) >= placedCount) {
	    shipLength = 2;
         }
         if ((patternCountsAll[fleetPlayer][level][0] + patternCountsAll[fleetPlayer][level][1]) >= placedCount) {
	    shipLength = 3;
         }
         if ((patternCountsAll[fleetPlayer][level][0]) >= placedCount) {
	    shipLength = 4;
         }
        }
    }

    /**
     * Places the previewed ship if it fits, otherwise plays the error tone. shipsToPlace is one
     * more than the fleet's ship count because placedCount starts at 1. A level row {0, 1, 2, 0}
     * gives 4, and free play gives 11 for its 10 ships.
     */
    private void confirmPlacement() {
	 int shipsToPlace = 1;
	if(level>=0) {
		for ( int i = 0; i < 4; i++) {
                        shipsToPlace += patternCountsAll[(activePlayer+1)%2][level][i];
                }
	}
        else { shipsToPlace =11;}
        // Recomputed first, so the length matches the current ship.
        updateShipLength();
        if (canPlaceShip(cursorX, cursorY, shipLength, activePlayer, direction)) {
            boards[activePlayer].placeShip( cursorX, cursorY, shipLength, direction );
            placedCount++;
            updateShipLength();
            // Fleet complete. In two-player mode, finishing board 0 hands over to placement on
            // board 1, and finishing board 1 shows board 0 and starts shooting. Against the
            // computer, shooting starts directly.
            if (placedCount == shipsToPlace) {
                if (gameMode == 1 && activePlayer == humanPlayer) {
                    gameOverFlag = true;
                    showPlayerScreen = true;
                    repaint();
                    serviceRepaints();
                    startPlayerTurn((activePlayer + 1) % 2);
                } else if (gameMode == 1 && activePlayer != humanPlayer) {
                    setTurn( 0, 0 );
                    gameState = 0;
                } else {
                    gameState = 0;
                }
            }
	    } else {
                playSound(12);
	    }
    }
   
    /**
     * Checks each cell the ship would cover with Board.canPlace, walking from the cursor in the
     * ship's direction. Cursor (9, 3), length 3, direction 0 checks (9, 3), (10, 3) and (11, 3).
     * Direction 1 from the same cursor checks (9, 3), (8, 3) and (7, 3).
     */
    private boolean canPlaceShip(int cursorX, int cursorY, int length, int playerIndex, int direction) {
        if (direction == 0) {
            for (int i = cursorX; i < cursorX + length; i++) {
                if (!boards[playerIndex].canPlace( i, cursorY )) {
                    return false;
                }
            }
        }
        if (direction == 1) {
            for (int i2 = cursorX; i2 > cursorX - length; i2--) {
                if (!boards[playerIndex].canPlace( i2, cursorY )) {
                    return false;
                }
            }
        }
        if (direction == 2) {
            for (int i3 = cursorY; i3 < cursorY + length ; i3++) {
                if (!boards[playerIndex].canPlace( cursorX, i3 )) {
                    return false;
                }
            }
        }
        if (direction == 3) {
            for (int i4 = cursorY; i4 > cursorY - length; i4--) {
                if (!boards[playerIndex].canPlace( cursorX, i4 )) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A side has lost when its cell count reaches 0. State 30 shows the end screen. In campaign
     * mode (level >= 0), board 1 empty is a loss and board 0 empty is a win. Below the last
     * level, a win shows the level text on messageForm, whose command moves to the next level.
     */
    private void checkWin() {
    	// The one-second pause comes before any check.
    	pause(1000);
	String message = "";
	if(level<0) {
        // Free play against the computer: the computer's board empty is a win and the human's
        // board empty is a loss. Each one sends the canvas to the menu state.
        if (shipsLeft[(humanPlayer+1)%2] == 0 && gameMode == 0) {
	    state = STATE_MENU;	
	    playSound(11);
            Util.showMessage("Wygrales! Gratulacje.","Koniec");
	}
        if (shipsLeft[humanPlayer] == 0 && gameMode == 0) {
	    state = STATE_MENU;	
	    playSound(10);
            Util.showMessage("Przegrales \nSpróbuj jeszcze raz.","Koniec");
        }
        // Two players: board 1 empty means player 1 won, and board 0 empty means player 2 won.
        if (gameMode == 1) {
            if (shipsLeft[1] == 0) {
	    	state = STATE_MENU;
	        playSound(11);
	        Util.showMessage("Gratulacje! \n Wygrał Gracz 1","Koniec");
            }
            if (shipsLeft[0] == 0) {
	    	state = STATE_MENU;
		message = "Gratulacje! \n Wygrał Gracz 2";
	        playSound(11);
	        Util.showMessage(message,"Koniec");
            }
        } 
 	} else {
 	    // Campaign: board 1, the human's, emptied is a loss, and board 0 emptied is a win.
 	    if (shipsLeft[1] == 0) {
	    	state = STATE_MENU;
	        playSound(10);
	        Util.showMessage("Przegrales \nSpróbuj jeszcze raz.","Koniec");
            } else if (shipsLeft[0] == 0) {
	        playSound(11);
		message = winTexts[level];
            	// winTexts has 5 entries, so level 4 is the last level and ends the game.
            	if(level<4) {
			// The text is appended for this win. commandAction removes it again and starts the
			// next level.
			messageForm.append(message);
	      		Util.setScreen(messageForm);
		} else {
	    		state = STATE_MENU;
	        	Util.showMessage(message,"Koniec");
		}
            }

 	}
    }

    /**
     * Switches the view to board playerId with the given draw type, clears the animation and range
     * state, and repaints synchronously. In placement, the cursor row returns to 5.
     */
    public void setTurn(int playerId, int shipOrNot) {
        animState = 0;
        prevX = 0;
        this.shipDrawType = shipOrNot;
        this.activePlayer = playerId;
        // repainting makes paintOverlay take the full-redraw path for this one repaint.
        repainting = true;
        if (gameState == 1) {
            cursorY = 5;
        }
        needsRedraw = true;
        needsZoom = true;
        rangeActive=false;
        repaint();
        serviceRepaints();
        repainting = false;
    }

	public synchronized void paint(Graphics g) {
        // Delegates to paintOverlay. Both methods lock the canvas object.
        paintOverlay(g);
    }

    /**
     * Draws one frame. Large screens draw the board into boardBuffer and copy it to the screen,
     * shifted by zoomOffset plus this frame's scroll step. Small screens draw straight to g
     * without scrolling. Each path draws the pending hand-over or save/load screen if there is
     * one. Otherwise it draws the placement range, or a full or two-cell board redraw followed by
     * animation overlays, the cursor, the ship preview and the status bar.
     */
    public synchronized void paintOverlay(Graphics g) {
        if (largeScreen) {
               Graphics gre = boardBuffer.getGraphics();
	       int pox = 0;
               // vertical scroll of the off-screen board
               if (needsRedraw && largeScreen) {
                    // By default the board moves opposite to the cursor by one cell, so a downward
                    // move gives minus one cell height.
                    pox = -scrollOffset;
                    // Zoom jumps to one of two positions: the top for rows 1..5 or the bottom for
                    // rows 6..10. Both set pox to 0, so only zoomOffset decides. The bottom offset
                    // is -h * (10 - visibleRows - 1), with visibleRows = (screen height - status
                    // height) / h. With 24-pixel cells and 180 visible pixels that is 7 rows and
                    // an offset of -48.
                    if (needsZoom) {
                        pox=(getHeight() - gameImage1.getHeight())/2 - (cursorY - 1 ) * fieldImages[0].getHeight()-zoomOffset;
			System.out.println("zoomingI "+cursorX+" "+cursorY+" "+zoomOffset+" "+pox+" "+(getHeight() - gameImage1.getHeight()));
			System.out.println("zoomingII "+Math.abs(zoomOffset-(cursorY - 1 ) * fieldImages[0].getHeight())+" "+(getHeight() - gameImage1.getHeight()));
                        if (cursorY <= 5) {
				pox=0;
				zoomOffset = 0;
                              System.out.println("warunek-zoom-1");
                        }
                        if (cursorY > 5) {
                               pox=0;
			       zoomOffset = -fieldImages[0].getHeight()*(10-(getHeight() - gameImage1.getHeight())/fieldImages[0].getHeight() - 1);
                              System.out.println("warunek-zoom-2");
                        }

                        needsZoom = false;
		    } else {        
                       // Without zoom, the scroll step is cancelled while the cursor, or the whole
                       // vertical ship being placed, stays visible. startRange and endRange are
                       // the rows it covers: cursor row 4 with a three-cell ship in direction 3
                       // covers rows 2..4.
                       int startRange = 0;
                       int endRange = 0;
                       if (gameState == 0 || direction == 0 || direction == 1) {
                            startRange = cursorY;
                            endRange = cursorY;
                       } else if (direction == 2) {
                            startRange = cursorY;
                            endRange = cursorY + shipLength-1;
                       } else if (direction == 3) {
                            endRange=cursorY;
                            startRange=cursorY -shipLength+1;
                       }
		       // Moving down: no scroll while the last covered row still fits above the status
		       // bar.
		       if(( (endRange-1) * fieldImages[0].getHeight()+zoomOffset <= ((getHeight() - gameImage1.getHeight() - fieldImages[0].getHeight())))&&(scrollOffset>0)) {
        	                pox=0;            
		       }
                       // Moving up: no scroll while the first covered row is still on screen, or
                       // while the board is within half a cell of the top.
                       if(((startRange-1) * fieldImages[0].getHeight()+zoomOffset >= -1)&&(scrollOffset<0)) {
         	                pox=0;
                       }
		       if((zoomOffset >= -fieldImages[0].getHeight()/2)&& (scrollOffset<0)) {
		       	    	pox=0;		       
		       }
                        needsRedraw = false;
                    }
                }
                // The superclass draws its own part first.
                super.paint(g);
                // Hand-over, saving and loading replace the whole frame.
                if (showPlayerScreen || savePending || loadPending) 
                    {
                	drawOverlay(g);
                	return;
                    } else if (state == STATE_RUNNING) {
                           // Placement key moves redraw only the range cells, one drawCells call
                           // per cell, then the preview and status bar. The method then returns
                           // without a full redraw.
                           if (rangeActive && !repainting) {
				if (!rangeWrapX && !rangeWrapY){
       				    for(int i=selRangeTop;i<=selRangeBottom;i++) {
				      for(int j=selRangeLeft;j<=selRangeRight;j++) 
   			              {
					boards[activePlayer].drawCells(gre,shipDrawType,i,j,i,j);
   				      }
				    }
	                        }
                                // Split along x: columns 1..selRangeTop and selRangeBottom..10,
                                // over rows selRangeLeft..selRangeRight.
                                if (rangeWrapX && !rangeWrapY) {
          		            for(int i=1;i<=selRangeTop;i++) {
				        for(int j=selRangeLeft;j<=selRangeRight;j++) 
   		                        {
					boards[activePlayer].drawCells(gre,shipDrawType,i,j,i,j);
   				        }
	                            }
         			    for(int i=selRangeBottom;i<=10;i++) {
				        for(int j=selRangeLeft;j<=selRangeRight;j++) 
   			      	        {
					boards[activePlayer].drawCells(gre,shipDrawType,i,j,i,j);
   				        }
				    }
	                        }
                                // Split along y. Here i runs over rows and j over columns, so the
                                // arguments are passed swapped.
                                if (rangeWrapY && !rangeWrapX) {
				    for(int i=1;i<=selRangeLeft;i++) {
				         for(int j=selRangeTop;j<=selRangeBottom;j++) 
   			      	         {
					boards[activePlayer].drawCells(gre,shipDrawType,j,i,j,i);
   				         }
				    }
				    for(int i=selRangeRight;i<=10;i++) {
				       for(int j=selRangeTop;j<=selRangeBottom;j++) 
   			      	       {
					boards[activePlayer].drawCells(gre,shipDrawType,j,i,j,i);
   				       }
				}
			    }
                            if (rangeWrapY && rangeWrapX) {
				    for(int i=1;i<=selRangeTop;i++) {
                                        for(int j=1;j<=selRangeLeft;j++) {
					boards[activePlayer].drawCells(gre,shipDrawType,i,j,i,j);
                                        }
                                        for(int j=selRangeRight;j<=10;j++) {
					boards[activePlayer].drawCells(gre,shipDrawType,i,j,i,j);
                                        }
			        }
			        for(int i=selRangeBottom;i<=10;i++) {
                                        for(int j=1;j<=selRangeLeft;j++) {
					boards[activePlayer].drawCells(gre,shipDrawType,i,j,i,j);
                                        }
                                        for(int j=selRangeRight;j<=10;j++) {
					boards[activePlayer].drawCells(gre,shipDrawType,i,j,i,j);
                                        }
			        }
                            }
				rangeActive=false;
			
				if (gameState == 1 && !firstTurn) {
                                drawShipPreview(gre);
                            }
                            // The scroll step is added to zoomOffset, so later frames keep the new
                            // position.
                            g.drawImage(boardBuffer,0,zoomOffset+pox,Graphics.TOP |Graphics.LEFT);
                            zoomOffset+=pox;
                            drawStatusBar(g);
	                    return;
			}

				// Full redraw when no animation is running and no two-cell redraw is pending, or
				// when setTurn forces it.
				if ( ((animState != 3) & (animState != 2)) && (animState != 1) && (animState != 5) && (animState != 8) && (prevX == 0) || repainting) {
System.err.println("full repainting "+scrollOffset);
    		                        gre.setColor(COLOR_BLACK);
                                        // Clears 15 by 14 cells of the buffer, then draws the
                                        // board and the status image at its top.
                                        gre.fillRect(0,0,fieldImages[0].getWidth()*15,fieldImages[0].getHeight()*14);
    		                        gre.setColor(COLOR_WHITE);
        	                        boards[activePlayer].draw(gre, shipDrawType);
               	                        if(largeScreen)  gre.drawImage(statusImage, 0,0, Graphics.LEFT | Graphics.TOP);
                            }
                            // Two-cell redraw of the cursor's new and old cells, after which prevX
                            // goes back to 0.
                            if (prevX != 0) {
                                // In instant mode (no animation, no shot shown, against the
                                // computer), two adjacent sunk cells during a flash both get the
                                // last hit frame drawn on them instead.
                                if (!animation && !showShot && gameState == 0 && gameMode == 0) {
                                    if (boards[activePlayer].getState(prevX, prevY) == Board.CELL_SUNK && 
         	                      boards[activePlayer].getState(cursorX,cursorY) == Board.CELL_SUNK && animState==8 && 
    		                     (boards[activePlayer].getState(prevX-1, prevY) == Board.CELL_SUNK || 
    		                      boards[activePlayer].getState(prevX+1, prevY) == Board.CELL_SUNK || 
    		                      boards[activePlayer].getState(prevX, prevY-1) == Board.CELL_SUNK || 
    		                      boards[activePlayer].getState(prevX, prevY+1) == Board.CELL_SUNK)) {
                                        boards[activePlayer].setCursor(cursorX,cursorY,hitTypeCount-1);
                                        boards[activePlayer].draw(gre, shipDrawType,2);
                                        boards[activePlayer].setCursor(prevX,prevY,hitTypeCount-1);
                                        boards[activePlayer].draw(gre, shipDrawType,2);
					prevX = cursorX;
					prevY = cursorY;
                                    } else boards[activePlayer].drawCells(gre, shipDrawType, cursorX, cursorY, prevX, prevY);
                                } else {
                                    boards[activePlayer].drawCells(gre, shipDrawType, cursorX, cursorY, prevX, prevY);
                                }
                                prevX = 0;
                            }
                            // Overlay for the current animation frame. The number passed matches
                            // animState.
                            if (animState == 1) {
                                boards[activePlayer].draw(gre, shipDrawType,1);
                            }
                            if (animState == 2) {
                                boards[activePlayer].draw(gre,shipDrawType,2 );
                            }
                            if (animState == 3) {
                                boards[activePlayer].draw(gre,shipDrawType,3 );
                            }
                            // The selector shows only during shooting with no animation running.
                            // Against the computer with shots hidden, it shows only on the human's
                            // turn. In mark mode, noImage marks the cursor instead.
                            if (gameState == 0 && animState!=1 && animState!=2 && animState!=3 && animState!=8 && (showShot || currentPlayer == 1 || gameMode == 1)) {
                                if (!markMode) {
                                    drawSelector(gre);
                                } else {
    	   	                    gre.drawImage( noImage, boardX+cursorX*noImage.getWidth(), boardY+cursorY*noImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
				}
				
                            }
                            // Instant mode on the computer's turn: draws its cursor and, after a
                            // hit, keeps the cell so the next paint redraws it.
                            if (!animation && !showShot && gameState == 0 && gameMode == 0 && currentPlayer == 0) {
                                boards[activePlayer].drawCursor(gre, cursorX, cursorY);
                                if (boards[activePlayer].getState(cursorX,cursorY) == Board.CELL_HIT || boards[activePlayer].getState(cursorX,cursorY) == Board.CELL_SUNK) {
				  prevX = cursorX;
				  prevY = cursorY;
				}
                            }
                            if (gameState == 1 && !firstTurn) {
                                drawShipPreview(gre);
                            }
                            g.drawImage(boardBuffer,0,zoomOffset+pox,Graphics.TOP |Graphics.LEFT);
                            zoomOffset+=pox;
                            drawStatusBar(g);
			
                      } else if (state==STATE_MENU) {
			// The menu state shows the background image centred.
			g.drawImage(backgroundImage, (getWidth()/2),(getHeight()/2), Graphics.HCENTER|Graphics.VCENTER);
		      }
	    } else {
                // Small screens run the same steps straight on g, with no buffer or scrolling.
                super.paint(g);
                if (showPlayerScreen || savePending || loadPending) 
                    {
                	drawOverlay(g);
                	return;
                    } else if (state == STATE_RUNNING) {
                           if (rangeActive && !repainting) {
				if (!rangeWrapX && !rangeWrapY){
       				    for(int i=selRangeTop;i<=selRangeBottom;i++) {
				      for(int j=selRangeLeft;j<=selRangeRight;j++) 
   			              {
					boards[activePlayer].drawCells(g,shipDrawType,i,j,i,j);
   				      }
				    }
	                        }
                                if (rangeWrapX && !rangeWrapY) {
          		            for(int i=1;i<=selRangeTop;i++) {
				        for(int j=selRangeLeft;j<=selRangeRight;j++) 
   		                        {
					boards[activePlayer].drawCells(g,shipDrawType,i,j,i,j);
   				        }
	                            }
         			    for(int i=selRangeBottom;i<=10;i++) {
				        for(int j=selRangeLeft;j<=selRangeRight;j++) 
   			      	        {
					boards[activePlayer].drawCells(g,shipDrawType,i,j,i,j);
   				        }
				    }
	                        }
                                if (rangeWrapY && !rangeWrapX) {
				    for(int i=1;i<=selRangeLeft;i++) {
				         for(int j=selRangeTop;j<=selRangeBottom;j++) 
   			      	         {
					boards[activePlayer].drawCells(g,shipDrawType,j,i,j,i);
   				         }
				    }
				    for(int i=selRangeRight;i<=10;i++) {
				       for(int j=selRangeTop;j<=selRangeBottom;j++) 
   			      	       {
					boards[activePlayer].drawCells(g,shipDrawType,j,i,j,i);
   				       }
				}
			    }
                            if (rangeWrapY && rangeWrapX) {
				    for(int i=1;i<=selRangeTop;i++) {
                                        for(int j=1;j<=selRangeLeft;j++) {
					boards[activePlayer].drawCells(g,shipDrawType,i,j,i,j);
                                        }
                                        for(int j=selRangeRight;j<=10;j++) {
					boards[activePlayer].drawCells(g,shipDrawType,i,j,i,j);
                                        }
			        }
			        for(int i=selRangeBottom;i<=10;i++) {
                                        for(int j=1;j<=selRangeLeft;j++) {
					boards[activePlayer].drawCells(g,shipDrawType,i,j,i,j);
                                        }
                                        for(int j=selRangeRight;j<=10;j++) {
					boards[activePlayer].drawCells(g,shipDrawType,i,j,i,j);
                                        }
			        }
                            }
				rangeActive=false;
				if (gameState == 1 && !firstTurn) {
                                drawShipPreview(g);
                            }

                            drawStatusBar(g);
	                    return;
			}

			if ( ((animState != 3) & (animState != 2)) && (animState != 1) && (animState != 5) && (animState != 8) && (prevX == 0) || repainting) {
    		                        g.setColor(COLOR_BLACK);
                                        g.fillRect(0,0,fieldImages[0].getWidth()*14,fieldImages[0].getHeight()*14);
    		                        g.setColor(COLOR_WHITE);
        	                        boards[activePlayer].draw(g, shipDrawType);
               	                        if(largeScreen)  g.drawImage(statusImage, 0,0, Graphics.LEFT | Graphics.TOP);
                            }
                            if (prevX != 0) {
                                if (!animation && !showShot && gameState == 0 && gameMode == 0) {
                                    if (boards[activePlayer].getState(prevX, prevY) == Board.CELL_SUNK && 
         	                      boards[activePlayer].getState(cursorX,cursorY) == Board.CELL_SUNK && animState==8 && 
    		                     (boards[activePlayer].getState(prevX-1, prevY) == Board.CELL_SUNK || 
    		                      boards[activePlayer].getState(prevX+1, prevY) == Board.CELL_SUNK || 
    		                      boards[activePlayer].getState(prevX, prevY-1) == Board.CELL_SUNK || 
    		                      boards[activePlayer].getState(prevX, prevY+1) == Board.CELL_SUNK)) {
                                        boards[activePlayer].setCursor(cursorX,cursorY,hitTypeCount-1);
                                        boards[activePlayer].draw(g, shipDrawType,2);
                                        boards[activePlayer].setCursor(prevX,prevY,hitTypeCount-1);
                                        boards[activePlayer].draw(g, shipDrawType,2);
					prevX = cursorX;
					prevY = cursorY;
                                    } else boards[activePlayer].drawCells(g, shipDrawType, cursorX, cursorY, prevX, prevY);
                                } else {
                                    boards[activePlayer].drawCells(g, shipDrawType, cursorX, cursorY, prevX, prevY);
                                }
                                prevX = 0;
                            }
                            if (animState == 1) {
                                boards[activePlayer].draw(g, shipDrawType,1);
                            }
                            if (animState == 2) {
                                boards[activePlayer].draw(g,shipDrawType,2 );
                            }
                            if (animState == 3) {
                                boards[activePlayer].draw(g,shipDrawType,3 );
                            }
                            if (gameState == 0 && animState!=1 && animState!=2 && animState!=3 && animState!=8 && (showShot || currentPlayer == 1 || gameMode == 1)) {
                                if (!markMode) {
                                    drawSelector(g);
                                } else {
    	   	                    g.drawImage( noImage, boardX+cursorX*noImage.getWidth(), boardY+cursorY*noImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
				}
				
                            }
                            if (!animation && !showShot && gameState == 0 && gameMode == 0 && currentPlayer == 0) {
                                boards[activePlayer].drawCursor(g, cursorX, cursorY);
                                if (boards[activePlayer].getState(cursorX,cursorY) == Board.CELL_HIT || boards[activePlayer].getState(cursorX,cursorY) == Board.CELL_SUNK) {
				  prevX = cursorX;
				  prevY = cursorY;
				}
                            }
                            if (gameState == 1 && !firstTurn) {
                                drawShipPreview(g);
                            }
                            drawStatusBar(g);
                      } else if (state==STATE_MENU) {
			g.drawImage(backgroundImage, (getWidth()/2),(getHeight()/2), Graphics.HCENTER|Graphics.VCENTER);
		      }

        }
    }

    /**
     * Cells are anchored at their bottom-right corner. With boardX 40 and 20-pixel images, column
     * 1 spans 40..60.
     */
    public void drawSelector(Graphics g) {
        g.drawImage( selectImage, boardX+cursorX*selectImage.getWidth(), boardY+cursorY*selectImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws where the next ship would go. It shows noImage if the ship does not fit and oneImage
     * for a single cell; otherwise it draws an arrow at each end with middle pieces between. For
     * direction 1 the ship extends left, so the left arrow sits at cursorX - shipLength + 1.
     */
    public void drawShipPreview(Graphics g) {
        if ( !canPlaceShip(cursorX, cursorY, shipLength, activePlayer, direction) ) {
	   g.drawImage( noImage, boardX+cursorX*noImage.getWidth(), boardY+cursorY*noImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
	} else if (shipLength == 1) {
	    g.drawImage( oneImage, boardX+cursorX*oneImage.getWidth(), boardY+cursorY*oneImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
	} else {
            if (direction == 0) {
                for (int i = cursorX; i < (cursorX + shipLength); i++) {
                    if (i == cursorX) {
                        g.drawImage( arrowLeftImage, boardX+i*arrowLeftImage.getWidth(), boardY+cursorY*arrowLeftImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    } else if (i == cursorX + shipLength - 1)  {
                        g.drawImage( arrowRightImage, boardX+i*arrowRightImage.getWidth(), boardY+cursorY*arrowRightImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        g.drawImage( moveHorizontalImage, boardX+i*moveHorizontalImage.getWidth(), boardY+cursorY*moveHorizontalImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
            } else if (direction == 1) {
                for (int i3 = cursorX; i3 > (cursorX - shipLength); i3--) {
                    if (i3 == (cursorX - shipLength + 1)) {
                        g.drawImage( arrowLeftImage, boardX+i3*arrowLeftImage.getWidth(), boardY+cursorY*arrowLeftImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    } else if (i3 == cursorX){
                        g.drawImage( arrowRightImage, boardX+i3*arrowRightImage.getWidth(),  boardY+cursorY*arrowRightImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        g.drawImage( moveHorizontalImage, boardX+i3*moveHorizontalImage.getWidth(),  boardY+cursorY*moveHorizontalImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
            } else if (direction == 2) {
                for (int i2 = cursorY; i2 < (cursorY + shipLength); i2++) {
                    if (i2 == cursorY) {
                        g.drawImage( arrowUpImage, boardX+cursorX*arrowUpImage.getWidth(), boardY+i2*arrowUpImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    } else if (i2 == cursorY + shipLength -1) {
                        g.drawImage( arrowDownImage, boardX+cursorX*arrowDownImage.getWidth(), boardY+i2*arrowDownImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        g.drawImage( moveVerticalImage, boardX+cursorX*moveVerticalImage.getWidth(), boardY+i2*moveVerticalImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
            } else if (direction == 3) {
                for (int i4 = cursorY; i4 > (cursorY - shipLength); i4--) {
                    if (i4 == (cursorY - shipLength + 1)) {
                        g.drawImage( arrowUpImage,boardX+cursorX*arrowUpImage.getWidth(), boardY+i4*arrowUpImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    } else if (i4 == cursorY) {
                        g.drawImage( arrowDownImage, boardX+cursorX*arrowDownImage.getWidth(), boardY+i4*arrowDownImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        g.drawImage( moveVerticalImage, boardX+cursorX*moveVerticalImage.getWidth(), boardY+i4*moveVerticalImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
            }
        }
    }

    /**
     * Full-screen black overlay with one line of text. The hand-over screen names player
     * ((activePlayer + 1) % 2) + 1, so activePlayer 0 shows player 2.
     */
    private void drawOverlay(Graphics g) {
        g.setColor(COLOR_BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(COLOR_WHITE);
        if (showPlayerScreen) {
            int i = ((activePlayer + 1) % 2) + 1;
            if (!largeScreen) {
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
            }
	    // Once startPlayerTurn has switched activePlayer to 1, the formula would name player 1.
	    // During placement, the flag set in confirmPlacement forces player 2 instead.
	    if ( gameOverFlag && gameMode==1 && gameState == 1) {
                g.drawString( "Gracz 2", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
            } else {
                g.drawString("Gracz " + i, getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
            }
            return;
        }
        // Loading: the text is drawn, the midlet cast to Ships is asked to resume, and resumeFlag
        // lets the next waitIfHidden switch to running.
        if (loadPending) {
            g.drawString( "Wczytuje", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                    ((Ships) game).resumeGame();
		    resumeFlag = true;
                    
        } else if (savePending) {
		System.err.println("wyswietlam saving");
                g.drawString( "Zapisuje", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
		saveGame();
		game.notifyDestroyed();
        }
    }

    /**
     * Draws a black strip along the bottom with an image row for the phase and the side to move.
     * On large screens the coordinates subtract g's translation, so the strip stays at the screen
     * bottom.
     */
    private void drawStatusBar(Graphics g)  {

        g.setColor(COLOR_BLACK);
	if(largeScreen) g.fillRect(0-g.getTranslateX(),getHeight()-gameImage1.getHeight()-g.getTranslateY(),getWidth()-g.getTranslateX(),getHeight() - g.getTranslateY());
	else g.fillRect(0,getHeight()-gameImage1.getHeight(),getWidth()-g.getTranslateX(),getHeight());
        g.setColor(COLOR_WHITE);
	int y = 0;
	if(largeScreen) y = -g.getTranslateY();
        // The row is centred: width 240 with images 80 and 60 pixels wide gives (240 - 140) / 2 =
        // 50. A negative result is clamped to 0.
        if (gameState == 1 || gameState == 2 || gameState == 3) {
            if (gameMode == 0) {
                infoPanelX = (getWidth() - (rozImage.getWidth() + playerImage.getWidth())) / 2;
            }
        }
        if (gameState == 1 || gameState == 2 || gameState == 3) {
            if (gameMode == 1) {
                infoPanelX = (getWidth() - (rozImage.getWidth() + playerImage.getWidth() + gameImage1.getWidth())) / 2;
            }
        }
        if (gameState == 0) {
            if (gameMode == 0) {
                if (currentPlayer != humanPlayer) {
                    infoPanelX = (getWidth() - (shootImage.getWidth() + enemyImage.getWidth())) / 2;
                } else  {
                    infoPanelX = (getWidth() - (shootImage.getWidth() + playerImage.getWidth())) / 2;
                }
            }
        }
        if (gameState == 0) {
            if (gameMode == 1) {
                infoPanelX = (getWidth() - (shootImage.getWidth() + playerImage.getWidth() + gameImage1.getWidth())) / 2;
            }
        }
                if(infoPanelX<0) infoPanelX=0;	  

        // Placement shows the roz and player images, plus g1 or g2 in two-player mode. Shooting
        // shows strzel followed by player or, on the computer's turn, wrog.
        if (gameState == 1 || gameState == 2 || gameState==3) {
            g.drawImage(rozImage, infoPanelX, getHeight()+y,Graphics.BOTTOM|Graphics.LEFT);
            g.drawImage(playerImage, infoPanelX+rozImage.getWidth(), getHeight() +y, Graphics.BOTTOM|Graphics.LEFT);
            if (gameMode == 1) {
                if(activePlayer==0) {
    		    g.drawImage(gameImage1, infoPanelX+rozImage.getWidth() + playerImage.getWidth(),getHeight() +y, Graphics.BOTTOM|Graphics.LEFT);
                } else {
    		    g.drawImage(gameImage2, infoPanelX+rozImage.getWidth()+playerImage.getWidth(), getHeight() +y, Graphics.BOTTOM|Graphics.LEFT);
		}
            }
        }
	else if(gameState==0) {
            g.drawImage(shootImage, infoPanelX,y+getHeight(), Graphics.BOTTOM|Graphics.LEFT);
            if ((gameMode == 0 && currentPlayer == humanPlayer) || (gameMode == 1)) {
	      g.drawImage(playerImage, infoPanelX+shootImage.getWidth(),getHeight() +y, Graphics.BOTTOM|Graphics.LEFT);
	    }
            if (gameMode == 1) {
                if(currentPlayer==0) {
    		    g.drawImage(gameImage1, infoPanelX+shootImage.getWidth()+playerImage.getWidth(),getHeight()+y, Graphics.BOTTOM|Graphics.LEFT);
                } else {
    		    g.drawImage(gameImage2, infoPanelX+shootImage.getWidth()+playerImage.getWidth(),getHeight()+y, Graphics.BOTTOM|Graphics.LEFT);
		}
            }
            if (gameMode == 0 && currentPlayer != humanPlayer) {
	      g.drawImage(enemyImage, infoPanelX+shootImage.getWidth(),getHeight()+y, Graphics.BOTTOM|Graphics.LEFT);
	    }
        }
    }

    /**
     * Re-shows the board that belongs to the current phase and turn, drops mark mode, and releases
     * run() through tickReady.
     */
    public void advanceTurn() {
        needsRedraw = true;
        markMode = false;
        // Against the computer, the human's turn shows board 0 with draw type 0, and the
        // computer's turn shows the human's board with draw type 1.
        if (currentPlayer == humanPlayer && gameState == 0 && gameMode == 0) {
            setTurn( (humanPlayer + 1) % 2, 0 );
        } else if (currentPlayer != humanPlayer && gameState == 0 && gameMode == 0) {
            setTurn( humanPlayer, 1 );
        } else if (gameState == 0 && gameMode == 1) {
            setTurn( (currentPlayer + 1) % 2, 0 );
        } else if (gameState == 1 && gameMode == 0) {
            setTurn( humanPlayer, 1 );
        } else if (gameState == 1 && gameMode == 1) {
            setTurn( activePlayer, 1 );
        } else if (gameState == 2) {
            setTurn( activePlayer, 1 );
        }
	tickReady = true;
    }

    /**
     * Mode 0 means random placement. The same flag is also returned by isRandomPlacement.
     */
    public void setRandomMode( int i ) {
        if (i == 0) {
            randomPlacement = true;
        } else {
            randomPlacement = false;
        }
    }

    /**
     * Read at the next prepareTurn: 0 against the computer, 1 for two players.
     */
    public void setGameModeValue( int i ) {
        gameMode = i;
    }

    /**
     * flags: [0] placement option, [1] end turn after every shot, [2] animation, [3] show the
     * shot. During the human's single-mode turn only the saved copies change. switchPlayer
     * applies them at the next turn.
     */
    public void loadFlags( boolean[] flags ) {
        randomPlacement = flags[0];
        oneShot = flags[1];
        if(gameMode == 0 && currentPlayer == 0) {
        	savedAnimation = flags[2];
        	savedShowShot = flags[3];
	} else {
        	animation = flags[2];
        	showShot = flags[3];
        	savedAnimation = flags[2];
        	savedShowShot = flags[3];
	}
    }

    public boolean isRandomPlacement() {
        return randomPlacement;
    }

    /**
     * Returns the saved copies, which hold the latest choice even before switchPlayer applies it.
     */
    public boolean isAnimation() {
        return savedAnimation;
    }

    public boolean isShowShot() {
        return savedShowShot;
    }

    public boolean isOneShot() {
        return oneShot;
    }

    public int getGameMode() {
        return gameMode;
    }

    /**
     * 4 stands for a random fleet; otherwise the result is the pattern row 0..3.
     */
    public int getShipType( int i ) {
        if (randomFlags[i]) {
            return 4;
        }
        return chosenPatterns[i];
    }

    /**
     * 4 marks a slot as random. A row is rolled now, and prepareTurn rolls again at each game.
     */
    public void setRandomShips( int forPlayer1, int forPlayer2 ) {
        randomFlags[0] = false;
        randomFlags[1] = false;
        if (forPlayer1 == 4) {
            randomFlags[0] = true;
            forPlayer1 = Math.abs(random.nextInt()) % 4;
        }
        if (forPlayer2 == 4) {
            randomFlags[1] = true;
            forPlayer2 = Math.abs(random.nextInt()) % 4;
        }
        chosenPatterns[0] = forPlayer1;
        chosenPatterns[1] = forPlayer2;
    }

    /**
     * Writes three records. save3 holds 23 ints and 11 booleans (103 bytes), in the order loadGame
     * reads them. save0 and save1 hold each board as 100 cells of three bytes (ship length, state,
     * segment), columns outer and rows inner, 300 bytes each.
     */
    void saveGame() {
        try {
          savePending = true;
	  System.err.println("wych3");
            saveBytesOut = new ByteArrayOutputStream();
            saveOut = new DataOutputStream(saveBytesOut);
            saveOut.writeInt(level);
            saveOut.writeInt(gameState);
            saveOut.writeInt(gameMode);
            saveOut.writeInt(currentPlayer);
            saveOut.writeInt(humanPlayer);
            saveOut.writeInt(activePlayer);
            saveOut.writeInt(shipDrawType);
            saveOut.writeInt(patternIndex);
            saveOut.writeInt(shipDirection);
            saveOut.writeInt(hitX);
            saveOut.writeInt(hitY);
            saveOut.writeInt(targetX);
            saveOut.writeInt(targetY);
            saveOut.writeInt(chosenPatternIdx[0]);
            saveOut.writeInt(chosenPatternIdx[1]);
            saveOut.writeInt(chosenPatterns[0]);
            saveOut.writeInt(chosenPatterns[1]);
            saveOut.writeInt(lastX[0]);
            saveOut.writeInt(lastX[1]);
            saveOut.writeInt(lastY[0]);
            saveOut.writeInt(lastY[1]);
            saveOut.writeInt(shipsLeft[0]);
            saveOut.writeInt(shipsLeft[1]);
            saveOut.writeBoolean(randomFlags[0]);
            saveOut.writeBoolean(randomFlags[1]);
            saveOut.writeBoolean(firstTurn);
            saveOut.writeBoolean(randomPlacement);
            saveOut.writeBoolean(oneShot);
            saveOut.writeBoolean(animation);
            saveOut.writeBoolean(showShot);
            saveOut.writeBoolean(savedAnimation);
            saveOut.writeBoolean(savedShowShot);
            saveOut.writeBoolean(hunting);
            saveOut.writeBoolean(markMode);
            saveOut.flush();
            Util.writeRecord("save3", saveBytesOut.toByteArray());
            // Resetting the byte buffer lets the same DataOutputStream write the next record from
            // empty.
            saveBytesOut.reset();
            for (int boardIndex = 0; boardIndex <= 1; boardIndex++) {
                for (int col = 1; col <= 10; col++) {
                    for (int row = 1; row <= 10; row++) {
                    	saveOut.writeByte(boards[boardIndex].getShipLength(col,row));
                    	saveOut.writeByte(boards[boardIndex].getState(col, row));
                    	saveOut.writeByte(boards[boardIndex].getSegment(col, row));
                    }
                }
                saveOut.flush();
                Util.writeRecord("save" + boardIndex, saveBytesOut.toByteArray());
                saveBytesOut.reset();
            }
	    System.out.println("Zapisalem gre");
        } catch (Exception e) {
                Util.reportError(e, "saveGame failed");
        }
       }

 public void onReady() {
	super.onReady();
 }

 /**
  * Restores a saved game. It resets the canvas and runs startGame without preparation, since
  * gameState -2 and loadPending stop startGame from doing it. It then reads save3 and the two
  * board records. A missing or empty record falls back to a new game.
  */
 void loadGame() {
        loadPending = true;
        gameState = -2;
        pendingTurn = false;
        showPlayerScreen = false;
        markMode = false;
        repainting = true;
	animState = 0;
	prevX = 0;
        prevY = 0;
	rangeActive = false;
	startGame();
	
        System.err.println("loading3"+state+" "+10+" "+isRunning());
        boards[0].reset();
        boards[1].reset();
	try{								
	
        int boardIndex;
        byte[] data = Util.readRecord( "save3" );
	if(data == null) {
	 	System.err.println("error loading 2");
		// gameState -1 with loadPending cleared makes startGame set 3 and release run(), which
		// starts a new game.
		gameState = -1;
		loadPending = false;
		startGame();
		return;
	}
	if (data.length == 0) {
		System.err.println("error loading 2");
		gameState = -1;
		loadPending = false;
		startGame();
		return;
	}

            saveBytesIn = new ByteArrayInputStream( data );
            saveIn = new DataInputStream( saveBytesIn );
            level = saveIn.readInt();
            int lastGameState = saveIn.readInt();
            gameMode = saveIn.readInt();
            currentPlayer = saveIn.readInt();
            humanPlayer = saveIn.readInt();
            activePlayer = saveIn.readInt();
            shipDrawType = saveIn.readInt();
            patternIndex = saveIn.readInt();
            shipDirection = saveIn.readInt();
            hitX = saveIn.readInt();
            hitY = saveIn.readInt();
            targetX = saveIn.readInt();
            targetY = saveIn.readInt();
            chosenPatternIdx[0] = saveIn.readInt();
            chosenPatternIdx[1] = saveIn.readInt();
            chosenPatterns[0] = saveIn.readInt();
            chosenPatterns[1] = saveIn.readInt();
            lastX[0] = saveIn.readInt();
            lastX[1] = saveIn.readInt();
            lastY[0] = saveIn.readInt();
            lastY[1] = saveIn.readInt();
            shipsLeft[0] = saveIn.readInt();
            shipsLeft[1] = saveIn.readInt();
            randomFlags[0] = saveIn.readBoolean();
            randomFlags[1] = saveIn.readBoolean();
            firstTurn = saveIn.readBoolean();
            randomPlacement = saveIn.readBoolean();
            oneShot = saveIn.readBoolean();
            animation = saveIn.readBoolean();
            showShot = saveIn.readBoolean();
            savedAnimation = saveIn.readBoolean();
            savedShowShot = saveIn.readBoolean();
            hunting = saveIn.readBoolean();
            markMode = saveIn.readBoolean();
            saveBytesIn.reset();
	    // A campaign game saved outside the shooting phase gets state 3, so its level is prepared
	    // afresh instead of restoring the boards.
	    if(level>=0 && lastGameState!=0) { 
		gameState = 3;	
		loadPending = false;
		return;
	    }
            // Boards are read in saveGame's order, columns outer, three bytes per cell.
            for (boardIndex = 0; boardIndex <= 1; boardIndex++) {
                data = Util.readRecord("save" + boardIndex);
		if(data == null) {
			System.err.println("error loading b1");
			loadPending = false;
			gameState = -1;
			startGame();
			return;
		}
		if (data.length == 0) {
			System.err.println("error loading b2");
			loadPending = false;
			gameState = -1;
			startGame();
			return;
		}
                saveBytesIn = new ByteArrayInputStream( data );
                saveIn = new DataInputStream( saveBytesIn );
                for (int col = 1; col <= 10; col++) {
                    for (int row = 1; row <= 10; row++) {
                        boards[boardIndex].setLength(col, row, saveIn.readByte());
                    	boards[boardIndex].setState(col, row, saveIn.readByte());
                    	boards[boardIndex].setSegment(col, row, saveIn.readByte());
                    }
                }
                saveBytesIn.reset();
            }
	    // With the computer to move, the cursor goes to the last shot on the human's board;
	    // otherwise it goes to the last shot on the other board.
	    if (gameMode == 0 && currentPlayer == 0) {
		            cursorX = lastX[humanPlayer];
            		    cursorY = lastY[humanPlayer];
		} else {
		            cursorX = lastX[(humanPlayer+1)%2];
            		    cursorY = lastY[(humanPlayer+1)%2];
		}
	    resumeFlag = true;
            loadPending = false;
	    // Resumes straight into shooting.
	    gameState = 0;
	} catch (Exception e) {
		Util.reportError(e, "loadGame failed");
	}	
	 
    }
    
    /**
     * Switches the device light on through Util.
     */
    private void applyLights() {
    	Util.setLights(true);
    }
    
    /**
     * Tone sets by code: 0 sunk ship, 1 miss, 2 hit, 10 lost game, 11 won game, 12 the error tone
     * for a repeated shot or a ship that does not fit. Any other code plays nothing.
     */
    private void playSound(int soundCode)    {
		if(soundCode == 1) { 
		      Util.playSound(500,300);
		      Util.playSound(500,300);
		}
		if(soundCode == 2) { 
		      Util.playSound(300,300);
		      Util.vibrate(20,100);
		}
		if(soundCode == 0) { 
		      Util.playSound(100,300);
		      Util.vibrate(40,300);
		}
		if(soundCode == 10) { 
		      Util.playSound(500,200);
		      Util.playSound(300,200);
		      Util.playSound(200,200);
		}
		if(soundCode == 11) { 
		      Util.playSound(500,200);
		      Util.playSound(800,200);
		      Util.playSound(1000,200);
		}
		if(soundCode == 12) { 
		      Util.playSound(700,200);
		}
    }

    /**
     * Blocks the game thread while the canvas is in the menu state or hidden, unless a save is
     * pending. After a load, the first call sets the running state, once.
     */
    private void waitIfHidden() {
        if (resumeFlag) {
           state = STATE_RUNNING;
           resumeFlag = false;
        }
	while(!(isRunning() && isShown()) && !savePending) {  System.out.println("wisze niewidoczny"+isRunning()+" "+isShown());}
    }
 
    // Marks the block of cells to redraw after the cursor moved (moveCode comes from keyPressed).
    public void computeRange(int cX,int cY,int sLength,int dir,int moveCode) {
	// Top and Bottom are x bounds and Left and Right are y bounds, each clipped to 1..10.
	rangeActive = true;
	rangeWrapX = false;
	rangeWrapY = false;
	// Rotation redraws a square of sLength cells around the cursor. cX 3 with a four-cell ship
	// gives x 1..7.
	if(moveCode == 9) {
		if(cX>sLength) { selRangeTop = cX - sLength; } else { selRangeTop = 1; }
		if(cX+sLength<10) { selRangeBottom = cX + sLength; } else { selRangeBottom = 10; }
		if(cY>sLength) {selRangeLeft = cY - sLength; } else { selRangeLeft = 1; }
		if(cY+sLength<10) {selRangeRight = cY + sLength; } else { selRangeRight = 10; }
	}
        // Vertical part of a move. An edge case, cY 10 after an upward move or 1 after a downward
        // one, switches to the split-strip form. Otherwise a horizontal ship needs the new row and
        // the one just left, and a vertical ship needs sLength rows either side.
        if(moveCode == 3 || moveCode == 7 || moveCode == 5 || moveCode == 6 || moveCode == 4 || moveCode == 8) { 
		if((cY == 10 && (moveCode == 3 || moveCode == 7 || moveCode == 5)) || (cY == 1 && (moveCode == 6 || moveCode == 4 || moveCode == 8))) {
			rangeWrapY = true;
	      		if(dir == 0 || dir == 1) {
				selRangeLeft = 1;
                                selRangeRight = 10;
               	        } else {
				selRangeLeft = 1 + sLength;
				selRangeRight = 10 - sLength;
			}
		} else {
               		if(dir == 0 || dir == 1) {
             			if(moveCode == 3 || moveCode == 7 || moveCode == 5) {
             				selRangeLeft = cY;
             				selRangeRight = cY+1;
             	      		} else {
             				selRangeLeft = cY-1;
             				selRangeRight = cY;
             	      		}
               		} else {
             			if(cY>sLength) { selRangeLeft = cY - sLength; } else { selRangeLeft = 1; }
             			if(cY+sLength<10) { selRangeRight = cY + sLength; } else  { selRangeRight = 10; }
          	        }
		}
	}
	// Horizontal part of a move, built the same way with x and y exchanged.
	if(moveCode == 5 || moveCode == 1 || moveCode == 6 || moveCode == 7 || moveCode == 2 || moveCode == 8) {
		if((cX == 10 && (moveCode == 5 || moveCode == 1 || moveCode == 6)) || (cX == 1 && (moveCode == 7 || moveCode == 2 || moveCode == 8))) {
			rangeWrapX = true;
		        if(dir == 2 || dir == 3) {
          	              selRangeTop = 1;
                  	      selRangeBottom = 10;
                        } else { 
         		      selRangeTop = 1 + sLength;
         	     	      selRangeBottom = 10 - sLength;
         		}
		} else {
 	        	if(dir == 2 || dir == 3) {
				if(moveCode == 5 || moveCode == 1 || moveCode == 6) {
					selRangeTop = cX;
					selRangeBottom = cX+1;
				} else {
					selRangeTop = cX-1;
					selRangeBottom = cX;
				}
         		} else {
				if(cX>sLength) { selRangeTop = cX - sLength; } else { selRangeTop = 1; }
				if(cX+sLength<10) { selRangeBottom = cX + sLength; } else { selRangeBottom = 10; }
			}
		}
	}
	// Pure vertical moves still need the x range around the ship. A three-cell ship at cX 5 gives
	// x 2..8.
	if(moveCode == 3 || moveCode == 4) {
		if(cX>sLength) { selRangeTop = cX - sLength; } else { selRangeTop = 1; }
		if(cX+sLength<10) { selRangeBottom = cX + sLength; } else { selRangeBottom = 10; }
	}
	// Pure horizontal moves need the y range around the ship in the same way.
	if(moveCode == 1 || moveCode == 2 ) {
		if(cY>sLength) {selRangeLeft = cY - sLength; } else { selRangeLeft = 1; }
		if(cY+sLength<10) {selRangeRight = cY + sLength; } else { selRangeRight = 10; }

	}
	
	
    }
    /**
     * The argument is positive for downward moves. The large-screen paint moves the board by minus
     * this value.
     */
    public void setScroll(int setOffst) {
	scrollOffset = setOffst*fieldImages[0].getHeight();
    }

	/**
	 * Handles DALEJ on the level form. It returns to the canvas, moves to the next level and
	 * starts it, then removes the text that checkWin appended. Winning level 2 shows winTexts[2],
	 * and then level 3 begins.
	 */
	public void commandAction(Command cmd, Displayable d) {
                Util.setScreen(this);
                repaint();
                serviceRepaints();
		if(level<5) {
			level++;
                	startGame();
		}
		messageForm.delete(messageForm.size()-1);
        }

}
