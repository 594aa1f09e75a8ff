package atws.shared.ui;

import android.view.View;
import android.widget.TextView;

import account2.ContractRecord;

import atws.shared.AppResources;
import atws.shared.quotes.QuoteListenerCallback;
import atws.shared.util.ViewUtils;

/**
 * The header of a contract's screen that shows its quote: the last price, and its change and change percent in
 * the colour of the change's sign (red below zero, green else). A quote update shows the record again.
 */
public abstract class BaseQuoteHeader implements QuoteListenerCallback {

    private final View m_view;

    protected BaseQuoteHeader(View view) {
        m_view = view;
    }

    public View getView() {
        return m_view;
    }

    protected abstract TextView getLastPriceView();

    protected abstract TextView getChangePriceView();

    protected abstract TextView getChangePercentView();

    /** Shows the record's quote (position: its place among the screen's records). */
    protected void bindQuote(ContractRecord record, int position) {
        getLastPriceView().setText(ViewUtils.formatPrice(record.getLastPrice(), record.getPriceRule()));
        String change = record.getChange();
        int color = ViewUtils.getColor(m_view.getContext(), ViewUtils.isNegative(change)
                ? AppResources.ColorRes.negative_red_100 : AppResources.ColorRes.positive_green_100);
        ViewUtils.setColoredText(change, getChangePriceView(), color);
        ViewUtils.setColoredText(record.getChangePercent(), getChangePercentView(), color);
    }

    @Override
    public void onQuoteUpdated(ContractRecord record) {
        bindQuote(record, 0);
    }
}
