package unnamed;

/**
 * Receiver for path commands with float coordinates.
 */
public interface PathBuilder {
    void moveTo(float f, float f2);

    void cubicTo(float f, float f2, float f3, float f4, float f5, float f6);

    void arcTo(float f, float f2, float f3, boolean z, boolean z2, float f4, float f5);

    void close();

    void quadTo(float f, float f2, float f3, float f4);

    void lineTo(float f, float f2);
}
