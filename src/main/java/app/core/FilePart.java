/*
 * Carries one upload for MultipartRequest: the file name, the raw bytes and an optional content
 * type for its part.
 */
package app.core;

public final class FilePart {
    public String fileName;
    public byte[] data;
    public String contentType;

    public FilePart() {
    }

    public FilePart(String fileName, byte[] data, String contentType) {
        this.fileName = fileName;
        this.data = data;
        this.contentType = contentType;
    }
}
