/*
 * Classifies market-data availability strings by the letter codes they contain. Each constant
 * pairs a one-letter code with a looked-up description. matchesCode checks whether the text
 * contains the code anywhere, so one string can carry several codes. fromText returns the first
 * match in a fixed priority order, and the static predicates each test one or two codes.
 */
package account2;

import utils.Logger;
import text.MessageLookup;

public class MktDataAvailability {
    /**
     * NONE's "E" is absent from AVAILABILITY_ORDER, so fromText returns NONE only as the fallback,
     * even for text containing "E".
     */
    public static final MktDataAvailability NONE = new MktDataAvailability("E", "");
    public static final MktDataAvailability REALTIME = new MktDataAvailability("R", MessageLookup
            .get(MessageLookup.MKT_DATA_REALTIME));
    public static final MktDataAvailability DELAYED = new MktDataAvailability("D", MessageLookup
            .get(MessageLookup.MKT_DATA_DELAYED));
    public static final MktDataAvailability NOT_SUBSCRIBED = new MktDataAvailability("N",
            MessageLookup.get(MessageLookup.MKT_DATA_NOT_SUBSCRIBED));
    public static final MktDataAvailability FROZEN = new MktDataAvailability("F", MessageLookup
            .get(MessageLookup.MKT_DATA_FROZEN));
    public static final MktDataAvailability CODE_Z = new MktDataAvailability("Z", MessageLookup
            .get(MessageLookup.MKT_DATA_CODE_Z));
    public static final MktDataAvailability SNAPSHOT = new MktDataAvailability("S", MessageLookup.get
            (MessageLookup.MKT_DATA_SNAPSHOT));
    public static final MktDataAvailability CODE_P = new MktDataAvailability("P", MessageLookup
            .get(MessageLookup.MKT_DATA_CODE_P));
    public static final MktDataAvailability CODE_P_LOWER = new MktDataAvailability("p",
            MessageLookup.get(MessageLookup.MKT_DATA_CODE_P_LOWER));
    public static final MktDataAvailability CODE_W = new MktDataAvailability("W", MessageLookup
            .get(MessageLookup.MKT_DATA_CODE_W));
    /**
     * Uses the same description lookup as CODE_W, so the two show the same text.
     */
    public static final MktDataAvailability CODE_W_LOWER = new MktDataAvailability("w",
            MessageLookup.get(MessageLookup.MKT_DATA_CODE_W));
    public static final MktDataAvailability CODE_D_LOWER = new MktDataAvailability("d",
            MessageLookup.get(MessageLookup.MKT_DATA_CODE_D_LOWER));

    /**
     * Priority for fromText: earlier entries win, so "DR" yields REALTIME because "R" is checked
     * first. CODE_W, CODE_W_LOWER and CODE_D_LOWER are not listed, so text carrying only those
     * codes yields NONE.
     */
    private static final MktDataAvailability[] AVAILABILITY_ORDER = {
            REALTIME, DELAYED, NOT_SUBSCRIBED, FROZEN, CODE_Z, SNAPSHOT, CODE_P, CODE_P_LOWER
    };

    public String getDescription() {
        return description;
    }

    private final String code;
    private final String description;

    private MktDataAvailability(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * A case-sensitive substring test: code "P" matches "RP" but not "rp". An empty string never
     * matches.
     */
    public boolean matchesCode(String codeToMatch) {
        return Logger.isNotEmpty((CharSequence) codeToMatch) && codeToMatch.contains(code);
    }

    public static MktDataAvailability fromText(String text) {
        for (MktDataAvailability availability : AVAILABILITY_ORDER) {
            if (availability.matchesCode(text)) {
                return availability;
            }
        }
        return NONE;
    }

    public static boolean isDelayedOrFrozen(String mktDataAvailText) {
        return DELAYED.matchesCode(mktDataAvailText) || FROZEN.matchesCode(mktDataAvailText);
    }

    public static boolean isRealtimeOrSnapshot(String mktDataAvailText) {
        return REALTIME.matchesCode(mktDataAvailText) || SNAPSHOT.matchesCode(mktDataAvailText);
    }

    /**
     * Tests CODE_Z's "Z", not FROZEN's "F"; isDelayedOrFrozen is the check that looks for "F".
     */
    public static boolean isFrozen(String mktDataAvailText) {
        return CODE_Z.matchesCode(mktDataAvailText);
    }

    public static boolean isCodeP(String mktDataAvailText) {
        return CODE_P.matchesCode(mktDataAvailText);
    }

    public static boolean isCodePLower(String mktDataAvailText) {
        return CODE_P_LOWER.matchesCode(mktDataAvailText);
    }

    /**
     * True for either "W" or "w"; isCodeWLower checks only the lower-case form.
     */
    public static boolean isCodeWAny(String mktDataAvailText) {
        return CODE_W.matchesCode(mktDataAvailText) || CODE_W_LOWER.matchesCode(mktDataAvailText);
    }

    public static boolean isCodeWLower(String mktDataAvailText) {
        return CODE_W_LOWER.matchesCode(mktDataAvailText);
    }

    /** The contract's capabilities offer the order wheel: a W code of either case. */
    public static boolean isWheelSupported(String capabilities) {
        return isCodeWAny(capabilities);
    }

    /** The order wheel works in portrait too (lower case w); with W alone it is shown in landscape. */
    public static boolean supportsPortrait(String capabilities) {
        return isCodeWLower(capabilities);
    }

    public static boolean isCodeDLower(String mktDataAvailText) {
        return CODE_D_LOWER.matchesCode(mktDataAvailText);
    }

    @Override
    public String toString() {
        return "MktDataAvailability[" + description + "]";
    }
}
