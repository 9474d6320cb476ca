/*
 * Closed integer range with step 1, built on the first and last values inherited from
 * IntProgression. Every empty range, where first is greater than last, counts as equal to every
 * other empty range and shares one hash. EMPTY is the shared empty instance, 1..0.
 */
package app.range;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion();
    public static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public final Integer getStart() {
        return first;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 5..2 equals 1..0.
            if (this.isEmpty() && ((IntRange)other).isEmpty()) {
                return true;
            } else {
                return first == ((IntProgression)other).first && last == ((IntProgression)other).last;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Empty ranges hash to -1 so that they match equals. Otherwise 2..5 gives 31*2+5 = 67.
        return this.isEmpty() ? -1 : 31 * first + last;
    }

    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }

    public static final class Companion {
    }
}
