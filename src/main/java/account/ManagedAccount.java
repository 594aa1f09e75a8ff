/*
 * Builds connect requests of type "am" (model) or "ac" (connection), which may name one account;
 * the static checks recognise those type codes.
 */
package account;

import com.connection.connect.ConnectRequest;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import utils.Logger;

/**
 * Request for managed accounts
 */
public class ManagedAccount extends FixMessageBuffer implements ConnectRequest {

    public static boolean isModelType(String t) { 
        return Logger.areEqual(t, "am"); 
    }

    public static boolean isConnectionType(String t) {
        return Logger.areEqual(t, "ac"); 
    }

    public static boolean isManagedType(String t) { 
        return isModelType(t) || isConnectionType(t); 
    }
    
    /**
     * prepare runs before the name is added; a null or empty name adds no account-name field.
     */
    private ManagedAccount(String type, String n) {
    	super(type);
        prepare();
        if (!Logger.isEmpty((CharSequence) n)) {
            add(FixTags.ACCOUNT_NAME.createValue(n));
        }
    }
    public static ManagedAccount create() {
    	return createModel(null);
    }
    public static ManagedAccount createModel(String n) {
    	return new ManagedAccount("am", n);
    }

    public static ManagedAccount createConnection(String n) {
    	return new ManagedAccount("ac", n);
    }

}
