package atws.activity.contractdetails;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import account2.ContractRecord;
import atws.app.R;
import atws.shared.activity.detail.ContractDetailsHost;
import contract.SymbolInfo;
import utils.Logger;

/**
 * The price panel at the top of the contract details and order screens (layout price_panel, root R.id.pricePanel):
 * the contract's symbol and exchange, its last price and change, and, while expanded, the day's high, low and volume
 * with the position. A tap on the panel expands or collapses it (and tells a contract details host); the symbol, exchange and price take the screen's
 * click listeners.
 */
public class PricePanel {
    private final Activity m_activity;
    private final TextView m_symbol;
    private final TextView m_exchange;
    private final TextView m_last;
    private final TextView m_change;
    private final View m_details;
    private final TextView m_high;
    private final TextView m_low;
    private final TextView m_volume;
    private final View m_positionLabel;
    private final TextView m_position;
    private final int m_defaultChangeColor;
    private boolean m_expanded = true;

    public PricePanel(Activity activity, View view, SymbolInfo symbolInfo) {
        m_activity = activity;
        m_symbol = (TextView) view.findViewById(R.id.price_panel_symbol);
        m_exchange = (TextView) view.findViewById(R.id.price_panel_exchange);
        m_last = (TextView) view.findViewById(R.id.price_panel_last);
        m_change = (TextView) view.findViewById(R.id.price_panel_change);
        m_details = view.findViewById(R.id.price_panel_details);
        m_high = (TextView) view.findViewById(R.id.price_panel_high);
        m_low = (TextView) view.findViewById(R.id.price_panel_low);
        m_volume = (TextView) view.findViewById(R.id.price_panel_volume);
        m_positionLabel = view.findViewById(R.id.price_panel_position_label);
        m_position = (TextView) view.findViewById(R.id.price_panel_position);
        m_defaultChangeColor = m_change.getCurrentTextColor();
        if (symbolInfo != null) {
            m_symbol.setText(Logger.nullToEmpty(symbolInfo.getSymbol()));
            m_exchange.setText(Logger.nullToEmpty(symbolInfo.getExchange()));
        }
        showPosition(0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!m_expanded, true);
                if (m_activity instanceof ContractDetailsHost) {
                    ((ContractDetailsHost) m_activity).onExpandedChanged(m_expanded);
                }
            }
        });
    }

    public void setOnSymbolClick(View.OnClickListener listener) {
        m_symbol.setOnClickListener(listener);
    }

    public void setOnExchangeClick(View.OnClickListener listener) {
        m_exchange.setOnClickListener(listener);
    }

    public void setOnPriceClickListener(View.OnClickListener listener) {
        m_last.setOnClickListener(listener);
    }

    /**
     * Shows or hides the details row; animated, it fades in.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        m_expanded = expanded;
        m_details.animate().cancel();
        m_details.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded && animate) {
            m_details.setAlpha(0f);
            m_details.animate().alpha(1f);
        } else {
            m_details.setAlpha(1f);
        }
    }

    /**
     * Shows the record's prices (order screen: no position shown).
     */
    public void update(ContractRecord record) {
        update(record, 0);
    }

    /**
     * Shows the record's prices and the position (hidden when 0).
     */
    public void update(ContractRecord record, int positionSize) {
        if (record == null) {
            return;
        }
        if (Logger.isNotEmpty(record.getSymbol())) {
            m_symbol.setText(record.getSymbol());
        }
        if (Logger.isNotEmpty(record.getExchange())) {
            m_exchange.setText(record.getExchange());
        }
        m_last.setText(Logger.nullToEmpty(record.getLastPrice()));
        Double change = record.getPriceChange();
        if (change == null) {
            m_change.setText("");
        } else {
            int precision = Math.max(record.getPrecision(), 0);
            m_change.setText(String.format(Locale.US, "%+." + precision + "f", change));
            m_change.setTextColor(change < 0 ? m_activity.getResources().getColor(R.color.negative_red_100) : m_defaultChangeColor);
        }
        m_high.setText(Logger.nullToEmpty(record.getHighPrice()));
        m_low.setText(Logger.nullToEmpty(record.getLowPrice()));
        m_volume.setText(Logger.nullToEmpty(record.getVolume()));
        showPosition(positionSize);
    }

    private void showPosition(int positionSize) {
        int visibility = positionSize != 0 ? View.VISIBLE : View.GONE;
        m_positionLabel.setVisibility(visibility);
        m_position.setVisibility(visibility);
        m_position.setText(String.valueOf(positionSize));
    }
}
