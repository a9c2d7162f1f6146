package ui.editor.problemEditor;

import flowchart.utils.FileUtils;

/**
 * Publishing helpers.
 */
public class PublishThread {

    /**
     * Name of the zip that carries a program file: "exam/Ex001.prog" gives "Ex001.zip".
     */
    public static String getZipFileName(String programFileName) {
        return FileUtils.getFileWithoutExtension(programFileName) + ".zip";
    }
}
