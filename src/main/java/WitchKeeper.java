/*
 * Runs the application. It builds a menu list, a MinesweeperCanvas and a SaveManager, and sends
 * every command from the menu, the info forms and the canvas through commandAction. At
 * construction and after leaving the game, the saved record is loaded to decide whether the menu
 * shows "Continue" at index 1. That entry appears only when a record exists and the MIDlet-Version
 * property is not "0.0". The Menu command, pauseApp and destroyApp each save the game state.
 * Version "0.0" also changes the instruction and about text and blocks the next-level command.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class WitchKeeper extends MIDlet implements CommandListener {

    private Alert alert;

    public List menu;

    private MinesweeperCanvas game;

    private SaveManager saveManager = new SaveManager();

    private Form form;

    /**
     * Last result of loadData: "0" for no record, "" when loaded, otherwise error text.
     */
    private String savedState;

    public Display display;

    private Command exitCommand, backCommand, menuCommand, nextLevelCommand;

    // constructor to initialize the default variables and objects
    public WitchKeeper() {
        display = Display.getDisplay(this);

        // Initialise Commands
        exitCommand = new Command("Exit", Command.EXIT, 1);
        // Back and Menu share the EXIT type with Exit; commandAction tells all three apart only by
        // object reference.
        backCommand = new Command("Back", Command.EXIT, 1);
        menuCommand = new Command("Menu", Command.EXIT, 1);
        nextLevelCommand = new Command("Next Level", Command.SCREEN, 1);

        menu = new List("Select", Choice.IMPLICIT);
        menu.append("New Game", null);

        game = new MinesweeperCanvas(this);

        // Loading here also writes the saved fields into the game, so the canvas starts out
        // holding the last saved state.
        savedState = saveManager.loadData(game);

        // Any result except "0", including error text, adds Continue. It lands at index 1 because
        // only "New Game" precedes it, and refreshContinueEntry depends on that position.
        if (!(savedState.equals("0")))
            if (!(getAppProperty("MIDlet-Version").equals("0.0"))) {
                menu.append("Continue", null);
            }

        menu.addCommand(exitCommand);
        menu.setCommandListener(this);

        menu.append("Instruction", null);
        menu.append("About", null);
        menu.append("High Score", null);

        // When the Debug property is "Y", the canvas's revealAllowed flag is set.
        if (getAppProperty("Debug").equals("Y"))
            game.revealAllowed = true;
        game.setCommandListener(this);
    }

    public final void addNextLevelCommand() {
        // Removed again when a new game or the next level begins, so the command is not left on
        // the canvas.
        game.addCommand(nextLevelCommand);
    }


    /**
     * Keeps the Continue entry at index 1 in step with the saved record. It inserts the entry when
     * a record exists and it is missing, and deletes it when no record exists. This assumes "New
     * Game" stays at index 0.
     */
    public final void refreshContinueEntry() {
        // Check game status
        savedState = saveManager.loadData(game);

        if (!(savedState.equals("0"))) {
            if (!(menu.getString(1).equals("Continue")))
                if (!(getAppProperty("MIDlet-Version").equals("0.0"))) {
                    menu.insert(1, "Continue", null);
                }
        } else {
            if (menu.getString(1).equals("Continue"))
                menu.delete(1);
        }
    }

    public final void startApp() {
        // A new alert is built on each start; commandAction reuses it to report Continue load
        // failures.
        alert = new Alert("Witch Keeper");
        alert.setString("WitchKeeper");
        alert.setTimeout(3000);


        // The canvas, not the menu, is shown first, after its showFlash call.
        game.showFlash();
        display.setCurrent(game);
    }

    public final void commandAction(Command c, Displayable d) {

        System.gc();
        if (c == exitCommand) {

            destroyApp(false);
            notifyDestroyed();
        } else if (c == List.SELECT_COMMAND) {

            // Entries are matched by text, not index, because inserting or removing Continue
            // shifts the indices.
            if (menu.getString(menu.getSelectedIndex()).equals("Instruction")) {
                String instruction = "The Witch has catched and lock the beautiful girls. Save the girl by uncover all the square and locate all the witchs as quickly as possible without uncovering any of them.\n";
                instruction += "If you uncover the witch, you lose the game. Uncover all the squares without witch to save the girls.\n ";
                instruction += "Number appears on a square indicates how many witch are in the eight squares that surround the numbered.\n";
                instruction += "\nPress 2,4,6,8 to move the highlight squares.\nPress 1 to show/hide time.\nPress 3 to mark/lock a squares.\nPress 5 to uncover a squares.\nPress 7 to pause game.\nPress menu key to back to menu.\n";
                if (getAppProperty("MIDlet-Version").equals("0.0"))
                    instruction += "Demo version only has one level.";


                form = new Form("Instruction");
                form.append(instruction);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
            } else if (menu.getString(menu.getSelectedIndex()).equals("About")) {
                form = new Form("About");
                String aboutData =
                        "Witch Keeper \n" +
                        "Version " + getAppProperty("MIDlet-Version") + "\n";
                aboutData += "email: support@games.example\n";
                if (getAppProperty("MIDlet-Version").equals("0.0"))
                    aboutData += "\nDemo version\n";

                aboutData += "\nLevel 1 (6X6X5) \n";
                aboutData += "Level 2 (8X8X10) \n";
                aboutData += "Level 3 (11X13X20) \n";

                form.append(aboutData);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
            } else if (menu.getString(menu.getSelectedIndex()).equals("High Score")) {
                // The canvas is reused for the score view; the Menu command clears showingScores
                // again.
                game.gameState = 0;
                game.showingScores = true;
                game.addCommand(menuCommand);
                display.setCurrent(game);
            } else if (menu.getString(menu.getSelectedIndex()).equals("New Game")) {
                game.addCommand(menuCommand);
                game.removeCommand(nextLevelCommand);
                // A new game passes false to beginLevel, while the next-level command passes true.
                game.beginLevel(false);
                display.setCurrent(game);
            } else if (menu.getString(menu.getSelectedIndex()).equals("Continue")) {
                String loadError;
                // Reloads the record into the game. Only an empty result means every field was
                // applied, and only then does the canvas start.
                if ((loadError = saveManager.loadData(game)).equals("")) {
                    game.start();
                    game.addCommand(menuCommand);
                    display.setCurrent(game);
                } else {
                    alert.setString("Error continue game:" + loadError);
                    alert.setTimeout(5000);
                    // The alert stays up for five seconds and then returns to the menu.
                    display.setCurrent(alert, menu);
                }
            } else if (menu.getString(menu.getSelectedIndex()).equals("delete"))
                saveManager.deleteData();
        } else if (c == backCommand) {

            display.setCurrent(menu);
        } else if (c == menuCommand) {

            // The canvas flags are cleared before saving, so they are reset when the state is
            // written. The Continue entry is then refreshed from the new record.
            game.paused = false;
            game.showingScores = false;
            game.running = false;
            saveManager.saveData(game);
            refreshContinueEntry();
            display.setCurrent(menu);
        } else if (c == nextLevelCommand) {
            // For version "0.0", a form is shown and the level does not change.
            if (getAppProperty("MIDlet-Version").equals("0.0")) {
                form = new Form("Demo");
                form.append("Please buy the full version to play other level.");
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
            } else {
                // The command is removed before the level starts, so it is not left over from the
                // finished level.
                game.removeCommand(nextLevelCommand);
                game.beginLevel(true);
                display.setCurrent(game);
            }
        }
    }

    public final void pauseApp() {
        // Saving on pause keeps the game state if the application is interrupted.
        saveManager.saveData(game);
    }

    public final void destroyApp(boolean unconditional) {

        // State is saved before the application reports itself destroyed.
        saveManager.saveData(game);
        notifyDestroyed();
    }
}
