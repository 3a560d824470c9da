/*
 * Animates one tile move as a Runnable, reading and writing the board's animation state through
 * SlidePuzzleCanvas's static accessors. Each pass advances the board's shared step counter, moves
 * the tile's drawing offset a quarter tile further, repaints both cells the tile crosses and
 * flushes that frame. After the fourth step the board redraws itself in full, and if the puzzle is
 * then solved, the board's completion screen is shown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// slides the moved tile by one tile in direction (dx, dy) from (animFromX, animFromY), then redraws the board
public final class MoveAnimator implements Runnable {
    /**
     * Frame count; with the 40 ms sleep below a move takes about 160 ms.
     */
    private static final byte STEPS = 4;
    private SlidePuzzleCanvas board;
    private int dy;
    private int dx;

    MoveAnimator(SlidePuzzleCanvas board, int dy, int dx) {
        this.board = board;
        this.dy = dy;
        this.dx = dx;
    }

    public final void run() {
        SlidePuzzleCanvas b = this.board;
        Graphics g = SlidePuzzleCanvas.getBoardGraphics(b);
        Image picture = b.levelImages[b.levelIndex];
        int w = SlidePuzzleCanvas.getTileWidth(b);
        int h = SlidePuzzleCanvas.getTileHeight(b);
        // Moving left or up, the cleared rectangle starts one tile before the starting cell, so it
        // spans both the old cell and the one being entered.
        int left = SlidePuzzleCanvas.getAnimFromX(b) + (this.dx < 0 ? -w : 0);
        int top = SlidePuzzleCanvas.getAnimFromY(b) + (this.dy < 0 ? -h : 0);
        while (SlidePuzzleCanvas.getAnimStep(b) < STEPS) {
            int step = SlidePuzzleCanvas.takeAnimStep(b) + 1;
            // Offset grows linearly; with w = 40 and dx = 1 the offsets are 10, 20, 30, 40, the
            // last placing the tile exactly on the neighbouring cell.
            SlidePuzzleCanvas.setAnimOffsetX(b, this.dx * w * step / STEPS);
            SlidePuzzleCanvas.setAnimOffsetY(b, this.dy * h * step / STEPS);
            g.setColor(14950726);
            g.fillRect(left, top, w * (this.dx == 0 ? 1 : 2), h * (this.dy == 0 ? 1 : 2));
            g.drawRegion(picture, SlidePuzzleCanvas.getImageOffsetX(b) + SlidePuzzleCanvas.getAnimTargetCol(b) * w, SlidePuzzleCanvas.getImageOffsetY(b) + SlidePuzzleCanvas.getAnimTargetRow(b) * h, w - 1, h - 1, Sprite.TRANS_NONE, SlidePuzzleCanvas.getAnimFromX(b) + SlidePuzzleCanvas.getAnimOffsetX(b), SlidePuzzleCanvas.getAnimFromY(b) + SlidePuzzleCanvas.getAnimOffsetY(b), Graphics.TOP | Graphics.LEFT);
            b.flushGraphics();
            try {
                Thread.sleep(40);
            }
            catch (Exception e) {
                // empty catch block
            }
        }
        b.refresh();
        b.flushGraphics();
        if (SlidePuzzleCanvas.isSolvedOf(b)) {
            SlidePuzzleCanvas.showCompleteOf(b);
        }
    }
}
