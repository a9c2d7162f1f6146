package ui.editor.problemEditor;

import flowchart.utils.AlgorithmSystem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * HTML templates of the problem pages, one folder per page language under
 * ui/editor/problemEditor/ (e.g. ui/editor/problemEditor/eng/exercise_problem.html).
 */
public class HTMLproblemUtils {

    public static final String DEFAULT_LANGUAGE = "eng";

    /**
     * The template in the given language; a language without it (or no language code at all) gets
     * the English one.
     */
    public static String getHTMLtemplate(String language, String templateName) {
        try {
            return read(language, templateName);
        } catch (IOException e) {
            try {
                return read(DEFAULT_LANGUAGE, templateName);
            } catch (IOException e1) {
                throw new UncheckedIOException(e1);
            }
        }
    }

    private static String read(String language, String templateName) throws IOException {
        return new String(AlgorithmSystem.getResource("ui/editor/problemEditor/" + language + "/" + templateName), StandardCharsets.UTF_8);
    }
}
