package core;

/**
 * Plain stand-in for the real flowchart engine's information: its version and copyright, shown
 * at the foot of the pages the editor writes.
 */
public class Info {

    public static String getVersion() {
        return "1.0";
    }

    public static String getCopyright() {
        return "(c) the authors of the flowchart lessons";
    }
}
