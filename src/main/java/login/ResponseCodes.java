/*
 * Named Integer codes whose names repeat their values. The set has gaps and is not in numeric
 * order. Because the constants are boxed, equals compares them with a nullable Integer without
 * unboxing, and unboxing would throw on null.
 */
package login;

public class ResponseCodes {
    /**
     * Codes 20 and 21 come before a descending run from 19 to 0 that skips 16, 13 and 2.
     */
    public static final Integer CODE_20 = 20;
    public static final Integer CODE_21 = 21;
    public static final Integer CODE_19 = 19;
    public static final Integer CODE_18 = 18;
    public static final Integer CODE_17 = 17;
    public static final Integer CODE_15 = 15;
    public static final Integer CODE_14 = 14;
    public static final Integer CODE_12 = 12;
    public static final Integer CODE_11 = 11;
    public static final Integer CODE_10 = 10;
    public static final Integer CODE_9 = 9;
    public static final Integer CODE_8 = 8;
    public static final Integer CODE_7 = 7;
    public static final Integer CODE_6 = 6;
    public static final Integer CODE_5 = 5;
    public static final Integer CODE_4 = 4;
    public static final Integer CODE_3 = 3;
    public static final Integer CODE_1 = 1;
    public static final Integer CODE_0 = 0;
    /**
     * From here the values mostly ascend to 75, with 23 and 24 placed between 68 and 71. No
     * constant exists for 22, 25 to 27, 30, 32, 40, 44, 51, 55, 56, 59, 65, 67, 69, 70, 73 or 74.
     */
    public static final Integer CODE_28 = 28;
    public static final Integer CODE_29 = 29;

    public static final Integer CODE_31 = 31;
    public static final Integer CODE_33 = 33;
    public static final Integer CODE_34 = 34;
    public static final Integer CODE_35 = 35;
    public static final Integer CODE_36 = 36;
    public static final Integer CODE_37 = 37;
    public static final Integer CODE_38 = 38;
    public static final Integer CODE_39 = 39;

    public static final Integer CODE_41 = 41;
    public static final Integer CODE_42 = 42;
    public static final Integer CODE_43 = 43;
    public static final Integer CODE_45 = 45;
    public static final Integer CODE_46 = 46;
    public static final Integer CODE_47 = 47;
    public static final Integer CODE_48 = 48;
    public static final Integer CODE_49 = 49;
    public static final Integer CODE_50 = 50;

    public static final Integer CODE_52 = 52;
    public static final Integer CODE_53 = 53;
    public static final Integer CODE_54 = 54;
    public static final Integer CODE_57 = 57;
    public static final Integer CODE_58 = 58;
    public static final Integer CODE_60 = 60;
    public static final Integer CODE_61 = 61;
    public static final Integer CODE_62 = 62;
    public static final Integer CODE_63 = 63;
    public static final Integer CODE_64 = 64;
    public static final Integer CODE_66 = 66;
    public static final Integer CODE_68 = 68;
    public static final Integer CODE_23 = 23;
    public static final Integer CODE_24 = 24;
    public static final Integer CODE_71 = 71;
    public static final Integer CODE_72 = 72;
    public static final Integer CODE_75 = 75;

}
