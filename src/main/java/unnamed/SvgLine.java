package unnamed;

/**
 * Line element; the four coordinates stay null until assigned.
 */
public final class SvgLine extends SvgElement {
    public com.caverock.androidsvg.g x1;
    public com.caverock.androidsvg.g y1;
    public com.caverock.androidsvg.g x2;
    public com.caverock.androidsvg.g y2;

    @Override
    public final String tagName() {
        return "line";
    }
}
