/*
 * Encodes and decodes standard Base64 with the JDK's own codec. decode throws
 * IllegalArgumentException on text that is not Base64.
 */
package flowchart.utils;

/**
 * Standard Base64 encoding.
 */
public class Base64 {

    public static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String base64) {
        return java.util.Base64.getDecoder().decode(base64);
    }
}
