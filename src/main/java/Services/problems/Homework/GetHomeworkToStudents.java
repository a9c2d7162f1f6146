/*
 * Builds the server folder path for a user's homework and prints it for a sample teacher user when
 * run directly. It also holds two static concurrent maps, keyed by strings, from keys to
 * WorksheetExam definitions and to Program lists.
 */
package Services.problems.Homework;

import Services.Config;
import Services.RemoteData;
import Services.problems.exams.WorksheetExam;

import flowchart.algorithm.Program;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GetHomeworkToStudents {
	

	public static void main(String[] args) throws Exception {
		  
		UserName user=UserName.load("users/MOOC23_teacherexample.user");
		
		String code="Ficha01";
		System.out.println(getHomeworkPath(user, code));
		
	}
	

	public static MemoryFile GetExercises(InetAddress host, RemoteData examData) {
		return null;
	}


	private static String getHomeworkPath(UserName user, String examCode) {
		// The path joins the secure root, the user's code and the exam code, and ends with "/" so
		// file names can be appended. For example, code Ficha01 gives
		// SERVER_SECURE/userCode/Ficha01/.
		return Config.SERVER_SECURE+"/"+user.getCode()+"/"+examCode+"/";

	}
	
	
	public static Map<String, WorksheetExam> definitions = new  ConcurrentHashMap<String, WorksheetExam>();
	public static Map<String, List<Program>> programs = new  ConcurrentHashMap<String, List<Program>>() ;

	private static final long serialVersionUID = 202302200718L;

}
