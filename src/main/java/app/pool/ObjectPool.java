package app.pool;

import java.util.ArrayDeque;

/**
 * Keeps up to 256 released objects for reuse; acquire gives one back, or null when none is kept.
 */
public class ObjectPool<T> {

    private static final int CAPACITY = 256;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public T acquire() {
        return free.poll();
    }

    public boolean release(T instance) {
        // At 256 kept objects the instance is not stored and release returns false.
        if (free.size() >= CAPACITY) {
            return false;
        }
        // push and poll both use the head, so the last released is acquired first.
        free.push(instance);
        return true;
    }
}
