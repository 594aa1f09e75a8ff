/*
 * Wraps one Trade as a table row, deriving the contract id, the leg side and whether the trade
 * holds a non-zero position at construction. It answers the table's key, id, label and cell-value
 * queries from that trade. The row key, and the display name for combined security types, are
 * computed lazily and cached on the row. MessageRow reuses the class with a null trade, for which
 * the row key, id, label, contract and cell value come back null.
 */
package atws.activity.trades;

import android.content.Context;

import utils.Logger;
import utils.NumberParser;
import utils.TimeFormatter;

import trade.Trade;
import trade.TradeRowData;

import account2.Control;
import account2.LegSide;

import rowdata.key.RowKey;

import atws.shared.cell.CellContext;
import atws.shared.services.TextResolver;
import atws.shared.util.ViewUtils;

import contract.ContractId;

import data.rows.SecTypeGroups;
import data.table.TableRow;

import format.Formatter;

import java.util.Calendar;

public class TradesTableRow extends TableRow implements TradeRowData, TextResolver {

    private final Trade trade;
    private final ContractId contract;
    private final LegSide side;
    private final boolean hasPosition;
    private RowKey cachedKey;

    /**
     * A single static Calendar shared by all rows for time formatting.
     */
    private static final Calendar calendar = Calendar.getInstance();
    private String cachedDisplayName;

    @Override
    public Object getRowKey() {
        return buildRowKey();
    }

    @Override
    public Object getRowId() {
        return trade != null ? getTradeId() : null;
    }

    @Override
    public String getLabel() {
        return trade != null ? getDisplayName() : null;
    }

    @Override
    public Object getContract() {
        return getContractDetails();
    }

    @Override
    public Trade getTrade() {
        return trade;
    }

    public LegSide getSide() {
        return side;
    }

    @Override
    public boolean hasPosition() {
        return hasPosition;
    }

    public TradesTableRow(Trade trade) {
        this.trade = trade;
        String conid = trade != null ? trade.getConid() : null;
        // An empty or missing conid leaves the contract null, so getSymbol then returns an empty
        // string.
        contract = Logger.isNotEmpty(conid) ? new ContractId(conid) : null;
        side = (trade != null && trade.getSide() != null) ? LegSide.fromCode(trade.getSide()) : null;
        Double position = null;
        try {
            if (this.trade != null) {
                position = NumberParser.parseDouble(this.trade.getPositionValue());
            }
        } catch (Exception e) {
            Logger.error(String.format("Failed to parse Position value='%s' in Trade data", this.trade.getPositionValue()), e);
        }
        // Example: a position that parses to 0.0, or to null, gives hasPosition false, which
        // selects view type 1 in the adapter.
        hasPosition = position != null && !Logger.isZero(position);
    }

    @Override
    public String getDisplayName() {
        String result;
        // Only the symbol-plus-subtitle form is cached; the other branches recompute from the
        // trade on each call.
        if (!Logger.isEmpty(cachedDisplayName)) {
            result = cachedDisplayName;
        } else {
            String subtitle = trade.getSubtitle();
            String symbol = trade.getSymbol();

            // Example: an empty subtitle gives the symbol; symbol X with subtitle Y on a combined
            // sec type gives "X Y"; any other case gives the subtitle alone.
            if (Logger.isEmpty(subtitle)) {
                result = symbol;
            } else if (Logger.isNotEmpty(symbol) && SecTypeGroups.isCombined(trade.getSecTypeCode())) {
                cachedDisplayName = symbol + " " + subtitle;
                result = cachedDisplayName;
            } else {
                result = subtitle;
            }
        }
        return result;
    }

    public CharSequence getDescription() {
        String description = trade.getLabel();
        // Falls back to the add-info text when the trade's label is empty.
        return Logger.isEmpty(description) ? trade.getAddInfo() : description;
    }


    public String getFormattedTime() {
        return TimeFormatter.format(trade.getTimeMillis(), calendar);
    }

    public int getPositionColor(final Context context) {
        return ViewUtils.getColorFor(trade.getSide(), context);
    }

    public String getTradeId() {
        return trade.getTradeId();
    }

    @Override
    public String toString() {
        return "TradesTableRow[" + getLabel() + ", TradeRow=" + isTradeRow() + "]";
    }

    public boolean isTradeRow() {
        return true;
    }

    public ContractId getContractDetails() {
        return contract;
    }

    @Override
    public String getSymbol() {
        ContractId contractDetails = getContractDetails();
        return contractDetails != null ? contractDetails.getFullId() : "";
    }

    @Override
    public String getCellValue(int columnId, CellContext context) {
        return trade != null ? trade.getCellValue(columnId) : null;
    }

    public RowKey buildRowKey() {
        // The first call builds a RowKey from the client settings, wrapped in a Formatter for the
        // trade's exchange override when one is set; later calls return that cached key.
        if (cachedKey != null) {
            return cachedKey;
        } else if (trade == null) {
            return null;
        } else {
            String exchange = trade.getExchangeOverride();
            Formatter settings = Control.getInstance().getClientSettings();
            Formatter useClientSettings = (Logger.isNotEmpty(exchange))
                    ? new Formatter(settings, exchange)
                    : settings;
            cachedKey = new RowKey(useClientSettings, trade.getSecTypeCode());
            return cachedKey;
        }
    }

    /**
     * Non-trade row carrying only a message, used by the adapter when there are no trades;
     * isTradeRow false keeps it disabled in the list.
     */
    public static class MessageRow extends TradesTableRow {

        private String message;

        @Override
        public Object getRowKey() {
            return super.buildRowKey();
        }

        @Override
        public Object getContract() {
            return super.getContractDetails();
        }

        public String getMessage() {
            return message;
        }

        public MessageRow(String message) {
            super(null);
            this.message = message;
        }

        @Override
        public boolean isTradeRow() {
            return false;
        }
    }

}
