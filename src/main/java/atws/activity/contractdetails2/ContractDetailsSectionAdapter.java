/*
 * Section list adapter that always reports a header. After each data change or invalidation it
 * re-renders that header on the UI thread, but only when the item count differs from the last one
 * seen, making the title bold when rows exist and normal when the section is empty.
 */
package atws.activity.contractdetails2;

import android.graphics.Typeface;
import android.widget.TextView;

import atws.shared.pages.SectionAdapterBase;
import atws.shared.pages.SectionHeader;
import atws.shared.pages.SectionSource;

class ContractDetailsSectionAdapter extends SectionAdapterBase {

    private SectionHeader header;
    /**
     * Starts at -1 so the first change counts as new and refreshes the header.
     */
    private int lastCount = -1;

    ContractDetailsSectionAdapter(ContractDetailsActivity2 a, SectionSource source, SectionHeader header) {
        super(a, source);
        this.header = header;
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        refreshTypeface();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        refreshTypeface();
    }

    private void refreshTypeface() {
        final int count = getCount();
        if (count != lastCount) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContractDetailsActivity2.refreshListView(header);
                    boolean isEmpty = count == 0;
                    TextView titleView = header.getTitleView();
                    if (titleView != null) {
                        // Typeface.create keeps the current family and swaps only the style.
                        titleView.setTypeface(Typeface.create(titleView.getTypeface(), isEmpty ? Typeface.NORMAL : Typeface.BOLD));
                    }
                    // Updated inside the posted runnable, so several changes made before it runs
                    // may each post a refresh.
                    lastCount = count;
                }
            });
        }
    }
}
