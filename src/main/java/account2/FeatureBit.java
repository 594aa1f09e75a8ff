package account2;

import utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeatureBit {

    /**
     * Map of all registered features, keyed by their bit value.
     *
     */
    private static Map<String, FeatureBit> registry = new LinkedHashMap<>();

    /**
     * bit specifying the feature bit value of corresponding feature
     *
     */
    private final long bit;

    /**
     * string specifying the feature name of corresponding feature
     *
     */
    private final String name;

    public long getBit(){
        return bit;
    }

    public String getName() {
        return name;
    }

    /**
     * This function maps feature name and its bit value.
     * @param bit Feature bit value
     * @param name Feature Name String
     */
    FeatureBit(long bit, String name) {
        this.bit = bit;
        this.name = name;
        // Keyed by the bit as a string. A duplicate bit replaces the earlier entry, keeping its
        // position in the map, and logs an error instead of throwing.
        FeatureBit oldFeatureBit =registry.put(String.valueOf(bit), this);
        if (oldFeatureBit != null) {
            String message =  "Attempt to add duplicate feature bit: " + bit + " name:" +  oldFeatureBit.getName() + " duplicate:" + name;
            Logger.error(message,new Exception(message));
        }

    }

    /**
     * This function checks for enabled feature that needs to be matched.
     *
     * @param bits feature that needs to be matched.
     * @return boolean value specifying whether feature is enabled or not.
     */
    private boolean matches(long bits) {
        // True when all of this feature's bits are set in bits. A feature with bit 0 therefore
        // matches any input.
        return (bit & bits) == bit;
    }
    static String describe(long bits) {
        StringBuilder featureArray = new StringBuilder(" On features:\n");
        for (FeatureBit featureBit : registry.values()) {
            if (featureBit.matches(bits)) {
                // Prints the bit position, not its value, e.g. bit 8 shows as (3). Entries appear
                // in registration order.
                featureArray.append(featureBit.getName()).append("(").append(Long.numberOfTrailingZeros(featureBit.getBit())).append(");");
            }
        }
        return featureArray.toString();
    }
}
