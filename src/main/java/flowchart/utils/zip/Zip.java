/*
 * Converts between zip archives and lists of MemoryFile entirely in memory. Unzipping turns each
 * entry into a MemoryFile named by the entry's path. Zipping writes each file as an entry named by
 * getFileName, so folders in a name become folders in the archive. Only the zipTo overloads with
 * saveInDisk true write to disk, and the unchecked variants wrap IOException in
 * UncheckedIOException.
 */
package flowchart.utils.zip;

import flowchart.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips and unzips MemoryFiles; entries keep their relative names.
 */
public class Zip {

    public static List<MemoryFile> unzipToMemoryFile(MemoryFile zip) throws IOException {
        List<MemoryFile> files = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getData()))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (!e.isDirectory()) {
                    // Directory entries are skipped, because each file's name already carries its
                    // folders. readAllBytes stops at the end of the current entry.
                    files.add(new MemoryFile(e.getName(), in.readAllBytes()));
                }
            }
        }
        return files;
    }

    public static List<MemoryFile> unzipToMemoryFile(String zipPath) throws IOException {
        // The whole archive is loaded into memory before it is read.
        return unzipToMemoryFile(new MemoryFile(zipPath));
    }

    public static List<MemoryFile> unzipFromMemory(MemoryFile zip) {
        try {
            return unzipToMemoryFile(zip);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * One file zipped, named as the file without its extension plus ".zip".
     */
    public static MemoryFile zip(MemoryFile file) throws IOException {
        // The entry keeps the file's full relative name, but the zip is named only from the last
        // part of that name, without its folders.
        return zipToMemoryFile(Arrays.asList(file), FileUtils.getFileWithoutExtension(file.getFileNameOnly()) + ".zip");
    }

    public static MemoryFile zipTo(String fileName, MemoryFile... files) {
        // Builds the archive in memory only and writes nothing to disk.
        return zipTo(Arrays.asList(files), fileName, false);
    }

    /**
     * Writes the zip to disk at fileName and returns it.
     */
    public static MemoryFile zipTo(List<MemoryFile> files, String fileName) {
        return zipTo(files, fileName, true);
    }

    public static MemoryFile zipTo(List<MemoryFile> files, String fileName, boolean saveInDisk) {
        try {
            MemoryFile zip = zipToMemoryFile(files, fileName);
            if (saveInDisk) {
                zip.save();
            }
            return zip;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static MemoryFile zipToMemoryFile(List<MemoryFile> files, String fileName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (MemoryFile f : files) {
                // Two files with the same name make putNextEntry throw a ZipException, which zipTo
                // rethrows as UncheckedIOException.
                out.putNextEntry(new ZipEntry(f.getFileName()));
                out.write(f.getData());
                out.closeEntry();
            }
        }
        // The bytes are read only after the try block has closed the stream, because closing
        // writes the archive's central directory; without it the archive would be incomplete.
        return new MemoryFile(fileName, bytes.toByteArray());
    }
}
