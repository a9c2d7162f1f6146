package ui.editor.problemEditor;

import Services.Config;

import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;

import ui.AlgorithmiLogger;
import ui.components.FProgressBar;
import ui.editor.evaluate.ProblemInfo;

/**
 * Builds a worksheet from a set of problem programs, the twin of ExamSheetHtml: under the folder of
 * the programs plus the class code it writes each program's student and solution pages, the
 * sheet's pages and program zip, the sheet's data record, and bundles all of them into CODE/ID.zip,
 * the file Publish sends.
 */
public class ExerciseSheetHtml {

    /**
     * Work runs on a new thread so the caller returns at once. The button stays disabled until the
     * thread ends. Empty problems are left out; ID, code and copyright come from the first of the
     * others, in file-name order. Without createHTML no page is written, only the programs, the
     * data record and the bundle.
     */
    public static void generate(JButton btUpdateAll, Program[] progs, Date limitDate, BufferedImage img,
            FProgressBar pbRunProblem, boolean createHTML, String language) {
        List<MemoryFile> allFiles = new ArrayList<>();
        btUpdateAll.setEnabled(false);

        new Thread(() -> {
            StringBuilder menuExercises = new StringBuilder();
            StringBuilder resumeLinks = new StringBuilder();
            Arrays.sort(progs);
            List<Program> sheet = new ArrayList<>();
            for (Program prog : progs) {
                if (!prog.myProblem.isEmpty()) {
                    sheet.add(prog);
                }
            }
            double totalPoints = 0;
            int totalDemos = 0;
            int totalDificulty = 0;
            int problemNumber = 0;
            String ID = sheet.get(0).myProblem.problemID;
            String CODE = sheet.get(0).myProblem.getProblemCode();
            String copyright = sheet.get(0).myProblem.copyright;
            String pathHTML = FileUtils.getFullPath(sheet.get(0).fileName) + CODE + "/";
            String relativePath = Config.SERVER_EXERCISE_PATH + "/" + ID + "/";

            pbRunProblem.setMinimum(0);
            pbRunProblem.setMaximum(sheet.size());
            pbRunProblem.setVisible(true);
            for (Program prog : sheet) {
                pbRunProblem.setValue(++problemNumber);
                pbRunProblem.setString(prog.myProblem.problemFile + " " + prog.myProblem.title);
                if (prog.myProblem.dificulty == 0) {
                    ++totalDemos;
                }
                totalPoints += prog.myProblem.getMaximumPoints();
                totalDificulty += prog.myProblem.dificulty;
                if (createHTML) {
                    try {
                        // Clones, because the page writers change the program they get.
                        allFiles.addAll(SaveProblemHTML.saveProblem(prog.getClone(), pathHTML, false, true, language));
                        allFiles.addAll(SaveProblemHTML.saveProblem(prog.getClone(), pathHTML, true, true, language));
                    } catch (Exception ex) {
                        AlgorithmiLogger.logException(prog.fileName, ex);
                    }
                }
                String fileProg = FileUtils.getFileWithoutExtension(prog.fileName);
                menuExercises.append("<tr>\n<td><a href=\"" + fileProg + "/index.html\" target=\"problem\">"
                        + String.format("<font color=\"red\"><strong> %03d </strong>  </font>", problemNumber)
                        + prog.myProblem.title + "</a></td></tr>\n");
                resumeLinks.append("\n<tr>");
                resumeLinks.append("\n<td><a href=\"" + fileProg + "/index.html\">"
                        + String.format("<strong> %03d </strong> ", problemNumber) + "<img src=\"" + fileProg + "/folder.jpg\" height=\"50\" width=\"50\" align=\"middle\" >" + prog.myProblem.title + "</a></td>\n");
                resumeLinks.append("\n<td  align =\"center\">" + ProblemInfo.getDificultyName(prog.myProblem.dificulty) + "</td>");
                resumeLinks.append("\n<td align =\"center\">" + prog.myProblem.getMaximumPoints() + "</td>");
                resumeLinks.append("\n</tr>\n");
            }

            MemoryFile zip = ExamSheetHtml.saveZip(pathHTML + relativePath + ID + ".zip", img, sheet.toArray(new Program[0]), pbRunProblem);
            zip.setFileName(relativePath + ID + ".zip");
            allFiles.add(zip);
            if (createHTML) {
                allFiles.addAll(ExamSheetHtml.saveHtmlFiles(pathHTML, Config.SERVER_EXERCISE_PATH + "/", ID, img,
                        menuExercises.toString(), resumeLinks.toString(), sheet.size(), totalPoints, totalDificulty, totalDemos, language));
            }
            // One record keyed by the ID, in the field order of DataProblemSheetIndex.
            String data = String.join(Config.DATA_SEPARATOR, ID, CODE, sheet.size() + "", totalDemos + "", totalPoints + "",
                    totalDificulty + "", copyright, limitDate.getTime() + "") + "\n";
            try {
                Files.write(Paths.get(pathHTML + relativePath + Config.FILE_DATA_NAME), data.getBytes(StandardCharsets.UTF_8));
                allFiles.add(new MemoryFile(relativePath + Config.FILE_DATA_NAME, data.getBytes(StandardCharsets.UTF_8)));
            } catch (IOException ex) {
                AlgorithmiLogger.logException(null, ex);
            }
            Zip.zipTo(allFiles, pathHTML + ID + ".zip");
            pbRunProblem.setString("Done!");
            btUpdateAll.setEnabled(true);
        }).start();
    }
}
