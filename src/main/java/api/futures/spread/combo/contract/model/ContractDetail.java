package api.futures.spread.combo.contract.model;

/**
 * A futures spread contract as the spread picker lists it: its id, title, subtitle, description and notes, and the
 * types of its front and back legs.
 */
public class ContractDetail {
    private final String m_contractId;
    private final String m_title;
    private final String m_subtitle;
    private final String m_description;
    private final String m_notes;
    private final String m_frontType;
    private final String m_backType;

    public ContractDetail(String contractId, String title, String subtitle, String description, String notes, String frontType, String backType) {
        m_contractId = contractId;
        m_title = title;
        m_subtitle = subtitle;
        m_description = description;
        m_notes = notes;
        m_frontType = frontType;
        m_backType = backType;
    }

    public String getContractId() {
        return m_contractId;
    }

    public String getTitle() {
        return m_title;
    }

    public String getSubtitle() {
        return m_subtitle;
    }

    public String getDescription() {
        return m_description;
    }

    public String getNotes() {
        return m_notes;
    }

    public String getFrontType() {
        return m_frontType;
    }

    public String getBackType() {
        return m_backType;
    }
}
