/*
 * Answers a client's request for a problem's programs. It reads the Problem sent by the client and
 * unpacks that problem's zip from the repository. It collects each program entry with its folders
 * stripped, and also collects any matching stored solution. Both sets are returned as two inner
 * zips wrapped in one zip named after the problem.
 */
package Services.problems;

import Services.Config;
import Services.RemoteData;
import Services.ServerLog;
import Services.Server_FileName;

import flowchart.algorithm.Problem;
import flowchart.utils.FileUtils;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import ui.AlgorithmiLogger;

public class WorksheetsProblems {

	private static final long serialVersionUID = 201711100943L;

	/**
	 * Get all the .prog files from the repository correspondent to this exercise
	 */
	public static MemoryFile getRepositoryWorksheetProblems(InetAddress host, RemoteData remote) {

		MemoryFile memProg = remote.mem;

		Problem prob = Problem.load(new String(memProg.getData(), StandardCharsets.UTF_8));
		// The repository zip sits at <exercises index path>/<problemID>/<problemID>.zip.
		String path = Server_FileName.getExercisesIndexPath(prob) + prob.problemID + "/" + prob.problemID + ".zip";

		List<MemoryFile> worksheetProgramsFiles = new ArrayList<>();
		List<MemoryFile> repositoryUserProgramsFiles = new ArrayList<>();
		List<MemoryFile> syncProgramFiles = new ArrayList<>();

		// Solutions are looked up in the parent folder of the problem's resolution home, under the
		// public files folder.
		String solutionPath = Config.SERVER_FILES + new File(Server_FileName.getExerciseResolutionHome(prob)).getParent() + "/";

		try {

			worksheetProgramsFiles = Zip.unzipToMemoryFile(path);
			for (MemoryFile worksheetProblem : worksheetProgramsFiles) {
				try {

					// The test matches any name ending in "prog", with or without a dot before it.
					if (!worksheetProblem.getFileName().endsWith("prog")) {
						continue;
					}

					// Folder prefixes are dropped, so every program sits at the root of the
					// returned zip.
					String progName = FileUtils.getFileFromPath(worksheetProblem.getFileName());
					worksheetProblem.setFileName(progName);
					repositoryUserProgramsFiles.add(worksheetProblem);

					progName = FileUtils.getFileWithoutExtension(progName);
					String pathExerc = solutionPath + progName + "/" + progName + "." + "prog";

					// A solution is expected at <solution folder>/<name>/<name>.prog and is added
					// only if that file exists.
					if (new File(pathExerc).exists()) {
						MemoryFile memSolution = new MemoryFile(pathExerc);
						memSolution.setFileName(progName + "." + "prog");
						syncProgramFiles.add(memSolution);
					}
				} catch (Exception e) {
					// A failing entry is logged and skipped, and the remaining entries are still
					// processed.
					AlgorithmiLogger.getLogger().log(Level.WARNING, worksheetProblem.getFileName(), e);
				}
			}
		} catch (Exception e) {
			// Failing to open the repository zip returns null and records the path and reason in
			// the server log field.
			remote.logToServer = "ERROR " + path + " " + e.getMessage();
			return null;
		}

		remote.logToServer = prob.getUser().getEmail() + " " + prob.getUser().getFullName() + " update " + prob.problemID;
		
		MemoryFile exercs = Zip.zipTo(repositoryUserProgramsFiles, Config.SERVER_EXERCISE_PATH + ".zip", false);
		MemoryFile resolv = Zip.zipTo(syncProgramFiles, Config.SERVER_SOLUTIONS_PATH + ".zip", false);
		
		ServerLog.writeLog(prob.getUser(), host.getHostAddress(), "GET PROBLEM", prob.problemID);
		// The outer zip holds two inner zips, one named after the exercise path and one after the
		// solutions path.
		return Zip.zipTo(prob.problemID + ".zip", exercs, resolv);
	}
}
