/*
 * Runs small programs through AutoRunProgram. execute returns the output, one line per write, or a
 * text that starts with AutoRunProgram.ERROR. testProgram gives one output per input of the
 * problem, and evaluateProgram gives the share of inputs whose output matches the teacher's. The
 * other tests cover branching, loops, functions called before they are defined, word operators and
 * how read treats numbers and text.
 */
package flowchart.algorithm.run;

import static org.junit.jupiter.api.Assertions.*;

import flowchart.algorithm.Program;

import java.util.List;

import org.junit.jupiter.api.Test;

class AutoRunProgramTest {

    static Program program(String... code) {
        Program p = new Program();
        p.code.addAll(List.of(code));
        return p;
    }

    /**
     * Every run here passes null as the third argument.
     */
    static String run(String input, String... code) {
        return AutoRunProgram.execute(program(code), input, null);
    }

    @Test
    void solverRunGivesItsOutputOrAnError() {
        Program p = new Program();
        Program solver = program("read a", "read b", "write a + b");
        p.myProblem.setSolver(solver);
        // Each write ends with a newline, so 3 + 4 gives "7\n".
        assertEquals("7\n", AutoRunProgram.execute(p.myProblem.getSolver(), "3\n4", null));

        String missingInput = AutoRunProgram.execute(p.myProblem.getSolver(), "3", null);
        assertTrue(missingInput.startsWith(AutoRunProgram.ERROR), missingInput);
        assertTrue(missingInput.contains("line 2"), missingInput);
        // A variable never set, an if with no endif, and a loop whose x only grows must all come
        // back as errors; the endless loop must not hang the test.
        assertTrue(run("", "write y + 1").startsWith(AutoRunProgram.ERROR));
        assertTrue(run("", "if 1 > 0").startsWith(AutoRunProgram.ERROR));
        assertTrue(run("", "x <- 1", "while x > 0", "x <- x + 1", "endwhile").startsWith(AutoRunProgram.ERROR));
    }

    @Test
    void testProgramRunsEachInputOfTheProblem() {
        Program p = program("read n", "write n * 2");
        p.myProblem.input.addAll(List.of("1", "5"));
        // Outputs come back in input order: 1 gives 2 and 5 gives 10.
        assertEquals(List.of("2\n", "10\n"), new AutoRunProgram(p).testProgram(p, null));
    }

    @Test
    void evaluateProgramScoresTheShareOfRightOutputs() {
        Program right = program("read n", "write n * n");
        right.myProblem.input.addAll(List.of("2", "3"));
        // The expected " 9\n" still matches the output "9\n", so leading and trailing whitespace
        // is not counted.
        right.myProblem.outputTeacher.addAll(List.of("4", " 9\n"));
        assertEquals(1.0, AutoRunProgram.evaluateProgram(right));

        Program wrong = program("read n", "write n + n");
        wrong.myProblem.input.addAll(right.myProblem.input);
        wrong.myProblem.outputTeacher.addAll(right.myProblem.outputTeacher);
        // n + n gives 4 for input 2, right, and 6 for input 3, wrong: one of two, or 0.5.
        assertEquals(0.5, AutoRunProgram.evaluateProgram(wrong));

        // With no inputs the score is 0.0.
        assertEquals(0.0, AutoRunProgram.evaluateProgram(program("write 1")));
    }

    @Test
    void ifElseAndWhileChooseTheLinesRun() {
        String[] code = {"read n", "if n > 0", "write \"positive\"", "else", "write \"not positive\"", "endif",
            "i <- 0", "while i < n", "write i", "i <- i + 1", "endwhile", "write \"end\""};
        // For 2 the if branch runs and the loop writes 0 and 1; for -1 the else branch runs and
        // the loop never starts.
        assertEquals("positive\n0\n1\nend\n", run("2", code));
        assertEquals("not positive\nend\n", run("-1", code));
    }

    @Test
    void expressionsCallProgramAndMathFunctionsWithWordOperators() {
        // sum(9, 16) is 25 and its square root prints as "5", with no decimal point; fact(3) is 3
        // * 2 * 1 = 6. Both functions are defined after the lines that call them.
        assertEquals("5\n6\n", run("", "write sqrt(sum(9, 16))", "write fact(3)",
            "function integer sum(integer a, integer b)", "return a + b", "endfunction",
            "function integer fact(integer n)", "if n < 2", "return 1", "endif", "return n * fact(n - 1)", "endfunction"));
        // and, or and not are words; 5 / 2.0 gives 2.5.
        assertEquals("true\nfalse\n2.5\n", run("", "write 1 < 2 and not (2 < 1)", "write false or 3 == 4", "write 5 / 2.0"));
        // A function that reaches endfunction without return gives an error.
        String noReturn = run("", "write f(1)", "function integer f(integer a)", "b <- a", "endfunction");
        assertTrue(noReturn.startsWith(AutoRunProgram.ERROR), noReturn);
    }

    @Test
    void readTakesNumbersAsNumbersAndOtherLinesAsText() {
        // "2" and "0.5" are read as numbers, so a + b * 6 = 2 + 3 = 5 and a + b = 2.5; "12" prints
        // as 12; "ab" stays text, so u + 1 joins to "ab1".
        assertEquals("5\n2.5\n12\nab1\n", run("2\n0.5\n12\nab", "read a", "read b", "read t", "read u",
            "write a + b * 6", "write a + b", "write t", "write u + 1"));
    }
}
