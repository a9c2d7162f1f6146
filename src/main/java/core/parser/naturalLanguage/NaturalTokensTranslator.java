package core.parser.naturalLanguage;

import core.CoreCalculator;
import core.FunctionsAndOperators;
import core.evaluate.CoreCalculatorElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the real flowchart engine's natural-language translator: the words of the
 * language the programs are written in, offered by the editor's auto-complete.
 */
public class NaturalTokensTranslator {

    private static final List<String> INSTRUCTIONS = List.of(
            "read", "write", "if", "else", "endif", "while", "endwhile", "function", "return", "endfunction");
    private static final List<String> DATA_TYPES = List.of("integer", "real", "text", "logic");

    /**
     * The instructions, the data types, the word operators and the functions.
     */
    public ArrayList<String> getWordDictionary() {
        ArrayList<String> words = new ArrayList<>(INSTRUCTIONS);
        words.addAll(DATA_TYPES);
        FunctionsAndOperators fao = CoreCalculator.getFunctionsAndOperatorsList(this);
        for (CoreCalculatorElement op : fao.operators) {
            if (Character.isLetter(op.getName().charAt(0))) {
                words.add(op.getName());
            }
        }
        fao.functions.forEach(f -> words.add(f.getName()));
        return words;
    }

    /**
     * The translator of the words: this one, the words being the engine's own.
     */
    public NaturalTokensTranslator getTranslator() {
        return this;
    }

    public boolean checkIfIsDatatype(String word) {
        return DATA_TYPES.contains(word);
    }
}
