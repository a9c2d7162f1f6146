/*
 * Holds a file as a name, possibly with relative folders, plus its bytes, so it can be zipped,
 * sent over object streams (it is Serializable) or written to disk. Every constructor turns its
 * source (a UTF-8 text, a file on disk, a program's tokens or an image) into bytes and delegates
 * to the (name, data) constructor. The name setters only change the name, and save writes the
 * bytes at that name.
 */
package flowchart.utils.zip;

import flowchart.algorithm.Program;
import flowchart.utils.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * A file held in memory: its name, with relative folders, and its bytes.
 */
public class MemoryFile implements Serializable {

    private static final long serialVersionUID = 202302141149L;

    private String fileName;
    /**
     * Kept as given, not copied, so whoever built this object still shares the array that getData
     * returns.
     */
    private byte[] data;

    public MemoryFile(String name, byte[] data) {
        this.fileName = name;
        this.data = data;
    }

    /**
     * A text, stored as UTF-8, under the given name.
     */
    public MemoryFile(String text, String name) {
        this(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The file at path, named by that path.
     */
    public MemoryFile(String path) throws IOException {
        // The path becomes the name, so a later save() writes back to the same path.
        this(path, Files.readAllBytes(Paths.get(path)));
    }

    public MemoryFile(File file, String name) {
        // readBytes wraps the IOException because a this(...) call must come first and cannot sit
        // inside a try block.
        this(name, readBytes(file.toPath()));
    }

    /**
     * The program as its .prog file.
     */
    public MemoryFile(Program p) {
        this(p.getTokens(), p.fileName);
    }

    public MemoryFile(BufferedImage img, String format, String name) {
        this(name, imageBytes(img, format));
    }

    /**
     * The image as a JPEG file.
     */
    public MemoryFile(ImageIcon img, String name) {
        this(ImageUtils.convertToBufferedImage(img), "jpg", name);
    }

    private static byte[] imageBytes(BufferedImage img, String format) {
        // For JPEG, an image of any type other than TYPE_INT_RGB is first redrawn into a new image
        // through ImageUtils; other formats are encoded as they are.
        if (format.equals("jpg") && img.getType() != BufferedImage.TYPE_INT_RGB) {
            img = ImageUtils.convertToBufferedImage(new ImageIcon(img));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readBytes(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileNameOnly() {
        return new File(fileName).getName();
    }

    /**
     * The folders of the name, e.g. "exams/E1/exam.txt" gives {"exams", "E1"}.
     */
    public String[] getFilepaths() {
        // Runs of slashes or backslashes count as one separator: "exams\\E1//exam.txt" gives
        // {"exams","E1","exam.txt"}, and dropping the last part gives {"exams","E1"}. A bare
        // "exam.txt" gives an empty array.
        String[] parts = fileName.split("[/\\\\]+");
        return Arrays.copyOf(parts, parts.length - 1);
    }

    public void save() throws IOException {
        saveAs(fileName);
    }

    public void saveAs(String path) throws IOException {
        Path p = Paths.get(path);
        // A bare file name has no parent, so no folder is created and the file is written in the
        // working directory.
        if (p.getParent() != null) {
            Files.createDirectories(p.getParent());
        }
        Files.write(p, data);
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    /**
     * Puts the file in another folder, keeping its name.
     */
    public void setFilePath(String folder) {
        // The folder is joined as it is, so it must end with a separator: "E2/" gives
        // "E2/exam.txt", but "E2" gives "E2exam.txt".
        this.fileName = folder + getFileNameOnly();
    }

    @Override
    public String toString() {
        return fileName + " (" + data.length + " bytes)";
    }
}
