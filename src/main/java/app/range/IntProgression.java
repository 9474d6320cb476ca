/*
 * An arithmetic int progression whose end bound is moved at construction so that last is a real
 * element. Emptiness, equality and hash all derive from first, last and step, so every empty
 * progression equals every other.
 */
package app.range;

import kotlin.collections.IntIterator;

/**
 * The ints from first towards last in steps of step; last is the final value reached in whole
 * steps, e.g. (1, 6, 2) holds 1, 3, 5 and its last is 5.
 */
public class IntProgression implements Iterable<Integer> {

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // lastElement negates a negative step, and negating MIN_VALUE overflows back to itself.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    private static int lastElement(int start, int end, int step) {
        if (step > 0) {
            // Using long keeps end - start from overflowing. For example (1, 6, 2) gives
            // floorMod(5, 2) = 1, so last is 6 - 1 = 5. When start is past end, last stays end and
            // first > last marks the progression empty.
            return start >= end ? end : end - Math.floorMod((long) end - start, step);
        }
        // The mirror case for a negative step: (6, 1, -2) gives floorMod(5, 2) = 1 and last 1 + 1
        // = 2, holding 6, 4, 2.
        return start <= end ? end : end + (int) Math.floorMod((long) start - end, -step);
    }

    @Override
    public IntIterator iterator() {
        return new IntRangeIterator(first, last, step);
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IntProgression)) {
            return false;
        }
        IntProgression o = (IntProgression) other;
        return (isEmpty() && o.isEmpty()) || (first == o.first && last == o.last && step == o.step);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : 31 * (31 * first + last) + step;
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + (-step);
    }
}
