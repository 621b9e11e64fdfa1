package unnamed;

/**
 * A shape element reporting the type "polyline", with its vertices stored in points.
 */
public class PolylineElement extends ShapeElement {
    public float[] points;

    @Override
    public String getType() {
        return "polyline";
    }

}
