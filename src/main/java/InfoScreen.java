/*
 * A full-screen text viewer. wrapText splits a string into lines that fit the 176-pixel design
 * width. paint draws a title, then the lines from scrollOffset down to a 60-pixel bottom reserve,
 * scroll arrows, and puzzle.menu's OK button. Keys and pointer drags move scrollOffset one line at
 * a time, limited by the visibleEnd that paint last recorded, so scrolling depends on an earlier
 * paint. showNotify loads the background and wakes a thread that repaints every 100 ms while
 * visible and waits while hidden. The left soft key or FIRE returns the display to puzzle.menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoScreen extends Canvas implements Runnable {
  private Puzzle puzzle;
  private String emptyText = "NA";
  String title;
  /**
   * Starts with five slots, and growLines adds five more whenever lineCount reaches the length, so
   * lines[lineCount] can always be written during wrapping.
   */
  private String[] lines = {null, null, null, null, null};
  private int lineCount;
  private int scrollOffset;
  private int totalLines;
  /**
   * Index one past the last line that paint's loop drew; scrolling down is allowed only while
   * totalLines exceeds it.
   */
  private int visibleEnd;
  private int screenWidth;
  private int screenHeight;
  private int lineHeight;
  private int margin = 6;
  private Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
  private int fullHeight = getHeight();
  private int fullWidth = getWidth();
  private Image background;
  private Image upArrow;
  private Image downArrow;
  private int designWidth;
  private int designHeight;
  private int bottomReserve = 0;
  private int lastPointerY;
  private Image cachedImage;
  private Thread thread;
  private boolean visible;

  public InfoScreen(Puzzle puzzle, String dlg_title,Image img)
  {
    // designHeight is still 0 at this point, so lastPointerY starts at 0.
    lastPointerY = designHeight / 2;
    cachedImage = null;
    this.title = dlg_title;
    this.puzzle = puzzle;
    lineHeight = font.getHeight() + margin;
    background = null;
    setFullScreenMode(true);
    designWidth = 176;
    designHeight = 208;
    bottomReserve = 60;
    // Layout uses the fixed 176x208 design size, replacing the getWidth/getHeight values from the
    // field initializers.
    fullWidth = designWidth;
    fullHeight = designHeight;
    screenWidth = fullWidth;
    screenHeight = fullHeight;
    try {
      upArrow = Image.createImage("/up.png");
      downArrow = Image.createImage("/down.png");
    } catch (Exception e) {
    }
  }

  public final void paint(Graphics g) {
    try {
      int y = 1;
      if (background == null) {
        g.setColor(198, 237, 231);
        g.fillRect(0, 0, screenWidth, screenHeight);
      } else {
        g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
      }
      if (title != null) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
        g.setColor(0, 0, 0);
        g.drawString(title, screenWidth / 2, 2, Graphics.TOP|Graphics.HCENTER);
        g.setColor(0, 0, 0);
        y = font.getHeight() + margin / 2 + 2 + 2;
      }
      g.setFont(font);
      y += 4;
      // No lines shows the "NA" placeholder centred, exactly one line is centred, and anything
      // more becomes a left-aligned scrolling list.
      if (lineCount == 0) {
        g.setColor(0, 0, 0);
        int i = (screenWidth - font.stringWidth(emptyText)) / 2;
        g.drawString(emptyText, i, y + margin / 2, Graphics.TOP|Graphics.LEFT);
      } else if (lineCount == 1) {
        g.drawString(lines[0], screenWidth / 2, y, Graphics.TOP|Graphics.HCENTER);
      } else {
        g.setColor(0, 0, 0);
        int i = scrollOffset;
        // Stops before a line would reach the bottom reserve: with a limit of 208 - 60 = 148, a
        // lineHeight of 18 and y starting at 23, lines draw at y = 23 through 113, which is six
        // lines.
        for (; i < lineCount && y + lineHeight < screenHeight - bottomReserve; i++) {
          g.drawString(lines[i], 6, y, Graphics.TOP|Graphics.LEFT);
          y += lineHeight;
        }
        visibleEnd = i;
      }
      g.setColor(0, 0, 0);
      if (scrollOffset > 0 && lineCount > 1) {
        g.drawImage(upArrow, screenWidth - upArrow.getWidth() - 2, 15, 0);
      }
      if (visibleEnd < lineCount && lineCount > 1) {
        // The down arrow sits below the up arrow's slot and uses upArrow's height even when the up
        // arrow is not drawn.
        int
        arrowY = 15 + upArrow.getHeight() + 3;
        g.drawImage(downArrow, screenWidth - downArrow.getWidth() - 2, arrowY,
                    0);
      }
      g.drawImage(puzzle.menu.okButton, 1, screenHeight - puzzle.menu.okButton.getHeight(), 0);
    }
    catch (Exception e) {}
  }

  public final void wrapText(String text) {
    int cw = font.stringWidth("M");
    scrollOffset = 0;
    lineCount = 0;
    lines[lineCount] = "";
    String word = "";
    // The appended space makes the final word go through the same commit path as every other word.
    char[] chars = (text+" ").toCharArray();
    for (int i = 0; i < chars.length; i++) {
      word = word+chars[i];
      // The line breaks once the pending word plus the current line is wider than fullWidth minus
      // the width of one "M".
      if (font.stringWidth(word) + font.stringWidth(lines[lineCount]) > fullWidth - cw) {
        if (chars[i] == ' ' || chars[i] == '\n' ||
            chars[i] == '\r' || lines[lineCount].length() == 0) {
          // If the line is empty, the word alone is too wide, so its last character is dropped and
          // reprocessed through i--, which splits the long word across lines.
          if (lines[lineCount].length() > 0) {
            lineCount++;
            growLines(lineCount);
          } else {
            word = word.substring(0, word.length() - 1);
            i--;
          }
          lines[lineCount] = word;
          word = "";
        } else {
          // An overflow in the middle of a word moves to a fresh line, and the word keeps building
          // until it is committed there.
          lineCount++;
          growLines(lineCount);
          lines[lineCount] = "";
        }
      } else if (chars[i] == ' ') {
        // The word is committed together with its trailing space.
        lines[lineCount] = lines[lineCount]+word;
        word = "";
      } else if (chars[i] == '\n' || chars[i] == '\r') {
        // A line break commits the word without the break character and starts a new line.
        lines[lineCount] = lines[lineCount]+word.substring(0, word.length() - 1);
        lineCount++;
        growLines(lineCount);
        lines[lineCount] = "";
        word = "";
      }
    }
    // Turns the index of the last line into a count.
    lineCount++;
    growLines(lineCount);
    totalLines = lineCount;
  }

  private void growLines(int num) {
    if (num == lines.length) {
      String[] buf = new String[lines.length + 5];
      System.arraycopy(lines, 0, buf, 0, lines.length);
      lines = null;
      lines = buf;
      System.gc();
    }
  }
  protected final void pointerPressed(int x, int y)
 {
   // a tap on the bottom-left softkey area acts like the left soft key
   if(x>=0&&x<=puzzle.menu.previewButton.getWidth()+2&&y>=designHeight-puzzle.menu.backButton.getHeight()-10)
        keyPressed(-6);
      // Records the press point so the next drag is compared against it.
      lastPointerY = y;
      repaint();
    }

    protected final void pointerDragged(int x, int y) {
      // Each drag event scrolls by one line, whatever the distance moved; an upward drag reveals
      // later lines.
      if (y < lastPointerY) {
      if (totalLines > visibleEnd) { scrollOffset++; }
      } else if (y > lastPointerY) {
        if (scrollOffset > 0) { scrollOffset--; }
      }
      lastPointerY = y;
      repaint();
    }

    public final void keyPressed(int keyCode) {
      // -6 is the left soft key
      if (keyCode == -6||getGameAction(keyCode)==Canvas.FIRE) {
        background = null;
        System.gc();
        Display.getDisplay(puzzle).setCurrent(puzzle.menu);
      } else if (getGameAction(keyCode) == Canvas.DOWN) {
        if (totalLines > visibleEnd) scrollOffset++;
      } else if (getGameAction(keyCode) == Canvas.UP) {
        if (scrollOffset > 0) scrollOffset--;
      }
      repaint();
    }

    public final void showNotify() {
        try {
          background = Image.createImage("/dataform.jpg");
        }
        catch (Exception e) {}
        visible = true;
      if(thread==null) {
        thread = new Thread(this);
        thread.start();
      }
      // Wakes the run thread if it is blocked in wait() after a hide.
      pause(-1);
    }

    public final void hideNotify() {
      background = null;
      visible = false;
      System.gc();
    }

    public final void run() {
      // The loop ends once the thread field no longer refers to this thread.
      for (Thread current = Thread.currentThread(); this.thread == current; ) {
        if (visible) {
          pause(100); repaint();
        }
        else {
          // While hidden, the thread blocks until showNotify notifies it.
          pause(0);
        }
      }
    }

    // 0 waits until notified, -1 notifies, any other value waits that many milliseconds
    private void pause(int millis) {
      try {
        synchronized (this) {
          if (millis == 0) {
            wait();
          } else if (millis == -1) {
            notify();
          } else {
            wait(millis);
          }
        }
      }
      catch (Exception e) {}
    }
  }
