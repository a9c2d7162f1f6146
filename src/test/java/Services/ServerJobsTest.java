/*
 * Runs the server's jobs end to end. A real server is started once on a free port, with its public
 * and private file folders moved into a temporary folder, and the client calls of AlgorithmiRemote
 * send worksheets, exams and programs to it. The tests then read the files the handlers wrote, or
 * the replies they gave. The Config fields are changed in start and put back in stop, so all tests
 * share one server and one folder tree. The helpers build programs and zip bundles in the layout
 * the generators use, and stored waits for a file the server writes for the student.
 */
package Services;

import static org.junit.jupiter.api.Assertions.*;

import Services.problems.repository.ProcessUserExerciseThread;

import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.AlgorithmiRemote;

/**
 * The server's jobs, through the client and the real handlers
 */
class ServerJobsTest {

	/**
	 * Static, so JUnit makes one folder for the whole class: every test writes into the same www
	 * and secure trees, and ids such as W1, E2 and S1 differ so the tests don't meet.
	 */
	@TempDir
	static Path dir;
	static ServerSocket server;
	/**
	 * Both users are in class C1; they differ in address, name and the last flag.
	 */
	static UserName teacher = new UserName("C1", "prof@school", "Teacher", "eng", true);
	static UserName student = new UserName("C1", "ana@school", "Ana", "eng", false);

	/**
	 * Read when the class loads, before start overwrites them, so that stop can restore the
	 * settings other test classes expect.
	 */
	static String[] settings = { Config.SERVER_FILES, Config.SERVER_SECURE };
	static int port = Config.SERVER_PORT;

	@BeforeAll
	static void start() throws Exception {
		// Set before the server starts, so it is started with the temporary folders.
		Config.SERVER_FILES = dir.resolve("www").toString();
		Config.SERVER_SECURE = dir.resolve("secure").toString();
		// Port 0 asks for any free port; the port actually bound goes into Config.SERVER_PORT, so
		// the client calls below, which take no port argument, reach this server.
		server = Server.start(0);
		Config.SERVER_PORT = server.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		// The server is closed before the settings are put back.
		server.close();
		Config.SERVER_FILES = settings[0];
		Config.SERVER_SECURE = settings[1];
		Config.SERVER_PORT = port;
		// GetExam leaves a copy of the last exam it gave in the working folder
		new File("E3.zip").delete();
	}

	/** Program n of a sheet: doubles its input; its code is the solver's */
	static Program program(String id, int n) {
		// Program n of sheet id: getNormalizedFileNameWithNumber("E3", 1) gives the file name
		// "E3001.prog" that the exam test expects.
		Program p = new Program();
		p.myProblem.problemID = id;
		p.myProblem.problemFile = FileUtils.getNormalizedFileNameWithNumber(id, n);
		p.myProblem.setProblemCode("C1");
		p.myProblem.setMaximumPoints(2);
		p.myProblem.input.add("3");
		p.myProblem.outputTeacher.add("6");
		p.code.addAll(List.of("read x", "write x * 2"));
		// The program is its own solver, so the solver's code is the same two lines; with input 3
		// the expected output is 6.
		p.myProblem.setSolver(p);
		return p;
	}

	/** The bundle the worksheet generator sends: pages, program zip, solution and data record */
	static MemoryFile worksheet(String id) throws Exception {
		// The token text is the program's file form; the same text goes both into the sheet's zip
		// and into the solutions folder.
		String prog = program(id, 1).getTokens();
		String ex = "exercises/" + id + "/";
		List<MemoryFile> files = new ArrayList<>();
		files.add(new MemoryFile("<html>" + id + "</html>", ex + "index.html"));
		// A zip nested inside the bundle: exercises/W1/W1.zip holds W1/W1001.prog.
		files.add(Zip.zipToMemoryFile(List.of(new MemoryFile(prog, id + "/" + id + "001.prog")), ex + id + ".zip"));
		files.add(new MemoryFile(prog, "solutions/" + id + "/" + id + "001/" + id + "001.prog"));
		// The data record is joined with Config.DATA_SEPARATOR; its first two fields are the sheet
		// id and the class.
		files.add(new MemoryFile(String.join(Config.DATA_SEPARATOR, id, "C1", "1", "0", "2.5", "3", "(c)", "0"), ex + Config.FILE_DATA_NAME));
		return Zip.zipToMemoryFile(files, id);
	}

	/** The bundle of an exam of three programs, as ExamSheetHtml lays it out */
	static MemoryFile exam(String id) throws Exception {
		String ex = "exams/" + id + "/";
		List<MemoryFile> files = new ArrayList<>();
		// Program 1 is always given, and the group takes one of 2 or 3, so a student's exam has
		// two programs.
		files.add(new MemoryFile("NAME = " + id + "\nCLASS = C1\nPOINTS = 6\nSELECTED = {1}\nGROUP = 1 {2,3}", ex + Config.FILE_EXAM_NAME));
		// The byte form of MemoryFile takes the path first; the text form above takes the text
		// first.
		files.add(new MemoryFile(ex + "folder.jpg", new byte[] { 1, 2 }));
		for (int n = 1; n <= 3; n++) {
			Program p = program(id, n);
			// Each source goes under src/ with its numbered name, E3001.prog to E3003.prog for E3.
			files.add(new MemoryFile(p.getTokens(), ex + "src/" + p.myProblem.problemFile));
		}
		return Zip.zipToMemoryFile(files, id);
	}

	static String read(String path) throws Exception {
		return Files.readString(Path.of(path));
	}

	/** The program the server stores for the student, once it is there */
	static Program stored(String id, String name) throws Exception {
		// The student's copy lives in their home folder, under the sheet id and then a folder
		// named after the program.
		String path = Server_FileName.getUserHomePath("C1", "ana@school") + id + "/" + name + "/" + name + ".prog";
		// The file may show up only after the reply, so the load is retried every 100 ms.
		for (int i = 0;; i++) {
			try {
				return ProgramFile.loadFromFile(path);
			} catch (Exception e) {
				// After 100 waits, about ten seconds, the last load error is thrown.
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	static List<String> names(MemoryFile zip) throws Exception {
		List<String> names = new ArrayList<>();
		// Names are kept in the order the zip holds them.
		for (MemoryFile f : Zip.unzipToMemoryFile(zip)) {
			names.add(f.getFileName());
		}
		return names;
	}

	/** The student's own program 1 of a sheet: right, in other words than the solver's */
	static Program studentProgram(String id) {
		Program p = program(id, 1);
		p.myProblem.setUser(student);
		// "write x + x" also gives 6 for input 3, so this program should earn full points though
		// its code differs from the solver's.
		p.code.set(1, "write x + x");
		return p;
	}

	@Test
	void publishWorksheetPutsItsPagesOnTheWebAndInTheIndexes() throws Exception {
		// The reply text tells the upload succeeded.
		assertEquals("Exercises Online", AlgorithmiRemote.sendExercisesToServer(worksheet("W1"), teacher));
		String www = Config.SERVER_FILES + "/";
		assertTrue(new File(www + "C1/exercises/W1/index.html").exists());
		assertTrue(new File(Config.SERVER_SECURE + "/C1/solutions/W1/W1001/W1001.prog").exists());
		// The class index links the sheet's page, and the site-wide exercises page links the class
		// index.
		assertTrue(read(www + "C1/exercises/index.html").contains("W1/index.html"));
		assertTrue(read(www + "exercises.html").contains("C1/exercises/index.html"));
	}

	@Test
	void publishExamKeepsItPrivateAndListsIt() throws Exception {
		List<MemoryFile> files = Zip.unzipToMemoryFile(exam("E2"));
		// An entry outside the exams/ folder, added to test that it is ignored.
		files.add(new MemoryFile("notes", "notes.txt"));
		assertEquals("Exercises Online", AlgorithmiRemote.sendExamToServer(Zip.zipToMemoryFile(files, "E2"), teacher));
		// an entry outside the exams folder is not written anywhere
		assertFalse(new File("notes.txt").exists());
		String secure = Config.SERVER_SECURE + "/C1/exams/";
		// Program sources stay in the private tree, while the image and the exam text go to the
		// public exercises folder of the class.
		assertTrue(new File(secure + "E2/src/E2003.prog").exists());
		assertTrue(new File(Config.SERVER_FILES + "/C1/exercises/E2/folder.jpg").exists());
		assertTrue(read(Config.SERVER_FILES + "/C1/exercises/E2/exam.txt").contains("GROUP = 1 {2,3}"));
		// The exam is listed in the private index of the class's exams.
		assertTrue(read(secure + "index.html").contains("E2/index.html"));
	}

	@Test
	void studentGetsTheSameExamEveryTimeWithoutSolutions() throws Exception {
		AlgorithmiRemote.sendExamToServer(exam("E3"), teacher);
		// The request carries the exam id as its text; "code" is only the entry name.
		MemoryFile first = (MemoryFile) AlgorithmiRemote.send(RemoteData.GET_EXAM, new MemoryFile("E3", "code"), student);
		List<String> names = names(first);
		// One program for item 1 and one chosen from the group; the first is always E3001.
		assertEquals(2, names.size());
		assertEquals("E3/E3001.prog", names.get(0));
		for (MemoryFile f : Zip.unzipToMemoryFile(first)) {
			// Each program is given with no code of its own, an empty solver and the requesting
			// student as user.
			Program p = ProgramFile.buildFromTokens(new String(f.getData(), StandardCharsets.UTF_8));
			assertTrue(p.code.isEmpty());
			assertTrue(p.myProblem.getSolver().code.isEmpty());
			assertEquals("ana@school", p.myProblem.getUser().getEmail());
			// Every program handed out must also be stored for the student on the server.
			stored("E3", FileUtils.getFileWithoutExtension(p.myProblem.problemFile));
		}
		MemoryFile again = (MemoryFile) AlgorithmiRemote.send(RemoteData.GET_EXAM, new MemoryFile("E3", "code"), student);
		// The first answer must already be in sorted order; the second may come in any order but
		// must hold the same programs.
		assertEquals(names, names(again).stream().sorted().toList());
		// An exam id that was never published gives null.
		assertNull(AlgorithmiRemote.send(RemoteData.GET_EXAM, new MemoryFile("E9", "code"), student));

		// an exam that can't be built for the student gives nothing, not a zip of nothing
		List<MemoryFile> noPrograms = Zip.unzipToMemoryFile(exam("E4")).subList(0, 2);
		AlgorithmiRemote.sendExamToServer(Zip.zipToMemoryFile(noPrograms, "E4"), teacher);
		assertNull(AlgorithmiRemote.send(RemoteData.GET_EXAM, new MemoryFile("E4", "code"), student));
	}

	@Test
	void submittedProgramIsEvaluatedAndStored() throws Exception {
		Program p = studentProgram("S1");
		// The program goes inside a zip named after it, S1001.zip.
		MemoryFile zip = Zip.zipToMemoryFile(List.of(new MemoryFile(p.getTokens(), "S1001.prog")), "S1001.zip");
		assertTrue(AlgorithmiRemote.sendAlgorithm(zip, student).startsWith("Program received"));
		Program saved = stored("S1", "S1001");
		assertEquals("write x + x", saved.code.get(1));
		// The output matches the teacher's 6, so the program scores the maximum of 2 points.
		assertEquals(2.0, saved.myProblem.getPointsInServer());

		// Text that is not a program still gets a reply naming the file.
		assertEquals("bad.prog Waiting to precessing", AlgorithmiRemote.sendAlgorithm(new MemoryFile("not a program", "bad.prog"), student));
		// The bad upload is kept in the errors folder under its name with ".prog" added.
		assertTrue(List.of(new File(ProcessUserExerciseThread.exercErrorsFileName).list()).stream().anyMatch(f -> f.endsWith("bad.prog.prog")));
	}

	@Test
	void worksheetProblemsGiveTheSheetAndTheStudentsOwnPrograms() throws Exception {
		AlgorithmiRemote.sendExercisesToServer(worksheet("W5"), teacher);
		MemoryFile mine = new MemoryFile(studentProgram("W5").getTokens(), "W5001.prog");
		AlgorithmiRemote.sendAlgorithm(mine, student);
		stored("W5", "W5001");
		// Asking for a sheet's problems with one of its programs returns a zip of two zips.
		MemoryFile answer = (MemoryFile) AlgorithmiRemote.send(RemoteData.GET_WORKSHEET_PROBLEMS, mine, student);
		List<MemoryFile> parts = Zip.unzipToMemoryFile(answer);
		assertEquals(List.of("exercises.zip", "solutions.zip"), names(answer));
		// exercises.zip holds the sheet's program; solutions.zip holds the student's own stored
		// program, recognised by its "write x + x" line.
		assertEquals(List.of("W5001.prog"), names(parts.get(0)));
		MemoryFile own = Zip.unzipToMemoryFile(parts.get(1)).get(0);
		assertTrue(new String(own.getData(), StandardCharsets.UTF_8).contains("write x + x"));
	}

	@Test
	void examsListAnswersWithTheUserAndTheCode() throws Exception {
		// The reply joins the user's address and the text sent as "user = code".
		assertEquals("ana@school = E1", AlgorithmiRemote.send(RemoteData.PUBLISH_EXAMS_LIST, new MemoryFile("E1", "list"), student));
	}
}
