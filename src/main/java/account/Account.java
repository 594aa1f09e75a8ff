package account;

import account2.Control;
import utils.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Stores account summary data and an optional <code>Feature</code> object which holds the account allocation data.
 */
public class Account {

    /**
     * Sentinel that isAllAccount matches through equals. Its allocation ID is Integer.MAX_VALUE as
     * text and its name is the bracketed ALL label.
     */
    public static final Account ALL_ACCOUNT = new Account("<" + localization.MessageLookup.get(localization.MessageLookup.ALL).toUpperCase() + ">", String.valueOf(Integer.MAX_VALUE));

    /**
     * The names the order screens give the account of all accounts.
     */
    public static final Account ALL = ALL_ACCOUNT;
    public static final Account AGGREGATE = ALL_ACCOUNT;

    private LineWriter.AccountType     m_type = LineWriter.AccountType.UNKNOWN;

    private final String       m_name;
    private final String       m_group;
    private final String       m_allocId;

    private boolean            m_pending;
    private Feature            m_allocation;

    /**
     * Construct the <code>Account</code> object.
     * @param allocId allocation ID
     * @param group group of the account
     * @param name human-readable name
     */
    public Account(String name, String group, String allocId) {
        m_name = name;
        m_group = group;
        m_allocId = allocId;
    }

    /**
     *
     * @return human-readable name of the account
     */
    public String getName() {
        return m_name;
    }

    /**
     *
     * @return getAllocId if it is not empty, getName otherwise
     */
    public String getDisplayName() {
        // An empty allocation ID falls back to the name.
        return !Logger.isEmpty((CharSequence) m_allocId) ? m_allocId : m_name;
    }

    /**
     *
     * @return group of the account
     */
    public String getGroup() {
        return m_group;
    }

    /**
     *
     * @return true if the account is pending.
     */
    public boolean isPending() {
        return m_pending;
    }

    /** The account can be used: it is not pending. */
    public boolean isReady() {
        return !isPending();
    }

    /**
     *
     * @return allocation ID
     */
    public String getAllocId() {
        return m_allocId;
    }

    /**
     *
     * @return allocation data, if any
     */
    public Feature getAllocation() {
        return m_allocation;
    }

    /**
     *
     * @return type of this account.
     */
    public LineWriter.AccountType getType() {
        return m_type;
    }

    /**
     *
     * @param pending true if the account is pending.
     */
    public void setPending(boolean pending) {
        m_pending = pending;
    }

    /**
     * Sets allocation data for this account.
     * @param allocation allocation data
     */
    public void setAllocation(Feature allocation) {
        m_allocation = allocation;
    }

    public void setType(LineWriter.AccountType type) {
        m_type = type;
    }

    /**
     * Name and group are the same string, so getKey() returns just that string.
     */
    public Account(String aliasAndName, String allocId) {
        this(aliasAndName, aliasAndName, allocId);
    }

    public boolean isGroupOfAll() {
        return m_type == LineWriter.AccountType.GROUP && isAll();
    }

    public boolean isAll() {
        return Logger.equalsIgnoreCase(m_group, "ALL");
    }

    public static boolean isAllAccount(Account account) {
        return account != null && Logger.areEqual(account, ALL_ACCOUNT);
    }

    /**
     * No single account: none, or the account of all accounts (an alert goes to one account).
     */
    public static boolean isInvalid(Account account) {
        return isUndefined(account) || isAllAccount(account);
    }

    /**
     * The account's code: its name.
     */
    public String getAccountCode() {
        return getName();
    }

    public String getLabel() {
        return isGroupOfAll() ? localization.MessageLookup.get(localization.MessageLookup.ALL_GROUP) : getGroup();
    }

    /**
     * Names must always match. When this allocation ID is null the other ID is ignored; otherwise
     * both IDs must match too.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;

        } else if (o != null && getClass() == o.getClass()) {
            Account account = (Account) o;

            if (m_allocId == null || Logger.areEqual(m_allocId, account.m_allocId)) {
                result = Logger.areEqual(m_name, account.m_name);
            }
        }
        return result;
    }

    /**
     * Uses the name only, which agrees with equals because equal accounts always have equal names.
     */
    @Override
    public int hashCode() {
        return m_name.hashCode();
    }

    @Override
    public String toString() {
        return "Account[" + getKey() + (m_pending ? ", PENDING" : "") + (m_allocId != null ? ", alloc ID=" + m_allocId : "") + "," + String.valueOf(m_type.getCode()) + ']';
    }

    /**
     * For example, name "U1" with group "G" gives "U1/G", and a name equal to its group gives the
     * group alone.
     */
    public String getKey() {
    	return m_name.equals(m_group) ? m_group : m_name + "/" + m_group; 
    }

    public boolean isAllocation() {
        return hasAllocation();
    }

    public boolean hasAllocation() {
        return m_allocation != null && m_allocation.hasAllocations();
    }

    /**
     * Requires allocation to be enabled in settings, and either sharing or non-empty allocation
     * data.
     */
    public boolean isManageable() {
    	return Control.getInstance().getSettings().isAllocationEnabled() && (isShared() || hasAllocation());
    }

    /** 
     * @return true if this Account is shared
     */
    public boolean isShared() {
        // With no allocation manager, the account counts as not shared.
        AllocationManager sharedAccounts = Control.getInstance().getAllocation();
        return sharedAccounts != null ? sharedAccounts.isShared(this) : false;
    }

    /**
     * @return a list of all sub-accounts of this account, empty if there is no allocation data
     */
    public List<Account> getSharedChildren() {
        AllocationManager shared = Control.getInstance().getAllocation();
        // With no allocation manager, an empty list is returned instead of null.
        return shared != null ? shared.getSharedChildren(this) : Collections.emptyList();
    }

    /**
     * @return true if this Account is used as sub-account by others
     */
    public boolean isUsedByOthers() {
        AllocationManager shared = Control.getInstance().getAllocation();
        return shared != null ? shared.isUsedByOthers(this) : false;
    }

    /**
     * @return a list of all accounts using this account as a sub-account.
     */
    public List<Account> getSharedParents() {
        AllocationManager shared = Control.getInstance().getAllocation();
        return shared != null ? shared.getSharedParents(this) : Collections.emptyList();
    }

    // the names the order entry form calls
    public String id() {
        return getName();
    }

    public LineWriter.AccountType kind() {
        return getType();
    }

    public Feature allocation() {
        return getAllocation();
    }

    /**
     * The account of all accounts is only viewed: no order goes to it.
     */
    public boolean isViewOnly() {
        return isAllAccount(this);
    }

    /**
     * No account chosen.
     */
    public static boolean isUndefined(Account account) {
        return account == null;
    }
}
