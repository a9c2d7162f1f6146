package flowchart.shape;

/**
 * Plain stand-in for the real flowchart shape: a shape of the flowchart engine. Only the zoom
 * the pictures are drawn at is kept.
 */
public class Fshape {

    /** Font size, in points, the flowchart pictures are drawn at. */
    private static final int STATIC_ZOOM = 12;

    public static int getStaticZoom() {
        return STATIC_ZOOM;
    }
}
