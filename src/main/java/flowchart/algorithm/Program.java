/*
 * Keeps a flowchart program as its lines of code plus the problem it solves, and turns it to and
 * from JSON with Gson. getTokens gives that JSON, and ProgramFile reads it back, so a clone is a
 * full copy that shares no list with the original. getFunctions and getPseudoCode each read the
 * code lines in order: the first collects the function headers, the second indents the blocks. The
 * savedInFile flag is transient, so it never goes into the tokens, and saveNow is the only method
 * here that sets it to true.
 */
package flowchart.algorithm;

import com.google.gson.Gson;

import flowchart.function.Function;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import ui.AlgorithmiLogger;

/**
 * A flowchart program (.prog file): its code, one instruction (one flowchart shape) a line, and
 * its problem. Its tokens, the text of its file, are its JSON.
 */
public class Program implements Serializable, Comparable<Program> {

    private static final long serialVersionUID = 202302141147L;

    public Problem myProblem = new Problem();
    public String fileName = "";
    public List<String> code = new ArrayList<>();
    /**
     * Gson leaves transient fields out, so this flag lives only in memory and is not stored in the
     * .prog file.
     */
    private transient boolean savedInFile = true;

    public static Program loadProgram(String path) throws Exception {
        return ProgramFile.loadFromFile(path);
    }

    public Program getClone() {
        // Copying by a round trip through the JSON text copies the code and the problem in full,
        // so editing the clone never changes this program.
        Program clone = ProgramFile.buildFromTokens(getTokens());
        clone.fileName = fileName;
        return clone;
    }

    public String getFileFullName() {
        return fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    /**
     * The functions written after the main algorithm, one for each "function" line.
     */
    public List<Function> getFunctions() {
        List<Function> functions = new ArrayList<>();
        for (String line : code) {
            // Lines are trimmed, so an indented header still counts, and the space after
            // "function" makes a word such as "functional" not count.
            if (line.trim().startsWith("function ")) {
                functions.add(new Function(line.trim()));
            }
        }
        return functions;
    }

    /**
     * The code with the blocks indented.
     */
    public String getPseudoCode() {
        StringBuilder txt = new StringBuilder();
        int level = 0;
        for (String line : code) {
            // An empty or blank line splits to a single empty word, so it changes no level.
            String word = line.trim().split("\\s+")[0];
            // Closing words step back before they are written, so each one lines up with its
            // opener. An "else" steps back and then forward again, so "if a", "write 1", "else",
            // "write 2", "endif" come out at levels 0, 1, 0, 1, 0.
            if (word.matches("else|endif|endwhile|endfunction")) {
                level--;
            }
            // A closer with no opener would make the level negative, and String.repeat throws on a
            // negative count, so the level is clamped to 0.
            txt.append("    ".repeat(Math.max(0, level))).append(line.trim()).append("\n");
            if (word.matches("if|else|while|function")) {
                level++;
            }
        }
        return txt.toString();
    }

    public String getTokens() {
        return new Gson().toJson(this);
    }

    public UserName getUserName() {
        return myProblem.getUser();
    }

    /**
     * Back to a clean, unsolved program: no code and no solver.
     */
    public void restart() {
        code.clear();
        // The solver's code is emptied too, so no earlier solution is left attached to the
        // problem.
        myProblem.getSolver().code.clear();
    }

    public void saveInFile(String path) throws Exception {
        Path p = Paths.get(path);
        // A bare file name such as "a.prog" has no parent, so no folder is created and the file is
        // written to the working directory.
        if (p.getParent() != null) {
            Files.createDirectories(p.getParent());
        }
        Files.write(p, getTokens().getBytes(StandardCharsets.UTF_8));
    }

    public void saveNow() {
        try {
            // The flag turns true only after the write succeeds. On a failure the exception is
            // logged and the flag keeps its old value.
            saveInFile(fileName);
            savedInFile = true;
        } catch (Exception e) {
            AlgorithmiLogger.logException(fileName, e);
        }
    }

    public boolean isSavedInFile() {
        return savedInFile;
    }

    public void setIsSavedInFile(boolean saved) {
        this.savedInFile = saved;
    }

    public void setProgramCode(Program program) {
        // The lines are copied into a new list, so a later edit to either program leaves the other
        // one as it is.
        this.code = new ArrayList<>(program.code);
    }

    @Override
    public int compareTo(Program o) {
        // Programs are sorted by the text of their file names, compared case by case: "B.prog"
        // comes before "a.prog".
        return fileName.compareTo(o.fileName);
    }
}
