package account;

import java.util.ArrayList;
import java.util.List;

/**
 * Allocation data of an account: the allocation method and the accounts it allocates to.
 */
public class Feature {
    private final ConversionMode m_conversion;
    private final List<String> m_allocations = new ArrayList<String>();

    public Feature(ConversionMode conversion, List<String> allocations) {
        m_conversion = conversion;
        if (allocations != null) {
            m_allocations.addAll(allocations);
        }
    }

    public ConversionMode getConversion() {
        return m_conversion;
    }

    /**
     * The allocation is in use: it has allocations.
     */
    public boolean isActive() {
        return hasAllocations();
    }

    public boolean hasAllocations() {
        return !m_allocations.isEmpty();
    }

    /**
     * The allocation method.
     */
    public ConversionMode method() {
        return getConversion();
    }
}
