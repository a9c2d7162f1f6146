/*
 * Publishes an uploaded exam zip on the server. The zip is unpacked in memory and the definition
 * entry is parsed into an index row. Entries under the exams path are saved into the course's
 * secure exams folder, and the folder image and definition are copied to the public web folder.
 * The course's exam data file and index.html are then rebuilt from all stored rows. The HTML comes
 * from a template resource read once at class load, with placeholders such as _MENU_EXERCISES_
 * replaced by generated table rows. updateHomeDataIndex does the same for a site-wide page of
 * problem sheets.
 */
package Services.problems.exams;

import Services.Config;
import Services.RemoteData;
import Services.ServerLog;
import Services.ServerTXTdata;
import Services.Server_FileName;
import Services.problems.DataProblemSheetIndex;

import core.Info;

import flowchart.utils.AlgorithmSystem;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ui.AlgorithmiLogger;
import ui.editor.evaluate.ProblemInfo;

public class PublishExams {

	
	/**
	 * This stays null when the resource cannot be read, because the load error is ignored.
	 */
	public static String TEMPLATE=null;
	
	static {
		try {
			TEMPLATE = new String(AlgorithmSystem.getResource("Services/html/exam/template_exam_index.html"),StandardCharsets.UTF_8);
		} catch (Exception e) {}
	}
	public static void main(String[] args) throws Exception {
		  
		MemoryFile ex=new MemoryFile("examDemo.zip");
		publishExerciseSheet(ex);
		
	}
	

	public static String publishExerciseSheet(InetAddress host, RemoteData data) throws Exception {
		try {
			// The host and file name are recorded before publishing. An IOException, such as a zip
			// with no definition entry, is appended to the log text and gives a null result; other
			// exceptions propagate.
			data.logToServer = host.getHostAddress() + "Publish Exams " + data.mem.getFileNameOnly();
			AlgorithmiLogger.getLogger().info(data.mem.getFileNameOnly() + " published by " + host.getHostAddress());
			ServerLog.writeLog(data.user, host.getHostAddress(), "Publish Exams", data.mem.getFileNameOnly());
			return publishExerciseSheet(data.mem);
		} catch (IOException ex) {
			data.logToServer = data.logToServer + ex.getMessage();
		}

		return null;		
	}

	

	public static String publishExerciseSheet(MemoryFile zipFile) throws Exception {


		//unzip worksheet
		List<MemoryFile> sheetFiles = Zip.unzipToMemoryFile(zipFile);
		
		MemoryFile fileExam=null;
		// The first entry whose name ends with the definition file name is used.
		for (MemoryFile file : sheetFiles) {
			if (file.getFileName().endsWith(Config.FILE_EXAM_NAME)) {
				fileExam=file;
				break;
			}
		}
		if (fileExam==null) throw new IOException("No "+Config.FILE_EXAM_NAME+" in "+zipFile.getFileName());

		DataExamSheetIndex sheet = new DataExamSheetIndex(new String(fileExam.getData()));
		
		// The last element of the definition entry's getFilepaths() names the exam folder on both
		// the secure and the web side.
		String examName=fileExam.getFilepaths()[fileExam.getFilepaths().length-1];

		String secureServer=Config.SERVER_SECURE+"/"+sheet.CODE+"/"+Config.SERVER_EXAMS_PATH+"/"+examName+"/";
		String wwwServer=Config.SERVER_FILES+"/"+sheet.CODE+"/"+Config.SERVER_EXERCISE_PATH+"/"+examName+"/";

		//save exercises
		String examsFolder=Config.SERVER_SECURE+"/"+sheet.CODE+"/"+Config.SERVER_EXAMS_PATH;
		for (MemoryFile file : sheetFiles) {
			try {
				// Entries under the exams path are moved into this course's secure folder. Any
				// other entry keeps its name and passes the next check only if it already lies
				// inside that folder.
				if (file.getFileName().startsWith(Config.SERVER_EXAMS_PATH)) file.setFileName(Config.SERVER_SECURE+"/"+sheet.CODE+"/"+file.getFileName());
				// The first test also covers the course code taken from the definition, since it
				// is part of examsFolder. Entries that fail are skipped with a warning, and
				// publishing continues.
				if (!GetExamsToStudents.isInsideFolder(Config.SERVER_SECURE, examsFolder) || !GetExamsToStudents.isInsideFolder(examsFolder, file.getFileName())) {
					AlgorithmiLogger.getLogger().warning("Skipping entry outside exams folder: " + file.getFileName());
					continue;
				}

				file.save();
				AlgorithmiLogger.getLogger().info(file.getFileName());
			} catch (Exception e) {
		       // A save failure aborts the whole publish after printing the trace; files saved
		       // before it stay on disk.
		       e.printStackTrace();
		       throw e;
		    }
		}
		
		//copy folder to web
		new File(wwwServer).mkdirs();

		// Both copies read from the secure exam folder, so the zip must place folder.jpg and the
		// definition under examName; if either is absent, the read throws.
		Files.write(Paths.get(wwwServer+"folder.jpg"), Files.readAllBytes(Paths.get(secureServer+"folder.jpg")));
		Files.write(Paths.get(wwwServer+Config.FILE_EXAM_NAME), Files.readAllBytes(Paths.get(secureServer+Config.FILE_EXAM_NAME)));

		//update index:
		updateDataIndex(sheet,Config.SERVER_SECURE,sheet.CODE+"/"+Config.SERVER_EXAMS_PATH);
		
		return "Exercises Online";
	}
	

	
	/**
	 * Merges this sheet's row into the course data file, keyed by ID, so republishing an exam
	 * replaces its row; the file is then saved. index.html is rebuilt from every stored row, and
	 * each row is also written to its own ID/ data file. The method returns a summary row with
	 * total points and exercises, the sheet count in CODE and the course code in ID. On
	 * IOException it logs and returns the input sheet unchanged.
	 */
	public static DataExamSheetIndex updateDataIndex(DataExamSheetIndex sheet,String folder,String path) {
		
		try {

			String[] data = sheet.toStringArray();

			String pathSheet = folder+"/"+path+"/";
			AlgorithmiLogger.getLogger().info(pathSheet);
			Map<String, String[]> publishedWorkSheetsData = ServerTXTdata.loadDataFromFile(pathSheet + Config.FILE_DATA_NAME);

			//adding new sheet data
			publishedWorkSheetsData.put(data[0], data);
			
			//save local data:
			ServerTXTdata.saveDataFromString(publishedWorkSheetsData, pathSheet + Config.FILE_DATA_NAME);

			//building index html
			
			StringBuilder menuHTML = new StringBuilder();

			int totalSheets=0;
			double totalPoints=0;
			int  totalExercs=0;

			for (String[] worksheetData : publishedWorkSheetsData.values()) {
				// Each stored row is reparsed, so every row in the data file must have eight
				// fields with a numeric count and points.
				DataExamSheetIndex workSheet = new DataExamSheetIndex(worksheetData);
				String ID=worksheetData[0];

				menuHTML.append("<tr>" +
						"<td><a href=\""+ID		+"/index.html\">"
						+"<img src=\"" +ID+"/folder.jpg" +"\" height=\"50\" width=\"50\" align=\"middle\" >" +ID+" </a></td>\n" +
						"</td>\n" + 
						"<td align=\"center\">"+workSheet.totalPoints+"</td>" +
						"<td align=\"center\">"+workSheet.totalExercises+"</td>"+
						"<td align=\"center\">"+workSheet.beginsDate+"</td>"+
						"<td align=\"center\">"+workSheet.endsDate+"</td>"+
						"<td align=\"center\">"+workSheet.durationTime+"</td>"+
						"<td align=\"center\">"+workSheet.publishDate+"</td>"+
						"</tr>\n" + "\n");

				//update local Data:
				ServerTXTdata.saveDataFromString(workSheet.toStringArray(), pathSheet + workSheet.ID+"/" + Config.FILE_DATA_NAME);


				// These accumulate the footer totals; for example, rows with 10 and 5.5 points
				// give 15.5.
				totalSheets++;
				totalPoints+=workSheet.totalPoints;
				totalExercs+=workSheet.totalExercises;
			}


			menuHTML.append("<tr>" +
					"<th>"+totalSheets+"</th>\n" + 
					"<th align=\"center\">"+totalPoints+"</th>" +
					"<th align=\"center\">"+totalExercs+"</th>"+
					"<th align=\"center\"></th>"+
					"<th align=\"center\">Atualizado </th>"+
					"<th align=\"center\">"+ProblemInfo.formatDate(new Date().getTime())+"</th>"+
					"<th align=\"center\">"+Info.getVersion()+"</td>"+
					"</tr>\n" + "\n");

			// String.replace substitutes every occurrence of each placeholder in the template.
			String index = TEMPLATE;
			index=index.replace("_MENU_EXERCISES_", menuHTML.toString());
			index=index.replace("_TOTAL_SHEETS_", totalSheets+"");
			index=index.replace("_TOTAL_POINTS_", totalPoints+"");
			index=index.replace("_TOTAL_EXERCS_", totalExercs+"");
			index=index.replace("_HOME_", Server_FileName.getWWWHome());
			index=index.replace("_CODE_", sheet.CODE);

			Files.write(Paths.get(pathSheet +"index.html"), index.getBytes(StandardCharsets.UTF_8));
			
			// The summary starts from this sheet's fields, so its dates and duration come from the
			// sheet just published.
			DataExamSheetIndex total = new DataExamSheetIndex(data);
			total.totalPoints=totalPoints;
			total.totalExercises=totalExercs;
			total.CODE=" Fichas "+totalSheets;
			total.ID=sheet.CODE;
			
			return total;
		} catch (IOException ex) {
			AlgorithmiLogger.logException(null, ex);
			return sheet;

		}
	}

	
	/**
	 * Does the same merge and rebuild for the site-wide page in SERVER_FILES, keyed by sheet.ID.
	 * Here rows are parsed as DataProblemSheetIndex and the output is exercises.html. IOExceptions
	 * are only logged.
	 */
	public static void updateHomeDataIndex(DataExamSheetIndex sheet) {
		try {

			String[] data = sheet.toStringArray();

			String pathSheet = Config.SERVER_FILES+"/";
			AlgorithmiLogger.getLogger().info(pathSheet);
			Map<String, String[]> publishedWorksheets = ServerTXTdata.loadDataFromFile(pathSheet + Config.FILE_DATA_NAME);

			//adding new sheet data
			publishedWorksheets.put(sheet.ID, data);
			

			//save local data:
			ServerTXTdata.saveDataFromString(publishedWorksheets, pathSheet + Config.FILE_DATA_NAME);

			//building index html
			
			StringBuilder menuHTML = new StringBuilder();

			int totalSheets=0;
			double totalPoints=0;
			int  totalExercs=0;
			int  totalDemos=0;
			double totalDificulty=0.0;
			
			for (String[] worksheet : publishedWorksheets.values()) {
				DataProblemSheetIndex worksheetData = new DataProblemSheetIndex(worksheet);
				// The tiny addend keeps the division finite when every exercise is a demo. For
				// example, difficulty 6 over 4 exercises with 1 demo gives 2.00, while 0 non-demo
				// exercises gives a very large number instead of Infinity.
				double dificulty = worksheetData.totalDificulty / ( worksheetData.totalExercises -worksheetData.totalDemos+0.0000001);
				String logoImage="img/"+worksheetData.ID+".jpg";
				// The generic image is used when no per-sheet logo file exists in img/.
				if (!new File(pathSheet +"/"+ logoImage).exists() ) logoImage="img/exercises.png";
				
				menuHTML.append("<tr>" +
						"<td><a href=\""+worksheetData.ID+"/"+Config.SERVER_EXERCISE_PATH+"/index.html\" target=\"_blank\">"
						+"<img src=\"" +logoImage +"\" height=\"64\" width=\"64\" align=\"middle\" >" +worksheetData.ID+" - "+worksheetData.CODE+" </a></td>\n" +
						"</td>\n" + 
						"<td align=\"center\">"+worksheetData.totalPoints+"</td>" +
						"<td align=\"center\">"+worksheetData.totalExercises+"</td>"+
						"<td align=\"center\">"+worksheetData.totalDemos+"</td>"+
						"<td align=\"center\">"+String.format("%3.2f",dificulty)+"</td>"+
						"<td align=\"center\">"+ProblemInfo.formatDate(worksheetData.limitDate)+"</td>"+
						"<td align=\"center\">"+worksheetData.copyright+"</td>"+
						"</tr>\n" + "\n");

				
				totalSheets++;
				totalPoints+=worksheetData.totalPoints;
				totalExercs+=worksheetData.totalExercises;
				totalDemos+=worksheetData.totalDemos;
				totalDificulty+=worksheetData.totalDificulty;
			}


			// The footer's average difficulty divides total difficulty by total non-demo
			// exercises, with a similar small addend as a guard.
			menuHTML.append("<tr>" +
					"<th>"+totalSheets+"</th>\n" + 
					"<th align=\"center\">"+totalPoints+"</th>" +
					"<th align=\"center\">"+totalExercs+"</th>"+
					"<th align=\"center\">"+totalDemos+"</th>"+
					"<th align=\"center\">"+String.format("%3.2f",(totalDificulty /(totalExercs-totalDemos+0.0001))) +" </th>"+
					"<th align=\"center\">"+ProblemInfo.formatDate(new Date().getTime())+"</th>"+
					"<th align=\"center\">"+Info.getVersion()+"</td>"+
					"</tr>\n" + "\n");

			String index = TEMPLATE;
			index=index.replace("_MENU_EXERCISES_", menuHTML.toString());
			index=index.replace("_TOTAL_SHEETS_", totalSheets+"");
			index=index.replace("_TOTAL_POINTS_", totalPoints+"");
			index=index.replace("_TOTAL_EXERCS_", totalExercs+"");
			index=index.replace("_TOTAL_DEMOS_", totalDemos+"");
			index=index.replace("_HOME_", Server_FileName.getWWWHome());
			// The placeholder is emptied because this page has no single course code.
			index=index.replace("_CODE_", "");

			Files.write(Paths.get(pathSheet +"exercises.html"), index.getBytes(StandardCharsets.UTF_8));
			
			
		} catch (IOException ex) {
			AlgorithmiLogger.logException(null, ex);
		}
	}
	
	
	private static final long serialVersionUID = 201611221439L;

	

}
