/*
 * Answers an exam publish request by returning the user's email, then " = ", then the payload
 * decoded as text.
 */
package Services.problems.exams;

import Services.RemoteData;

import flowchart.utils.UserName;

import java.net.InetAddress;

public class Exams {
	

	public static String publishExams(InetAddress host, RemoteData examList) {
		
		UserName user =examList.user;
		String code =new String(examList.mem.getData());
		return user.email+" = "+code;
	}
	
	
	
	
	private static final long serialVersionUID = 202302141550L;
	
	
	
	


}
