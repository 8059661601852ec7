/*
 * Receives the single point produced by a latest-position track query.
 */
package app.track;

import com.amap.api.track.query.entity.Point;

public interface PointCallback {
    void onPoint(Point point);
}
