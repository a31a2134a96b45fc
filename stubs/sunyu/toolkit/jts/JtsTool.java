/*
 * Stand-in for sunyu.toolkit.jts.JtsTool, which no registry here serves. It holds only what
 * AreaRunner calls and hands the projection to proj4j.
 */
package sunyu.toolkit.jts;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public enum JtsTool {
    INSTANCT;

    private final CRSFactory crsFactory = new CRSFactory();

    public WKTReader getWktReader() {
        return new WKTReader();
    }

    /**
     * Area in square metres of a WGS84 longitude/latitude geometry, measured in the UTM zone of
     * its centroid.
     */
    public double geometryArea(Geometry geometry) throws ParseException {
        Point centroid = geometry.getCentroid();
        int zone = (int) Math.floor((centroid.getX() + 180) / 6) % 60 + 1;
        String utm = "+proj=utm +zone=" + zone + (centroid.getY() < 0 ? " +south" : "")
                + " +datum=WGS84 +units=m +no_defs";
        CoordinateTransform transform = new CoordinateTransformFactory().createTransform(
                crsFactory.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs"),
                crsFactory.createFromParameters("UTM" + zone, utm));
        Geometry projected = geometry.copy();
        projected.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                ProjCoordinate p = transform.transform(
                        new ProjCoordinate(seq.getX(i), seq.getY(i)), new ProjCoordinate());
                seq.setOrdinate(i, CoordinateSequence.X, p.x);
                seq.setOrdinate(i, CoordinateSequence.Y, p.y);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        return projected.getArea();
    }
}
