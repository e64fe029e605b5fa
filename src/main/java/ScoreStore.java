import javax.microedition.rms.RecordStore;

/**
 * Store score data in a record store and display high scores
 */
public final class ScoreStore {
	private RecordStore recordStore;

	private void openStore() {
		//Open record store
		try {
			// Creates the "Score" store on first use.
			recordStore = RecordStore.openRecordStore("Score", true);
		} catch (Exception e) {
			System.out.println("Error open recordstore: " + e);
		}

	}

	public final void saveScore(int level, int score) {
		//Save the level and score

		String scr = "" + level + "," + score + "/";//like "1,100/"
		byte[] b = scr.getBytes();
		try {
			openStore();

			//save the level and score in record store
			byte[] data = null;

			//iterate through each key
			for (int i = 1; i < recordStore.getNextRecordID(); i++) {

				String val="";

				try {
					if(recordStore.getRecord(i)!=null){
					data = recordStore.getRecord(i);
					val = new String(data,0,data.length);
					}
				}catch (Exception ex) {

					// A record that cannot be read is skipped after the store is reopened.
					recordStore.closeRecordStore();
					openStore();
					continue;
				}
				if (val.equals("")) {

				} else {
					int valLevel = Integer.parseInt(val.substring(0, val.indexOf(",")).trim());
					if (level == valLevel) {
						if (score > Integer.parseInt(val.substring(val.indexOf(",") + 1, val.indexOf("/")))) {
							recordStore.setRecord(i, b, 0, b.length);//replace the older one

						}
						recordStore.closeRecordStore();
						return;
					}

				}

			}

			//add new record
			recordStore.addRecord(b,0,b.length);

			recordStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("error store score record :"+e);
			try {
				recordStore.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	public final String getScores() {
		//Return Scores in String
		String scores = "";
		try {
			openStore();
			byte[] data;
			String val;
			if (recordStore.getNumRecords() == 0) {

				recordStore.closeRecordStore();
				// Returned instead of records when the store is empty.
				return "No Score Yet";
			}else {
				for (int i = 1; i <= recordStore.getNumRecords(); i++) {
				data = recordStore.getRecord(i);
				val = new String(data, 0, data.length);
				scores = scores + val + "\n";
				}

			}

			recordStore.closeRecordStore();
			return scores;
		} catch (Exception e) {
			System.out.println("Error get score record:"+e);
				try{
			recordStore.closeRecordStore();
				}catch(Exception ex){}

			return "Error " + e;
		}
	}
}
