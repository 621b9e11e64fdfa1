/*
 * Node for an SVG pattern element, reporting the tag name "pattern"; it acts as a paint source
 * through SvgPaintSource and otherwise only stores its fields.
 */
package unnamed;

import android.graphics.Matrix;

public final class SvgPattern
        extends SvgElementBase implements SvgPaintSource {
    public com.caverock.androidsvg.SVG.Length firstChildElement;
    public Boolean patternUnitsSet;
    public Matrix patternTransform;
    public Boolean patternContentUnitsSet;
    public String href;
    public com.caverock.androidsvg.SVG.Length parentElement;
    public com.caverock.androidsvg.SVG.Length nextSiblingElement;
    public com.caverock.androidsvg.SVG.Length previousSiblingElement;

    @Override
    public final String getTagName() {
        return "pattern";
    }
}
