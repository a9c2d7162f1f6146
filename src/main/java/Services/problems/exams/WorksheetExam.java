package Services.problems.exams;

import flowchart.algorithm.Program;
import flowchart.utils.UserName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Definition of an exam: one KEY = value a line (blank lines ignored), as in getModel.
 * SELECTED = {1,2,3} are given to every student; GROUP = 2 {7,8,9} gives each student 2 of these.
 * Numbers name the exam's programs: NAME, the number in three digits and .prog
 */
public class WorksheetExam {

	private String nameOfExam = "";
	private String classOfExam = "";
	private String copyRight = "";
	private double totalPoints = 0;
	private String beginsDate = "";
	private String endsDate = "";
	private String durationTime = "";
	// as written in the text: "{1,2,3}" and "2 {7,8,9}"
	private String selected = "";
	private List<String> groups = new ArrayList<>();
	// the SELECTED line (all of its exercises) and then each GROUP
	private List<GroupExercises> exercisesGroups = new ArrayList<>();

	public WorksheetExam() {
	}

	/**
	 * Example of a definition for the user's class
	 */
	public static String getModel(UserName user) {
		return "NAME       = Exame01\nCLASS      = " + user.getCode() + "\nCOPYRIGHT  = F@lano 2023\n\nPOINTS     = 100\n\n"
				+ "BEGINS     = 01/01/2023 00:00:00\nENDS       = 02/01/2023 00:00:00\nDURATION   = 2:0:0\n\n"
				+ "SELECTED = {1,2,3,4,5}\nGROUP    = 2 {7,8,9}\nGROUP    = 1 {9,10,11}\nGROUP    = 1 {10,11}";
	}

	/**
	 * Parses a definition. A line that is not KEY = value of a known key, a bad number or a group
	 * asking more exercises than it lists throws IllegalArgumentException
	 */
	public static WorksheetExam getFromString(String definition) {
		WorksheetExam exam = new WorksheetExam();
		for (String line : definition.split("\\R")) {
			if (line.isBlank()) {
				continue;
			}
			int equal = line.indexOf('=');
			if (equal < 0) {
				throw new IllegalArgumentException("Bad line: " + line);
			}
			String value = line.substring(equal + 1).trim();
			switch (line.substring(0, equal).trim()) {
			case "NAME": exam.nameOfExam = value; break;
			case "CLASS": exam.classOfExam = value; break;
			case "COPYRIGHT": exam.copyRight = value; break;
			case "POINTS": exam.totalPoints = Double.parseDouble(value); break;
			case "BEGINS": exam.beginsDate = value; break;
			case "ENDS": exam.endsDate = value; break;
			case "DURATION": exam.durationTime = value; break;
			case "SELECTED": exam.selected = value; break;
			case "GROUP": exam.groups.add(value); break;
			default: throw new IllegalArgumentException("Bad line: " + line);
			}
		}
		// the exercises are named after the exam, so the groups are built once NAME is known
		if (!exam.selected.isEmpty()) {
			int size = exam.selected.replaceAll("[{ ,}]+", " ").trim().split(" ").length;
			exam.exercisesGroups.add(GroupExercises.getGroup(exam.nameOfExam, size + " " + exam.selected));
		}
		for (String group : exam.groups) {
			exam.exercisesGroups.add(GroupExercises.getGroup(exam.nameOfExam, group));
		}
		return exam;
	}

	@Override
	public String toString() {
		StringBuilder txt = new StringBuilder();
		txt.append(String.format("%-11s= %s\n", "NAME", nameOfExam));
		txt.append(String.format("%-11s= %s\n", "CLASS", classOfExam));
		txt.append(String.format("%-11s= %s\n\n", "COPYRIGHT", copyRight));
		txt.append(String.format("%-11s= %s\n\n", "POINTS", BigDecimal.valueOf(totalPoints).stripTrailingZeros().toPlainString()));
		txt.append(String.format("%-11s= %s\n", "BEGINS", beginsDate));
		txt.append(String.format("%-11s= %s\n", "ENDS", endsDate));
		txt.append(String.format("%-11s= %s\n\n", "DURATION", durationTime));
		if (!selected.isEmpty()) {
			txt.append(String.format("%-9s= %s\n", "SELECTED", selected));
		}
		for (String group : groups) {
			txt.append(String.format("%-9s= %s\n", "GROUP", group));
		}
		return txt.toString().trim();
	}

	/**
	 * Throws when an exercise named in SELECTED or a group is not one of the programs
	 */
	public void validateWorksheet(Program[] progs) {
		Set<String> files = new HashSet<>();
		for (Program prog : progs) {
			files.add(prog.myProblem.problemFile);
		}
		for (GroupExercises group : exercisesGroups) {
			for (String exercise : group.getListExercises()) {
				if (!files.contains(exercise)) {
					throw new IllegalArgumentException(exercise + " is not among the programs of the exam");
				}
			}
		}
	}

	/**
	 * The student's exam: all SELECTED exercises, then the picks of each group, none twice; each a
	 * clean copy owned by the student
	 */
	public List<Program> buildExam(List<Program> examPrograms, UserName student) {
		Set<String> chosen = new LinkedHashSet<>();
		for (GroupExercises group : exercisesGroups) {
			chosen.addAll(group.generateExercises(chosen));
		}
		List<Program> exam = new ArrayList<>();
		for (String exercise : chosen) {
			for (Program prog : examPrograms) {
				if (prog.myProblem.problemFile.equals(exercise)) {
					Program clone = prog.getClone();
					clone.restart();
					clone.myProblem.setUser(student);
					exam.add(clone);
					break;
				}
			}
		}
		return exam;
	}

	public Collection<GroupExercises> getExercisesGroups() {
		return exercisesGroups;
	}

	public int getTotalExercises() {
		int total = 0;
		for (GroupExercises group : exercisesGroups) {
			total += group.getNumberExercises();
		}
		return total;
	}

	public String getNameOfExam() {
		return nameOfExam;
	}

	public String getClassOfExam() {
		return classOfExam;
	}

	public String getCopyRight() {
		return copyRight;
	}

	public double getTotalPoints() {
		return totalPoints;
	}

	public String getBeginsDate() {
		return beginsDate;
	}

	public String getEndsDate() {
		return endsDate;
	}

	public String getDurationTime() {
		return durationTime;
	}
}
