/*
 * Holds a 12-by-12 grid of Cell objects around a 10-by-10 play area at indexes 1 to 10, so
 * neighbour lookups at x±1 and y±1 stay inside the array. Ships go in through canPlace and
 * placeShip. A shot goes through shoot, which lets the cell record it and then uses neighbouring
 * cell lengths to decide whether the whole ship is now sunk, marking the ring around a sunk ship
 * as misses. Drawing is delegated to Cell.draw cell by cell. The x, y, imageIndex, length and
 * orientation fields hold a preview that setCursor or setCursorAndSize must fill before draw(g,
 * direction, type) uses them.
 */
import javax.microedition.lcdui.Graphics;

/*
 *	This class implements game board
 *
 */
public class Board {
	

	/**
	 * State codes compared against Cell.getState: CELL_EMPTY, CELL_MISS, CELL_HIT and CELL_SUNK
	 * carry the same numbers as Cell's STATE_ constants, and CELL_SHIP shares the value 1 with
	 * CELL_MISS.
	 */
	public static final int CELL_SHIP = 1;
	public static final int CELL_HIT = 2;
	public static final int CELL_SUNK = 3;
	
	public static final int CELL_EMPTY = 0;
	public static final int CELL_MISS = 1;
	
	/**
	 * Preview position, image index and shape, read only by draw(g, direction, type) and cleared
	 * by reset.
	 */
	int x = 0;
	int y = 0;
	int imageIndex = 0;
	int length = 0;
	int orientation = 0;

	/**
	 * Indexed [x][y].
	 */
	private Cell[][] cells;
	
	public Board() {
		
		// Twelve by twelve, so each play cell from 1 to 10 has a neighbour on every side; shoot,
		// markNeighbours and canPlace read x±1 and y±1 without bounds checks.
		cells = new Cell[12][12];
		
		for(int i = 0; i < 12; i++) {
			for(int j = 0; j < 12; j++) {
				
				cells[i][j] = new Cell();
			}
		}	
	}

	/**
	 * 	Resets the board to initial state
	 */
	public void reset() {
		
		// Clears the preview fields and each cell's length and state, leaving an empty board.
		x = 0;
		y = 0;
		imageIndex = 0;
		length = 0;
		orientation = 0;
		
		for(int i = 0; i < 12; i++) {
			for(int j = 0; j < 12; j++) {
				cells[i][j].reset();
			}
		}
	}
	
	
	/**
	 * 	Fires at the specified cell
	 * 	@param x Cell's x pos
	 * 	@param y Cell's y pos
	 */
	public int shoot(int x, int y) {

		int shipX = 0;
		int shipY = 0;
		// This local hides the field of the same name, so a shot never changes the preview; here 0
		// means horizontal and 1 vertical, unlike the four directions of placeShip.
		int orientation = 0;
		
		// Cell.shoot returns false for water and marks it a miss; results are 1 for a miss, 2 for
		// a hit on a ship still afloat and 3 for a sunk ship.
		if(!cells[x][y].shoot()) {
			return 1; 	// pudlo
		}
		else { 		// ktos byl

			
			// A one-cell ship is already sunk by Cell.shoot, so only its surrounding ring needs
			// marking.
			if(cells[x][y].getState() == Board.CELL_SUNK) { 		// zatopiony
				
				markNeighbours(x, y);
						
				return 3;
			}
			else if(cells[x][y].getState() == Board.CELL_HIT) {
				// statek jest ciagly..
				// sprawdzic orientacje statku
				

				shipX = x;
				shipY = y;
				orientation = 0;
				
				// With no ship cell on either horizontal side, a ship longer than one cell must
				// run vertically.
				if(cells[x + 1][y].getLength() == 0 && cells[x -1][y].getLength() == 0) {
					orientation = 1;
				}

				// Walks left to the first water cell; the ship starts one past it. Example: ship
				// on x 4 to 6, shot at x 5: i=5 ship, i=4 ship, i=3 water, so shipX is 4.
				if(cells[x - 1][y].getLength() != 0) { //do tyłu
					for(int i = x; i > -1; i--) {
						if(cells[i][y].getLength() == 0) {
							shipX = i+1;
							break;
						}
					}
				} 
				else shipX = x;
				
				// Same walk upwards for shipY; only the coordinate along the detected orientation
				// is used below.
				if(cells[x][y - 1].getLength() != 0) { // do góry
					for(int i = y; i > -1; i--) {
						if(cells[x][i].getLength() == 0) {
							shipY = i+1;
							break;
						}
					}
				} 
				else shipY = y;	
				
				if(orientation == 0) {
					// Each cell of the ship must already be hit or sunk, otherwise the ship is
					// afloat and the result is 2; the span length is read from the first cell,
					// since placeShip gives every cell of a ship the same length.
					for(int i = shipX; i < shipX + cells[shipX][y].getLength(); i++) {
						if(cells[i][y].getState() == Board.CELL_HIT 
								|| cells[i][y].getState() == Board.CELL_SUNK){
							continue;
    					}
						else 
							return 2;
					}
					
					// Whole ship hit: every cell becomes sunk and the still-empty cells around
					// each become misses.
					for(int i = shipX; i < shipX + cells[shipX][y].getLength(); i++) {
	    				cells[i][y].setState((byte) Board.CELL_SUNK);
						markNeighbours(i, y);
	    			}
					
					return 3;
				}
				else if(orientation == 1) {
					// Vertical case: the same check down the column from shipY.
					for(int i = shipY; i < shipY + cells[x][y].getLength(); i++) {
						if(cells[x][i].getState() == Board.CELL_HIT
								|| cells[x][i].getState() == Board.CELL_SUNK){
							continue;
    					}
						else 
							return 2;
					}
					
					for(int i = shipY; i < shipY + cells[x][y].getLength(); i++) {
	    				cells[x][i].setState((byte) Board.CELL_SUNK);
						markNeighbours(x, i);
	    			}
					
					return 3;
				}
			}
		}
		
		return 1;
	}
	
	/**
	 * Turns each still-empty cell of the 3-by-3 block around (x, y), the centre included, into a
	 * miss; cells already shot keep their state. Needs x and y in 1 to 10.
	 */
	public void markNeighbours(int x, int y) {
		if(cells[x-1][y-1].getState() == Board.CELL_EMPTY)
			cells[x-1][y-1].setState((byte) Board.CELL_MISS);
		if(cells[x-1][y].getState() == Board.CELL_EMPTY)
		    cells[x-1][y].setState((byte) Board.CELL_MISS);
		if(cells[x-1][y+1].getState() == Board.CELL_EMPTY)
		    cells[x-1][y+1].setState((byte) Board.CELL_MISS);
		if(cells[x][y-1].getState() == Board.CELL_EMPTY)
		    cells[x][y-1].setState((byte) Board.CELL_MISS);
		if(cells[x][y].getState() == Board.CELL_EMPTY)
		    cells[x][y].setState((byte) Board.CELL_MISS);
		if(cells[x][y+1].getState() == Board.CELL_EMPTY)
		    cells[x][y+1].setState((byte) Board.CELL_MISS);
		if(cells[x+1][y-1].getState() == Board.CELL_EMPTY)
		    cells[x+1][y-1].setState((byte) Board.CELL_MISS);
		if(cells[x+1][y].getState() == Board.CELL_EMPTY)
		    cells[x+1][y].setState((byte) Board.CELL_MISS);
		if(cells[x+1][y+1].getState() == Board.CELL_EMPTY)
		    cells[x+1][y+1].setState((byte) Board.CELL_MISS);
		
	}
	
	/**
	 * True only if (x, y) lies in 1 to 10 and no cell of its 3-by-3 block holds a ship, so a cell
	 * passing this test touches no ship, not even diagonally. It tests a single cell.
	 */
	public boolean canPlace(int x, int y) {
		
		if(x > 10 || x < 1) {
			return false;
		}
		else if(y > 10 || y < 1) {
			return false;
		}
		else {
			if(cells[x-1][y-1].getLength() != 0)
				return false;
			if(cells[x-1][y].getLength() != 0)
			    return false;
			if(cells[x-1][y+1].getLength() != 0)
			    return false;
			if(cells[x][y-1].getLength() != 0)
			    return false;
			if(cells[x][y].getLength() != 0)
			    return false;
			if(cells[x][y+1].getLength() != 0)
			    return false;
			if(cells[x+1][y-1].getLength() != 0)
			    return false;
			if(cells[x+1][y].getLength() != 0)
			    return false;
			if(cells[x+1][y+1].getLength() != 0)
			    return false;
		}
		return true;
	}
	
	/**
	 * 	Places ship on the board (for players)
	 * 	@param x Ship's x pos
	 * 	@param y Ship's y pos
	 * 	@param length Ship's length
	 * 	@param orientation Direction in which the ship is laid out
	 */
	public void placeShip(int x, int y, byte length, int orientation) {
		// Direction 0 grows towards larger x, 1 towards smaller x, 2 towards larger y, 3 towards
		// smaller y, starting at (x, y); the distance from the start is handed to Cell.setLayout
		// to pick end or middle pieces. Example: (3, 5), length 3, direction 1 fills x 3, 2, 1 as
		// right end, middle and left end. No range check is made here.
		if(orientation == 0) { //prawo
			for(int i = x; i < x + length; i++) {
				cells[i][y].setLayout(
						length,  orientation, Math.abs(i - x) );
			}
		}
		if(orientation == 1) {//lewo
			for(int i = x; i > x - length; i--) {
				cells[i][y].setLayout(
						length, orientation, Math.abs(i - x) );
			}
		}
		if(orientation == 2) { // do góry
			for(int i = y; i < y + length; i++) {
				cells[x][i].setLayout(
						length, orientation, Math.abs(i - y) );
			}
		}
		if(orientation == 3) { // do dolu
			for(int i = y; i > y - length; i--) {
				cells[x][i].setLayout(
						length, orientation, Math.abs(i - y) );
			}
		}
	}
	
	
	/**
	 * 	Draws the board. Drawing depends on flag: If flag is set
	 * 	some more cells are shown
	 * 	@param g Graphics
	 * 	@param flag Flag used to choose the image
	 */
	public void draw(Graphics g, int flag) {

		// Only play cells 1 to 10 are drawn; flag becomes the Cell.draw style, where 1 shows
		// unshot ship pieces and 0 hides them.
		for(int i = 1; i < 11; i++) {
			for(int j = 1; j < 11; j++) {
				cells[i][j].draw(g, i, j, flag);
			}
		}
	}
	
	public void drawCursor(Graphics g, int x, int y) {
		
		// Cell.draw anchors cell x bottom-right at boardX + x * width, so the cell begins at
		// boardX + (x - 1) * width; with width 16 and x 3 the box starts 32 pixels past boardX.
		int px = SeaBattleCanvas.boardX + (x - 1) *SeaBattleCanvas.fieldImages[0].getWidth();
		int py = SeaBattleCanvas.boardY + (y - 1) *SeaBattleCanvas.fieldImages[0].getHeight();

		// correctMode, set from the CORRECT application property in Ships, shifts the box one
		// pixel further right and down at the same size.
		if (!Ships.correctMode)
			g.drawRect(px + 1, py + 1, 
					SeaBattleCanvas.fieldImages[0].getWidth() - 3 , SeaBattleCanvas.fieldImages[0].getHeight() - 3); 
			else 
				g.drawRect(px + 2, py + 2, 
						SeaBattleCanvas.fieldImages[0].getWidth() - 3, SeaBattleCanvas.fieldImages[0].getHeight() - 3); 
		
	}
	
	/**
	 * Redraws up to two cells in one style; a zero x or y means no cell, and the second is skipped
	 * when both positions match, so one cell is not drawn twice.
	 */
	public void drawCells(Graphics g, int style, int x1, int y1, int x2, int y2) {
		
		if(x1 != 0 && y1 != 0) {
			
			cells[x1][y1].draw(g, x1, y1, style);
		}
		
		if(x1 == x2 && y1 == y2) {
			return;
		}
		
		if(x2 != 0 && y2 != 0) {
			
			cells[x2][y2].draw(g, x2, y2, style);
		}
		
		
	}
	/**
	 * 	Draws the ship on the board
	 */
	public void draw(Graphics g, int direction, int type) {
		// Reads the preview fields: type 1 draws field image imageIndex and type 2 hit image
		// imageIndex at (x, y), type 3 draws hit images over length cells, rightwards for
		// orientation 0 and towards larger y for 1, with the same bottom-right anchoring as
		// Cell.draw.
		if(type == 1)
			g.drawImage(SeaBattleCanvas.fieldImages[imageIndex],
					SeaBattleCanvas.boardX + x * SeaBattleCanvas.fieldImages[imageIndex].getWidth(),
					SeaBattleCanvas.boardY + y * SeaBattleCanvas.fieldImages[imageIndex].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		
		if(type == 2)
			g.drawImage(SeaBattleCanvas.hitImages[imageIndex],
					SeaBattleCanvas.boardX + x * SeaBattleCanvas.hitImages[imageIndex].getWidth(),
					SeaBattleCanvas.boardY + y * SeaBattleCanvas.hitImages[imageIndex].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		
		if(type == 3) {
			if(orientation == 0) {
				for(int i = x; i < x + length; i++) {
					g.drawImage(SeaBattleCanvas.hitImages[imageIndex],
							SeaBattleCanvas.boardX + i * SeaBattleCanvas.fieldImages[imageIndex].getWidth(),
							SeaBattleCanvas.boardY + y * SeaBattleCanvas.fieldImages[imageIndex].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
			if(orientation == 1) {
				for(int i = y; i < y + length; i++) {
					g.drawImage(SeaBattleCanvas.hitImages[imageIndex],
							SeaBattleCanvas.boardX + x * SeaBattleCanvas.fieldImages[imageIndex].getWidth(),
							SeaBattleCanvas.boardY + i * SeaBattleCanvas.fieldImages[imageIndex].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
		}
	}
	
	/**
	 * 	Checks if the cell is revealed
	 * 	@param x Cell's x pos
	 * 	@param y Cell's y pos
	 */
	public boolean isRevealed(int x, int y) {
		
		// Positions outside 1 to 10 count as revealed, so the border reads as already shot;
		// inside, any state but empty counts.
		if(x < 1 || x > 10) {
			return true;
		}
		else if(y < 1 || y > 10) {
			return true;
		}
		
		if(cells[x][y].getState() == Cell.STATE_EMPTY)
			return false;
		
		return true;
	}
	
	public int hasFreeNeighboursX(int x, int y) {
		
		// The same test shoot uses for orientation: 1 when neither horizontal neighbour holds a
		// ship, else 0.
		if(cells[x + 1][y].getLength() == 0 && cells[x -1][y].getLength() == 0) {
			return 1;
		}
		else
			return 0;	
	}
	
	public int findShipStart(int x, int y) {
		// Returns a start x for a horizontal ship and a start y otherwise, so the caller must know
		// which case applies. For a water cell with water on both sides the walk stops at once and
		// returns y + 1.
		if(hasFreeNeighboursX(x, y) == 0) {
			for(int i = x; i > -1; i--) {
				if(cells[i][y].getLength() == 0) {
					return i+1;
				}
			}
		}
		for(int i = y; i > -1; i--) {
			if(cells[x][i].getLength() == 0) {
				return i+1;
			}
		}
		return 10;
	}
	
	public int getShipLength(int x, int y) {
		return cells[x][y].getLength();
	}
	
	public int getState(int x, int y) {
		return cells[x][y].getState();
	}
	
	/**
	 * These setters bypass setLayout, so the caller keeps length and segment consistent.
	 */
	public void setLength(int x, int y, byte length) {
		cells[x][y].setLength(length);
	}
	
	public void setState(int x, int y, byte state) {
		cells[x][y].setState(state);
	}
	
	public void setSegment(int x, int y, byte segment) {
		cells[x][y].setSegment(segment);
	}
	
	public int getSegment(int x, int y) {
		return cells[x][y].getSegment();
	}

	/**
	 * Enough for draw types 1 and 2; length and orientation keep their previous values.
	 */
	public void setCursor(int x, int y, int imageIndex) {
		this.imageIndex = imageIndex;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Needed before draw type 3, which also reads length and orientation.
	 */
	public void setCursorAndSize(int x, int y, int imageIndex, int length, int orientation) {
		this.imageIndex = imageIndex;
		this.x = x;
		this.y = y;
		this.length = length;
		this.orientation = orientation;
	}

}
