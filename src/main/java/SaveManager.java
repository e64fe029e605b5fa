import javax.microedition.rms.RecordStore;

/**
 * Stores the whole game state as one comma-separated text record in the "Mine" record store.
 */
public final class SaveManager {
    private RecordStore recordStore;

    private void openStore() {
        try {
            recordStore = RecordStore.openRecordStore("Mine", true);
        } catch (Exception e) {
            System.out.println("Error open rms recordstore: " + e);
        }
    }

    public void deleteData() {
        try {
            RecordStore.deleteRecordStore("Mine");
        } catch (Exception e) {
        }

    }

    /**
     * Writes 12 fields, each followed by a comma, so the last one also ends in a comma. loadData
     * reads them in this exact order and needs that trailing comma.
     */
    public void saveData(b game) {
        String data = game.d_2 + "," + game.c_2 + "," + game.a_3() + "," + game.b_2() + "," + game.i + "," + game.j + "," +
                game.e_2 + "," + game.g_2 + "," + game.f_2 + "," + game.h_2 + "," +
                game.a_4 + "," + game.b_2 + ",";

        byte daka[] = data.getBytes();

        try {
            // Dropping the store first means the new record is the first in a fresh store, so its
            // id is 1, the id loadData reads. A failure here, such as when no store exists yet, is
            // ignored.
            RecordStore.deleteRecordStore("Mine");
        } catch (Exception e) {
        }

        try {
            openStore();
            recordStore.addRecord(daka, 0, daka.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error store rms record :" + e);
        }


    }

    /**
     * Returns "0" when the store is empty, "" after all 12 fields are read, or the exception text
     * if reading or parsing fails. Fields assigned before a failure stay set on the game.
     */
    public String loadData(b game) {
        String load = "";
        byte daka[] = null;

        try {

            openStore();

            // An empty store is the normal case before the first save, not an error.
            if (recordStore.getNumRecords() == 0) {
                System.out.println("rms no record");
                recordStore.closeRecordStore();
                return "0";
            }

            daka = recordStore.getRecord(1);
            load = new String(daka, 0, daka.length);
            recordStore.closeRecordStore();
            // Each step takes the text before the next comma and then drops it. For example,
            // "3,7,..." gives 3, then 7. A missing comma makes substring throw, and the catch
            // reports it.
            String value = load.substring(0, load.indexOf(","));

            game.d_2 = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.c_2 = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.a(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.b(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.i = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.j = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.e_2 = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.g_2 = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.f_2 = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.h_2 = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.a_4 = Integer.parseInt(value.trim());

            load = load.substring(load.indexOf(",") + 1);
            value = load.substring(0, load.indexOf(","));
            game.b_2 = Integer.parseInt(value.trim());
            // Clearing the text is what makes a complete read return "".
            load = "";
        } catch (Exception e) {
            System.out.println("Error get save data:" + e);
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeError) {

            }
            return "" + e;
        }
        return load;
    }


}
