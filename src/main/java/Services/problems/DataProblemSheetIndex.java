/*
 * One index record of a published worksheet, built from the fields of a data line and turned back
 * into them in the same order.
 */
package Services.problems;

/**
 * Index record of a published worksheet (the worksheet twin of DataExamSheetIndex)
 */
public class DataProblemSheetIndex {
	public String ID;
	public String CODE;
	public int totalExercises;
	public int totalDemos;
	public double totalPoints;
	public double totalDificulty;
	public String copyright;
	public long limitDate;

	public DataProblemSheetIndex(String[] data) {
		// The fields are read in a fixed order that toStringArray mirrors. Fewer than eight fields
		// throws ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException.
		int index = 0;
		ID = data[index++];
		CODE = data[index++];
		totalExercises = Integer.valueOf(data[index++]);
		totalDemos = Integer.valueOf(data[index++]);
		totalPoints = Double.valueOf(data[index++]);
		totalDificulty = Double.valueOf(data[index++]);
		copyright = data[index++];
		limitDate = Long.valueOf(data[index++]);
	}

	public String[] toStringArray() {
		return new String[] { ID, CODE, totalExercises + "", totalDemos + "", totalPoints + "", totalDificulty + "",
				copyright, limitDate + "" };
	}

}
