package atws.shared.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

/**
 * The screen of a scanner's results, as the logic that opens the scanner uses it.
 */
public interface ScannerScreen {
    Intent getIntent();

    Activity getActivity();

    default Activity getHostActivity() {
        return getActivity();
    }

    ListView getListView();

    ListView getScreenListView();

    ScannerPresenter getPresenter();

    ScannerPresenter createScannerController(ScannerModel model);

    default ScannerPresenter createPresenter(ScannerModel model) {
        return createScannerController(model);
    }

    /**
     * Rows of the results changed.
     */
    void onQuotesChanged(atws.shared.ui.table.TableUpdate tableUpdate);

    /**
     * An event of the page for the screen (its name and data).
     */
    void onEvent(String eventName, app.parse.NameValue data);

    /**
     * The results' rows can be picked (selected) on this screen.
     */
    boolean isSelectable();
}
