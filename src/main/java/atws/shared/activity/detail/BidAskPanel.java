package atws.shared.activity.detail;

import android.view.ViewGroup;

import account2.ContractRecord;

import atws.shared.AppResources;
import atws.shared.ui.table.TableRowSource;

import columns.ColumnIds;

import utils.NumberParser;

public class BidAskPanel extends QuoteRowBase2 {

    private final QuoteSideViews bidView;
    private final QuoteSideViews askView;

    /**
     * Each side finds its own views in the same row; both also pick up the shared ask and bid
     * cross-size views.
     */
    public BidAskPanel(ViewGroup mainRow, ContractRecord contract) {
        super(contract);
        bidView = new QuoteSideViews(mainRow, AppResources.id.bid_size, AppResources.id.bid_price_big,
                AppResources.id.bid_price_small, AppResources.id.bid_price_pip, AppResources.id.bid_label);
        askView = new QuoteSideViews(mainRow, AppResources.id.ask_size, AppResources.id.ask_price_big,
                AppResources.id.ask_price_small, AppResources.id.ask_price_pip, AppResources.id.ask_label);
    }

    /**
     * The record's ask and bid, each its price and size (not the contract data a row of the base binds).
     */
    @Override
    public void bindRecord(ContractRecord quote) {
        bindFirst(quote.getAskPrice(), NumberParser.normalize(quote.getAskSize()), getSource());
        bindSecond(quote.getFieldValue(ColumnIds.BID), NumberParser.normalize(quote.getBidSize()), getSource());
    }

    @Override
    protected void bindFirst(String priceStr, String sizeStr, TableRowSource priceContext) {
        askView.setPrice(priceStr, priceContext);
        askView.setSize(sizeStr);
    }

    @Override
    protected void bindSecond(String priceStr, String sizeStr, TableRowSource priceContext) {
        bidView.setPrice(priceStr, priceContext);
        bidView.setSize(sizeStr);
    }

    /**
     * The panel of the record a quote listener listens to.
     */
    public BidAskPanel(ViewGroup mainRow, atws.shared.quotes.QuoteListener quote) {
        this(mainRow, quote.getRecord());
    }

    /**
     * Shows the bid and ask of the record the quote listener listens to (none before its first update).
     */
    public void update(atws.shared.quotes.QuoteListener quote) {
        ContractRecord record = quote.getRecord();
        if (record != null) {
            setRecord(record);
            bindRecord(record);
        }
    }

    /**
     * Passing Integer.MAX_VALUE restores each side's own normal text colour.
     */
    public void setColor(int color) {
        askView.setTextColor(color);
        bidView.setTextColor(color);
    }
}
