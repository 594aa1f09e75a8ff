/*
 * Two fixed option rights, CALL and PUT, each with an internal name and a localized display value.
 */
package contract;

import text.MessageLookup;

public class OptionRight {
    private String name; // CALL or PUT
    private String value;

    public static final OptionRight CALL = new OptionRight("CALL", MessageLookup.get(MessageLookup.CALL));
    public static final OptionRight PUT = new OptionRight("PUT", MessageLookup.get(MessageLookup.PUT));

    private static final OptionRight[] VALUES = new OptionRight[]{CALL, PUT};

    public String getName() { return name; }

    public String getValue() { return value; }

    private OptionRight(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Compares with the name "CALL", not the localized value; null or any other text gives false.
     */
    public static boolean isCall(String isCall){
    	return CALL.getName().equals(isCall);
    }
    
    public static OptionRight fromIsCall(boolean isCall) {
        return isCall ? CALL : PUT;
    }

    @Override
    public String toString() {
        // Shows the name, for example "Right[PUT]".
        return "Right[" + name + "]";
    }
}
