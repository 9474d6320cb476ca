package core;

/**
 * Codes of the UTI services in the "services" list of the dashboard reply (the home screen shows
 * the UTI tiles when the list holds them).
 */
public final class ServiceCodes {
    /**
     * Boxed Integers; compare codes with equals rather than ==.
     */
    public static final Integer UTI_SERVICES = 27;
    public static final Integer UTI_REGISTRATION = 28;
    public static final Integer UTI_COUPON = 29;
}
