/*
 * Holds boxed Integer constants: ten numeric status codes, each named after its value, and three
 * sequential states from one to three.
 */
package app.core;

public final class StatusCodes {
    /**
     * These are boxed Integers, so compare them with equals; values such as 201 lie outside the
     * small-value range that Integer caching guarantees, so == can fail.
     */
    public static final Integer STATUS_201 = 201;
    public static final Integer STATUS_202 = 202;
    public static final Integer STATUS_216 = 216;
    public static final Integer STATUS_217 = 217;
    public static final Integer STATUS_271 = 271;
    public static final Integer STATUS_272 = 272;
    public static final Integer STATUS_273 = 273;
    public static final Integer STATUS_277 = 277;
    public static final Integer STATUS_72 = 72;
    public static final Integer STATUS_73 = 73;

    public static final Integer STATE_ONE = 1;
    public static final Integer STATE_TWO = 2;
    public static final Integer STATE_THREE = 3;
}
