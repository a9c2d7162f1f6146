package flowchart.function;

import flowchart.shape.Fshape;

/**
 * Plain stand-in for the real flowchart function: the shape that begins a function of the
 * program, built from its definition line, e.g. "function integer sum(integer a, integer b)".
 */
public class Function extends Fshape {

    private final String definition;

    public Function(String definitionLine) {
        String line = definitionLine.trim();
        this.definition = line.startsWith("function ") ? line.substring("function ".length()).trim() : line;
    }

    /**
     * The definition without the word "function", e.g. "integer sum(integer a, integer b)".
     */
    public String getDefinitionWithTypes() {
        return definition;
    }

    /**
     * The shape that begins the function: this one.
     */
    public Fshape getBegin() {
        return this;
    }
}
