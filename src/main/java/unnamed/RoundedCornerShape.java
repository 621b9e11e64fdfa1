/*
 * Builds one rounded corner at the origin. The path starts on the left edge at the scaled radius
 * and adds a 90-degree arc from 180 to 270 degrees inside a box twice the scaled radius wide. The
 * builder's end point and heading are then set to the top of that arc. For example, radius 10 at
 * interpolation 0.5 gives a 10-unit box whose arc ends at about (5, 0).
 */
package unnamed;

public final class RoundedCornerShape extends UriUtils {
    @Override
    public final void buildCorner(PathBuilder pathBuilder, float interpolation, float radius) {
        float scaledRadius = radius * interpolation;
        pathBuilder.moveTo(0.0f, scaledRadius, 180.0f, 90.0f);
        float diameter = radius * 2f * interpolation;
        float origin = 0.0f;
        ArcShape arc = new ArcShape(origin, origin, diameter, diameter);
        arc.startAngle = 180.0f;
        arc.sweepAngle = 90.0f;
        pathBuilder.arcs.add(arc);
        EdgeShape edgeShape = new EdgeShape(arc);
        pathBuilder.addEdge(180.0f);
        pathBuilder.edges.add(edgeShape);
        pathBuilder.angle = 270.0f;
        float center = (origin + diameter) * 0.5f;
        float halfSize = (diameter - origin) / 2.0f;
        pathBuilder.centerX = (float) Math.cos(Math.toRadians(270.0)) * halfSize + center;
        pathBuilder.centerY = halfSize * (float) Math.sin(Math.toRadians(270.0)) + center;
    }
}
