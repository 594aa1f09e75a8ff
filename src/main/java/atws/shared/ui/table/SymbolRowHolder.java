package atws.shared.ui.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import atws.shared.R;
import atws.shared.activity.quotes.QuotesTableRow;
import data.table.TableRow;

/**
 * The holder of a row showing a symbol, its extra info and description.
 */
public class SymbolRowHolder extends TableViewHolder {

    private final TextView m_symbol;
    private final TextView m_addInfo;
    private final TextView m_description;
    private final int m_maxWidthPercent;
    private final float m_symbolTextSize;
    private final int m_defaultTextColor;
    private final int m_defaultBackgroundColor;

    public SymbolRowHolder(View view, int maxWidthPercent, boolean showDescription) {
        this(view, R.id.text_symbol, R.id.text_add_info, showDescription ? R.id.text_description : 0, maxWidthPercent);
    }

    public SymbolRowHolder(View view, int symbolId, int addInfoId, int descriptionId, int maxWidthPercent) {
        super(view);
        m_symbol = (TextView) view.findViewById(symbolId);
        m_addInfo = addInfoId != 0 ? (TextView) view.findViewById(addInfoId) : null;
        m_description = descriptionId != 0 ? (TextView) view.findViewById(descriptionId) : null;
        m_maxWidthPercent = maxWidthPercent;
        m_symbolTextSize = m_symbol != null ? m_symbol.getTextSize() : 0;
        m_defaultTextColor = m_symbol != null ? m_symbol.getCurrentTextColor() : Color.BLACK;
        m_defaultBackgroundColor = view.getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) view.getBackground()).getColor() : Color.TRANSPARENT;
    }

    /** The symbol's text size (pixels) as the row layout gives it, before any fitting. */
    protected float getSymbolTextSize() {
        return m_symbolTextSize;
    }

    /** Where the row's colours are read from: the row view's context (its theme). */
    protected Context getColorSource() {
        return getView().getContext();
    }

    /** The text colour of the row layout. */
    protected int getDefaultTextColor() {
        return m_defaultTextColor;
    }

    /** The background colour of the row layout (transparent when it has none). */
    protected int getDefaultBackgroundColor() {
        return m_defaultBackgroundColor;
    }

    public TextView getSymbolView() {
        return m_symbol;
    }

    public TextView getAddInfoView() {
        return m_addInfo;
    }

    public TextView getDescriptionView() {
        return m_description;
    }

    /** The widest the symbol may be: the given share of the screen width. */
    protected int computeMaxWidth() {
        return getView().getResources().getDisplayMetrics().widthPixels * m_maxWidthPercent / 100;
    }

    @Override
    public void bindRow(TableRow row) {
        if (m_symbol != null) {
            // a watchlist's contract by its symbol once known (a list editor's row), else by the row's label
            String symbol = row instanceof QuotesTableRow ? ((QuotesTableRow) row).getDisplayName() : null;
            m_symbol.setText(symbol != null && !symbol.isEmpty() ? symbol : row.getLabel());
        }
    }
}
