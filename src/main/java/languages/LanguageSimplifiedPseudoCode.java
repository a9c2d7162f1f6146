package languages;

import flowchart.algorithm.Program;

/**
 * Plain stand-in for the real flowchart engine's simplified pseudo-code: the program as its
 * indented code.
 */
public class LanguageSimplifiedPseudoCode extends AbstractLang {

    @Override
    public String getFileExtension() {
        return "alg";
    }

    @Override
    public String getLanguageName() {
        return "Pseudo-code";
    }

    @Override
    public String getSourceCode(Program p) {
        return p.getPseudoCode();
    }
}
