package ui.editor;

import core.Memory;
import core.parser.naturalLanguage.NaturalTokensTranslator;

import flowchart.algorithm.Program;
import flowchart.shape.Fshape;
import flowchart.utils.FileUtils;
import flowchart.utils.FluxImage;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import ui.AlgorithmiLogger;
import ui.editor.problemEditor.ProblemEditor;
import ui.flowchart.expression.autoComplete.AutoSuggestor;

/**
 * The editor window. Left, the programs open from one folder; right, the selected program's code
 * (with auto-complete), its flowchart, the teacher's problem panel and the console. Save applies
 * the code text to the program and saves it.
 */
@SuppressWarnings("serial")
public class Editor extends JFrame {

    /**
     * The selected program; the problem panel edits this same one.
     */
    public Program myProgram;
    public UserName user;

    private final DefaultListModel<Program> programs = new DefaultListModel<>();
    private final JList<Program> lstPrograms = new JList<>(programs);
    private final JTextPane txtCode = new JTextPane();
    private final JLabel lblFlowchart = new JLabel();
    private final ProblemEditor problemEditor = new ProblemEditor();
    private final Console console = new Console();
    private final JTabbedPane tabs = new JTabbedPane();
    private final AutoSuggestor autoSuggestor;

    /**
     * Usage: Editor userFile programsFolder. Opens every .prog of the folder for the user.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: ui.editor.Editor <user file> <programs folder>");
            return;
        }
        SwingUtilities.invokeLater(() -> {
            try {
                new Editor(UserName.load(args[0]), args[1]).setVisible(true);
            } catch (Exception e) {
                AlgorithmiLogger.logException(args[0], e);
                System.exit(1);
            }
        });
    }

    public Editor(UserName user, String programsFolder) {
        super(EditorI18N.get("EDITOR.title") + " - " + programsFolder);
        this.user = user;
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        lstPrograms.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // An unsaved program is marked with *.
                Program p = (Program) value;
                String name = (p.isSavedInFile() ? "" : "* ") + FileUtils.getFileFromPath(p.fileName);
                return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
            }
        });
        lblFlowchart.setVerticalAlignment(JLabel.TOP);
        JScrollPane spPrograms = new JScrollPane(lstPrograms);
        spPrograms.setPreferredSize(new Dimension(180, 600));

        // The code pane sits in a panel so long lines are not wrapped; AutoSuggestor looks for
        // the scroll pane above that panel.
        txtCode.setFont(new Font("Monospaced", Font.BOLD, 16));
        JPanel pnCode = new JPanel(new BorderLayout());
        pnCode.add(txtCode, BorderLayout.CENTER);
        tabs.addTab(EditorI18N.get("EDITOR.tab.code"), new JScrollPane(pnCode));
        tabs.addTab(EditorI18N.get("EDITOR.tab.flowchart"), new JScrollPane(lblFlowchart));
        tabs.addTab(EditorI18N.get("EDITOR.tab.problem"), problemEditor);
        tabs.addTab(EditorI18N.get("EDITOR.tab.console"), console);

        JButton btSave = new JButton(EditorI18N.get("EDITOR.save"));
        btSave.addActionListener(e -> save());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(btSave);

        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, spPrograms, tabs), BorderLayout.CENTER);
        setSize(1280, 800);

        // Attached once the pane is in the window, as AutoSuggestor needs.
        autoSuggestor = new AutoSuggestor(txtCode, Color.BLACK, Color.GRAY, Color.WHITE,
                Color.BLUE, new Color(220, 230, 255), Color.BLACK,
                Color.BLUE, new Color(180, 200, 255), Color.BLACK, 1.0f);
        autoSuggestor.setDictionary(new NaturalTokensTranslator());
        // The popup must not take the keys from the code pane when it shows.
        autoSuggestor.getAutoSuggestionPopUpWindow().setAutoRequestFocus(false);
        autoSuggestor.setAutoSugestorEventListener(() -> {
            if (myProgram != null) {
                // The variables and functions of the code as typed, saved or not.
                Program typed = myProgram.getClone();
                typed.code = getCodeLines();
                autoSuggestor.updateWithMemory(new Memory(typed), typed);
            }
        });

        lstPrograms.addListSelectionListener(e -> {
            Program p = lstPrograms.getSelectedValue();
            if (!e.getValueIsAdjusting() && p != null && p != myProgram) {
                select(p);
            }
        });

        loadPrograms(programsFolder);
        problemEditor.setEditor(this);
        problemEditor.I18N();
        if (!programs.isEmpty()) {
            lstPrograms.setSelectedIndex(0);
        }
    }

    private void select(Program p) {
        // The code typed for the program left stays with it, unsaved until Save.
        if (myProgram != null && !txtCode.getText().equals(String.join("\n", myProgram.code))) {
            myProgram.code = getCodeLines();
            myProgram.setIsSavedInFile(false);
        }
        myProgram = p;
        showDisplayProgram(p);
        problemEditor.displayProblem(p);
    }

    private List<String> getCodeLines() {
        return new ArrayList<>(Arrays.asList(txtCode.getText().split("\n")));
    }

    /**
     * Applies the code text to the selected program and saves it.
     */
    private void save() {
        if (myProgram == null) {
            return;
        }
        myProgram.code = getCodeLines();
        myProgram.saveNow();
        lstPrograms.repaint();
        showDisplayProgram(myProgram);
    }

    /**
     * Replaces the open programs by the .prog files of the folder, in file-name order.
     */
    private void loadPrograms(String folder) {
        List<Program> loaded = new ArrayList<>();
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(".prog"));
        if (files != null) {
            for (File file : files) {
                try {
                    loaded.add(ProgramFile.loadFromFile(file.getPath()));
                } catch (Exception e) {
                    AlgorithmiLogger.logException(file.getPath(), e);
                }
            }
        }
        Collections.sort(loaded);
        programs.clear();
        loaded.forEach(programs::addElement);
    }

    /**
     * Brings the console into view.
     */
    public void displayConsole() {
        onEdt(() -> tabs.setSelectedComponent(console));
    }

    /**
     * A new array each call, in list order.
     */
    public Program[] getAllOpenPrograms() {
        Program[] open = new Program[programs.size()];
        programs.copyInto(open);
        return open;
    }

    public Console getConsole() {
        return console;
    }

    public UserName getUser() {
        return user;
    }

    /**
     * Shows the program's code and flowchart.
     */
    public void showDisplayProgram(Program p) {
        onEdt(() -> {
            txtCode.setText(String.join("\n", p.code));
            txtCode.setCaretPosition(0);
            // Setting the text is not typing: no suggestions.
            autoSuggestor.hide();
            lblFlowchart.setIcon(FluxImage.getImageIcon(p, Fshape.getStaticZoom()));
        });
    }

    /**
     * Selects the program in the list and shows it.
     */
    public void showProgram(Program p) {
        onEdt(() -> {
            lstPrograms.setSelectedValue(p, true);
            showDisplayProgram(p);
        });
    }

    /**
     * Reopens the programs of the folder (their names change when a sheet is renumbered), keeping
     * the selection on the program of the same file when there is one.
     */
    public void updateFileList(String folder) {
        onEdt(() -> {
            String selected = myProgram == null ? "" : myProgram.fileName;
            myProgram = null;
            loadPrograms(folder);
            int index = 0;
            for (int i = 0; i < programs.size(); i++) {
                if (new File(programs.get(i).fileName).equals(new File(selected))) {
                    index = i;
                }
            }
            lstPrograms.clearSelection();
            if (!programs.isEmpty()) {
                lstPrograms.setSelectedIndex(index);
            }
        });
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
