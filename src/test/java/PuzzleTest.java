/*
 * Drives the game end to end in a headless MicroEmulator with the record store kept in memory.
 * Each test starts at the main menu, feeds key codes and pointer events straight to the menu and
 * board canvases, and checks which Displayable is current and the board's fields. The waiting
 * helpers poll for a screen and then drain the display's serial queue, so assertions see handled
 * events. resume writes a SavedGame record in the layout the game reads and restarts the MIDlet so
 * its board loads it, which is why the puzzle field is reassigned there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Starts the Puzzle MIDlet in MicroEmulator without a window and works its screens as the phone does.
public class PuzzleTest {
    // a stored 3x3 game: the row of each tile 0..8 stands as solved, the columns vary; tile 8 is the gap
    private static final byte[] ROWS = {0, 0, 0, 1, 1, 1, 2, 2, 2};
    /**
     * Sliding tile 7 left into the gap puts every tile at column i % 3, solving the grid in one
     * move.
     */
    private static final byte[] ONE_MOVE = {0, 1, 2, 0, 1, 2, 0, 2, 1}; // gap at (1,2), tile 7 at (2,2)
    /**
     * Solved by sliding tile 6 left, then tile 7 left.
     */
    private static final byte[] TWO_MOVES = {0, 1, 2, 0, 1, 2, 1, 2, 0}; // gap at (0,2), tiles 6 and 7 right of it

    private Puzzle puzzle;

    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Puzzle"});
        puzzle = (Puzzle) MIDletBridge.getCurrentMIDlet();
        await(puzzle.menu);
    }

    private void await(Displayable d) throws Exception {
        // Up to 100 polls of 50 ms, so a screen gets about five seconds before assertSame fails.
        for (int i = 0; i < 100 && Display.getDisplay(puzzle).getCurrent() != d; i++) {
            Thread.sleep(50);
        }
        assertSame(d, Display.getDisplay(puzzle).getCurrent());
        // Each callSerially round finishes only after the display reaches it in its queue, so
        // events and repaints queued earlier have run; a second round covers work they queued in
        // turn.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(puzzle).callSerially(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    /**
     * Waits for any InfoScreen, since the test has no reference to the instance the menu creates.
     */
    private InfoScreen awaitInfo() throws Exception {
        for (int i = 0; i < 100 && !(Display.getDisplay(puzzle).getCurrent() instanceof InfoScreen); i++) {
            Thread.sleep(50);
        }
        InfoScreen info = (InfoScreen) Display.getDisplay(puzzle).getCurrent();
        await(info);
        return info;
    }

    /**
     * The menu is driven with key presses, while boardKeys drives the board with key releases.
     */
    private void menuKey(int action) {
        puzzle.menu.keyPressed(puzzle.menu.getKeyCode(action));
    }

    private void tapMenu(int x, int y) {
        puzzle.menu.pointerPressed(x, y);
        puzzle.menu.pointerReleased(x, y);
    }

    private void boardKeys(int... actions) {
        for (int action : actions) {
            puzzle.board.keyReleased(puzzle.board.getKeyCode(action));
        }
    }

    /**
     * FIRE on the first item, then one DOWN per level; newGame(3) takes three DOWNs and gives a
     * 6x6 grid, as a test below checks.
     */
    private void newGame(int difficulty) throws Exception {
        menuKey(Canvas.FIRE);
        for (int i = 0; i < difficulty; i++) {
            menuKey(Canvas.DOWN);
        }
        menuKey(Canvas.FIRE);
        await(puzzle.board);
    }

    // stores the game, then starts the MIDlet again as the phone would, so that its board reads it
    private void resume(int level, byte[] cols) throws Exception {
        // Record: difficulty 0 (3x3), the picture index, 5000 ms already played, then each tile's
        // column and row.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(level);
        out.writeLong(5000);
        out.write(cols);
        out.write(ROWS);
        RecordStore store = RecordStore.openRecordStore("SavedGame", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        puzzle = (Puzzle) MIDletBridge.getCurrentMIDlet();
        await(puzzle.menu);
    }

    private void showResumedBoard(int level, byte[] cols) throws Exception {
        resume(level, cols);
        // Starts play directly instead of through the menu.
        puzzle.board.startGame();
        await(puzzle.board);
    }

    // the board's pause menu, opened through its Command as the phone fires it
    private void pauseMenu() throws Exception {
        // Reads the board's added commands by reflection; exactly one, the pause command, is
        // expected.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<?> added = (Vector<?>) commands.invoke(puzzle.board);
        assertEquals(1, added.size());
        puzzle.board.commandAction((Command) added.get(0), puzzle.board);
    }

    private int boardPixel(int x, int y) throws Exception {
        await(puzzle.board);
        // Paints the board into an offscreen 176x208 image, so the pixel read does not depend on
        // the emulator's screen.
        Image shot = Image.createImage(176, 208);
        puzzle.board.paint(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    private void awaitLevel(int level) throws Exception {
        // Up to 200 polls of 50 ms, allowing time for a move animation to finish.
        for (int i = 0; i < 200 && puzzle.board.levelIndex != level; i++) {
            Thread.sleep(50);
        }
        assertEquals(level, puzzle.board.levelIndex);
    }

    @Test
    public void startShowsTheMainMenu() {
        assertSame(puzzle.menu, Display.getDisplay(puzzle).getCurrent());
    }

    @Test
    public void closeEndsTheMidlet() {
        // Raw code -7 is the right soft key.
        puzzle.menu.keyPressed(-7);
        assertNotSame(puzzle, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void soundToggles() {
        menuKey(Canvas.DOWN);
        menuKey(Canvas.FIRE);
        assertFalse(puzzle.menu.soundEnabled);
        menuKey(Canvas.FIRE);
        assertTrue(puzzle.menu.soundEnabled);
    }

    @Test
    public void helpAndAboutShowTheirTextAndReturn() throws Exception {
        // Two UPs from the first item reach the Game Info entry.
        menuKey(Canvas.UP);
        menuKey(Canvas.UP);
        menuKey(Canvas.FIRE);
        InfoScreen info = awaitInfo();
        assertEquals("Game Info", info.title);
        info.keyPressed(info.getKeyCode(Canvas.FIRE));
        await(puzzle.menu);
        menuKey(Canvas.DOWN);
        menuKey(Canvas.FIRE);
        assertEquals("About Us", awaitInfo().title);
        // A press dismisses the info screen; its release then arrives on the menu and must not
        // open the selected item.
        info.pointerPressed(5, 200);
        await(puzzle.menu);
        puzzle.menu.pointerReleased(5, 200); // the same tap's release, now on the menu
        await(puzzle.menu);
        assertSame(puzzle.menu, Display.getDisplay(puzzle).getCurrent());
    }

    @Test
    public void aDifficultyOpensABoardOfThatSizeAtTheFirstPicture() throws Exception {
        newGame(3);
        assertEquals(6, SlidePuzzleCanvas.gridSizes[puzzle.board.difficulty]);
        assertEquals(0, puzzle.board.levelIndex);
    }

    @Test
    public void aTappedItemIsConfirmedOnceByATapOnOk() throws Exception {
        // Tap an item, then tap OK at the bottom; the first pair leaves the menu current, the
        // repeated pair opens a 3x3 board, so each OK acts only once.
        tapMenu(40, 112);
        tapMenu(10, 200);
        await(puzzle.menu);
        assertSame(puzzle.menu, Display.getDisplay(puzzle).getCurrent());
        tapMenu(40, 112);
        tapMenu(10, 200);
        await(puzzle.board);
        assertEquals(3, SlidePuzzleCanvas.gridSizes[puzzle.board.difficulty]);
    }

    @Test
    public void aTileBesideTheGapSlidesAndOthersDoNot() throws Exception {
        showResumedBoard(0, ONE_MOVE);
        // -6 shows the picture; taps and keys while it is shown move nothing, and the second -6
        // hides it again.
        puzzle.board.keyReleased(-6);
        puzzle.board.pointerReleased(144, 160); // beside the gap, but the picture is shown
        puzzle.board.keyReleased(-6);
        // None of these solve the grid, so the level stays at 0.
        boardKeys(Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.UP);
        assertFalse(puzzle.board.finished);
        assertEquals(0, puzzle.board.levelIndex);
        boardKeys(Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        // Solving advances to the next picture while staying on the board.
        assertEquals(1, puzzle.board.levelIndex);
        assertSame(puzzle.board, Display.getDisplay(puzzle).getCurrent());
    }

    @Test
    public void solvingTheLastPictureByATapReturnsToTheMenu() throws Exception {
        // Picture index 4 is the last, so solving it leaves the board for the menu.
        showResumedBoard(4, ONE_MOVE);
        puzzle.board.pointerReleased(144, 160);
        await(puzzle.menu);
        assertFalse(puzzle.board.finished);
    }

    @Test
    public void softKeysShowAndHideThePictureAndReturnToTheMenu() throws Exception {
        newGame(0);
        puzzle.board.keyReleased(-6);
        // While the picture is shown the corner pixel is black; after hiding it is not.
        assertEquals(0, boardPixel(1, 1));
        puzzle.board.keyReleased(-6);
        assertTrue(boardPixel(1, 1) != 0);
        puzzle.board.keyReleased(-7);
        await(puzzle.menu);
    }

    @Test
    public void thePauseMenuChangesTheDifficulty() throws Exception {
        newGame(0);
        pauseMenu();
        // Options, then Difficulty, then Medium: difficulty becomes 1 and the picture restarts at
        // index 0.
        boardKeys(Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
        assertEquals(1, puzzle.board.difficulty);
        assertEquals(0, puzzle.board.levelIndex);
    }

    @Test
    public void anAnimatedMoveEndsBackInPlay() throws Exception {
        showResumedBoard(0, TWO_MOVES);
        pauseMenu();
        // Switches move animation on through the options before moving.
        boardKeys(Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.UP, Canvas.FIRE);
        boardKeys(Canvas.DOWN, Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE);
        puzzle.board.pointerReleased(144, 160); // would solve it, but the tile before is still sliding
        // Long enough for the four 40 ms frames to end without the tap having solved the grid.
        Thread.sleep(1000);
        assertFalse(puzzle.board.finished);
        boardKeys(Canvas.RIGHT, Canvas.FIRE);
        awaitLevel(1);
    }

    @Test
    public void aStoredGameIsResumed() throws Exception {
        resume(3, ONE_MOVE);
        assertEquals(0, puzzle.board.difficulty);
        assertEquals(3, puzzle.board.levelIndex);
        // The board's start time is moved back by the 5000 ms stored as already played.
        assertTrue(System.currentTimeMillis() - puzzle.board.startTime >= 5000);
    }

    @Test
    public void backAndContinueLeaveTheGameAsItWas() throws Exception {
        // FIRE, then soft key -7 back out of the difficulty list; DOWN and FIRE then turn sound
        // off.
        menuKey(Canvas.FIRE);
        puzzle.menu.keyPressed(-7);
        menuKey(Canvas.DOWN);
        menuKey(Canvas.FIRE);
        assertFalse(puzzle.menu.soundEnabled);
        showResumedBoard(0, ONE_MOVE);
        pauseMenu();
        // UP from the first pause item reaches Continue.
        boardKeys(Canvas.UP, Canvas.FIRE);
        pauseMenu();
        // Into Options, then UP to Back; the moves below still solve the resumed grid, proving it
        // was unchanged.
        boardKeys(Canvas.DOWN, Canvas.FIRE, Canvas.UP, Canvas.FIRE);
        boardKeys(Canvas.RIGHT, Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertEquals(1, puzzle.board.levelIndex);
    }
}
