/*
 * Backs a contract details list with a header, whose title text switches between bold and plain
 * typefaces. Both refresh and source change end in updateTitleStyle, which reads the row count and
 * posts the restyle to the UI thread only when the count differs from the last one styled.
 */
package atws.activity.contractdetails;

import android.graphics.Typeface;
import android.widget.TextView;

import atws.shared.list.ListAdapterBase;
import atws.shared.list.RowSource;
import atws.shared.list.TitleProvider;

class BoldTitleAdapter extends ListAdapterBase {
    /**
     * Starts at -1, which no row count equals, so the first refresh or source change always styles
     * the title.
     */
    private int lastCount = -1;
    private TitleProvider titleHolder;

    BoldTitleAdapter(final ContractDetailsActivity a, final RowSource source, final TitleProvider titleHolder) {
        super(a, source);
        this.titleHolder = titleHolder;
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        updateTitleStyle();
    }

    @Override
    public void onSourceChanged() {
        super.onSourceChanged();
        updateTitleStyle();
    }

    // title is bold while the list has rows
    private void updateTitleStyle() {
        final int count = getCount();
        if (count != lastCount) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContractDetailsActivity.bindListView(titleHolder);
                    boolean bold = count != 0;
                    final TextView titleView = titleHolder.getTitleView();
                    if (titleView != null) {
                        final Typeface tf = titleView.getTypeface();
                        // Passing the current typeface keeps its family and changes only the
                        // style.
                        titleView.setTypeface(tf, bold ? Typeface.BOLD : Typeface.NORMAL);
                    }
                    lastCount = count;
                }
            });
        }
    }
}
