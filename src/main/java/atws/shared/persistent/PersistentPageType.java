package atws.shared.persistent;

import java.util.LinkedHashMap;
import java.util.Map;

import atws.shared.R;
import atws.shared.resources.StringResources;

/**
 * Sections of the contract details screen whose order and visibility are kept per user: each has
 * its key (the name it is saved and looked up under) and its title.
 */
public enum PersistentPageType {
    MKT_DATA(R.string.MARKET_DATA),
    UNDERLYING(R.string.UNDERLYING),
    LEG(R.string.LEGS),
    RELATED_POS(R.string.RELATED_POSITIONS),
    PERFORMANCE_DETAILS(R.string.PERFORMANCE_DETAILS),
    IBOT(R.string.IBOT);

    private final int m_titleResId;

    PersistentPageType(int titleResId) {
        m_titleResId = titleResId;
    }

    /**
     * The key of the section's page and of its saved order.
     */
    public String getKey() {
        return name();
    }

    public String getPreferenceKey() {
        return name();
    }

    public int getTitleResId() {
        return m_titleResId;
    }

    public String getTitle() {
        return StringResources.getString(m_titleResId);
    }

    /**
     * Whether the section can be shown (and so listed in the section editor).
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * Every section in its default order, each shown.
     */
    public static Map<PersistentPageType, Boolean> defaultSections() {
        Map<PersistentPageType, Boolean> sections = new LinkedHashMap<>();
        for (PersistentPageType type : values()) {
            sections.put(type, Boolean.TRUE);
        }
        return sections;
    }
}
