/*
 * Runs a program's text as an interpreter. The constructor trims the lines and then parses them:
 * the main algorithm runs up to the first "function " line, each block's lines are linked in one
 * jump table, and every function goes into a map by name. Each run resets the input, the output
 * and the step count, then walks the main lines with a program counter. CoreCalculator evaluates
 * each expression against a Memory that holds the function map. A call from an expression runs
 * ProgramFunction.invoke, which runs execute again over that function's lines, with the same
 * counter, input and output. A failure becomes a RunException whose message begins with the line's
 * number, and a run gives that message back after ERROR.
 */
package flowchart.algorithm.run;

import core.CoreCalculator;
import core.Memory;
import flowchart.algorithm.Program;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.introspection.JexlMethod;

import ui.components.FProgressBar;

/**
 * Plain stand-in for the real flowchart interpreter: runs a program's code, one instruction a
 * line: "read x", "write expression", "x <- expression", "if condition" / "else" / "endif",
 * "while condition" / "endwhile", and after the main algorithm the functions, "function integer
 * sum(integer a, integer b)" ... "return expression" ... "endfunction". Expressions are
 * evaluated by CoreCalculator.
 */
public class AutoRunProgram {

    /** Start of the text a run gives back when it fails. */
    public static final String ERROR = "ERROR : ";

    /** Instructions one run may execute, so a runaway loop ends. */
    static final int MAX_STEPS = 100000;

    /**
     * Splits a line into its first identifier and the rest. "x <- 3" gives "x", so assignments end
     * up in the default case. An empty line does not match, so it keeps the empty word.
     */
    private static final Pattern WORD = Pattern.compile("^([A-Za-z_]\\w*)\\s*(.*)$");
    private static final Pattern ASSIGN = Pattern.compile("^([A-Za-z_]\\w*)\\s*<-(.*)$");
    /**
     * For "function integer sum(integer a, integer b)", group 1 is "sum" and group 2 is "integer
     * a, integer b". Exactly one word is taken as the return type.
     */
    private static final Pattern FUNCTION = Pattern.compile("^function\\s+\\w+\\s+([A-Za-z_]\\w*)\\s*\\((.*)\\)$");
    private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
    /**
     * A real needs a dot, so "3." and ".5" are reals, while "3" matches INTEGER instead.
     */
    private static final Pattern REAL = Pattern.compile("[-+]?(\\d+\\.\\d*|\\.\\d+)");

    /** A failure of the run; its message says where. */
    private static class RunException extends RuntimeException {

        RunException(String message) {
            super(message);
        }
    }

    /** What execute gives when no return was reached. */
    private static final Object NO_RETURN = new Object();

    private final List<String> lines = new ArrayList<>();
    /** For each if, else, while and endwhile line, the line it jumps to. */
    private final int[] jump;
    private final Map<String, ProgramFunction> functions = new HashMap<>();
    /**
     * The index of the first "function " line, or the number of lines when the program has none.
     * The main algorithm runs from 0 up to this index.
     */
    private int mainEnd;
    /**
     * Stays null when parsing succeeded. Otherwise every run returns ERROR and this text, and
     * nothing is executed.
     */
    private String syntaxError;

    private Iterator<String> input;
    private StringBuilder output;
    /**
     * One counter covers a whole run, including the lines run inside called functions, so the
     * MAX_STEPS limit also stops runaway recursion through loops.
     */
    private int steps;

    public AutoRunProgram(Program p) {
        for (String line : p.code) {
            lines.add(line.trim());
        }
        jump = new int[lines.size()];
        // A syntax error is caught and kept, so building the runner never throws it.
        try {
            parse();
        } catch (RunException e) {
            syntaxError = e.getMessage();
        }
    }

    /**
     * Runs p with the input text, one line a read. Gives the output, or ERROR and the reason.
     */
    public static String execute(Program p, String input, FProgressBar pb) {
        // Each call builds a new runner, so no memory, input or output carries over from an
        // earlier run.
        return new AutoRunProgram(p).run(input);
    }

    /**
     * The output of p for each input of its problem.
     */
    public ArrayList<String> testProgram(Program p, FProgressBar pb) {
        List<String> inputs = p.myProblem.input;
        if (pb != null) {
            pb.setMaximum(inputs.size());
        }
        ArrayList<String> outputs = new ArrayList<>();
        for (int i = 0; i < inputs.size(); i++) {
            outputs.add(execute(p, inputs.get(i), pb));
            if (pb != null) {
                pb.setValue(i + 1);
            }
        }
        return outputs;
    }

    /**
     * The share, 0 to 1, of the problem's inputs whose output, trimmed, is the teacher's, trimmed.
     * 0 when the problem has no input.
     */
    public static double evaluateProgram(Program p) {
        List<String> inputs = p.myProblem.input;
        List<String> expected = p.myProblem.outputTeacher;
        if (inputs.isEmpty()) {
            return 0;
        }
        // Outputs are compared by index with the teacher's outputs. Any input with no expected
        // output counts as wrong, because the total is the number of inputs: 2 matches out of 3
        // inputs give about 0.667.
        ArrayList<String> outputs = new AutoRunProgram(p).testProgram(p, null);
        int right = 0;
        for (int i = 0; i < outputs.size() && i < expected.size(); i++) {
            if (outputs.get(i).trim().equals(expected.get(i).trim())) {
                right++;
            }
        }
        return (double) right / inputs.size();
    }

    private String run(String inputText) {
        if (syntaxError != null) {
            return ERROR + syntaxError;
        }
        // The -1 limit keeps trailing empty lines, so "5\n" gives "5" and then "", and a second
        // read receives an empty text instead of failing. Each read takes the next line.
        input = List.of(inputText.split("\\r?\\n", -1)).iterator();
        output = new StringBuilder();
        steps = 0;
        try {
            execute(0, mainEnd, new Memory(functions));
            return output.toString();
        } catch (RunException e) {
            return ERROR + e.getMessage();
        } catch (StackOverflowError e) {
            return ERROR + "too many nested function calls";
        }
    }

    /**
     * Finds the functions and matches each block's lines: if / else / endif and while / endwhile.
     */
    private void parse() {
        int i = 0;
        while (i < lines.size() && !lines.get(i).startsWith("function ")) {
            i++;
        }
        mainEnd = i;
        // The jump indexes are absolute, so a single array serves the main algorithm and every
        // function.
        matchBlocks(0, mainEnd);
        while (i < lines.size()) {
            String line = lines.get(i);
            if (line.isEmpty()) {
                i++;
                continue;
            }
            Matcher m = FUNCTION.matcher(line);
            if (!m.matches()) {
                throw error(i, "a function was expected here");
            }
            int end = i + 1;
            // A function ends at its first "endfunction". Meeting another header first means this
            // one was never closed.
            while (end < lines.size() && !lines.get(end).equals("endfunction")) {
                if (lines.get(end).startsWith("function ")) {
                    throw error(i, "function without endfunction");
                }
                end++;
            }
            if (end == lines.size()) {
                throw error(i, "function without endfunction");
            }
            List<String> params = new ArrayList<>();
            // Only the last word of each comma-separated part is kept: "integer a, integer b"
            // gives a and b. For "()" the single empty part is skipped, so the function takes no
            // parameters.
            for (String param : m.group(2).split(",")) {
                String[] words = param.trim().split("\\s+");
                if (!words[words.length - 1].isEmpty()) {
                    params.add(words[words.length - 1]);
                }
            }
            // The body runs from the line after the header up to the line before endfunction, so
            // execute stops before reaching endfunction.
            matchBlocks(i + 1, end);
            functions.put(m.group(1), new ProgramFunction(m.group(1), params, i + 1, end));
            i = end + 1;
        }
    }

    private void matchBlocks(int from, int to) {
        Deque<Integer> open = new ArrayDeque<>();
        for (int i = from; i < to; i++) {
            String word = firstWord(lines.get(i));
            switch (word) {
                case "if":
                case "while":
                    open.push(i);
                    break;
                case "else":
                    if (open.isEmpty() || !firstWord(lines.get(open.peek())).equals("if")) {
                        throw error(i, "else without if");
                    }
                    jump[open.pop()] = i;
                    // The else takes its if's place on the stack, so the endif closes the else,
                    // and a second else fails because the top of the stack is no longer an if.
                    open.push(i);
                    break;
                case "endif":
                case "endwhile":
                    String begin = word.equals("endif") ? "if|else" : "while";
                    if (open.isEmpty() || !firstWord(lines.get(open.peek())).matches(begin)) {
                        // Dropping the first three letters turns "endif" into "if" and "endwhile"
                        // into "while" for the message.
                        throw error(i, word + " without " + word.substring(3));
                    }
                    int start = open.pop();
                    jump[start] = i;
                    if (word.equals("endwhile")) {
                        jump[i] = start;
                    }
                    break;
                default:
                    break;
            }
        }
        // Only the block on top of the stack is reported, which is the last one opened that is
        // still unclosed.
        if (!open.isEmpty()) {
            int start = open.pop();
            throw error(start, firstWord(lines.get(start)) + " without end");
        }
    }

    /**
     * Runs lines from..to-1 over mem. Gives the value of the return reached, or NO_RETURN.
     */
    private Object execute(int from, int to, Memory mem) {
        int pc = from;
        while (pc < to) {
            // Every line visited counts as a step, including blank lines, endif and each pass
            // through a loop's while line.
            if (++steps > MAX_STEPS) {
                throw error(pc, "more than " + MAX_STEPS + " instructions run, the program does not end");
            }
            String line = lines.get(pc);
            Matcher m = WORD.matcher(line);
            String word = m.matches() ? m.group(1) : line;
            String rest = m.matches() ? m.group(2).trim() : "";
            try {
                switch (word) {
                    case "read":
                        if (!rest.matches("[A-Za-z_]\\w*")) {
                            throw new RunException("read needs a variable");
                        }
                        if (!input.hasNext()) {
                            throw new RunException("no more input to read");
                        }
                        mem.set(rest, toValue(input.next()));
                        pc++;
                        break;
                    case "write":
                        output.append(format(CoreCalculator.evaluate(rest, mem))).append("\n");
                        pc++;
                        break;
                    case "if":
                    case "while":
                        // A true condition goes to the next line. A false one goes past the jump
                        // target: into the else branch, or past the endif or the endwhile.
                        pc = isTrue(CoreCalculator.evaluate(rest, mem)) ? pc + 1 : jump[pc] + 1;
                        break;
                    case "else":
                        // Reached only after the then-branch has finished, so it skips the whole
                        // else branch to the line after endif.
                        pc = jump[pc] + 1;
                        break;
                    case "endwhile":
                        // Goes back to the while line itself, so the condition is checked again
                        // before each pass.
                        pc = jump[pc];
                        break;
                    case "endif":
                    case "":
                        pc++;
                        break;
                    case "return":
                        if (from == 0) {
                            throw new RunException("return outside a function");
                        }
                        return CoreCalculator.evaluate(rest, mem);
                    default:
                        Matcher assign = ASSIGN.matcher(line);
                        if (!assign.matches()) {
                            throw new RunException("unknown instruction");
                        }
                        mem.set(assign.group(1), CoreCalculator.evaluate(assign.group(2).trim(), mem));
                        pc++;
                        break;
                }
            } catch (RuntimeException e) {
                // Any failure from reading, evaluating or assigning is tagged with this line,
                // unless it already carries the line deeper down where it happened.
                throw failure(pc, e);
            }
        }
        return NO_RETURN;
    }

    private static String firstWord(String line) {
        Matcher m = WORD.matcher(line);
        return m.matches() ? m.group(1) : "";
    }

    private RunException error(int line, String message) {
        // Line numbers are shown counting from 1. The "line " prefix is what failure looks for.
        return new RunException("line " + (line + 1) + " (" + lines.get(line) + "): " + message);
    }

    /**
     * The failure of a line: one that happened deeper, in a called function, is given as it is.
     */
    private RunException failure(int line, RuntimeException e) {
        // A failure from inside a called function may arrive wrapped as a cause. The first message
        // in the chain that already names a line is kept, so the report points at the function's
        // line and not at the line that made the call.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof RunException && t.getMessage().startsWith("line ")) {
                return (RunException) t;
            }
        }
        return error(line, e.getMessage());
    }

    /**
     * A number when the line is one, else the line as text.
     */
    private static Object toValue(String line) {
        String txt = line.trim();
        if (INTEGER.matcher(txt).matches()) {
            // The leading "+" is removed before parsing. A number too long for a long throws, and
            // execute reports that as a failure of the read line.
            long n = Long.parseLong(txt.startsWith("+") ? txt.substring(1) : txt);
            // A value that fits an int stays an Integer, and larger ones become a Long:
            // "5000000000" gives a Long.
            return n == (int) n ? Integer.valueOf((int) n) : Long.valueOf(n);
        }
        if (REAL.matcher(txt).matches()) {
            return Double.valueOf(txt);
        }
        // Text that is not a number keeps its original, untrimmed form.
        return line;
    }

    private static boolean isTrue(Object value) {
        // Numbers and text are not accepted as conditions. Only a Boolean is.
        if (!(value instanceof Boolean)) {
            throw new RunException("the condition is not logic: " + format(value));
        }
        return (Boolean) value;
    }

    /**
     * Whole real numbers are written as integers: 5, not 5.0.
     */
    private static String format(Object value) {
        if ((value instanceof Double || value instanceof Float)) {
            double d = ((Number) value).doubleValue();
            // 5.0 is written as "5" and 2.5 stays "2.5". From 1e15 up, the number keeps Double's
            // own text, such as "1.0E15".
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(value);
    }

    /**
     * A function of the program, called by name from an expression.
     */
    private class ProgramFunction implements JexlMethod {

        private final String name;
        private final List<String> params;
        private final int begin;
        private final int end;

        ProgramFunction(String name, List<String> params, int begin, int end) {
            this.name = name;
            this.params = params;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public Object invoke(Object context, Object... args) {
            if (args.length != params.size()) {
                // A wrong number of arguments is reported on the function's header line.
                throw error(begin - 1, name + " needs " + params.size() + " values, not " + args.length);
            }
            // Each call gets a new memory that holds only its parameters, so it sees none of the
            // caller's variables. The shared function map still lets a function call itself and
            // the others.
            Memory local = new Memory(functions);
            for (int i = 0; i < args.length; i++) {
                local.set(params.get(i), args[i]);
            }
            Object value = execute(begin, end, local);
            if (value == NO_RETURN) {
                // Reaching endfunction with no return is an error, reported on the endfunction
                // line.
                throw error(end, name + " ended without return");
            }
            return value;
        }

        @Override
        public Object tryInvoke(String methodName, Object context, Object... args) {
            // Calls by method name are not supported here: tryInvoke always reports failure. The
            // object is called only through invoke.
            return JexlEngine.TRY_FAILED;
        }

        @Override
        public boolean tryFailed(Object result) {
            return result == JexlEngine.TRY_FAILED;
        }

        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public Class<?> getReturnType() {
            return Object.class;
        }
    }
}
