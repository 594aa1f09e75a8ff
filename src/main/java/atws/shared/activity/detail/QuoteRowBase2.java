package atws.shared.activity.detail;

import atws.shared.ui.table.TableRowSource;

import account2.ContractRecord;

import utils.NumberParser;

/**
 * Abstract class for rendering contract data row.
 */
@Deprecated
public abstract class QuoteRowBase2 {
    private TableRowSource source;

    public QuoteRowBase2(ContractRecord quote) {
        setRecord(quote);
    }

    /**
     * Priority is read from the record on each call, not captured when the source is created.
     */
    private TableRowSource createSource(final ContractRecord quote) {
        return new TableRowSource() {
            @Override
            public int getPriority() {
                return quote.getPriority();
            }
        };
    }

    /**
     * Bind from contract record;
     */
    public void bindRecord(ContractRecord quote) {
        // Industry and trading class are normalized first. Both pairs use the source from the last
        // setRecord, not the quote passed here.
        bindFirst(quote.getCategory(), NumberParser.normalize(quote.getIndustry()), source);
        bindSecond(quote.getSubcategory(), NumberParser.normalize(quote.getTradingClass()), source);
    }

    /**
     * The source the prices are split by (the last record's priority).
     */
    protected TableRowSource getSource() {
        return source;
    }

    /**
     * Replaces the table source. Later bindRecord calls use this record's priority.
     */
    public void setRecord(ContractRecord quote) {
        source = createSource(quote);
    }

    /**
     * Binds a pair of values.
     */
    protected abstract void bindFirst(String sectype, String exchange, TableRowSource source);

    protected abstract void bindSecond(String underlying, String localSymbol, TableRowSource source);
}
