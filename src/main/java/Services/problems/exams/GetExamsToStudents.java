/*
 * Serves a student's copy of an exam. GetExam takes the exam code from the request payload and
 * checks that both the teacher's exam folder and the student's folder stay inside their roots. It
 * then either reloads the student's existing .prog files or builds a new set from the teacher's
 * definition and source programs, and returns them zipped. A newly built set is also sent in the
 * background, one zip per program, to the student's remote account. Definitions and source
 * programs are read from disk once per teacher code plus exam code, then reused from two static
 * concurrent maps.
 */
package Services.problems.exams;

import Services.Config;
import Services.RemoteData;
import Services.ServerLog;
import Services.Server_FileName;

import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import server.AlgorithmiRemote;

import ui.AlgorithmiLogger;
import ui.editor.evaluate.SaveSolutionHTML;
import ui.editor.problemEditor.PublishThread;

public class GetExamsToStudents {
	

	public static void main(String[] args) throws Exception {
		  
		UserName user=UserName.load("users/MOOC23_teacherexample.user");
		
		String exam="ExameXX";
		List<MemoryFile> progs=createStudentExame(user, exam);
		
		for (MemoryFile prog : progs) {
			Program p=ProgramFile.buildFromTokens(new String(prog.getData(),StandardCharsets.UTF_8));
			System.out.println(p.myProblem);
		}
		
	}
	

	public static MemoryFile GetExam( InetAddress host, RemoteData examData) {
		
		String examCode = new String(examData.mem.getData());
		UserName user = examData.user;

		// This rejects exam codes whose folder normalizes outside the teacher's exams directory or
		// onto it. An empty code gives ".../exams//", which normalizes to the base itself and is
		// refused.
		if (!isInsideFolder(Config.SERVER_SECURE+"/"+user.getCode()+"/"+Config.SERVER_EXAMS_PATH, getExamPath(user.getCode(), examCode))) return null;
		String userHome=Server_FileName.getUserHomePath(user.getCode(), user.getEmail());
		// The same containment check is applied to the per-student folder that holds this
		// student's copy.
		if (!isInsideFolder(userHome, userHome+examCode+"/")) return null;
		
		// Only exams whose definition file exists on disk are served.
		if (!examsExists(user.getCode(), examCode)) return null;
		  
		// The log text starts with the exam code; later steps append the action taken or the error
		// message.
		examData.logToServer=examCode+" - ";
		
		List<MemoryFile> progsInExam=null;
		try {

			// An existing student folder means a copy was already built, so those files are
			// returned instead of building a new set.
			if (studentExamsExists(user, examCode)) {
				progsInExam=getStudentExame(user, examCode);
				examData.logToServer+="GET student Exame";
				ServerLog.writeLog(user, host.getHostAddress(),"GET EXAME" ,examCode);

			}else {
				progsInExam=createStudentExame(user, examCode);
				examData.logToServer+="CREATE NEW EXAME ";
				ServerLog.writeLog(user, host.getHostAddress(),"CREATE NEW EXAME" ,examCode);
				
			}
		} catch (Exception e) {
			// Any failure while loading or building gives a null result, with the message appended
			// to the log text.
			examData.logToServer+=e.getMessage();
			return null;
		}
		
		// Entries are named examCode/file, so the zip unpacks into one folder named after the
		// exam.
		return Zip.zipTo(progsInExam,examCode+".zip");
	}


	/**
	 * Both paths are made absolute and normalized, so ".." segments collapse before the prefix
	 * test. The target must lie strictly below base. Path.startsWith compares whole name elements,
	 * so /s/Xa is not under /s/X.
	 */
	static boolean isInsideFolder(String base, String path) {
		try {
			Path basePath = Paths.get(base).toAbsolutePath().normalize();
			Path target = Paths.get(path).toAbsolutePath().normalize();
			// For example, base /s/X with path /s/X/a/../../Y normalizes to /s/Y and is rejected.
			// A malformed string throws InvalidPathException and also yields false.
			return target.startsWith(basePath) && !target.equals(basePath);
		} catch (InvalidPathException e) {
			return false;
		}
	}


	public static boolean studentExamsExists(UserName user, String examCode) {
		String path=Server_FileName.getUserHomePath(user.getCode(), user.getEmail())+examCode+"/";
		return new File(path).exists();
	}


	public static List<MemoryFile> getStudentExame(UserName user, String examCode) {
		
		String path=Server_FileName.getUserHomePath(user.getCode(), user.getEmail())+examCode+"/";
		ArrayList<File> files = FileUtils.getFilesFromPath(path, "prog", true);
		List<MemoryFile> progs=new ArrayList<MemoryFile>();
		
		for (File file : files) {
			// Each file is named examCode/fileName, the same layout that createStudentExame
			// produces.
			progs.add(new MemoryFile(file, examCode+"/"+file.getName()));
		}
		
		return progs;
	}


	/**
	 * The cached definition and source programs go through buildExam to get this student's
	 * programs. Each program is then wrapped as an in-memory file named examCode/problemFile.
	 */
	public static List<MemoryFile> createStudentExame(UserName user, String examCode) throws Exception {
	
		WorksheetExam we=getWorksheetExam(user.getCode(), examCode);
		List<Program> listPrograms = getWorksheetPrograms(user.getCode(), examCode);

		List<Program> studentExam = we.buildExam(listPrograms,user);
		
		// This only starts a thread and does not wait, so send errors never reach this method's
		// caller.
		publishExamToStudent(studentExam);
		
		List<MemoryFile> memProgs=new ArrayList<MemoryFile>();
		
		for (Program prog : studentExam) {
			MemoryFile memFile=new MemoryFile(prog);
			memFile.setFileName(examCode+"/"+prog.myProblem.problemFile);
			memProgs.add(memFile);
		}
			
		return memProgs;
	}

	public static void publishExamToStudent(List<Program> studentExam) {
		        // One thread sends every program in turn. A failure on one program is logged and
		        // the loop continues with the next.
		        new Thread(()->{
		            for (Program program : studentExam) {
		            		                
		                try {
		                    List<MemoryFile> files = SaveSolutionHTML.saveProblem(program);
		                    MemoryFile zipFile = Zip.zipToMemoryFile(files, PublishThread.getZipFileName(program.fileName));
		                    AlgorithmiRemote.sendAlgorithm(zipFile, program.getUserName());

		                } catch (Exception ex) {
		                    AlgorithmiLogger.getLogger().log(Level.SEVERE,"publishExamToStudent",ex);
		                }
		            }
		        }).start();
	}


	

	public static WorksheetExam getWorksheetExam(String userCode, String examCode) throws IOException {
	
		// The key is the plain concatenation of teacher code and exam code.
		if (definitions.get(userCode+examCode)==null) {
			String def=getExamDefinition(userCode,examCode);
			WorksheetExam ws = WorksheetExam.getFromString(def);
			definitions.put(userCode+examCode, ws);
		}
		
		return definitions.get(userCode+examCode);
	}
	
	public static List<Program> getWorksheetPrograms(String userCode, String examCode) throws IOException {

		if (programs.get(userCode+examCode)==null) {

			List<Program> progs=new ArrayList<>();
			String path=getExamPath(userCode, examCode)+"src/";
			File[] files = new File(path).listFiles();
			for (File file : files) {
					try {
						Program prog = Program.loadProgram(file.getAbsolutePath());
						// The name is set to examCode/problemFile to match the entry names in
						// student zips.
						prog.setFileName(examCode+"/"+prog.myProblem.problemFile);
						progs.add(prog);

					} catch (Exception e) {
						// A source file that fails to load is logged and left out; the remaining
						// programs are still cached.
						AlgorithmiLogger.getLogger().log(Level.SEVERE,"load exam file definition",e);
					}
			}
			programs.put(userCode+examCode, progs);
		}
		return programs.get(userCode+examCode);
	}

	
	/**
	 * For example, user code U and exam ExameXX give SERVER_SECURE/U/SERVER_EXAMS_PATH/ExameXX/,
	 * with a trailing slash so file names can be appended.
	 */
	public static String getExamPath(String userCode, String examCode) {
		return Config.SERVER_SECURE+"/"+userCode+"/"+Config.SERVER_EXAMS_PATH+"/"+examCode+"/";

	}
	
	
	public static boolean examsExists(String userCode,  String examCode) {
		return new File(getExamPath(userCode,examCode)+Config.FILE_EXAM_NAME).exists();
	}


	
	public static String getExamDefinition(String userCode, String examCode) throws IOException {
		return Files.readString(Paths.get(getExamPath(userCode, examCode)+Config.FILE_EXAM_NAME));
	}
	
	/**
	 * These maps are filled lazily by getWorksheetExam and getWorksheetPrograms, and entries are
	 * never replaced there, so they keep what was first read from disk.
	 */
	public static Map<String, WorksheetExam> definitions = new  ConcurrentHashMap<String, WorksheetExam>();
	public static Map<String, List<Program>> programs = new  ConcurrentHashMap<String, List<Program>>() ;

	private static final long serialVersionUID = 202302200718L;

}
