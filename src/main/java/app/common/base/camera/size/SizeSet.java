package app.common.base.camera.size;

import com.dorvotro.yuxin.widget.camera.AspectRatio;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Camera sizes grouped by their aspect ratio.
 */
public class SizeSet {

    private final Map<AspectRatio, SortedSet<CameraSize>> ratios = new HashMap<>();

    public void add(CameraSize size) {
        AspectRatio ratio = AspectRatio.of(size.getWidth(), size.getHeight());
        SortedSet<CameraSize> sizes = ratios.get(ratio);
        // A ratio's set is made on its first size, so a ratio held here never maps to an empty
        // set.
        if (sizes == null) {
            sizes = new TreeSet<>();
            ratios.put(ratio, sizes);
        }
        // A size equal in area to one already in the set is dropped by the TreeSet.
        sizes.add(size);
    }

    public void clear() {
        ratios.clear();
    }

    /** The sizes of exactly this ratio, or null when there are none. */
    public SortedSet<CameraSize> sizes(AspectRatio ratio) {
        return ratios.get(ratio);
    }

    /** The ratio held here that is closest to the given one (the given one when the set is empty). */
    public AspectRatio nearestRatio(AspectRatio ratio) {
        AspectRatio nearest = ratio;
        float best = Float.MAX_VALUE;
        for (AspectRatio held : ratios.keySet()) {
            // Compares the ratios as floats. With the strict less-than, a tie keeps the ratio met
            // first, and HashMap's key order is unspecified.
            float distance = Math.abs(held.toFloat() - ratio.toFloat());
            if (distance < best) {
                best = distance;
                nearest = held;
            }
        }
        return nearest;
    }
}
