/*
 * Builds a complete exam package from a set of problem programs on a background thread. generate
 * sorts the programs, runs each one's solver on fresh random inputs to record the teacher outputs,
 * and checks that its evaluation scores exactly 1.0; the first failure stops the whole run. Each
 * passing problem gets its own HTML files through SaveExamHTML and a row in the menu and summary
 * tables. Then saveZip packs cleaned copies of the programs, saveHtmlFiles writes the exam-level
 * pages, and three text files are written. Every file is also gathered in one in-memory list,
 * which is zipped at the end. The button stays disabled until the work finishes or aborts.
 */
package ui.editor.problemEditor;

import Services.Config;
import Services.problems.exams.WorksheetExam;

import flowchart.algorithm.Program;
import flowchart.algorithm.run.AutoRunProgram;
import flowchart.utils.AlgorithmSystem;
import flowchart.utils.FileUtils;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;

import ui.AlgorithmiLogger;
import ui.components.FProgressBar;
import ui.dialogs.FMessages;
import ui.editor.evaluate.ProblemInfo;

public class ExamSheetHtml {

    private static final long serialVersionUID = 201809020648L;

    public static void generate(JButton btUpdateAll, Program[] progs, BufferedImage img, 
            String examDefinition, 
            FProgressBar pbRunProblem,
            String language) {
        // Each generated file is collected here under its path relative to pathHTML, so the final
        // archive mirrors the folder tree written to disk.
        List<MemoryFile> allFiles =  new ArrayList<>();
        btUpdateAll.setEnabled(false);

        new Thread(() -> {
            
            StringBuffer menuExercises = new StringBuffer();
            StringBuffer resumeLinks = new StringBuffer();
            // Sorts in place, so numbering (001, 002, …) follows the sorted order, and progs[0]
            // below is the first program after sorting.
            Arrays.sort(progs);
            double totalPoints = 0;
            int totalDemos = 0;
            int totalDificulty = 0;
            int problemNumber = 0;
            String exerc = "_";
            String ID = progs[0].myProblem.problemID;
            String CODE = progs[0].myProblem.getProblemCode();
            String pathPrograms = FileUtils.getFullPath(progs[0].fileName);
            String copyright = progs[0].myProblem.copyright;
            // Every file written to disk goes under this folder, named after the exam code.
            String pathHTML = pathPrograms + CODE + "/";
            
            pbRunProblem.setMinimum(0);
            // The bar counts programs, with its value set to the 1-based index of the current one.
            pbRunProblem.setMaximum(progs.length);
            pbRunProblem.setStringPainted(true);
            int indexProg = 0;
            for (Program prog : progs) {
                // The program's code is replaced by the solver, so the run below executes the
                // reference solution.
                prog.setProgramCode(prog.myProblem.getSolver());
                
                pbRunProblem.setVisible(true);
                ++indexProg;
                pbRunProblem.setValue(indexProg);
                
                String pbTitle = "( " + indexProg + " / " + progs.length + " ) - " + prog.myProblem.problemFile + " " + prog.myProblem.title + " - " ;
                
                pbRunProblem.setString(pbTitle + " Generate I/O ");
                // Inputs are regenerated before the run, so the teacher outputs recorded next
                // correspond to these new inputs.
                prog.myProblem.generateRandomInputsFromTemplates();
                
                AutoRunProgram exe = new AutoRunProgram(prog);
                ArrayList<String> result = exe.testProgram(prog, null);
                // Each output line is trimmed and appended to outputTeacher; the list is not
                // cleared here.
                for (int i = 0; i < result.size(); ++i) {
                    prog.myProblem.outputTeacher.add(result.get(i).trim());
                }
                
                pbRunProblem.setString(pbTitle + "Test Evaluation ");
            
                try {
                    // Anything other than an exact score of 1.0, or an exception, shows an error
                    // naming the problem, re-enables the button and ends the thread. Files already
                    // written by earlier iterations stay on disk, but no archive is produced.
                    if (AutoRunProgram.evaluateProgram(prog) != 1.0) {
                        FMessages.showMessageKeyHtml(pbRunProblem, "PROBLEM_EDITOR.problem.error.evaluate", prog.myProblem.problemID, prog.myProblem.title, prog.fileName);
                        btUpdateAll.setEnabled(true);
                        return;
                    }
                } catch (Exception e) {
                    FMessages.showMessageKeyHtml(pbRunProblem, "PROBLEM_EDITOR.problem.error.evaluate", prog.myProblem.problemID, prog.myProblem.title, prog.fileName);
                    btUpdateAll.setEnabled(true);
                    return;
                }
                // A difficulty of 0 marks a demonstration problem.
                if (prog.myProblem.dificulty == 0) {
                    ++totalDemos;
                }
                totalPoints += prog.myProblem.getMaximumPoints();
                totalDificulty += prog.myProblem.dificulty;
                // me aseguro que todos tengan los mismo derechos de autor.
                prog.myProblem.copyright = copyright;
                // ID and code are forced to those of the first program, so every problem is saved
                // as part of the same exam.
                prog.myProblem.problemID = ID;
                prog.myProblem.setProblemCode(CODE);
                try {
                    pbRunProblem.setString(pbTitle + " generate files ");
                    List<MemoryFile> files = SaveExamHTML.saveProblem(prog, pathHTML, language);

                    allFiles.addAll(files);
            
                    String fileProg = FileUtils.getFileWithoutExtension(prog.fileName);

                    // problemNumber is pre-incremented, so the first row shows 001; for example, 7
                    // is formatted as " 007 ".
                    menuExercises.append("<tr>\n<td><a href=\"" + fileProg + "/index.html\" target=\"problem\">"
                            + String.format("<font color=\"red\"><strong> %03d </strong>  </font>", ++problemNumber)
                            + prog.myProblem.title + "</a></td></tr>\n");

                    resumeLinks.append("\n<tr>");
                    // The summary row reuses the number just assigned to the menu row instead of
                    // incrementing it again.
                    resumeLinks.append("\n<td><a href=\"" + fileProg + "/index.html\">"
                            + String.format("<strong> %03d </strong> ", problemNumber) + "<img src=\"" + fileProg + "/folder.jpg\" height=\"50\" width=\"50\" align=\"middle\" >" + prog.myProblem.title + "</a></td>\n");
                    resumeLinks.append("\n<td  align =\"center\">" + ProblemInfo.getDificultyName(prog.myProblem.dificulty) + "</td>");
                    resumeLinks.append("\n<td align =\"center\">" + prog.myProblem.getMaximumPoints()+ "</td>");
                    resumeLinks.append("\n</tr>\n");

                } catch (Exception ex) {
                    // A failure while saving one problem is only logged; the loop continues with
                    // the next program, and that problem's rows may be missing.
                    AlgorithmiLogger.logException(null, ex);
                }
            }
            
            // saveZip resets the progress bar and writes the program archive to disk. The returned
            // file is then renamed to its relative path so it sits at the same place inside the
            // final archive.
            MemoryFile zip = saveZip(pathHTML + Config.SERVER_EXAMS_PATH +"/" + ID + "/" + ID + ".zip", img, progs, pbRunProblem);
            zip.setFileName(Config.SERVER_EXAMS_PATH +"/" + ID + "/" +ID + ".zip");
            allFiles.add(zip);
            List<MemoryFile> html = saveHtmlFiles(pathHTML, Config.SERVER_EXAMS_PATH + "/", ID, img,
                    menuExercises.toString(), resumeLinks.toString(),
                    progs.length,
                    totalPoints,
                    totalDificulty,
                    totalDemos,
                    language);
            allFiles.addAll(html);
            StringBuilder data = new StringBuilder();
            data.append(ID + Config.DATA_SEPARATOR);
            data.append(CODE + Config.DATA_SEPARATOR);
            data.append(progs.length + "" + Config.DATA_SEPARATOR);
            data.append(totalDemos + Config.DATA_SEPARATOR);
            data.append(totalPoints + Config.DATA_SEPARATOR);
            data.append(totalDificulty + Config.DATA_SEPARATOR);
            data.append(copyright);
            
            // The info text is the exam definition followed by a fixed-width table. For example,
            // 2.5 points prints as "       2.5" in a 10-character column with one decimal.
            StringBuilder progsInfo = new StringBuilder(examDefinition + "\n");
            progsInfo.append("\nEXERCISES\n");
            progsInfo.append(String.format("%-25s %10s  %10s \t%s\n", 
                    "Program",
                    "Dificulty",
                    "Points",
                    "title"));
            for (Program p: progs){
                 progsInfo.append(String.format("%-25s", p.myProblem.problemFile));
                 progsInfo.append(String.format(" %10d", p.myProblem.dificulty));
                 progsInfo.append(String.format(" %10.1f", p.myProblem.getMaximumPoints()));
                 progsInfo.append(String.format("\t %s\n", p.myProblem.title));
            }
            
            
            try {
                // The disk copy of the exam file is the parsed WorksheetExam converted back to a
                // string, while the in-memory copy keeps the raw examDefinition text.
                WorksheetExam wse = WorksheetExam.getFromString(examDefinition); 
                Files.write(Paths.get(pathHTML + Config.SERVER_EXAMS_PATH +"/" + ID + "/" +Config.FILE_EXAM_NAME), wse.toString().getBytes(StandardCharsets.UTF_8));
                allFiles.add(new MemoryFile(Config.SERVER_EXAMS_PATH +"/" + ID + "/" +Config.FILE_EXAM_NAME, examDefinition.getBytes(StandardCharsets.UTF_8)));
                Files.write(Paths.get(pathHTML + Config.SERVER_EXAMS_PATH +"/" + ID + "/" +Config.FILE_EXAM_NAME + "info.txt"), progsInfo.toString().getBytes(StandardCharsets.UTF_8));
                allFiles.add(new MemoryFile(Config.SERVER_EXAMS_PATH +"/" + ID + "/" +Config.FILE_EXAM_NAME + "info.txt", progsInfo.toString().getBytes(StandardCharsets.UTF_8)));
                Files.write(Paths.get(pathHTML + Config.SERVER_EXAMS_PATH +"/" + ID + "/" + Config.FILE_DATA_NAME), data.toString().getBytes(StandardCharsets.UTF_8));
                allFiles.add(new MemoryFile(Config.SERVER_EXAMS_PATH +"/" + ID + "/" + Config.FILE_DATA_NAME, data.toString().getBytes(StandardCharsets.UTF_8)));
                
            } catch (IOException ex) {
                AlgorithmiLogger.logException(null, ex);
            }
            // The single archive of all collected files is written next to the exam folder as
            // ID.zip; its return value is not used.
            Zip.zipTo(allFiles, pathHTML + ID + ".zip");
            pbRunProblem.setString("Done!");
            btUpdateAll.setEnabled(true);
        }).start();
    }

    /**
     * Writes the exam's image, style, index, menu, home and solution pages
     * to disk and returns them as in-memory files.
     */
    public static List<MemoryFile> saveHtmlFiles(String pathHTML, String path,
            String ID, BufferedImage img, String menuExercises, String resumeLinks,
            int numExercs, double totalPoints, double totalDificulty, int totalDemos,
            String language) {
        String txt;
        List<MemoryFile> htmlFiles = new ArrayList<>();
        
        // relativePath names the returned in-memory files, while pathHTML is reassigned below to
        // the absolute folder on disk.
        String relativePath = path + ID + "/";
        try {
            pathHTML = pathHTML + path + "/" + ID + "/";
            // VERIFICA QUE EXISTA LA CARPETA O SI NO LA CREA
            new File(pathHTML).mkdirs();

            ImageIO.write(img, "jpg", new File(pathHTML + "folder.jpg"));
            htmlFiles.add(new MemoryFile(img, "jpg", relativePath + "folder.jpg"));
            txt = new String(AlgorithmSystem.getResource("ui/editor/problemEditor/style.css"), StandardCharsets.UTF_8);
            
            Files.write(Paths.get(pathHTML + "style.css"), txt.getBytes(StandardCharsets.UTF_8));
            htmlFiles.add(new MemoryFile(txt, relativePath + "style.css"));

            txt = new String(AlgorithmSystem.getResource("ui/editor/problemEditor/exercise_index.html"), StandardCharsets.UTF_8);
            // The index template only needs the exam ID as its title.
            txt = txt.replace("_TITLE_", ID);
            Files.write(Paths.get(pathHTML + "index.html"), txt.getBytes(StandardCharsets.UTF_8));
            htmlFiles.add(new MemoryFile(txt, relativePath + "index.html"));

            txt = HTMLproblemUtils.getHTMLtemplate(language, "exercise_menu.html");
            txt = txt.replace("_EXERCISE_TITLE_", ID);
            txt = txt.replace("_MENU_", menuExercises);
            Files.write(Paths.get(pathHTML + "menu.html"), txt.getBytes(StandardCharsets.UTF_8));
            htmlFiles.add(new MemoryFile(txt, relativePath + "menu.html"));

            txt = HTMLproblemUtils.getHTMLtemplate(language, "exercise_exam_home.html");
            txt = txt.replace("_RESUME_", resumeLinks);
            txt = txt.replace("_N_EXERCISES_", numExercs + "");
            // replaceAll treats its first argument as a regular expression; this pattern has no
            // special characters, so it matches the literal text.
            txt = txt.replaceAll("_ZIP_FILE_", ID + ".zip");
            txt = txt.replace("_TOTAL_POINTS_", totalPoints + "");
            
            Files.write(Paths.get(pathHTML + "home.html"), txt.getBytes(StandardCharsets.UTF_8));
            htmlFiles.add(new MemoryFile(txt, relativePath + "home.html"));
            // The solution page is the home page with its index.html links rewritten to
            // solution.html.
            txt = txt.replaceAll("index.html", "solution.html");
            Files.write(Paths.get(pathHTML + "solution.html"), txt.getBytes(StandardCharsets.UTF_8));
            htmlFiles.add(new MemoryFile(txt, relativePath + "solution.html"));
        } catch (IOException ex) {
            AlgorithmiLogger.logException(null, ex);
        }
        return htmlFiles;
    }
    
    /**
     * Zips a cleaned copy of every program, plus the folder image, into folders named by problem
     * ID. It writes the archive to filename and returns it as a MemoryFile. progs must be
     * non-empty, since the image path uses the first program's ID.
     */
    public static MemoryFile saveZip(String filename, BufferedImage img, Program[] progs, FProgressBar progressBar ) {
        List<MemoryFile> memFile = new ArrayList<>();
        memFile.add(new MemoryFile(img,"jpg", progs[0].myProblem.problemID + "/folder.jpg"));
        progressBar.setValue(0);
        progressBar.setMaximum(progs.length);
        for (Program program : progs) {
            try {
                progressBar.setValue(progressBar.getValue()+1);
                progressBar.setString(program.myProblem.title);
                // A clone is modified, so the programs that generate still uses keep their state.
                program = program.getClone();
                // The creation, evaluation and submission dates are zeroed so no timestamps are
                // shipped.
                program.myProblem.dateCreation= 0l;
                program.myProblem. setDateEvaluation( 0l);
                program.myProblem.dateSubmission= 0l;
                // Demonstration problems ship with the solver as their code and a classification
                // of 1.0. All other problems are restarted and set to 0.0, so students get them
                // blank.
                if (program.myProblem.dificulty == 0) {    // DEMOSTRATION
                    // la solucion de esta prgoram ahora será la solucion que debe realizar
                        program.setProgramCode(program.myProblem.getSolver());
                        program.myProblem.setClassificationPercentage(1.0);
                } else {
                    // los demas en limpio
                    program.restart();
                    program.myProblem.setClassificationPercentage(0.0);
                }
                program.myProblem.setUser(UserName.TEACHER);
                // problemFile keeps only the file name, without its directory.
                program.myProblem.problemFile = FileUtils.getFileFromPath(program.getFileName());
                MemoryFile progFile = new MemoryFile(program);
                String folderName = "";
                // An empty problem ID puts the program at the archive root.
                if (!program.myProblem.problemID.isEmpty()) {
                    folderName = program.myProblem.problemID + "/";
                }
                progFile.setFileName(folderName + FileUtils.getFileFromPath(progFile.getFileName()));
                
                memFile.add(progFile);
            } catch (Exception e) { 
                }
        }
        return Zip.zipTo(memFile, filename);
    }

    
    
}
