/*
 * Holds Integer service id constants numbered from 1 to 41, and each value equals the number in
 * its name. Because every value lies between 1 and 41, it falls within the range the Integer cache
 * guarantees, so an equal value autoboxed elsewhere is the same object.
 */
package app.core;

public final class ServiceIds {
    public final static Integer ID_1 = 1;
    public final static Integer ID_2 = 2;
    public final static Integer ID_3 = 3;
    public final static Integer ID_4 = 4;
    public final static Integer ID_5 = 5;
    public final static Integer ID_6 = 6;
    public final static Integer ID_7 = 7;
    public final static Integer ID_8 = 8;
    public final static Integer ID_9 = 9;
    public final static Integer ID_10 = 10;
    public final static Integer ID_11 = 11;
    public final static Integer ID_12 = 12;
    public final static Integer ID_13 = 13;
    public final static Integer ID_14 = 14;
    public final static Integer ID_15 = 15;
    public final static Integer ID_16 = 16;
    public final static Integer ID_17 = 17;
    public final static Integer ID_18 = 18;
    public final static Integer ID_19 = 19;
    public final static Integer ID_20 = 20;
    public final static Integer ID_21 = 21;
    public final static Integer ID_22 = 22;
    public final static Integer ID_23 = 23;
    public final static Integer ID_24 = 24;
    public final static Integer ID_25 = 25;
    public final static Integer ID_26 = 26;
    public final static Integer ID_27 = 27;
    public final static Integer ID_28 = 28;
    public final static Integer ID_29 = 29;
    public final static Integer ID_30 = 30;
    public final static Integer ID_31 = 31;
    public final static Integer ID_32 = 32;
    /**
     * No constant exists for 33; the numbering goes straight from 32 to 34.
     */
    public final static Integer ID_34 = 34;
    public final static Integer ID_35 = 35;
    public final static Integer ID_36 = 36;
    public final static Integer ID_37 = 37;
    public final static Integer ID_38 = 38;
    public final static Integer ID_39 = 39;
    public final static Integer ID_40 = 40;
    public final static Integer ID_41 = 41;
}
