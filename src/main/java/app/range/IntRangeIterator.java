/*
 * Walks the values from first toward last in increments of step and stops after it returns last.
 * The constructor runs a test that depends on the step's direction to decide whether there is any
 * value at all.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {

    public boolean hasNext;

    public int next;
    public final int step;



    public final int last;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;

        boolean hasNext;
        // The local flag means the walk is empty, for example first 5, last 3, step 1. The field
        // below stores its inverse.
        if (step > 0) {
            hasNext = (first > last);
        } else {
            hasNext = (first < last);
        }

        this.hasNext = true ^ hasNext;

        // For an empty walk, next starts at last, so the first nextInt takes the last branch and
        // throws.
        this.next = hasNext ? last : first;

    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public final int nextInt() {
        int result = next;
        // Reaching last ends the walk. With first 1, last 3 and step 1, the calls return 1, 2 and
        // 3, and the fourth call throws.
        if (result == last) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }

            hasNext = false;
        } else {
            next += step;
        }

        return result;
    }

}
