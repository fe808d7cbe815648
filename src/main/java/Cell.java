/*
 * Keeps one board square's ship length, with 0 meaning water, its shot state and which ship piece
 * it shows, and draws it. setLayout stores the length and chooses the piece from direction and
 * position along the ship. shoot moves the state from empty to miss, hit or sunk, and Board marks
 * every cell of a longer ship sunk once all are hit. draw picks the image from length, state and a
 * style that decides whether unshot ship pieces are shown or drawn as plain water.
 */
import javax.microedition.lcdui.Graphics;

/**
 *
 * This class implements one cell of the SeaBattle board
 *
 */
public class Cell {

	/**
	 * Board's CELL_ constants are compared against these values, which carry the same numbers.
	 */
	public static final byte STATE_EMPTY = 0;
	public static final byte STATE_MISS = 1;
	public static final byte STATE_HIT = 2;
	public static final byte STATE_SUNK = 3;

	/**
	 * The part of a ship this cell draws: an end facing left, right, up or down, a middle piece,
	 * or a whole one-cell ship.
	 */
	public final byte SEGMENT_LEFT = 0;
	public final byte SEGMENT_RIGHT = 1;
	public final byte SEGMENT_UP = 2;
	public final byte SEGMENT_DOWN = 3;
	public final byte SEGMENT_HORIZONTAL = 4;
	public final byte SEGMENT_VERTICAL = 5;
	public final byte SEGMENT_ONE = 6;

	/**
	 * Length of the ship covering this cell, 0 for water; shoot and draw branch on it.
	 */
	private byte length = 0;
	private byte state = 0;
	/**
	 * Read by draw only for ship cells; written by setLayout or setSegment and defaulting to 0,
	 * which is SEGMENT_LEFT.
	 */
	private byte segment;

	public Cell() {
		length = 0;
		state = STATE_EMPTY;
	}

	/**
	 * Clears ship and shot; segment keeps its old value until the next setLayout or setSegment.
	 */
	public void reset() {
		length = 0;
		state = STATE_EMPTY;
	}

	/**
	 * Returns whether a ship was here. A one-cell ship sinks at once; a longer one only becomes
	 * hit. Shooting a cell again repeats this, so a sunk cell of a longer ship goes back to hit
	 * until Board.shoot checks the ship again.
	 */
	public boolean shoot() {

		if (length == 0) {
			state = STATE_MISS;
			return false;
		}

		if (length == 1) {
			state = STATE_SUNK;
		} else {
			state = STATE_HIT;
		}

		return true;
	}

	public int getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public int getLength() {
		return length;
	}

	public void setLength(byte length) {
		this.length = length;
	}

	public int getSegment() {
		return segment;
	}

	public void setSegment(byte segment) {
		this.segment = segment;
	}

	/**
	 * Position counts from the cell where placement started, so 0 is the starting end and length -
	 * 1 the far end. Example: length 3 in direction 1, towards smaller x: position 0 is the right
	 * end, 1 the middle, 2 the left end.
	 */
	public void setLayout(byte length, int orientation, int position) {

		this.length = length;

		// A one-cell ship has no ends to orient, whatever the direction.
		if (length == 1) {
			segment = SEGMENT_ONE;
			return;
		}

		if (orientation == 0) { // postawiony w prawo
			if (position == 0) {
				segment = SEGMENT_LEFT;
			} else if (position == length - 1) {
				segment = SEGMENT_RIGHT;
			} else {
				segment = SEGMENT_HORIZONTAL;
			}
		} else if (orientation == 1) { // lewo
			if (position == 0) {
				segment = SEGMENT_RIGHT;
			} else if (position == length - 1) {
				segment = SEGMENT_LEFT;
			} else {
				segment = SEGMENT_HORIZONTAL;
			}
		} else if (orientation == 2) { // do góry
			// Direction 2 runs towards larger y, lower on screen, so the starting cell is the top
			// end.
			if (position == 0) {
				segment = SEGMENT_UP;
			} else if (position == length - 1) {
				segment = SEGMENT_DOWN;
			} else {
				segment = SEGMENT_VERTICAL;
			}
		} 
		else if (orientation == 3) { // do dolu
			if (position == 0) {
				segment = SEGMENT_DOWN;
			} else if (position == length - 1) {
				segment = SEGMENT_UP;
			} else {
				segment = SEGMENT_VERTICAL;
			}
		}
	}

	/**
	 * Each image is anchored bottom-right at boardX + x * width, so cell 1 fills the first tile
	 * after boardX. Style 1 shows unshot ship pieces and style 0 draws them as water; any other
	 * style draws nothing for ship cells.
	 */
	public void draw(Graphics g, int x, int y, int style) {

		// Water: the plain field image, then the last field image over it when a shot missed here.
		if (length == 0) {

			g.drawImage(SeaBattleCanvas.fieldImages[0], SeaBattleCanvas.boardX
					+ (x) * SeaBattleCanvas.fieldImages[0].getWidth(),
					SeaBattleCanvas.boardY + y
							* SeaBattleCanvas.fieldImages[0].getWidth(),
					Graphics.BOTTOM | Graphics.RIGHT);

			if (state == STATE_MISS) {

				g.drawImage(
						SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1],
						SeaBattleCanvas.boardX
								+ ((x))
								* SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1]
										.getWidth(),
						SeaBattleCanvas.boardY
								+ (y)
								* SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1]
										.getWidth(), Graphics.BOTTOM
								| Graphics.RIGHT);
			}
		}

		// Water is done; everything below handles ship cells.
		if (length == 0)
			return;

		// Own-board view: shot cells show their shot image, untouched ones the image for their
		// segment.
		if (style == 1) {

			if (state == STATE_MISS) {

				g.drawImage(
						SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1],
						SeaBattleCanvas.boardX
								+ ((x))
								* SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1]
										.getWidth(),
						SeaBattleCanvas.boardY
								+ (y)
								* SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1]
										.getWidth(), Graphics.BOTTOM
								| Graphics.RIGHT);
			} else if (state == STATE_HIT) {

				// Hit and sunk use different hitImages entries, at hitTypeCount - 1 and
				// totalHitTypes - 1.
				g.drawImage(
						SeaBattleCanvas.hitImages[SeaBattleCanvas.hitTypeCount - 1],
						SeaBattleCanvas.boardX
								+ (x)
								* SeaBattleCanvas.hitImages[SeaBattleCanvas.hitTypeCount - 1]
										.getWidth(),
						SeaBattleCanvas.boardY
								+ (y)
								* SeaBattleCanvas.hitImages[SeaBattleCanvas.hitTypeCount - 1]
										.getWidth(), Graphics.BOTTOM
								| Graphics.RIGHT);
			} else if (state == STATE_SUNK) {

				g.drawImage(
						SeaBattleCanvas.hitImages[SeaBattleCanvas.totalHitTypes - 1],
						SeaBattleCanvas.boardX
								+ ((x))
								* SeaBattleCanvas.hitImages[SeaBattleCanvas.totalHitTypes - 1]
										.getWidth(),
						SeaBattleCanvas.boardY
								+ (y)
								* SeaBattleCanvas.hitImages[SeaBattleCanvas.totalHitTypes - 1]
										.getWidth(), Graphics.BOTTOM
								| Graphics.RIGHT);

			} else {
				
				// A segment value outside the seven constants draws nothing.
				if(segment == SEGMENT_LEFT) {
					
					g.drawImage(SeaBattleCanvas.arrowLeftImage, SeaBattleCanvas.boardX
							+ ((x))
							* SeaBattleCanvas.arrowLeftImage.getWidth(),
							SeaBattleCanvas.boardY
									+ (y)
									* SeaBattleCanvas.arrowLeftImage.getWidth(),
									Graphics.BOTTOM
									| Graphics.RIGHT);
				}
				else if(segment == SEGMENT_RIGHT) {
					
					g.drawImage(SeaBattleCanvas.arrowRightImage, SeaBattleCanvas.boardX
							+ ((x))
							* SeaBattleCanvas.arrowRightImage.getWidth(),
							SeaBattleCanvas.boardY
									+ (y)
									* SeaBattleCanvas.arrowRightImage.getWidth(),
									Graphics.BOTTOM
									| Graphics.RIGHT);
				}
				else if(segment == SEGMENT_UP) {
					
					g.drawImage(SeaBattleCanvas.arrowUpImage, SeaBattleCanvas.boardX
							+ ((x))
							* SeaBattleCanvas.arrowUpImage.getWidth(),
							SeaBattleCanvas.boardY
									+ (y)
									* SeaBattleCanvas.arrowUpImage.getWidth(),
									Graphics.BOTTOM
									| Graphics.RIGHT);
				}
				else if(segment == SEGMENT_DOWN) {
					
					g.drawImage(SeaBattleCanvas.arrowDownImage, SeaBattleCanvas.boardX
							+ ((x))
							* SeaBattleCanvas.arrowDownImage.getWidth(),
							SeaBattleCanvas.boardY
									+ (y)
									* SeaBattleCanvas.arrowDownImage.getWidth(),
									Graphics.BOTTOM
									| Graphics.RIGHT);
				}
				else if(segment == SEGMENT_VERTICAL) {
					
					g.drawImage(SeaBattleCanvas.moveVerticalImage, SeaBattleCanvas.boardX
							+ ((x))
							* SeaBattleCanvas.moveVerticalImage.getWidth(),
							SeaBattleCanvas.boardY
									+ (y)
									* SeaBattleCanvas.moveVerticalImage.getWidth(),
									Graphics.BOTTOM
									| Graphics.RIGHT);
				}
				else if(segment == SEGMENT_HORIZONTAL) {
					
					g.drawImage(SeaBattleCanvas.moveHorizontalImage, SeaBattleCanvas.boardX
							+ ((x))
							* SeaBattleCanvas.moveHorizontalImage.getWidth(),
							SeaBattleCanvas.boardY
									+ (y)
									* SeaBattleCanvas.moveHorizontalImage.getWidth(),
									Graphics.BOTTOM
									| Graphics.RIGHT);
				}
				else if (segment == SEGMENT_ONE) {
					
					g.drawImage(SeaBattleCanvas.oneImage, SeaBattleCanvas.boardX
							+ ((x))
							* SeaBattleCanvas.oneImage.getWidth(),
							SeaBattleCanvas.boardY
									+ (y)
									* SeaBattleCanvas.oneImage.getWidth(),
									Graphics.BOTTOM
									| Graphics.RIGHT);
				}
			
			}
		}

		// Hidden view: shots look the same, but an unshot ship cell gets the plain water image, so
		// the ship stays hidden.
		if (length != 0 && style == 0) {
			if (state == STATE_MISS) {

				g.drawImage(
						SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1],
						SeaBattleCanvas.boardX
								+ ((x))
								* SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1]
										.getWidth(),
						SeaBattleCanvas.boardY
								+ (y)
								* SeaBattleCanvas.fieldImages[SeaBattleCanvas.FIELD_IMAGE_COUNT - 1]
										.getWidth(), Graphics.BOTTOM
								| Graphics.RIGHT);

			} else if (state == STATE_HIT) {

				g.drawImage(
						SeaBattleCanvas.hitImages[SeaBattleCanvas.hitTypeCount - 1],
						SeaBattleCanvas.boardX
								+ (x)
								* SeaBattleCanvas.hitImages[SeaBattleCanvas.hitTypeCount - 1]
										.getWidth(),
						SeaBattleCanvas.boardY
								+ (y)
								* SeaBattleCanvas.hitImages[SeaBattleCanvas.hitTypeCount - 1]
										.getWidth(), Graphics.BOTTOM
								| Graphics.RIGHT);
			} else if (state == STATE_SUNK) {

				g.drawImage(
						SeaBattleCanvas.hitImages[SeaBattleCanvas.totalHitTypes - 1],
						SeaBattleCanvas.boardX
								+ ((x))
								* SeaBattleCanvas.hitImages[SeaBattleCanvas.totalHitTypes - 1]
										.getWidth(),
						SeaBattleCanvas.boardY
								+ (y)
								* SeaBattleCanvas.hitImages[SeaBattleCanvas.totalHitTypes - 1]
										.getWidth(), Graphics.BOTTOM
								| Graphics.RIGHT);

			} else {
				g.drawImage(SeaBattleCanvas.fieldImages[0],
						SeaBattleCanvas.boardX + (x)
								* SeaBattleCanvas.fieldImages[0].getWidth(),
								SeaBattleCanvas.boardY + (y)
								* SeaBattleCanvas.fieldImages[0].getWidth(),
								Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}
}
