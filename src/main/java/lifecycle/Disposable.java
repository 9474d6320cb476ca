/*
 * Single-method contract for releasing what an implementation holds.
 */
package lifecycle;

public interface Disposable {
    void dispose();
}
