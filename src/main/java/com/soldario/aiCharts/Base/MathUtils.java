package com.soldario.aiCharts.Base;

/**
 * Math utilities.
 * 
 */
public final class MathUtils {
    /** pi / 2. */
    public static final double PIOver2 = Math.PI / 2.0;

    /** pi / 4. */
    public static final double PIOver4 = Math.PI / 4.0;

    /** 2 * pi. */
    public static final double TwoPI = 2.0 * Math.PI;

    /** 3/2 * pi. */
    public static final double PIAndHalf = 4.71238898038469;

    /**
     * Round the value to the point of cell.
     * 
     * @param value
     *            value
     * @param div
     *            cell division
     * @return
     */
    public static double cellingTo(final double value, final double div) {
        // Rounds up to a multiple of div, e.g. cellingTo(23, 10) is 30; a div of 0 yields NaN.
        return Math.ceil(value / div) * div;
    }

    /**
     * Round the value to the lower point of cell.
     * 
     * @param value
     *            value
     * @param div
     *            cell division
     * @return
     */
    public static double floorTo(final double value, final double div) {
        // Rounds down to a multiple of div, e.g. floorTo(-3, 2) is -4.
        return Math.floor(value / div) * div;
    }

    /**
     * Rounding the <i>value</i> to the <i>digits</i>.
     * 
     * @param value
     *            value
     * @param digits
     *            number of digits to keep
     * @return rounded number
     */
    public static double round(final double value, final int digits) {
        // Truncates towards lower values at a power of ten set by the magnitude, e.g. round(1234,
        // 1) uses step 10^floor(3.09-1)=100 and gives 1200; a value of 0 or less makes log10
        // non-finite, so the result is NaN.
        return floorTo(value, Math.pow(10, Math.floor(Math.log10(value) - digits)));
    }

    /**
     * Coerces the value to the closest value taking in account interval.
     * 
     * @param value
     *            value
     * @param interval
     *            base interval
     * @return number coerced
     */
    public static double coerce(final double value, final double interval) {
        double result;
        if (0 == value) {
            result = 0;
        } else {
            // number order
            final double mag = Math.pow(10, Math.abs(Math.ceil(Math.log10(Math.abs(interval)))) + 1);
            // Math.round returns a long, so very large value*mag saturates before the division.
            result = Math.round(value * mag) / mag;
        }
        return result;
    }

    /**
     * Clamp value to the specific interval
     * 
     * @param value
     *            value
     * @param min
     *            inverval min
     * @param max
     *            interval max
     * @return clamped value
     */
    public static int clamp(final int value, final int min, final int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Clamp value to the specific interval
     * 
     * @param value
     *            value
     * @param min
     *            inverval min
     * @param max
     *            interval max
     * @return clamped value
     */
    public static double clamp(final double value, final double min, final double max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Get the root that fulfill the equation: a*x^2 + b*x + c = 0
     * 
     * @param a
     *            Coefficient of x^2.
     * @param b
     *            Coefficient of x.
     * @param c
     *            Constant term.
     * @return the roots, or null when there is no real root
     */
    public static double[] solveQuadratic(final double a, final double b, final double c) {
        if (a == 0) {
            // Degenerate linear case: bx + c = 0 gives one root; with b also 0 there is no root.
            return b != 0 ? new double[] { -c / b } : null;
        }

        final double det = b * b - 4.0d * a * c;
        if (det >= 0) {
            final double root = Math.sqrt(det);
            // Roots are returned smaller-first only when a is positive; a zero determinant repeats
            // the same root twice.
            return new double[] { (-b - root) / (2 * a), (-b + root) / (2 * a) };
        } else {
            return null;
        }
    }

    /**
     * Compare a nullable value with a number. Returns FALSE when <i>left</i> arg is NULL.
     * 
     * <pre>
     * equals(null, 10) is false; equals(10, 10) is true; equals(10, 5) is false;
     * </pre>
     * 
     * @param left
     *            left object to compare
     * @param right
     *            right
     * @return result of comparison
     */
    public static boolean equals(final Double left, final double right) {
        return left != null && left.doubleValue() == right;
    }
}
