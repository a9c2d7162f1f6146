package ui.utils;

/**
 * Escaping of text put into HTML pages.
 */
public class StringEscapeUtils {

    /**
     * The text with the HTML special characters replaced by entities ("a<b" gives "a&lt;b").
     */
    public static String encodeHtml(String s) {
        StringBuilder html = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&':
                    html.append("&amp;");
                    break;
                case '<':
                    html.append("&lt;");
                    break;
                case '>':
                    html.append("&gt;");
                    break;
                case '"':
                    html.append("&quot;");
                    break;
                case '\'':
                    html.append("&#39;");
                    break;
                default:
                    html.append(c);
            }
        }
        return html.toString();
    }
}
