/*
 * Reduces a width and height to lowest terms with Euclid's algorithm, so equal ratios compare and
 * hash alike; toFloat gives width over height as a float.
 */
package com.dorvotro.yuxin.widget.camera;

/**
 * A width:height ratio in lowest terms, e.g. 1080x1920 and 720x1280 are both 9:16.
 */
public final class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        // For 1080 and 1920 the loop ends with 120, so the ratio keeps 9 and 16; 720 and 1280
        // reduce by 80 to the same pair and are equal.
        int gcd = gcd(x, y);
        return new AspectRatio(x / gcd, y / gcd);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public float toFloat() {
        return (float) x / y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) o;
        return x == ratio.x && y == ratio.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
