package atws.shared.activity.partitions;

import app.position.ContractItem;
import app.position.PositionData;

/**
 * A row of the partitioned portfolio: a position or cash balance of a partition, a section or
 * subsection heading, a section's pie, the investment wizard or a combo leg. Rows under a section
 * carry its identity (and their subsection's), by which a section is found and collapsed. A locked
 * row takes no clicks.
 */
public class PartitionRow extends data.model.rows.PositionRow
        implements data.rows.DataRow<atws.shared.ui.table.PositionData, rowdata.key.RowKey> {

    private final PartitionRowType m_rowType;
    private final String m_key;
    private final RowIdentity m_section;
    private final RowIdentity m_subsection;
    private final RowInfo m_rowInfo;
    private PieData m_pie;
    private WizardData m_wizard;
    private Object m_extra;
    private boolean m_locked;

    public PartitionRow(PartitionRowType rowType, String key, PositionData position, RowIdentity section, RowIdentity subsection, RowInfo rowInfo) {
        super(position != null ? position : new PositionData());
        m_rowType = rowType;
        m_key = key;
        m_section = section;
        m_subsection = subsection;
        m_rowInfo = rowInfo != null ? rowInfo : new RowInfo(null, false);
    }

    public PartitionRowType getRowType() {
        return m_rowType;
    }

    /**
     * What a position holder shows of the row: its symbol and the row.
     */
    @Override
    public atws.shared.ui.table.PositionData getData() {
        return new atws.shared.ui.table.PositionData() {
            @Override
            public String getSymbol() {
                return getLabel();
            }

            @Override
            public data.model.rows.PositionRow getRow() {
                return PartitionRow.this;
            }
        };
    }

    public String getKey() {
        return m_key;
    }

    public ContractItem getContractItem() {
        return getContract();
    }

    public RowIdentity getSection() {
        return m_section;
    }

    public RowIdentity getSubsection() {
        return m_subsection;
    }

    public RowInfo getRowInfo() {
        return m_rowInfo;
    }

    public PieData getPie() {
        return m_pie;
    }

    public void setPie(PieData pie) {
        m_pie = pie;
    }

    public WizardData getWizard() {
        return m_wizard;
    }

    public void setWizard(WizardData wizard) {
        m_wizard = wizard;
    }

    public Object getExtra() {
        return m_extra;
    }

    public void setExtra(Object extra) {
        m_extra = extra;
    }

    public boolean isLocked() {
        return m_locked;
    }

    public void setLocked(boolean locked) {
        m_locked = locked;
    }

    @Override
    public boolean isAuxRow() {
        return m_rowType != PartitionRowType.POSITION && m_rowType != PartitionRowType.CASH;
    }

    @Override
    public boolean isExpandable() {
        return m_rowType == PartitionRowType.SECTION || m_rowType == PartitionRowType.SUBSECTION;
    }

    /**
     * A position's symbol; the other rows show their key (a section's or subsection's name).
     */
    @Override
    public String getLabel() {
        return isPlaceholder() ? m_key : super.getLabel();
    }

    @Override
    public String toString() {
        return "PartitionRow[" + m_rowType + " " + m_key + "]";
    }

    /**
     * What a row stands for: a section, subsection or position, by its key. A collapsible one can
     * be hidden by the user.
     */
    public static class RowIdentity {
        private final String m_key;
        private final boolean m_collapsible;

        public RowIdentity(String key, boolean collapsible) {
            m_key = key;
            m_collapsible = collapsible;
        }

        public String getKey() {
            return m_key;
        }

        public boolean isCollapsible() {
            return m_collapsible;
        }

        @Override
        public String toString() {
            return m_key;
        }
    }

    /**
     * A position's identity; a single one (the only position of its partition) can't be hidden.
     */
    public static class PositionRow extends RowIdentity {
        private final boolean m_single;

        public PositionRow(String key, boolean collapsible, boolean single) {
            super(key, collapsible);
            m_single = single;
        }

        public boolean isSingle() {
            return m_single;
        }
    }

    /**
     * The row's identity and whether the user may hide it.
     */
    public static class RowInfo {
        private final RowIdentity m_identity;
        private final boolean m_hideAllowed;

        public RowInfo(RowIdentity identity, boolean hideAllowed) {
            m_identity = identity;
            m_hideAllowed = hideAllowed;
        }

        public RowIdentity getIdentity() {
            return m_identity;
        }

        public boolean isHideAllowed() {
            return m_hideAllowed;
        }
    }

    /**
     * The investment wizard row: its size, the two links it opens and its advertisement text.
     */
    public static class WizardData {
        private final int m_width;
        private final int m_height;
        private final String m_investmentUrl;
        private final String m_moneyManagerUrl;
        private final String m_adText;
        private final boolean m_visible;

        public WizardData(int width, int height, String investmentUrl, String moneyManagerUrl, String adText, boolean visible) {
            m_width = width;
            m_height = height;
            m_investmentUrl = investmentUrl;
            m_moneyManagerUrl = moneyManagerUrl;
            m_adText = adText;
            m_visible = visible;
        }

        public int getWidth() {
            return m_width;
        }

        public int getHeight() {
            return m_height;
        }

        public String getInvestmentUrl() {
            return m_investmentUrl;
        }

        public String getMoneyManagerUrl() {
            return m_moneyManagerUrl;
        }

        public String getAdText() {
            return m_adText;
        }

        public boolean isVisible() {
            return m_visible;
        }
    }
}
