/*
 * Handles files and folders with java.io.File and NIO: listing and deleting files by extension,
 * splitting paths into folder and name, building numbered program names, and writing UTF-8 text
 * after creating any missing folders.
 */
package flowchart.utils;

import flowchart.algorithm.Program;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

public class FileUtils {

    /**
     * Deletes the files with that extension in the folder of fileOrFolder (or in it, when it is a
     * folder).
     */
    public static void deleteAllFilesInPath(String fileOrFolder, String extension) {
        File folder = new File(fileOrFolder);
        if (!folder.isDirectory()) {
            // A path that is not a folder is replaced by the folder it is in, so passing a file
            // clears its sibling files.
            folder = new File(getFullPath(fileOrFolder));
        }
        // The extension is given without its dot, which is added here.
        File[] files = folder.listFiles((dir, name) -> name.endsWith("." + extension));
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static String getFileFromPath(String path) {
        return new File(path).getName();
    }

    public static String getFileWithoutExtension(String name) {
        name = getFileFromPath(name);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with a dot, such as ".prog", whole.
        // "a.b.prog" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static ArrayList<File> getFilesFromPath(String folder, String extension, boolean recursive) {
        ArrayList<File> files = new ArrayList<>();
        // listFiles gives null for a missing folder or a plain file, and the result is then an
        // empty list.
        File[] list = new File(folder).listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    // Subfolders are searched only when recursive is true. Folders themselves are
                    // never added to the list.
                    if (recursive) {
                        files.addAll(getFilesFromPath(f.getPath(), extension, true));
                    }
                } else if (f.getName().endsWith("." + extension)) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    /**
     * The folder part of a file path, with its trailing separator ("" for a bare name).
     */
    public static String getFullPath(String file) {
        String parent = new File(file).getParent();
        return parent == null ? "" : parent + File.separator;
    }

    public static String getNormalizedFileNameWithNumber(String id, int n) {
        // The number is padded to three digits: ("ab", 7) gives "ab007.prog". Numbers of four
        // digits or more are kept whole, so 1234 gives "ab1234.prog".
        return id + String.format("%03d", n) + ".prog";
    }

    public static void saveProgram(Program p, String path) throws Exception {
        p.saveInFile(path);
    }

    public static void writeUTF(String path, String text) throws IOException {
        Path p = Paths.get(path);
        // A bare file name has no parent, so no folder is created for it.
        if (p.getParent() != null) {
            Files.createDirectories(p.getParent());
        }
        Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    }
}
