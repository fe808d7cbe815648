/*
 * Sets up the game application on GameMidlet: the constructor turns the CORRECT application
 * property into the static correctMode flag checked by Board.drawCursor, and fills the about and
 * help texts. createCanvas builds the SeaBattleCanvas together with a form holding two fleet
 * choice groups. createMenu and onMenuItem map the nine menu entries to canvas calls or base-class
 * codes, and the settings and fleet forms copy their choices into the canvas. The canvas must
 * exist before onMenuItem, createSettingsForm, saveSettings or onFormShown run, since each casts
 * and calls it.
 */
import game.framework.GameCanvas;
import game.framework.GameMidlet;
import game.framework.Util;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * 	This class is used to implement
 *  Battleship game. 
 *
 */
public class Ships extends GameMidlet {
	
	private ChoiceGroup optionsGroup;
	private ChoiceGroup fleet1Group;
	private ChoiceGroup fleet2Group;
	
	private Form fleetForm;
	/**
	 * Static, so drawing code reads them without a reference to this object; set only from
	 * application properties.
	 */
	public static boolean correctMode = false;
	public static boolean colorMode = false;
	
	public Ships() {
		super();
		// Only the presence of CORRECT matters, not its value.
		if(getAppProperty("CORRECT") != null) {
			correctMode = true;
		}
		
		aboutText = "Gwiezdna Flota \n\n" +
			"Gra wyprodukowana przez:\n" +
			" Studio Przykład\n\nwww.studio.example\n\n" +
			"Wszystkie prawa zastrzeżone\n\n" +
			"Autor: Jan Przykładowy\n\n" +
			"Kampania: Adam \"Kapitan\" Testowy";
		
		helpText = "Opis klawiszy:\n" +
		"1,2,3,4,6,7,8,9 - przesuwanie celownika\n" +
		"5-podczas gry: strzał, przy ustawianiu: postawienie statku\n" + 
		"0-podczas gry: podgląd swojej planszy\n" +
		"podczas ustawiania: obrót statku" ;
	}


	
	/**
	 * 	Creates game canvas
	 */
	protected GameCanvas createCanvas() throws Exception {
		
		String label = "Eskadry Gracza 1";
		// Likewise only the presence of COLOR turns colorMode on.
		if(getAppProperty("COLOR") != null) {
			colorMode = true;
		}

		SeaBattleCanvas c = new SeaBattleCanvas(this);
		// Both groups list the same five fleets; their selected indexes reach setRandomShips in
		// onFormShown, and menu code 4 preselects them from getShipType.
		fleet1Group = new ChoiceGroup(label, ChoiceGroup.EXCLUSIVE,
				new String[] {"Standardowa", "Krążownikow", "Niszczycieli","Patrolowców", "Losowo"}, null);	                        

		label = "Eskadry Gracza 2/Koputera";
		fleet2Group = new ChoiceGroup(label, ChoiceGroup.EXCLUSIVE,
				new String[] {"Standardowa", "Krążownikow", "Niszczycieli","Patrolowców", "Losowo"}, null);	                        
		
		fleetForm = createForm("Floty");

		fleetForm.append(fleet1Group);
		
		if (fleetForm == null)
			System.err.println("null early");

		fleetForm.append(fleet2Group);
		
		return c;
	}
		
	/**
	 * 	Creates menu
	 */
	public List createMenu() {

		// Entry order matches the codes onMenuItem handles, 0 for continue through 8 for exit.
		menuItems = new String[] {"Kontynuuj", "1 Gracz","2 Graczy", "Kampania", "Floty", 
								"Instrukcje", "Ustawienia", "O Grze",  "Wyjdź"};		
		return super.createMenu();
	}
	
	/**
	 * 	Handles menu item selection by user
	 */
	protected void onMenuItem(int code) {
		if (code == 0) {
			// A running game is shown and resumed with advanceTurn; otherwise loadPending is set
			// and the canvas shown so it can act on the flag.
			if(((SeaBattleCanvas)canvas).isRunning()) {
				showGame();
				((SeaBattleCanvas)canvas).advanceTurn();
				System.err.println("continuing");
			}
			else {
				((SeaBattleCanvas)canvas).loadPending = true;
				Util.setScreen(canvas);
			}
		}
		else if(code == 1 || code == 2) {
			((SeaBattleCanvas)canvas).setGameModeValue(code - 1);
			((SeaBattleCanvas)canvas).setLevel(-1);
			// Codes 1 and 2 give game mode 0 or 1 with level -1, and the campaign below uses mode
			// 0 with level 0; both then start through base code 1.
			super.onMenuItem(1);
		}
		else if(code == 3) {
			((SeaBattleCanvas)canvas).setGameModeValue(0);			// trryb zwykly
			((SeaBattleCanvas)canvas).setLevel(0);
			super.onMenuItem(1);
		}
		else if (code == 4) {
			// Preselects each player's current fleet before showing the form.
			fleet1Group.setSelectedIndex(((SeaBattleCanvas)canvas).getShipType(0), true); 
			fleet2Group.setSelectedIndex(((SeaBattleCanvas)canvas).getShipType(1), true);
			Util.setScreen(fleetForm);
		} 
		else if (code  == 5) {
			// Code 5 maps to base code 2, codes 6 and 7 to base codes 4 and 5, and exit to base
			// code 6.
			super.onMenuItem(2);
		}
		else if (code >= 6 && code != 8)
			super.onMenuItem(code - 2);
		else if (code == 8){
			
			// With turnCounter at 0 exit goes straight to base code 6.
			if(SeaBattleCanvas.turnCounter == 0) {
				super.onMenuItem(6);
				return;
			}
			System.err.println("wych1");
			// In the shown states of a game not yet over the exit is deferred: a save is requested
			// and the canvas is shown so it can run.
			if(((SeaBattleCanvas)canvas).isRunning() && (((SeaBattleCanvas)canvas).gameState == 0 || ((SeaBattleCanvas)canvas).level >= 0)) {
				
				System.err.println("wych2");
				
				((SeaBattleCanvas)canvas).savePending = true;
			
				showGame();
		
			}else super.onMenuItem(6);
		}
		
	}
			
	
	/**
	 * Loads the saved game before advancing the turn, so play continues from the loaded state.
	 */
	public void resumeGame() {
		((SeaBattleCanvas)canvas).loadGame();
		System.err.println("loading3");
		((SeaBattleCanvas)canvas).advanceTurn();
	}

	
	
	/**
	 * 	Creates settings form
	 */
	protected Displayable createSettingsForm() {

		String label = "Opcje Gry";
		
		// Extends the base settings form; each check box starts from the canvas's current value.
		Form form = (Form) super.createSettingsForm();
	
		optionsGroup = new ChoiceGroup(label, ChoiceGroup.MULTIPLE,
			new String[] {"Autorozmieszczanie", "Jeden Strzał", 
			"Animacja", "Pokaz strzału" }, null);	                        

		optionsGroup.setSelectedIndex(0, ((SeaBattleCanvas)canvas).isRandomPlacement());
		optionsGroup.setSelectedIndex(1, ((SeaBattleCanvas)canvas).isOneShot());
		optionsGroup.setSelectedIndex(2, ((SeaBattleCanvas)canvas).isAnimation());
		optionsGroup.setSelectedIndex(3, ((SeaBattleCanvas)canvas).isShowShot());
		form.append(optionsGroup);
		return form;
	}
	
	/**
	 * 	Saves settings
	 * 	@param event A command 
	 */
	protected void saveSettings(Command event) {

		// Four flags in the order the group was filled: random placement, one shot, animation,
		// show shot; loadFlags gets them before the base saves the settings.
		boolean[] flags = new boolean[4];

		optionsGroup.getSelectedFlags(flags);

		((SeaBattleCanvas)canvas).loadFlags(flags);
			
		super.saveSettings(event);
	}
	
	/**
	 * 	Applies the fleets selected on the fleet form and passes the form on
	 *	@param form A form
	 */
	protected void onFormShown(Form form) {

		((SeaBattleCanvas)canvas).setRandomShips(fleet1Group.getSelectedIndex(),
				fleet2Group.getSelectedIndex());
		// Both fleet choices are applied above for whatever form is passed in, before the base
		// handling.
		super.onFormShown(form);
	}
	
}
