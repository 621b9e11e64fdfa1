/*
 * SVG line element holding endpoints x1, y1, x2 and y2 as Length values, with tag name line.
 */
package unnamed;

public final class SvgLine extends SvgElement {
    public com.caverock.androidsvg.SVG.Length x1;
    public com.caverock.androidsvg.SVG.Length y1;
    public com.caverock.androidsvg.SVG.Length x2;
    public com.caverock.androidsvg.SVG.Length y2;

    @Override
    public final String tagName() {
        return "line";
    }
}
