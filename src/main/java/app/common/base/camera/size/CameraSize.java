/*
 * Holds one fixed width and height in pixels, orders sizes by their area and counts two sizes as
 * equal only when both dimensions match.
 */
package app.common.base.camera.size;

/**
 * A camera size in pixels; sizes order by area, smallest first.
 */
public class CameraSize implements Comparable<CameraSize> {

    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(CameraSize another) {
        // Returns the difference of the two areas: 640x480 against 320x240 gives 307200 - 76800 =
        // 230400, which is positive, so the larger size sorts after the smaller.
        return width * height - another.width * another.height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CameraSize)) {
            return false;
        }
        CameraSize size = (CameraSize) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }
}
