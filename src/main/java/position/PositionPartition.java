package position;

import format.PositionFormat;

/**
 * One partition's part of a contract's position: its name and colour, the amount held, average
 * price, market value, P&L and cost basis, as the server sends them.
 */
public class PositionPartition implements Position {
    private final String m_id;
    private final String m_name;
    private final String m_color;
    private final String m_position;
    private final String m_avgPrice;
    private final String m_marketValue;
    private final String m_unrealizedPnl;
    private final String m_dailyPnl;
    private final String m_pnl;
    private final String m_realizedPnl;
    private final String m_costBasis;

    /**
     * @param fields the entry's fields in the order PositionPartitions names
     */
    PositionPartition(String[] fields) {
        m_id = field(fields, 0);
        m_name = field(fields, 1);
        m_color = field(fields, 2);
        m_position = field(fields, 3);
        m_avgPrice = field(fields, 4);
        m_marketValue = field(fields, 5);
        m_unrealizedPnl = field(fields, 6);
        m_dailyPnl = field(fields, 7);
        m_pnl = field(fields, 8);
        m_realizedPnl = field(fields, 9);
        m_costBasis = field(fields, 10);
    }

    private static String field(String[] fields, int index) {
        return index < fields.length && fields[index].length() > 0 ? fields[index] : null;
    }

    @Override
    public String getPartitionId() {
        return m_id;
    }

    @Override
    public String getPositionString() {
        return m_position;
    }

    public String getName() {
        return m_name;
    }

    /** The partition's colour ("#RRGGBB"). */
    public String getColor() {
        return m_color;
    }

    public String getPosition() {
        return m_position;
    }

    /** A partition that holds an amount can be closed. */
    public boolean canClose() {
        return PositionFormat.hasValue(m_position);
    }

    public String getAvgPrice() {
        return m_avgPrice;
    }

    public String getMarketValue() {
        return m_marketValue;
    }

    public String getUnrealizedPnl() {
        return m_unrealizedPnl;
    }

    /**
     * The day's P&L, or (daily false) the P&L of the holding.
     */
    public String getDailyPnl(boolean daily) {
        return daily ? m_dailyPnl : m_pnl;
    }

    public String getRealizedPnl() {
        return m_realizedPnl;
    }

    public String getCostBasis() {
        return m_costBasis;
    }
}
