/*
 * Publishes a teacher's exercise-sheet zip to the web folders and rebuilds the HTML indexes that
 * list it. publishExerciseSheet unpacks the zip, reads the sheet's metadata row, and writes each
 * entry under a folder named by the sheet code. Then updateDataIndex runs twice, once for the
 * exercises tree and once for the solutions tree. The summary returned by the second run is handed
 * to updateHomeDataIndex, which rebuilds the top-level exercises page. Each index is kept as a
 * data file of rows keyed by ID, so republishing a sheet replaces its row rather than adding a
 * duplicate.
 */
package Services.problems;

import Services.Config;
import Services.RemoteData;
import Services.ServerTXTdata;
import Services.Server_FileName;

import core.Info;

import flowchart.utils.AlgorithmSystem;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ui.AlgorithmiLogger;
import ui.editor.evaluate.ProblemInfo;

public class PublishWorksheet {

	private static final long serialVersionUID = 201611221439L;

	/**
	 * Demo entry point: publishes a local zip as the teacher user with the English language code.
	 */
	public static void main(String[] args) throws Exception {

		MemoryFile ex = new MemoryFile("fichaDemo.zip");
		UserName user = UserName.TEACHER;
		user.setCode("en");

		publishExerciseSheet(ex, user);
	}
	
	// Template in the user's language, falling back to the English one
	public static String getTemplate(UserName user) {
		// Looks up "<language code>_template_sheet_index.html" first. Any failure falls back to
		// the English template, and if that also fails the method returns null.
		try {
			return new String(AlgorithmSystem.getResource("Services/html/" 
					+ user.getLanguageCode() + "_template_sheet_index.html"), StandardCharsets.UTF_8);
		} catch (Exception e) {
			try {
				return new String(AlgorithmSystem.getResource("Services/html/eng_template_sheet_index.html"), StandardCharsets.UTF_8);
			} catch (IOException e1) {
			}
		}
		return null;
	}
	
	/**
	 * Publish an exercise sheet to WWW
	 */
	public static String publishExerciseSheet(InetAddress host, RemoteData exerciseSheet) throws Exception {
		
		MemoryFile zipFile = exerciseSheet.mem;
		// Records who published what in the request's server log field before delegating to the
		// file-based overload.
		exerciseSheet.logToServer = host.getHostAddress() + "Workshets " + zipFile.getFileNameOnly();
		AlgorithmiLogger.getLogger().info(zipFile.getFileNameOnly() + " published by " + host.getHostAddress());
		
		return publishExerciseSheet(zipFile, exerciseSheet.user);
	}

	public static String publishExerciseSheet(MemoryFile zipFile, UserName user) throws Exception {

		// The zip is unpacked once, and the same list is used both to find the metadata file and
		// to write the entries out.
		List<MemoryFile> sheetFiles = Zip.unzipToMemoryFile(zipFile);
		String[] data = null;

		for (MemoryFile file : sheetFiles) {
			if (file.getFileName().endsWith(Config.FILE_DATA_NAME)) {
				Map<String, String[]> fileData = ServerTXTdata.loadDataFromByte(file.getData());
				AlgorithmiLogger.getLogger().info(fileData.toString());
				// The metadata file can describe several sheets, so the row is chosen by the
				// uploaded zip's trimmed file name. If no entry matches the data file name, or the
				// key is absent, data stays null.
				data = fileData.get(zipFile.getFileName().trim());
				break;
			}
		}

		DataProblemSheetIndex sheet = new DataProblemSheetIndex(data);

		// Every entry except the metadata file is copied under <base folder>/<sheet code>/<entry
		// path>.
		for (MemoryFile file : sheetFiles) {
			try {
				if (file.getFileName().endsWith(Config.FILE_DATA_NAME)) {
					continue;
				}

				String baseFolder;
				// Entries stored under the solutions path go to the secure folder, and all other
				// entries go to the public files folder.
				if (file.getFileName().startsWith(Config.SERVER_SOLUTIONS_PATH)) {
					baseFolder = Config.SERVER_SECURE;
				} else {
					baseFolder = Config.SERVER_FILES;
				}
				String sheetFolder = baseFolder + "/" + sheet.CODE;
				String target = sheetFolder + "/" + file.getFileName();
				// The paths are normalized before the check, so a code or entry name containing
				// ".." that would climb out is skipped. For example, "files/../x" normalizes
				// outside "files".
				if (!isInsideFolder(baseFolder, sheetFolder) || !isInsideFolder(sheetFolder, target)) {
					AlgorithmiLogger.getLogger().warning("Skipping entry outside sheet folder: " + file.getFileName());
					continue;
				}
				file.setFileName(target);
				file.save();
				AlgorithmiLogger.getLogger().info(file.getFileName());
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is rethrown, so one failed write stops publishing: later entries
				// are not saved and no index is updated.
				throw e;
			}
		}

		// The summary returned for the exercises tree is not used. Only the solutions-tree summary
		// from the next call feeds the home index.
		updateDataIndex(sheet, Config.SERVER_FILES, sheet.CODE + "/" + Config.SERVER_EXERCISE_PATH, user);
		sheet = updateDataIndex(sheet, Config.SERVER_SECURE, sheet.CODE + "/" + Config.SERVER_SOLUTIONS_PATH, user);
		updateHomeDataIndex(sheet, user);
		
		return "Exercises Online";
	}

	private static boolean isInsideFolder(String folder, String fileName) {
		// Both paths are resolved against the working directory and normalized, so the check
		// compares real locations rather than raw text.
		Path base = Paths.get(folder).toAbsolutePath().normalize();
		Path target = Paths.get(fileName).toAbsolutePath().normalize();
		return target.startsWith(base);
	}

	
	/**
	 * Update the index for everything published
	 */
	public static DataProblemSheetIndex updateDataIndex(DataProblemSheetIndex sheet, String folder, String path, UserName user) {

		try {
			String[] data = sheet.toStringArray();
			String pathSheet = folder + "/" + path + "/";
			AlgorithmiLogger.getLogger().info(pathSheet);
			// The sheet's row is upserted under its first field and the data file is saved back
			// before any HTML is built, so the new sheet is included in the listing below.
			Map<String, String[]> publishedWorkSheetsData = ServerTXTdata.loadDataFromFile(pathSheet + Config.FILE_DATA_NAME);
			publishedWorkSheetsData.put(data[0], data);
			ServerTXTdata.saveDataFromString(publishedWorkSheetsData, pathSheet + Config.FILE_DATA_NAME);

			StringBuilder menuHTML = new StringBuilder();
			int totalSheets = 0;
			double totalPoints = 0;
			int totalExercs = 0;
			int totalDemos = 0;
			double totalDificulty = 0;
			// Each stored row becomes one table row and contributes to the running totals. Each
			// row's own data file is also rewritten inside its sheet folder.
			for (String[] worksheetData : publishedWorkSheetsData.values()) {

				DataProblemSheetIndex workSheet = new DataProblemSheetIndex(worksheetData);
				String ID = worksheetData[0]; 
				// The tiny constant keeps the divisor non-zero when every exercise is a demo. For
				// example, a difficulty of 12 with 5 exercises and 1 demo gives 12 / 4.0000001 ≈
				// 3.00.
				double dificulty = workSheet.totalDificulty / (workSheet.totalExercises - workSheet.totalDemos + 1e-7);

				// <a href="RS101/index.html"><img
				// src="RS101/folder.jpg" height="50" width="50" align="middle"
				// >RS101</a>
				menuHTML.append("<tr><td><a href=\"" + ID + "/index.html\"><img src=\"" + ID + "/folder.jpg\"" + " height=\"50\" width=\"50\" align=\"middle\" >"
						+ ID + " </a></td>\n" + "</td>\n" + "<td align=\"center\">" + workSheet.totalPoints + "</td>" + "<td align=\"center\">"
								+ workSheet.totalExercises + "</td>" + "<td align=\"center\">" + workSheet.totalDemos + "</td>"
								+ "<td align=\"center\">" + String.format("%3.2f", dificulty) + "</td>" + "<td align=\"center\">"
								+ ProblemInfo.formatDate(workSheet.limitDate) + "</td>" + "<td align=\"center\">" + workSheet.copyright + "</td></tr>\n\n");
				
				ServerTXTdata.saveDataFromString(workSheet.toStringArray(), pathSheet + workSheet.ID + "/" + Config.FILE_DATA_NAME);
				
				totalSheets++;
				totalPoints += workSheet.totalPoints;
				totalExercs += workSheet.totalExercises;
				totalDemos += workSheet.totalDemos;
				totalDificulty += workSheet.totalDificulty;
			}

			// The footer row shows the totals plus the current date and the program version. Its
			// average difficulty is computed the same way, for example 30 / (12 − 2 + 0.0001) ≈
			// 3.00.
			menuHTML.append("<tr><th>" + totalSheets + "</th>\n" + "<th align=\"center\">" + totalPoints + "</th>" + "<th align=\"center\">" + totalExercs
					+ "</th>" + "<th align=\"center\">" + totalDemos + "</th>" + "<th align=\"center\">"
					+ String.format("%3.2f", (totalDificulty / (totalExercs - totalDemos + 0.0001))) + " </th>" + "<th align=\"center\">"
					+ ProblemInfo.formatDate(new Date().getTime()) + "</th>" + "<th align=\"center\">" + Info.getVersion() + "</td></tr>\n\n");

			
			// Placeholders in the template are replaced textually. Any placeholder left out here
			// stays in the written page as it is.
			String index = getTemplate(user);

			index = index.replace("_MENU_EXERCISES_", menuHTML.toString());
			index = index.replace("_TOTAL_SHEETS_", totalSheets + "");
			index = index.replace("_TOTAL_POINTS_", totalPoints + "");
			index = index.replace("_TOTAL_EXERCS_", totalExercs + "");
			index = index.replace("_TOTAL_DEMOS_", totalDemos + "");
			index = index.replace("_HOME_", Server_FileName.getWWWHome());
			index = index.replace("_CODE_", sheet.CODE);
			
			Files.write(Paths.get(pathSheet + "index.html"), index.getBytes(StandardCharsets.UTF_8));

			// Builds the summary row used by the home index. Its ID is the sheet code, so
			// updateHomeDataIndex keys it by code, giving one home row per sheet code.
			DataProblemSheetIndex total = new DataProblemSheetIndex(data);
			total.totalPoints = totalPoints;
			total.totalDemos = totalDemos;
			total.totalExercises = totalExercs;
			total.totalDificulty = totalDificulty;
			total.CODE = " Fichas " + totalSheets;
			total.ID = sheet.CODE;

			return total;

		} catch (IOException ex) {
			// Only IOException is caught. The unchanged input sheet is returned, and other
			// exceptions propagate to the caller.
			AlgorithmiLogger.logException(null, ex);
			return sheet;
		}
	}

	
	/**
	 * Update the exercises.html
	 */
	public static void updateHomeDataIndex(DataProblemSheetIndex sheet, UserName user) {

		try {
			String[] data = sheet.toStringArray();
			String pathSheet = Config.SERVER_FILES + "/";
			AlgorithmiLogger.getLogger().info(pathSheet);
			Map<String, String[]> publishedWorksheets = ServerTXTdata.loadDataFromFile(pathSheet + Config.FILE_DATA_NAME);
			// The home data file sits at the root of the public files folder and is keyed by the
			// summary's ID, which is the sheet code.
			publishedWorksheets.put(sheet.ID, data);
			ServerTXTdata.saveDataFromString(publishedWorksheets, pathSheet + Config.FILE_DATA_NAME);

			StringBuilder menuHTML = new StringBuilder();
			int totalSheets = 0;
			double totalPoints = 0;
			int totalExercs = 0;
			int totalDemos = 0;
			double totalDificulty = 0;
			for (String[] worksheet : publishedWorksheets.values()) {

				DataProblemSheetIndex worksheetData = new DataProblemSheetIndex(worksheet);
				double dificulty = worksheetData.totalDificulty / (worksheetData.totalExercises - worksheetData.totalDemos + 1e-7);
				// A logo image named after the sheet ID is used when it exists; otherwise the
				// generic exercises image is shown.
				String logoImage = "img/" + worksheetData.ID + ".jpg";
				if(!new File(pathSheet + "/" + logoImage).exists()) {
					logoImage = "img/exercises.png";
				}
				// Links open the sheet's exercises index in a new tab. The row label joins the
				// sheet code and the summary's " Fichas N" text.
				menuHTML.append("<tr><td><a href=\"" + worksheetData.ID +  "/" + Config.SERVER_EXERCISE_PATH + "/index.html\" target=\"_blank\"><img src=\"" +
						logoImage +  "\"" + " height=\"64\" width=\"64\" align=\"middle\" >"
						+ worksheetData.ID + " - " + worksheetData.CODE + " </a></td>\n" + "</td>\n" + "<td align=\"center\">" + worksheetData.totalPoints + "</td>" + "<td align=\"center\">"
								+ worksheetData.totalExercises + "</td>" + "<td align=\"center\">" + worksheetData.totalDemos + "</td>"
								+ "<td align=\"center\">" + String.format("%3.2f", dificulty) + "</td>" + "<td align=\"center\">"
								+ ProblemInfo.formatDate(worksheetData.limitDate) + "</td>" + "<td align=\"center\">" + worksheetData.copyright + "</td></tr>\n\n");

				totalSheets++;
				totalPoints += worksheetData.totalPoints;
				totalExercs += worksheetData.totalExercises;
				totalDemos += worksheetData.totalDemos;
				totalDificulty += worksheetData.totalDificulty;
			}

			menuHTML.append("<tr><th>" + totalSheets + "</th>\n" + "<th align=\"center\">" + totalPoints + "</th>" + "<th align=\"center\">" + totalExercs
					+ "</th>" + "<th align=\"center\">" + totalDemos + "</th>" + "<th align=\"center\">"
					+ String.format("%3.2f", (totalDificulty / (totalExercs - totalDemos + 0.0001))) + " </th>" + "<th align=\"center\">"
					+ ProblemInfo.formatDate(new Date().getTime()) + "</th>" + "<th align=\"center\">" + Info.getVersion() + "</td></tr>\n\n");

			String index = getTemplate(user);
			
			index = index.replace("_MENU_EXERCISES_", menuHTML.toString());
			index = index.replace("_TOTAL_SHEETS_", totalSheets + "");
			index = index.replace("_TOTAL_POINTS_", totalPoints + "");
			index = index.replace("_TOTAL_EXERCS_", totalExercs + "");
			index = index.replace("_TOTAL_DEMOS_", totalDemos + "");
			index = index.replace("_HOME_", Server_FileName.getWWWHome());
			// The home page is not tied to one sheet, so the code placeholder is cleared.
			index = index.replace("_CODE_", "");
			
			Files.write(Paths.get(pathSheet + "exercises.html"), index.getBytes(StandardCharsets.UTF_8));

		} catch (IOException ex) {
			AlgorithmiLogger.logException(null, ex);
		}
	}
	
}
