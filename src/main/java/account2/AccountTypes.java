package account2;

import utils.Logger;

/**
 * Class <code>AccountTypes</code> provides access to capabilities related to account.
 */
    public class AccountTypes {
/**
 * Flags used by account types.
 */
private volatile long flags;
/**
 * Whether the session's account types have come.
 */
private volatile boolean active;

/**
 * Flag used by prod like paper.
 */
private static final int FLAG_PROD_LIKE = 1;
/**
 * Flag used by demo.
 */
private static final int FLAG_DEMO = 2;
/**
 * Flag used by family.
 */
private static final int FLAG_FAMILY = 4;
/**
 * Flag used by multiple account.
 */
private static final int FLAG_MULTIPLEACCOUNT = 8;
/**
 * Flag used by sub model enabled.
 */
private static final int FLAG_SUBMOD_ENABLED = 16;

/**
 * Method isProdLike returns if prod like.
 * @return boolean state.
 */
public boolean isProdLike() {
    return hasFlag(FLAG_PROD_LIKE);
}
    /**
     * Method isDemo returns if demo.
     *
     * @return boolean state.
     */
public boolean isDemo() {
    return hasFlag(FLAG_DEMO);
}
    /**
     * Method isFamily returns if family.
     *
     * @return boolean state.
     */
public boolean isFamily() {
    return hasFlag(FLAG_FAMILY);
}
    /**
     * Method isMultipleAccount returns if multiple account.
     *
     * @return boolean state.
     */
public boolean isMultipleAccount() {
    return hasFlag(FLAG_MULTIPLEACCOUNT);
}

/**
 * This method provides if submodel is enabled for the account or not.
 * @return A boolean specifying if submodel is enabled or not for the current account.
 */
    public boolean isSubModelEnabled() {
        return hasFlag(FLAG_SUBMOD_ENABLED);
    }

    /**
     * Global models come with the sub-model feature of the account.
     */
    public boolean hasGlobalModels() {
        return isSubModelEnabled();
    }
/**
 * Method check hasFlag(long flag).
 * @param flag flag to check.
 * @return boolean state.
 */

private boolean hasFlag(long flag) {
    // Every bit of flag must be set. For example, flags 10 (8+2) reports demo and multiple account
    // only.
    return ((flags & flag) == flag);
}
    /**
     * Method reset flags.
     */
public void reset() {
    flags = 0;
}

    /**
     * The session's account types have come.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * The cached account types are in use: they have come for this session.
     */
    public boolean isEnabled() {
        return isActive();
    }

    /**
     * The session's account is a paper one kept like production (prod-like), once its types have come.
     */
    public boolean isCacheEnabled() {
        return isActive() && isProdLike();
    }

    public boolean isLoaded() {
        return isActive();
    }

    /**
     * The session's accounts get market data: their types came and they are not the demo's.
     */
    public boolean isMarketDataEnabled() {
        return isActive() && !isDemo();
    }

    /**
     * The types were read for this session and none is pending.
     */
    public boolean isDirty() {
        return false;
    }

    /**
     * This function parses the Account types Value and and stores them in flags variable defined in this class.
     *
     * @param values textual value of AccountType.
     */

void parseTypes(String values) {
active = true;
// Empty input clears all flags rather than keeping the previous ones.
if (Logger.isEmpty(values)) {
        flags = 0;
    }
    else {
        try {
            // The whole string must be a decimal long; "0x10" or "1,2" fail. Bits above 16 are
            // kept but no accessor reports them.
            flags = Long.parseLong(values);
        }
        catch (NumberFormatException nfe) {
            Logger.warning("Unable to parse UserAccountTypes:" + values + "; Setting to 0");
            // After a parse failure, flags end up 0, the same as for empty input.
            reset();
        }
    }

    // The decoded flags are logged after every parse, including failed ones.
    Logger.log(toString(), true);
}

    /**
     * Method convert boolean flags to String.
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (isProdLike()) {
            sb.append("Prod-like paper");
        }
        if (isDemo()) {
            // Names are separated by commas. Flags 5 prints "UserAccountTypes:Prod-like
            // paper,FA(Family)", and flags 0 prints "UserAccountTypes:".
            sb.append(sb.length() > 0 ? "," : "");
            sb.append("Demo");
        }
        if (isFamily()) {
            sb.append(sb.length() > 0 ? "," : "");
            sb.append("FA(Family)");
        }
        if (isMultipleAccount()) {
            sb.append(sb.length() > 0 ? "," : "");
            sb.append("Multiple-account");
        }
        if (isSubModelEnabled()) {
            sb.append(sb.length() > 0 ? "," : "");
            sb.append("Sub-Model enabled");
        }
        return "UserAccountTypes:" + sb.toString();
    }
}
