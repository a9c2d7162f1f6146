/*
 * Drives the real Editor window and its ProblemEditor panel. Work is done on the Swing event
 * thread, private fields are reached by reflection, and buttons, focus-lost and mouse handlers are
 * invoked directly. Messages meant for the user are caught through a handler on the application
 * logger. Each test begins with two saved programs, countdown and sum, in a temporary folder the
 * editor opens. Tests that publish start a real server, as ServerJobsTest does, and close restores
 * Config. Jobs that run in the background are awaited with waitFor, which polls for up to about 30
 * seconds.
 */
package ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Services.Config;
import Services.Server;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ui.AlgorithmiLogger;
import ui.components.FProgressBar;
import ui.dialogs.FMessages;
import ui.editor.problemEditor.ProblemEditor;
import ui.flowchart.expression.autoComplete.SuggestionLabel;

/**
 * The editor's jobs, run through the real window and problem panel (needs a display: xvfb-run).
 */
class EditorJobsTest {

    /**
     * Messages may arrive from worker threads while a test streams over the list; this list type
     * allows that without locking.
     */
    static final List<String> messages = new CopyOnWriteArrayList<>();

    @TempDir
    Path dir;
    Editor editor;
    ProblemEditor panel;
    ServerSocket server;
    /**
     * Read when the test instance is made, before startServer changes them, so close can put them
     * back.
     */
    final String files = Config.SERVER_FILES;
    final String secure = Config.SERVER_SECURE;
    final int port = Config.SERVER_PORT;

    @BeforeAll
    static void logMessages() {
        // Set before any editor opens; the tests then see what would be shown through the handler
        // added below.
        System.setProperty(FMessages.LOG_ONLY, "true");
        AlgorithmiLogger.getLogger().addHandler(new Handler() {
            public void publish(LogRecord r) {
                // String.valueOf turns a null message into "null" instead of failing.
                messages.add(String.valueOf(r.getMessage()));
            }
            public void flush() {
            }
            public void close() {
            }
        });
    }

    @BeforeEach
    void open() throws Exception {
        // Cleared so a wait for a message only sees this test's messages.
        messages.clear();
        // Countdown is worth 7.5 points and Sum 2; each program is its own solver, and the editor
        // opens countdown first.
        prog("countdown.prog", "Countdown", 5, 7.5, "{3..6}", "read n", "while n > 0", "write n", "n <- n - 1", "endwhile");
        prog("sum.prog", "Sum", 1, 2, "{1..9}\n{1..9}", "read a", "read b", "write a + b");
        UserName teacher = new UserName("T1", "t@school.example", "Teacher", "eng", true);
        // The window is built on the event thread; invokeAndWait returns only once editor is
        // assigned, so it can be searched next.
        SwingUtilities.invokeAndWait(() -> {
            editor = new Editor(teacher, dir.toString());
            editor.setVisible(true);
        });
        // The first ProblemEditor found in the window's component tree.
        panel = find(editor.getContentPane(), ProblemEditor.class);
    }

    @AfterEach
    void close() throws Exception {
        // Only the publishing tests start a server, so only they have settings to restore.
        SwingUtilities.invokeAndWait(editor::dispose);
        if (server != null) {
            server.close();
            Config.SERVER_FILES = files;
            Config.SERVER_SECURE = secure;
            Config.SERVER_PORT = port;
        }
    }

    @Test
    void fieldEditsChangeTheProblemAndSaveWritesIt() throws Exception {
        Program p = editor.myProgram;
        // a problem past its limit gets a new window from today at midnight
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(p.myProblem.examDateBegin);
        assertEquals(0, begin.get(Calendar.HOUR_OF_DAY));

        // type also fires the focus-lost handler, which is what copies each field into the
        // problem.
        type("txtTitle", "Count down");
        type("txtDescription", "From n to 1");
        type("txtCopyright", "(c) School");
        type("txtPoints", "8.5");
        type("txtVideo", "http://video.example/1");
        type("txtProblemID", "WS");
        // Reflection needs the field's exact name, lstDificulty.
        JComboBox<String> dificulty = get(panel, "lstDificulty");
        JTextPane code = get(editor, "txtCode");
        SwingUtilities.invokeAndWait(() -> {
            // Index 4 is expected to be stored as dificulty 4.
            dificulty.setSelectedIndex(4);
            code.setText("read n\nwrite n * 2");
        });
        // Saving writes to the file the program was opened from, read back next.
        clickSave();

        Program saved = ProgramFile.loadFromFile(p.fileName);
        assertEquals(List.of("read n", "write n * 2"), saved.code);
        Problem q = saved.myProblem;
        assertEquals(List.of("Count down", "From n to 1", "(c) School", "http://video.example/1", "WS"),
                List.of(q.title, q.description, q.copyright, q.videoDemoURL, q.problemID));
        assertEquals(8.5, q.getMaximumPoints());
        assertEquals(4, q.dificulty);
    }

    @Test
    void problemImageAndSheetImageFromTheClipboard() throws Exception {
        // The clipboard holds a 40 by 30 image; btImage makes it the problem's image.
        copyImage();
        click("btImage");
        assertEquals(40, editor.myProgram.myProblem.getImage().getIconWidth());
        copyImage();
        click("btImageExerciseSheet");
        // btImageExerciseSheet writes the clipboard image to the file ProblemEditor.imageExercises
        // inside the editor's folder.
        assertEquals(40, ImageIO.read(dir.resolve(ProblemEditor.imageExercises).toFile()).getWidth());
    }

    @Test
    void plusMinusAndRecalculateBuildTheExamples() throws Exception {
        // Selecting index 1 shows Sum, as the title field confirms.
        select(1);
        Problem q = editor.myProgram.myProblem;
        assertEquals("Sum", ((JTextComponent) get(panel, "txtTitle")).getText());
        JTextPane template = get(panel, "txtTemplateInput");
        // A template with no range is taken as is: adding "3\n4" gives that input, and the
        // solver's sum gives 7, also shown in the console.
        SwingUtilities.invokeAndWait(() -> template.setText("3\n4"));
        click("btAddInput");
        assertEquals(List.of("{1..9}\n{1..9}", "3\n4"), q.inputTemplate);
        assertEquals(List.of("3\n4"), q.input);
        assertEquals("7", q.outputTeacher.get(0).trim());
        assertEquals("7", output().trim());

        JList<String> templates = get(panel, "lstInputTemplate");
        // The second template, the one just added, is selected and removed.
        SwingUtilities.invokeAndWait(() -> templates.setSelectedIndex(1));
        click("btRemoveInput");
        assertEquals(List.of("{1..9}\n{1..9}"), q.inputTemplate);

        // With one template left, recalculating draws one new input in the background; the status
        // text says when it is done.
        click("btRecalculateInput");
        JLabel status = get(panel, "lblStatus");
        waitFor(() -> status.getText().equals("IO simulation completed"));
        assertEquals(1, q.input.size());
        String[] ab = q.input.get(0).split("\n");
        // Here the stored output is compared exactly, without trimming, to a + b.
        assertEquals(Integer.parseInt(ab[0]) + Integer.parseInt(ab[1]) + "", q.outputTeacher.get(0));
    }

    @Test
    void programToSolverAndSolverToProgram() throws Exception {
        Program p = editor.myProgram;
        // The input 3 with countdown's output "3\n2\n1" is set up, then the program's code is
        // replaced.
        p.myProblem.input.add("3");
        p.myProblem.outputTeacher.add("3\n2\n1");
        p.code = new ArrayList<>(List.of("read n", "write n * n"));
        // The program's code becomes the solver's, and the stored input is run again in the
        // background until the status reads "Done !".
        click("btSolverToProblem");
        JLabel status = get(panel, "lblStatus");
        waitFor(() -> status.getText().equals("Done !"));
        assertEquals(List.of("read n", "write n * n"), p.myProblem.getSolver().code);
        // the stored example is run again by the new solver
        assertEquals(List.of("3"), p.myProblem.input);
        assertEquals("9", p.myProblem.outputTeacher.get(0).trim());

        p.code = new ArrayList<>(List.of("write 0"));
        // The reverse copy puts the solver's code back into the program and into the code pane.
        click("btProblemToSolver");
        assertEquals(List.of("read n", "write n * n"), p.code);
        JTextPane code = get(editor, "txtCode");
        assertEquals("read n\nwrite n * n", code.getText());
    }

    @Test
    void clickingAnExampleOrATemplateShowsItInTheConsole() throws Exception {
        Program p = editor.myProgram;
        // Two templates that are plain inputs, with matching examples and outputs 3 and 10.
        p.myProblem.inputTemplate.set(0, "1\n2");
        p.myProblem.inputTemplate.add("5\n5");
        p.myProblem.input.addAll(List.of("1\n2", "5\n5"));
        p.myProblem.outputTeacher.addAll(List.of("3", "10"));
        SwingUtilities.invokeAndWait(() -> panel.displayProblem(p));
        JList<String> examples = get(panel, "lstInput");
        JList<String> templates = get(panel, "lstInputTemplate");

        SwingUtilities.invokeAndWait(() -> {
            examples.setSelectedIndex(0);
            // One click on the selected first example puts its input in the console, and its
            // output 3 ends the output area.
            clickList(examples, 1);
        });
        assertEquals("1\n2", editor.getConsole().getInput());
        assertTrue(output().endsWith("3"));

        // a template's double click shows that template's example, whatever example is selected
        SwingUtilities.invokeAndWait(() -> {
            examples.setSelectedIndex(1);
            templates.setSelectedIndex(0);
            clickList(templates, 2);
        });
        assertEquals("1\n2", editor.getConsole().getInput());
        assertEquals("3", output());
    }

    @Test
    void updateProblemSetsCopyrightAndLimitOnAllPrograms() throws Exception {
        type("txtCopyright", "(c) School");
        // setText fires no focus handler; the limit is read when the button is pressed.
        setText("txtProblemLimit", "01/02/2031 10:30");
        click("btUpdateProblem");
        // The expected time is parsed in the same form and local time zone as the text typed.
        long limit = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("01/02/2031 10:30").getTime();
        FProgressBar pb = get(panel, "pbRunProblem");
        // The update runs in the background; it is done once the progress bar hides.
        waitFor(() -> !pb.isVisible());
        for (String file : List.of("countdown.prog", "sum.prog")) {
            assertEquals(limit, load(file).myProblem.dateLimitResolution);
            assertEquals("(c) School", load(file).myProblem.copyright);
        }
    }

    @Test
    void updateAllWritesTheWorksheetAndPublishSendsIt() throws Exception {
        startServer();
        // With an empty problem id the update stops with that message and writes nothing: no T1
        // folder, and sum.prog still has its old name.
        type("txtProblemID", "");
        click("btUpdateAll");
        waitFor(() -> messages.stream().anyMatch(m -> m.contains("Nome dos exercicios vazios")));
        assertFalse(Files.exists(dir.resolve("T1")));
        assertTrue(Files.exists(dir.resolve("sum.prog")));

        type("txtProblemID", "WS");
        // With an empty limit the saved programs still get a limit later than now.
        setText("txtProblemLimit", "");
        click("btUpdateAll");
        // T1 is the teacher's class; the bundle is T1/WS.zip.
        waitUntilDone(dir.resolve("T1/WS.zip"));
        // The programs are renamed to the sheet id and numbered in order, so sum.prog becomes
        // WS002.prog.
        assertFalse(Files.exists(dir.resolve("sum.prog")));
        Program second = load("WS002.prog");
        assertEquals(List.of("WS", "WS002.prog", "Sum"), List.of(second.myProblem.problemID, second.myProblem.problemFile, second.myProblem.title));
        assertTrue(second.myProblem.dateLimitResolution > System.currentTimeMillis());
        assertTrue(Files.exists(dir.resolve("T1/exercises/WS/index.html")));
        assertTrue(Files.exists(dir.resolve("T1/exercises/WS/WS002/index.html")));
        List<String> entries = names(Zip.unzipToMemoryFile(dir.resolve("T1/WS.zip").toString()));
        assertTrue(entries.containsAll(List.of("exercises/WS/WS.zip", "exercises/WS/home.html", "solutions/WS/WS001/index.html")));
        // The data record starts with the sheet id and the class.
        assertTrue(data(dir.resolve("T1/WS.zip"), "exercises/WS/data.txt").startsWith("WS;T1;2;0;9.5;6;"));
        JTextArea info = get(panel, "txtHomeworkInfo");
        // 9.5 is the sum of the programs' points, 7.5 and 2.
        waitFor(() -> info.getText().contains("Total Points  9.5"));

        // Publishing sends the bundle to the test server: pages go to www, solutions to secure,
        // and the total appears in the site-wide exercises table.
        click("btPublish");
        Path exercises = dir.resolve("www/exercises.html");
        waitFor(() -> Files.exists(exercises));
        assertTrue(Files.exists(dir.resolve("www/T1/exercises/WS/WS001/index.html")));
        assertTrue(Files.exists(dir.resolve("secure/T1/solutions/WS/WS001/index.html")));
        assertTrue(Files.readString(exercises).contains("<th align=\"center\">9.5</th>"));
    }

    @Test
    void updateExamWritesTheExamOfTheRenumberedProgramsAndPublishSendsIt() throws Exception {
        startServer();
        JTextArea exam = get(panel, "txtExamInfo");
        // A malformed line, a missing NAME and a missing GROUP are refused in turn, each with its
        // own logged message.
        SwingUtilities.invokeAndWait(() -> exam.setText("NAME = EX1\nNOT A LINE"));
        click("btUpdateExam");
        waitFor(() -> messages.stream().anyMatch(m -> m.contains("Erro no WorksheetExam")));
        SwingUtilities.invokeAndWait(() -> exam.setText("CLASS = T1\nSELECTED = {1}"));
        click("btUpdateExam");
        waitFor(() -> messages.stream().anyMatch(m -> m.contains("Nome dos Exames vazios")));
        SwingUtilities.invokeAndWait(() -> exam.setText("NAME = EX1"));
        click("btUpdateExam");
        waitFor(() -> messages.stream().anyMatch(m -> m.contains("Grupos vazios")));
        // None of the refused attempts wrote the class folder.
        assertFalse(Files.exists(dir.resolve("T1")));

        // Program 1 is selected and the group draws one from {2}, so the exam uses both programs.
        SwingUtilities.invokeAndWait(() -> exam.setText("NAME = EX1\nCLASS = T1\nCOPYRIGHT = (c) School\nPOINTS = 10\n"
                + "BEGINS = 01/01/2030 09:00:00\nENDS = 01/01/2030 11:00:00\nDURATION = 2:0:0\nSELECTED = {1}\nGROUP = 1 {2}"));
        click("btUpdateExam");
        Path bundle = dir.resolve("T1/EX1.zip");
        waitUntilDone(bundle);
        assertTrue(data(bundle, "exams/EX1/data.txt").startsWith("EX1;T1;2;0;9.5;"));
        // The nested EX1.zip holds the renumbered copies EX1001 and EX1002.
        assertTrue(names(Zip.unzipToMemoryFile(entry(bundle, "exams/EX1/EX1.zip"))).containsAll(List.of("EX1/EX1001.prog", "EX1/EX1002.prog")));
        // the open programs stay as they were
        assertTrue(editor.getAllOpenPrograms()[0].fileName.endsWith("countdown.prog"));

        click("btPublishExam");
        // Publishing the exam puts its description into the server's private exams folder for T1.
        waitFor(() -> Files.exists(dir.resolve("secure/T1/exams/EX1/" + Config.FILE_EXAM_NAME)));
    }

    @Test
    void typedCodeStaysWithItsProgramWhenAnotherIsSelected() throws Exception {
        Program first = editor.myProgram;
        // Saved first, so the unsaved flag below comes only from the typed text.
        clickSave();
        JTextPane code = get(editor, "txtCode");
        SwingUtilities.invokeAndWait(() -> code.setText("read n\nwrite n * 3"));
        // Switching programs stores the typed text in the first program's code and marks it
        // unsaved; switching back shows the text again.
        select(1);
        assertEquals(List.of("read n", "write n * 3"), first.code);
        assertFalse(first.isSavedInFile());
        select(0);
        assertEquals("read n\nwrite n * 3", code.getText());
    }

    @Test
    void typingAPrefixOffersTheWordAndCtrlSpaceTheVariables() throws Exception {
        JTextPane code = get(editor, "txtCode");
        SwingUtilities.invokeAndWait(() -> {
            // The caret is put at the end so the letters below are typed after the text.
            code.setText("read total\n");
            code.setCaretPosition(code.getDocument().getLength());
        });
        // One letter at a time with pauses, so the suggestion popup can follow the prefix and
        // offer "while".
        for (char c : "whi".toCharArray()) {
            SwingUtilities.invokeAndWait(() -> code.replaceSelection(c + ""));
            Thread.sleep(100);
        }
        waitFor(() -> suggestions().contains("while"));

        SwingUtilities.invokeAndWait(() -> code.replaceSelection("\nwrite to"));
        Thread.sleep(100);
        // The editor's "intel" action is run directly; it must offer total, the variable read on
        // the first line.
        SwingUtilities.invokeAndWait(() -> code.getActionMap().get("intel").actionPerformed(new ActionEvent(code, 0, "")));
        waitFor(() -> suggestions().contains("total"));
    }

    // ---------------------------------------------------------------- helpers

    void prog(String file, String title, int dificulty, double points, String template, String... code) throws Exception {
        // Each test program is its own solver and is saved into the temporary folder for the
        // editor to open.
        Program p = new Program();
        p.code = new ArrayList<>(List.of(code));
        p.myProblem.title = title;
        p.myProblem.dificulty = dificulty;
        p.myProblem.setMaximumPoints(points);
        p.myProblem.inputTemplate.add(template);
        p.myProblem.setSolver(p);
        p.saveInFile(dir.resolve(file).toString());
    }

    Program load(String file) throws Exception {
        return ProgramFile.loadFromFile(dir.resolve(file).toString());
    }

    static void copyImage() {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // The clipboard offers only imageFlavor, and any request gets the same 40 by 30 image.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.imageFlavor};
            }
            public boolean isDataFlavorSupported(DataFlavor f) {
                return DataFlavor.imageFlavor.equals(f);
            }
            public Object getTransferData(DataFlavor f) {
                return img;
            }
        }, null);
    }

    void startServer() throws Exception {
        Config.SERVER_FILES = dir.resolve("www").toString();
        Config.SERVER_SECURE = dir.resolve("secure").toString();
        server = Server.start(0);
        Config.SERVER_PORT = server.getLocalPort();
    }

    void waitUntilDone(Path bundle) throws Exception {
        FProgressBar pb = get(panel, "pbRunProblem");
        // Both must hold: the bundle exists and the progress bar reads "Done!".
        waitFor(() -> Files.exists(bundle) && "Done!".equals(pb.getString()));
    }

    static MemoryFile entry(Path zip, String name) throws Exception {
        for (MemoryFile f : Zip.unzipToMemoryFile(zip.toString())) {
            if (f.getFileName().equals(name)) {
                return f;
            }
        }
        // null when no entry has that name; data would then fail on it.
        return null;
    }

    static String data(Path zip, String name) throws Exception {
        return new String(entry(zip, name).getData(), StandardCharsets.UTF_8);
    }

    static List<String> names(List<MemoryFile> files) {
        return files.stream().map(MemoryFile::getFileName).collect(Collectors.toList());
    }

    List<String> suggestions() {
        List<String> words = new ArrayList<>();
        // Suggestions are shown in windows owned by the editor, so only the visible ones are
        // searched.
        for (Window w : editor.getOwnedWindows()) {
            if (w.isVisible()) {
                collect(w, words);
            }
        }
        return words;
    }

    static void collect(Container c, List<String> words) {
        for (Component x : c.getComponents()) {
            if (x instanceof SuggestionLabel) {
                words.add(((SuggestionLabel) x).getText());
            } else if (x instanceof Container) {
                collect((Container) x, words);
            }
        }
    }

    void select(int index) throws Exception {
        JList<?> list = get(editor, "lstPrograms");
        // Selected on the event thread, as the list's listeners expect.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
    }

    String output() throws Exception {
        JTextArea out = get(editor.getConsole(), "txtOutput");
        return out.getText();
    }

    void click(String button) throws Exception {
        JButton b = get(panel, button);
        SwingUtilities.invokeAndWait(b::doClick);
    }

    void clickSave() throws Exception {
        // Every button labelled Save in the content pane is clicked.
        for (JButton b : findAll(editor.getContentPane(), JButton.class, new ArrayList<>())) {
            if (b.getText().equals("Save")) {
                SwingUtilities.invokeAndWait(b::doClick);
            }
        }
    }

    void setText(String field, String text) throws Exception {
        JTextComponent t = get(panel, field);
        SwingUtilities.invokeAndWait(() -> t.setText(text));
    }

    /** Sets the text and runs the panel's focus-lost handler, as leaving the field does. */
    void type(String field, String text) throws Exception {
        JTextComponent t = get(panel, field);
        SwingUtilities.invokeAndWait(() -> {
            t.setText(text);
            for (FocusListener l : t.getFocusListeners()) {
                // Only listeners whose class name starts with ProblemEditor's are fired, its own
                // or nested ones; Swing's own focus listeners are left alone.
                if (l.getClass().getName().startsWith(ProblemEditor.class.getName())) {
                    l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
                }
            }
        });
    }

    static void clickList(JList<String> list, int clicks) {
        for (MouseListener l : list.getMouseListeners()) {
            if (l.getClass().getName().startsWith(ProblemEditor.class.getName())) {
                // The event has its click count set to clicks, at point (1, 1); only the panel's
                // own mouse listeners get it.
                l.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, clicks, false));
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String field) throws Exception {
        // getDeclaredField finds only fields declared in the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static <T> T find(Container c, Class<T> type) {
        List<T> all = findAll(c, type, new ArrayList<>());
        // The first match in depth-first order, or null when there is none.
        return all.isEmpty() ? null : all.get(0);
    }

    static <T> List<T> findAll(Container c, Class<T> type, List<T> found) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) {
                found.add(type.cast(x));
            }
            // Matches are searched into too, so components nested inside others are found.
            if (x instanceof Container) {
                findAll((Container) x, type, found);
            }
        }
        return found;
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 checks 100 ms apart, about 30 seconds; the final assert reports a condition
        // that never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
