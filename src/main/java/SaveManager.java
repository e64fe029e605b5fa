/*
 * Stores a game's state as one comma-separated text record in an RMS record store named "Mine" and
 * reads it back into a MinesweeperCanvas. saveData deletes the whole store and recreates it, so
 * the new record becomes record 1. loadData reads record 1 and parses the twelve fields in the
 * same order saveData wrote them. Each operation opens the store through openStore and closes it
 * itself. Errors are printed and swallowed, and loadData reports its outcome through the string it
 * returns.
 */
import javax.microedition.rms.RecordStore;

public final class SaveManager {
    /**
     * Shared handle set by openStore and used by both saveData and loadData, each of which closes
     * it when done.
     */
    private RecordStore recordStore;

    private void openStore() {
        try {
            // The true flag creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore("Mine", true);
        } catch (Exception e) {
            System.out.println("Error open rms recordstore: " + e);
        }
    }

    public void deleteData() {
        try {
            // Exceptions, such as the store not existing, are ignored, so deleting when nothing
            // was saved has no effect.
            RecordStore.deleteRecordStore("Mine");
        } catch (Exception e) {
        }

    }

    public void saveData(MinesweeperCanvas game) {
        // Every field, including the last, is followed by a comma because loadData takes each
        // value as the text before the next comma. The mine field and cover state strings must
        // therefore contain no commas, or every later field would shift.
        String data = game.level + "," + game.gameState + "," + game.getMineField() + "," + game.getCoverState() + "," + game.scrollRow + "," + game.scrollCol + "," +
                game.cursorCol + "," + game.cursorViewCol + "," + game.cursorRow + "," + game.cursorViewRow + "," +
                game.elapsedSeconds + "," + game.score + ",";

        byte[] bytes = data.getBytes();

        try {
            // Removing the store first leaves the store holding only the new record, which
            // loadData reads as record 1.
            RecordStore.deleteRecordStore("Mine");
        } catch (Exception e) {
        }

        try {
            openStore();
            recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error store rms record :" + e);
            try {
                // A second failure while closing, for example when the store was never opened, is
                // ignored.
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }


    }

    /**
     * Returns "0" when the store has no record, "" after all twelve fields are applied to the
     * game, or the exception text when opening, reading or parsing fails. Fields parsed before a
     * failure stay assigned to the game.
     */
    public String loadData(MinesweeperCanvas game) {
        String load = "";
        byte[] bytes = null;

        try {

            openStore();

            if (recordStore.getNumRecords() == 0) {
                System.out.println("rms no record");
                recordStore.closeRecordStore();
                return "0";
            }

            bytes = recordStore.getRecord(1);
            load = new String(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
            // Each step takes the text before the next comma as the value, then cuts that value
            // and its comma off. For example, "2,1,..." yields "2" for level and leaves "1,...".
            String value = load.substring(0, load.indexOf(","));

            game.level = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.gameState = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.setMineField(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.setCoverState(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.scrollRow = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.scrollCol = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.cursorCol = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.cursorViewCol = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.cursorRow = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.cursorViewRow = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.elapsedSeconds = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            // The trailing comma written after score gives this last indexOf a delimiter to find.
            game.score = Integer.parseInt(value.trim());
            load = "";
        } catch (Exception e) {
            System.out.println("Error get save data:" + e);
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeError) {

            }
            // The exception text is never "" or "0", so callers read it as a failure.
            return "" + e;
        }
        return load;
    }


}
