/*
 * Builds an "ag" connect request for on-demand group and profile accounts, which may be limited to
 * one account type.
 */
package account;

import com.connection.connect.ConnectRequest;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import utils.Logger;

import java.util.Arrays;

/**
 * Request for on-demand group and profile accounts
 */
public class OnDemandAccount extends FixMessageBuffer implements ConnectRequest {

    public static boolean isOnDemandGroup(String t) { 
        return Logger.areEqual(t, "ag"); 
    }
    /**
     * Also accepts the managed codes "am" and "ac".
     */
    public static boolean isOnDemandType(String t) { 
        return isOnDemandGroup(t) || ManagedAccount.isManagedType(t); 
    }

    private final LineWriter.AccountType m_type;
    public OnDemandAccount() {
        this(LineWriter.AccountType.UNKNOWN);
    }

    public OnDemandAccount(LineWriter.AccountType type) {
        super("ag");
        m_type = type;
        // Types other than GROUP and PROFILE only log a warning and are still added.
        if (m_type != LineWriter.AccountType.UNKNOWN && m_type != LineWriter.AccountType.GROUP && m_type != LineWriter.AccountType.PROFILE) {
            Logger.warning(String.format("AccountOnDemandGroupAndProfile: %s are expected only", 
            		Arrays.asList(new LineWriter.AccountType[] {LineWriter.AccountType.GROUP, LineWriter.AccountType.PROFILE})));
        }
        // UNKNOWN, the type used by the no-argument constructor, adds no type field.
        if (m_type != LineWriter.AccountType.UNKNOWN) {
            add(FixTags.ACCOUNT_TYPE.create(m_type.getCode()));
        }
    }

}
