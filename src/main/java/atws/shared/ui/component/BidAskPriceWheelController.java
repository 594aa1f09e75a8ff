/*
 * Keeps a price wheel and its drop-down list in step with live ask, bid and mid quotes from a
 * contract record. Opening the drop-down builds a DropDownPriceItem, which registers one listener
 * on the record. Each record change formats the three prices and does two things: it feeds them to
 * BidAskViewHolder, which redraws the header rows after a short delay, and it posts them to every
 * list row. onDropDownClosed removes the listener. The next drop-down therefore registers a fresh
 * one. The holder, the listener and the record share the outer instance's state, so all three are
 * only present when a record was given.
 */
package atws.shared.ui.component;

import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import utils.Logger;

import account2.ContractRecord;
import account2.FractionalPrice;
import account2.OrderRuleSet;
import account2.StatefulListener;

import atws.shared.AppResources;
import atws.shared.activity.orders.OrderParamItemPrice;
import atws.shared.activity.wheeleditor.PriceWheelTextViewContainer;
import atws.shared.resources.StringResources;
import atws.shared.util.BidAskData;

import columns.ColumnIds;
import columns.ColumnSet;

public class BidAskPriceWheelController extends OrderView implements BidAskData {
    /**
     * Column set handed back from the listener's getSessionState; it names the ask, bid and mid
     * columns.
     */
    private static final ColumnSet EMPTY_VALUE_TEMPLATE = new ColumnSet(ColumnIds.ASK,
            ColumnIds.BID,
            ColumnIds.MID
    );

    /**
     * Placeholder shown for a missing or unusable mid price; applySelectedText also compares
     * against it to ignore clicks on it.
     */
    private static final String emptyText = StringResources.getString(AppResources.StringRes.N_A);

    private final ContractRecord quoteSource;
    private final OrderRuleSet bidAskProvider;
    private final BidAskViewHolder holder;
    /**
     * Non-null only while a drop-down is open. The null check in DropDownPriceItem relies on this
     * to keep more than one listener from being registered.
     */
    private StatefulListener chainListener;

    /**
     * Reads the record's subcategory as the ask and its category as the bid, matching the listener
     * below. Returns true if either one is non-empty.
     */
    public boolean hasBidAskData() {
        return quoteSource != null && (Logger.isNotEmpty(quoteSource.getSubcategory()) || Logger.isNotEmpty(quoteSource.getCategory()));
    }

    public BidAskPriceWheelController(ViewGroup container, double step, OrderRuleSet bidAskProvider, ContractRecord quoteSource) {
        super(container, step);
        this.bidAskProvider = bidAskProvider;
        this.quoteSource = quoteSource;
        View holderContainer = container.findViewById(AppResources.IdRes.layout_bid_ask_holder);
        // The header block starts hidden; only the holder's update runnable makes it visible, and
        // only once an ask or bid arrives.
        holderContainer.setVisibility(View.GONE);
        // Without a quote record there is nothing to display, so no holder is built. Every later
        // use checks for null.
        holder = quoteSource != null ? new BidAskViewHolder(holderContainer) : null;
    }

    @Override
    protected IntRangeWheelAdapter[] createItems(int min, int max, int visibleItemsCount, int customMinValueLimit, int maxValueLimit) {
        // Replaces the caller's minimum limit with one from the rule set: -1000000 if negatives
        // are allowed, else 0 if zero is allowed, else max. For example, max 5 with neither
        // allowed gives a minimum limit of 5.
        IntRangeWheelAdapter[] items = super.createItems(min, max, visibleItemsCount, bidAskProvider.isNegativeAllowed()
                ? -1000000
                : bidAskProvider.isZeroAllowed()
                ? 0
                : max, maxValueLimit);

        return items;
    }

    @Override
    protected String formatValue(int value) {
        // Integer.MAX_VALUE marks "no value" and gives an empty string. Otherwise the wheel's
        // integer count is multiplied by the step, so 250 at step 0.01 is formatted as 2.5 under
        // the rules.
        return value != Integer.MAX_VALUE ? OrderParamItemPrice.formatPriceByRules(value * getStep(), bidAskProvider) : "";
    }

    @Override
    protected Double parseValue(String input) {
        FractionalPrice price = bidAskProvider.parsePrice(input);
        // Returns null, not a number, when parsing fails or yields Double.MAX_VALUE.
        return price != null && (price.getValue() != Double.MAX_VALUE) ? price.getValue() : null;
    }

    @Override
    protected WheelView createDropDownWheel(View.OnClickListener listener, String referenceValue) {
        return new DropDownPriceItem(getContainer(), listener, referenceValue);
    }

    @Override
    protected void applySelectedText(String selectedValue) {
        // The mid row can show the placeholder text. Clicking it must not be parsed as a price, so
        // it is ignored here.
        if (!Logger.areEqual(selectedValue, emptyText)) {
            super.applySelectedText(selectedValue);
        } else {
            // w/a for empty dropdownitem
            Logger.log("PriceWheelConrollerForDropDown.onItemClicked ignored " + selectedValue);
        }
    }

    @Override
    public void onDropDownClosed() {
        // Clearing the field after removal lets the next DropDownPriceItem register a listener
        // again.
        if (quoteSource != null && chainListener != null) {
            quoteSource.removeListener(chainListener);
            chainListener = null;
        }
    }

    /**
     * Extends Handler so that update can delay its redraw with postDelayed on this handler's
     * thread.
     */
    private class BidAskViewHolder extends Handler {
        private final View rootView;

        private final TextView bidPriceView;
        private final TextView bidLabelView;
        private final TextView bidDiamondView;

        private final TextView midPriceView;
        private final TextView midLabelView;
        private final TextView midDiamondView;

        private final TextView askPriceView;
        private final TextView askLabelView;
        private final TextView askDiamondView;

        /**
         * The latest values written by update. The runnable reads them when it runs, so a redraw
         * always shows the newest prices.
         */
        private String askText;
        private String midText;
        private String bidText;
        private String diamondText;

        private final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // With neither ask nor bid there is nothing to show, so the whole block is hidden
                // rather than showing empty rows.
                if (Logger.isEmpty(askText) && Logger.isEmpty(bidText)) {
                    if (rootView.getVisibility() != View.GONE) {
                        rootView.setVisibility(View.GONE);
                    }
                } else {
                    if (Logger.isNotEmpty(askText)) {
                        askPriceView.setText(askText);
                        askPriceView.setVisibility(View.VISIBLE);
                        askLabelView.setVisibility(View.VISIBLE);
                        // The diamond views may be missing from the layout, so every use of them
                        // checks for null.
                        if (askDiamondView != null) {
                            askDiamondView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        askPriceView.setVisibility(View.GONE);
                        askLabelView.setVisibility(View.GONE);
                        if (askDiamondView != null) {
                            askDiamondView.setVisibility(View.GONE);
                        }

                    }

                    if (Logger.isNotEmpty(bidText)) {
                        bidPriceView.setText(bidText);
                        bidPriceView.setVisibility(View.VISIBLE);
                        bidLabelView.setVisibility(View.VISIBLE);
                        if (bidDiamondView != null) {
                            bidDiamondView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bidPriceView.setVisibility(View.GONE);
                        bidLabelView.setVisibility(View.GONE);

                        if (bidDiamondView != null) {
                            bidDiamondView.setVisibility(View.GONE);
                        }

                    }

                    // display Mid only if both Bid and Ask are not empty
                    if (Logger.isNotEmpty(midText) && Logger.isNotEmpty(askText) && Logger.isNotEmpty(bidText)) {
                        // A mid equal to the bid or the ask adds nothing, so the placeholder is
                        // shown instead. For example, bid 10.00, ask 10.00 and mid 10.00 show the
                        // mid as the placeholder.
                        midPriceView.setText(!Logger.areEqual(midText, bidText) && !Logger.areEqual(midText, askText) ? midText : emptyText);
                        midPriceView.setVisibility(View.VISIBLE);
                        midLabelView.setVisibility(View.VISIBLE);
                        if (midDiamondView != null) {
                            midDiamondView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        midPriceView.setVisibility(View.GONE);
                        midLabelView.setVisibility(View.GONE);
                        if (midDiamondView != null) {
                            midDiamondView.setVisibility(View.GONE);
                        }
                    }

                    // The diamond is refreshed only on rows that the steps above made visible.
                    if (bidDiamondView != null && Logger.isNotEmpty(bidText)) {
                        PriceWheelTextViewContainer.updateDiamond(diamondText, bidDiamondView);
                    }
                    if (midDiamondView != null && Logger.isNotEmpty(midText) && Logger.isNotEmpty(askText) && Logger.isNotEmpty(bidText)) {
                        PriceWheelTextViewContainer.updateDiamond(diamondText, midDiamondView);
                    }
                    if (askDiamondView != null && Logger.isNotEmpty(askText)) {
                        PriceWheelTextViewContainer.updateDiamond(diamondText, askDiamondView);
                    }

                    if (rootView.getVisibility() != View.VISIBLE) {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        private BidAskViewHolder(View rootView) {
            // The price, label and diamond views are all looked up inside the header container
            // passed in by the outer constructor.
            askPriceView = (TextView) rootView.findViewById(AppResources.IdRes.ask_price);
            bidPriceView = (TextView) rootView.findViewById(AppResources.IdRes.bid_price);
            midPriceView = (TextView) rootView.findViewById(AppResources.IdRes.mid_price);

            askLabelView = (TextView) rootView.findViewById(AppResources.IdRes.ask_label);
            bidLabelView = (TextView) rootView.findViewById(AppResources.IdRes.bid_label);
            midLabelView = (TextView) rootView.findViewById(AppResources.IdRes.mid_label);

            bidDiamondView = (TextView) rootView.findViewById(AppResources.IdRes.bid_diamond);
            midDiamondView = (TextView) rootView.findViewById(AppResources.IdRes.mid_diamond);
            askDiamondView = (TextView) rootView.findViewById(AppResources.IdRes.ask_diamond);

            if (bidDiamondView != null) {
                bidDiamondView.setVisibility(View.GONE);
            }
            if (midDiamondView != null) {
                midDiamondView.setVisibility(View.GONE);
            }
            if (askDiamondView != null) {
                askDiamondView.setVisibility(View.GONE);
            }

            askLabelView.setText(StringResources.getString(AppResources.StringRes.ASK).toUpperCase());
            bidLabelView.setText(StringResources.getString(AppResources.StringRes.BID).toUpperCase());
            midLabelView.setText(StringResources.getString(AppResources.StringRes.MID).toUpperCase());

            this.rootView = rootView;

            // Clears any placeholder text from the layout so that nothing shows before the first
            // update.
            askPriceView.setText("");
            bidPriceView.setText("");
            midPriceView.setText("");

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on a label or diamond is redirected to that row's price view.
                    // onItemClick then reads the price text, not the label text.
                    if (v == askLabelView || v == askDiamondView) {
                        v = askPriceView;
                    } else if (v == bidLabelView || v == bidDiamondView) {
                        v = bidPriceView;
                    } else if (v == midLabelView || v == midDiamondView) {
                        v = midPriceView;
                    }

                    onItemClick(v);
                }
            }
            ;
            askPriceView.setOnClickListener(clickListener);
            bidPriceView.setOnClickListener(clickListener);
            midPriceView.setOnClickListener(clickListener);
            askLabelView.setOnClickListener(clickListener);
            bidLabelView.setOnClickListener(clickListener);
            midLabelView.setOnClickListener(clickListener);
            if (bidDiamondView != null) {
                bidDiamondView.setOnClickListener(clickListener);
            }
            if (midDiamondView != null) {
                midDiamondView.setOnClickListener(clickListener);
            }
            if (askDiamondView != null) {
                askDiamondView.setOnClickListener(clickListener);
            }
            // A click on the root block falls through to onItemClick unchanged. That cancels
            // unless the root is a TextView or a price container.
            rootView.setOnClickListener(clickListener);
        }

        private void update(String ask, String bid, String mid, String diamond) {
            this.askText = ask;
            this.bidText = bid;
            this.midText = mid;
            this.diamondText = diamond;

            // The 100 ms delay lets several record changes that arrive close together be drawn
            // from the newest field values.
            postDelayed(updateRunnable, 100);
        }
    }

    private final class DropDownPriceItem extends BaseDropDownItem {

        private final String referenceText;

        private DropDownPriceItem(ViewGroup parentLayout, View.OnClickListener listener, String referenceText) {
            super(parentLayout, listener, referenceText);
            this.referenceText = referenceText;

            // The guard means reopening the drop-down before onDropDownClosed runs does not add a
            // second listener to the record.
            if (holder != null && chainListener == null) {
                chainListener = new StatefulListener() {
                    @Override
                    public void onRecordChanged(ContractRecord record) {
                        final String ask = formatPrice(quoteSource.getSubcategory());
                        final String bid = formatPrice(quoteSource.getCategory());
                        // The mid is taken from the record's extra data; an empty value becomes
                        // the placeholder, not null.
                        final String mid = Logger.isNotEmpty(quoteSource.getExtraData()) ? formatPrice(quoteSource.getExtraData()) : emptyText;
                        final String diamond = record.getDiamond();

                        holder.update(ask, bid, mid, diamond);
                        final LinearLayout layout = getItemsLayout();
                        // Every child is cast to PriceWheelTextViewContainer. This holds because
                        // createViewHolder inflates rows of that type.
                        layout.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    ((PriceWheelTextViewContainer) layout.getChildAt(i)).setPrices(ask, bid, mid, referenceText, diamond);
                                }
                            }
                        });
                    }

                    @Override
                    public ColumnSet getSessionState() {
                        return EMPTY_VALUE_TEMPLATE;
                    }
                };

                // The listener stays registered until onDropDownClosed removes it.
                quoteSource.addListener(chainListener);
            }
        }

        @Override
        protected WheelView.ViewHolder createViewHolder(LayoutInflater inflater) {
            PriceWheelTextViewContainer container = (PriceWheelTextViewContainer) inflater.inflate(AppResources.LayoutRes.wheel_item_price_drop_down, null, false);
            // New rows start with no prices and only the reference text; the next record change
            // fills them in.
            container.setPrices(
                    null, null, null, referenceText, null
            );
            return new ViewHolder(container.getPriceTextView(), container);
        }

        @Override
        protected void applyResources(Resources resources) {
            super.applyResources(resources);
            setTextSize(StringResources.getDimensionPixelSize(AppResources.ResourceIds.order_entry_drop_down_item_text_size));
            setItemPadding(0);
        }

        private String formatPrice(String v) {
            // Returns null for empty input. If parsing falls back to the Integer.MAX_VALUE
            // default, formatValue turns it into an empty string.
            return Logger.isNotEmpty(v) ? formatValue(parseValue(v, Integer.MAX_VALUE)).trim() : null;
        }
    }
}
