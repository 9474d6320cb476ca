/*
 * Exposes the height and width of a camera preview size.
 */
package app.camera2;

public interface PreviewSize {
    int getHeight();

    int getWidth();
}
