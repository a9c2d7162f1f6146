package ui.editor.evaluate;

import flowchart.algorithm.Problem;

import i18n.utils.EditorI18N;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * Display helpers of a problem: dates and difficulty names.
 */
public class ProblemInfo {

    /**
     * Number of difficulty levels; 0 is a demonstration.
     */
    public static final int DIFICULTY_LEVELS = 6;

    public static String formatDate(long epochMs) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(epochMs));
    }

    /**
     * The name of the level (PROBLEM.dificulty.n in the bundle); a level out of range gives its
     * number.
     */
    public static String getDificultyName(int dificulty) {
        if (dificulty < 0 || dificulty >= DIFICULTY_LEVELS) {
            return dificulty + "";
        }
        return EditorI18N.get("PROBLEM.dificulty." + dificulty);
    }

    /**
     * The level names in order, so the selected index is the difficulty.
     */
    public static ComboBoxModel<String> getModelDificulty() {
        String[] names = new String[DIFICULTY_LEVELS];
        for (int i = 0; i < names.length; i++) {
            names[i] = getDificultyName(i);
        }
        return new DefaultComboBoxModel<>(names);
    }

    /**
     * A demonstration never closes, so its limit is the largest date.
     */
    public static void normalizeDateLimit(Problem p) {
        if (p.dificulty == 0) {
            p.dateLimitResolution = Long.MAX_VALUE;
        }
    }
}
