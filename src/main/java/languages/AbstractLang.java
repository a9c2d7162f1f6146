package languages;

import flowchart.algorithm.Program;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the real flowchart engine's target languages: a programming language a
 * program can be written out in.
 */
public abstract class AbstractLang {

    /** Extension of the source file; also the name of the language's icon. */
    public abstract String getFileExtension();

    public abstract String getLanguageName();

    /** The program written in this language. */
    public abstract String getSourceCode(Program p) throws Exception;

    /**
     * The target languages other than the pseudo-code, in a new list: none here.
     */
    public static List<AbstractLang> getLanguages() {
        return new ArrayList<>();
    }
}
