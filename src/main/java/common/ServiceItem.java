package common;

/**
 * One tile of a service grid: its icon and label.
 */
public final class ServiceItem {
    public int icon;
    public String label;

    public ServiceItem(int icon, String label) {
        this.icon = icon;
        this.label = label;
    }
}
