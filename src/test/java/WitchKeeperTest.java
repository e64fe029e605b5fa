/*
 * Drives the Witch Keeper MIDlet inside headless MicroEmulator and checks menus, keys, game rules,
 * scoring, saving and the demo and debug switches. Each test first calls start, which writes a
 * descriptor and launches the MIDlet. It then sends every command, key and paint through the
 * phone's event thread with serially or onPhone, and reads the canvas fields directly to check the
 * result. The Mine and Score record stores outlive a test, so endAndClearStores deletes them after
 * each one.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Drives Witch Keeper in headless MicroEmulator as the phone does: menu entries, soft-key commands
 * and keys, all on the phone's event thread.
 */
public class WitchKeeperTest {
    /**
     * Columns, rows and witch count for levels 1 to 3, indexed by level minus one; the About text
     * reports the same triples, such as 6X6X5.
     */
    private static final int[][] LEVELS = {{6, 6, 5}, {8, 8, 10}, {11, 13, 20}};

    /**
     * Set by start and used by every helper; tests that never call start cannot use the helpers.
     */
    private WitchKeeper midlet;
    private Display display;
    /**
     * The screen that is current once start-up settles; the splash, the board and the high-score
     * list are all drawn by this canvas.
     */
    private MinesweeperCanvas game;

    /** Starts the MIDlet with its own descriptor; "0.0" is the demo build. */
    private void start(String version, String debug) throws Exception {
        // A fresh descriptor per test, so the version and Debug values of one test never reach
        // another.
        File jad = File.createTempFile("witchkeeper", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        // The canvas reads the Debug property: with Y, key 0 toggles revealAll, and with N it does
        // nothing.
        writer.write("MIDlet-1: Witch Keeper,,WitchKeeper\nMIDlet-Name: Witch Keeper\nMIDlet-Vendor: Witch Keeper\n"
                + "MIDlet-Version: " + version + "\nMicroEdition-Profile: MIDP-2.0\n"
                + "MicroEdition-Configuration: CLDC-1.1\nDebug: " + debug + "\n");
        writer.close();
        // Runs the MIDlet on the system class loader, so the test can cast it to WitchKeeper and
        // read its package-visible fields.
        Headless.main(new String[] {"--usesystemclassloader", "WitchKeeper", "--propertiesjad", jad.getPath()});
        midlet = (WitchKeeper) MIDletBridge.getCurrentMIDlet();
        display = midlet.display;
        // An empty job waits until the event thread has run what start-up queued, so the current
        // screen is settled before it is read.
        serially(new Runnable() { public void run() { } });
        game = (MinesweeperCanvas) display.getCurrent();
    }

    /** Ends the MIDlet, which saves, then clears the stores that Headless keeps for the whole JVM. */
    @After
    public void endAndClearStores() throws Exception {
        game.running = false;
        // The Exit test has already ended the MIDlet, and destroying it a second time is skipped.
        if (MIDletBridge.getCurrentMIDlet() != null) MIDletBridge.getMIDletAccess().destroyApp(true);
        // Ending the MIDlet has just saved the game, so Mine exists here; Score exists only after
        // a win or a direct saveScore, hence the catch below.
        RecordStore.deleteRecordStore("Mine");
        try {
            RecordStore.deleteRecordStore("Score");
        } catch (Exception e) {
            // no score in this test
        }
    }

    /**
     * Runs the action on the phone's event thread, as the phone runs commands, keys and paint, then
     * waits for the screen change that it queued.
     */
    private void onPhone(final Runnable action) throws InterruptedException {
        // An action such as setCurrent queues the screen change, so a second empty job waits for
        // it to run; after Exit no MIDlet is current and there is nothing left to wait for.
        serially(action);
        if (MIDletBridge.getCurrentMIDlet() != null) serially(new Runnable() { public void run() { } });
    }

    private void serially(final Runnable action) throws InterruptedException {
        // The latch reports completion, and the one-slot array carries any throwable back from the
        // event thread, so a failed assertion inside the action still fails the test.
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable e) {
                    failure[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        // Five seconds is the limit; a stuck event thread fails here instead of hanging the build.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    private void keys(final int... keys) throws InterruptedException {
        // All the given keys run in one event-thread job, in order, with no repaint or timer step
        // between them.
        onPhone(new Runnable() { public void run() { for (int key : keys) game.keyPressed(key); } });
    }

    private void select(final String entry) throws InterruptedException {
        assertTrue(entry, entries().contains(entry));
        onPhone(new Runnable() {
            public void run() {
                // Selecting the entry and then sending SELECT_COMMAND is how an implicit List
                // reports a choice, so commandAction sees the same index that a press of the
                // select key would give.
                midlet.menu.setSelectedIndex(entries().indexOf(entry), true);
                midlet.commandAction(List.SELECT_COMMAND, midlet.menu);
            }
        });
    }

    private java.util.List<String> entries() {
        java.util.List<String> entries = new ArrayList<String>();
        for (int i = 0; i < midlet.menu.size(); i++) entries.add(midlet.menu.getString(i));
        return entries;
    }

    /** The labels of the soft-key commands on the current screen. */
    private java.util.List<String> commands() {
        java.util.List<String> labels = new ArrayList<String>();
        // Reads the labels from the emulator's UI for the current screen, so they are the commands
        // actually shown, not the ones the MIDlet believes it added.
        for (Object ui : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI())
            labels.add(((CommandUI) ui).getCommand().getLabel());
        return labels;
    }

    private void press(final String label) throws InterruptedException {
        Command found = null;
        // If two commands share a label, the last one in the emulator's list is pressed.
        for (Object ui : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI())
            if (((CommandUI) ui).getCommand().getLabel().equals(label)) found = ((CommandUI) ui).getCommand();
        assertNotNull(label + " in " + commands(), found);
        final Command command = found;
        // Commands go to the MIDlet's single listener along with whichever screen is current at
        // that moment.
        onPhone(new Runnable() { public void run() { midlet.commandAction(command, display.getCurrent()); } });
    }

    /** The texts that one paint of the canvas draws. */
    private java.util.List<String> paintedTexts() throws InterruptedException {
        final java.util.List<String> texts = new ArrayList<String>();
        onPhone(new Runnable() {
            public void run() {
                // The stub Graphics records only the drawString texts and ignores every other
                // call, so the result is the painted words in drawing order.
                game.paint(new Graphics() {
                    public void drawString(String text, int x, int y, int anchor) {
                        texts.add(text);
                    }

                    public void setColor(int red, int green, int blue) { }

                    public void setFont(Font font) { }

                    public void setClip(int x, int y, int width, int height) { }

                    public void fillRect(int x, int y, int width, int height) { }

                    public void drawRect(int x, int y, int width, int height) { }

                    public void drawLine(int x1, int y1, int x2, int y2) { }

                    public void drawImage(Image image, int x, int y, int anchor) { }
                });
            }
        });
        return texts;
    }

    /** Messages blink once a second, so this paints twice, a blink apart. */
    private java.util.List<String> paintedTextsOverABlink() throws InterruptedException {
        java.util.List<String> texts = paintedTexts();
        // 1.1 seconds is just over one blink period, so a message that is hidden in the first
        // paint shows up in the second.
        Thread.sleep(1100);
        texts.addAll(paintedTexts());
        return texts;
    }

    private void newGame() throws Exception {
        // Any key leaves the splash and opens the menu.
        keys('5');
        select("New Game");
    }

    /**
     * Each step sends one key and reads the cursor again; columns are moved first, then rows, and
     * the canvas scrolls as the cursor goes.
     */
    private void moveTo(int col, int row) throws InterruptedException {
        while (game.cursorCol < col) keys('6');
        while (game.cursorCol > col) keys('4');
        while (game.cursorRow < row) keys('8');
        while (game.cursorRow > row) keys('2');
    }

    /** Uncovers every safe cell with the keys, as a player who knows the field would. */
    private void uncoverSafeCells() throws InterruptedException {
        // Reads the hidden field to skip witches and visits only cells that are still covered,
        // because uncovering a blank cell already opens its neighbours.
        int[] size = LEVELS[game.level - 1];
        for (int col = 0; col < size[0]; col++)
            for (int row = 0; row < size[1]; row++)
                if (game.mineField[col][row] != 9 && game.coverState[col][row] == 0) {
                    moveTo(col, row);
                    keys('5');
                }
    }

    /**
     * Searches column by column and returns the first match as {col, row}, or null when no cell
     * holds the value.
     */
    private int[] findCell(int wanted) {
        int[] size = LEVELS[game.level - 1];
        for (int col = 0; col < size[0]; col++)
            for (int row = 0; row < size[1]; row++)
                if (game.mineField[col][row] == wanted) return new int[] {col, row};
        return null;
    }

    private void waitForCommand(String label) throws InterruptedException {
        // Polls for up to 150 × 100 ms = 15 seconds and returns silently on timeout; the press
        // that follows then fails with the labels it found.
        for (int i = 0; i < 150 && !commands().contains(label); i++) Thread.sleep(100);
    }

    private static String readMine() throws Exception {
        // The game is kept as a single text record with id 1.
        RecordStore store = RecordStore.openRecordStore("Mine", false);
        String record = new String(store.getRecord(1));
        store.closeRecordStore();
        return record;
    }

    private static void writeMine(String record) throws Exception {
        // Replaces the whole store, so record 1 is always the given text; the byte count equals
        // the character count only for single-byte text.
        RecordStore.deleteRecordStore("Mine");
        RecordStore store = RecordStore.openRecordStore("Mine", true);
        store.addRecord(record.getBytes(), 0, record.length());
        store.closeRecordStore();
    }

    private static String formText(Object screen) {
        // Help and About are forms whose first item holds all of their text.
        return ((StringItem) ((Form) screen).get(0)).getText();
    }

    private static int mines(MinesweeperCanvas game, int cols, int rows) {
        int mines = 0;
        for (int col = 0; col < cols; col++)
            for (int row = 0; row < rows; row++)
                if (game.mineField[col][row] == 9) mines++;
        return mines;
    }

    @Test
    public void startShowsTheSplashThenAnyKeyOpensTheMenu() throws Exception {
        // Version 0.0 makes the demo build, and Debug N turns off the reveal key.
        start("0.0", "N");
        assertSame(game, display.getCurrent());
        keys('9');
        assertSame(midlet.menu, display.getCurrent());
        assertEquals(Arrays.asList("New Game", "Instruction", "About", "High Score"), entries());
        assertEquals(Arrays.asList("Exit"), commands());
    }

    @Test
    public void instructionShowsTheHelpAndBackReturns() throws Exception {
        start("0.0", "N");
        keys('5');
        select("Instruction");
        // Help and About are only checked on the demo build, which adds the one-level note at the
        // end of the help.
        assertTrue(formText(display.getCurrent()).contains("Press 5 to uncover a squares."));
        assertTrue(formText(display.getCurrent()).endsWith("Demo version only has one level."));
        press("Back");
        assertSame(midlet.menu, display.getCurrent());
    }

    @Test
    public void aboutShowsVersionDemoAndLevelsAndBackReturns() throws Exception {
        start("0.0", "N");
        keys('5');
        select("About");
        String about = formText(display.getCurrent());
        assertTrue(about, about.startsWith("Witch Keeper \nVersion 0.0\nemail: "));
        assertTrue(about, about.contains("Demo version"));
        assertTrue(about, about.contains("Level 1 (6X6X5)") && about.contains("Level 3 (11X13X20)"));
        press("Back");
        assertSame(midlet.menu, display.getCurrent());
    }

    @Test
    public void newGameStartsLevelOneWithFiveWitchesAndARunningClock() throws Exception {
        start("0.0", "N");
        newGame();
        assertSame(game, display.getCurrent());
        assertEquals(1, game.level);
        assertEquals(5, mines(game, 6, 6));
        // The top-left cell, where the cursor starts, never holds a witch.
        assertNotEquals(9, game.mineField[0][0]);
        assertEquals(Arrays.asList("Menu"), commands());
        Thread.sleep(1500);
        // The clock runs on its own; after 1.5 seconds it has counted at least one second.
        assertTrue(game.elapsedSeconds > 0);
    }

    @Test
    public void keysMoveFlagUncoverShowTimeAndPause() throws Exception {
        start("0.0", "N");
        newGame();
        // Starting from (0,0), keys 6 and -4 each move one column right, and keys 8 and -2 one row
        // down, giving (2,2); -3, -1, 4 and 2 then bring the cursor back to (0,0).
        keys('6', '8', -4, -2);
        assertEquals(2, game.cursorCol);
        assertEquals(2, game.cursorRow);
        keys(-3, -1, '4', '2');
        assertEquals(0, game.cursorCol + game.cursorRow);

        // Key 3 toggles a flag (cover state 2); key 5 leaves a flagged cell covered, and a second
        // 3 sets it back to covered (0).
        keys('3');
        assertEquals(2, game.coverState[0][0]);
        keys('5');
        assertEquals("a flagged cell stays down", 2, game.coverState[0][0]);
        keys('3');
        assertEquals(0, game.coverState[0][0]);

        while (findCell(0) == null) select("New Game");
        int[] blank = findCell(0);
        moveTo(blank[0], blank[1]);
        keys('5');
        for (int col = Math.max(0, blank[0] - 1); col <= Math.min(5, blank[0] + 1); col++)
            for (int row = Math.max(0, blank[1] - 1); row <= Math.min(5, blank[1] + 1); row++)
                assertEquals(1, game.coverState[col][row]);

        // Key 1 toggles the time line of the board.
        keys('1');
        assertTrue(paintedTexts().toString().contains("Time:"));
        keys('1');
        assertFalse(paintedTexts().toString().contains("Time:"));

        keys('0');
        assertFalse("reveal all needs Debug: Y", game.revealAll);

        // Key 7 pauses; while paused, moves, flags and the time toggle are ignored, and the board
        // shows Pause.
        keys('7');
        assertTrue(game.paused);
        int col = game.cursorCol;
        keys(col == 0 ? '6' : '4', '3', '1');
        assertEquals(col, game.cursorCol);
        assertTrue(paintedTexts().contains("Pause"));
        keys('7');
        assertFalse(game.paused);
    }

    @Test
    public void uncoveringAWitchLosesStopsTheClockAndANewGameRunsOneClock() throws Exception {
        start("0.0", "N");
        newGame();
        int[] witch = findCell(9);
        moveTo(witch[0], witch[1]);
        keys('5');
        // Game state -1 means lost.
        assertEquals(-1, game.gameState);
        int seconds = game.elapsedSeconds;
        java.util.List<String> texts = paintedTextsOverABlink();
        assertTrue(texts.contains("You Lose!"));
        // Across the blink the seconds stay the same, so losing stopped the clock.
        assertEquals(seconds, game.elapsedSeconds);

        press("Menu");
        select("New Game");
        Thread.sleep(1500);
        int clocks = 0;
        // Counts the threads currently inside MinesweeperCanvas.run; exactly one shows that the
        // clock of the lost game ended and a new game did not leave two running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals("MinesweeperCanvas") && frame.getMethodName().equals("run")) clocks++;
        assertEquals(1, clocks);
    }

    @Test
    public void winningScoresThenDemoNextLevelAsksToBuy() throws Exception {
        start("0.0", "N");
        newGame();
        uncoverSafeCells();
        assertTrue(game.gameState > 0);
        // Score is 100000 divided by the seconds, with zero counted as one: a 20-second win scores
        // 5000, and a 0-second win scores 100000.
        assertEquals(100000 / Math.max(1, game.elapsedSeconds), game.score);
        // ScoreStore lists each level as "level,score/" on its own line.
        assertEquals("1," + game.score + "/\n", new ScoreStore().getScores());
        java.util.List<String> texts = paintedTextsOverABlink();
        assertTrue(texts.contains("You Win !") && texts.contains("Score:" + game.score));

        waitForCommand("Next Level");
        // Next Level appears only after a delay, once the game state has moved from a positive win
        // value to 10.
        assertEquals(10, game.gameState);
        press("Next Level");
        // The demo refuses the next level, shows a Demo form and keeps level 1.
        assertEquals("Demo", ((Form) display.getCurrent()).getTitle());
        assertEquals(1, game.level);
        press("Back");
        assertSame(midlet.menu, display.getCurrent());
    }

    @Test
    public void fullVersionNextLevelGoesToLevelsTwoAndThreeAndTheBoardScrolls() throws Exception {
        start("1.0", "N");
        newGame();
        // In the full build, each win and Next Level deals the next level with its own witch
        // count, and clears the state and the command.
        for (int level = 2; level <= 3; level++) {
            uncoverSafeCells();
            waitForCommand("Next Level");
            press("Next Level");
            assertSame(game, display.getCurrent());
            assertEquals(level, game.level);
            assertEquals(0, game.gameState);
            assertEquals(LEVELS[level - 1][2], mines(game, LEVELS[level - 1][0], LEVELS[level - 1][1]));
            assertFalse(commands().contains("Next Level"));
        }
        // Rows that fit on screen below the top line at 16 pixels each: a 176-pixel-high canvas
        // gives 176/16 − 1 = 10, so row 12 scrolls the board by 2 with the cursor on view row 10.
        int maxViewRows = game.getHeight() / 16 - 1;
        moveTo(10, 12);
        assertEquals(12 - maxViewRows, game.scrollRow);
        assertEquals(maxViewRows, game.cursorViewRow);
        moveTo(10, 0);
        assertEquals(0, game.scrollRow);
    }

    @Test
    public void highScoreListsEachLevelsBestOrNoScoreYetAndMenuReturns() throws Exception {
        start("0.0", "N");
        keys('5');
        select("High Score");
        assertTrue(game.showingScores);
        // A paint on a real 176×176 image checks that the score screen draws with a full Graphics,
        // not only with the stub.
        onPhone(new Runnable() { public void run() { game.paint(Image.createImage(176, 176).getGraphics()); } });
        assertTrue(paintedTexts().contains("No Score Yet"));
        assertEquals(Arrays.asList("Menu"), commands());

        // Scores are read again on each paint, so the next paint lists them under the Level and
        // Score headings in level order.
        new ScoreStore().saveScore(1, 500);
        new ScoreStore().saveScore(2, 300);
        assertEquals(Arrays.asList("Level", "Score", "1", "500", "2", "300"), paintedTexts());
        press("Menu");
        assertSame(midlet.menu, display.getCurrent());
    }

    @Test
    public void menuAndPauseSaveTheGameAndContinueBringsItBackOrShowsTheError() throws Exception {
        start("1.0", "N");
        newGame();
        // Pausing the app saves; the record starts with the level and the game state, here level 1
        // and state 0.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(readMine().startsWith("1,0,"));
        keys('3');
        // Waits a little over a second so the clock has counted, making the restored seconds worth
        // checking.
        Thread.sleep(1100);
        int[] witch = findCell(9);
        moveTo(witch[0], witch[1]);
        keys('5');
        press("Menu");
        assertSame(midlet.menu, display.getCurrent());
        // Once a game is saved, the second menu entry reads Continue.
        assertEquals("Continue", midlet.menu.getString(1));
        String field = game.getMineField(), cover = game.getCoverState();
        int seconds = game.elapsedSeconds;

        // Deals a new level over the canvas state, so every matching value below must come back
        // from the store.
        onPhone(new Runnable() { public void run() { game.beginLevel(true); } });
        select("Continue");
        assertSame(game, display.getCurrent());
        assertEquals(field, game.getMineField());
        assertEquals(cover, game.getCoverState());
        assertEquals(1, game.level);
        assertEquals(-1, game.gameState);
        assertEquals(seconds, game.elapsedSeconds);
        assertEquals(witch[0], game.cursorCol);
        assertEquals(witch[1], game.cursorRow);
        assertTrue(game.running);
        assertEquals(Arrays.asList("Menu"), commands());

        press("Menu");
        // A record that is cut short makes Continue show an Alert with the error in place of the
        // board.
        writeMine("1,0,");
        select("Continue");
        assertTrue(display.getCurrent() instanceof Alert);
        assertTrue(((Alert) display.getCurrent()).getString().startsWith("Error continue game:"));
    }

    @Test
    public void debugBuildRevealsAndHidesEveryWitchWithKeyZero() throws Exception {
        start("0.0", "Y");
        newGame();
        keys('0');
        assertTrue(game.revealAll);
        keys('0');
        assertFalse(game.revealAll);
    }

    @Test
    public void exitSavesTheGameAndEndsTheMidlet() throws Exception {
        start("0.0", "N");
        newGame();
        keys('6', '6');
        press("Menu");
        // Deletes the save made by Menu, so whatever is read after Exit was written by Exit
        // itself.
        RecordStore.deleteRecordStore("Mine");
        press("Exit");
        assertNull(MIDletBridge.getCurrentMIDlet());
        assertTrue(readMine().startsWith("1,0,"));
    }

    @Test
    public void witchesAreAsManyAsTheLevelSaysNeverTopLeftAndNumbersCountNeighbours() throws Exception {
        start("1.0", "N");
        onPhone(new Runnable() {
            public void run() {
                // 30 rounds of random fields per level; beginLevel(false) starts level 1 and
                // beginLevel(true) moves to the next level, so the loop walks levels 1 to 3 in
                // turn.
                for (int round = 0; round < 30; round++) {
                    for (int level = 1; level <= 3; level++) {
                        game.beginLevel(level > 1);
                        int cols = LEVELS[level - 1][0], rows = LEVELS[level - 1][1];
                        assertEquals(LEVELS[level - 1][2], mines(game, cols, rows));
                        assertNotEquals(9, game.mineField[0][0]);
                        for (int col = 0; col < cols; col++)
                            for (int row = 0; row < rows; row++) {
                                if (game.mineField[col][row] == 9) continue;
                                int near = 0;
                                // Each safe cell must equal the number of witches in its 3×3
                                // block, clipped at the board's edges.
                                for (int i = Math.max(0, col - 1); i <= Math.min(cols - 1, col + 1); i++)
                                    for (int j = Math.max(0, row - 1); j <= Math.min(rows - 1, row + 1); j++)
                                        if (game.mineField[i][j] == 9) near++;
                                assertEquals(near, game.mineField[col][row]);
                            }
                    }
                }
            }
        });
    }

    @Test
    public void checkGameStateTellsLossWinAndGameInProgress() throws Exception {
        start("0.0", "N");
        newGame();
        // 0 means the game is in progress, 1 a win, -1 a loss.
        assertEquals(0, game.checkGameState());
        for (int col = 0; col < 6; col++)
            for (int row = 0; row < 6; row++)
                if (game.mineField[col][row] != 9) game.coverState[col][row] = row % 2 == 0 ? 1 : 2;
        assertEquals("a flag on a safe cell counts as uncovered", 1, game.checkGameState());
        int[] witch = findCell(9);
        game.coverState[witch[0]][witch[1]] = 1;
        assertEquals(-1, game.checkGameState());
    }

    @Test
    public void saveManagerGivesBackEveryFieldAndReportsEmptyAndBrokenStores() throws Exception {
        start("0.0", "N");
        SaveManager saves = new SaveManager();
        // With no saved game yet, loadData returns "0".
        assertEquals("0", saves.loadData(game));
        newGame();
        game.level = 3;
        game.gameState = -1;
        game.coverState[10][12] = 2;
        game.scrollRow = 2;
        game.scrollCol = 1;
        game.cursorCol = 10;
        game.cursorViewCol = 9;
        game.cursorRow = 12;
        game.cursorViewRow = 10;
        game.elapsedSeconds = 77;
        game.score = 1234;
        String field = game.getMineField(), cover = game.getCoverState();
        // Changes every saved value first so that none can match by chance; a successful load then
        // returns the empty string.
        saves.saveData(game);
        onPhone(new Runnable() { public void run() { game.beginLevel(false); } });
        assertEquals("", saves.loadData(game));
        assertEquals(field, game.getMineField());
        assertEquals(cover, game.getCoverState());
        // Same order as in the record: level, state, scroll row and column, cursor column, view
        // column, cursor row, view row, seconds, score.
        assertArrayEquals(new int[] {3, -1, 2, 1, 10, 9, 12, 10, 77, 1234}, new int[] {game.level, game.gameState,
                game.scrollRow, game.scrollCol, game.cursorCol, game.cursorViewCol, game.cursorRow,
                game.cursorViewRow, game.elapsedSeconds, game.score});

        writeMine("2,x,");
        // A bad number makes loadData return the exception text instead of throwing.
        assertTrue(saves.loadData(game).startsWith("java.lang.NumberFormatException"));
    }

    @Test
    public void saveScoreKeepsOnlyTheBetterScoreOfEachLevel() throws Exception {
        start("0.0", "N");
        ScoreStore scores = new ScoreStore();
        // Per level only a higher score replaces the stored one: 50 is dropped and 200 replaces
        // 100, and the list stays in level order.
        scores.saveScore(1, 100);
        scores.saveScore(1, 50);
        scores.saveScore(2, 10);
        scores.saveScore(1, 200);
        assertEquals("1,200/\n2,10/\n", scores.getScores());
    }
}
