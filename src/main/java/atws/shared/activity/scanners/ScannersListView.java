package atws.shared.activity.scanners;

import android.app.Activity;

/**
 * The scanners list screen, as its logic uses it.
 */
public interface ScannersListView {
    ScannersListPage getScannersPage();

    ScannersListPage createController(ScannersListArgs args);

    Activity getActivity();
}
