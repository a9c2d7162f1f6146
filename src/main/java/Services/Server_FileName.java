package Services;

import flowchart.algorithm.Problem;
import flowchart.utils.UserName;

/**
 * Where the server keeps things
 */
public class Server_FileName {

	/**
	 * Home of a student: SERVER_FILES/code/users/email/
	 */
	public static String getUserHomePath(String userCode, String email) {
		return Config.SERVER_FILES + "/" + userCode + "/users/" + email + "/";
	}

	/**
	 * The student's program of this problem, relative to SERVER_FILES:
	 * /code/users/email/problemID/problemFile
	 */
	public static String getExerciseResolutionHome(Problem p) {
		UserName user = p.getUser();
		return "/" + user.getCode() + "/users/" + user.getEmail() + "/" + p.problemID + "/" + p.problemFile;
	}

	/**
	 * Folder of the published worksheets of the problem's class
	 */
	public static String getExercisesIndexPath(Problem p) {
		return Config.SERVER_FILES + "/" + p.getProblemCode() + "/" + Config.SERVER_EXERCISE_PATH + "/";
	}

	/**
	 * Address of the published pages
	 */
	public static String getWWWHome() {
		return "http://" + Config.SERVER_NAME + "/";
	}
}
