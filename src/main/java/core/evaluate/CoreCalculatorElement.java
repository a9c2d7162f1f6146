package core.evaluate;

import java.util.List;

/**
 * Plain stand-in for the real flowchart engine's calculator element: a function or operator the
 * calculator accepts, by its name.
 */
public class CoreCalculatorElement {

    private final String name;

    public CoreCalculatorElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * True when word is the name of an element of the list.
     */
    public static boolean contains(List<CoreCalculatorElement> list, String word) {
        for (CoreCalculatorElement element : list) {
            if (element.name.equals(word)) {
                return true;
            }
        }
        return false;
    }
}
