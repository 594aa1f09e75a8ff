package account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Which accounts share which sub-accounts, and the registry that tells when allocation data came.
 */
public class AllocationManager {
    private final AllocationRegistry m_registry = new AllocationRegistry();
    private final Map<Account, List<Account>> m_children = new LinkedHashMap<Account, List<Account>>();

    public AllocationRegistry getRegistry() {
        return m_registry;
    }

    public synchronized void setSharedChildren(Account account, List<Account> children) {
        m_children.put(account, new ArrayList<Account>(children));
    }

    public synchronized boolean isShared(Account account) {
        List<Account> children = m_children.get(account);
        return children != null && !children.isEmpty();
    }

    public synchronized List<Account> getSharedChildren(Account account) {
        List<Account> children = m_children.get(account);
        return children != null ? new ArrayList<Account>(children) : new ArrayList<Account>();
    }

    public synchronized boolean isUsedByOthers(Account account) {
        return !getSharedParents(account).isEmpty();
    }

    public synchronized List<Account> getSharedParents(Account account) {
        List<Account> parents = new ArrayList<Account>();
        for (Map.Entry<Account, List<Account>> e : m_children.entrySet()) {
            if (e.getValue().contains(account)) {
                parents.add(e.getKey());
            }
        }
        return parents;
    }
}
