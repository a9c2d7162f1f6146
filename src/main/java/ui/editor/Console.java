package ui.editor;

import flowchart.algorithm.Problem;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The editor's console: the input given to a program and the output it wrote.
 */
@SuppressWarnings("serial")
public class Console extends JPanel {

    private final JTextArea txtInput = new JTextArea();
    private final JTextArea txtOutput = new JTextArea();

    public Console() {
        super(new BorderLayout());
        Font font = new Font("Monospaced", Font.BOLD, 14);
        txtInput.setFont(font);
        txtOutput.setFont(font);
        txtOutput.setEditable(false);
        JScrollPane input = new JScrollPane(txtInput);
        input.setBorder(BorderFactory.createTitledBorder(EditorI18N.get("CONSOLE.input")));
        JScrollPane output = new JScrollPane(txtOutput);
        output.setBorder(BorderFactory.createTitledBorder(EditorI18N.get("CONSOLE.output")));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, input, output);
        split.setResizeWeight(0.5);
        add(split, BorderLayout.CENTER);
    }

    /**
     * Clears the output.
     */
    public void clear() {
        txtOutput.setText("");
    }

    public String getInput() {
        return txtInput.getText();
    }

    /**
     * Prints an info line in the output.
     */
    public void printInfo(String text) {
        txtOutput.append(text + "\n");
    }

    /**
     * Sets the input, each {min..max} of the text replaced by a random integer in that range.
     */
    public void setInput(String text) {
        txtInput.setText(Problem.expandTemplate(text));
    }

    /**
     * Prints a program's output.
     */
    public void write(String text) {
        txtOutput.append(text);
    }
}
