/*
 * Tests the exam description text of WorksheetExam: reading and writing it back, refusing
 * malformed lines or impossible groups, checking that every numbered exercise has a program, and
 * building one exam for a student from SELECTED items and GROUP draws without repeating an
 * exercise.
 */
package Services.problems.exams;

import static org.junit.jupiter.api.Assertions.*;

import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;
import flowchart.utils.UserName;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WorksheetExamTest {

	static UserName student = new UserName("C1", "ana@school", "Ana", "eng", false);

	/**
	 * Programs 1 to total, named E1001.prog onwards, each with one line of code so that clearing
	 * it can be seen.
	 */
	static Program[] programs(int total) {
		Program[] progs = new Program[total];
		for (int n = 1; n <= total; n++) {
			progs[n - 1] = new Program();
			progs[n - 1].myProblem.problemFile = FileUtils.getNormalizedFileNameWithNumber("E1", n);
			progs[n - 1].code.add("write " + n);
		}
		return progs;
	}

	@Test
	void modelIsReadAndWrittenBackInTheSameForm() {
		// The model is built for the student, so its class is the student's C1.
		String model = WorksheetExam.getModel(student);
		WorksheetExam exam = WorksheetExam.getFromString(model);
		assertEquals("C1", exam.getClassOfExam());
		assertEquals(100, exam.getTotalPoints());
		assertEquals(5 + 2 + 1 + 1, exam.getTotalExercises());
		// The text must survive a parse and toString unchanged.
		assertEquals(model, exam.toString());
	}

	@Test
	void badTextIsRefusedAndAnEmptyNameIsKeptEmpty() {
		// A line without "=" is refused, and so is a group asking for 3 of only 2 exercises.
		assertThrows(IllegalArgumentException.class, () -> WorksheetExam.getFromString("NAME = E1\nSELECTED {1,2}"));
		assertThrows(IllegalArgumentException.class, () -> WorksheetExam.getFromString("NAME = E1\nGROUP = 3 {1,2}"));
		// A NAME with nothing after "=" gives an empty name, not null.
		assertEquals("", WorksheetExam.getFromString("NAME =\nGROUP = 1 {1,2}").getNameOfExam());
	}

	@Test
	void everyNamedExerciseMustBeAmongThePrograms() {
		WorksheetExam exam = WorksheetExam.getFromString("NAME = E1\nSELECTED = {1}\nGROUP = 1 {2,3}");
		// Exercises 1 to 3 are named, so three programs pass and two, lacking number 3, are
		// refused.
		exam.validateWorksheet(programs(3));
		assertThrows(IllegalArgumentException.class, () -> exam.validateWorksheet(programs(2)));
	}

	@Test
	void buildExamPicksNoExerciseTwice() {
		// Selected 1, 2 and 3; the first group draws 2 from 1 to 5 but only 4 and 5 are left; the
		// second draws 1 from 4 to 6 and only 6 is left, giving six programs.
		WorksheetExam exam = WorksheetExam.getFromString("NAME = E1\nSELECTED = {1,2,3}\nGROUP = 2 {1,2,3,4,5}\nGROUP = 1 {4,5,6}");
		List<String> names = new ArrayList<>();
		for (Program p : exam.buildExam(List.of(programs(7)), student)) {
			names.add(p.myProblem.problemFile);
			// Each built program has its code cleared and holds the same student object as user.
			assertTrue(p.code.isEmpty());
			assertSame(student, p.myProblem.getUser());
		}
		assertEquals(List.of("E1001.prog", "E1002.prog", "E1003.prog", "E1004.prog", "E1005.prog", "E1006.prog"), names);
	}
}
