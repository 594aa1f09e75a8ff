package atws.shared.activity.scanners;

import android.app.Activity;

/**
 * The screen that picks a new scanner's type.
 */
public interface SelectScannerTypeView {
    Activity getContractView();
}
