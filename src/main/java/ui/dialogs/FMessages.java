package ui.dialogs;

import i18n.utils.EditorI18N;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import ui.AlgorithmiLogger;

/**
 * Message dialogs. Every message is logged; it is shown in a dialog unless there is no display or
 * the system property fmessages.log is true (tests set it, so no dialog blocks them).
 */
public class FMessages {

    public static final String LOG_ONLY = "fmessages.log";

    /**
     * kind is "error" or "ok".
     */
    public static void dialog(String kind, String msg) {
        show(null, kind, msg, "error".equals(kind) ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showMessage(Component parent, String msg) {
        show(parent, "", msg, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showMessage(String msg) {
        showMessage(null, msg);
    }

    /**
     * Shows the text of the i18n key as HTML, with {0}, {1}... replaced by args.
     */
    public static void showMessageKeyHtml(Component parent, String i18nKey, Object... args) {
        showMessage(parent, "<html>" + MessageFormat.format(EditorI18N.get(i18nKey), args) + "</html>");
    }

    private static void show(Component parent, String title, String msg, int type) {
        AlgorithmiLogger.getLogger().info("MESSAGE " + title + " " + msg);
        if (GraphicsEnvironment.isHeadless() || Boolean.getBoolean(LOG_ONLY)) {
            return;
        }
        JOptionPane.showMessageDialog(parent, msg, title, type);
    }
}
