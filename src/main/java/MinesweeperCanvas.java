import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Core minesweeper gameplay implementation.
 * A background thread repaints the screen once per second.
 */
public final class MinesweeperCanvas extends Canvas implements Runnable {
	private volatile Thread thread;
	private boolean blink = false;
	public boolean running = false;
	public boolean revealAllowed = false;
	public boolean paused = false;
	private ScoreStore scoreStore = new ScoreStore();
	public boolean revealAll = false;
	private boolean showTimer = false;
	private int maxLevel = 3;

	/**
	 * elapsed seconds since game started (or last reset)
	 */
	public int elapsedSeconds = 0;

	/**
	 * number of moves the player has made this game
	 */
	private int moves = 0;

	/**
	 * current score
	 */
	public int score = 0;

	/**
	 * state of the game:
	 * -1 = lost
	 * 0 = in progress
	 * 1-10 = won; counts up once per second, at 10 the level ends
	 */
	public int gameState = 0;

	/**
	 * random number generator
	 */
	private Random random = new Random();

	/**
	 * font used to display cell contents
	 */
	private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	private WitchKeeper owner;

	private boolean showingSplash = false;

	public int level = 1;

	public boolean showingScores = false;

	/**
	 * mine image
	 */
	private Image mineImage;

	private Image levelImage;

	/**
	 * number of mines in the field
	 */
	private int mineCount = 0;

	/**
	 * game field size in cells
	 */
	private int cols = 11;
	/**
	 * The field arrays below are allocated once at 11 x 13, the largest level. setLevelSize only
	 * changes cols and rows, so smaller levels use the top-left corner of the same arrays.
	 */
	private int rows = 13;

	/**
	 * size of each cell in pixels
	 */
	private int cellSize = 16;

	/**
	 * array to store field contents
	 * each contest of each cell is stored with three status codes
	 * 0  = empty cell
	 * 9  = mine
	 * 1-8 = number of mines in surrounding cells
	 */
	public int[][] mineField = new int[cols][rows];

	/**
	 * array to store the player's view of the field.
	 * Each cell status has one of three states:
	 * 0 = face down
	 * 1 = face up
	 * 2 = face down with a flag
	 */
	public int[][] coverState = new int[cols][rows];

	/**
	 * cursor movement
	 */
	public int cursorCol = 0;
	public int cursorRow = 0;
	public int cursorViewCol = 0;
	public int cursorViewRow = 0;
	private int cursorPixelX = 1;
	private int cursorPixelY = 1;
	private int maxViewRows = 0;
	private int maxViewCols = 0;

	public int scrollRow = 0;
	public int scrollCol = 0;

	/**
	 * These are computed once from the screen size at construction. Arrow keys nudge them and
	 * checkGameState resets them.
	 */
	private int centerX = getWidth() / 2;
	private int centerY = getHeight() / 2;

	public MinesweeperCanvas(WitchKeeper owner) {
		this.owner = owner;

		//calculate number of cells sideways
		maxViewCols = (getWidth() / cellSize) - 1;
		// With 16-pixel cells, a 176-pixel-wide screen gives 176/16 - 1 = 10, so view columns 0-10
		// are fully visible.
		maxViewRows = (getHeight() / cellSize) - 1;//minus one to show last row and col fully

	}

	public final void showFlash() {
		try {

			levelImage = Image.createImage("/flash.png");

		} catch (Exception e) {
			//when failed, show error
			System.out.println("error get flash img:" + e);

		}
		showingSplash = true;
	}

	/**
	 * Resumes with the current field and cursor as they are; only beginLevel clears and re-mines
	 * the board.
	 */
	public final void start() {

		//setting the number of mines and board size based on current level
		setLevelSize(level);
		//fill level images
		showingSplash = false;
		try {
			mineImage = null;
			levelImage = null;
			mineImage = Image.createImage("/face.png");//get mine image
			levelImage = Image.createImage("/" + level + ".png");

		} catch (Exception e) {
			//when failed, show error
			System.out.println("error get img:" + e);

		}
		running = true;
		repaint();//do repaint
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * advance=false restarts at level 1; otherwise the level goes up by one. Cursor, scroll, time,
	 * moves and score are reset before the field is rebuilt.
	 */
	public final void beginLevel(boolean advance) {

		//set initial game items
		showingSplash = false;
		scrollRow = 0;
		cursorRow = 0;
		cursorViewRow = 0;
		cursorPixelY = 0;
		scrollCol = 0;
		cursorCol = 0;
		cursorViewCol = 0;
		cursorPixelX = 0;
		elapsedSeconds = 0;
		moves = 0;
		score = 0;
		gameState = 0;
		//if advance == false, start level 1

		if (!advance) {
			level = 1;
		} else {
			if (level <= maxLevel) {
				level = level + 1;
			}
		}
		//setting the number of mines and board size based on current level
		setLevelSize(level);

		//fill level images
		try {
			mineImage = null;
			levelImage = null;
			mineImage = Image.createImage("/face.png");//get mine image
			levelImage = Image.createImage("/" + level + ".png");

		} catch (Exception e) {
			//when failed, show error
			System.out.println("error get img:" + e);

		}

		//initialize the game
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				coverState[col][row] = 0;//all cells face down
				mineField[col][row] = 0;//no mines yet

			}
		}

		//place the mines in random locations
		int placed = 0;
		// A duplicate pick retries, so this ends only while mineCount is below the number of cells
		// that can be drawn (cols*rows - 1).
		while (placed < mineCount) {
			// >>> 1 drops the sign bit so the modulo is never negative. The result lies in
			// 2..cols*rows. On a 6 x 6 board, 2 maps to column 1, row 0, and 36 maps to column 5,
			// row 5. Value 1 would be cell (0,0), where the cursor starts, and it is never drawn,
			// so that cell never holds a mine.
			int bomb = ((random.nextInt() >>> 1) % (cols * rows - 1)) + 2;
			//translate the bomd number into cell coordinates
			int col = ((bomb % cols) - 1);
			if (col == -1) {
				col = cols - 1;
			}
			int row = ((bomb - 1) / cols);
			if (mineField[col][row] == 9) {
				//already a mine there, try again
				continue;
			}
			//put a mine here
			mineField[col][row] = 9;

			//increment the number of mines in surrounding cells
			for (int i = col - 1; i < col + 2; i++) {
				if (i < 0 || i > cols - 1) {
					//out of bounds, dont look for mines
					continue;
				}
				for (int j = row - 1; j < row + 2; j++) {
					if (j < 0 || j > rows - 1) {
						//out of bounds, dont look this cell
						continue;
					}
					// Mines keep the value 9 and only non-mine neighbours count up, so counts stay
					// within 1-8.
					if (mineField[i][j] == 9) {
						//this cell has a mine, doesn't need incrementing
						continue;
					}
					mineField[i][j]++;
				}
			}
			placed++;
		}

		//start the game engine thread
		running = true;
		repaint();//do repaint
		thread = new Thread(this);
		thread.start();
	}

	public final void run() {
		while (running && thread == Thread.currentThread()) {
			// A win sets gameState to 1. This raises it to 10 over nine seconds while the win
			// message blinks, and paint then ends the level.
			if (gameState > 0 && gameState < 10) {
				gameState++;//create delay at the end of the game,
				//coutdown until 10, and only then finish the game
			}
			// While paused neither the blink nor the clock advances, but the end-of-game countdown
			// above still runs.
			if (!paused) {

				if (blink) {
					blink = false;

				} else {
					blink = true;

				}

				//increment elapsed time
				if (gameState == 0) {
					// The clock stops as soon as the game is won or lost.
					elapsedSeconds++;
				}

			}
			//do paint

			repaint();
			//initaite delay
			try {
				Thread.sleep(1000L);
				Thread.yield();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * paint the screen
	 *
	 * @param graphics Graphics
	 */
	public final void paint(Graphics graphics) {
		//clear screen to white

		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		if (showingSplash) {
			graphics.drawImage(levelImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		} else if (showingScores) {
			String sc = scoreStore.getScores();
			graphics.setColor(0, 0, 255);
			graphics.fillRect(0, 0, getWidth(), getHeight());

			graphics.setColor(255, 255, 255);
			graphics.setFont(smallFont);
			graphics.drawString("Level", 3, 10, Graphics.LEFT | Graphics.TOP);
			graphics.drawString("Score", 90, 10, Graphics.LEFT | Graphics.TOP);
			int row = 30;//first line below the header
			// "No Score Yet" and error texts hold no record, so they are shown as they are.
			if (sc.indexOf(",") < 0) {
				graphics.drawString(sc, 3, row, Graphics.LEFT | Graphics.TOP);
			} else while (!sc.trim().equals("")) {
				String key = sc.substring(0, sc.indexOf(",")).trim();
				String rest = sc.substring(sc.indexOf(",") + 1);
				String val = rest.substring(0, rest.indexOf("/")).trim();
				sc = rest.substring(rest.indexOf("/") + 1);
				graphics.setColor(255, 0, 0);
				graphics.drawString(key, 3, row, Graphics.LEFT | Graphics.TOP);

				graphics.drawString(val, 90, row, Graphics.LEFT | Graphics.TOP);
				row = row + 15;
			}
		} else if (gameState == 10) {
			//you win splash is showing
			running = false;
			graphics.drawImage(levelImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
			// addNextLevelCommand is only called below the last level.
			if (level < maxLevel) {
				owner.addNextLevelCommand();

			}
		} else {

			cursorPixelY = cursorViewRow * this.cellSize;
			cursorPixelX = cursorViewCol * this.cellSize;

			//draw the game board imgs

			graphics.setClip(0, 0, this.cols * this.cellSize, this.rows * this.cellSize);

			// The level image scrolls with the board and is clipped to the board area of cols x
			// rows cells.
			graphics.drawImage(levelImage, 0 - (scrollCol * this.cellSize), 0 - (scrollRow * this.cellSize), Graphics.LEFT | Graphics.TOP);

			graphics.setClip(0, 0, getWidth(), getHeight());

			//draw the game board
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					//compute position on screen to draw cell number
					int x = (col - scrollCol) * cellSize;
					int y = (row - scrollRow) * cellSize;
					//compute text offset
					int yOffset = 4;
					int xOffset = 7;
					if (!revealAll) {
						if (gameState == -1) {
							//lost the game, show field contents and 'you lose' message
							if (mineField[col][row] == 9) {
								//paint mine alone

								graphics.setClip(x, y, cellSize, cellSize);
								// The clip limits drawing to this cell and the image is shifted
								// one cell left, so the second cell-wide slice of mineImage shows
								// here.
								graphics.drawImage(mineImage, ((col - scrollCol) * this.cellSize) - (1 * this.cellSize), (row - scrollRow) * this.cellSize, Graphics.LEFT | Graphics.TOP);
								graphics.setClip(0, 0, getWidth(), getHeight());

							} else {
								//show cell contents

								//grey background
								graphics.setColor(200, 200, 200);
								graphics.fillRect(x, y, cellSize, cellSize);
								if (mineField[col][row] != 0) {
									//this cell has a non-zero number, show it
									graphics.setFont(smallFont);
									graphics.setColor(0, 255, 0);//green numbers
									graphics.drawString(mineField[col][row] + "", x + xOffset, y + yOffset, Graphics.LEFT | Graphics.TOP);
								}
							}
							//show "you lose!"
							if (blink) {
								graphics.setColor(100, 0, 100);

								graphics.setFont(largeFont);
								graphics.drawString("You Lose!", (getWidth() / 2) - 40, (getHeight() / 2) - 20, Graphics.LEFT | Graphics.TOP);
							}
						} else {

							//game in progress - show game board
							if (coverState[col][row] == 0) {
								//cell face down
								graphics.setColor(200, 200, 200);//grey background
								graphics.fillRect(x, y, cellSize, cellSize);
							} else if (coverState[col][row] == 2) {
								//face down with flag

								graphics.setClip(x, y, cellSize, cellSize);
								// Drawn unshifted, so the clip shows the first cell-wide slice of
								// mineImage as the flag.
								graphics.drawImage(mineImage, x, y, Graphics.LEFT | Graphics.TOP);
								graphics.setClip(0, 0, getWidth(), getHeight());

							} else {
								//face up, show the number unless it is a mine or empty
								if (mineField[col][row] != 9 && mineField[col][row] != 0) {
									graphics.setFont(smallFont);
									graphics.setColor(0, 220, 0);//green
									graphics.drawString(mineField[col][row] + "", x + xOffset, y + yOffset, Graphics.LEFT | Graphics.TOP);

								}
							}
						}
					} else {

						//reveal all mines
						//show mines
						if (mineField[col][row] == 9) {
							graphics.setClip(x, y, cellSize, cellSize);
							graphics.drawImage(mineImage, ((col - scrollCol) * this.cellSize) - (1 * this.cellSize), (row - scrollRow) * this.cellSize, Graphics.LEFT | Graphics.TOP);
							graphics.setClip(0, 0, getWidth(), getHeight());

						} else {
							graphics.setColor(200, 200, 200);
							graphics.fillRect(x, y, cellSize, cellSize);
							if (mineField[col][row] != 0) {
								graphics.setFont(smallFont);
								graphics.setColor(0, 250, 0);//green
								graphics.drawString(mineField[col][row] + "", x + xOffset, y + yOffset, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
			}

			//draw grid lines
			graphics.setColor(255, 255, 255);

			for (int i = 0; i < cols; i++) {
				graphics.drawLine((i + 1 - scrollCol) * cellSize, 0, (i + 1 - scrollCol) * cellSize, rows * cellSize);
			}
			for (int j = 0; j < rows; j++) {
				graphics.drawLine(0, (j + 1 - scrollRow) * cellSize, cols * cellSize, (j + 1 - scrollRow) * cellSize);
			}

			//draw cursor
			if (blink && gameState == 0) {

				graphics.setColor(255, 0, 255);//pink

				graphics.drawRect(cursorPixelX, cursorPixelY, cellSize, cellSize);
			}

			//show "you lose!"
			if (blink && gameState == -1) {
				graphics.setColor(250, 250, 250);
				graphics.fillRect((getWidth() / 2) - 40, (getHeight() / 2) - 20, 85, 25);
				graphics.setColor(180, 0, 150);

				graphics.setFont(largeFont);
				graphics.drawString("You Lose!", (getWidth() / 2) - 40, (getHeight() / 2) - 20, Graphics.LEFT | Graphics.TOP);
			}

			//show wining message
			if (blink && gameState > 0) {
				graphics.setColor(250, 250, 250);
				graphics.fillRect((getWidth() / 2) - 40, (getHeight() / 2) - 20, 85, 40);
				graphics.setColor(180, 0, 250);
				graphics.setFont(largeFont);
				graphics.drawString("You Win !", (getWidth() / 2) - 40, (getHeight() / 2) - 20, Graphics.LEFT | Graphics.TOP);

				graphics.setFont(smallFont);
				graphics.drawString("Score:" + score, (getWidth() / 2) - 30, (getHeight() / 2) + 10, Graphics.LEFT | Graphics.TOP);
			}

			//show timer
			if (showTimer) {
				graphics.setColor(200, 0, 0);
				graphics.setFont(smallFont);
				graphics.drawString("Time:" + elapsedSeconds, 5, 5, Graphics.LEFT | Graphics.TOP);
			}

			//show pause
			if (paused) {
				graphics.setColor(250, 250, 250);
				graphics.fillRect((getWidth() / 2) - 30, (getHeight() / 2) - 10, 50, 22);
				graphics.setColor(200, 0, 0);

				graphics.setFont(largeFont);
				graphics.drawString("Pause", (getWidth() / 2) - 30, (getHeight() / 2) - 10, Graphics.LEFT | Graphics.TOP);
			}

		}

	}

	public final void keyPressed(int key) {
		// Any key dismisses the splash and returns to the menu screen.
		if (showingSplash) {
			showingSplash = false;
			owner.display.setCurrent(owner.menu);
			return;
		}
		if (showingScores) {
			//keys are ignored while the scores are shown
			return;
		}
		if (paused) {
			// While paused only '7' gets through, so that it can unpause.
			if (key != '7') {
				return;//only the pause key works while paused
			}
		}
		switch (key) {



			// Both the negative codes and the keys 2, 8, 4, 6 move the cursor.
			case -1:
			case KEY_NUM2:
				centerY = centerY + 2;
				cursorUp();
				break;
			case -2:
			case KEY_NUM8:
				centerY = centerY - 2;
				cursorDown();
				break;
			case -3:
			case KEY_NUM4:
				centerX = centerX + 2;
				cursorLeft();
				break;
			case -4:
			case KEY_NUM6:
				centerX = centerX - 2;
				cursorRight();
				break;
			case '3':
				if (gameState == 0) {
					//plant a flag to mark a suspected mine or
					//clear an existing flag
					if (coverState[cursorCol][cursorRow] == 0) {
						// Flags only toggle on face-down cells; face-up cells ignore this key.
						coverState[cursorCol][cursorRow] = 2;
					} else if (coverState[cursorCol][cursorRow] == 2) {
						coverState[cursorCol][cursorRow] = 0;
					}
				}

				break;
			case '5'://open cell
				if (gameState == 0) {
					// Flagged and face-up cells cannot be opened.
					if (coverState[cursorCol][cursorRow] == 0) {
						coverState[cursorCol][cursorRow] = 1;
						if (mineField[cursorCol][cursorRow] == 0) {
							//if no mines nearby,reveal surrounding cells
							floodReveal(cursorCol, cursorRow);
						}
						moves++;//increment moves
						// Checked after every opened cell; a result of 1 starts the countdown in
						// run().
						gameState = checkGameState();
					}
				}
				break;

			case '1'://toggle timer display

				if (this.showTimer) {
					showTimer = false;
				} else {
					showTimer = true;
				}

				break;

			case '7'://pause
				if (gameState == 0) {
					if (paused) {
						paused = false;
					} else {
						paused = true;
					}
				}
				break;

			case '0'://reveal all
				if (revealAllowed) {
					if (revealAll) {
						revealAll = false;
					} else {
						revealAll = true;
					}
				}
				break;
		}
		repaint();
	}

	public final void cursorUp() {
		//move cursor up

		//update position in window
		if (cursorRow > 0) {
			cursorRow--;
		}
		// The cursor moves one row at a time, so scrolling up by one row keeps it on the top view
		// row.
		if (cursorRow < scrollRow) {
			//bring next row into view
			scrollRow--;
			cursorViewRow = 0;
		} else {
			cursorViewRow = cursorRow - scrollRow;
		}
	}

	public final void cursorDown() {
		//move cursor down

		//update position in window

		if (cursorRow + 1 < rows) {
			cursorRow++;
		}
		// Keeps the cursor on the last visible row: with maxViewRows 10, moving to row 12 sets
		// scrollRow to 2.
		if ((cursorRow - scrollRow) > maxViewRows) {
			scrollRow = cursorRow - maxViewRows;
			cursorViewRow = maxViewRows;
		} else {
			cursorViewRow = cursorRow - scrollRow;
		}
	}

	public final void cursorLeft() {

		//update cursor
		if (cursorCol - 1 >= 0) {
			cursorCol--;
		}
		if (cursorCol < scrollCol) {
			//bring next column into view
			scrollCol--;
			cursorViewCol = 0;
		} else {
			cursorViewCol = cursorCol - scrollCol;
		}

	}

	public final void cursorRight() {
		//move cursor right

		//up date cursor

		if (cursorCol + 1 < cols) {
			cursorCol++;
		}
		// Same rule as cursorDown, applied to columns.
		if ((cursorCol - scrollCol) > maxViewCols) {
			scrollCol = cursorCol - maxViewCols;
			cursorViewCol = maxViewCols;
		} else {
			cursorViewCol = cursorCol - scrollCol;
		}

	}

	public final void keyRepeated(int key) {
		// Repeats are forwarded as presses only on devices that report repeat events.
		if (hasRepeatEvents()) {
			keyPressed(key);

		}

	}

	/**
	 * checks whether the last move set off a mine or
	 * has caused the player to win
	 *
	 * @return int game state code
	 * <p>-1 the game is lost
	 * 0 the game is in progress
	 * 1 the game is won
	 */
	public final int checkGameState() {
		// The game is won once no non-mine cell is face down; a flag on a safe cell counts as
		// uncovered here. Any uncovered mine returns -1 before a win is considered.
		boolean won = true;
		//loop through the field checking for exposed mines
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				if (mineField[col][row] == 9) {
					if (coverState[col][row] == 1) {
						//opened mine found, game is lost
						return -1;
					}
				} else {

					if (coverState[col][row] == 0) {
						//face down field found, game is not won yet
						won = false;
					}
				}
			}
		}
		if (won) {
			//game is won
			//calculate score, a win within the first second counts as one second
			score = level * (100000 / Math.max(1, elapsedSeconds));
			scoreStore.saveScore(level, score);

			// Recentres the position nudged by the arrow keys.
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * recursive method to reveal neighbors of cells with no mines neighbors of
	 * their own
	 *
	 * @param col int
	 * @param row int
	 */
	private void floodReveal(int col, int row) {
		// Each blank cell is turned face up before recursing, so it is visited once and the
		// recursion depth is bounded by the number of blank cells. Flagged cells are left alone
		// and stop the spread.
		for (int i = col - 1; i < col + 2; i++) {
			if (i < 0 || i > cols - 1) continue;
			for (int j = row - 1; j < row + 2; j++) {
				if (j < 0 || j > rows - 1) continue;
				if (coverState[i][j] == 0) {
					if (mineField[i][j] == 0) {
						coverState[i][j] = 1;
						floodReveal(i, j);

					} else if (mineField[i][j] < 9) coverState[i][j] = 1;
				}
			}
		}
	}

	/**
	 * Levels other than 1-3 leave the previous size and mine count in place.
	 */
	private void setLevelSize(int lvl) {
		switch (lvl) {



			case 1:
				cols = 6;
				rows = 6;
				mineCount = 5;
				break;

			case 2:
				cols = 8;
				rows = 8;
				mineCount = 10;
				break;

			case 3:
				cols = 11;
				rows = 13;
				mineCount = 20;
				break;

		}
	}

	public final String getMineField() {
		//returns a string containing the mine field
		String f = "";
		// Always writes all 11 x 13 cells, column by column, one digit each (143 characters),
		// whatever the level size.
		for (int i = 0; i < 11; i++)
			for (int j = 0; j < 13; j++)
				f = f + mineField[i][j];
		return f;
	}

	public final String getCoverState() {
		//returns a string containing the cover state
		String c = "";
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 13; j++)
				c = c + coverState[i][j];

		}
		return c;
	}

	public final void setMineField(String f) {
		//load a saved mine field
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 13; j++) {
				// Expects at least 143 single-digit characters in the order getMineField writes
				// them.
				mineField[i][j] = Integer.parseInt(f.substring(0, 1));
				f = f.substring(1);
			}

		}
	}

	public final void setCoverState(String c) {
		//load a saved cover state
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 13; j++) {
				// Expects the same 143-digit, column-by-column layout as getCoverState writes.
				coverState[i][j] = Integer.parseInt(c.substring(0, 1));
				c = c.substring(1);
			}

		}
	}

}
