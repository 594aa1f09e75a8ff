package config;

import account2.Control;
import atws.shared.persistent.AppPersistentSettings;
import contract.SecType;
import lookup.LookupOptions;

/**
 * Session settings, optionally named and layered over the global ones.
 */
public class Settings {
    private final Settings m_parent;
    private final String m_name;

    public Settings(Settings parent, String name) {
        m_parent = parent;
        m_name = name;
    }

    /**
     * Allocating orders among accounts needs the FA feature of the session.
     */
    public boolean isAllocationEnabled() {
        return Control.getInstance().getReadOnlyState().isAllowFa();
    }

    /**
     * The session's settings are in force while it is logged in.
     */
    public boolean isEnabled() {
        return Control.getInstance().isLoggedIn();
    }

    /**
     * Pushed messages are shown while the app's push setting is on.
     */
    public boolean isPushEnabled() {
        return AppPersistentSettings.instance.isPushEnabled();
    }

    /**
     * A read-only session marks no halted positions (zigzag), as its quote rows show no halted state.
     */
    public boolean ignoreZigzag() {
        return Control.getInstance().getReadOnlyState().isReadOnly();
    }

    /**
     * Resolves a sec type code to its display name; another key resolves to itself.
     */
    public String lookup(String key, LookupOptions options) {
        SecType type = SecType.fromCode(key);
        return type != SecType.NO_TYPE ? type.getDisplayName() : key;
    }

    @Override
    public String toString() {
        return "Settings[" + m_name + (m_parent != null ? " over " + m_parent : "") + "]";
    }
}
