package flowchart.utils;

public class StringUtils {

    /**
     * Keeps only the letters and digits, e.g. to use an e-mail in a file name.
     */
    public static String getAlphaDigits(String s) {
        return s.replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
