/*
 * Shares one named logger; logException logs at SEVERE with the context, or the exception's
 * message when the context is null.
 */
package ui;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AlgorithmiLogger {

    private static final Logger LOGGER = Logger.getLogger("algorithmi");

    public static Logger getLogger() {
        return LOGGER;
    }

    public static void logException(String context, Exception e) {
        LOGGER.log(Level.SEVERE, context == null ? e.getMessage() : context, e);
    }
}
