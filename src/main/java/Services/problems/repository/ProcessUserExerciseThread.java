package Services.problems.repository;

import Services.Config;
import Services.GUI.ServerMessages;
import Services.Server_FileName;
import Services.problems.ExerciseData;

import flowchart.algorithm.Program;
import flowchart.algorithm.run.AutoRunProgram;
import flowchart.utils.FileUtils;
import flowchart.utils.UserName;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Takes the programs the students submit from the queue, evaluates each one and stores it in the
 * student's folder. One that can not be stored is kept in a file and queued again at the next start.
 */
public class ProcessUserExerciseThread extends Thread {

	// folder (under SERVER_SECURE) of the submissions that are not programs
	public static String exercErrorsFileName;

	private ArrayBlockingQueue<ExerciseData> queue;
	private ServerMessages gui;

	public ProcessUserExerciseThread(ArrayBlockingQueue<ExerciseData> queue, ServerMessages gui) {
		this.queue = queue;
		this.gui = gui;
		setDaemon(true);
	}

	/**
	 * The queue of the exercises, with the ones kept by the last run
	 */
	public static ArrayBlockingQueue<ExerciseData> loadFiles(ServerMessages gui) {
		exercErrorsFileName = Config.SERVER_SECURE + "/exercErrors/";
		new File(exercErrorsFileName).mkdirs();
		ArrayBlockingQueue<ExerciseData> queue = new ArrayBlockingQueue<>(10000);
		File[] pending = getPendingFolder().listFiles();
		if (pending != null) {
			for (File file : pending) {
				try {
					queue.add(ExerciseData.loadFromFile(file.getPath()));
					file.delete();
					gui.displayMessage(1, "Loaded " + file.getName());
				} catch (Exception e) {
					gui.displayMessage(0, "Can not load " + file.getName() + " " + e.getMessage());
				}
			}
		}
		return queue;
	}

	private static File getPendingFolder() {
		return new File(Config.SERVER_SECURE + "/exercQueue/");
	}

	@Override
	public void run() {
		while (true) {
			try {
				process(queue.take());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Evaluates the program and saves it as home of the user + problemID/name/name.prog
	 */
	private void process(ExerciseData data) {
		try {
			Program prog = data.prog;
			prog.myProblem.setClassificationPercentage(AutoRunProgram.evaluateProgram(prog));
			UserName user = prog.myProblem.getUser();
			String name = FileUtils.getFileWithoutExtension(prog.myProblem.problemFile);
			String path = Server_FileName.getUserHomePath(user.getCode(), user.getEmail()) + prog.myProblem.problemID + "/" + name + "/" + name + ".prog";
			prog.saveInFile(path);
			gui.displayMessage(2, "Saved " + path + " Points [" + prog.myProblem.getPointsInServer() + "] from " + data.host);
		} catch (Exception e) {
			getPendingFolder().mkdirs();
			data.saveToFile(getPendingFolder().getPath() + "/" + data.file.getFileNameOnly() + ".data");
			gui.displayMessage(0, "Kept " + data.file.getFileNameOnly() + " " + e.getMessage());
		}
	}
}
