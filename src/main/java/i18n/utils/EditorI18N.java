package i18n.utils;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;

/**
 * Texts of the editor by key, from the bundle i18n/editor.properties (English).
 */
public class EditorI18N {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("i18n.editor");

    /**
     * The text of key; a key the bundle lacks throws MissingResourceException.
     */
    public static String get(String key) {
        return BUNDLE.getString(key);
    }

    /**
     * Sets the button's text and tooltip (key + ".tooltip") for key. iconSize is the size of the
     * key's icon; no button icons are shipped, so the button keeps the icon it has.
     */
    public static void loadResource(AbstractButton button, String key, int iconSize) {
        button.setText(get(key));
        button.setToolTipText(get(key + ".tooltip"));
    }
}
