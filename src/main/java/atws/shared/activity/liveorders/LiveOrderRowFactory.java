/*
 * Builds view holders for live-order table rows, and the factory always hands out FullRowHolder,
 * which extends CompactRowHolder. CompactRowHolder fills the status marker, symbol, add-info and
 * description text, and the child-order indent gap. FullRowHolder adds contract details, fill text
 * and a last-price or bid/ask cell with halted and change colouring. In compact mode, as reported
 * by the listener, it hides most of that and binds only the fill label, status, symbol and gap.
 * Compact mode is checked both when the holder is built, to hide views, and on every bind.
 */
package atws.shared.activity.liveorders;

import android.text.TextPaint;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.AdjustableTextView;
import atws.shared.ui.table.ColumnSizeProvider;
import atws.shared.ui.table.FixedColumnTextView;
import atws.shared.ui.table.OrderRowsView;
import atws.shared.ui.table.SymbolRowHolder;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.TextWidthCalculator;
import atws.shared.util.ViewUtils;

import contract.ContractId;

import ui.color.ColorParser;
import control.orders.model.OrderRow;
import control.rows.RowItem;
import control.rows.SecTypes;

import orders.OrderData;

public class LiveOrderRowFactory extends TableColumn {
    /**
     * Supplies the compact-mode flag that each FullRowHolder reads when it is built and on each
     * bind.
     */
    private final OrderRowsView.Listener listener;

    public LiveOrderRowFactory(OrderRowsView.Listener listener) {
        super(100, 3, -1, new String[]{""});
        this.listener = listener;
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new FullRowHolder(view, listener);
    }

    private static class CompactRowHolder extends SymbolRowHolder {
        private final StatusView m_statusView;
        protected final ChildOrderGapHolder childGap;

        /**
         * Holds 90% of the display width in pixels, for example 972 on a 1080 px wide screen, and
         * is the limit passed to fitText for the symbol and secondary text.
         */
        protected final int rowHeight = computeMaxWidth();

        public CompactRowHolder(View view) {
            super(view, AppResources.IdRes.text_symbol, AppResources.IdRes.text_add_info, AppResources.IdRes.text_description, 90);
            TextView addinfoTv = getAddInfoView();
            // The add-info colour is set once here; bind changes only its text and visibility.
            addinfoTv.setTextColor(ColorParser.addInfoColor);
            m_statusView = (StatusView)view.findViewById(AppResources.IdRes.view_status);
            childGap = new ChildOrderGapHolder(view);
        }

        protected StatusView getStatusView() {
            return m_statusView;
        }

        protected int computeMaxWidth() {
            return (int) (ViewUtils.getDisplayMetrics().widthPixels * 0.9);
        }

        @Override
        public void bind(RowItem model) {
            if (model instanceof OrderRow) {
                OrderRow order = (OrderRow) model;
                bindPosition(order);
                bindSymbol(order);

                OrderData orderData = order.getOrderData();

                String addInfoText = orderData.getAddInfo();
                TextView addinfoTv = getAddInfoView();
                // Add info is shown only when present; otherwise GONE removes the view from the
                // layout.
                if (Logger.isNotNull(addInfoText)) {
                    addinfoTv.setVisibility(View.VISIBLE);
                    addinfoTv.setText(addInfoText);
                } else {
                    addinfoTv.setVisibility(View.GONE);
                }

                // A missing description becomes an empty string, so text from an earlier bind is
                // overwritten rather than kept.
                String description_1 = (order.getDescription() != null) ? order.getDescription() : "";
                TextView description_1_tv = getDescriptionView();
                description_1_tv.setText(description_1);
                // The description colour follows the order's type code, the same lookup
                // LiveOrderItem.getTextColor uses.
                description_1_tv.setTextColor(ViewUtils.getTypeCodeColor(orderData.getTypeCode(), description_1_tv.getContext()));

                childGap.bindChildOrder(order);
            }
        }

        protected void bindPosition(OrderRow model) {
            int color = model.getStatusColor();
            // Under colour scheme 1, a PreSubmitted order's status colour is faded by 0.2 before
            // it reaches the status view; passing true lets the view choose its shape from that
            // final colour.
            if ( ViewUtils.getColorScheme() == 1 && Logger.isEqual(model.getOrderData().getStatus(), "PreSubmitted") ) {
                color = ColorParser.fade( color, .2 );
            }
            getStatusView().applyColor(color, true);
        }

        protected void bindSymbol(OrderRow model) {
            String symbol = model.getSymbol();
            TextView symbolTv = getSymbolView();
            TextPaint paint = symbolTv.getPaint();
            // The paint size is reset to getSymbolTextSize() on every bind before fitText works on
            // the new symbol.
            paint.setTextSize(getSymbolTextSize());
            symbolTv.setText(symbol);
            ViewUtils.fitText(symbolTv, symbol, rowHeight);
        }
    }

    private static class FullRowHolder extends CompactRowHolder {
        private final TextView contractDetailsView;
        private final TextView fillView;
        private final AdjustableTextView lastView;
        private final TextView lastLabelView;
        private final TextView fillLabelView;
        private final TextView m_descriptionTv;
        OrderRowsView.Listener rowListener;

        public FullRowHolder(View view, OrderRowsView.Listener listener) {
            super(view);

            rowListener = listener;

            contractDetailsView = (TextView) view.findViewById(AppResources.IdRes.text_contract_details);
            fillView = (TextView) view.findViewById(AppResources.IdRes.text_fill);
            lastView = (AdjustableTextView) view.findViewById(AppResources.IdRes.text_last);
            lastLabelView = (TextView) view.findViewById(AppResources.IdRes.label_last);
            fillLabelView = (TextView) view.findViewById(AppResources.IdRes.label_fill);
            m_descriptionTv = (TextView) view.findViewById(AppResources.IdRes.DESCRIPTION);

            // Compact mode is read once here to hide the value views, and bind checks it again to
            // skip them.
            if (rowListener.isCompactMode()) {
                lastView.setVisibility(View.GONE);
                lastLabelView.setVisibility(View.GONE);
                fillView.setVisibility(View.GONE);
                view.findViewById(AppResources.IdRes.order_row_top).setVisibility(View.GONE);
                m_descriptionTv.setVisibility(View.GONE);
                fillLabelView.setTextColor(ViewUtils.resolveColor(view, AppResources.ColorRes.secondary_text));
            }

            FixedColumnTextView descrView = (FixedColumnTextView) view.findViewById(AppResources.IdRes.text_description);
            // The description cell takes its current text size as its font size and uses the full
            // column width; it takes its column size from the parent only when the parent is a
            // ColumnSizeProvider.
            descrView.setFontSize(descrView.getTextSize());
            descrView.setWidthPercent(100);
            ViewParent parent = descrView.getParent();
            if (parent instanceof ColumnSizeProvider) {
                descrView.setSizeProvider((ColumnSizeProvider) parent);
            }
        }

        @Override
        protected void bindSymbol(OrderRow model) {
            // Unlike the compact version, this shows the full name and does not reset the paint
            // text size.
            getSymbolView().setText(model.getFullName());

            // Secondary text falls back in order: contract details, then the OrderData description
            // for security types that use one, then the item's secondary text when the setting is
            // on and the row is a LiveOrderItem.
            String secondaryText = model.getContractDetails();
            if (Logger.isNull(secondaryText) && SecTypes.usesDescription(model.getOrderData().getSecType())) {
                secondaryText = model.getOrderData().getDescription();
            }
            if (Logger.isNull(secondaryText) && AppPersistentSettings.instance.isSecondaryTextEnabled() && model instanceof LiveOrderItem) {
                secondaryText = ((LiveOrderItem) model).getSecondaryText();
            }

            if (Logger.isNotNull(secondaryText)) {
                contractDetailsView.setText(secondaryText);
                ViewUtils.fitText(contractDetailsView, secondaryText, rowHeight);
                contractDetailsView.setVisibility(View.VISIBLE);
            } else {
                contractDetailsView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(RowItem model) {
            // Unchecked cast: bind expects an OrderRow and throws ClassCastException for any other
            // row.
            OrderRow order = (OrderRow) model;

            // Compact rows skip add info, description and the last-price cell entirely.
            if (rowListener.isCompactMode()) {
                fillLabelView.setText(order.getFillLabel());
                bindPosition(order);
                bindSymbol(order);
                childGap.bindChildOrder(order);
                return;
            }

            // super.bind dispatches to this class's bindSymbol, so contract details are set there
            // as well.
            super.bind(model);
            fillView.setText(order.getFillText());
            OrderData orderData = order.getOrderData();

            ContractId ci = orderData.getContractId();
            // Contracts that show bid/ask get a Bid/Ask label and value; all others, including a
            // null contract id, show the last price.
            boolean bidAskView = ci != null && ci.showsBidAsk();
            StringBuilder lastTxt = new StringBuilder();
            if (bidAskView) {
                lastTxt.append(StringResources.getString(AppResources.StringRes.BID)).append("/").append(StringResources.getString(AppResources.StringRes.ASK)).append(":");
                lastLabelView.setText(lastTxt.toString());
            } else {
                lastLabelView.setText(StringResources.getString(AppResources.StringRes.LAST_LABEL));
            }

            // set data
            StringBuilder lastValueSB = new StringBuilder();

            if (bidAskView) {
                String bid = orderData.getBid();
                String ask = orderData.getAsk();
                // A missing side shows as --, so bid 1.25 with no ask gives 1.25/--.
                lastValueSB.append(Logger.isNull(bid) ? "--" : bid).append("/");
                lastValueSB.append(Logger.isNull(ask) ? "--" : ask);
            } else {
                lastValueSB.append(Logger.notNull(orderData.getLast()));
            }

            boolean isHalted = orderData.isHalted();

            String lastValue = lastValueSB.toString();

            // The content width is computed from the text and the decimal count, so the value cell
            // can size itself to fit.
            int width = TextWidthCalculator.calculate(lastValue, orderData.getDecimals());
            lastView.setContentWidth(width);

            // Halted orders use the halted colours and plain text; otherwise the text colour
            // reflects the change value.
            if (isHalted) {
                lastView.setTextColor(ViewUtils.getColor(getColorSource(), AppResources.ColorRes.halted_fg));
                lastView.setText(lastValue);
            } else {
                ViewUtils.setTextWithChangeColor(orderData.getChange(), lastValue, lastView, getDefaultTextColor());
            }

            // The background is set on every bind, so a row that stops being halted returns to the
            // default colour.
            int backgroundColor = isHalted ? ViewUtils.getColor(getColorSource(), AppResources.ColorRes.halted_bg) : getDefaultBackgroundColor();
            lastView.setBackgroundColor(backgroundColor);
        }
    }
}
