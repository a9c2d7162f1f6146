package flowchart.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import flowchart.algorithm.Program;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads programs back from their tokens: the JSON text that Program.getTokens writes.
 */
public class ProgramFile {

    /**
     * Throws IllegalArgumentException when the text is not a program.
     */
    public static Program buildFromTokens(String tokens) {
        Program p;
        try {
            p = new Gson().fromJson(tokens, Program.class);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("Not a program: " + e.getMessage(), e);
        }
        if (p == null || p.code == null || p.myProblem == null) {
            throw new IllegalArgumentException("Not a program");
        }
        return p;
    }

    public static Program loadFromFile(String path) throws Exception {
        Program p = buildFromTokens(Files.readString(Paths.get(path), StandardCharsets.UTF_8));
        p.fileName = path;
        return p;
    }
}
