package Services;

import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import java.io.Serializable;

/**
 * A request from a client to the server: what to do, the file and the user that asks it.
 */
public class RemoteData implements Serializable {

	private static final long serialVersionUID = 202302141550L;

	// commands the server dispatches on
	public static final String PUBLISH_WORKSHEET = "PUBLISH_WORKSHEET";
	public static final String PUBLISH_EXAM = "PUBLISH_EXAM";
	public static final String GET_EXAM = "GET_EXAM";
	public static final String SUBMIT_PROGRAM = "SUBMIT_PROGRAM";
	public static final String GET_WORKSHEET_PROBLEMS = "GET_WORKSHEET_PROBLEMS";
	public static final String PUBLISH_EXAMS_LIST = "PUBLISH_EXAMS_LIST";

	public String command;
	public UserName user;
	public MemoryFile mem;
	// line the server writes to its log for this request
	public String logToServer = "";

	public RemoteData(String command, MemoryFile mem, UserName user) {
		this.command = command;
		this.mem = mem;
		this.user = user;
	}
}
