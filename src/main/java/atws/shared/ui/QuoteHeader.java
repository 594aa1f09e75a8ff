/*
 * Drives a collapsible quote header inside an AppBarLayout. The header has a main row (last price,
 * change, change percent, bid, ask and a chevron) and a list of additional fields below it.
 * Expansion follows the app bar's offset, and a tap on the main row or on an additional item asks
 * the app bar to switch state; expansion listeners, starting with the chevron updater, hear of
 * each change. Quote updates arrive through a QuoteListener and are applied on the view's thread
 * to the base header and to the additional list. saveState and restoreState capture and reapply
 * the expansion and the list position.
 */
package atws.shared.ui;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import utils.Logger;

import account2.ContractRecord;
import atws.shared.AppResources.IdRes;
import atws.shared.activity.base.QuoteHolder;
import atws.shared.quotes.QuoteListener;
import atws.shared.quotes.QuoteListenerCallback;
import atws.shared.ui.component.ChevronDrawable;
import atws.shared.ui.component.ChevronView;
import atws.shared.util.ViewUtils;
import columns.ColumnIds;
import columns.ColumnSet;

import java.util.ArrayList;
import java.util.List;

public class QuoteHeader extends BaseQuoteHeader implements QuoteListenerCallback {

    /**
     * These five columns are always requested, and the fields shown in the additional list are
     * added to them.
     */
    private static final ColumnSet defaultColumns = new ColumnSet(ColumnIds.lastPrice, ColumnIds.change, ColumnIds.changePercent, ColumnIds.bid, ColumnIds.ask);

    private final List<ExpansionListener> expansionListeners = new ArrayList<>(2);
    private final AppBarLayout appBar;

    private final TextView lastPrice;
    private final TextView changePrice;
    private final TextView changePercent;
    private final TextView bidPrice;
    private final TextView askPrice;
    private final ChevronView chevron;

    private final AdditionalDataAdapter additionalAdapter;
    private final RecyclerView additionalData;
    private final int minHeight;

    /**
     * Starts true, which matches an app bar at offset 0; OffsetListener is the only code that
     * changes it.
     */
    private boolean expanded = true;

    public QuoteHeader(AppBarLayout appBarLayout, View view, QuoteHolder holder) {
        super(view);
        this.appBar = appBarLayout;

        View mainData = view.findViewById(IdRes.mainData);

        lastPrice = (TextView) mainData.findViewById(IdRes.lastPrice);
        changePrice = (TextView) mainData.findViewById(IdRes.changePrice);
        changePercent = (TextView) mainData.findViewById(IdRes.changePercent);
        bidPrice = (TextView) mainData.findViewById(IdRes.bidPrice);
        askPrice = (TextView) mainData.findViewById(IdRes.askPrice);
        chevron = (ChevronView) mainData.findViewById(IdRes.expansion);

        appBar.addOnOffsetChangedListener(new OffsetListener());
        addExpansionListener(new ChevronUpdater());

        HeaderClickListener clickListener = new HeaderClickListener();
        mainData.setOnClickListener(clickListener);

        additionalData = (RecyclerView) view.findViewById(IdRes.additionalData);
        additionalAdapter = new AdditionalDataAdapter(view.getContext());
        additionalData.setAdapter(additionalAdapter);
        additionalAdapter.setOnItemClickListener(clickListener);

        minHeight = view.getMinimumHeight();

        mainData.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener());

        // A listener is created only when the holder has none, so a listener already on the holder
        // is kept; when the adapter reports no fields, the five default columns are used alone.
        if (holder.getListener() == null) {
            List<Integer> fields = additionalAdapter.getColumnIds();
            ColumnSet columns = Logger.isEmpty(fields) ? defaultColumns : new ColumnSet(defaultColumns, fields);
            holder.setListener(new QuoteListener(this, columns));
        }
    }

    @Override
    protected TextView getLastPriceView() {
        return lastPrice;
    }

    @Override
    protected TextView getChangePriceView() {
        return changePrice;
    }

    @Override
    protected TextView getChangePercentView() {
        return changePercent;
    }

    /**
     * The bid text comes from the record's category value and the ask text from its subcategory,
     * both formatted with the record's priority.
     */
    private void updateBidAsk(ContractRecord record) {
        CharSequence bid = ViewUtils.formatValue(record.getCategory(), record.getPriority());
        bidPrice.setText(bid);
        CharSequence ask = ViewUtils.formatValue(record.getSubcategory(), record.getPriority());
        askPrice.setText(ask);
    }

    @Override
    protected void bindQuote(ContractRecord record, int position) {
        super.bindQuote(record, position);
        updateBidAsk(record);
    }

    @Override
    public void onQuoteUpdated(final ContractRecord record) {
        // Posted to a view so that the base header and then the additional list are updated on the
        // UI thread, in that order.
        lastPrice.post(new Runnable() {
            public void run() {
                QuoteHeader.super.onQuoteUpdated(record);
                additionalAdapter.updateQuote(record);
            }
        });
    }

    public void addExpansionListener(ExpansionListener listener) {
        // A listener that is already present by equals is not added again, so it is called once
        // per change.
        if (!expansionListeners.contains(listener)) {
            expansionListeners.add(listener);
        }
    }

    public ScrollState saveState() {
        LinearLayoutManager m = (LinearLayoutManager) additionalData.getLayoutManager();
        // This can be RecyclerView.NO_POSITION when no item is fully visible.
        int position = m.findFirstCompletelyVisibleItemPosition();
        return new ScrollState(expanded, position);
    }

    public void restoreState(ScrollState state) {
        // Expansion is restored through the app bar, so OffsetListener updates expanded and
        // notifies the listeners once the offset changes.
        appBar.setExpanded(state.expanded);
        LinearLayoutManager m = (LinearLayoutManager) additionalData.getLayoutManager();
        m.scrollToPositionWithOffset(state.position, 0);
    }

    public static class ScrollState {
        public final boolean expanded;
        public final int position;

        public ScrollState(boolean expanded, int position) {
            this.expanded = expanded;
            this.position = position;
        }
    }

    public interface ExpansionListener {
        void onExpansionChanged(QuoteHeader header, boolean isExpanded);
    }

    private class OffsetListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout layout, int offset) {
            // Only offset 0 counts as expanded: going from 0 to -20 flips expanded to false and
            // notifies each listener, while a later move to -40 changes nothing.
            if (expanded != (offset == 0)) {
                expanded = !expanded;
                for (ExpansionListener listener : expansionListeners) {
                    listener.onExpansionChanged(QuoteHeader.this, expanded);
                }
            }
        }
    }

    private class ChevronUpdater implements ExpansionListener {
        @Override
        public void onExpansionChanged(QuoteHeader header, boolean isExpanded) {
            chevron.setDirection(isExpanded ? ChevronDrawable.Direction.UP : ChevronDrawable.Direction.DOWN);
        }
    }

    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Checked on every layout pass: bid and ask are hidden whenever the bid's left edge
            // lies left of the change percent's right edge, for example 300 against 320.
            if  (bidPrice.getLeft() < changePercent.getRight()) {
                bidPrice.setVisibility(View.GONE);
                askPrice.setVisibility(View.GONE);
            }
            else {
                bidPrice.setVisibility(View.VISIBLE);
                askPrice.setVisibility(View.VISIBLE);
            }
        }
    }

    private class HeaderClickListener implements View.OnClickListener, SelectableListAdapter.OnItemClickListener<Integer> {

        @Override
        public void onClick(View v) {
            toggle();
        }

        @Override
        public void onItemClick(SelectableListAdapter adapter, Integer item, View sender) {
            toggle();
        }

        /**
         * Only asks the app bar to move; expanded changes later, when OffsetListener sees the new
         * offset.
         */
        private void toggle() {
            appBar.setExpanded(!expanded);
        }
    }
}
