/*
 * Provides the Swing panel where a teacher edits the problem attached to the program open in an
 * Editor, and turns every open program into a numbered homework sheet or an exam. setEditor must
 * run before I18N, displayProblem or any handler, because nearly all of them read the shared
 * Editor and its Program through the editor and myProgram fields. displayProblem copies the
 * problem's fields into the form; focus-lost and action handlers write single fields back and mark
 * the program unsaved. The batch handlers run on new threads, rewrite each open program's problem
 * and pass the set to ExerciseSheetHtml or ExamSheetHtml, while the publish handlers send an
 * already built zip to the server. Sample data lives in the problem's inputTemplate, input and
 * outputTeacher lists, which the add, remove and rerun handlers change by running the solver.
 */
package ui.editor.problemEditor;

import Services.Config;
import Services.problems.exams.WorksheetExam;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.algorithm.run.AutoRunProgram;
import flowchart.shape.Fshape;
import flowchart.utils.FileUtils;
import flowchart.utils.FluxImage;
import flowchart.utils.UserName;
import flowchart.utils.image.ImageUtils;
import flowchart.utils.zip.MemoryFile;

import i18n.utils.EditorI18N;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.border.TitledBorder;

import server.AlgorithmiRemote;

import ui.AlgorithmiLogger;
import ui.dialogs.FMessages;
import ui.editor.Editor;
import ui.editor.evaluate.ProblemInfo;

import utils.DateUtils;

@SuppressWarnings("serial")
public class ProblemEditor extends javax.swing.JPanel {

    /**
     * File name of the sheet's cover image, appended to the folder of a program's file.
     * displayProblem, btUpdateAll and btUpdateExam read that file, and btImageExerciseSheet writes
     * it. The field is public, static and not final, so changing it changes the path for every
     * panel.
     */
    public static String imageExercises = "folder.jpg";
    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance; the
     * background threads in btUpdateAll and updateProblem parse with it while the event thread
     * formats with it. The pattern is two-digit day, month, four-digit year, then 24-hour hour and
     * minute, and it is the same text that displayProblem writes into txtProblemLimit.
     */
    static ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd/MM/yyyy HH:mm"));
    static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
    /**
     * The program whose problem the form edits. setEditor takes it from the editor and
     * displayProblem replaces it. The field handlers write into myProgram.myProblem, so a handler
     * that fires before setEditor fails with a NullPointerException.
     */
    Program myProgram;
    /**
     * Source of the logged-in user, the console, the list of open programs and the redraw calls
     * that this panel uses.
     */
    Editor editor;
    ArrayList<String> dificulty;

    /**
     * Builds the components only. The editor and myProgram fields stay null until setEditor, and
     * I18N reads editor.getUser(), so setEditor must be called first.
     */
    public ProblemEditor() {
        this.initComponents();
    }

    /**
     * Replaces the placeholder texts of the labels with localized strings and loads each button's
     * resource under its key. It then fills txtExamInfo with the WorksheetExam model for the
     * current user. Any exception is logged, reported in a dialog and then rethrown, so the caller
     * also sees the failure.
     */
    public void I18N() {
        try {
            this.lblID.setText(EditorI18N.get("PROBLEM.ID"));
            this.lblDateLimit.setText(EditorI18N.get("PROBLEM.date.valide"));
            this.lblClassification.setText(EditorI18N.get("PROBLEM.classification"));
            this.lblCopyright.setText(EditorI18N.get("PROBLEM.copyright"));
            this.lblPoints.setText(EditorI18N.get("PROBLEM.points"));
            // The combo gets its items from ProblemInfo, so the selected index is the numeric
            // difficulty that displayProblem selects and lstDificultyActionPerformed stores.
            this.lstDificulty.setModel(ProblemInfo.getModelDificulty());
            EditorI18N.loadResource(btRecalculateInput, "PROBLEM_EDITOR.button.runIO", 48);
            EditorI18N.loadResource(btPublish, "PROBLEM_EDITOR.problem.sendToServer", 48);
            EditorI18N.loadResource(btSolverToProblem, "PROBLEM_EDITOR.problem.getSolverFromProblem", 48);
            EditorI18N.loadResource(btProblemToSolver, "PROBLEM_EDITOR.problem.setSolverFromProblem", 48);
            EditorI18N.loadResource(btUpdateProblem, "PROBLEM_EDITOR.problem.updateProgram", 48);
            EditorI18N.loadResource(btUpdateAll, "PROBLEM_EDITOR.problem.updateAll", 48);
            EditorI18N.loadResource(btImageExerciseSheet, "PROBLEM_EDITOR.problem.imageExerciseSheet", 48);
            EditorI18N.loadResource(btUpdateExam, "PROBLEM_EDITOR.problem.updateAll", 48);
            EditorI18N.loadResource(btPublishExam, "PROBLEM_EDITOR.problem.sendToServer", 48);
            EditorI18N.loadResource(btAddInput, "PROBLEM_EDITOR.problem.input.add", 24);
            EditorI18N.loadResource(btRemoveInput, "PROBLEM_EDITOR.problem.input.remove", 24);

            // Reads the user through the editor field. If setEditor has not run, the
            // NullPointerException raised here goes through the catch block below.
            txtExamInfo.setText(WorksheetExam.getModel(editor.getUser()));

        } catch (Exception e) {
            AlgorithmiLogger.getLogger().log(Level.SEVERE, null, e);
            FMessages.showMessage(this, "PROBLEMA Erro na leitura da internacionalização");
            // Java's precise rethrow lets this compile without a throws clause, because the try
            // block can only throw unchecked exceptions.
            throw e;
        }
    }

    /**
     * The panel adopts the program the editor currently holds as the one it edits. Later,
     * displayProblem can point myProgram at another program.
     */
    public void setEditor(Editor edt) {
        this.editor = edt;
        this.myProgram = editor.myProgram;
    }

    /**
     * Fills every field of the form from prog's problem. It can also move the problem's dates
     * forward and mark the problem as the teacher's, and it ends by rebuilding the input lists.
     * The cover image and the class code come from the program's folder and the editor's user, not
     * from the problem.
     */
    public void displayProblem(Program prog) {
        // A second display of the program already shown is skipped unless its problem belongs to a
        // teacher. The setUser below makes the problem a teacher's, so once shown here, later
        // calls refresh every field.
        if (myProgram == prog && !myProgram.myProblem.getUser().isTeacher()) {
            return;
        }
        // The class code is taken from the editor's user and not from the problem, so it is the
        // same whichever program is shown.
        txtProblemCODE.setText(editor.user.getCode());
        // The cover image is looked up in the folder of prog's file. When that file is missing,
        // the button keeps whatever icon it already had.
        File img = new File(FileUtils.getFullPath(prog.fileName) + ProblemEditor.imageExercises);
        if (img.exists()) {
            ImageIcon imag = new ImageIcon(img.getAbsolutePath());
            // Scales the image to the button's current size. The stored file is not changed.
            btImageExerciseSheet.setIcon(ImageUtils.resizeProportional(imag, btImageExerciseSheet.getWidth(), btImageExerciseSheet.getHeight()));
        }

        this.myProgram = prog;
        myProgram.myProblem.setUser(UserName.TEACHER);
        this.txtProblemID.setText(myProgram.myProblem.problemID);
        this.txtProblemCODE.setText(editor.user.getCode());
        // JComboBox fires its action event on setSelectedIndex, so lstDificultyActionPerformed
        // runs and marks the program unsaved. An index outside -1 to itemCount-1 makes the combo
        // throw IllegalArgumentException.
        this.lstDificulty.setSelectedIndex(myProgram.myProblem.dificulty);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // A limit that has already passed is moved to a default window, unless the problem comes
        // from an evaluation. Example: shown at 15:20 on day D, examDateBegin becomes D at 00:00,
        // and both dateLimitResolution and examDateEnd become D+8 at 00:00.
        if (myProgram.myProblem.dateLimitResolution < calendar.getTimeInMillis() && !myProgram.myProblem.isFromEvaluation()) {
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            myProgram.myProblem.examDateBegin = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, 8);
            myProgram.myProblem.dateLimitResolution = calendar.getTimeInMillis();
            myProgram.myProblem.examDateEnd = calendar.getTimeInMillis();
            // The calendar now holds midnight of D+8, so setting the hour gives D+8 at 01:00.
            // examTimeLimit therefore receives an absolute timestamp.
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            myProgram.myProblem.examTimeLimit = calendar.getTimeInMillis();
        }

        // A demonstration problem shows the current time in the form, and its stored limit is left
        // as it is.
        if (myProgram.myProblem.isDemonstration()) {
            this.txtProblemLimit.setText(dateFormat.get().format(new Date()));
        } else {
            this.txtProblemLimit.setText(dateFormat.get().format(new Date(myProgram.myProblem.dateLimitResolution)));
        }
        this.txtCopyright.setText(myProgram.myProblem.copyright);
        this.txtTitle.setText(myProgram.myProblem.title);
        this.txtDescription.setText(myProgram.myProblem.description);

        this.txtVideo.setText(myProgram.myProblem.videoDemoURL);
        // The number is turned into text by string concatenation, and txtPointsFocusLost parses it
        // back with Double.valueOf.
        this.txtPoints.setText(myProgram.myProblem.getMaximumPoints() + "");
        // Any failure while getting or scaling the problem's image, such as a problem with no
        // image, leaves the button without an icon instead of stopping the display.
        try {
            this.btImage.setIcon(ImageUtils.resizeProportional(myProgram.myProblem.getImage(), this.btImage.getWidth(), this.btImage.getHeight()));
        } catch (Exception e) {
            this.btImage.setIcon(null);
        }

        // Draws the solver program at the zoom that Fshape reports. btSolverToProblem draws the
        // same label with a fixed zoom of 14.
        this.lblInfoProgram.setIcon(FluxImage.getImageIcon(myProgram.myProblem.getSolver().getClone(), Fshape.getStaticZoom()));
        this.lblInfoProgram.setText("");

        displayIO();
    }

    /**
     * Rebuilds both lists from the problem: one "Input n" entry per template and one "Example n"
     * entry per input, numbered from 1. The last entry of each list is selected, and the console's
     * input and text are cleared. Example: with three templates and two inputs, "Input 3" and
     * "Example 2" end up selected.
     */
    private void displayIO() {
        DefaultListModel<String> modelT = new DefaultListModel<>();
        for (int i = 0; i < this.myProgram.myProblem.inputTemplate.size(); i++) {
            modelT.addElement("Input " + (i + 1));
        }
        this.lstInputTemplate.setModel(modelT);
        if (modelT.size() > 0) {
            // Selecting a template fires lstInputTemplateValueChanged, which copies that template
            // into txtTemplateInput. That is why only the empty case needs to clear the pane by
            // hand.
            this.lstInputTemplate.setSelectedIndex(modelT.size() - 1);
        } else {
            this.txtTemplateInput.setText("");
        }

        DefaultListModel<String> model = new DefaultListModel<>();
        for (int i = 0; i < this.myProgram.myProblem.input.size(); i++) {
            model.addElement("Example " + (i + 1));
        }
        this.lstInput.setModel(model);
        // The console is emptied before the example is selected. lstInput has only a mouse
        // listener, so selecting an example in code does not print it.
        this.editor.getConsole().setInput("");
        this.editor.getConsole().clear();
        if (model.size() > 0) {
            this.lstInput.setSelectedIndex(model.size() - 1);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.WARNING: Do NOT modify this
     * code. The content of this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form: every component is created first, then configured and nested. Each name
        // must match the variables block further down, because the handlers reach the components
        // through those fields.
        jScrollPane3 = new javax.swing.JScrollPane();
        jPanel14 = new javax.swing.JPanel();
        pnEvaluation = new javax.swing.JPanel();
        pnSolver = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        lblInfoProgram = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        pnIO = new javax.swing.JPanel();
        pnListInput = new javax.swing.JPanel();
        pnInputList = new javax.swing.JPanel();
        spInput = new javax.swing.JScrollPane();
        panelToavoidWrapWords1 = new javax.swing.JPanel();
        txtTemplateInput = new javax.swing.JTextPane();
        jPanel10 = new javax.swing.JPanel();
        jPanel15 = new javax.swing.JPanel();
        btAddInput = new javax.swing.JButton();
        btRemoveInput = new javax.swing.JButton();
        jScrollPane5 = new javax.swing.JScrollPane();
        lstInputTemplate = new javax.swing.JList<>();
        jPanel16 = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        btRecalculateInput = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        lstInput = new javax.swing.JList<>();
        lblStatus = new javax.swing.JLabel();
        pnButtons = new javax.swing.JPanel();
        pnInputOutput = new javax.swing.JPanel();
        btSolverToProblem = new javax.swing.JButton();
        btProblemToSolver = new javax.swing.JButton();
        pnPublishHomeHork = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        btUpdateAll = new javax.swing.JButton();
        jPanel19 = new javax.swing.JPanel();
        cbCreateHTML = new javax.swing.JCheckBox();
        btPublish = new javax.swing.JButton();
        btImageExerciseSheet = new javax.swing.JButton();
        pnVerify = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        lblID = new javax.swing.JLabel();
        lblDateLimit = new javax.swing.JLabel();
        jPanel13 = new javax.swing.JPanel();
        txtProblemCODE = new javax.swing.JTextField();
        txtProblemID = new javax.swing.JTextField();
        txtProblemLimit = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtHomeworkInfo = new javax.swing.JTextArea();
        pnPublishHomeHork1 = new javax.swing.JPanel();
        jPanel20 = new javax.swing.JPanel();
        btUpdateExam = new javax.swing.JButton();
        btPublishExam = new javax.swing.JButton();
        pnVerify1 = new javax.swing.JPanel();
        jScrollPane7 = new javax.swing.JScrollPane();
        txtExamInfo = new javax.swing.JTextArea();
        pbRunProblem = new ui.components.FProgressBar();
        jPanel4 = new javax.swing.JPanel();
        pnProblemInfo = new javax.swing.JPanel();
        pnInfo = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        txtCopyright = new javax.swing.JTextField();
        jPanel9 = new javax.swing.JPanel();
        lstDificulty = new javax.swing.JComboBox<>();
        txtPoints = new javax.swing.JTextField();
        txtVideo = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        lblCopyright = new javax.swing.JLabel();
        lblClassification = new javax.swing.JLabel();
        lblPoints = new javax.swing.JLabel();
        lblDateLimit1 = new javax.swing.JLabel();
        btUpdateProblem = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        txtTitle = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane6 = new javax.swing.JScrollPane();
        txtDescription = new javax.swing.JTextPane();
        btImage = new javax.swing.JButton();

        // A single-cell grid, so the scroll pane that wraps the whole form fills the panel.
        setLayout(new java.awt.GridLayout(1, 0));

        jPanel14.setMinimumSize(new java.awt.Dimension(780, 500));
        jPanel14.setPreferredSize(new java.awt.Dimension(780, 500));
        jPanel14.setLayout(new java.awt.BorderLayout());

        pnEvaluation.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pnEvaluation.setLayout(new java.awt.BorderLayout());

        pnSolver.setLayout(new java.awt.BorderLayout());

        lblInfoProgram.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        jScrollPane2.setViewportView(lblInfoProgram);

        pnSolver.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        pnIO.setLayout(new java.awt.BorderLayout());

        pnListInput.setMinimumSize(new java.awt.Dimension(100, 69));
        pnListInput.setPreferredSize(new java.awt.Dimension(100, 199));
        pnListInput.setLayout(new java.awt.BorderLayout());

        pnInputList.setLayout(new java.awt.BorderLayout());

        panelToavoidWrapWords1.setLayout(new java.awt.BorderLayout());

        txtTemplateInput.setBackground(new java.awt.Color(0, 0, 0));
        txtTemplateInput.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtTemplateInput.setForeground(new java.awt.Color(102, 255, 102));
        txtTemplateInput.setCaretColor(new java.awt.Color(255, 0, 0));
        txtTemplateInput.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        txtTemplateInput.setPreferredSize(new java.awt.Dimension(70, 128));
        // These listeners forward to handlers whose bodies are empty. The template text is read
        // only when the add button is pressed.
        txtTemplateInput.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtTemplateInputMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtTemplateInputMousePressed(evt);
            }
        });
        txtTemplateInput.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtTemplateInputKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtTemplateInputKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                txtTemplateInputKeyTyped(evt);
            }
        });
        panelToavoidWrapWords1.add(txtTemplateInput, java.awt.BorderLayout.CENTER);

        spInput.setViewportView(panelToavoidWrapWords1);

        pnInputList.add(spInput, java.awt.BorderLayout.CENTER);

        jPanel10.setPreferredSize(new java.awt.Dimension(204, 100));
        jPanel10.setLayout(new java.awt.GridLayout(1, 0));

        jPanel15.setPreferredSize(new java.awt.Dimension(41, 48));
        jPanel15.setLayout(new java.awt.GridLayout(3, 0, 5, 0));

        btAddInput.setText("+");
        btAddInput.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btAddInput.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btAddInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAddInputActionPerformed(evt);
            }
        });
        jPanel15.add(btAddInput);

        btRemoveInput.setText("-");
        btRemoveInput.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btRemoveInput.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btRemoveInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRemoveInputActionPerformed(evt);
            }
        });
        jPanel15.add(btRemoveInput);

        jPanel10.add(jPanel15);

        lstInputTemplate.setBorder(javax.swing.BorderFactory.createTitledBorder("Templates"));
        lstInputTemplate.setFont(new java.awt.Font("Monospaced", 1, 12)); // NOI18N
        // A placeholder model. displayIO replaces it with one entry per template before the list
        // is used.
        lstInputTemplate.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        // With single selection, getSelectedIndex identifies exactly one template for the remove
        // and show handlers.
        lstInputTemplate.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lstInputTemplate.setPreferredSize(new java.awt.Dimension(100, 120));
        lstInputTemplate.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstInputTemplateMouseClicked(evt);
            }
        });
        lstInputTemplate.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lstInputTemplateValueChanged(evt);
            }
        });
        jScrollPane5.setViewportView(lstInputTemplate);

        jPanel10.add(jScrollPane5);

        pnInputList.add(jPanel10, java.awt.BorderLayout.EAST);

        jPanel16.setLayout(new java.awt.BorderLayout());

        jPanel17.setLayout(new java.awt.BorderLayout());

        btRecalculateInput.setText("btRecalculateInput");
        btRecalculateInput.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btRecalculateInput.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btRecalculateInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRecalculateInputActionPerformed(evt);
            }
        });
        jPanel17.add(btRecalculateInput, java.awt.BorderLayout.PAGE_START);

        jPanel16.add(jPanel17, java.awt.BorderLayout.NORTH);

        // A placeholder model. displayIO replaces it with one "Example n" entry per stored input.
        lstInput.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        lstInput.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstInputMouseClicked(evt);
            }
        });
        jScrollPane4.setViewportView(lstInput);

        jPanel16.add(jScrollPane4, java.awt.BorderLayout.CENTER);

        pnInputList.add(jPanel16, java.awt.BorderLayout.WEST);

        lblStatus.setText("Status");
        pnInputList.add(lblStatus, java.awt.BorderLayout.SOUTH);

        pnListInput.add(pnInputList, java.awt.BorderLayout.CENTER);

        pnIO.add(pnListInput, java.awt.BorderLayout.CENTER);

        // pnButtons gets a grid layout here, but nothing is added to it.
        pnButtons.setLayout(new java.awt.GridLayout(1, 4, 5, 5));
        pnIO.add(pnButtons, java.awt.BorderLayout.PAGE_START);

        pnInputOutput.setPreferredSize(new java.awt.Dimension(50, 56));
        pnInputOutput.setLayout(new java.awt.GridLayout(2, 1, 5, 10));

        btSolverToProblem.setText("GET Pr");
        btSolverToProblem.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btSolverToProblem.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btSolverToProblem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btSolverToProblemActionPerformed(evt);
            }
        });
        pnInputOutput.add(btSolverToProblem);

        btProblemToSolver.setText("SET Pr");
        btProblemToSolver.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btProblemToSolver.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btProblemToSolver.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btProblemToSolverActionPerformed(evt);
            }
        });
        pnInputOutput.add(btProblemToSolver);

        pnIO.add(pnInputOutput, java.awt.BorderLayout.EAST);

        // The tab titles are literal strings and are not replaced by I18N.
        jTabbedPane1.addTab("Solução da Ficha", pnIO);

        pnPublishHomeHork.setLayout(new java.awt.BorderLayout());

        jPanel8.setMinimumSize(new java.awt.Dimension(120, 0));
        jPanel8.setPreferredSize(new java.awt.Dimension(150, 0));
        jPanel8.setLayout(new java.awt.GridLayout(0, 2, 2, 2));

        btUpdateAll.setText("Update ALL");
        btUpdateAll.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        btUpdateAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btUpdateAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btUpdateAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btUpdateAllActionPerformed(evt);
            }
        });
        jPanel8.add(btUpdateAll);

        // Checked by default. btUpdateAll passes its state to ExerciseSheetHtml.generate.
        cbCreateHTML.setSelected(true);
        cbCreateHTML.setText("HTML");
        cbCreateHTML.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        cbCreateHTML.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

        javax.swing.GroupLayout jPanel19Layout = new javax.swing.GroupLayout(jPanel19);
        jPanel19.setLayout(jPanel19Layout);
        jPanel19Layout.setHorizontalGroup(
            jPanel19Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel19Layout.createSequentialGroup()
                .addComponent(cbCreateHTML, javax.swing.GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel19Layout.setVerticalGroup(
            jPanel19Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel19Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cbCreateHTML, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(66, Short.MAX_VALUE))
        );

        jPanel8.add(jPanel19);

        btPublish.setText("publish");
        btPublish.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btPublish.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btPublish.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btPublishActionPerformed(evt);
            }
        });
        jPanel8.add(btPublish);

        btImageExerciseSheet.setText("image");
        btImageExerciseSheet.setFocusPainted(false);
        btImageExerciseSheet.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btImageExerciseSheet.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btImageExerciseSheet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImageExerciseSheetActionPerformed(evt);
            }
        });
        jPanel8.add(btImageExerciseSheet);

        pnPublishHomeHork.add(jPanel8, java.awt.BorderLayout.WEST);

        pnVerify.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 0));
        pnVerify.setLayout(new java.awt.GridLayout(1, 2, 2, 2));

        jPanel11.setLayout(new java.awt.BorderLayout());

        jPanel12.setLayout(new java.awt.GridLayout(0, 1, 3, 3));

        jLabel1.setText("TURMA");
        jPanel12.add(jLabel1);

        lblID.setText("ID");
        jPanel12.add(lblID);

        lblDateLimit.setText("limit Date");
        jPanel12.add(lblDateLimit);

        jPanel11.add(jPanel12, java.awt.BorderLayout.WEST);

        jPanel13.setLayout(new java.awt.GridLayout(0, 1, 3, 3));

        // Not editable, because the code always comes from the editor's user. Its action and focus
        // handlers have empty bodies.
        txtProblemCODE.setEditable(false);
        txtProblemCODE.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtProblemCODE.setText("CODE");
        txtProblemCODE.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtProblemCODEFocusLost(evt);
            }
        });
        txtProblemCODE.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtProblemCODEActionPerformed(evt);
            }
        });
        jPanel13.add(txtProblemCODE);

        txtProblemID.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtProblemID.setText("ID");
        txtProblemID.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtProblemIDFocusLost(evt);
            }
        });
        txtProblemID.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtProblemIDActionPerformed(evt);
            }
        });
        jPanel13.add(txtProblemID);

        txtProblemLimit.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtProblemLimit.setForeground(new java.awt.Color(0, 51, 255));
        // Placeholder text. If displayProblem never runs, the handlers that parse this field
        // cannot read it and fall back to their computed dates.
        txtProblemLimit.setText("jTextField1");
        jPanel13.add(txtProblemLimit);

        jPanel11.add(jPanel13, java.awt.BorderLayout.CENTER);

        pnVerify.add(jPanel11);

        txtHomeworkInfo.setBackground(new java.awt.Color(102, 102, 102));
        txtHomeworkInfo.setColumns(20);
        txtHomeworkInfo.setFont(new java.awt.Font("Courier New", 1, 14)); // NOI18N
        txtHomeworkInfo.setForeground(new java.awt.Color(51, 255, 0));
        txtHomeworkInfo.setRows(5);
        txtHomeworkInfo.setText("Homework\n");
        jScrollPane1.setViewportView(txtHomeworkInfo);

        pnVerify.add(jScrollPane1);

        pnPublishHomeHork.add(pnVerify, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Publicar Ficha", pnPublishHomeHork);

        pnPublishHomeHork1.setLayout(new java.awt.BorderLayout());

        jPanel20.setMinimumSize(new java.awt.Dimension(120, 0));
        jPanel20.setPreferredSize(new java.awt.Dimension(90, 0));
        jPanel20.setLayout(new java.awt.GridLayout(2, 1, 2, 2));

        btUpdateExam.setText("Update ALL");
        btUpdateExam.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        btUpdateExam.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btUpdateExam.setPreferredSize(new java.awt.Dimension(50, 23));
        btUpdateExam.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btUpdateExam.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btUpdateExamActionPerformed(evt);
            }
        });
        jPanel20.add(btUpdateExam);

        btPublishExam.setText("publish");
        btPublishExam.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btPublishExam.setPreferredSize(new java.awt.Dimension(50, 23));
        btPublishExam.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btPublishExam.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btPublishExamActionPerformed(evt);
            }
        });
        jPanel20.add(btPublishExam);

        pnPublishHomeHork1.add(jPanel20, java.awt.BorderLayout.WEST);

        pnVerify1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 0));
        pnVerify1.setLayout(new java.awt.BorderLayout());

        txtExamInfo.setBackground(new java.awt.Color(0, 0, 0));
        txtExamInfo.setColumns(20);
        txtExamInfo.setFont(new java.awt.Font("Courier New", 1, 14)); // NOI18N
        txtExamInfo.setForeground(new java.awt.Color(51, 255, 0));
        txtExamInfo.setRows(5);
        // A sample exam written as key = value lines. I18N replaces it with the model from
        // WorksheetExam, and both exam handlers parse this area.
        txtExamInfo.setText("NAME       = Exame01\nCLASS      = MOOC\nCOPYRIGHT  = F@lano 2023\n\nPOINTS     = 100\n\nBEGINS     = 01/01/2023 00:00:00\nENDS       = 02/01/2023 00:00:00\nDURATION   = 2:0:0\n\nSELECTED = {1,2,3,4,5}\nGROUP    = 2 {7,8,9}\nGROUP    = 1 {9,10,11}\nGROUP    = 1 {10,11}");
        txtExamInfo.setCaretColor(new java.awt.Color(255, 0, 0));
        jScrollPane7.setViewportView(txtExamInfo);

        pnVerify1.add(jScrollPane7, java.awt.BorderLayout.CENTER);

        pnPublishHomeHork1.add(pnVerify1, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Exame", pnPublishHomeHork1);

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 312, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        pnSolver.add(jPanel3, java.awt.BorderLayout.PAGE_START);

        // The progress bar sits at the bottom of the solver panel. The background handlers set its
        // maximum, value and text, and show and hide it.
        pbRunProblem.setMinimumSize(new java.awt.Dimension(10, 40));
        pbRunProblem.setPreferredSize(new java.awt.Dimension(100, 40));
        pnSolver.add(pbRunProblem, java.awt.BorderLayout.SOUTH);

        pnEvaluation.add(pnSolver, java.awt.BorderLayout.CENTER);

        jPanel14.add(pnEvaluation, java.awt.BorderLayout.CENTER);

        jPanel4.setMinimumSize(new java.awt.Dimension(350, 221));
        jPanel4.setPreferredSize(new java.awt.Dimension(350, 775));
        jPanel4.setLayout(new java.awt.BorderLayout(5, 5));

        pnProblemInfo.setBorder(javax.swing.BorderFactory.createTitledBorder("Problem Info"));
        pnProblemInfo.setLayout(new java.awt.BorderLayout());

        pnInfo.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel6.setLayout(new java.awt.GridLayout(4, 1, 6, 3));

        txtCopyright.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        txtCopyright.setText("copyright");
        txtCopyright.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtCopyrightFocusLost(evt);
            }
        });
        jPanel6.add(txtCopyright);

        jPanel9.setLayout(new java.awt.GridLayout(1, 0));

        lstDificulty.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        // Placeholder items. I18N replaces them with the difficulty model, and the index is what
        // gets stored.
        lstDificulty.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        lstDificulty.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lstDificultyActionPerformed(evt);
            }
        });
        jPanel9.add(lstDificulty);

        jPanel6.add(jPanel9);

        txtPoints.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtPoints.setForeground(new java.awt.Color(204, 0, 51));
        txtPoints.setText("0");
        txtPoints.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtPointsFocusLost(evt);
            }
        });
        txtPoints.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPointsActionPerformed(evt);
            }
        });
        jPanel6.add(txtPoints);

        txtVideo.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        txtVideo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtVideoFocusLost(evt);
            }
        });
        jPanel6.add(txtVideo);

        pnInfo.add(jPanel6, java.awt.BorderLayout.CENTER);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
        jPanel1.setLayout(new java.awt.GridLayout(4, 1, 3, 3));

        lblCopyright.setText("copyRight");
        jPanel1.add(lblCopyright);

        lblClassification.setText("dificulty");
        jPanel1.add(lblClassification);

        lblPoints.setText("lblTotal");
        jPanel1.add(lblPoints);

        lblDateLimit1.setText("VIDEO");
        jPanel1.add(lblDateLimit1);

        pnInfo.add(jPanel1, java.awt.BorderLayout.WEST);

        pnProblemInfo.add(pnInfo, java.awt.BorderLayout.CENTER);

        btUpdateProblem.setText("update problem");
        btUpdateProblem.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btUpdateProblem.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btUpdateProblem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btUpdateProblemActionPerformed(evt);
            }
        });
        pnProblemInfo.add(btUpdateProblem, java.awt.BorderLayout.WEST);

        jPanel4.add(pnProblemInfo, java.awt.BorderLayout.NORTH);

        jPanel5.setLayout(new java.awt.BorderLayout());

        txtTitle.setBackground(new java.awt.Color(204, 204, 204));
        txtTitle.setFont(new java.awt.Font("Monospaced", 1, 24)); // NOI18N
        txtTitle.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        txtTitle.setText("Title");
        txtTitle.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtTitle.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtTitleFocusLost(evt);
            }
        });
        jPanel5.add(txtTitle, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.GridLayout(2, 1));

        txtDescription.setBackground(new java.awt.Color(240, 240, 240));
        txtDescription.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtDescription.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtDescription.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtDescriptionFocusLost(evt);
            }
        });
        jScrollPane6.setViewportView(txtDescription);

        jPanel2.add(jScrollPane6);

        btImage.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The image is scaled to the button's actual width and height when shown, so this
        // preferred size bounds the preview.
        btImage.setPreferredSize(new java.awt.Dimension(300, 300));
        btImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImageActionPerformed(evt);
            }
        });
        jPanel2.add(btImage);

        jPanel5.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanel14.add(jPanel4, java.awt.BorderLayout.WEST);

        jScrollPane3.setViewportView(jPanel14);

        add(jScrollPane3);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The image is taken from the clipboard first, and the clipboard is cleared so the next click
     * does not reuse it. Otherwise a file is chosen. If neither gives an image, nothing changes.
     */
    private void btImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btImageActionPerformed

        ImageIcon img = FluxImage.getImageFromClipboard();
        if (img != null) {
            FluxImage.cleanClipboard();
        } else {
            img = ImageUtils.selectImageFromFile();
        }
        if (img != null) {
            // The button always shows a copy scaled to its own size, whatever size is stored.
            btImage.setIcon(ImageUtils.resizeProportional(img, this.btImage.getWidth(), this.btImage.getHeight()));
            // The stored copy is scaled only when it is wider than 700 or taller than 500.
            // Example: 800x400 is scaled because of its width, while 600x450 is stored as it is.
            if (img.getIconWidth() > 700 || img.getIconHeight() > 500) {
                img = ImageUtils.resizeProportional(img, 700, 500);
            }
            // The image is kept in the problem as JPEG bytes, and the program is marked unsaved so
            // the change reaches the file on the next save.
            myProgram.myProblem.image = ImageUtils.getJpegByteArray(img);
            myProgram.setIsSavedInFile(false);
        }

    }//GEN-LAST:event_btImageActionPerformed

    private void btUpdateProblemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btUpdateProblemActionPerformed
        this.btUpdateAll.setEnabled(false);
        this.txtProblemCODE.setText(this.editor.user.getCode());
        new Thread(() -> {
            pbRunProblem.setString("Loading");
            Program[] progs = editor.getAllOpenPrograms();
            pbRunProblem.setMaximum(progs.length);
            Date limitDate;
            try {
                /* Instantiating DateTimeFormatter as per the required format */
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                LocalDateTime ldt = LocalDateTime.parse(txtProblemLimit.getText(), dtf);
                // The form's local time is taken in the system default zone.
                limitDate = Date.from(ldt.atZone(ZoneId.systemDefault()).toInstant());
            } catch (Exception ex) {
                // Text that cannot be parsed becomes midnight fifteen days from now. Example: a
                // click at 10:00 on day D gives D+15 at 00:00.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 15);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                limitDate = calendar.getTime();
            }
            for (int i = 0; i < progs.length; i++) {
                pbRunProblem.setValue(i);
                pbRunProblem.setString(progs[i].myProblem.title);
                progs[i].myProblem.setCopyright(txtCopyright.getText());
                progs[i].myProblem.setUser(UserName.TEACHER);
                progs[i].myProblem.dateLimitResolution = limitDate.getTime();
                // Each program is saved inside the loop, so a failure partway leaves the earlier
                // programs already written.
                progs[i].saveNow();
            }
            btUpdateAll.setEnabled(true);
            pbRunProblem.setVisible(false);
        }).start();

    }//GEN-LAST:event_btUpdateProblemActionPerformed

    /**
     * The combo index becomes the difficulty. btUpdateAll and btUpdateExam later derive maximum
     * points from it.
     */
    private void lstDificultyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lstDificultyActionPerformed
        myProgram.myProblem.dificulty = lstDificulty.getSelectedIndex();
        myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_lstDificultyActionPerformed

    /**
     * The value is stored only when focus leaves the field, trimmed, and the program is marked
     * unsaved.
     */
    private void txtCopyrightFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCopyrightFocusLost
        myProgram.myProblem.copyright = txtCopyright.getText().trim();
        myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_txtCopyrightFocusLost

    /**
     * The title is stored trimmed when focus leaves the field, and the program is marked unsaved.
     */
    private void txtTitleFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtTitleFocusLost
        myProgram.myProblem.title = txtTitle.getText().trim();
        myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_txtTitleFocusLost

    /**
     * The pane's plain text is stored trimmed as the description when focus leaves it.
     */
    private void txtDescriptionFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtDescriptionFocusLost
        myProgram.myProblem.description = txtDescription.getText().trim();
        myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_txtDescriptionFocusLost

    /**
     * Double.valueOf throws NumberFormatException for text such as "abc" or an empty field. The
     * exception leaves the listener, so the points stay unchanged and the program is not marked
     * unsaved.
     */
    private void txtPointsFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtPointsFocusLost
        myProgram.myProblem.setMaximumPoints(Double.valueOf(txtPoints.getText()));
        myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_txtPointsFocusLost

    /**
     * Pressing Enter does nothing; the points are stored only when focus is lost.
     */
    private void txtPointsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPointsActionPerformed
    }//GEN-LAST:event_txtPointsActionPerformed

    /**
     * The video address is stored trimmed, as typed, with no check of its form.
     */
    private void txtVideoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtVideoFocusLost
        myProgram.myProblem.videoDemoURL = txtVideo.getText().trim();
        myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_txtVideoFocusLost

    /**
     * Sends an already built zip to the server. The path is the folder of the first open program,
     * the class code, then the problem ID and ".zip". Example: folder "/work/", code "T1" and ID
     * "ex" give "/work/T1/ex.zip". A missing zip only shows an error.
     */
    private void btPublishActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btPublishActionPerformed
        // Indexing the first open program needs at least one program open; with none, an
        // ArrayIndexOutOfBoundsException is raised.
        String pathPrograms = FileUtils.getFullPath(this.editor.getAllOpenPrograms()[0].fileName);
        // The ID comes from the edited problem, which txtProblemIDFocusLost updates, not straight
        // from the text field.
        String ID = myProgram.myProblem.problemID;
        String CODE = this.txtProblemCODE.getText().trim();
        String zipFile = pathPrograms + CODE + "/" + ID + ".zip";
        File zip = new File(zipFile);
        if (!zip.exists()) {
            FMessages.dialog("error", zipFile + "\nnot found");
            return;
        }
        try {
            // The whole zip is read into memory and wrapped under the ID before it is sent.
            MemoryFile file = new MemoryFile(ID, Files.readAllBytes(Paths.get(zipFile)));
            String response = AlgorithmiRemote.sendExercisesToServer(file, this.editor.getUser());
            // The browser is opened on the index page under CODE/exercises/ID before the
            // confirmation dialog. A failure in sending or opening is logged and shown.
            Desktop.getDesktop().browse(new URI("http://" + Config.SERVER_NAME + "/" + CODE + "/exercises/" + ID + "/index.html"));
            FMessages.dialog("ok", zipFile + " OK \n" + response);
        } catch (Exception ex) {
            AlgorithmiLogger.logException(null, ex);
            FMessages.dialog("error", zipFile + "\n" + ex);
        }
    }//GEN-LAST:event_btPublishActionPerformed

    private void txtProblemCODEActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtProblemCODEActionPerformed
    }//GEN-LAST:event_txtProblemCODEActionPerformed

    private void txtProblemCODEFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtProblemCODEFocusLost
    }//GEN-LAST:event_txtProblemCODEFocusLost

    /**
     * Pressing Enter in the ID field does nothing; the ID is stored only when focus is lost.
     */
    private void txtProblemIDActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtProblemIDActionPerformed
    }//GEN-LAST:event_txtProblemIDActionPerformed

    /**
     * Stores the trimmed ID in the problem. btPublish builds its zip name from this value.
     */
    private void txtProblemIDFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtProblemIDFocusLost
        myProgram.myProblem.problemID = txtProblemID.getText().trim();
        myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_txtProblemIDFocusLost

    private void btUpdateAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btUpdateAllActionPerformed
        new Thread(() -> {
            Date limitDate = new Date();
            try {
                // A limit that dateFormat can't read falls back to a computed date instead of
                // stopping the run.
                limitDate = dateFormat.get().parse(txtProblemLimit.getText().trim());
            } catch (Exception ex) {
                // Fallback: the next Sunday strictly after today, at midnight, plus fifteen days.
                // Example: on a Wednesday, Sunday is four days ahead, and adding 15 gives a Monday
                // nineteen days from today.
                LocalDate lt = LocalDate.now();
                lt = lt.with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based
                calendar.set(lt.getYear(), lt.getMonthValue() - 1, lt.getDayOfMonth(), 0, 0, 0);
                calendar.add(Calendar.DAY_OF_MONTH, 15);
                limitDate = calendar.getTime();
            }

            StringBuilder homeWorkInfo = new StringBuilder();

            double totalPoints = 0;
            // The summary is cleared before any check, so an early return leaves it empty.
            txtHomeworkInfo.setText(homeWorkInfo.toString());
            // An empty ID stops the run before any file is deleted or renamed.
            if (this.txtProblemID.getText().trim().isEmpty()) {
                FMessages.showMessage("Nome dos exercicios vazios");
                return;
            }
            try {
                // A missing or unreadable cover file raises IOException, which is only logged, and
                // the button keeps its current icon.
                BufferedImage img = ImageIO.read(new File(FileUtils.getFullPath(myProgram.fileName) + ProblemEditor.imageExercises));
                btImageExerciseSheet.setIcon(ImageUtils.resizeProportional(new ImageIcon(img), btImageExerciseSheet.getWidth(), btImageExerciseSheet.getHeight()));
            } catch (IOException ex) {
                AlgorithmiLogger.logException(null, ex);
            }

            Program[] progs = this.editor.getAllOpenPrograms();
            homeWorkInfo.append(" LIMIT \t" + ProblemInfo.formatDate(limitDate.getTime()));
            String ID = txtProblemID.getText().trim();
            String code = this.txtProblemCODE.getText().trim();
            homeWorkInfo.append("\n ID \t\t" + ID + "\n CODE \t\t" + code + "\n");

            // Files in the first program's folder are removed before the loop. Each non-empty
            // program is written again under its new name inside it.
            FileUtils.deleteAllFilesInPath(progs[0].getFileFullName(), "prog");
            String path = FileUtils.getFullPath(progs[0].getFileFullName());

            // The counter goes up for every program, empty ones included, so numbers follow the
            // position in the open list. Example: if the second of three programs is empty, files
            // 1 and 3 are written.
            int problemNumber = 0;
            this.btUpdateAll.setEnabled(false);
            this.pbRunProblem.setVisible(true);
            this.pbRunProblem.setMaximum(progs.length);
            for (Program prog : progs) {
                problemNumber++;
                pbRunProblem.setValue(problemNumber);
                // An empty problem is skipped before saveNow, so no file is written for it.
                if (prog.myProblem.isEmpty()) {
                    continue; // não salva exercicios vazios
                }

                try {
                    prog.myProblem.setUser(UserName.TEACHER);
                    // The file name is built from the ID and the position, and the problem's
                    // problemFile is set to the same name.
                    String newName = FileUtils.getNormalizedFileNameWithNumber(ID, problemNumber);
                    pbRunProblem.setString(newName + " - " + prog.myProblem.title);
                    prog.fileName = path + newName;
                    prog.myProblem.problemFile = newName;
                    prog.myProblem.setProblemID(ID);
                    prog.myProblem.setProblemCode(code);
                    prog.myProblem.copyright = this.txtCopyright.getText().trim();
                    prog.myProblem.dateLimitResolution = limitDate.getTime();

                    prog.myProblem.dateCreation = new Date().getTime();
                    // The exam limit is cleared, and the evaluation and submission times are set
                    // to the epoch. Every problem on the sheet therefore starts with no answer.
                    prog.myProblem.examTimeLimit = 0L;
                    prog.myProblem.setDateEvaluation(new Date(0).getTime());
                    prog.myProblem.dateSubmission = new Date(0).getTime();
                    // Difficulty 0 overrides the limit set three lines above.
                    if (prog.myProblem.dificulty == 0) {
                        prog.myProblem.dateLimitResolution = Long.MAX_VALUE; // nunca fecha para praticar
                    }

                    // Below difficulty 5, the points are the difficulty plus one, so difficulty 2
                    // gives 3 points. From 5 up, the stored points are kept but raised to at least
                    // 5, so 3 becomes 5 and 8 stays 8.
                    if (prog.myProblem.dificulty < 5) {
                        prog.myProblem.setMaximumPoints(prog.myProblem.dificulty + 1);
                    } else {
                        prog.myProblem.setMaximumPoints(Math.max(5, prog.myProblem.getMaximumPoints()));
                    }

                    prog.setProgramCode(prog.myProblem.getSolver()); // o solver fica o código do professor

                    totalPoints += prog.myProblem.getMaximumPoints();
                    // One summary line per problem: the position in two digits, the difficulty
                    // name padded to 15 characters, the points and the title. Position 3 appears
                    // as " 03".
                    homeWorkInfo.append(
                            String.format("\n %02d", problemNumber)
                            + String.format(" %-15s", ProblemInfo.getDificultyName(prog.myProblem.dificulty))
                            + "\t Points: " + prog.myProblem.getMaximumPoints() + "\t" + prog.myProblem.title);

                } catch (Exception ex) {
                    // A failure is only logged. saveNow below still runs, with whatever fields
                    // were set before the exception.
                    AlgorithmiLogger.logException(null, ex);
                }
                prog.saveNow();

            }

            // The limit is written back in display format, so a fallback date becomes visible and
            // is read the next time.
            txtProblemLimit.setText(dateFormat.get().format(limitDate));
            BufferedImage img = ImageUtils.convertToBufferedImage(this.btImageExerciseSheet.getIcon());
            // The generator receives every open program, empty ones included, the cover image
            // taken from the button's icon, the HTML checkbox and the user's language.
            ExerciseSheetHtml.generate(btUpdateAll, progs, limitDate, img, this.pbRunProblem, cbCreateHTML.isSelected(), this.editor.getUser().getLanguageCode());
            this.btUpdateAll.setEnabled(true);
            this.pbRunProblem.setVisible(false);
            this.editor.updateFileList(path);
            // The total is printed above the per-problem lines gathered in the loop.
            txtHomeworkInfo.setText("\n Total Points  " + totalPoints + "\n\n" + homeWorkInfo.toString());
        }).start();
    }//GEN-LAST:event_btUpdateAllActionPerformed

    /**
     * Same source order as btImage: clipboard first, then a file. The image is written to the
     * cover file in the program's folder right away, at full size; only the button shows a scaled
     * copy.
     */
    private void btImageExerciseSheetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btImageExerciseSheetActionPerformed

        ImageIcon img = FluxImage.getImageFromClipboard();
        if (img != null) {
            FluxImage.cleanClipboard();
        } else {
            img = ImageUtils.selectImageFromFile();
        }
        if (img == null) {
            return;
        }
        btImageExerciseSheet.setIcon(ImageUtils.resizeProportional(img, this.btImageExerciseSheet.getWidth(), this.btImageExerciseSheet.getHeight()));
        try {
            // A write error is only logged, so the button can show an image that was not saved to
            // disk.
            ImageIO.write((BufferedImage) img.getImage(), "jpg", new File(FileUtils.getFullPath(myProgram.fileName) + ProblemEditor.imageExercises));
        } catch (IOException ex) {
            AlgorithmiLogger.logException(null, ex);
        }
        myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_btImageExerciseSheetActionPerformed

    /**
     * Replaces the program's code with the problem's solver, marks the program unsaved and as the
     * teacher's, then asks the editor to show it. btSolverToProblem copies the other way.
     */
    private void btProblemToSolverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btProblemToSolverActionPerformed
        myProgram.setProgramCode(myProgram.myProblem.getSolver());
        myProgram.setIsSavedInFile(false);
        myProgram.myProblem.setUser(UserName.TEACHER);
        editor.showDisplayProgram(myProgram);
    }//GEN-LAST:event_btProblemToSolverActionPerformed

    /**
     * Makes the current program the solver and draws it. Then each stored input is run again
     * through the new solver, whose output replaces the teacher's. The button is re-enabled whether
     * or not this fails.
     */
    private void btSolverToProblemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btSolverToProblemActionPerformed
        new Thread(() -> {
            // The button is disabled from the worker thread, so a second click can land before
            // this line runs.
            btSolverToProblem.setEnabled(false);
            try {
                myProgram.myProblem.setSolver(myProgram.getClone());
                lblInfoProgram.setIcon(FluxImage.getImageIcon(myProgram.myProblem.getSolver().getClone(), 14));
                for (int i = 0; i < myProgram.myProblem.input.size(); i++) {
                    editor.getConsole().setInput(myProgram.myProblem.input.get(i));
                    // The console's input is read back after setInput, and the solver is run on it
                    // with the shared progress bar.
                    String output = AutoRunProgram.execute(myProgram.myProblem.getSolver(), editor.getConsole().getInput(), pbRunProblem);
                    // Output that starts with the error marker becomes an exception whose message
                    // has the marker removed. The catch block shows it as "ERROR : " plus that
                    // text. Outputs already replaced for earlier inputs stay replaced.
                    if (output.startsWith(AutoRunProgram.ERROR)) {
                        throw new Exception(output.substring(AutoRunProgram.ERROR.length()));
                    }
                    // set(i) needs outputTeacher to have at least as many entries as input; a
                    // shorter list throws IndexOutOfBoundsException, which is reported as an
                    // error.
                    myProgram.myProblem.outputTeacher.set(i, output);
                }
                displayIO();
                editor.showProgram(myProgram);
                this.lblStatus.setText("Done !");

            } catch (Exception e) {
                this.lblStatus.setText("ERROR : " + e.getMessage());
            }
            // The program is marked unsaved whether or not the run succeeded.
            myProgram.setIsSavedInFile(false);
            // btRecalculateInput is enabled here too, even though this handler did not disable it.
            this.btRecalculateInput.setEnabled(true);
            this.btSolverToProblem.setEnabled(true);

        }).start();

    }//GEN-LAST:event_btSolverToProblemActionPerformed

    /**
     * Removes only the selected entry of inputTemplate; input and outputTeacher keep their sizes.
     * With nothing selected, nothing is removed, but the lists are still rebuilt and the program
     * is marked unsaved.
     */
    private void btRemoveInputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btRemoveInputActionPerformed
        if (lstInputTemplate.getSelectedIndex() >= 0) {
            myProgram.myProblem.inputTemplate.remove(lstInputTemplate.getSelectedIndex());
        }
        displayIO();
        this.myProgram.myProblem.setUser(UserName.TEACHER);
        this.myProgram.setIsSavedInFile(false);
    }//GEN-LAST:event_btRemoveInputActionPerformed

    /**
     * Runs the solver on the typed template on the event thread, so the form waits until it
     * finishes. Text already present among the templates is ignored without any message.
     */
    private void btAddInputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btAddInputActionPerformed
        String template = this.txtTemplateInput.getText();
        if (!myProgram.myProblem.inputTemplate.contains(template)) {
            this.editor.getConsole().setInput(template);
            String output = AutoRunProgram.execute(editor.myProgram.myProblem.getSolver(), editor.getConsole().getInput(), pbRunProblem);
            // If the solver reports an error, the message goes to the status label and none of the
            // three lists is changed.
            if (output.startsWith(AutoRunProgram.ERROR)) {
                this.lblStatus.setText(output);
                return;
            }
            // The lists are appended in step, one entry each, so the new template, input and
            // output share the same index. The input stored is what the console reports after
            // setInput, not the raw template.
            myProgram.myProblem.input.add(editor.getConsole().getInput());
            myProgram.myProblem.outputTeacher.add(output);
            myProgram.myProblem.inputTemplate.add(template);
            displayIO();
            editor.getConsole().clear();
            editor.getConsole().write(output);
            this.myProgram.myProblem.setUser(UserName.TEACHER);
            this.myProgram.setIsSavedInFile(false);
            // Saved at once, unlike the single-field handlers, which only mark the program
            // unsaved.
            myProgram.saveNow();

        }
    }//GEN-LAST:event_btAddInputActionPerformed

    /**
     * Draws new random inputs from the templates, runs the program over them on a new thread, and
     * adds each trimmed result to the end of outputTeacher. The button stays disabled until the
     * thread finishes, whether it succeeds or fails.
     */
    private void btRecalculateInputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btRecalculateInputActionPerformed
        this.btRecalculateInput.setEnabled(false);
        new Thread(() -> {
            try {
                myProgram.myProblem.generateRandomInputsFromTemplates();
                AutoRunProgram exe = new AutoRunProgram(myProgram);
                ArrayList<String> result = exe.testProgram(myProgram, this.pbRunProblem);
                for (int i = 0; i < result.size(); i++) {
                    myProgram.myProblem.outputTeacher.add(result.get(i).trim());
                }
                displayIO();
                this.lblStatus.setText("IO simulation completed");
            } catch (Exception e) {
                this.lblStatus.setText("ERROR : " + e.getMessage());
            }
            this.btRecalculateInput.setEnabled(true);
        }).start();

    }//GEN-LAST:event_btRecalculateInputActionPerformed

    /**
     * A single click copies the selected template into the text pane. A double click opens the
     * console and shows the input and the teacher output stored at the template's index. The list
     * label passed to setInput first is replaced by the second call.
     */
    private void lstInputTemplateMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lstInputTemplateMouseClicked
        if (evt.getClickCount() == 1) {
            if (lstInputTemplate.getSelectedIndex() >= 0) {
                this.txtTemplateInput.setText(myProgram.myProblem.inputTemplate.get(lstInputTemplate.getSelectedIndex()));
            }
        }
        if (evt.getClickCount() == 2) {
            if (lstInputTemplate.getSelectedIndex() >= 0) {
                this.editor.displayConsole();
                this.editor.getConsole().clear();
                this.editor.getConsole().setInput(lstInputTemplate.getSelectedValue());
                // Uses the template index to read input and outputTeacher, so it needs those lists
                // to have at least that many entries.
                this.editor.getConsole().setInput(myProgram.myProblem.input.get(lstInputTemplate.getSelectedIndex()));
                this.editor.getConsole().write(myProgram.myProblem.outputTeacher.get(lstInputTemplate.getSelectedIndex()));
            }
        }
    }//GEN-LAST:event_lstInputTemplateMouseClicked

    /**
     * Also fires when displayIO selects an entry in code, which keeps the text pane on the
     * selected template.
     */
    private void lstInputTemplateValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_lstInputTemplateValueChanged
        if (lstInputTemplate.getSelectedIndex() >= 0) {
            this.txtTemplateInput.setText(myProgram.myProblem.inputTemplate.get(lstInputTemplate.getSelectedIndex()));
        }
    }//GEN-LAST:event_lstInputTemplateValueChanged

    /**
     * The template pane needs no mouse or key handling; its text is read only by
     * btAddInputActionPerformed.
     */
    private void txtTemplateInputMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtTemplateInputMouseClicked

    }//GEN-LAST:event_txtTemplateInputMouseClicked

    private void txtTemplateInputMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtTemplateInputMousePressed

    }//GEN-LAST:event_txtTemplateInputMousePressed

    private void txtTemplateInputKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtTemplateInputKeyPressed
    }//GEN-LAST:event_txtTemplateInputKeyPressed

    private void txtTemplateInputKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtTemplateInputKeyReleased

    }//GEN-LAST:event_txtTemplateInputKeyReleased

    private void txtTemplateInputKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtTemplateInputKeyTyped
    }//GEN-LAST:event_txtTemplateInputKeyTyped

    /**
     * A double click also opens the console. Any click with a selection clears the console, prints
     * the example label, then loads that example's input and the teacher's output.
     */
    private void lstInputMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lstInputMouseClicked
        if (evt.getClickCount() == 2) {
            this.editor.displayConsole();
        }
        if (lstInput.getSelectedIndex() >= 0) {
            this.editor.getConsole().clear();
            this.editor.getConsole().printInfo(lstInput.getSelectedValue());
            this.editor.getConsole().setInput(this.myProgram.myProblem.input.get(this.lstInput.getSelectedIndex()));
            this.editor.getConsole().write(this.myProgram.myProblem.outputTeacher.get(lstInput.getSelectedIndex()));

        }
    }//GEN-LAST:event_lstInputMouseClicked

    private void btUpdateExamActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btUpdateExamActionPerformed
        new Thread(() -> {
            Program[] progs = this.editor.getAllOpenPrograms();

            WorksheetExam wse;
            try {
                wse = WorksheetExam.getFromString(txtExamInfo.getText());
            } catch (Exception ex) {
                FMessages.showMessage("Erro no WorksheetExam " + ex.getMessage());
                // A parse failure stops the run before any button is disabled, so nothing needs to
                // be restored here.
                return;
            }
            StringBuilder homeWorkInfo = new StringBuilder();

            double totalPoints = 0;
            txtHomeworkInfo.setText(homeWorkInfo.toString());
            // The checks for an empty name and empty groups also return before btUpdateAll is
            // disabled.
            if (wse.getNameOfExam().isEmpty()) {
                FMessages.showMessage("Nome dos Exames vazios");
                return;
            }
            if (wse.getExercisesGroups().isEmpty()) {
                FMessages.showMessage("Grupos vazios");
                return;
            }
            try {
                BufferedImage img = ImageIO.read(new File(FileUtils.getFullPath(myProgram.fileName) + ProblemEditor.imageExercises));
                btImageExerciseSheet.setIcon(ImageUtils.resizeProportional(new ImageIcon(img), btImageExerciseSheet.getWidth(), btImageExerciseSheet.getHeight()));
            } catch (IOException ex) {
                AlgorithmiLogger.logException(null, ex);
            }

            // Begin, end and duration are turned into milliseconds by DateUtils from the strings
            // of the exam text.
            long startDate = DateUtils.getLongDateTime(wse.getBeginsDate());
            long endDate = DateUtils.getLongDateTime(wse.getEndsDate());
            long timeDate = DateUtils.getLongTime(wse.getDurationTime());
            String ID = wse.getNameOfExam().trim();
            String code = this.txtProblemCODE.getText().trim();
            homeWorkInfo.append("\n ID \t\t" + ID + "\n CODE \t\t" + code + "\n");
            // The output folder is taken from the first open program; with none open, the index
            // throws.
            String path = FileUtils.getFullPath(progs[0].getFileFullName());

            int problemNumber = 0;
            ArrayList<Program> exam = new ArrayList<>();
            this.btUpdateAll.setEnabled(false);
            this.pbRunProblem.setVisible(true);
            // The maximum counts every open program, even though empty ones are skipped below.
            this.pbRunProblem.setMaximum(progs.length);
            for (Program prog : progs) {
                prog = prog.getClone();
                problemNumber++;
                pbRunProblem.setValue(problemNumber);
                if (prog.myProblem.isEmpty()) {
                    continue; // não salva exercicios vazios
                }
                exam.add(prog);
                try {
                    prog.myProblem.setUser(UserName.TEACHER);
                    String newName = FileUtils.getNormalizedFileNameWithNumber(ID, problemNumber);
                    pbRunProblem.setString(newName + " - " + prog.myProblem.title);
                    prog.fileName = path + newName;
                    prog.myProblem.problemFile = newName;
                    prog.myProblem.setProblemID(ID);
                    prog.myProblem.setProblemCode(code);
                    prog.myProblem.copyright = wse.getCopyRight().trim();
                    // An exam problem has no homework limit; its window comes from the begin, end
                    // and duration set next.
                    prog.myProblem.dateLimitResolution = 0L;
                    prog.myProblem.examTimeLimit = timeDate;
                    prog.myProblem.examDateBegin = startDate;
                    prog.myProblem.examDateEnd = endDate;

                    prog.myProblem.dateCreation = new Date().getTime();
                    prog.myProblem.setDateEvaluation(new Date(0).getTime());
                    prog.myProblem.dateSubmission = new Date(0).getTime();

                    // Same points rule as btUpdateAll: below 5, difficulty plus one; otherwise at
                    // least 5. Unlike there, difficulty 0 does not get an open-ended limit.
                    if (prog.myProblem.dificulty < 5) {
                        prog.myProblem.setMaximumPoints(prog.myProblem.dificulty + 1);
                    } else {
                        prog.myProblem.setMaximumPoints(Math.max(5, prog.myProblem.getMaximumPoints()));
                    }

                    prog.setProgramCode(prog.myProblem.getSolver()); // o solver fica o código do professor

                    totalPoints += prog.myProblem.getMaximumPoints();
                    homeWorkInfo.append(
                            String.format("\n %02d", problemNumber)
                            + String.format(" %-15s", ProblemInfo.getDificultyName(prog.myProblem.dificulty))
                            + "\t Points: " + prog.myProblem.getMaximumPoints() + "\t" + prog.myProblem.title);

                } catch (Exception ex) {
                    // Unlike btUpdateAll, a failure on any program stops the whole exam. The
                    // message names the file, and the buttons and the bar are restored.
                    AlgorithmiLogger.logException(null, ex);
                    FMessages.showMessage("Erro no programa " + prog.fileName + " " + ex.getMessage());
                    this.btUpdateAll.setEnabled(true);
                    this.pbRunProblem.setVisible(false);
                    return;
                }

            }
            // validação do exame

            try {
                // Validation runs after the loop, on the clones changed above.
                wse.validateWorksheet(exam.toArray(new Program[0]));
            } catch (Exception ex) {
                AlgorithmiLogger.logException(null, ex);
                FMessages.showMessage("Erro no Exame " + ex.getMessage());
                this.btUpdateAll.setEnabled(true);
                this.pbRunProblem.setVisible(false);
                return;
            }

            BufferedImage img = ImageUtils.convertToBufferedImage(this.btImageExerciseSheet.getIcon());
            // The generator receives the raw exam text along with the changed clones and the cover
            // image.
            ExamSheetHtml.generate(btUpdateAll, exam.toArray(new Program[0]), img, txtExamInfo.getText(), this.pbRunProblem, this.editor.getUser().getLanguageCode());

            this.btUpdateAll.setEnabled(true);
            this.pbRunProblem.setVisible(false);
            this.editor.updateFileList(path);
            txtHomeworkInfo.setText("\n Total Points  " + totalPoints + "\n\n" + homeWorkInfo.toString());
        }).start();
    }//GEN-LAST:event_btUpdateExamActionPerformed

    /**
     * Parses the exam text only to get its name, then sends "folder of first program / code /
     * name.zip". Unlike btPublish, it opens no browser afterwards. A missing zip or a parse error
     * only shows a message.
     */
    private void btPublishExamActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btPublishExamActionPerformed
        WorksheetExam wse;
        try {
            wse = WorksheetExam.getFromString(txtExamInfo.getText());
        } catch (Exception ex) {
            FMessages.showMessage("Erro no WorksheetExam " + ex.getMessage());
            return;
        }
        String pathPrograms = FileUtils.getFullPath(this.editor.getAllOpenPrograms()[0].fileName);
        String CODE = this.txtProblemCODE.getText().trim();
        // The name is used as getNameOfExam returns it, without the trim that btUpdateExam applies
        // when it builds files.
        String zipFile = pathPrograms + CODE + "/" + wse.getNameOfExam() + ".zip";
        File zip = new File(zipFile);
        if (!zip.exists()) {
            FMessages.dialog("error", zipFile + "\nnot found");
            return;
        }
        try {
            MemoryFile file = new MemoryFile(wse.getNameOfExam(), Files.readAllBytes(Paths.get(zipFile)));
            String response = AlgorithmiRemote.sendExamToServer(file, this.editor.getUser());
            FMessages.dialog("ok", zipFile + " OK \n" + response);
        } catch (Exception ex) {
            AlgorithmiLogger.logException(null, ex);
            FMessages.dialog("error", zipFile + "\n" + ex);
        }
    }//GEN-LAST:event_btPublishExamActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btAddInput;
    private javax.swing.JButton btImage;
    private javax.swing.JButton btImageExerciseSheet;
    private javax.swing.JButton btProblemToSolver;
    private javax.swing.JButton btPublish;
    private javax.swing.JButton btPublishExam;
    private javax.swing.JButton btRecalculateInput;
    private javax.swing.JButton btRemoveInput;
    private javax.swing.JButton btSolverToProblem;
    private javax.swing.JButton btUpdateAll;
    private javax.swing.JButton btUpdateExam;
    private javax.swing.JButton btUpdateProblem;
    private javax.swing.JCheckBox cbCreateHTML;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JLabel lblClassification;
    private javax.swing.JLabel lblCopyright;
    private javax.swing.JLabel lblDateLimit;
    private javax.swing.JLabel lblDateLimit1;
    private javax.swing.JLabel lblID;
    private javax.swing.JLabel lblInfoProgram;
    private javax.swing.JLabel lblPoints;
    private javax.swing.JLabel lblStatus;
    /**
     * The selected index is the problem's numeric difficulty.
     */
    private javax.swing.JComboBox<String> lstDificulty;
    private javax.swing.JList<String> lstInput;
    private javax.swing.JList<String> lstInputTemplate;
    private javax.swing.JPanel panelToavoidWrapWords1;
    /**
     * One bar shared by every background handler, each of which sets its maximum, value, text and
     * visibility.
     */
    private ui.components.FProgressBar pbRunProblem;
    private javax.swing.JPanel pnButtons;
    private javax.swing.JPanel pnEvaluation;
    private javax.swing.JPanel pnIO;
    private javax.swing.JPanel pnInfo;
    private javax.swing.JPanel pnInputList;
    private javax.swing.JPanel pnInputOutput;
    private javax.swing.JPanel pnListInput;
    private javax.swing.JPanel pnProblemInfo;
    private javax.swing.JPanel pnPublishHomeHork;
    private javax.swing.JPanel pnPublishHomeHork1;
    private javax.swing.JPanel pnSolver;
    private javax.swing.JPanel pnVerify;
    private javax.swing.JPanel pnVerify1;
    private javax.swing.JScrollPane spInput;
    private javax.swing.JTextField txtCopyright;
    private javax.swing.JTextPane txtDescription;
    /**
     * The exam description that btUpdateExam and btPublishExam parse through
     * WorksheetExam.getFromString.
     */
    private javax.swing.JTextArea txtExamInfo;
    private javax.swing.JTextArea txtHomeworkInfo;
    private javax.swing.JTextField txtPoints;
    private javax.swing.JTextField txtProblemCODE;
    private javax.swing.JTextField txtProblemID;
    /**
     * Parsed with dateFormat by btUpdateAll and updateProblem, and with an English
     * DateTimeFormatter by btUpdateProblem. Each has a different fallback.
     */
    private javax.swing.JTextField txtProblemLimit;
    private javax.swing.JTextPane txtTemplateInput;
    private javax.swing.JTextField txtTitle;
    private javax.swing.JTextField txtVideo;
    // End of variables declaration//GEN-END:variables

    public boolean checkAllPrograms() {
        Program[] progs = editor.getAllOpenPrograms();
        double totalPoints = 0;
        for (Program prog : progs) {
            if (prog.myProblem.problemID.isEmpty()) {
                FMessages.showMessageKeyHtml(this, "PROBLEM_EDITOR.problem.error.problemID", prog.myProblem.problemID, prog.myProblem.title, prog.fileName);
                return false;
            }
            if (prog.myProblem.copyright.isEmpty()) {
                prog.myProblem.copyright = "(c)F@lano 2023";
            }

            prog.myProblem.dateCreation = 0L;
            prog.myProblem.setDateEvaluation(0);
            prog.myProblem.dateSubmission = 0L;

            ProblemInfo.normalizeDateLimit(prog.myProblem);
            prog.myProblem.setClassificationPercentage(0);
            totalPoints += prog.myProblem.getMaximumPoints();
            // Saved inside the loop, before the next program is checked.
            prog.saveNow();

        }
        ((TitledBorder) pnProblemInfo.getBorder()).setTitle("Total Points " + totalPoints + this.lblPoints.getText());
        return true;
    }

    /**
     * Copies every form field into prog's problem and marks it as the teacher's. problemFile is
     * taken from myProgram's file name, and it is myProgram that is marked unsaved. A non-numeric
     * points field makes parseDouble throw, so the fields after it are not copied.
     */
    private void updateProblem(Program prog) {
        Problem problem = prog.myProblem;
        problem.setProblemID(txtProblemID.getText().trim());
        problem.setProblemCode(txtProblemCODE.getText().trim());
        problem.problemFile = FileUtils.getFileFromPath(myProgram.getFileName());
        problem.dificulty = lstDificulty.getSelectedIndex();
        problem.setMaximumPoints(Double.parseDouble(txtPoints.getText()));
        problem.setUser(UserName.TEACHER);
        // The points are raised to at least the difficulty, and the form is updated to match.
        // Example: difficulty 3 with 2 points becomes 3.
        if (problem.getMaximumPoints() < problem.dificulty) {
            problem.setMaximumPoints(problem.dificulty);
            this.txtPoints.setText(problem.getMaximumPoints() + "");
        }

        try {
            Date d = dateFormat.get().parse(txtProblemLimit.getText());
            problem.dateLimitResolution = d.getTime();
        } catch (ParseException ex) {
            // A limit that dateFormat cannot read is stored as 0.
            problem.dateLimitResolution = 0;
        }

        problem.copyright = txtCopyright.getText().trim();
        problem.setTitle(txtTitle.getText().trim());
        problem.setDescription(txtDescription.getText().trim());
        problem.videoDemoURL = txtVideo.getText().trim();
        myProgram.setIsSavedInFile(false);
    }

}
