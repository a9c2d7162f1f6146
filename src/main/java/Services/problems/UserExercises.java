/*
 * Receives students' program submissions and hands them to a background queue.
 * initExerciseProcessors has to run first, since it creates the shared queue and the consumer
 * thread and stores the GUI used by processZipFile. processZipFile extracts the .prog file, builds
 * a Program from its text, renames the file with a timestamp, e-mail and user code, and queues it
 * as ExerciseData. If building fails, the raw file is saved and reloaded as a recovery path. The
 * returned string is the reply sent back to the client.
 */
package Services.problems;

import Services.GUI.ServerMessages;
import Services.RemoteData;
import Services.problems.repository.ProcessUserExerciseThread;

import flowchart.algorithm.Program;
import flowchart.utils.ProgramFile;
import flowchart.utils.StringUtils;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;

import ui.AlgorithmiLogger;

public class UserExercises {

	/**
	 * Queue with all the exercises of the user
	 */
	public static ArrayBlockingQueue<ExerciseData> exerciseQueue;
	private static ServerMessages gui;

	public static void initExerciseProcessors(ServerMessages msg) {

		// The early return makes repeated calls harmless, because only the first call creates the
		// queue and the threads.
		if (exerciseQueue != null)
			return;

		gui = msg;
		int cores = Runtime.getRuntime().availableProcessors();
		// Use a single processing thread
		cores = 1;
		// The queue is filled by ProcessUserExerciseThread.loadFiles, and every worker thread
		// consumes from that same queue.
		exerciseQueue = ProcessUserExerciseThread.loadFiles(gui);
		ProcessUserExerciseThread[] thr = new ProcessUserExerciseThread[cores];
		for (int i = 0; i < thr.length; i++) {
			thr[i] = new ProcessUserExerciseThread(exerciseQueue, msg);
			thr[i].start();
		}
		AlgorithmiLogger.getLogger().log(Level.INFO, "Processing exercises with " + thr.length + " cores");
	}

	/**
	 * This method is used to copy the exercise to the Queue. The program is
	 * built from its tokens and added to the queue for later processing.
	 */
	public static String processZipFile(InetAddress host, RemoteData homework) {

		try {

			StringBuilder results = new StringBuilder();

			homework.logToServer = " Exercise" + homework.mem.getFileNameOnly();
			// A bare .prog upload is used directly, while a zip is searched for its first .prog
			// entry.
			MemoryFile program = getProgramFromFile(homework.mem);
			if (program == null) {
				return "ERROR" + homework.mem.getFileNameOnly() + " Is not a program";
			}

			if (homework.user == null) {
				return "ERROR User Corrupted from " + host.getHostAddress();
			}

			Program progExe = null;
			String code = "";
			try {
				code = new String(program.getData(), StandardCharsets.UTF_8);

				// Check the program before receiving the program
				progExe = ProgramFile.buildFromTokens(code);

			} catch (Exception e) {
				// The error file name combines the error prefix, epoch milliseconds, the
				// alphanumeric part of the e-mail, the user code and the original name, which
				// keeps each failed upload's file separate.
				String filename = ProcessUserExerciseThread.exercErrorsFileName + new Date().getTime() + StringUtils.getAlphaDigits(homework.user.getEmail()) + "  "
						+ homework.user.getCode() + " " + homework.mem.getFileNameOnly() + ".prog";
				System.out.println(new String(homework.mem.getData()));
				program.saveAs(filename);
				
				// In case of a error that can be solve
				try {
					// The saved file is reloaded through the file loader. If that succeeds, the
					// program is queued just like a normal submission.
					progExe = ProgramFile.loadFromFile(filename);
					
					// A error Found, but can be recover. Lets add to the queue as data.
					filename = getTimeStamp() + " " + StringUtils.getAlphaDigits(homework.user.getEmail()) + "  " + homework.user.getCode() + " "
							+ program.getFileNameOnly();
					program.setFileName(filename);
					// ArrayBlockingQueue.add throws IllegalStateException when the queue is full,
					// so a full queue ends up in a catch block and the error is reported in the
					// reply.
					exerciseQueue.add(new ExerciseData(host.getHostAddress(), program, progExe));
					
					homework.logToServer = " RECOVER XXXXX " + progExe.fileName + " Points [" + progExe.myProblem.getPointsInServer() + "] "
							+ homework.user.algorithmiVersion + " [" + homework.user.getCode() + " " + homework.user.getFullName();

					return "Program received " + progExe.myProblem.getPointsInServer();
					
				} catch (Exception e1) {
					homework.logToServer = " ERROR ERROR ERROR " + filename + " [" + homework.user.getCode() + " " + homework.user.getFullName();
					// When recovery also fails nothing is queued; only the saved error file
					// remains.
					return program.getFileNameOnly() + " Waiting to precessing";
				}
			}

			gui.displayMessage(2, "Added " + program);

			// The name starts with a bracketed timestamp, for example "[2024-01-05 13 07 09] ...",
			// followed by the e-mail digits and letters, the user code and the original name.
			String filename = getTimeStamp() + " " + StringUtils.getAlphaDigits(homework.user.getEmail()) + "  " + homework.user.getCode() + " "
					+ program.getFileNameOnly();
			program.setFileName(filename);
			exerciseQueue.add(new ExerciseData(host.getHostAddress(), program, progExe));

			homework.logToServer = " SAVE " + progExe.fileName + " Points [" + progExe.myProblem.getPointsInServer() + "] " + homework.user.algorithmiVersion + " ["
					+ homework.user.getCode() + " " + homework.user.getFullName();

			return "Program received " + progExe.myProblem.getPointsInServer();

		} catch (Exception e) {
			// Any other failure is reported to the client with a request to resubmit.
			return "ERROR  " + e.getLocalizedMessage() + "<br> please submit again " + homework.mem.getFileName();
		}
	}

	public static String getTimeStamp() {
		return format.format(new Date());
	}

	/**
	 * One formatter is shared across all calls; spaces stand in for colons, so the timestamp can
	 * be used in file names.
	 */
	static SimpleDateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH mm ss]");

	private static MemoryFile getProgramFromFile(MemoryFile file) {

		// A name ending in .prog is returned as is, without unpacking.
		if (file.getFileName().endsWith(".prog")) {
			return file;
		}

		List<MemoryFile> progs = Zip.unzipFromMemory(file);

		for (MemoryFile prog : progs) {
			if (prog.getFileName().endsWith(".prog")) {
				return prog;
			}
		}

		// Returns null when the zip holds no .prog entry, which processZipFile reports as "Is not
		// a program".
		return null;
	}

}
