package core;

import flowchart.algorithm.Program;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.introspection.JexlMethod;

/**
 * Plain stand-in for the real flowchart engine's memory: the variables of a running algorithm,
 * by name, in the order they were made. The program's own functions are seen beside them, so an
 * expression can call them.
 */
public class Memory implements JexlContext {

    /** "read x" or "x <- expression": the variable is group 1 or 2. */
    private static final Pattern VARIABLE_LINE = Pattern.compile("^\\s*(?:read\\s+([A-Za-z_]\\w*)\\s*|([A-Za-z_]\\w*)\\s*<-.*)$");

    /**
     * A variable of the memory.
     */
    public static class Variable {

        private final String name;
        private Object value;

        Variable(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final Map<String, Variable> mem = new LinkedHashMap<>();
    private final Map<String, ? extends JexlMethod> functions;

    public Memory() {
        this(Collections.emptyMap());
    }

    /**
     * A memory that sees the given functions of the program, by name.
     */
    public Memory(Map<String, ? extends JexlMethod> functions) {
        this.functions = functions;
    }

    /**
     * Declares, with no value, every variable the program's code reads or assigns.
     */
    public Memory(Program p) {
        this();
        for (String line : p.code) {
            Matcher m = VARIABLE_LINE.matcher(line);
            if (m.matches()) {
                String name = m.group(1) != null ? m.group(1) : m.group(2);
                mem.computeIfAbsent(name, Variable::new);
            }
        }
    }

    public boolean isEmpty() {
        return mem.isEmpty();
    }

    public Collection<Variable> getMem() {
        return mem.values();
    }

    /**
     * The value of a variable or else the program function of that name.
     */
    @Override
    public Object get(String name) {
        Variable var = mem.get(name);
        return var != null ? var.value : functions.get(name);
    }

    @Override
    public void set(String name, Object value) {
        mem.computeIfAbsent(name, Variable::new).value = value;
    }

    @Override
    public boolean has(String name) {
        return mem.containsKey(name) || functions.containsKey(name);
    }
}
