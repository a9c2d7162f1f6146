/*
 * Covers the program model: saving and loading a program with its problem and solver, refusing
 * text that is not a program, clones that share nothing with the original, inputs drawn from range
 * templates, and zips written to disk and read back.
 */
package flowchart.algorithm;

import static org.junit.jupiter.api.Assertions.*;

import flowchart.utils.ProgramFile;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramTest {

    @TempDir
    Path dir;

    /**
     * Each line of the template is a range, so an input is one number in 1..3 and one in -2..-1;
     * the solver is a separate program that adds them.
     */
    static Program sumProgram() {
        Program p = new Program();
        p.myProblem.title = "Sum";
        p.myProblem.inputTemplate.add("{1..3}\n{-2..-1}");
        p.myProblem.setMaximumPoints(2.5);
        Program solver = new Program();
        solver.code.addAll(List.of("read a", "read b", "write a + b"));
        p.myProblem.setSolver(solver);
        return p;
    }

    @Test
    void savedProgramLoadsBackWithItsCodeAndProblem() throws Exception {
        Program p = sumProgram();
        p.code.add("write 1");
        // Folder a/ does not exist yet in the temporary folder, so saving must create it.
        String file = dir.resolve("a/Sum001.prog").toString();
        p.saveInFile(file);

        Program back = Program.loadProgram(file);
        assertEquals(List.of("write 1"), back.code);
        assertEquals("Sum", back.myProblem.title);
        assertEquals(2.5, back.myProblem.getMaximumPoints());
        assertEquals(List.of("read a", "read b", "write a + b"), back.myProblem.getSolver().code);
        // The loaded program remembers the path it came from.
        assertEquals(file, back.fileName);
    }

    @Test
    void textThatIsNotAProgramIsRefused() {
        // Both a plain word and a bracketed list are refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ProgramFile.buildFromTokens("hello"));
        assertThrows(IllegalArgumentException.class, () -> ProgramFile.buildFromTokens("[1,2]"));
    }

    @Test
    void cloneAndRestartLeaveTheOriginal() {
        Program p = sumProgram();
        p.code.add("write 1");
        Program clone = p.getClone();
        // restart clears the clone's code and its solver's code; none of this, nor the added
        // input, may reach the original.
        clone.restart();
        clone.myProblem.input.add("x");
        assertTrue(clone.code.isEmpty());
        assertTrue(clone.myProblem.getSolver().code.isEmpty());
        assertEquals(List.of("write 1"), p.code);
        assertEquals(3, p.myProblem.getSolver().code.size());
        assertTrue(p.myProblem.input.isEmpty());
    }

    @Test
    void templatesExpandToNumbersInRange() {
        Program p = sumProgram();
        p.myProblem.outputTeacher.add("old");
        // Inputs are random, so 50 draws are checked; each input is one text with one number per
        // line.
        for (int i = 0; i < 50; i++) {
            p.myProblem.generateRandomInputsFromTemplates();
            String[] lines = p.myProblem.input.get(0).split("\n");
            int a = Integer.parseInt(lines[0]);
            int b = Integer.parseInt(lines[1]);
            assertTrue(a >= 1 && a <= 3 && b >= -2 && b <= -1, a + " " + b);
        }
        // Drawing new inputs leaves no teacher output behind, so the stale "old" is gone.
        assertTrue(p.myProblem.outputTeacher.isEmpty());
    }

    @Test
    void zipKeepsNamedEntries() throws Exception {
        // zipTo writes the zip, creating out/, and also returns it; the file read back keeps both
        // entries in order.
        MemoryFile zip = Zip.zipTo(List.of(new MemoryFile("one", "d/x.txt"), new MemoryFile("e/y.bin", new byte[] { 1, 2 })),
                dir.resolve("out/all.zip").toString());
        List<MemoryFile> files = Zip.unzipToMemoryFile(dir.resolve("out/all.zip").toString());
        assertEquals(2, files.size());
        assertEquals("d/x.txt", files.get(0).getFileName());
        assertEquals("one", new String(files.get(0).getData()));
        // The returned zip holds the same bytes as the one on disk.
        assertArrayEquals(new byte[] { 1, 2 }, Zip.unzipToMemoryFile(zip).get(1).getData());
    }
}
