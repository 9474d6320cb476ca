package com.fennotro;

/**
 * App-wide keys and web addresses. The addresses are set by {@link #init(String)} (called from
 * core.ApiUrls.init) from the one base URL: base URL + the constant's own name; the image and
 * photo prefixes, to which a file name is appended, end with a slash.
 */
public final class AppConstants {
    /** AES key shared with the server for the encrypted request fields (32 bytes: AES-256). */
    public static final String ENCRYPTION_KEY = "local-standin-aes-key-0123456789";
    public static final String SECURITY_TOKEN = "local-standin-security-token";
    /**
     * Two names for one value, so changing SECURITY_TOKEN changes both.
     */
    public static final String securityToken = SECURITY_TOKEN;
    public static final String SAFETYNET_API_KEY = "local-standin-attestation-key";

    public static String BASE_IMAGE_URL;
    public static String IMAGE_BASE_URL;
    public static String IMAGE_URL;
    public static String PHOTO_BASE_URL;
    public static String PHOTO_URL;
    public static String PHOTO_URL_PREFIX;
    public static String PROFILE_PHOTO_URL;
    public static String SLIDER_IMAGE_URL;
    public static String SLIDER_URL;
    public static String CERTIFICATE_URL;
    public static String PRIVACY_POLICY_URL;
    public static String TERMS_AND_CONDITIONS_URL;
    public static String TERMS_URL;
    /**
     * This is a separate address from TERMS_URL, built from its own name.
     */
    public static String termsUrl;
    public static String DEEP_LINK_BASE;
    public static String DYNAMIC_LINK_DOMAIN;
    public static String LINK_PREFIX;

    private AppConstants() {
    }

    /**
     * This must run before any address is read, because until then they are null. Nothing is put
     * between b and each name, so b must end with its own separator. Calling again replaces every
     * address with the new base.
     */
    public static void init(String b) {
        BASE_IMAGE_URL = b + "BASE_IMAGE_URL/";
        IMAGE_BASE_URL = b + "IMAGE_BASE_URL/";
        IMAGE_URL = b + "IMAGE_URL/";
        PHOTO_BASE_URL = b + "PHOTO_BASE_URL/";
        PHOTO_URL = b + "PHOTO_URL/";
        PHOTO_URL_PREFIX = b + "PHOTO_URL_PREFIX/";
        PROFILE_PHOTO_URL = b + "PROFILE_PHOTO_URL/";
        SLIDER_IMAGE_URL = b + "SLIDER_IMAGE_URL/";
        SLIDER_URL = b + "SLIDER_URL/";
        // The page addresses from here on get no trailing slash, since nothing is appended to
        // them.
        CERTIFICATE_URL = b + "CERTIFICATE_URL";
        PRIVACY_POLICY_URL = b + "PRIVACY_POLICY_URL";
        TERMS_AND_CONDITIONS_URL = b + "TERMS_AND_CONDITIONS_URL";
        TERMS_URL = b + "TERMS_URL";
        termsUrl = b + "termsUrl";
        DEEP_LINK_BASE = b + "DEEP_LINK_BASE";
        DYNAMIC_LINK_DOMAIN = b + "DYNAMIC_LINK_DOMAIN";
        LINK_PREFIX = b + "LINK_PREFIX";
    }
}
