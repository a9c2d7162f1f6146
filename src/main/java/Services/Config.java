package Services;

/**
 * Server settings. Each one can be changed with a system property of the same name in lower
 * case with dots, e.g. -Dserver.files=site/www
 */
public class Config {

	// web folder (published pages)
	public static String SERVER_FILES = get("SERVER_FILES", "www");
	// private folder (solutions, exam sources, logs)
	public static String SERVER_SECURE = get("SERVER_SECURE", "secure");
	// host the client connects to and the published pages are browsed at
	public static String SERVER_NAME = get("SERVER_NAME", "localhost");
	public static int SERVER_PORT = Integer.parseInt(get("SERVER_PORT", "9123"));

	public static String SERVER_EXERCISE_PATH = get("SERVER_EXERCISE_PATH", "exercises");
	public static String SERVER_SOLUTIONS_PATH = get("SERVER_SOLUTIONS_PATH", "solutions");
	public static String SERVER_EXAMS_PATH = get("SERVER_EXAMS_PATH", "exams");

	public static String FILE_DATA_NAME = get("FILE_DATA_NAME", "data.txt");
	public static String FILE_EXAM_NAME = get("FILE_EXAM_NAME", "exam.txt");
	public static String DATA_SEPARATOR = get("DATA_SEPARATOR", ";");

	private static String get(String name, String value) {
		return System.getProperty(name.toLowerCase().replace('_', '.'), value);
	}
}
