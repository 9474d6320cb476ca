package core;

/**
 * One notification of the list: when it came, its title, its HTML body and an optional image file.
 */
public class NotificationItem {
    /**
     * All fields are final and set only here, so an item never changes after it is built.
     */
    public final String date;
    public final String title;
    public final String body;
    public final String imageUrl;

    public NotificationItem(String date, String title, String body, String imageUrl) {
        this.date = date;
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
    }
}
