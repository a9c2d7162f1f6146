package ui.flowchart.expression.autoComplete;

/**
 * Callback of AutoSuggestor.
 */
public interface AutoSugestorEventListener {

    /**
     * Called when Ctrl+Space is pressed, before the suggestions are looked up, so the listener can
     * refresh the program's variables and functions.
     */
    void onCtrlSpace();
}
