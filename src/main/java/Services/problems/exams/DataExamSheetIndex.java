/*
 * Holds one row of the published exam index. A row is built either from exam definition text,
 * parsed through WorksheetExam and stamped with the current time as publish date, or from a stored
 * string array. toStringArray emits the same eight fields in the order the array constructor reads
 * them, so a row written by one can be read back by the other.
 */
package Services.problems.exams;

import utils.DateUtils;

public class DataExamSheetIndex {
	public String ID;
	public String CODE;
	public int totalExercises;
	public double totalPoints;
	public String beginsDate;
	public String endsDate;
	public String durationTime;
	public String publishDate;

	public DataExamSheetIndex(String data) {
		WorksheetExam ex = WorksheetExam.getFromString(data);
		ID = ex.getNameOfExam();
		CODE = ex.getClassOfExam();
		totalExercises = ex.getTotalExercises();
		totalPoints = ex.getTotalPoints();
		beginsDate = ex.getBeginsDate();
		endsDate = ex.getEndsDate();
		durationTime = ex.getDurationTime();
		publishDate = DateUtils.nowString();

	}

	public DataExamSheetIndex(String[] data) {
		// Fields are read by position, so the array needs at least eight entries. Entries 2 and 3
		// must be numeric, or valueOf throws NumberFormatException.
		int index = 0;
		ID = data[index++];
		CODE = data[index++];
		totalExercises = Integer.valueOf(data[index++]);
		totalPoints = Double.valueOf(data[index++]);
		beginsDate = data[index++];
		endsDate = data[index++];
		durationTime = data[index++];
		publishDate = data[index++];
	}

	public String[] toStringArray() {
		return new String[] { ID, CODE, totalExercises + "", totalPoints + "", beginsDate + "", endsDate + "",
				durationTime + "", publishDate };
	}
	
	@Override
	public String toString() {
		return ID + " # " + CODE + " # " + totalExercises + " # " + totalPoints + " # " + beginsDate + " # "
				+ endsDate + " # " + durationTime + " # " + publishDate;
	}
}
