package ui.components;

import javax.swing.JProgressBar;

/**
 * Progress bar of the editor; it paints the text of the step being run.
 */
public class FProgressBar extends JProgressBar {

    private static final long serialVersionUID = 202302141200L;

    public FProgressBar() {
        setStringPainted(true);
    }
}
