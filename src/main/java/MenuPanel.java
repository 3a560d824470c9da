/*
 * Draws a boxed list of items, centred on the board's screen, with the selected row highlighted,
 * using the board's Graphics and font. showMenu and showChoice set the items and selection and
 * redraw, so one of them must run before handleKey, which reads the item count. UP and DOWN move
 * the selection with wraparound and redraw, while FIRE hands the selected index to the board's
 * onMenuSelect without redrawing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the board's in-game menu: a list drawn over the board on the board's Graphics
public final class MenuPanel {
    private Graphics graphics;
    private Font font;
    private int width;
    private int height;
    private SlidePuzzleCanvas board;
    private String[] items;
    private int selected;

    MenuPanel(Graphics g, Font font, int width, int height, SlidePuzzleCanvas board) {
        this.graphics = g;
        this.font = font;
        this.width = width;
        this.height = height;
        this.board = board;
    }

    final void showMenu(String[] items) {
        this.showChoice(items, 0);
    }

    final void showChoice(String[] items, int selected) {
        this.items = items;
        this.selected = selected;
        this.draw();
    }

    final void handleKey(int key) {
        switch (this.board.getGameAction(key)) {
            case Canvas.UP: {
                // Adding the length before subtracting keeps the value non-negative, so moving up
                // from the first row wraps to the last: with 5 items, (0 + 5 - 1) % 5 = 4.
                this.selected = (this.selected + this.items.length - 1) % this.items.length;
                this.draw();
                break;
            }
            case Canvas.DOWN: {
                this.selected = (this.selected + 1) % this.items.length;
                this.draw();
                break;
            }
            case Canvas.FIRE: {
                this.board.onMenuSelect((byte)this.selected);
            }
        }
    }

    private void draw() {
        int lineHeight = this.font.getHeight() + 4;
        int boxWidth = this.width - 20;
        int boxHeight = this.items.length * lineHeight + 4;
        // Centres the box vertically: with font height 12, lineHeight is 16, and 5 items give
        // boxHeight 84, so on a 200-pixel screen top is 58.
        int top = (this.height - boxHeight) / 2;
        this.graphics.setFont(this.font);
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(10, top, boxWidth, boxHeight);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawRect(10, top, boxWidth - 1, boxHeight - 1);
        int i = 0;
        while (i < this.items.length) {
            if (i == this.selected) {
                this.graphics.setColor(51, 102, 204);
                // The highlight sits 2 pixels inside the box border on each side, matching the
                // 2-pixel offset of the first row.
                this.graphics.fillRect(12, top + 2 + i * lineHeight, boxWidth - 4, lineHeight);
                this.graphics.setColor(255, 255, 255);
            }
            this.graphics.drawString(this.items[i], this.width / 2, top + 4 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            ++i;
        }
        // The box is drawn into the board's Graphics and reaches the screen only when the board
        // flushes.
        this.board.flushGraphics();
    }
}
