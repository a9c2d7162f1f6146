/*
 * Reads files that are packed on the classpath.
 */
package flowchart.utils;

import java.io.IOException;
import java.io.InputStream;

public class AlgorithmSystem {

    /**
     * Bytes of a classpath resource, path given without a leading "/".
     */
    public static byte[] getResource(String classpathPath) throws IOException {
        // A class loader resolves paths from the classpath root, so there is no leading "/". When
        // the resource is not found the stream is null, which becomes an IOException.
        try (InputStream in = AlgorithmSystem.class.getClassLoader().getResourceAsStream(classpathPath)) {
            if (in == null) {
                throw new IOException("Resource not found: " + classpathPath);
            }
            return in.readAllBytes();
        }
    }
}
