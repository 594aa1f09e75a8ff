/*
 * Keeps one shared instance per security-type code, registered in a static table as each is built,
 * and maps a code back to its instance with a stock fallback; the option and future checks compare
 * instances by identity, since equals is not overridden.
 */
package contract;

import utils.Logger;
import java.util.Hashtable;
import resources.MessageLookup;

public class AssetClass {

    /**
     * Must be declared before the constants below: static fields initialise in order, and each
     * constructor call puts into this table.
     */
    private static final Hashtable<String, AssetClass> REGISTRY = new Hashtable<String, AssetClass>();

    public static final AssetClass CODE_STOCK = new AssetClass(SecType.STOCK.getCode(), MessageLookup.lookup(MessageLookup.STOCK));
    public static final AssetClass CODE_OPTION = new AssetClass(SecType.OPTION.getCode(), MessageLookup.lookup(MessageLookup.OPTION_LABEL));
    public static final AssetClass CODE_FUTURE = new AssetClass(SecType.FUTURE.getCode(), MessageLookup.lookup(MessageLookup.FUTURE_LABEL));

    private final String code;
    private final String name;
    private final String label;

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    private AssetClass(String code, String label) {
        this(code, label, label);
    }

    private AssetClass(String code, String name, String label) {
        this.code = code;
        this.name = name;
        this.label = label;

        REGISTRY.put(code, this);
    }

    /**
     * An empty, null or unregistered code yields CODE_STOCK, so callers never get null.
     */
    public static AssetClass fromCode(String code) {
        if (Logger.isEmpty(code)) return CODE_STOCK;

        AssetClass result = REGISTRY.get(code);
        if (result == null) return CODE_STOCK;

        return result;
    }

    @Override
    public String toString() {
        return code;
    }

    public boolean isOption() {
        return CODE_OPTION.equals(this);
    }

    public boolean isFuture() {
        return CODE_FUTURE.equals(this);
    }
}
