/*
 * Runs one sliding-tile puzzle on a fixed 176×208 full-screen canvas. A level image is cut into an
 * n×n grid, with n taken from gridSizes by difficulty, and the bottom-right piece becomes the gap.
 * The board is shuffled by random legal gap moves, so it can always be solved. Key and pointer
 * input move a cursor and slide the tile under it into the gap through moveUp/Down/Left/Right,
 * which keep tileCols, tileRows and tileGrid in step; after a slide the board is redrawn and
 * checked for the solved order. The byte field state selects how input and menu choices are
 * handled, and the static accessors at the end hand the MoveAnimator thread the animation fields
 * and the canvas Graphics.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class SlidePuzzleCanvas extends GameCanvas implements CommandListener {
    private Puzzle puzzle;
    private MenuPanel hud;
    /**
     * Background pattern that buildBoardBuffer repeats over boardBuffer; it is the constructor's
     * bg argument.
     */
    private Image tileImage;
    /**
     * Off-screen image of the repeated background, boardWidth×boardHeight in size; every drawBoard
     * blits it first.
     */
    private Image boardBuffer;
    private Thread animThread;
    Image[] levelImages;
    /**
     * Indexed by tile number, which is the tile's home cell col + row·n, and holds the column
     * where that tile now sits. Tile n·n−1 is the gap and is never drawn.
     */
    private byte[] tileCols;
    /**
     * Same indexing as tileCols, but holds the tile's current row.
     */
    private byte[] tileRows;
    /**
     * tileGrid[col][row] gives the tile number at a cell and is the inverse of tileCols/tileRows;
     * every move updates all three so they stay consistent.
     */
    private byte[][] tileGrid;
    /**
     * Index into gridSizes, where 0–3 give 3×3 up to 6×6; pointerReleased uses it directly as 3 +
     * difficulty.
     */
    byte difficulty;
    byte levelIndex;
    /**
     * Mode codes: -1 while startLevel shuffles (moves are not animated), 0 in play, 1 pause menu,
     * 2 options menu, 3 difficulty choice, 4 level choice, 5 animation choice, 6 completion
     * screen, 7 move animation running.
     */
    private byte state;
    private byte cursorCol;
    private byte cursorRow;
    private int boardWidth;
    private int boardHeight;
    /**
     * Screen position of the grid's top-left corner, which centres the grid inside the board.
     */
    private int originX;
    private int originY;
    /**
     * Pixel offset into the level image where the first tile is cut; it centres the crop when the
     * image is larger than the grid.
     */
    private int imageOffsetX;
    private int imageOffsetY;
    private int tileWidth;
    private int tileHeight;
    private int levelCount;
    private String[] levelNames;
    /**
     * Set by layoutBoard when the image is at least as large as the board in one direction; passed
     * on to showImage.
     */
    private boolean scaled = false;
    private boolean animateMoves = false;
    /**
     * Tiles per side for each difficulty value.
     */
    public static final byte[] gridSizes = new byte[]{3, 4, 5, 6};
    /**
     * Frame counter of the move animation, advanced through takeAnimStep.
     */
    private byte animStep;
    /**
     * Home column and row of the moving tile, which is its source cell in the level image.
     */
    private byte animTargetCol;
    private byte animTargetRow;
    /**
     * Screen position the moving tile starts from; after the move this is the gap's cell.
     */
    private int animFromX;
    private int animFromY;
    /**
     * Current pixel offset of the moving tile, written and read through the static accessors.
     */
    private int animOffsetX;
    private int animOffsetY;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Off-screen Graphics of this GameCanvas; drawing here reaches the screen only through
     * flushGraphics.
     */
    private Graphics graphics;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private Image levelCompleteImage;
    private Image gameCompleteImage;
    /**
     * Time play began. A restored game moves it back by the saved elapsed time, so the clock
     * continues.
     */
    long startTime;
    private RandomSource rng = new RandomSource();
    /**
     * When true, the whole image is shown instead of the board, and keys other than codes -6 and
     * -7 are ignored.
     */
    private boolean preview;
    /**
     * True while paint redraws the board, so the flushGraphics calls made inside it are skipped.
     */
    private boolean painting;
    /**
     * Set by isSolved. It blocks key input and board taps, and drawBoard then leaves out the title
     * and buttons.
     */
    boolean finished;

    /**
     * Builds from the saved game when one exists, otherwise from a shuffled 4×4 first level. It
     * ends with buildBoardBuffer, which needs levelIndex, difficulty and the board size already
     * set.
     */
    public SlidePuzzleCanvas(Puzzle midlet, SavedGame game, String[] lev, Image[] im, Image bg) {
        super(false);
        this.setFullScreenMode(true);
        this.setCommandListener(this);
        this.graphics = this.getGraphics();
        this.puzzle = midlet;
        this.levelImages = im;
        this.levelCount = im.length;
        // Level names get one extra trailing entry, the last pause-menu label. Picking it in the
        // level choice yields an action equal to levelCount, which onMenuSelect treats as no
        // change.
        this.levelNames = new String[lev.length + 1];
        System.arraycopy(lev, 0, this.levelNames, 0, lev.length);
        this.levelNames[lev.length] = Labels.pauseMenu()[Labels.pauseMenu().length - 1];
        this.tileImage = bg;
        // The sizes are fixed rather than read from the canvas, and the board always fills the
        // whole screen.
        this.screenWidth = 176;
        this.screenHeight = 208;
        // Load failures are swallowed, which leaves the completion images null.
        try {
            this.levelCompleteImage = Image.createImage("/level_complete.png");
            this.gameCompleteImage = Image.createImage("/game_complete.png");
            Image.createImage("/border.png");
            Image.createImage("/border_un.png");
        }
        catch (Exception e) {
            // empty catch block
        }
        if (game.hasSavedGame()) {
            this.tileGrid = game.getTileGrid();
            this.tileCols = game.getTileCols();
            this.tileRows = game.getTileRows();
            // Backdating startTime by the saved elapsed time makes later spans include the earlier
            // session; for example, 90 s saved gives startTime = now − 90000.
            this.startTime = System.currentTimeMillis() - game.getElapsedTime();
            this.difficulty = game.getDifficulty();
            this.levelIndex = game.getLevelIndex();
            // A saved index past the current image list falls back to the first level.
            if (this.levelIndex >= this.levelCount) {
                this.levelIndex = 0;
            }
            this.boardWidth = this.screenWidth;
            this.boardHeight = this.screenHeight;
        } else {
            // Difficulty 1 is the 4×4 grid; startLevel also shuffles and lays out the board.
            this.startLevel((byte)1, (byte)0);
        }
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.hud = new MenuPanel(this.graphics, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM), this.screenWidth, this.screenHeight, this);
        // Must follow the board size set above. It also calls layoutBoard, which supplies tile
        // size and offsets for a restored game.
        this.buildBoardBuffer();
        try {
            Image.createImage("/navigation.png");
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    /**
     * Returns to play mode with preview and the solved flag cleared; the tile arrays are kept.
     */
    final void reset() {
        this.state = 0;
        this.finished = false;
        this.preview = false;
    }

    final void setLevel(byte size) {
        this.startLevel(size, (byte)0);
    }

    /**
     * Clears the modes first so the next paint redraws the board, then makes this canvas current.
     */
    final void startGame() {
        this.reset();
        Display.getDisplay(this.puzzle).setCurrent(this);
    }

    /**
     * Covers the board with copies of tileImage. The <= tests draw one extra column and row so a
     * partial tile fills the edge: with a 32-px tile on a 176-px board, columns 0–5 are drawn,
     * reaching 192 px. It ends with layoutBoard so the tile sizes match the current level.
     */
    private void buildBoardBuffer() {
        this.boardBuffer = Image.createImage(this.boardWidth, this.boardHeight);
        int tw = this.tileImage.getWidth();
        int th = this.tileImage.getHeight();
        Graphics gb = this.boardBuffer.getGraphics();
        byte row = 0;
        while (row * th <= this.boardHeight) {
            byte col = 0;
            while (col * tw <= this.boardWidth) {
                gb.drawImage(this.tileImage, col * tw, row * th, Graphics.TOP | Graphics.LEFT);
                col = (byte)(col + 1);
            }
            row = (byte)(row + 1);
        }
        this.layoutBoard();
    }

    private void layoutBoard() {
        // A level without an image falls back to the resource /Level1.jpg. If that load fails the
        // entry stays null, and the getWidth call below then throws NullPointerException.
        if (this.levelImages[this.levelIndex] == null) {
            try {
                this.levelImages[this.levelIndex] = Image.createImage("/Level1.jpg");
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
        // Tile size comes from the image when the image is smaller than the board, otherwise from
        // the board, which crops the image. For 4×4 on a 176-px board, a 160-px image gives
        // tileWidth 40, originX 8 and imageOffsetX 0; a 240-px image gives tileWidth 44, originX 0
        // and imageOffsetX 32.
        if (this.levelImages[this.levelIndex].getWidth() < this.boardWidth) {
            this.tileWidth = this.levelImages[this.levelIndex].getWidth() / gridSizes[this.difficulty];
        } else {
            this.tileWidth = this.boardWidth / gridSizes[this.difficulty];
            this.scaled = true;
        }
        if (this.levelImages[this.levelIndex].getHeight() < this.boardHeight) {
            this.tileHeight = this.levelImages[this.levelIndex].getHeight() / gridSizes[this.difficulty];
        } else {
            this.tileHeight = this.boardHeight / gridSizes[this.difficulty];
            this.scaled = true;
        }
        // Integer division can leave up to n−1 spare pixels; halving them centres the grid on the
        // board and the crop in the image.
        this.originX = (this.boardWidth - this.tileWidth * gridSizes[this.difficulty]) / 2;
        this.originY = (this.boardHeight - this.tileHeight * gridSizes[this.difficulty]) / 2;
        this.imageOffsetX = (this.levelImages[this.levelIndex].getWidth() - this.tileWidth * gridSizes[this.difficulty]) / 2;
        this.imageOffsetY = (this.levelImages[this.levelIndex].getHeight() - this.tileHeight * gridSizes[this.difficulty]) / 2;
    }

    /**
     * Renders the whole board into the off-screen buffer without flushing. It also forces state to
     * 0, so a caller that needs another mode must set state after calling it.
     */
    private void drawBoard() {
        this.state = 0;
        int currentColor = this.graphics.getColor();
        // Frame colour, filled one pixel beyond the grid on each side; drawCursor(false) reuses it
        // to erase the cursor.
        this.graphics.setColor(14950726);
        this.graphics.drawImage(this.boardBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.fillRect(this.originX - 1, this.originY - 1, gridSizes[this.difficulty] * this.tileWidth + 2, gridSizes[this.difficulty] * this.tileHeight + 2);
        byte col = 0;
        // Loops over home cells: tile col + row·n is cut from its home cell in the image and drawn
        // at its current cell.
        while (col < gridSizes[this.difficulty]) {
            byte row = 0;
            while (row < gridSizes[this.difficulty]) {
                // Skips the bottom-right tile, the gap, so that cell shows the frame colour.
                if (col != gridSizes[this.difficulty] - 1 || row != gridSizes[this.difficulty] - 1) {
                    // Width and height are one pixel short, so a one-pixel frame-coloured line
                    // separates neighbouring tiles.
                    this.graphics.drawRegion(this.levelImages[this.levelIndex], this.imageOffsetX + col * this.tileWidth, this.imageOffsetY + row * this.tileHeight, this.tileWidth - 1, this.tileHeight - 1, Sprite.TRANS_NONE, this.originX + this.tileCols[col + row * gridSizes[this.difficulty]] * this.tileWidth, this.originY + this.tileRows[col + row * gridSizes[this.difficulty]] * this.tileHeight, Graphics.TOP | Graphics.LEFT);
                }
                row = (byte)(row + 1);
            }
            col = (byte)(col + 1);
        }
        this.graphics.setColor(currentColor);
        if (!this.finished) {
            this.graphics.setColor(255, 255, 255);
            this.graphics.setFont(this.font);
            String t = "LEVEL x " + (this.levelIndex + 1);
            this.graphics.drawString(t, (this.screenWidth - this.graphics.getFont().stringWidth(t)) / 2, 0, 0);
            // Preview paints over the board just drawn: a black screen, the whole image centred,
            // and the ok button in place of preview.
            if (this.preview) {
                this.graphics.setColor(0, 0, 0);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.graphics.drawImage(this.levelImages[this.levelIndex], (this.screenWidth - this.levelImages[this.levelIndex].getWidth()) / 2, (this.screenHeight - this.levelImages[this.levelIndex].getHeight()) / 2, 0);
                this.graphics.setColor(255, 255, 255);
                this.graphics.drawImage(this.puzzle.menu.okButton, 1, this.screenHeight - this.puzzle.menu.okButton.getHeight(), 0);
            } else if (!this.finished) {
                this.graphics.drawImage(this.puzzle.menu.previewButton, 1, this.screenHeight - this.puzzle.menu.previewButton.getHeight(), 0);
            }
            if (!this.finished) {
                // The back button sits flush with the bottom-right corner and is drawn in every
                // unfinished mode.
                this.graphics.drawImage(this.puzzle.menu.backButton, this.screenWidth - this.puzzle.menu.backButton.getWidth() + 1, this.screenHeight - this.puzzle.menu.backButton.getHeight(), 0);
            }
        }
    }

    final void refresh() {
        this.drawBoard();
        this.drawCursor(true);
    }

    /**
     * Draws or erases the cursor outline and flushes at once; it does nothing during preview. The
     * rect starts one pixel up and left and spans one tile, so it lies on the frame lines around
     * the cell, and erasing in the frame colour leaves the tiles intact.
     */
    private void drawCursor(boolean on) {
        if (!this.preview) {
            int currentColor = this.graphics.getColor();
            this.graphics.setStrokeStyle(Graphics.SOLID);
            if (on) {
                this.graphics.setColor(16777215);
                this.graphics.drawRect(this.originX + this.cursorCol * this.tileWidth - 1, this.originY + this.cursorRow * this.tileHeight - 1, this.tileWidth, this.tileHeight);
            } else {
                this.graphics.setColor(14950726);
                this.graphics.drawRect(this.originX + this.cursorCol * this.tileWidth - 1, this.originY + this.cursorRow * this.tileHeight - 1, this.tileWidth, this.tileHeight);
            }
            this.graphics.setColor(currentColor);
            this.flushGraphics();
        }
    }

    /**
     * On the last level nothing changes and no redraw happens.
     */
    public final void nextLevel() {
        if (this.levelIndex + 1 < this.levelCount) {
            this.startLevel(this.difficulty, (byte)(this.levelIndex + 1));
        }
    }

    /**
     * Resets timer and cursor, lays out the board for the new size and level, puts every tile in
     * its home cell, then shuffles. Nothing is drawn here, so the caller must redraw.
     */
    private void startLevel(byte size, byte level) {
        this.startTime = System.currentTimeMillis();
        this.difficulty = size;
        this.levelIndex = level;
        this.cursorCol = 0;
        this.cursorRow = 0;
        byte n = gridSizes[this.difficulty];
        int tiles = gridSizes[this.difficulty] * gridSizes[this.difficulty];
        this.boardWidth = this.screenWidth;
        this.boardHeight = this.screenHeight;
        this.layoutBoard();
        // In the solved layout, tile idx sits at column idx % n and row idx / n; for n = 4, tile 6
        // is at column 2, row 1.
        this.tileGrid = new byte[gridSizes[this.difficulty]][gridSizes[this.difficulty]];
        this.tileCols = new byte[tiles];
        this.tileRows = new byte[tiles];
        byte idx = 0;
        while (idx < this.tileCols.length) {
            this.tileCols[idx] = (byte)(idx % gridSizes[this.difficulty]);
            this.tileRows[idx] = (byte)(idx / gridSizes[this.difficulty]);
            this.tileGrid[this.tileCols[idx]][this.tileRows[idx]] = idx;
            idx = (byte)(idx + 1);
        }
        // shuffle by making random legal moves with the empty tile
        this.state = -1;
        // State -1 tells the move methods not to animate. A draw whose direction is blocked by the
        // edge is not counted, so exactly tiles·8 moves are made, for example 72 for 3×3 or 288
        // for 6×6. Every move is legal from the solved order, so the result stays solvable.
        int done = 0;
        while (done < tiles * 8) {
            switch (this.rng.nextInt(0, 4)) {
                case 0:
                    // The gap, tile tiles−1, can only move up when it is not on the top row.
                    if (this.tileRows[tiles - 1] > 0) {
                        this.moveUp();
                        ++done;
                    }
                    break;
                case 1:
                    if (this.tileRows[tiles - 1] < n - 1) {
                        this.moveDown();
                        ++done;
                    }
                    break;
                case 2:
                    if (this.tileCols[tiles - 1] < n - 1) {
                        this.moveRight();
                        ++done;
                    }
                    break;
                case 3:
                    if (this.tileCols[tiles - 1] > 0) {
                        this.moveLeft();
                        ++done;
                    }
            }
        }
        // Play mode starts only after shuffling; callers that need another mode set it afterwards.
        this.state = 0;
    }

    /**
     * Starts the slide after the arrays are already updated. It erases the cursor, records the
     * tile's home cell as the image region and its old screen cell (now the gap) as the start,
     * sets state 7 so keys are ignored, and runs a MoveAnimator on a new thread.
     */
    private void animateMove(byte tile, int tiles, int dx, int dy) {
        this.drawCursor(false);
        this.animStep = 0;
        this.animTargetCol = (byte)(tile % gridSizes[this.difficulty]);
        this.animTargetRow = (byte)(tile / gridSizes[this.difficulty]);
        this.animFromX = this.originX + this.tileCols[tiles - 1] * this.tileWidth;
        this.animFromY = this.originY + this.tileRows[tiles - 1] * this.tileHeight;
        this.state = 7;
        this.animThread = new Thread(new MoveAnimator(this, dy, dx));
        this.animThread.start();
    }

    /**
     * Swaps the gap with the tile above, which slides down; only the row arrays change. Example,
     * 3×3 with the gap at (1,2) and tile 4 at (1,1): afterwards tileGrid[1][1] = 8, tileGrid[1][2]
     * = 4, tileRows[4] = 2 and tileRows[8] = 1. The caller must ensure the gap is not on the top
     * row.
     */
    private void moveUp() {
        int tiles = gridSizes[this.difficulty] * gridSizes[this.difficulty];
        byte other = this.tileGrid[this.tileCols[tiles - 1]][this.tileRows[tiles - 1] - 1];
        this.tileGrid[this.tileCols[tiles - 1]][this.tileRows[tiles - 1] - 1] = (byte)(tiles - 1);
        this.tileGrid[this.tileCols[tiles - 1]][this.tileRows[tiles - 1]] = other;
        this.tileRows[other] = this.tileRows[tiles - 1];
        this.tileRows[tiles - 1]--;
        // No animation runs during the shuffle or when animation is switched off.
        if (this.state != -1 && this.animateMoves) {
            this.animateMove(other, tiles, 0, 1);
        }
    }

    /**
     * Mirror of moveUp: the gap swaps with the tile below, which requires the gap's row to be
     * below n−1.
     */
    private void moveDown() {
        int tiles = gridSizes[this.difficulty] * gridSizes[this.difficulty];
        byte other = this.tileGrid[this.tileCols[tiles - 1]][this.tileRows[tiles - 1] + 1];
        this.tileGrid[this.tileCols[tiles - 1]][this.tileRows[tiles - 1] + 1] = (byte)(tiles - 1);
        this.tileGrid[this.tileCols[tiles - 1]][this.tileRows[tiles - 1]] = other;
        this.tileRows[other] = this.tileRows[tiles - 1];
        this.tileRows[tiles - 1]++;
        if (this.state != -1 && this.animateMoves) {
            this.animateMove(other, tiles, 0, -1);
        }
    }

    /**
     * Swaps the gap with the tile to its right, which slides left; only the column arrays change,
     * and the gap must not be in the last column.
     */
    private void moveRight() {
        int tiles = gridSizes[this.difficulty] * gridSizes[this.difficulty];
        byte other = this.tileGrid[this.tileCols[tiles - 1] + 1][this.tileRows[tiles - 1]];
        this.tileGrid[this.tileCols[tiles - 1] + 1][this.tileRows[tiles - 1]] = (byte)(tiles - 1);
        this.tileGrid[this.tileCols[tiles - 1]][this.tileRows[tiles - 1]] = other;
        this.tileCols[other] = this.tileCols[tiles - 1];
        this.tileCols[tiles - 1]++;
        if (this.state != -1 && this.animateMoves) {
            this.animateMove(other, tiles, -1, 0);
        }
    }

    /**
     * Swaps the gap with the tile to its left, which requires the gap's column to be above 0.
     */
    private void moveLeft() {
        int tiles = gridSizes[this.difficulty] * gridSizes[this.difficulty];
        byte other = this.tileGrid[this.tileCols[tiles - 1] - 1][this.tileRows[tiles - 1]];
        this.tileGrid[this.tileCols[tiles - 1] - 1][this.tileRows[tiles - 1]] = (byte)(tiles - 1);
        this.tileGrid[this.tileCols[tiles - 1]][this.tileRows[tiles - 1]] = other;
        this.tileCols[other] = this.tileCols[tiles - 1];
        this.tileCols[tiles - 1]--;
        if (this.state != -1 && this.animateMoves) {
            this.animateMove(other, tiles, 1, 0);
        }
    }

    /**
     * During play, a tap inside the grid selects that cell and slides it as FIRE would; taps near
     * the bottom corners act as key codes -6 and -7. The grid test uses 3 + difficulty, the same
     * value as gridSizes[difficulty].
     */
    protected final void pointerReleased(int x, int y) {
        int w = this.tileWidth;
        int h = this.tileHeight;
        int cols = 3 + this.difficulty;
        int rows = 3 + this.difficulty;
        if (!this.finished && !this.preview && this.state == 0 && x >= this.originX && x <= this.originX + cols * w && y >= this.originY && y < this.originY + rows * h) {
            int o;
            // Picks the first row whose bottom edge is at or below the tap: with h = 40 and y −
            // originY = 92, rows 0 and 1 end at 40 and 80, so row 2 is chosen. A tap exactly on a
            // boundary goes to the upper cell.
            for (o = 0; o < rows; ++o) {
                if (y - this.originY > (o + 1) * h) continue;
                this.cursorRow = (byte)o;
                break;
            }
            for (o = 0; o < cols; ++o) {
                if (x - this.originX > (o + 1) * w) continue;
                this.cursorCol = (byte)o;
                break;
            }
            this.slideAtCursor();
            this.repaint();
        }
        // A bottom-left strip as wide as the preview button plus 2 px sends code -6, which toggles
        // preview.
        if (x >= 0 && x <= this.puzzle.menu.previewButton.getWidth() + 2 && y >= this.screenHeight - this.puzzle.menu.backButton.getHeight() - 5) {
            this.keyReleased(-6);
            return;
        }
        // A bottom-right strip as wide as the back button sends code -7.
        if (x >= this.screenWidth - this.puzzle.menu.backButton.getWidth() + 1 && y >= this.screenHeight - this.puzzle.menu.backButton.getHeight() - 5) {
            this.keyReleased(-7);
            return;
        }
    }

    /**
     * Presses are ignored; all key handling happens on release.
     */
    public final void keyPressed(int key) {
    }

    /**
     * Codes -6 and -7 adjust preview before the preview and animation checks, so they still work
     * while previewing. In play, -7 then leaves to the menu screen, and game actions move the
     * cursor or slide a tile. In state 6 keys are dropped, and in menu states 1–5 they go to the
     * MenuPanel.
     */
    protected final void keyReleased(int key) {
        if (this.finished) {
            return;
        }
        if (key == -6) {
            if (this.preview) {
                this.preview = false;
            } else {
                this.preview = true;
            }
            this.repaint();
        }
        if (key == -7) {
            this.preview = false;
            this.repaint();
        }
        if (this.preview) {
            return;
        }
        if (this.state == 7) {
            return;
        }
        if (this.state == 0) {
            if (key == -7) {
                this.finished = false;
                Display.getDisplay(this.puzzle).setCurrent(this.puzzle.menu);
                return;
            }
            switch (this.getGameAction(key)) {
                case Canvas.UP: {
                    // Each cursor step erases the old outline, moves, then draws the new one; the
                    // cursor stops at the grid edges.
                    if (this.cursorRow <= 0) return;
                    this.drawCursor(false);
                    this.cursorRow--;
                    this.drawCursor(true);
                    return;
                }
                case Canvas.DOWN: {
                    if (this.cursorRow >= gridSizes[this.difficulty] - 1) return;
                    this.drawCursor(false);
                    this.cursorRow++;
                    this.drawCursor(true);
                    return;
                }
                case Canvas.LEFT: {
                    if (this.cursorCol <= 0) return;
                    this.drawCursor(false);
                    this.cursorCol--;
                    this.drawCursor(true);
                    return;
                }
                case Canvas.RIGHT: {
                    if (this.cursorCol >= gridSizes[this.difficulty] - 1) return;
                    this.drawCursor(false);
                    this.cursorCol++;
                    this.drawCursor(true);
                    return;
                }
                case Canvas.FIRE: {
                    this.slideAtCursor();
                    return;
                }
            }
            return;
        }
        if (this.state == 6) {
            return;
        }
        this.hud.handleKey(key);
    }

    /**
     * Handles the entry chosen in the menu opened for the current state; the meaning of action
     * depends on that state.
     */
    public final void onMenuSelect(byte action) {
        switch (this.state) {
            case 1: {
                switch (action) {
                    // Action 0 restarts the current level and has no break, so it falls into the
                    // resume case and draws the new shuffle.
                    case 0: {
                        this.startLevel(this.difficulty, this.levelIndex);
                    }
                    case 4: {
                        // drawBoard comes first and state after, because drawBoard resets state to
                        // 0.
                        this.drawBoard();
                        this.drawCursor(true);
                        this.state = 0;
                        this.flushGraphics();
                        return;
                    }
                    case 1: {
                        this.drawBoard();
                        this.drawCursor(true);
                        this.state = 2;
                        this.hud.showMenu(Labels.optionsMenu());
                        return;
                    }
                    case 3: {
                        this.puzzle.quitGame();
                        return;
                    }
                    case 2: {
                        this.drawBoard();
                        this.drawCursor(true);
                        this.state = 0;
                        this.flushGraphics();
                        // Tells showImage whether the image was at least as large as the board in
                        // some direction.
                        this.puzzle.showImage(this.scaled);
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (action) {
                    case 0: {
                        this.drawBoard();
                        this.drawCursor(true);
                        this.state = 4;
                        // Preselects the current level; the list includes the extra trailing entry
                        // added in the constructor.
                        this.hud.showChoice(this.levelNames, this.levelIndex);
                        break;
                    }
                    case 1: {
                        this.drawBoard();
                        this.drawCursor(true);
                        this.state = 3;
                        this.hud.showChoice(Labels.difficultyOptions(), this.difficulty);
                        break;
                    }
                    case 2: {
                        this.drawBoard();
                        this.drawCursor(true);
                        this.state = 5;
                        // Entry 0 means animation on and entry 1 means off, matching case 5 below.
                        this.hud.showChoice(Labels.animationOptions(), this.animateMoves ? 0 : 1);
                        break;
                    }
                    default: {
                        this.drawBoard();
                        this.drawCursor(true);
                        this.state = 0;
                        this.flushGraphics();
                    }
                }
                return;
            }
            case 3: {
                this.onOptionSelect(action);
                return;
            }
            case 4: {
                // The extra trailing entry gives action == levelCount, so it only resumes play.
                if (action < this.levelCount) {
                    this.startLevel(this.difficulty, action);
                }
                this.drawBoard();
                this.drawCursor(true);
                this.state = 0;
                this.flushGraphics();
                return;
            }
            case 5: {
                switch (action) {
                    case 0: {
                        this.animateMoves = true;
                        break;
                    }
                    case 1: {
                        this.animateMoves = false;
                        break;
                    }
                }
                this.drawBoard();
                this.drawCursor(true);
                this.state = 0;
                this.flushGraphics();
                return;
            }
        }
    }

    /**
     * Any command during play opens the pause menu; in other modes commands are ignored.
     */
    public final void commandAction(Command cmd, Displayable disp) {
        if (this.state == 0) {
            this.state = 1;
            this.hud.showMenu(Labels.pauseMenu());
        }
    }

    /**
     * Moves a tile only when the cursor is directly next to the gap, but without animation the
     * board is redrawn either way. Without animation it also flushes and checks for a solve here;
     * with animation no check is made in this method.
     */
    private void slideAtCursor() {
        // Cursor one row above the gap: the gap moves up and the cursor's tile drops into it.
        if (this.cursorRow == this.tileRows[gridSizes[this.difficulty] * gridSizes[this.difficulty] - 1] - 1 && this.cursorCol == this.tileCols[gridSizes[this.difficulty] * gridSizes[this.difficulty] - 1]) {
            this.moveUp();
        } else if (this.cursorRow == this.tileRows[gridSizes[this.difficulty] * gridSizes[this.difficulty] - 1] + 1 && this.cursorCol == this.tileCols[gridSizes[this.difficulty] * gridSizes[this.difficulty] - 1]) {
            this.moveDown();
        } else if (this.cursorCol == this.tileCols[gridSizes[this.difficulty] * gridSizes[this.difficulty] - 1] - 1 && this.cursorRow == this.tileRows[gridSizes[this.difficulty] * gridSizes[this.difficulty] - 1]) {
            this.moveLeft();
        } else if (this.cursorCol == this.tileCols[gridSizes[this.difficulty] * gridSizes[this.difficulty] - 1] + 1 && this.cursorRow == this.tileRows[gridSizes[this.difficulty] * gridSizes[this.difficulty] - 1]) {
            this.moveRight();
        }
        if (!this.animateMoves) {
            this.refresh();
            this.flushGraphics();
            if (this.isSolved()) {
                this.showLevelComplete();
            }
        }
    }

    /**
     * Shows the full image over the grid, the elapsed time on a black 20-px strip, and the level-
     * or game-complete banner. It then blocks the calling thread for 3 s before reporting the
     * result, while state 6 drops keys.
     */
    private void showLevelComplete() {
        this.state = 6;
        this.graphics.drawRegion(this.levelImages[this.levelIndex], this.imageOffsetX, this.imageOffsetY, gridSizes[this.difficulty] * this.tileWidth, gridSizes[this.difficulty] * this.tileHeight, Sprite.TRANS_NONE, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.screenWidth, 20);
        String timeStr = "Time : ";
        long span = System.currentTimeMillis() - this.startTime;
        String[] labels = Labels.timeUnits();
        // Builds the time from the smallest unit up, using labels 2, 1 and 0. For 3725000 ms: s =
        // 3725 gives 5, then s = 62 gives 2 before it, then s = 1 gives 1 in front.
        long s = span / 1000;
        String readable = s % 60 + " " + labels[2];
        if (s >= 60) {
            s /= 60;
            readable = s % 60 + " " + labels[1] + " " + readable;
            if (s >= 60) {
                s /= 60;
                readable = s + " " + labels[0] + " " + readable;
            }
        }
        timeStr = timeStr + readable;
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString(timeStr, (this.screenWidth - this.graphics.getFont().stringWidth(timeStr)) / 2, 0, 0);
        // The last level shows the game-complete banner instead.
        if (this.levelIndex < this.levelCount - 1) {
            this.graphics.drawImage(this.levelCompleteImage, 0, this.screenHeight - this.levelCompleteImage.getHeight(), 0);
        } else {
            this.graphics.drawImage(this.gameCompleteImage, 0, this.screenHeight - this.gameCompleteImage.getHeight(), 0);
        }
        this.flushGraphics();
        try {
            Thread.sleep(3000);
        }
        catch (Exception e) {
            // empty catch block
        }
        // The elapsed time passed here is measured again after the pause, and state returns to 0
        // only after levelCompleted returns.
        this.puzzle.levelCompleted(this.difficulty, this.levelIndex, System.currentTimeMillis() - this.startTime);
        this.state = 0;
    }

    /**
     * Options 0–3 map straight to difficulties 0–3 and keep the level; any other value keeps the
     * current board. It then redraws and returns to play.
     */
    final void onOptionSelect(byte opt) {
        switch (opt) {
            case 0: {
                this.startLevel((byte)0, this.levelIndex);
                break;
            }
            case 1: {
                this.startLevel((byte)1, this.levelIndex);
                break;
            }
            case 2: {
                this.startLevel((byte)2, this.levelIndex);
                break;
            }
            case 3: {
                this.startLevel((byte)3, this.levelIndex);
            }
        }
        this.drawBoard();
        this.drawCursor(true);
        this.state = 0;
        this.flushGraphics();
    }

    /**
     * Solved when every cell holds its home tile, tileGrid[col][row] == n·row + col; here y is the
     * column and x the row. On success it also sets finished and plays sound 2, so it is not a
     * pure test.
     */
    private boolean isSolved() {
        byte x = 0;
        while (x < gridSizes[this.difficulty]) {
            byte y = 0;
            while (y < gridSizes[this.difficulty]) {
                if (this.tileGrid[y][x] != gridSizes[this.difficulty] * x + y) {
                    return false;
                }
                y = (byte)(y + 1);
            }
            x = (byte)(x + 1);
        }
        this.finished = true;
        this.puzzle.playSound(2);
        return true;
    }

    /**
     * Passes the hidden event on to the MIDlet.
     */
    public final void hideNotify() {
        this.puzzle.onHidden();
    }

    public final void showNotify() {
        this.puzzle.playSound(3);
    }

    // MicroEmulator's GameCanvas flushes through paint(): paint redraws the board only in play,
    // keeps what is drawn over it otherwise, and shows the buffer once it has drawn
    public final void flushGraphics() {
        if (!this.painting) {
            super.flushGraphics();
        }
    }

    public final void paint(Graphics g) {
        if (this.state == 0) {
            // Raised before drawing so drawCursor's flush and the one below do nothing inside
            // paint.
            this.painting = true;
            g.setFont(this.font);
            this.drawBoard();
            this.drawCursor(true);
            // Clip reset to the full screen before super.paint shows the buffer.
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.flushGraphics();
            g.setColor(0, 153, 0);
            this.painting = false;
        }
        super.paint(g);
    }

    /**
     * Drops the tile arrays; drawing or moving afterwards throws NullPointerException until
     * startLevel builds new ones.
     */
    public final void releaseArrays() {
        this.tileCols = null;
        this.tileRows = null;
        this.tileGrid = null;
    }

    // accessors used by the move animation thread
    static byte getAnimStep(SlidePuzzleCanvas canvas) {
        return canvas.animStep;
    }

    /**
     * Post-increment returns the step before adding one, so the first call yields 0.
     */
    static byte takeAnimStep(SlidePuzzleCanvas canvas) {
        return canvas.animStep++;
    }

    /**
     * Returns the stored value, as an assignment expression does.
     */
    static int setAnimOffsetY(SlidePuzzleCanvas canvas, int value) {
        return canvas.animOffsetY = value;
    }

    static int getTileHeight(SlidePuzzleCanvas canvas) {
        return canvas.tileHeight;
    }

    static int setAnimOffsetX(SlidePuzzleCanvas canvas, int value) {
        return canvas.animOffsetX = value;
    }

    static int getTileWidth(SlidePuzzleCanvas canvas) {
        return canvas.tileWidth;
    }

    static Graphics getBoardGraphics(SlidePuzzleCanvas canvas) {
        return canvas.graphics;
    }

    static int getAnimFromX(SlidePuzzleCanvas canvas) {
        return canvas.animFromX;
    }

    static int getAnimFromY(SlidePuzzleCanvas canvas) {
        return canvas.animFromY;
    }

    static int getAnimOffsetY(SlidePuzzleCanvas canvas) {
        return canvas.animOffsetY;
    }

    static int getAnimOffsetX(SlidePuzzleCanvas canvas) {
        return canvas.animOffsetX;
    }

    static int getImageOffsetX(SlidePuzzleCanvas canvas) {
        return canvas.imageOffsetX;
    }

    static byte getAnimTargetCol(SlidePuzzleCanvas canvas) {
        return canvas.animTargetCol;
    }

    static int getImageOffsetY(SlidePuzzleCanvas canvas) {
        return canvas.imageOffsetY;
    }

    static byte getAnimTargetRow(SlidePuzzleCanvas canvas) {
        return canvas.animTargetRow;
    }

    /**
     * Runs isSolved, including its side effects on finished and the sound.
     */
    static boolean isSolvedOf(SlidePuzzleCanvas canvas) {
        return canvas.isSolved();
    }

    /**
     * Runs the completion screen on the caller's thread, including its 3-s blocking pause.
     */
    static void showCompleteOf(SlidePuzzleCanvas canvas) {
        canvas.showLevelComplete();
    }
}
