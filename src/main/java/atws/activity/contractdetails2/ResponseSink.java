package atws.activity.contractdetails2;

import account2.ContractRecord;

import atws.app.R;
import atws.shared.resources.StringResources;

import columns.ColumnIds;
import columns.ColumnSet;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * A market data field of the contract details' market data section: the column it is requested
 * under, its label and the value the contract record holds for it. The lists name the fields shown
 * per sec type; the header fields are the ones shown in the section's header row.
 */
public class ResponseSink {
    public static final ResponseSink LAST = new ResponseSink(ColumnIds.LAST_PRICE, R.string.LAST, ContractRecord::getLastPrice);
    public static final ResponseSink BID = new ResponseSink(ColumnIds.BID, R.string.BID, record -> record.getFieldValue(ColumnIds.BID));
    public static final ResponseSink ASK = new ResponseSink(ColumnIds.ASK_PRICE, R.string.ASK, ContractRecord::getAskPrice);
    public static final ResponseSink VOLUME = new ResponseSink(ColumnIds.VOLUME, R.string.VOLUME, ContractRecord::getVolume);
    public static final ResponseSink HIGH = new ResponseSink(ColumnIds.HIGH_PRICE, R.string.HIGH, ContractRecord::getHighPrice);
    public static final ResponseSink LOW = new ResponseSink(ColumnIds.LOW_PRICE, R.string.LOW, ContractRecord::getLowPrice);
    public static final ResponseSink CLOSE = new ResponseSink(ColumnIds.CLOSE_PRICE, R.string.CLOSE, ContractRecord::getClosePrice);

    public static final List<ResponseSink> STOCK_FIELDS = Arrays.asList(LAST, BID, ASK, VOLUME, HIGH, LOW, CLOSE);
    public static final List<ResponseSink> STOCK_HEADER_FIELDS = Arrays.asList(LAST);
    public static final List<ResponseSink> FUTURE_FIELDS = STOCK_FIELDS;
    public static final List<ResponseSink> FUTURE_HEADER_FIELDS = STOCK_HEADER_FIELDS;
    public static final List<ResponseSink> OPTION_FIELDS = STOCK_FIELDS;
    public static final List<ResponseSink> OPTION_HEADER_FIELDS = STOCK_HEADER_FIELDS;
    public static final List<ResponseSink> INDEX_FIELDS = Arrays.asList(LAST, HIGH, LOW, CLOSE);
    public static final List<ResponseSink> INDEX_HEADER_FIELDS = STOCK_HEADER_FIELDS;
    public static final List<ResponseSink> WARRANT_FIELDS = STOCK_FIELDS;
    public static final List<ResponseSink> WARRANT_HEADER_FIELDS = STOCK_HEADER_FIELDS;
    public static final List<ResponseSink> FOREX_FIELDS = Arrays.asList(LAST, BID, ASK, HIGH, LOW, CLOSE);
    public static final List<ResponseSink> FOREX_HEADER_FIELDS = STOCK_HEADER_FIELDS;

    private final int m_columnId;
    private final int m_labelId;
    private final Function<ContractRecord, String> m_value;

    ResponseSink(int columnId, int labelId, Function<ContractRecord, String> value) {
        m_columnId = columnId;
        m_labelId = labelId;
        m_value = value;
    }

    public int getColumnId() {
        return m_columnId;
    }

    public String getLabel() {
        return StringResources.getString(m_labelId);
    }

    /**
     * The field's value in the record; "" while there is none.
     */
    public String formatValue(ContractRecord record) {
        String value = record != null ? m_value.apply(record) : null;
        return value != null ? value : "";
    }

    public static ColumnSet toColumnSet(List<ResponseSink> fields) {
        ColumnSet set = new ColumnSet();
        for (ResponseSink field : fields) {
            set.add(field.getColumnId());
        }
        return set;
    }
}
