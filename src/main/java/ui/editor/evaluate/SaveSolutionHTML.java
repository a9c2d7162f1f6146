package ui.editor.evaluate;

import core.Info;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;
import flowchart.utils.zip.MemoryFile;

import java.util.ArrayList;
import java.util.List;

import ui.editor.problemEditor.HTMLproblemUtils;
import ui.utils.StringEscapeUtils;

/**
 * A student's program and its page, as in-memory files (nothing is written to disk).
 */
public class SaveSolutionHTML {

    /**
     * The program file (named as the problem's file) and its page (the same name with .html), in
     * the language of the program's user. The page is the student page of the problem: statement,
     * examples and the program to download, no solution.
     */
    public static List<MemoryFile> saveProblem(Program prog) throws Exception {
        Problem problem = prog.myProblem;
        String fileProg = FileUtils.getFileFromPath(problem.problemFile);
        List<MemoryFile> files = new ArrayList<>();
        files.add(new MemoryFile(prog.getTokens(), fileProg));

        StringBuilder io = new StringBuilder();
        for (int i = 0; i < problem.input.size() && i < problem.outputTeacher.size(); i++) {
            io.append("<tr>\n<td><input_output>" + StringEscapeUtils.encodeHtml(problem.input.get(i)) + "</input_output></td>\n");
            io.append("<td><input_output>" + StringEscapeUtils.encodeHtml(problem.outputTeacher.get(i)) + "</input_output></td>\n</tr>");
        }
        String html = HTMLproblemUtils.getHTMLtemplate(prog.getUserName().getLanguageCode(), "exercise_problem.html");
        html = html.replace("_TITLE.PAGE_", fileProg);
        html = html.replace("_TITLE.EXERCISE_", StringEscapeUtils.encodeHtml(problem.title));
        html = html.replace("_TEXT.EXERCISE_", problem.description);
        html = html.replace("_IMAGE.EXERCISE_", "");
        html = html.replace("_IO_", io.toString());
        html = html.replace("_DOWNLOAD_", "<a href=\"" + fileProg + "\" download> " + FileUtils.getFileWithoutExtension(fileProg) + " </a>");
        html = html.replace("_POINTS_", problem.getMaximumPoints() + "");
        html = html.replace("_DIFICULTY_", ProblemInfo.getDificultyName(problem.dificulty));
        html = html.replace("_LIMIT.DATE_", ProblemInfo.formatDate(problem.dateLimitResolution));
        html = html.replace("_COPYRIGHT_", problem.copyright);
        html = html.replace("_ALGORITHM.VERSION_", Info.getVersion() + " " + Info.getCopyright());
        files.add(new MemoryFile(html, FileUtils.getFileWithoutExtension(fileProg) + ".html"));
        return files;
    }
}
