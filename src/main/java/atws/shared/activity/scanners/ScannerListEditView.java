package atws.shared.activity.scanners;

import android.app.Activity;

/**
 * The screen that edits the list of scanners (checks rows to remove them, moves them).
 */
public interface ScannerListEditView {

    /**
     * The screen's activity (the edit screen hands itself).
     */
    Activity handleBackPressed();
}
